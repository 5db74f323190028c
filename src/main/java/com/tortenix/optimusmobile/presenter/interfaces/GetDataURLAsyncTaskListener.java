package com.tortenix.optimusmobile.presenter.interfaces;

/**
 * Success passes the downloaded text; failure passes nothing.
 */
public interface GetDataURLAsyncTaskListener {
	public void onDownloadComplete(String data);
	public void onDownloadFailed();
}
