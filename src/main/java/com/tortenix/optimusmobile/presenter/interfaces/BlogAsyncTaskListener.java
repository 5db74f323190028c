/*
 * Callback receiving a blog task's result as one untyped Object.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

public interface BlogAsyncTaskListener {

	public void onTaskComplete(Object result);
	
}
