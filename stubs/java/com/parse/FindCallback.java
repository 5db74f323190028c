/*
 * Stand-in for the Parse client's com.parse.FindCallback, which cannot be had here. Written from
 * the app's calls only.
 */
package com.parse;

import java.util.List;

/**
 * Told the outcome of ParseQuery.findInBackground, on the main thread.
 */
public abstract class FindCallback {

	/**
	 * @param objects the objects found, or null when the query failed
	 * @param e null on success, else why the query failed
	 */
	public abstract void done(List<ParseObject> objects, ParseException e);
}
