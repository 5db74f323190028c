/*
 * Launches the app through AppRunner and checks the main screen against GenericConstants.config:
 * the custom action-bar title shows the company name, the home list holds two dashboard tiles per
 * row, and the slide menu lists each feature's English label in feature order.
 */
package com.tortenix.optimusmobile;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.rammp.mrmikes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMainWithTitleTilesAndMenu() {
		MainActivity activity = AppRunner.start();

		TextView title = (TextView) activity.getSupportActionBar().getCustomView()
				.findViewById(R.id.titleFragments);
		assertEquals(GenericConstants.config.generalConfig.companyName, title.getText().toString());

		// two tiles to a row, one tile for each dashboard entry
		ListView home = (ListView) activity.findViewById(R.id.homeListView);
		AppRunner.waitFor(() -> home.getAdapter() != null);
		// Odd counts round up: 5 dashboard entries give (5 + 1) / 2 = 3 rows, the last holding one
		// tile.
		assertEquals((GenericConstants.config.dashboard.length + 1) / 2, home.getAdapter().getCount());

		ListView menu = (ListView) activity.findViewById(R.id.menuListViewSlideMenu);
		assertEquals(GenericConstants.config.features.length, menu.getAdapter().getCount());
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Rows are built straight from the adapter, so labels are read without scrolling.
			TextView label = (TextView) menu.getAdapter().getView(i, null, menu)
					.findViewById(R.id.menuTextViewListItem);
			assertEquals(GenericConstants.config.features[i].label.en, label.getText().toString());
		}
	}
}
