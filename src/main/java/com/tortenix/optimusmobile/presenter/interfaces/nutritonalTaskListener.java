/*
 * Callback that receives a task's result as a single string when it completes.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

public interface nutritonalTaskListener {
	void onTaskComplete (String data);
}
