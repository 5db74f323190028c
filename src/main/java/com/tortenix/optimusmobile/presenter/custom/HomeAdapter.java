/*
 * Shows home tiles two to a list row: row n draws tile 2n on the left and tile 2n+1 on the right.
 * The row count is rounded up, so an odd last tile gets a row with an empty right half. Each row
 * has its own view type, so a recycled view only comes back to the row it was built for. A tile
 * with id 9 also shows a stock panel filled from GenericConstants.config.stocks. Tapping a tile's
 * image asks MainActivity to switch to that tile's fragmentTag, and each row is forced to the
 * height in listHeight.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenix.optimusmobile.MainActivity;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.HomeTileModel;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.rammp.mrmikes.R;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter {

	MainActivity mainActivity;

	private ImageLoader imageLoader;
	String[] blocks;
	/**
	 * Row height in pixels, applied to each row in getView. A change through setListHeight only
	 * affects rows bound after it.
	 */
	int listHeight;

	Activity activity;

	private ArrayList<HomeTileModel> homeModel;

	private LayoutInflater inflater;

	boolean isPortrait;

	public HomeAdapter(Activity argActivity,
			ArrayList<HomeTileModel> argHomeModel, int argListHeight,
			boolean isPortrait) {
		this.activity = argActivity;
		this.homeModel = argHomeModel;
		// Throws ClassCastException unless the activity is a MainActivity.
		this.mainActivity = (MainActivity) activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity);
		this.listHeight = argListHeight;
		this.isPortrait = isPortrait;
	}

	public void setListHeight(int listHeight) {

		this.listHeight = listHeight;

	}

	@Override
	public int getCount() {
		
		// Each row holds two tiles
		int tileCount = homeModel.size()/2;
		
		// Rounds up: 5 tiles give 5/2 = 2, and since 4 < 5 one more row is added, making 3.
		if((tileCount*2)<homeModel.size()){
			
			tileCount = tileCount+1;
			
		}
		
		
		return tileCount;
		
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
	public int getItemViewType(int position) {
		
		// One type per row, matching getViewTypeCount, so ListView never reuses one row's view for
		// another row.
		return position;
		
	}

	/**
	 * Returns the same rounded-up row count as getCount, so every type from getItemViewType stays
	 * below this value; at least 1, as a list view needs one type even with no rows.
	 */
	@Override
	public int getViewTypeCount() {
		
		
		int tileCount = homeModel.size()/2;
		
		
		if((tileCount*2)<homeModel.size()){
			
			tileCount = tileCount+1;
			
		}
		
		
		
		return Math.max(tileCount, 1);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		

		// posLeft is 2*position and posRight is 2*position+1, so row 2 shows tiles 4 and 5.
		// Because getCount rounds up, posLeft is always below the list size.
		int posLeft = (((position + 1) * 2) - 2);
		int posRight = (((position + 1) * 2) - 1);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_list_item, null);
		}

		TextView textLeftTop = (TextView) convertView
				.findViewById(R.id.homeTextViewLeftTop);
		TextView textLeftBottom = (TextView) convertView
				.findViewById(R.id.homeTextViewLeftBottom);

		TextView textRightTop = (TextView) convertView
				.findViewById(R.id.homeTextViewRightTop);
		TextView textRightBottom = (TextView) convertView
				.findViewById(R.id.homeTextViewRightBottom);

		ImageView imageLeft = (ImageView) convertView
				.findViewById(R.id.homeImageButtonLeft);

		ProgressBar progressBarLeft = (ProgressBar) convertView
				.findViewById(R.id.homeProgressBarLeftTileSpinner);
		ProgressBar progressBarRight = (ProgressBar) convertView
				.findViewById(R.id.homeProgressBarRightTileSpinner);

		// A null left entry leaves the left half's views as they already were.
		if (homeModel.get(posLeft) != null) {

			if (homeModel.get(posLeft).isProgressBarOpened) {

				progressBarLeft.setVisibility(View.VISIBLE);

			} else {

				progressBarLeft.setVisibility(View.GONE);
			}

			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.homeStocksLinearLayoutColumn1Left);

			// The top label is filled but set INVISIBLE, so it keeps its layout space without
			// being shown.
			textLeftTop.setText(" " + homeModel.get(posLeft).textTop + " ");
			textLeftTop.setVisibility(View.INVISIBLE);

			try {

				textLeftBottom.setText(homeModel.get(posLeft).textBottom);

			}

			catch (NullPointerException nullPointerEx) {
				nullPointerEx.printStackTrace();
			}

			// A URL takes precedence and is loaded through the ImageLoader with rounded corners.
			// Without a URL, a non-stock tile shows its drawable, while a stock tile keeps its
			// image and only gets the configured background colour below.
			if (homeModel.get(posLeft).photoURL != null) {

				imageLoader.displayRoundedCornersImage(
						homeModel.get(posLeft).photoURL, imageLeft,
						ImageView.ScaleType.CENTER_CROP, false, false, true);

			} else if (homeModel.get(posLeft).id != 9) {

				imageLeft
						.setImageDrawable(homeModel.get(posLeft).photoDrawable);

			}

			// Only a tile with id 9 shows the stock panel; every other tile hides it in the else
			// branch.
			if (homeModel.get(posLeft).id == 9) {
				imageLeft.setBackgroundColor(Color
						.parseColor(GenericConstants.config.stocks.bgColor));
				TextView textViewStockPrice = (TextView) convertView
						.findViewById(R.id.homeStocksTextViewCurrentPriceLeft);
				TextView textViewCompanyTicker = (TextView) convertView
						.findViewById(R.id.homeStocksTextViewCompanyTickerLeft);
				TextView textViewPriceDiff = (TextView) convertView
						.findViewById(R.id.homeStocksTextViewPriceDiffLeft);
				ImageView imageViewStocks = (ImageView) convertView
						.findViewById(R.id.homeStocksImageViewArrowLeft);

				layout.setVisibility(View.VISIBLE);
				if (homeModel.get(posLeft).stocksPrice != null) {
					// A price parsing to zero ("0", "0.00") shows as currency + "0.00" in white.
					// Any other price is coloured by the sign of stocksDiff: red below zero,
					// otherwise green (white without a stocksDiff, below).
					if (Float.parseFloat(homeModel.get(posLeft).stocksPrice) == 0) {
						textViewStockPrice
								.setText(GenericConstants.config.stocks.currency
										+ "0.00");
						textViewStockPrice.setTextColor(Color.WHITE);

					} else {
						textViewStockPrice
								.setText(GenericConstants.config.stocks.currency
										+ homeModel.get(posLeft).stocksPrice);

						textViewStockPrice
								.setTextColor(homeModel.get(posLeft).stocksDiff != null && Double
										.valueOf(homeModel.get(posLeft).stocksDiff) < 0 ? activity
										.getResources().getColor(
												R.color.stocks_red_color)
										: Color.GREEN);

					}

				} else {
					textViewStockPrice
							.setText(GenericConstants.config.stocks.nullLabel);
					textViewStockPrice.setTextColor(Color.WHITE);
				}

				// A non-zero diff is shown without its first character, so "-0.40" shows as "0.40"
				// and "+1.25" as "1.25". The sign is shown instead by red or green text and the
				// down or up arrow. Non-numeric text throws NumberFormatException, which is not
				// caught here.
				if (homeModel.get(posLeft).stocksDiff != null) {
					if (Float.parseFloat(homeModel.get(posLeft).stocksDiff) == 0) {
						textViewPriceDiff.setText("0.00");
						textViewPriceDiff.setTextColor(Color.WHITE);

					} else {
						textViewPriceDiff.setText(homeModel.get(posLeft).stocksDiff.substring(1));
						textViewPriceDiff
								.setTextColor(Double
										.valueOf((homeModel.get(posLeft).stocksDiff)) < 0 ? activity
										.getResources().getColor(
												R.color.stocks_red_color)
										: Color.GREEN);
						
						if(Double.valueOf(homeModel.get(posLeft).stocksDiff)<0){
							
							imageViewStocks.setImageResource(R.drawable.stocks_down);
							
						}
						else{
							
							imageViewStocks.setImageResource(R.drawable.stocks_up);
							
						}

					}
				} else {
					// With no diff, the diff view shows nullLabel, the price text turns white, and
					// the arrow image stays as it was.
					textViewPriceDiff
							.setText(GenericConstants.config.stocks.nullLabel);
					textViewStockPrice.setTextColor(Color.WHITE);
				}

				// Ticker and market are joined with no separator.
				textViewCompanyTicker
						.setText(GenericConstants.config.stocks.ticker
								+ GenericConstants.config.stocks.market);

			} else {
				layout.setVisibility(View.GONE);
			}

			// Only the image takes clicks; its listener carries this tile's fragmentTag.
			imageLeft.setOnClickListener(new TileResponse(mainActivity,
					homeModel.get(posLeft).fragmentTag));

		}

		// Checked against the size because the last row may have no right tile. With 5 tiles, row
		// 2 has posRight 5 and takes the else branch.
		if (posRight < homeModel.size() && homeModel.get(posRight) != null) {

				if (homeModel.get(posRight).isProgressBarOpened) {

					progressBarRight.setVisibility(View.VISIBLE);

				} else {

					progressBarRight.setVisibility(View.GONE);

				}

				LinearLayout layout = (LinearLayout) convertView
						.findViewById(R.id.homeStocksLinearLayoutColumn1Right);

				textRightTop.setText(" " + homeModel.get(posRight).textTop);
				textRightTop.setVisibility(View.INVISIBLE);
				try {
					textRightBottom.setText(homeModel.get(posRight).textBottom);
				} catch (NullPointerException nullPointerEx) {
					nullPointerEx.printStackTrace();
				}

				ImageView imageRight = (ImageView) convertView
						.findViewById(R.id.homeImageButtonRight);
				if (homeModel.get(posRight).photoURL != null) {

					imageLoader.displayRoundedCornersImage(
							homeModel.get(posRight).photoURL, imageRight,
							ImageView.ScaleType.CENTER_CROP, false, false, true);

				} else if (homeModel.get(posRight).id != 9) {

					imageRight.setImageDrawable(homeModel.get(posRight).photoDrawable);

				}

				// The right-hand stock panel, built the same way as the left one but with the
				// Right view ids.
				if (homeModel.get(posRight).id == 9) {
					imageRight.setBackgroundColor(Color
							.parseColor(GenericConstants.config.stocks.bgColor));
					TextView textViewStockPrice = (TextView) convertView
							.findViewById(R.id.homeStocksTextViewCurrentPriceRight);
					TextView textViewCompanyTicker = (TextView) convertView
							.findViewById(R.id.homeStocksTextViewCompanyTickerRight);
					TextView textViewPriceDiff = (TextView) convertView
							.findViewById(R.id.homeStocksTextViewPriceDiffRight);
					ImageView imageViewStocks = (ImageView) convertView
							.findViewById(R.id.homeStocksImageViewArrowRight);

					layout.setVisibility(View.VISIBLE);
					if (homeModel.get(posRight).stocksPrice != null) {
						if (Float.parseFloat(homeModel.get(posRight).stocksPrice) == 0) {
							textViewStockPrice
									.setText(GenericConstants.config.stocks.currency
											+ "0.00");
							textViewStockPrice.setTextColor(Color.WHITE);

						} else {
							textViewStockPrice
									.setText(GenericConstants.config.stocks.currency
											+ homeModel.get(posRight).stocksPrice);

							textViewStockPrice
											.setTextColor(homeModel.get(posRight).stocksDiff != null && Double
													.valueOf(homeModel
															.get(posRight).stocksDiff) < 0 ? activity
													.getResources().getColor(
															R.color.stocks_red_color)
													: Color.GREEN);

						}

					} else {
						textViewStockPrice
								.setText(GenericConstants.config.stocks.nullLabel);
						textViewStockPrice.setTextColor(Color.WHITE);
					}

					if (homeModel.get(posRight).stocksDiff != null) {
						// A zero diff here also turns the price text white.
						if (Float.parseFloat(homeModel.get(posRight).stocksDiff) == 0) {
							textViewPriceDiff.setText("0.00");
							textViewPriceDiff.setTextColor(Color.WHITE);
							textViewStockPrice.setTextColor(Color.WHITE);

						} else {
							textViewPriceDiff.setText(homeModel.get(posRight).stocksDiff.substring(1));
							textViewPriceDiff
									.setTextColor(Double
											.valueOf((homeModel.get(posRight).stocksDiff)) < 0 ? activity
											.getResources().getColor(
													R.color.stocks_red_color)
											: Color.GREEN);
							
							if(Double.valueOf((homeModel.get(posRight).stocksDiff))<0){
								
								imageViewStocks.setImageResource(R.drawable.stocks_down);
								
							}
							else{
								
								imageViewStocks.setImageResource(R.drawable.stocks_up);
								
							}

						}
					} else {
						textViewPriceDiff
								.setText(GenericConstants.config.stocks.nullLabel);
						textViewStockPrice.setTextColor(Color.WHITE);
					}

					textViewCompanyTicker
							.setText(GenericConstants.config.stocks.ticker
									+ GenericConstants.config.stocks.market);

				} else {
					layout.setVisibility(View.GONE);
				}
				imageRight.setOnClickListener(new TileResponse(mainActivity,
						homeModel.get(posRight).fragmentTag));

		} else {
			// INVISIBLE rather than GONE keeps the right half's space in the row.
			RelativeLayout rightView = (RelativeLayout) convertView
					.findViewById(R.id.homeRelativeLayoutRight);
			rightView.setVisibility(View.INVISIBLE);

		}

		LinearLayout homeListItem = (LinearLayout) convertView
				.findViewById(R.id.homeListItemLinearLayoutMain);
		// Replaces the row's layout params on each bind, so every row is full width and exactly
		// listHeight tall.
		homeListItem.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, listHeight));
		return convertView;
	}

	/**
	 * Click handler bound to each tile; onClick passes its fragmentTag to
	 * MainActivity.switchContentFromHomeTile.
	 */
	class TileResponse implements View.OnClickListener {

		MainActivity mainActivity;
		String fragmentTag;

		public TileResponse(MainActivity argMainActivity, String argFragmentTag) {
			this.mainActivity = argMainActivity;
			this.fragmentTag = argFragmentTag;
		}

		@Override
		public void onClick(View v) {
			mainActivity.switchContentFromHomeTile(fragmentTag);
		}

	}
}
