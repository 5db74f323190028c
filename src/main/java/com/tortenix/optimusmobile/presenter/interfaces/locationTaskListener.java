package com.tortenix.optimusmobile.presenter.interfaces;

/**
 * Receives the downloaded locations JSON once the location task finishes.
 */
public interface locationTaskListener {
	void onTaskComplete (String data);
}
