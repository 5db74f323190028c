/*
 * Sorts the shared GenericConstants.configV5.sessions list in place by date, start time and title,
 * and collects sessions that tie on all three. After the sort it removes those sessions and shows
 * the list through EventListItemAdapter. The list is global, so the reordering and removal also
 * change which session each index refers to elsewhere, such as the pos read by
 * EventDetailActivity. The share actions do nothing.
 */
package com.tortenix.optimusmobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortenix.optimusmobile.model.ConfigV5Model;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.custom.EventListItemAdapter;
import com.tortenix.rammp.mrmikes.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EventFragment extends CustomFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		View view = inflater.inflate(R.layout.event_fragment,
				container, false);
		try {
			// Declared final so the anonymous comparator can add to it during the sort. It is
			// applied only after Collections.sort returns, so the list is not modified while being
			// sorted.
			final ArrayList<ConfigV5Model.Sessions> duplicates = new ArrayList<ConfigV5Model.Sessions>();
			Collections.sort(GenericConstants.configV5.sessions, new Comparator<ConfigV5Model.Sessions>() {
				@Override
				public int compare(ConfigV5Model.Sessions lhs, ConfigV5Model.Sessions rhs) {
					// Starts at 1, so lhs sorts after rhs unless a branch below sets -1.
					int compare = 1;
					if(lhs.getDate().compareTo(rhs.getDate())==0){
						// The time key joins hour and minute as text before parsing. For example,
						// hour 9 with minute 30 gives 930, and hour 14 with minute 15 gives 1415.
						int i = Integer.parseInt(""+lhs.starthour+lhs.startminute);
						int j = Integer.parseInt(""+rhs.starthour+rhs.startminute);
						if(i==j){
							if (lhs.title.compareTo(rhs.title)<=0) {
								if (lhs.title.compareTo(rhs.title)==0){
									// same date, time and title: drop the first session with this
									// title once the list is sorted
									int index=0;
									boolean isDuplicate = false;
									for(ConfigV5Model.Sessions session: GenericConstants.configV5.sessions){
										if(session.title.compareTo(lhs.title)==0){
											isDuplicate=true;
											break;
										}
										index++;
									}
									if(isDuplicate==true){
										duplicates.add(GenericConstants.configV5.sessions.get(index));
									}
									// A full tie on date, time and title reports equality to the
									// sort.
									return 0;
								}
								compare=-1;
							}
						}else if(i<=j)
							compare=-1;
					}else if(lhs.getDate().compareTo(rhs.getDate())<=0){
						compare = -1;
					}
					return compare;
				}
			});
			// removeAll drops every element that equals a collected session, and then the list is
			// handed to the adapter.
			GenericConstants.configV5.sessions.removeAll(duplicates);
			ListView listViewEvent =(ListView) view.findViewById(R.id.lvEvent);
			// The adapter receives only the activity, so it reads the now sorted and pruned global
			// list itself.
			listViewEvent.setAdapter(new EventListItemAdapter(getActivity()));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return view;
	}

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
