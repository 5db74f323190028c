/*
 * Plays the video whose path or URL arrives in the "videoSource" extra, using a VideoView with a
 * MediaController and showing the layout's progress bar. Without extras it shows a toast and sets
 * no layout at all.
 */
package com.tortenix.optimusmobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.tortenix.rammp.mrmikes.R;

public class FacebookVideoPlayer extends Activity{
	private VideoView mVideoView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getIntent().getExtras()!=null) {
			
			setContentView(R.layout.facebook_video_player);
		
			findViewById(R.id.facebookVideoPlayerProgressbarFacebookVideo).setVisibility(View.VISIBLE);
			
			mVideoView = (VideoView)findViewById(R.id.surface_view);
			try {
				// A missing "videoSource" key gives null here, and the resulting exception is
				// printed.
				mVideoView.setVideoPath(getIntent().getExtras().getString("videoSource"));
			} catch (NullPointerException e) {
				
				e.printStackTrace();
			}
			// The MediaController supplies the play, pause and seek controls for the VideoView.
			mVideoView.setMediaController(new MediaController(this));
			
		}else{
			Toast.makeText(this, getString(R.string.invalid_data_present), Toast.LENGTH_LONG).show();
		}
	}

	
	
}
