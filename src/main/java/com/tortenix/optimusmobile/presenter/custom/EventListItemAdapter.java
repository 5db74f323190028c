/*
 * Lists the upcoming sessions from the global configV5 config in a list view. The constructor
 * drops each session whose start time has already passed and shows a toast when none remain.
 * getView then fills each row with the title, the start and end times with time zone, and a
 * formatted date. Tapping a row opens EventDetailActivity with that session's details, read by
 * position from the same global list.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tortenix.optimusmobile.EventDetailActivity;
import com.tortenix.optimusmobile.model.ConfigV5Model;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.rammp.mrmikes.R;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EventListItemAdapter extends BaseAdapter {

    Activity currentActivity;
    /**
     * This is the same list object as GenericConstants.configV5.sessions, not a copy. The removals
     * below therefore change the shared config list, and the click listener's lookups by position
     * stay in step with the rows.
     */
    ArrayList<ConfigV5Model.Sessions> listSessions;

    public EventListItemAdapter(Activity activity) {

        currentActivity = activity;
        listSessions = GenericConstants.configV5.sessions;

        // The loop iterates over a copy, so removing from listSessions does not disturb it. A null
        // sessions list throws NullPointerException here.
        ArrayList<ConfigV5Model.Sessions> tempListSession = new ArrayList<ConfigV5Model.Sessions>(listSessions);
        if (tempListSession != null) {
            // Index into the shrinking listSessions; it only moves past kept sessions. For past,
            // future, past: index 0 is removed, the future session now at 0 is kept (index becomes
            // 1), and the last past session is removed at index 1.
            int sessionIndex = 0;
            for (ConfigV5Model.Sessions session : tempListSession) {

                // Builds the JDBC timestamp text from the 12-hour start. For example, date
                // "2015-06-03…", starthour "9", startminute "5" and startampm "PM" give
                // "2015-06-03 21:05:00.0". A non-numeric hour or minute throws
                // NumberFormatException.
                Timestamp timeStampEvent = Timestamp.valueOf(session.date.substring(0, 10) + " " + String.format("%02d", Integer.parseInt(session.starthour) % 12 + ("PM".equalsIgnoreCase(session.startampm) ? 12 : 0)) + ":" + String.format("%02d", Integer.parseInt(session.startminute)) + ":00.0");
                Date currentDate = new Date();
                Timestamp timeStampCurrent = new Timestamp(currentDate.getTime());

                // Timestamp.valueOf reads the text in the device's default time zone, so the start
                // is compared against local wall-clock time.
                if (timeStampCurrent.after(timeStampEvent)) {
                    listSessions.remove(sessionIndex);
                }
                else {
                    sessionIndex++;
                }

            }
        }
        // Shown once, at construction; getCount then returns 0.
        if (listSessions.size() == 0) {
            Toast.makeText(currentActivity, R.string.string_events_not_available, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public int getCount() {
        return listSessions.size();
    }

    /**
     * getItem returns null and getItemId returns 0, so rows are identified only by their position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its old text until the setText calls below overwrite it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.event_list_item, null);
        }

        try {

            TextView textViewEventName = (TextView) convertView.findViewById(R.id.eventListItemTextViewEventName);
            TextView textViewEventTimings = (TextView) convertView.findViewById(R.id.eventListItemTextViewEventTimings);
            TextView textViewEventDate = (TextView) convertView.findViewById(R.id.eventListItemTextViewEventDate);

            textViewEventName.setText(listSessions.get(position).title);
            // Joins the raw fields as stored, without padding. For example, hour "9", minute "5"
            // and "PM" give "9:5 PM".
            textViewEventTimings.setText(listSessions.get(position).starthour +
                    ":" + listSessions.get(position).startminute +
                    " " + listSessions.get(position).startampm +
                    " - " + listSessions.get(position).endhour +
                    ":" + listSessions.get(position).endminute +
                    " " + listSessions.get(position).endampm +
                    " " + listSessions.get(position).timezone);

            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.US);
            String dateString = listSessions.get(position).date;

            Date date = null;
            try {
                // Parses only the leading yyyy-MM-dd, so any time text that follows the date is
                // ignored.
                date = dateFormat.parse(dateString);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat monthDayFormat = new SimpleDateFormat(
                    "MMM dd", Locale.US);
            SimpleDateFormat yearFormat = new SimpleDateFormat(
                    "yyyy", Locale.US);

            // Gives, for example, "Jun 03,2015". If parsing failed, date is null and formatting it
            // throws NullPointerException. The catch below handles that, leaving this view's
            // previous date text in place.
            textViewEventDate.setText(monthDayFormat.format(date) + ","
                    + yearFormat.format(date));

        }
        catch (NullPointerException nullPointerEx) {
            nullPointerEx.printStackTrace();
        }

        // A new listener on each bind ties the click to this row's current position.
        convertView.setOnClickListener(new customOnClickListener(position));

        return convertView;
    }

    private class customOnClickListener implements android.view.View.OnClickListener {

        int position;

        private customOnClickListener(int argPosition) {
            this.position = argPosition;

        }

        @Override
        public void onClick(View v) {

            TextView textViewDate = (TextView) v
                    .findViewById(R.id.eventListItemTextViewEventDate);
            Intent intent = new Intent(currentActivity, EventDetailActivity.class);
            intent.putExtra("pos", position);
            intent.putExtra("description", GenericConstants.configV5.sessions.get(position).description);
            intent.putExtra("baseUrl", GenericConstants.configV5.sessions.get(position).baseUrl);
            intent.putExtra("imageName", GenericConstants.configV5.sessions.get(position).sessionimage);
            intent.putExtra("location", GenericConstants.configV5.sessions.get(position).location);
            // The "time" extra carries the row's displayed date text, read from the clicked view.
            intent.putExtra("time", textViewDate.getText().toString());

            currentActivity.startActivity(intent);

        }
    }

}
