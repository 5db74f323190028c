/*
 * Callback signalling whether a download finished or failed, carrying no data.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

public interface DownloadCompleteListener {

	public void onDownloadComplete();
	public void onDownloadFailed();
}
