/*
 * Maps an image URL to a file in an "images" folder of the app's cache dir and creates the folder
 * at construction.
 */
package com.tortenix.optimusmobile.presenter.utilities;

import android.content.Context;

import java.io.File;

/**
 * Folder of downloaded images under the app's cache dir, one file per image URL. The system may
 * clear it when storage runs low.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * The cache file for url, named by the URL's hash code. It may not exist yet.
	 */
	public File getFile(String url) {
		// Two URLs with the same hashCode share one file. A negative hash gives a name that starts
		// with "-".
		String fileName = String.valueOf(url.hashCode());
		return new File(cacheDir, fileName);
	}
}
