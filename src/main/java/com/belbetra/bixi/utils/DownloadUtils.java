/*
 * Downloads a URL into a file with a blocking HTTP GET and reports the outcome as a boolean
 * instead of throwing. downloadFile opens the connection and rejects any status other than 200. It
 * then copies the body to the path in 4 KiB chunks. Any IOException is logged under the class name
 * and turns into false, and the connection is released on every exit.
 */
package com.belbetra.bixi.utils;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils {

    private final static String LOG_TAG = DownloadUtils.class.getSimpleName();

    /**
     * Downloads url into the file at path, blocking the calling thread. True when the server
     * answered 200 and the whole body was written.
     */
    public static boolean downloadFile(String url, String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Checking the status before opening the body means an error page is never written to
            // path; the file is not created in that case.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(LOG_TAG, "downloadFile - " + url + " answered " + connection.getResponseCode());
                return false;
            }
            // Both streams are closed when this block ends, so the file is complete on disk before
            // true is returned.
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(path)) {
                byte[] buffer = new byte[4096];
                int read;
                // read returns -1 only at end of stream; each pass writes exactly the read count,
                // so a short last chunk is copied without trailing buffer bytes.
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "downloadFile - " + url + " : " + e.getMessage());
            return false;
        } finally {
            // connection is still null if the URL is malformed or openConnection throws, hence the
            // check.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
