/*
 * Each path is fixed once, when the class loads, from the external storage root, and ends in a
 * slash.
 */
package com.caldanor.xian.base.constant;

import android.os.Environment;

/**
 * Folders of the app on external storage.
 */
public class FileConstants {
	public static final String dir = Environment.getExternalStorageDirectory().getPath() + "/xian/";
	public static final String LOG_DIR = dir + "log/";
	public static final String IMAGE_DIR = dir + "image/";
	public static final String imageDir = IMAGE_DIR;
}
