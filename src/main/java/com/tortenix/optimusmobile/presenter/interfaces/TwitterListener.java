/*
 * Callback pair reporting a Twitter operation's failure or success.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

public interface TwitterListener {
	void onTwitterFailed();
	void onTwitterSuccess();
}
