/*
 * Stand-in for the YouTube player activity com.keyes.youtube.OpenYouTubePlayerActivity, which
 * cannot be had here. Written from the app's calls only: it plays nothing and shows the id of the
 * video it was asked to play.
 */
package com.keyes.youtube;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Started with an intent whose data is "ytv://VIDEO_ID"; shows VIDEO_ID in a text view.
 */
public class OpenYouTubePlayerActivity extends Activity {

	private static final String SCHEME_VIDEO = "ytv";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView videoView = new TextView(this);
		videoView.setGravity(Gravity.CENTER);

		Uri data = getIntent().getData();
		if (data != null && SCHEME_VIDEO.equals(data.getScheme())) {
			// "ytv://abc123" has the scheme-specific part "//abc123".
			String videoId = data.getSchemeSpecificPart();
			if (videoId.startsWith("//")) {
				videoId = videoId.substring(2);
			}
			videoView.setText(videoId);
		}

		setContentView(videoView);
	}
}
