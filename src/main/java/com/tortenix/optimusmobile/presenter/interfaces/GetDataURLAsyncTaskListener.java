package com.tortenix.optimusmobile.presenter.interfaces;

/**
 * Success passes the resolved URL; failure passes nothing.
 */
public interface GetDataURLAsyncTaskListener {
	public void onDownloadComplete(String url);
	public void onDownloadFailed();
}
