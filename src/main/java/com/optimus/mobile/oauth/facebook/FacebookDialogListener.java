package com.optimus.mobile.oauth.facebook;

import com.facebook.android.Facebook;

/**
 * Base for the listeners of the Facebook sign-in and feed dialogs. Subclasses say what happens on
 * completion, cancel and each kind of error.
 */
public abstract class FacebookDialogListener implements Facebook.DialogListener {

}
