/*
 * Names where the app keeps its log files on external storage.
 */
package com.belbetra.bixi.utils;

import android.os.Environment;

public class ApplicationStaticValues {
	public final static String LOG_FOLDER_NAME = "Log";
	public final static String LOG_DOWNLOAD_DIR = "/Bixi/";
	/**
	 * Computed once, when the class is first loaded, from the external storage path followed by
	 * "/Bixi/". It therefore ends in a slash, so a file name can be appended directly, and
	 * LOG_FOLDER_NAME is not part of it.
	 */
	public final static String LOG_DOWNLOAD_PATH =  Environment.getExternalStorageDirectory().getPath() + LOG_DOWNLOAD_DIR;	
	
}
