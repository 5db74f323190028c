package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tortenix.optimusmobile.PhotoEnlargedActivity;
import com.tortenix.optimusmobile.model.PhotosGenericModel;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

import java.util.ArrayList;

public class PhotosAdapter extends BaseAdapter {

	Activity activity;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	/**
	 * Static and replaced by each new adapter. Click listeners pass only an index into this list.
	 */
	public static ArrayList<PhotosGenericModel> photoData;
	int photos;
    private int numberOfRows;

    /*
	 * Constructor to create PhotoAdapter Adapter
	 */
	public PhotosAdapter(Activity argActivity, ArrayList<PhotosGenericModel> argPhotos, int argNumberOfRows) {
		activity = argActivity;
		photoData = argPhotos;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
        numberOfRows = argNumberOfRows;
	}

	public int getCount() {
		// numberOfRows is used as photos per row, and the row count is the ceiling of photos
		// divided by it. For example, 7 photos at 3 per row gives 3 rows. An empty list gives 0
		// and shows a toast on every call.
		double j = (double) (photoData.size())/numberOfRows;
		int i = (int) Math.ceil(j);
		if(i==0){
			MainPoster.showToast(activity.getString(R.string.string_photos_not_available));
		}
		return i;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photos_list_item, null);
		}

		// The row layout has exactly three image slots, so numberOfRows must be 1 to 3.
		ImageView photoView[] = { (ImageView) convertView.findViewById(R.id.photosImageView1), (ImageView) convertView.findViewById(R.id.photosImageView2), (ImageView) convertView.findViewById(R.id.photosImageView3) };

        final int rowCounter = numberOfRows;
        rowLoop:
		for (int i = 0; i < rowCounter; i++) {
			photoView[i].setVisibility(View.VISIBLE);
			try {
                int photoPosition;

				// This reduces to position * numberOfRows + i. Row 2, slot 1 at 3 per row gives
				// photo 7.
				photoPosition = ((position + 1) * numberOfRows) - (numberOfRows- (i+1) ) - 1; //(i + 1) means when one iteration is completed on that row, add 1 to it.

				// Slots past the end of the list are cleared, since a recycled row may still show
				// older photos and listeners.
				if (photoPosition > (photoData.size() - 1)) {
                    //It hasn't yet got enough images to fill in that row, therefore just display blank.
					photoView[i].setImageBitmap(null);
					photoView[i].setOnClickListener(null);
				} else {
					imageLoader.displayRoundedCornersImage(photoData.get(photoPosition).thumbnail,photoView[i], true);
					photoView[i].setOnClickListener(new ImageEnlargeListener(activity, photoPosition));
				}

             } catch (ArrayIndexOutOfBoundsException e) {
				convertView = null;
				break rowLoop;
			} catch (NullPointerException e) {
				e.printStackTrace();
				convertView = null;
				break rowLoop;
			}

        }

		return convertView;
	}
    //End of getView

	class ImageEnlargeListener implements OnClickListener {
		Activity activity;
		int position;

		public ImageEnlargeListener(Activity activity, int argPhotoPosition) {
			this.activity = activity;
			this.position = argPhotoPosition;
		}

		public void onClick(View v) {
			// Opening the enlarged photo needs a network connection. Without one, only a toast is
			// shown.
			if(Utils.isNetworkAvailable(activity)){
				Intent intent = new Intent(activity, PhotoEnlargedActivity.class);
				intent.putExtra("photoPosition", position);
				activity.startActivity(intent);
			}else{
				MainPoster.showToast(activity.getString(R.string.NetworkNotAvaliable));
			}
		}
	}

}
//end of PhotoAdapter
