/*
 * Static helpers for files the app owns. They delete and write ".log" files in private storage,
 * copy a private file to the app's external files folder and delete it there, append text to
 * ".txt" files under a given path, and make a "Log" folder under
 * ApplicationStaticValues.LOG_DOWNLOAD_PATH. No state is shared; each method stands alone.
 */
package com.belbetra.bixi.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandlerHelper {

    /**
     * Delete file boolean.
     *
     * @param context the context
     * @param name    the name
     * @return description boolean
     */
    public static boolean deleteFile(Context context, String name) {
        // Context.deleteFile acts on the app's private files folder and takes the name exactly as
        // given, so a file written by createFile must be named here with its ".log" suffix.
        return context.deleteFile(name);
    }

    public static void createFile(Context context, String textFileName, String value, int mode) {
        try {

            // ".log" is appended to the name, and mode goes straight to openFileOutput. Exceptions
            // are only printed, so the caller cannot tell whether the write happened.
            FileOutputStream outputStream = context.openFileOutput(textFileName + ".log", mode);
            outputStream.write(value.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the file with the same name from getFilesDir() to getExternalFilesDir(null),
     * replacing any file already there. Exceptions are printed and not passed on.
     */
    public static void writeToExternal(Context context, String filename) {

        try {
            File myFile = new File(context.getExternalFilesDir(null), filename);

            InputStream ism = new FileInputStream(context.getFilesDir() + File.separator + filename);
            OutputStream os = new FileOutputStream(myFile);

            // The buffer is sized from available() and filled by one read; the count that read
            // returns is only logged, and the whole buffer is written out.
            byte[] toWrite = new byte[ism.available()];
            Log.i("Available ", ism.available() + "");
            int result = ism.read(toWrite);
            Log.i("Result", result + "");
            os.write(toWrite);
            ism.close();
            os.close();

            Log.i("Copying to", context.getExternalFilesDir(null) + File.separator + filename);
            Log.i("Copying from", context.getFilesDir() + File.separator + filename);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean deleteFromExternal(Context context, String filename) {
        File myFile = new File(context.getExternalFilesDir(null), filename);
        // File.delete returns false when the file is absent or cannot be removed.
        return myFile.delete();
    }

    /**
     * Save file.
     *
     * @param filePath            the file path
     * @param fileName            the file name
     * @param valueToBeSaved      the value to be saved
     * @param shouldBeNewLineFlag the should be new line flag
     * @return return true if value is saved.
     */
    public static boolean saveFile(String filePath, String fileName, String valueToBeSaved, boolean shouldBeNewLineFlag) {
        FileWriter out;
        boolean writeResult;
        // Returns true only when both the optional header write and the value append finish
        // without an exception.
        try {
            File root = new File(filePath);
            // mkdirs also makes missing parent folders; if they cannot be made, the FileWriter
            // below throws and the method returns false.
            if (root.exists() == false) {
                root.mkdirs();
            }


            // A name of "run1" gives "run1.txt"; a null name gives "null.txt" through the "" +
            // fileName concatenation.
            String fileNameWithExtension = String.format("%s%s", "" + fileName, ".txt");
            File file = new File(root, fileNameWithExtension);
            // The header line and a blank line are written only when the file is new, so repeated
            // calls add values under one header.
            if (file.exists() == false) {
                out = new FileWriter(file, true);
                String strFirstLine = "*  Amp1  *   Amp2   *   Amp3   *   Amp4   *   Rang1   *   Rang2   *   Rang3   *   Rang4   *";
                String lineSep = System.getProperty("line.separator");
                out.append(strFirstLine);
                out.append(lineSep);
                out.append(lineSep);
                out.flush();
                out.close();
            }
            // Append mode keeps earlier content. With shouldBeNewLineFlag false, several calls
            // build up one line.
            out = new FileWriter(file, true);
            String lineSep = System.getProperty("line.separator");
            out.append(valueToBeSaved);
            if (shouldBeNewLineFlag)
                out.append(lineSep);
            out.flush();
            out.close();
            Log.i(" Location verif ", "saveFile is called");

            writeResult = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(" Location verif ", "saveFile is called exception:  " + e.toString());
            writeResult = false;
        } catch (Exception e) {
            writeResult = false;
        }
        return writeResult;
    }

    /**
     * Create log folder string.
     *
     * @return description String
     */
    public static String createLogFolder() {
        StringBuilder folderName = new StringBuilder();

        folderName.append("Log");
        File file = new File(pathLogFolder(folderName.toString()));
        // mkdir makes only the last folder, so LOG_DOWNLOAD_PATH must already exist; the path is
        // returned whether or not it was created.
        if (file.exists() == false) {
            file.mkdir();
        }
        return file.getPath();
    }

    private static String pathLogFolder(String aName) {
        return ApplicationStaticValues.LOG_DOWNLOAD_PATH + "/" + aName;
    }

    public static String reverseString(String aValue) {
        return new StringBuilder(aValue).reverse().toString();
    }
}
