/*
 * Click handler behind a document's save button: it checks the network and the file name, then
 * either opens an already saved copy or downloads the document. A download first marks itself in
 * MainPoster.prefs under the file name and refreshes whichever list is showing. It then runs
 * SaveFileTask into LibraryFragment.TEMP_DIR_PATH, and its callbacks clear the mark, move the file
 * to MAIN_DIR_PATH on success or delete the partial file on failure, and refresh the lists again.
 * That prefs mark is the shared state that onClick and updateEventsDetailList both read to tell a
 * pending download from an idle one.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tortenix.optimusmobile.LibraryFragment;
import com.tortenix.optimusmobile.MainActivity;
import com.tortenix.optimusmobile.model.ConfigV5Model;
import com.tortenix.optimusmobile.presenter.asynctask.SaveFileTask;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class SaveDocumentClickListener implements View.OnClickListener {
	
	/**
	 * When true, a finished download or an already saved file is opened right away, subject to the
	 * pause checks in onClick.
	 */
	private boolean								mOpenAfterDownload	= false;
	private Activity							mActivity			= null;

	private ConfigV5Model.AssociatedMedia				mDocItem			= null;
	
	/**
	 * The adapter, label and button belong to the screen that created this listener. A null
	 * adapter lets onClick open an existing file even while the activity is paused.
	 */
	private BaseAdapter							adapter				= null;
	private TextView							savedTextView		= null;
	private Button								saveButton			= null;
	
	public SaveDocumentClickListener(Activity argActivity, ConfigV5Model.AssociatedMedia argItem, boolean argOpen, BaseAdapter argAdapter, TextView argSavedText, Button argSaveButton) {
		this.mDocItem = argItem;
		this.mOpenAfterDownload = argOpen;
		mActivity = argActivity;
		
		adapter = argAdapter;
		savedTextView = argSavedText;
		saveButton = argSaveButton;
	}
	
	/**
	 * Refreshes the library list and returns only when the library fragment is the current one. In
	 * every other case, including a null or mistyped fragment, it falls through to
	 * updateEventsDetailList.
	 */
	private void updateLibraryList() {
		try {
			if (MainActivity.currentTag.equalsIgnoreCase(this.mActivity.getString(R.string.fragment_tag_library))) {
				Fragment currentFragment = ((SlidingFragmentActivity) mActivity).getSupportFragmentManager().findFragmentByTag(MainActivity.currentTag);
				LibraryFragment libraryFragment = (LibraryFragment) currentFragment;
				libraryFragment.listAdapter.notifyDataSetChanged();
				return;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
		updateEventsDetailList();
	}

	/**
	 * Sets the label and button from the file state. A present file gives "Saved" with the button
	 * hidden, a pending prefs mark gives "Downloading..", and otherwise the label is hidden and
	 * the button shown. The prefs default "0" has length 1, so only a real mark such as "menu.pdf"
	 * (length 8) passes the length test.
	 */
	private void updateEventsDetailList() {
		try {
			if (Utils.isFileAvailable(mDocItem.name, "SocialAppV5")) {
				savedTextView.setVisibility(View.VISIBLE);
				savedTextView.setText("Saved");
				
				saveButton.setVisibility(View.GONE);
			}
			else {
				if (MainPoster.prefs.getData(mDocItem.name, "0").length() > 3) {
					savedTextView.setVisibility(View.VISIBLE);
					savedTextView.setText("Downloading..");
					
					saveButton.setVisibility(View.GONE);
				}
				else {
					savedTextView.setVisibility(View.INVISIBLE);
					saveButton.setVisibility(View.VISIBLE);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves both paths canonically, following ".." segments, and accepts the name only if it
	 * lands strictly below the base. For base "/sd/App", "doc.pdf" passes, "../x" resolves to
	 * "/sd/x" and fails, and "." resolves to the base itself and fails. The trailing separator
	 * stops "/sd/AppOther" from counting as inside "/sd/App". Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(String baseDir, String name) {
		try {
			File base = new File(baseDir + File.separator).getCanonicalFile();
			File target = new File(baseDir + File.separator + name).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return !target.equals(base) && target.getPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		
		if (!Utils.isNetworkAvailable(mActivity)) {
			MainPoster.showToast(mActivity.getString(R.string.NetworkNotAvaliable));
		}
		else {
			
			String storageDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "SocialAppV5";
			// The name must resolve inside the storage folder and both library folders, because
			// later steps build paths in all three by plain concatenation.
			if (mDocItem.name == null
					|| !isInsideFolder(storageDir, mDocItem.name)
					|| !isInsideFolder(LibraryFragment.TEMP_DIR_PATH, mDocItem.name)
					|| !isInsideFolder(LibraryFragment.MAIN_DIR_PATH, mDocItem.name)) {
				MainPoster.showToast("Download failed");
				return;
			}
			
			// Proceeds only when no download is marked for this name, so a second tap during a
			// download does nothing.
			if (MainPoster.prefs.getData(mDocItem.name, "0").length() < 3) {
				
				String filePath = null;
				
				if (Utils.isFileAvailable(mDocItem.name, "SocialAppV5")) {
					// An existing file is opened while the activity is not paused, or at any time
					// when no adapter was supplied.
					if (mOpenAfterDownload && (!MainActivity.isPaused || adapter == null)) {
						filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "SocialAppV5" + File.separator + mDocItem.name;
						MainPoster.openDocument(mActivity, mDocItem.name, filePath);
					}
				}
				else {
					
					// Marking before the refreshes below lets the list and label show the download
					// as pending.
					MainPoster.prefs.saveData(mDocItem.name, mDocItem.name);
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					// check to see if the user is in the library
					updateLibraryList();
					// check if in events detail
					updateEventsDetailList();
					
					String downloadURL = mDocItem.baseUrl + mDocItem.name;
					// Only spaces are percent-encoded; every other character in the base URL or
					// name is passed as it is.
					downloadURL = downloadURL.replace(" ", "%20");
					
					AsyncTask<Void, Void, Boolean> saveFileTask = new SaveFileTask(mActivity, downloadURL, LibraryFragment.TEMP_DIR_PATH, mDocItem.name, new DownloadCompleteListener() {
						@Override
						public void onDownloadFailed() {
							
							// Clearing the mark first lets the refreshes below show the save
							// button again.
							MainPoster.prefs.removeData(mDocItem.name);
							
							MainPoster.showToast("Download failed");
							
							File tempFile = new File(LibraryFragment.TEMP_DIR_PATH + File.separator + mDocItem.name);
							tempFile.delete();
							
							// check to see if the user is in the library
							updateLibraryList();
							// check if in events detail
							updateEventsDetailList();
						}
						
						@Override
						public void onDownloadComplete() {
							
							MainPoster.prefs.removeData(mDocItem.name);
							
							MainPoster.showToast("Download complete");
							
							// The file reaches the main folder by copying it and then deleting the
							// temporary copy.
							Utils.copyFile(LibraryFragment.TEMP_DIR_PATH + File.separator + mDocItem.name, LibraryFragment.MAIN_DIR_PATH + File.separator + mDocItem.name);
							
							// delete this master file from temp
							File tempFile = new File(LibraryFragment.TEMP_DIR_PATH + File.separator + mDocItem.name);
							tempFile.delete();
							
							// Unlike the already-saved case, a finished download is opened only
							// while the activity is not paused, whether or not an adapter exists.
							if (mOpenAfterDownload && !MainActivity.isPaused) {
								MainPoster.openDocument(mActivity, mDocItem.name, LibraryFragment.MAIN_DIR_PATH + File.separator + mDocItem.name);
							}
							
							// check to see if the user is in the library
							updateLibraryList();
						}
					});
					
					// download is starting
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// From Honeycomb on, execute() runs tasks one at a time, so the thread
						// pool lets several downloads proceed together.
						saveFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						saveFileTask.execute();
					}
				}
			}
		}
	}
}
