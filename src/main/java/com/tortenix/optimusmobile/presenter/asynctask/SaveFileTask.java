/*
 * Streams one HTTP download to a file on a background thread and reports the outcome to a
 * DownloadCompleteListener. doInBackground makes sure the folder exists, copies the body in 8 KB
 * blocks while counting bytes, compares the count with the announced length, and deletes the file
 * unless every step succeeded. The Boolean it returns is the only state passed on: onPostExecute
 * turns true into onDownloadComplete and false into onDownloadFailed.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.tortenix.optimusmobile.presenter.interfaces.DownloadCompleteListener;
import com.tortenix.optimusmobile.presenter.utilities.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one document URL into folderPath/fileName (the library's temp folder). The listener
 * hears onDownloadComplete once the whole file is written, and then copies it into the
 * SocialAppV5 folder; on any failure (bad status, short body, I/O error) the partial file is
 * deleted and the listener hears onDownloadFailed. Both callbacks run on the UI thread.
 */
public class SaveFileTask extends AsyncTask<Void, Void, Boolean> {

	final String TAG = getClass().getName();

	private String downloadUrl;
	private String folderPath;
	private String fileName;
	private DownloadCompleteListener listener;

	/**
	 * argActivity is the screen that asked for the document; the listener it passes does all the
	 * UI work, so the task itself keeps no reference to it.
	 */
	public SaveFileTask(Activity argActivity, String argUrl, String argFolderPath,
			String argFileName, DownloadCompleteListener argListener) {
		this.downloadUrl = argUrl;
		this.folderPath = argFolderPath;
		this.fileName = argFileName;
		this.listener = argListener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File folder = new File(folderPath);
		// The temp folder sits inside SocialAppV5, so this makes both on the first download.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			Log.e(TAG, "Cannot create " + folderPath);
			return false;
		}
		// A file already at this path is overwritten by the FileOutputStream below.
		File file = new File(folder, fileName);

		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		boolean saved = false;
		try {
			connection = Utils.openConnection(new URL(downloadUrl));
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// -1 when the server announces no length, and then any byte count is accepted.
				// With 1000 announced and the stream ending after 600 bytes, saved stays false and
				// the file is deleted.
				int expectedLength = connection.getContentLength();
				input = connection.getInputStream();
				output = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long written = 0;
				int count;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
					written += count;
				}
				output.flush();
				// A cut connection leaves fewer bytes than announced.
				saved = expectedLength < 0 || written == expectedLength;
			} else {
				Log.e(TAG, "Download of " + downloadUrl + " answered " + connection.getResponseCode());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				// A failed close may leave bytes that never reached the file, so the download
				// counts as failed even if the length matched.
				saved = false;
			}
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
			if (connection != null) {
				// Disconnect comes last, after both streams are closed.
				connection.disconnect();
			}
		}

		if (!saved) {
			// Runs on every failure, including a bad status where no file was opened. It then
			// removes whatever is already at this path, or does nothing when there is no file.
			file.delete();
		}
		return saved;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			// Runs on the UI thread after the file is closed, so the listener can copy it at once.
			listener.onDownloadComplete();
		} else {
			listener.onDownloadFailed();
		}
	}
}
