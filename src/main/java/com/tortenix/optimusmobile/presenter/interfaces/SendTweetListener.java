/*
 * Callback reporting whether sending a tweet failed or succeeded.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

public interface SendTweetListener {
	void onTweetSendingFailed();
	void onTweetSentSuccessfully();
}
