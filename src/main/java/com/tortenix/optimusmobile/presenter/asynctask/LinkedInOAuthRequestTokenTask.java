/*
 * Fetches a LinkedIn OAuth request token off the UI thread, passing
 * LinkedInConstants.OAUTH_CALLBACK_URL as the callback, and stores it in the static
 * LinkedInPoster.liToken. It then opens the token's authorization URL through an ACTION_VIEW
 * intent, which hands the URI to whichever app handles it, usually a browser.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceException;
import com.tortenix.optimusmobile.model.LinkedInConstants;
import com.tortenix.optimusmobile.presenter.utilities.LinkedInPoster;

public class LinkedInOAuthRequestTokenTask extends AsyncTask<Void, Void, Void> 
{
   private Activity activity;
   private LinkedInOAuthService oAuthService;
   final String TAG = getClass().getName();
   
   public LinkedInOAuthRequestTokenTask(Activity activity, LinkedInOAuthService oAuthService) 
   {
      this.activity = activity;
      this.oAuthService = oAuthService;
   }
   
   @Override
   protected Void doInBackground(Void... params) 
   {
      
     try 
     {  	   
    	 // Replaces any token already held in the shared static field; the callback URL is where
    	 // the service sends the user once they authorize.
    	 LinkedInPoster.liToken = oAuthService.getOAuthRequestToken(LinkedInConstants.OAUTH_CALLBACK_URL);
      } 
     catch (LinkedInOAuthServiceException e) 
     {
    	 Log.e(TAG, "Error during OAuth retrieve request token", e);
         e.printStackTrace();
         // An earlier run's token would open a page whose sign-in can't complete.
         LinkedInPoster.liToken = null;
      }

     // If the request above failed, liToken is null. The resulting exception is caught here,
     // and no page opens.
     try 
     {
         String uri = LinkedInPoster.liToken.getAuthorizationUrl();
         Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
         activity.startActivity(intent);
       } 
     catch (Exception e) 
     {
         e.printStackTrace();
       }

      return null;
   }
   
   @Override
   protected void onPostExecute(Void result)
   {
      super.onPostExecute(result);
   }
}
