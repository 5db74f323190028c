/*
 * Builds the list of home-screen tiles from the dashboard entries in GenericConstants.config and
 * hands the sorted list to a listener. onPreExecute runs first on the UI thread and fills
 * tileLabel with one label per feature id, in French or English. doInBackground then walks the
 * dashboard and calls one form method per entry, chosen by feature id. Each form method combines
 * that feature's label, optional cached JSON from PreferenceStorage and optional sub-text from
 * GenericConstants.homeModel into a HomeTileModel appended to homeModelArray. onPostExecute sorts
 * the tiles by position and delivers them through onTaskComplete, but only if
 * MainActivity.currentTag still matches the tag captured at construction.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.tortenix.optimusmobile.MainActivity;
import com.tortenix.optimusmobile.model.CareersModel;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.HomeTileModel;
import com.tortenix.optimusmobile.model.JsonStructureBlogItemAdapter;
import com.tortenix.optimusmobile.model.PhotosGenericModel;
import com.tortenix.optimusmobile.model.StocksModel;
import com.tortenix.optimusmobile.model.TweetModel;
import com.tortenix.optimusmobile.presenter.interfaces.AsyncTaskListenerList;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.rammp.mrmikes.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class HomeATask extends AsyncTask<Void, Void, Void> 
{	
	private PreferenceStorage prefs;
	private Activity activity;
	/**
	 * Filled on the background thread by the form methods and read back in onPostExecute, which
	 * sorts it in place before passing it to the listener.
	 */
	public List<HomeTileModel> homeModelArray;
	/**
	 * Scratch buffer shared by the tile methods; each one that reads cached data overwrites it
	 * before use, so no value carries from one tile to the next.
	 */
	private String jsonStr;
	private Gson gson;
	/**
	 * Captured in the constructor, so the comparison in onPostExecute covers the whole time from
	 * creating the task to finishing it.
	 */
	public String currentInitialFragment;
	public String currentFinalFragment;
	/**
	 * Maps a feature id to its display label; each form method looks up the id matching its
	 * dashboard feature case, e.g. 3 for the blog tile, and a missing id gives a null label.
	 */
	private SparseArray<String> tileLabel;
	private AsyncTaskListenerList aTaskListenerList;
	private ProgressDialog progressDialog;
	
	
	public HomeATask(Activity argActivity, AsyncTaskListenerList argListener)
	{
		super();
		activity = argActivity;
		aTaskListenerList = argListener;
		homeModelArray = new ArrayList<HomeTileModel>();
		prefs = new PreferenceStorage(activity);
		gson = new Gson();
		currentInitialFragment = MainActivity.currentTag;
		tileLabel = new SparseArray<String>();
		
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.string_loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}



	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();

		// If the config or its features array is null, the NullPointerException stops filling
		// here; labels added so far stay, and later lookups of ids not yet added return null from
		// SparseArray.get.
		try
		{
			/*
			 * Getting all feature labels
			 */
			if (Locale.getDefault().getDisplayLanguage().equals(Locale.FRENCH.getDisplayLanguage())) 
			{
				// A later feature with a duplicate id replaces the earlier label, since
				// SparseArray.put overwrites the existing entry.
				for(int i=0; i < GenericConstants.config.features.length; i++)
					tileLabel.put(GenericConstants.config.features[i].id,
							GenericConstants.config.features[i].label.fr);
			}
			else
			{
				for(int i=0; i < GenericConstants.config.features.length; i++)
					tileLabel.put(GenericConstants.config.features[i].id,
							GenericConstants.config.features[i].label.en);
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * Each dashboard entry's feature id picks a form method, and its position is passed through
	 * unchanged; ids with no case, such as 1, 14 or 15, add no tile, and a repeated entry adds a
	 * second tile.
	 */
	@Override
	protected Void doInBackground(Void... params) 
	{
		// A null config or dashboard array, or a NullPointerException escaping a form method, ends
		// the loop silently; tiles built before that point stay in homeModelArray and are still
		// delivered.
		try
		{
			/*=============================================
			 * Populating home tiles
			 * ===========================================*/			
			for (int i = 0; i < GenericConstants.config.dashboard.length; i++) 						// Loop through the dashboard entries, switching on the feature id, to create the tiles
			{
				switch (GenericConstants.config.dashboard[i].feature) 
				{
				case 2:
					formHomeNewsTile(GenericConstants.config.dashboard[i].position);
					break;
				case 3:
					formHomeBlogTile(GenericConstants.config.dashboard[i].position);
					break;
				case 4:
					formHomePhotosTile(GenericConstants.config.dashboard[i].position);				
					break;
				case 5:
					formHomeVideosTile(GenericConstants.config.dashboard[i].position);
					break;
				case 6:
					formHomeCareersTile(GenericConstants.config.dashboard[i].position);
					break;
				case 7:
					formHomeContactTile(GenericConstants.config.dashboard[i].position);
					break;
					
				case 8:
					formHomePresentationsTile(GenericConstants.config.dashboard[i].position);
					break;
					
				case 9:
					formHomeStocksTile(GenericConstants.config.dashboard[i].position);
					break;
				case 10:
					formHomeRSSTile(GenericConstants.config.dashboard[i].position);
					break;
				case 11:
					formHomeExecutivesTile(GenericConstants.config.dashboard[i].position);
					break;
				case 12:
					formHomeProfilesTile (GenericConstants.config.dashboard[i].position);
					break;
					
				case 13:
					formHomeCorporateFactsTile(GenericConstants.config.dashboard[i].position);
					break;
				
				case 17:
					formHomeMerchandiseTile (GenericConstants.config.dashboard[i].position);
					break;				
					
				case 16:
					formHomeAuthorBioTile (GenericConstants.config.dashboard[i].position);
					break;
					
				case 20:
					formHomeExclusiveContentTile (GenericConstants.config.dashboard[i].position);
					break;
					
				case 22:
					formHomeBooksTile (GenericConstants.config.dashboard[i].position);
					break;
									
				case 24:
					formHomeFeedbackWebviewTile (GenericConstants.config.dashboard[i].position);
					break;
					
				case 25:
					formHomeContactMapviewTile (GenericConstants.config.dashboard[i].position);
					break;
					
				case 26:
					formHomeDailyNeedsTile (GenericConstants.config.dashboard[i].position);
					break;
					
				case 27:
					formNutritionalInformationsTile  (GenericConstants.config.dashboard[i].position);
					break;	
					
				case 30:
					formHomeJoinTheChewCrewTile (GenericConstants.config.dashboard[i].position);
					break;	
					
				}
			}
		}

		catch(NullPointerException e)
		{
		}

		return null;
	}
	

	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		
		// A null captured tag makes equals throw; the exception is printed and the listener is not
		// called.
		try
		{
			// Comparing the two tags tells whether the user moved to another screen while tiles
			// were being built; if so, the listener is never called and the tiles are dropped.
			currentFinalFragment = MainActivity.currentTag;

			/*
			 * To check whether the fragment has changed after loading home tiles
			 */
			if(currentInitialFragment.equals(currentFinalFragment))
			{

				// Sorts ascending by position; Collections.sort is stable, so tiles with equal
				// positions keep dashboard order, e.g. entries A, B, C with positions 3, 1, 3 come
				// out B, A, C.
				Collections.sort(homeModelArray, new Comparator<HomeTileModel>() {

					@Override
					public int compare(HomeTileModel lhs, HomeTileModel rhs) 
					{
						return lhs.position < rhs.position ? -1 : (lhs.position > rhs.position ) ? 1 : 0 ;                    				
					}
				});

				aTaskListenerList.onTaskComplete(homeModelArray);

			}

			else
			{
				// Runs after the background work has finished; its effect here is only that the
				// listener is skipped and the built tiles go unused.
				this.cancel(true);
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}


	}

	/*============================================
	 * Form all tiles to be added on to the home
	 * ============================================*/
	
	private void formHomeBlogTile(int position)
	{
		// With cached blog JSON the tile shows the first post's title and picture; with none it
		// shows the RSS placeholder drawable.
		HomeTileModel homeModel = new HomeTileModel();

		homeModel.textTop = tileLabel.get(3);
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_blog);

		jsonStr = prefs.getData (activity.getString(R.string.blog_data_key), "");

		if(jsonStr.length() != 0)
		{
			try
			{
				// A non-array class is passed here, so getFirstJSON returns the parsed object
				// itself; a parse failure returns null, and the field access below throws a caught
				// NullPointerException, leaving the tile with only its label and tag and no
				// placeholder.
				JsonStructureBlogItemAdapter blog = (JsonStructureBlogItemAdapter) getFirstJSON(jsonStr, JsonStructureBlogItemAdapter.class);

				// An empty posts array throws ArrayIndexOutOfBoundsException, caught below with
				// the same result.
				homeModel.textBottom = blog.posts[0].getTitle();

				if(blog.posts[0].getAttachments() != null)
				{
					try
					{
						// Prefers the first attachment's URL; an empty attachments array or a null
						// first attachment falls back to the post thumbnail.
						homeModel.photoURL = blog.posts[0].getAttachments()[0].getUrl();
					}
					catch(ArrayIndexOutOfBoundsException | NullPointerException e)
					{
						homeModel.photoURL = blog.posts[0].getThumbnail();
					}
				}	

			}	
			catch(NullPointerException e)
			{
				e.printStackTrace();
			}

			catch(ArrayIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			homeModel.photoDrawable = activity.getResources().getDrawable(R.drawable.placeholder_rss);
		}
		
		// Set after both branches, so the tile is added with id 3 and its position even when
		// parsing failed.
		homeModel.id = 3;
		homeModel.position = position;

		homeModelArray.add(homeModel);
	}
	
	private void formHomeDailyNeedsTile (int position) 
	{
		// Fixed tile: label, fragment tag and a bundled placeholder drawable, with no cached data
		// read.
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(26);
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_dailyneed);
		homeModel.photoDrawable = activity.getResources().getDrawable(R.drawable.placeholder_daily_needs);
			
		homeModel.position = position;
		homeModel.id = 26;

		homeModelArray.add(homeModel);
	}
	
	private void formNutritionalInformationsTile (int position) 
	{
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(27);
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_nutritionalInformnations);
		homeModel.photoDrawable = activity.getResources().getDrawable(R.drawable.placeholder_menu_nutirtion);
			
		homeModel.position = position;
		homeModel.id = 27;

		homeModelArray.add(homeModel);
	}
	
	private void formHomeJoinTheChewCrewTile (int position) 
	{
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(30);
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_jointhechewcrew);
		homeModel.photoDrawable = activity.getResources().getDrawable(R.drawable.placeholder_chew_crew);
			
		homeModel.position = position;
		homeModel.id = 30;

		homeModelArray.add(homeModel);
	}
	
	private void formHomeNewsTile (int position) 
	{
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(2);
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_news);
		
		/*
		 * Getting Twitter feed
		 */
		jsonStr = prefs.getData (activity.getString(R.string.twitter_data_key), "");
		
		// The configured sub-text is set first as a default that a cached first tweet below
		// replaces; a null GenericConstants.homeModel leaves it unset without any output.
		try
		{
			homeModel.textBottom = GenericConstants.homeModel.newsSubText;
		}
		catch (NullPointerException e )
		{
		}
		
		if(jsonStr.length() != 0)
		{
			try
			{
				// An array class makes getFirstJSON return element 0; an empty array throws
				// ArrayIndexOutOfBoundsException, and malformed JSON yields null and a
				// NullPointerException on the next line, both caught with the default sub-text
				// kept.
				TweetModel tweet = (TweetModel) getFirstJSON(jsonStr, TweetModel[].class);
				homeModel.textBottom = tweet.message;
			}	
			catch(NullPointerException e)
			{
				e.printStackTrace();
			}

			catch(ArrayIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
		}

		// Set after the data branch, so the news tile gets its placeholder image whether or not
		// cached data exists.
		homeModel.photoDrawable = activity.getResources().getDrawable(R.drawable.placeholder_news);
		
		homeModel.position = position;
		homeModel.id = 2;
		
		homeModelArray.add(homeModel);
	}


	private void formHomePhotosTile(int position)
	{						
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(4);

		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_photos);
		
		/*
		 * Getting Photos Data
		 */
		jsonStr = prefs.getData (activity.getString(R.string.photos_data_key), "");
		
		if(jsonStr.length() != 0)
		{
			try
			{
				// The first photo's title and thumbnail URL fill the tile; on any failure the tile
				// keeps only its label and tag, since no placeholder drawable is set here.
				PhotosGenericModel photo = (PhotosGenericModel) getFirstJSON(jsonStr, PhotosGenericModel[].class);
				homeModel.textBottom = photo.title;
				homeModel.photoURL = photo.thumbnail;
			}	
			catch(NullPointerException e)
			{
				e.printStackTrace();
			}

			catch(ArrayIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
		}

		homeModel.id = 4;
		homeModel.position = position;
		
		homeModelArray.add(homeModel);
	}


	private void formHomeVideosTile(int position)
	{						
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(5);

		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_videos);
		
		/*
		 * Getting Videos Data
		 */
		jsonStr = prefs.getData (activity.getString(R.string.videos_data_key), "");
		
		// Sub-text comes only from configuration; a null GenericConstants.homeModel silently
		// leaves it unset.
		try
		{
			homeModel.textBottom = GenericConstants.homeModel.videosSubText;
		}
		catch (NullPointerException e )
		{
		}


		homeModel.id = 5;
		homeModel.position = position;
		
		homeModelArray.add(homeModel);
	}

	private void formHomePresentationsTile(int position)
	{						
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(8);
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_presentations); 
		

		homeModel.position = position;
		homeModel.id = 8;
		
		homeModelArray.add(homeModel);
						
	}

	private void formHomeFeedbackWebviewTile(int position)
	{						
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(24);		
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_feedback_WebView); 
		homeModel.photoDrawable = activity.getResources().getDrawable(R.drawable.placeholder_feedback_webview);
		homeModel.position = position;
		homeModel.id = 24;
		
		homeModelArray.add(homeModel);
						
	}
	
	private void formHomeContactMapviewTile(int position)
	{						
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(25);		
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_Contact_MapView); 
		homeModel.photoDrawable = activity.getResources().getDrawable(R.drawable.placeholder_locations);
		
		homeModel.position = position;
		homeModel.id = 25;
		
		homeModelArray.add(homeModel);
						
	}

	private void formHomeCareersTile(int position)
	{						
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(6);
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_careers);

		/*
		 * Getting Careers Data
		 */
		jsonStr = prefs.getData(activity.getString(R.string.careers_data_key), "");

		if(jsonStr.length() != 0)
		{
			try
			{
				// Takes the first careers entry and its first job title; an empty careers or jobs
				// array, a null jobs field or malformed JSON each end in a caught exception,
				// leaving textBottom unset.
				CareersModel career = (CareersModel) getFirstJSON(jsonStr, CareersModel[].class);
				homeModel.textBottom = career.jobs[0].jobTitle;

			}	
			catch(NullPointerException e)
			{
				e.printStackTrace();
			}

			catch(ArrayIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
		}

		
		homeModel.position = position;
		homeModel.id = 6;
		
		homeModelArray.add(homeModel);

	}
	
	private void formHomeContactTile(int position)
	{						
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(7);
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_contact);		

		
		
		homeModel.position = position;
		
		homeModelArray.add(homeModel);

	}

	private void formHomeRSSTile(int position)
	{						
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(10);
		
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_rss);

		/*
		 * Getting RSS feeds
		 */
		jsonStr = prefs.getData (activity.getString(R.string.rss_data_key), "");
		
		try
		{
			// The RSS tile's sub-text is read from blogSubText; unlike the other sub-text reads, a
			// null homeModel here prints a stack trace.
			homeModel.textBottom = GenericConstants.homeModel.blogSubText;
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		
		if(jsonStr.length() != 0)
		{
		}
		
		homeModel.id = 10;
		homeModel.photoDrawable = activity.getResources().getDrawable(R.drawable.placeholder_rss);
		
		homeModel.position = position;
		
		
		
		homeModelArray.add(homeModel);
						
	}

	private void formHomeStocksTile(int position)
	{						
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(9);
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_stocks);

		/*
		 * Getting Stocks Data
		 */
		jsonStr = prefs.getData (activity.getString(R.string.stocks_data_key), "");

		if(jsonStr.length() != 0)
		{
			try
			{
				// Parsed directly rather than through getFirstJSON, so malformed input surfaces as
				// a JsonParseException, of which Gson's JsonSyntaxException is a subclass, and is
				// caught below; an empty array throws ArrayIndexOutOfBoundsException.
				StocksModel stocks[] = gson.fromJson(jsonStr, StocksModel[].class);
				// Bottom text is the string_updated resource, a colon and a space, the first
				// entry's date, a newline, then its time.
				homeModel.textBottom = activity.getString(R.string.string_updated) + ": " + stocks[0].date + "\n" + stocks[0].time;
				homeModel.stocksDate = stocks[0].query.created_time;

				// Checks each quote value in order and throws on the first null, so a null Change
				// leaves both stocksDiff and stocksPrice unset, while a null LastTradePriceOnly
				// leaves only the price unset; stocksDate, set above, is kept either way.
				try
				{
					if(stocks[0].query.results.quote.Change == null)
						throw new NullPointerException();

					homeModel.stocksDiff = stocks[0].query.results.quote.Change;

					if(stocks[0].query.results.quote.LastTradePriceOnly == null)
						throw new NullPointerException();

					homeModel.stocksPrice = stocks[0].query.results.quote.LastTradePriceOnly;
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
				}

			}	
			catch(NullPointerException e)
			{
				e.printStackTrace();
			}

			catch(ArrayIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}

			catch(JsonParseException e)
			{
				e.printStackTrace();
			}
		}
		// Applied even when parsing failed, so the stocks tile has an image in every case.
		homeModel.photoDrawable = activity.getResources().getDrawable(R.drawable.tile_placeholder);
		
		homeModel.id = 9;
		homeModel.position = position;
		
		homeModelArray.add(homeModel);
						
	}

	private void formHomeExecutivesTile(int position)
	{						
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(11);
		
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_executives_info);


		
		
		homeModel.position = position;
		
		homeModelArray.add(homeModel);
						
	}

	private void formHomeCorporateFactsTile(int position)
	{						
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(13);
		
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_company_info);

		

		
		
		homeModel.position = position;
		
		homeModelArray.add(homeModel);
		
						
	}


	private void formHomeProfilesTile(int position)
	{						
		HomeTileModel homeModel = new HomeTileModel();
		
		homeModel.textTop = tileLabel.get(12);
		
		homeModel.fragmentTag = activity.getString(R.string.fragment_tag_feedback_WebView);


		
		
		homeModel.position = position;
		
		homeModelArray.add(homeModel);			
	}
	
