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
    private int photosPerRow;

    /*
	 * Constructor to create PhotoAdapter Adapter
	 */
	public PhotosAdapter(Activity argActivity, ArrayList<PhotosGenericModel> argPhotos, int argPhotosPerRow) {
		activity = argActivity;
		photoData = argPhotos;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
        photosPerRow = argPhotosPerRow;
	}

	public int getCount() {
		// The row count is the ceiling of photos divided by photosPerRow. For example, 7 photos at 3 per row gives 3 rows. An empty list gives 0
		// and shows a toast on every call.
		int rows = (int) Math.ceil((double) (photoData.size())/photosPerRow);
		if(rows==0){
			MainPoster.showToast(activity.getString(R.string.string_photos_not_available));
		}
		return rows;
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

		// The row layout has exactly three image slots, so photosPerRow must be 1 to 3.
		ImageView photoView[] = { (ImageView) convertView.findViewById(R.id.photosImageView1), (ImageView) convertView.findViewById(R.id.photosImageView2), (ImageView) convertView.findViewById(R.id.photosImageView3) };

		for (int i = 0; i < photosPerRow; i++) {
			photoView[i].setVisibility(View.VISIBLE);
			try {
                int photoPosition;

				// This reduces to position * photosPerRow + i. Row 2, slot 1 at 3 per row gives
				// photo 7.
				photoPosition = ((position + 1) * photosPerRow) - (photosPerRow- (i+1) ) - 1; //(i + 1) means when one iteration is completed on that row, add 1 to it.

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
				break;
			} catch (NullPointerException e) {
				e.printStackTrace();
				convertView = null;
				break;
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
