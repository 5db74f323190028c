/*
 * Stand-in for the Parse client's com.parse.ParseException, which cannot be had here. Written
 * from the app's calls only.
 */
package com.parse;

/**
 * A Parse request failed, or its answer could not be read.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds no error code, unlike the Parse client's ParseException, whose getCode tells which
	 * kind of failure it was.
	 */
	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
