/*
 * Downloads a blog list as JSON on a background thread, parses it with Gson into a
 * JsonStructureBlogItemAdapter, and passes it to a BlogAsyncTaskListener on the UI thread.
 * doInBackground reports one of three outcomes through a nullable Boolean, and onPostExecute turns
 * each one into a listener call or a toast. Results are delivered only if MainActivity.currentTag
 * has not changed since construction and MainActivity.isPaused is false.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.tortenix.optimusmobile.MainActivity;
import com.tortenix.optimusmobile.model.JsonStructureBlogItemAdapter;
import com.tortenix.optimusmobile.presenter.interfaces.BlogAsyncTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.JSONUtil;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

public class BlogListPopulateTask extends AsyncTask<Void, Void, Boolean> {

    private JSONUtil jParser;
    String url;
    /**
     * Set only after a successful parse, and read by onPostExecute when the result is true.
     */
    protected Object dataModel;

    private String jsonStr;
    public Gson gson;
    BlogAsyncTaskListener aTaskListener;
    Activity currentActivity;
    /**
     * Tag captured at construction and compared with currentFinalFragment on completion, to tell
     * whether the user moved to another screen meanwhile.
     */
    public String currentInitialFragment;
    public String currentFinalFragment;
    Boolean isFirstTimeBlogListViewed;
    /**
     * Created only on the first viewing, so it stays null otherwise, which is why onPostExecute
     * checks it before dismissing.
     */
    public ProgressDialog progressDialog;

    public BlogListPopulateTask (Activity activity, String argUrl, BlogAsyncTaskListener argListener, boolean isFirstTime) {
        aTaskListener = argListener;
        jParser = new JSONUtil();
        url = argUrl;
        currentActivity = activity;
        isFirstTimeBlogListViewed = isFirstTime;
        currentInitialFragment = MainActivity.currentTag;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Later reloads run without a blocking dialog.
        if (isFirstTimeBlogListViewed) {
            progressDialog = new ProgressDialog(currentActivity);
            progressDialog.setMessage(currentActivity.getString(R.string.string_loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... val) {
        // Starts as null, so a null download, a caught JSON error or a NullPointerException leaves
        // it null, which onPostExecute treats as invalid data; true means parsed and false means
        // no network.
        Boolean resultBoolean= null;
        try {
            gson = new Gson();

            if (Utils.isNetworkAvailable(currentActivity)) {
                try {
                    jsonStr = jParser.getJSONFromUrl(url);
                    if (jsonStr != null) {
                        dataModel = gson.fromJson(jsonStr, JsonStructureBlogItemAdapter.class);
                        resultBoolean = true;
                    }
                } catch (JsonSyntaxException jse) {
                }
                catch (JsonParseException jpe) {
                }
            } else {
                resultBoolean = false;
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        return resultBoolean;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        currentFinalFragment = MainActivity.currentTag;
        try {

            // The dialog is dismissed before the tag check, so it closes even when the result is
            // dropped.
            if (progressDialog != null) {
               progressDialog.dismiss();
            }
            // If the tag changed or the activity is paused, no toast is shown and the listener is
            // not called.
            if ((currentInitialFragment.equals(currentFinalFragment)) && (!MainActivity.isPaused)) {
                if (result == null) {
                    Toast.makeText(currentActivity, currentActivity.getResources().getString(R.string.invalid_data_present), Toast.LENGTH_LONG)
                            .show();
                    // The listener still receives null here, unlike the no-network branch, which
                    // only shows a toast.
                    aTaskListener.onTaskComplete(null);
                } else if (result) {
                    aTaskListener.onTaskComplete(dataModel);
                }else {
                    // show no internet connectivity toast
                    Toast.makeText(currentActivity, currentActivity.getResources().getString(R.string.NetworkNotAvaliable), Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                cancel(true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
