/*
 * Fetches the daily special text from the Parse class "MrMikes" and passes the "Data" string of
 * the first returned object to a DailySpecialTaskListener. A non-cancelable progress dialog is
 * built in the constructor, shown in onPreExecute and dismissed from the query callback, so the
 * AsyncTask itself only starts the query.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tortenix.optimusmobile.presenter.interfaces.DailySpecialTaskListener;
import com.tortenix.rammp.mrmikes.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class DailySpecialGetData extends AsyncTask <Void,Void, String> {

    DailySpecialTaskListener aTaskListener;
    String data;
    Context ctx;
    /**
     * Built in the constructor so it is ready when onPreExecute shows it.
     */
    public ProgressDialog progressDialog;

    public  DailySpecialGetData( Context context, DailySpecialTaskListener argListener){

        ctx = context;
        aTaskListener = argListener;
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage(ctx.getString(R.string.string_loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected  void onPreExecute(){
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params)
    {

        ParseQuery query = new ParseQuery("MrMikes");
        // Up to 1000 rows may be fetched, yet only the first row is read below.
        query.setLimit(1000);
        // findInBackground is itself asynchronous, so doInBackground returns null at once. The
        // listener is called from this callback, not from onPostExecute, with null when the
        // query fails. The dialog is dismissed either way.
        query.findInBackground(new FindCallback() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {

                if(e == null){

                    // Only the first object is used, and its "Data" string is what the listener
                    // receives.
                    data = parseObjects.get(0).getString("Data");
                    aTaskListener.onTaskComplete(data);
                    progressDialog.dismiss();
                }else{
                    System.out.println("parse exception:" + e);
                    aTaskListener.onTaskComplete(null);
                    progressDialog.dismiss();
                }
            }
        });

        return null;
    }

    @Override
    protected void onPostExecute(String s)
    {
        // Nothing is delivered here, because the result is always null and the FindCallback does
        // the delivery.
        super.onPostExecute(s);
    }
}
