/*
 * Stand-in for the YouTube player activity com.keyes.youtube.OpenYouTubePlayerActivity, which
 * cannot be had here. Written from the app's calls only: it plays nothing and shows the id of the
 * video it was asked to play.
 */
package com.keyes.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Started with an intent whose data is "ytv://VIDEO_ID"; shows VIDEO_ID in a text view.
 */
public class OpenYouTubePlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView videoView = new TextView(this);
		videoView.setGravity(Gravity.CENTER);
		// "ytv://abc123" has the scheme-specific part "//abc123".
		videoView.setText(getIntent().getData().getSchemeSpecificPart().substring(2));

		setContentView(videoView);
	}
}
