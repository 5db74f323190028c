/*
 * Callback receiving an asynchronous task's results as an Object array.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

public interface AsyncTaskListener {

	public void onTaskComplete(Object[] result);
}
