/*
 * Callback receiving a daily-special task's result as one String.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

public interface DailySpecialTaskListener {

	public void onTaskComplete(String result);
	
}
