/*
 * Shows a PDF from a file path passed in the launching intent, under an action bar tinted with the
 * configured primary color. The intent must carry a "FilePath" string extra; if no file exists at
 * that path, nothing is loaded and the viewer stays empty. The home button leaves the screen the
 * same way the back key does.
 */
package com.tortenix.optimusmobile;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.joanzapata.pdfview.PDFView;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.rammp.mrmikes.R;

import java.io.File;

public class PDFViewerActivity extends SherlockActivity {
	
	PDFView pdfView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_viewer_activity);
		
		GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.title_red_strip);
		// Color.parseColor takes a string such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException for anything it cannot parse.
		gradientDrawable.setColor(Color.parseColor(GenericConstants.config.generalConfig.primaryColor));

		getSupportActionBar().setBackgroundDrawable(gradientDrawable);
		// A transparent icon hides the app icon while the up arrow stays visible.
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		pdfView = (PDFView) findViewById(R.id.pdfView);

		String filepath = getIntent().getExtras().getString("FilePath");
		
		File file = new File(filepath);
		if(file.exists()){
			pdfView.fromFile(file).load();	
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;

		switch (item.getItemId()) {
		// Tapping the up arrow is handled as a back press and reported as consumed by returning
		// true.
		case android.R.id.home:

			super.onBackPressed();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}
}
