/*
 * Stand-in for the Parse client's com.parse.ParseObject, which cannot be had here. Written from
 * the app's calls only.
 */
package com.parse;

import org.json.JSONObject;

/**
 * One object (row) returned by a query, read from its JSON form.
 */
public class ParseObject {

	private final JSONObject mData;

	ParseObject(JSONObject data) {
		mData = data;
	}

	/**
	 * The value of the field if it is a string, else null.
	 */
	public String getString(String key) {
		Object value = mData.opt(key);
		return value instanceof String ? (String) value : null;
	}
}
