/*
 * Serves two pages to a view pager. Page 0 is a web view fragment for the configured
 * send-a-gift-card URL, and page 1 is one for the check-balance URL.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.Toast;

import com.tortenix.optimusmobile.CustomWebViewFragment;
import com.tortenix.optimusmobile.model.GenericConstants;

public class GiftCardAdapter extends FragmentPagerAdapter  {
	
	Activity activity;
	
	public GiftCardAdapter(Activity  activity,FragmentManager fragmentManager) {

		super(fragmentManager);
		
		this.activity = activity;
		
	}
	
	
	@Override
	public Fragment getItem(int position) {
		
			Fragment fragment = null;
		
        	// Shows the position as a toast each time the pager asks for a page fragment.
        	Toast.makeText(activity, "Position - "+position, Toast.LENGTH_LONG).show();
        	
        	// Positions other than 0 and 1 return null; getCount limits the pager to these two.
        	switch(position){
        	
        	case 0:
        		
        		fragment = new CustomWebViewFragment(activity, 
		        		GenericConstants.config.sendAGiftCardWebView.url);
        		
        		break;
        	
        	case 1:
        		
        		fragment = new CustomWebViewFragment(activity,
                		GenericConstants.config.checkABalanceGiftCardWebView.url);
        		
        		break;
        		
        		
        	}
        	
        return fragment;
        
      }
	
	
      @Override
      public int getCount() {
    	  
    	  return 2;
    	  
      }
    
	
	
	
	

}
