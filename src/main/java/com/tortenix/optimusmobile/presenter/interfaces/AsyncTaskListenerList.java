/*
 * Callback receiving an asynchronous task's results as a raw List.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface AsyncTaskListenerList {
	public void onTaskComplete(List result);
}
