/*
 * Callback for a successful Twitter authentication only; it has no failure method.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

public interface TwitterAuthenticationListener {
	void onSuccessfulAuthentication();
}
