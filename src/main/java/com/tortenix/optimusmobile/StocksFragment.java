/*
 * A fragment that shows one stock quote and its price graph. startTask builds a query URL from the
 * configured ticker and market, then runs a PhotosNewsCareersATask that delivers a StocksModel
 * array to a listener. The listener fills the text views, caches the array as JSON, and stores the
 * quote's time stamp through updateStocksTime. The fields lastTradePrice, changeInPrice, dateStr
 * and timeStr are written while this data is displayed, and the four share methods build their
 * messages from them. onCreateView must run before onActivityCreated, which binds the views, shows
 * placeholders and then starts the fetch.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.StocksConstants;
import com.tortenix.optimusmobile.model.StocksModel;
import com.tortenix.optimusmobile.presenter.asynctask.PhotosNewsCareersATask;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.interfaces.AsyncTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Several fields are shared between callbacks: the task listener writes stocksModel and the four
 * display strings, the share methods read them, and the refresh button and onPause act on task.
 */
public class StocksFragment extends CustomFragment {
	
	/**
	 * Used when the system re-creates the fragment: activity, prefs and imageLoader are then set
	 * when its view is created.
	 */
	public StocksFragment() {}
	/**
	 * Sets the same three fields that onCreateView otherwise fills from getActivity(), so its null
	 * check skips re-creating them.
	 */
	public StocksFragment(Activity mainActivity) {
		super(mainActivity);
		activity = mainActivity;
		prefs = new PreferenceStorage(activity);
		imageLoader = new ImageLoader(activity);
	}

	/**
	 * Bound in onActivityCreated. textViewCurrentClicked is the graph range label now highlighted;
	 * it is null until the first click.
	 */
	private TextView textViewCompanyTicker, textViewCurrentPrice, textViewPriceDiff, textViewVolume, textViewMarketCap, textViewClose, 
		textViewOpen, textViewHigh, textViewLow, textViewUpdateTime, textViewUpdateDate, textView1d, textView5d, textView1m, textView3m,
		textView6m, textView1y, textView5y, textViewMax, textViewCurrentClicked;
	private ImageView imageViewPriceDiffArrow, imageViewStocksGraph;
	private Activity activity;
	private PreferenceStorage prefs;
	private ImageLoader imageLoader;
	/**
	 * Replaced on every updateStocksTime call; the task listener formats a missing quote stamp
	 * with it.
	 */
	public SimpleDateFormat sdf;
	public Date d1;
	/**
	 * Null until the first task completes. The share methods index [0] and catch the
	 * NullPointerException that follows if no data has arrived.
	 */
	public StocksModel[] stocksModel;
	private String[] stocksURLs;
	private View view;
	/**
	 * The most recently started task; the refresh button reads its status and onPause cancels it.
	 */
	public PhotosNewsCareersATask task;
	/**
	 * Stops the refresh button from starting a new task while one it started is still pending; the
	 * listener or a FINISHED status clears it.
	 */
	private boolean isRefreshing;
	private Button buttonRefresh;
	/**
	 * Set to nullLabel by setFieldsNA and overwritten when a quote arrives; the share messages are
	 * built from these values.
	 */
	public String lastTradePrice, changeInPrice, dateStr, timeStr;
	/**
	 * Optional outside listener, told with a null argument after a quote has been cached.
	 */
	public AsyncTaskListener asyncTaskListener;
	/**
	 * Records the flag of the latest startTask call; each task's listener reads the parameter
	 * captured at its own call instead.
	 */
	private boolean showDialogs;
	private ScrollView scrollViewStocksMain;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// activity is null when the system re-created the fragment through the no-argument
		// constructor.
		if (activity == null) {
			activity = getActivity();
			prefs = new PreferenceStorage(activity);
			imageLoader = new ImageLoader(activity);
		}
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().trackView("Stocks_page");

		view = inflater.inflate(R.layout.stocks_fragment, container, false);
		
