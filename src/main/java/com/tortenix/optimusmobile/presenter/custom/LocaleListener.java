package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class is here just to catch a change in locale when the user
 * changes the locale on the phone
 */
public class LocaleListener  extends BroadcastReceiver {  
	public LocaleListener(){   
	  super();  
	}   

	/**
	 * The context is cast to Activity, so this receiver must be registered from an Activity. Any
	 * other context throws ClassCastException.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {   
		((Activity) context).finish();
	}  
}
