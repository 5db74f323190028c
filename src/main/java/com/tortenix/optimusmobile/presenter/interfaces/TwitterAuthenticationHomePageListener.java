/*
 * Callback carrying both the success and failure outcomes of a Twitter authentication.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

public interface TwitterAuthenticationHomePageListener {
	void onSuccessfulAuthentication();
	void onAuthenticationFailed();
}