private void formHomeMerchandiseTile(int position)
{						
	HomeTileModel homeModel = new HomeTileModel();
	
	homeModel.textTop = tileLabel.get(17);
	
	homeModel.fragmentTag = activity.getString(R.string.fragment_tag_merchandise);

	
	// Sub-text comes from configuration; a null GenericConstants.homeModel is ignored and leaves
	// textBottom unset.
	try
	{
		homeModel.textBottom = GenericConstants.homeModel.merchandiseSubText;
	}
	catch (NullPointerException e )
	{
	}
	
	homeModel.position = position;
	homeModel.id = 17;
	
	homeModelArray.add(homeModel);
					
}
	
private void formHomeBooksTile(int position)
{						
	HomeTileModel homeModel = new HomeTileModel();
	
	homeModel.textTop = tileLabel.get(22);
	
	homeModel.fragmentTag = activity.getString(R.string.fragment_tag_books);

	try
	{
		homeModel.textBottom = GenericConstants.homeModel.booksSubText;
	}
	catch (NullPointerException e )
	{
	}

	
	
	homeModel.position = position;
	homeModel.id = 22;
	
	homeModelArray.add(homeModel);
					
}

private void formHomeAuthorBioTile(int position)
{						
	HomeTileModel homeModel = new HomeTileModel();
	
	homeModel.textTop = tileLabel.get(16);
	
	homeModel.fragmentTag = activity.getString(R.string.fragment_tag_author_bio);	
	
	homeModel.id = 16;
	homeModel.position = position;
	
	homeModelArray.add(homeModel);
					
}

