/*
 * Callback signalling that a photos task has completed, with no result.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

public interface PhotosTaskCompleteListener {
	
	public void onComplete();

}
