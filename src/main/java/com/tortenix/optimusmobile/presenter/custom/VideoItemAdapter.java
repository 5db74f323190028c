/*
 * Adapts a list of video entries to list rows. getView fills video_list_layout with each entry's
 * title, description and thumbnail, and makes the whole row open VideoDetailActivity for that
 * entry. A null thumbnail shows a bundled placeholder; other thumbnails load through one
 * ImageLoader built on the application context. Out-of-bounds and null errors during binding are
 * printed, and the row comes back as null.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortenix.optimusmobile.VideoDetailActivity;
import com.tortenix.optimusmobile.model.VideosGenericModel;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.rammp.mrmikes.R;

import java.util.ArrayList;

public class VideoItemAdapter extends BaseAdapter {
    String thumbnailUrl;
    /**
     * Backing list, read by position on each bind and again on each click, so a click sees the
     * list as it is at click time.
     */
    ArrayList<VideosGenericModel> entry;
    Activity curActivity;
    public ImageLoader imageLoader;

    public VideoItemAdapter(Activity currentActivity, ArrayList<VideosGenericModel> argEntry) {
        this.curActivity = currentActivity;
        imageLoader = new ImageLoader(currentActivity.getApplicationContext());
        entry = argEntry;
    }

    @Override
    public int getCount() {
        return entry.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
        	
            if (convertView == null) {
            	LayoutInflater inflater = (LayoutInflater) curActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			convertView = inflater.inflate(R.layout.video_list_layout, null); 
            }

            // A recycled row gets a new listener on each bind, replacing the old one, so a click
            // opens the entry now shown; the final position is captured at bind time.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Passes the clicked entry's source, name, description, thumbnail and Facebook
                    // flag into the detail screen's intent.
                    Intent intent = VideoDetailActivity.newInstance(
                            curActivity, entry.get(position).getVideoSource(),
                            entry.get(position).getVideoName(), entry
                            .get(position).getVideoDescription(),
                            entry.get(position).getVideoThumbnail(),entry.get(position).isFacebookData);
                    curActivity.startActivity(intent);
                }

            });

            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.videosImageViewVideoHeader);

            TextView videoDescription = (TextView) convertView
                    .findViewById(R.id.videosTextViewDescription);
            videoDescription.setText(entry.get(position).getVideoDescription());

            TextView videoTitle = (TextView) convertView
                    .findViewById(R.id.videosTextViewTitle);
            videoTitle.setText(entry.get(position).getVideoName());
            try {
                thumbnailUrl = entry.get(position).getVideoThumbnail();
                // A null URL shows the image_not_available placeholder; otherwise the loader
                // fetches the URL into the view, also with FIT_CENTER scaling.
                if (thumbnailUrl == null) {
                    imageView.setImageDrawable(curActivity.getResources()
                            .getDrawable(R.drawable.image_not_available));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    imageLoader.displayRoundedCornersImage(thumbnailUrl, imageView,
                            ImageView.ScaleType.FIT_CENTER, false);
                }

            }
            catch (ArrayIndexOutOfBoundsException e) {
                // An out-of-bounds error while reading the thumbnail falls back to the same
                // placeholder instead of dropping the whole row.
                imageView.setImageDrawable(curActivity.getResources()
                        .getDrawable(R.drawable.image_not_available));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Out-of-bounds or null errors elsewhere in the bind are printed, and the method
            // returns null instead of a row view.
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }

        return convertView;
    }

}