private void formHomeExclusiveContentTile (int position)
{						
	HomeTileModel homeModel = new HomeTileModel();
	
	homeModel.textTop = tileLabel.get(20);
	
	homeModel.fragmentTag = activity.getString(R.string.fragment_tag_exclusive_content);	
	
	try
	{
		homeModel.textBottom = GenericConstants.homeModel.exclusiveSubText;
	}
	catch (NullPointerException e )
	{
	}
	
	
	homeModel.id = 20;
	homeModel.position = position;
	
	
	homeModelArray.add(homeModel);
					
}

	/*
	 * To get First object from JSON
	 */

	private Object getFirstJSON(String jsonStr, Class argClass)
	{
		// Parses jsonStr as argClass; for an array type the result casts to Object[] and its first
		// element is returned, e.g. TweetModel[].class yields the first TweetModel. An empty array
		// throws ArrayIndexOutOfBoundsException to the caller, and JSON that parses to null makes
		// obj[0] throw NullPointerException.
		try
		{
			Object obj[] = (Object[]) gson.fromJson(jsonStr, argClass);
			return obj[0];
		}
		catch(ClassCastException e)
		{
			try
			{
				// For a non-array class the cast throws ClassCastException, so the same string is
				// parsed a second time and the object itself is returned.
				return gson.fromJson(jsonStr, argClass);
			}
			catch (JsonSyntaxException e1) 
			{
				return null;
			}
			catch (JsonParseException e1)
			{
				return null;
			}
		}
		catch (JsonSyntaxException e) 
		{
			// Malformed JSON returns null instead of throwing; callers then dereference it and
			// catch the resulting NullPointerException.
			return null;
		}
		catch (JsonParseException e)
		{
			return null;
		}

	}
}