		// The 500 ms delay lets the layout be measured first; before layout, getBottom() would
		// return 0 and the scroll would do nothing. Scrolling to the graph layout's bottom edge
		// moves the rows below the graph into view.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			scrollViewStocksMain = (ScrollView) view.findViewById(R.id.stocksScrollViewMain);
			scrollViewStocksMain.postDelayed(new Runnable() {
			
	            @Override
	            public void run() {
	            	View v = view.findViewById(R.id.stocksRelativeLayoutGraph);

	            	scrollViewStocksMain.scrollTo(0, v.getBottom());
	            }
	        }, 500);
		}
		
		buttonRefresh = (Button) view.findViewById(R.id.stocksButtonRefresh);
		buttonRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// task is null if startTask threw before assigning it; the NullPointerException is
				// caught and the click does nothing.
				try {
					// A finished task clears the flag even when its listener did not, for example
					// when it ran with showDialogs false or threw.
					if(task.getStatus() == AsyncTask.Status.FINISHED) {
						isRefreshing = false;
					}
						
					if(!isRefreshing) {
						startTask(true, true);
						isRefreshing = true;
						MainPoster.showToast(activity.getString(R.string.string_refreshing));
					}
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
			}
		});
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Color.parseColor throws IllegalArgumentException if the configured colour string is not
		// a valid colour.
		RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.stocksRelativeLayoutMain);
		mainLayout.setBackgroundColor(Color.parseColor(GenericConstants.config.stocks.bgColor));
		
		textViewCompanyTicker = (TextView) view.findViewById(R.id.stocksTextViewCompanyTicker);
		textViewCurrentPrice =  (TextView) view.findViewById(R.id.stocksTextViewCurrentPrice);
		textViewPriceDiff = (TextView) view.findViewById(R.id.stocksTextViewPriceDiff);
		textViewVolume = (TextView) view.findViewById(R.id.stocksTextViewVolume);
		textViewMarketCap = (TextView) view.findViewById(R.id.stocksTextViewMarketCap);
		textViewClose = (TextView) view.findViewById(R.id.stocksTextViewClosePrice);
		textViewOpen = (TextView) view.findViewById(R.id.stocksTextViewOpenPrice);
		textViewHigh = (TextView) view.findViewById(R.id.stocksTextViewHighPrice);
		textViewLow = (TextView) view.findViewById(R.id.stocksTextViewLowPrice);
		textViewUpdateTime = (TextView) view.findViewById(R.id.stocksTextViewUpdatedTime);
		textViewUpdateDate = (TextView) view.findViewById(R.id.stocksTextViewUpdatedDate);
		imageViewPriceDiffArrow = (ImageView) view.findViewById(R.id.stocksImageViewArrow);
		imageViewStocksGraph = (ImageView) view.findViewById(R.id.stocksImageViewGraph);
		
		textView1d = (TextView) view.findViewById(R.id.StocksTextView1d);
		textView5d = (TextView) view.findViewById(R.id.StocksTextView5d);
		textView1m = (TextView) view.findViewById(R.id.StocksTextView1m);
		textView3m = (TextView) view.findViewById(R.id.StocksTextView3m);
		textView6m = (TextView) view.findViewById(R.id.StocksTextView6m);
		textView1y = (TextView) view.findViewById(R.id.StocksTextView1y);
		textView5y = (TextView) view.findViewById(R.id.StocksTextView6y);
		textViewMax = (TextView) view.findViewById(R.id.StocksTextViewMax);
		
		// Each label gets its own listener instance; the only shared state is
		// textViewCurrentClicked.
		textView1d.setOnClickListener(new customOnClickListener());
		textView5d.setOnClickListener(new customOnClickListener());
		textView1m.setOnClickListener(new customOnClickListener());
		textView3m.setOnClickListener(new customOnClickListener());
		textView6m.setOnClickListener(new customOnClickListener());
		textView1y.setOnClickListener(new customOnClickListener());
		textView5y.setOnClickListener(new customOnClickListener());
		textViewMax.setOnClickListener(new customOnClickListener());
		
		// Selects the 1d label and loads its graph as the default view.
		textView1d.performClick();
		
		// Shows placeholders until a quote arrives; the update labels show the stored stamp's
		// time.
		setFieldsNA();
		
		// The second call replaces task, so the refresh button and onPause only ever see the dirty
		// run.
		try {
			startTask(false, false);
			startTask(true, false);
		} catch (NullPointerException npe) {}
	}
	
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public void startTask(boolean argIsDirty, boolean showDialogs) throws NullPointerException {
		prepareURLs();
		
		updateStocksTime(null);
		
		this.showDialogs = showDialogs;
		
		task = new PhotosNewsCareersATask(activity,
				activity.getString(R.string.stocks_data_key),
				StocksModel[].class, stocksURLs, null, argIsDirty,
				new AsyncTaskListener() {

					@Override
					public void onTaskComplete(Object[] dataModelArray) {
						// An empty array makes the [0] access throw
						// ArrayIndexOutOfBoundsException, which is caught at the end.
						stocksModel = (StocksModel[]) dataModelArray;
						
						try {
							// A response without results takes the failure branch and leaves the
							// placeholders as they are.
							if(stocksModel[0].query.results != null) {
								
								// A missing stamp becomes the current time in sdf's UTC pattern,
								// so updateStocksTime can parse it back.
								if(stocksModel[0].query.created_time == null) {
									stocksModel[0].query.created_time = sdf.format(new Date());
								}
								
								try {
									// Parses and stores the stamp and sets dateStr and timeStr.
									// They are copied into the model before saving, so the cached
									// JSON carries the formatted date and time.
									updateStocksTime(stocksModel[0].query.created_time);
									
									stocksModel[0].date = dateStr;
									stocksModel[0].time = timeStr;
									
									if(dataModelArray.length > 0) {
										MainPoster.prefs.saveData(activity
												.getString(R.string.stocks_data_key),
												new Gson().toJson(dataModelArray));
									}
									
									if(asyncTaskListener != null) {
										asyncTaskListener.onTaskComplete(null);
									}
								} catch (NullPointerException npe) {
									npe.printStackTrace();
								}
						
								if(view != null) {
									textViewCompanyTicker.setText(GenericConstants.config.stocks.ticker + GenericConstants.config.stocks.market);
									
									if(stocksModel[0].query.results.quote.LastTradePriceOnly != null) {
										// A price that parses to zero, such as "0" or "0.000", is
										// shown as currency plus "0.00".
										if(Float.parseFloat(stocksModel[0].query.results.quote.LastTradePriceOnly) == 0) {
											lastTradePrice = GenericConstants.config.stocks.currency + "0.00";
											textViewCurrentPrice.setText(lastTradePrice);
										} else {
											lastTradePrice = GenericConstants.config.stocks.currency
													+ stocksModel[0].query.results.quote.LastTradePriceOnly;
											textViewCurrentPrice.setText(lastTradePrice);
											// A negative change turns the price red; zero or
											// positive turns it green. For example, "-1.25" gives
											// red.
											if(stocksModel[0].query.results.quote.Change != null)
												textViewCurrentPrice.setTextColor(Double.valueOf(stocksModel[0].query.results.quote.Change) < 0 ? activity.getResources().getColor(R.color.stocks_red_color) 
													: Color.GREEN);
										}
									} else {
										textViewCurrentPrice.setText(GenericConstants.config.stocks.nullLabel);
									}
									
									if(stocksModel[0].query.results.quote.Change != null) {
										// A zero change makes both labels white, replacing the
										// green set just above.
										if(Float.parseFloat(stocksModel[0].query.results.quote.Change) == 0) {
											textViewPriceDiff.setText("0.00");
											changeInPrice = "0.00";
											textViewPriceDiff.setTextColor(activity.getResources().getColor(R.color.white));
											textViewCurrentPrice.setTextColor(activity.getResources().getColor(R.color.white));
										} else {
											// substring(1) drops the leading sign, so "+0.42"
											// shows as "0.42" and "-1.25" as "1.25". Colour and
											// arrow carry the direction, and changeInPrice keeps
											// the sign for sharing.
											textViewPriceDiff.setText(stocksModel[0].query.results.quote.Change.substring(1));
											textViewPriceDiff.setTextColor(Double.valueOf(stocksModel[0].query.results.quote.Change) < 0 ? activity.getResources().getColor(R.color.stocks_red_color) 
													: Color.GREEN);
											changeInPrice = stocksModel[0].query.results.quote.Change;
										}
									} else {
										textViewPriceDiff.setText(GenericConstants.config.stocks.nullLabel);
									}
									
									// The arrow is left unchanged when the change is zero or missing.
									if(stocksModel[0].query.results.quote.Change != null && Double.valueOf(stocksModel[0].query.results.quote.Change) < 0) {
										imageViewPriceDiffArrow.setImageResource(R.drawable.stocks_down);
									} else if(stocksModel[0].query.results.quote.Change != null && Double.valueOf(stocksModel[0].query.results.quote.Change) > 0) {
										imageViewPriceDiffArrow.setImageResource(R.drawable.stocks_up);
									}
									
									// Each remaining field shows its value, or nullLabel when it
									// is absent; close, open, high and low are prefixed with the
									// currency.
									if(stocksModel[0].query.results.quote.Volume != null) {
										textViewVolume.setText(stocksModel[0].query.results.quote.Volume);
									} else {
										textViewVolume.setText(GenericConstants.config.stocks.nullLabel);
									}
									
									if(stocksModel[0].query.results.quote.MarketCapitalization != null) {
										textViewMarketCap.setText(stocksModel[0].query.results.quote.MarketCapitalization);
									} else {
										textViewMarketCap.setText(GenericConstants.config.stocks.nullLabel);
									}
									
									if(stocksModel[0].query.results.quote.PreviousClose != null) {
										textViewClose.setText(GenericConstants.config.stocks.currency
												+ stocksModel[0].query.results.quote.PreviousClose);
									} else {
										textViewClose.setText(GenericConstants.config.stocks.nullLabel);
									}
									
									if(stocksModel[0].query.results.quote.Open != null) {
										textViewOpen.setText(GenericConstants.config.stocks.currency
												+ stocksModel[0].query.results.quote.Open);
									} else {
										textViewOpen.setText(GenericConstants.config.stocks.nullLabel);
									}
									
									if(stocksModel[0].query.results.quote.DaysHigh != null) {
										textViewHigh.setText(GenericConstants.config.stocks.currency
												+ stocksModel[0].query.results.quote.DaysHigh);
									} else {
										textViewHigh.setText(GenericConstants.config.stocks.nullLabel);
									}
									
									if(stocksModel[0].query.results.quote.DaysLow != null) {
										textViewLow.setText(GenericConstants.config.stocks.currency
												+ stocksModel[0].query.results.quote.DaysLow);
									} else {
										textViewLow.setText(GenericConstants.config.stocks.nullLabel);
									}
									
									textViewUpdateTime.setText(activity.getString(R.string.string_updated) + ": " + timeStr);
									textViewUpdateDate.setText(dateStr);
									
									// The toast depends on this call's showDialogs, so the two
									// calls from onActivityCreated never show one; only the
									// refresh button passes true.
									if ((isRefreshing || task.getStatus() == AsyncTask.Status.FINISHED) && showDialogs) {
										MainPoster.showToast(activity
												.getString(R.string.string_data_updated));
										isRefreshing = false;
									}
								}
							} else {
								if ((isRefreshing || task.getStatus() == AsyncTask.Status.FINISHED) && showDialogs) {
									MainPoster.showToast(activity
											.getString(R.string.string_data_update_failed));
									
									isRefreshing = false;
								}
							}
						} catch (NullPointerException npe){
							npe.printStackTrace();
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
				}, 0, showDialogs);

		// On Honeycomb and later, plain execute() runs tasks one after another, so the thread pool
		// lets tasks started back to back run at the same time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	/**
	 * A single URL made from the base, then ticker and market joined with no separator, then the
	 * query options.
	 */
	public void prepareURLs() {
		stocksURLs = new String[] { StocksConstants.YQL_QUERY_BASE
				+ GenericConstants.config.stocks.ticker + GenericConstants.config.stocks.market
				+ StocksConstants.YQL_QUERY_OPTIONS };
	}
	
	/**
	 * updateStocksTime runs before the two update labels are set, so they show the stored stamp.
	 * The display strings are reset to nullLabel only afterwards.
	 */
	public void setFieldsNA() {
		textViewCompanyTicker.setText(GenericConstants.config.stocks.ticker + GenericConstants.config.stocks.market);
		textViewCurrentPrice.setText(GenericConstants.config.stocks.nullLabel);
		textViewPriceDiff.setText(GenericConstants.config.stocks.nullLabel);
		textViewVolume.setText(GenericConstants.config.stocks.nullLabel);
		textViewMarketCap.setText(GenericConstants.config.stocks.nullLabel);
		textViewClose.setText(GenericConstants.config.stocks.nullLabel);
		textViewOpen.setText(GenericConstants.config.stocks.nullLabel);
		textViewHigh.setText(GenericConstants.config.stocks.nullLabel);
		textViewLow.setText(GenericConstants.config.stocks.nullLabel);
		updateStocksTime(null);
		textViewUpdateTime.setText(activity.getString(R.string.string_updated) + ": " + timeStr);
		textViewUpdateDate.setText(dateStr);
		
		// Until a quote arrives, share messages carry nullLabel for price, change, date and time.
		lastTradePrice = GenericConstants.config.stocks.nullLabel;
		changeInPrice = GenericConstants.config.stocks.nullLabel;
		dateStr = GenericConstants.config.stocks.nullLabel;
		timeStr = GenericConstants.config.stocks.nullLabel;
	}
	
	@SuppressLint("SimpleDateFormat")
	public void updateStocksTime(String argTimeString) {
		// The stamp ends in 'Z', UTC: it is read and written in UTC and shown below in the
		// device's default time zone. Every call replaces sdf, and onTaskComplete relies on
		// startTask having called this first so sdf is not null.
		sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			if(argTimeString != null) {
				d1 = sdf.parse(argTimeString);
				prefs.saveData(activity.getString(R.string.stocks_date_data_key), argTimeString);
			} else {
				d1 = new Date();
				
				// An empty stored value means no stamp has been saved yet.
				if(prefs.getData(activity.getString(R.string.stocks_date_data_key), "").length() < 1) {
					prefs.saveData(activity.getString(R.string.stocks_date_data_key), sdf.format(d1));	
				} else {
					d1 = sdf.parse(prefs.getData(activity.getString(R.string.stocks_date_data_key), ""));
				}
			}
			
			Calendar c = Calendar.getInstance();
			c.setTimeZone(TimeZone.getDefault());
			c.setTime(d1);
			
			String amPm = c.get(Calendar.AM_PM) == 0 ? "am" : "pm";
			
			// Builds a two-digit 12-hour clock, where HOUR 0 (noon or midnight) shows as 12. For
			// example, 14:05 local gives HOUR 2, MINUTE 5 and AM_PM 1, which becomes "02:05pm".
			timeStr = (c.get(Calendar.HOUR) == 0 ? 12 : (c.get(Calendar.HOUR) < 10 ? "0"+c.get(Calendar.HOUR) : c.get(Calendar.HOUR)))
					+ ":"
					+ (     c.get(Calendar.MINUTE) < 10 ? "0"+c.get(Calendar.MINUTE) : c.get(Calendar.MINUTE))
					+ amPm;
			
			// Unlike sdf, this uses the default locale, so the month abbreviation follows the
			// device language. dateStr is the month, a space, the unpadded day, a comma and the
			// year, with no space before the year.
			SimpleDateFormat month_date = new SimpleDateFormat("MMM");
			String month_name = month_date.format(c.getTime());
			dateStr =  month_name + " " + c.get(Calendar.DAY_OF_MONTH) + "," + c.get(Calendar.YEAR);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	
	@Override
	public void shareViaTwitter() {
		if (!Utils.isNetworkAvailable(activity)) {
			MainPoster.showToast(activity
					.getString(R.string.NetworkNotAvaliable));
		} else {
			try {
				if(stocksModel[0].query.results != null) {
					poster.shareViaTwitter(stocksModel[0].query.results.quote.Name
									+ activity.getString(R.string.EmailSubjectFromStocksPage)
									+ " " + dateStr + "," + timeStr + "\n"
									+ "Price: " + lastTradePrice + "\n"
									+ "Change: " + changeInPrice + "\n"
									+ "URL: " + StocksConstants.YQL_SHARE_BASE + 
									GenericConstants.config.stocks.ticker + GenericConstants.config.stocks.market, null, null, null);
				} else {
					MainPoster.showToast(activity.getString(R.string.invalid_data_present));
				}
			} catch (NullPointerException npe) {
				MainPoster.showToast(activity.getString(R.string.invalid_data_present));
				npe.printStackTrace();
			}
		}
	}
	
	@Override
	public void shareViaFacebook() {
		if (!Utils.isNetworkAvailable(activity)) {
			MainPoster.showToast(activity
					.getString(R.string.NetworkNotAvaliable));
		} else {
			try {
				if(stocksModel[0].query.results != null) {
					poster.shareViaFacebook(stocksModel[0].query.results.quote.Name
							+ activity.getString(R.string.EmailSubjectFromStocksPage)
							+ " " + dateStr + "," + timeStr, null,
							"Price: " + lastTradePrice + "\n" + "Change: " + changeInPrice + "\n",
							StocksConstants.YQL_SHARE_BASE + GenericConstants.config.stocks.ticker + GenericConstants.config.stocks.market,
							null);
				} else {
					MainPoster.showToast(activity.getString(R.string.invalid_data_present));
				}
			} catch (NullPointerException npe) {
				MainPoster.showToast(activity.getString(R.string.invalid_data_present));
				npe.printStackTrace();
			}
		}
	}
	
	@Override
	public void shareViaEmail() {
		if (!Utils.isNetworkAvailable(activity)) {
			MainPoster.showToast(activity
					.getString(R.string.NetworkNotAvaliable));
		} else {
			try {
				if(stocksModel[0].query.results != null) {
					poster.shareViaEmail(
							stocksModel[0].query.results.quote.Name
							+ activity.getString(R.string.EmailSubjectFromStocksPage)
							+ " " + dateStr + "," + timeStr,
							"Price: " + lastTradePrice + "\n"
							+ "Change: " + changeInPrice + "\n"
							+ "URL: " + StocksConstants.YQL_SHARE_BASE + GenericConstants.config.stocks.ticker + GenericConstants.config.stocks.market,
							null);
				} else {
					MainPoster.showToast(activity.getString(R.string.invalid_data_present));
				}
			} catch (NullPointerException npe) {
				MainPoster.showToast(activity.getString(R.string.invalid_data_present));
				npe.printStackTrace();
			}
		}
	}
	
	@Override
	public void shareViaLinkedIn() {
		if (!Utils.isNetworkAvailable(activity)) {
			MainPoster.showToast(activity
					.getString(R.string.NetworkNotAvaliable));
		} else {
			try {
				if(stocksModel[0].query.results != null) {
					poster.shareViaLinkedIn(null, null,  null,
							StocksConstants.YQL_SHARE_BASE + GenericConstants.config.stocks.ticker + GenericConstants.config.stocks.market,
							null);
				}
			} catch (NullPointerException npe) {
				MainPoster.showToast(activity.getString(R.string.invalid_data_present));
				npe.printStackTrace();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(task != null) {
			// cancel(true) may interrupt the task's worker thread if it is running.
			task.cancel(true);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			scrollViewStocksMain = (ScrollView) view.findViewById(R.id.stocksScrollViewMain);
			scrollViewStocksMain.postDelayed(new Runnable() {
			
	            @Override
	            public void run() {
	            	View v = view.findViewById(R.id.stocksRelativeLayoutGraph);

	            	scrollViewStocksMain.scrollTo(0, v.getBottom());
	            }
	        }, 500);
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Moves the highlight to the clicked label and loads the graph for its range. The label text
	 * is used directly as the range, so "5d" requests PREFIX + "5d" + SUFFIX; only "Max" maps to
	 * "my". The labels must therefore match the graph service's range codes.
	 */
	private class customOnClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			if(textViewCurrentClicked != null) {
				textViewCurrentClicked.setBackgroundDrawable(getResources().getDrawable(R.drawable.stocks_graph_unselected_button));
			}
			
			((TextView)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.stocks_graph_selected_button));
			
			String stockGraphString;
			
			if(((TextView)v).getText().toString().equalsIgnoreCase("Max")) {
				stockGraphString = "my";
			} else {
				stockGraphString = ((TextView)v).getText().toString();
			}
			
			imageLoader.displayImage(StocksConstants.GRAPH_URL_PREFIX
					+ stockGraphString + StocksConstants.GRAPH_URL_SUFFIX,
					imageViewStocksGraph, ImageView.ScaleType.CENTER_INSIDE);
			
			textViewCurrentClicked = (TextView) v;
		}
	}
}
