package com.tortenix.optimusmobile.presenter.interfaces;

/**
 * Receives the route string once the location task finishes.
 */
public interface locationTaskListener {
	void onTaskComplete (String route);
}
