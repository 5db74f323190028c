package com.tortenix.optimusmobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

/**
 *This is the class for AnalystsFragment which shows the Analysts list.This
 *class handles sending email to the Analysts and getting the values from the configuration. 
 *
 */
public class AnalystsFragment extends CustomFragment{

	private LinearLayout linearLayoutMain,linearLayoutAnalystListItem;
	private Activity main;	

	/**
	 * <pre>
	 *Constructor to be used while creating a AnalystsFragment instance. </br>
	 *@param activity This is the hosting activity 
	 * </pre>
	 */
	public AnalystsFragment(Activity activity) {
		super(activity);
		// Kept for the network check and toasts in the error path below.
		this.main=activity;
	}

	/**
	 * Used when the system re-creates the fragment.
	 */
	public AnalystsFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewAnalysts = inflater.inflate(R.layout.analysts_fragment, container, false);
		main=getActivity();
		linearLayoutMain=(LinearLayout)viewAnalysts.findViewById(R.id.analystsFragmentLinearLayoutMain);
		/*This is for the display the company, name and email in analystsFragment*/
		try{
			// An empty array skips the loop and returns the empty layout. A null configV5 or
			// analysts array throws and is caught below.
			if(GenericConstants.configV5.analysts.length != 0){
				for (int i = 0; i < GenericConstants.configV5.analysts.length; i++) {
					// Inflated with a null root, so the layout_ attributes on the item's root view
					// are ignored and addView applies default parameters.
					View viewAnalystsItem = inflater.inflate(R.layout.analyst_list_items, null);
					linearLayoutAnalystListItem = (LinearLayout) viewAnalystsItem.findViewById(R.id.analystFragmentListItemLinearLayout);
					/*This is for the  get the content from ConfigV5*/
					TextView textViewCompany=(TextView) viewAnalystsItem.findViewById(R.id.analystFragmentTextViewCompany);
					TextView textViewName=(TextView) viewAnalystsItem.findViewById(R.id.analystFragmentTextViewName);
					TextView textViewEmail=(TextView) viewAnalystsItem.findViewById(R.id.analystFragmentTextViewEmail);

					/*This is for set the text*/
					if(GenericConstants.configV5.analysts[i].company!=null){
						textViewCompany.setText(GenericConstants.configV5.analysts[i].company);
					}else{
						// "-" marks a missing field, and the click handler below depends on this
						// value.
						textViewCompany.setText("-");
					}
					if(GenericConstants.configV5.analysts[i].name!=null){
						textViewName.setText(GenericConstants.configV5.analysts[i].name);
					}else{
						textViewName.setText("-");
					}if(GenericConstants.configV5.analysts[i].email!=null){
						textViewEmail.setText(GenericConstants.configV5.analysts[i].email);
					}else{
						textViewEmail.setText("-");
					}

					/*This set the setOnClickListner on 	analyst ListItem Linear Layout*/				
					linearLayoutAnalystListItem.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							/*if click on Item open the email to the Analyst's Email*/
							TextView textViewEmail = (TextView) v.findViewById(R.id.analystFragmentTextViewEmail);
							String email=textViewEmail.getText().toString();
							// A "-" placeholder means there is no address, so no email is started.
							if(!email.equals("-")){
								poster.shareViaEmail(null, null, null, email);
							}
						}
					});

					linearLayoutMain.addView(viewAnalystsItem);

				}
				return viewAnalysts;
			}
		}catch(NullPointerException e){
			// The toast tells offline apart from missing data. Rows added before the exception
			// stay in the layout.
			if(!Utils.isNetworkAvailable(main)){
				Toast.makeText(main, R.string.NetworkNotAvaliable, Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(main, R.string.data_not_available, Toast.LENGTH_LONG).show();
			}
			e.printStackTrace();
		}
		catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}			
		return viewAnalysts;	
	}

	/**
	 * This screen has no share content, so all four share actions do nothing.
	 */
	@Override
	public void shareViaTwitter() {

	}

	@Override
	public void shareViaFacebook() {

	}

	@Override
	public void shareViaEmail() {
		
	}

	@Override
	public void shareViaLinkedIn() {
		
	}
}
