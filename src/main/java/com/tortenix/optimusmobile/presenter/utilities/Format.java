/*
 * Wraps an integer id, and two Format objects are equal exactly when their ids match.
 */
package com.tortenix.optimusmobile.presenter.utilities;

public class Format {
	
	protected int mId;

	public Format (int pId) {
		this.mId = pId;
	}
	
	/**
	 * The id is the text before the first slash: "18/640x360" gives 18, and a non-numeric prefix
	 * throws NumberFormatException.
	 */
	public Format(String pFormatString) {
		this.mId = Integer.parseInt(pFormatString.split("/")[0]);
	}
	
	public int getId() {
		return mId;
	}

	@Override
	public boolean equals(Object pObject) {
		if (pObject instanceof Format) {
			return ((Format)pObject).mId == mId;
		}
		
		return false;
	}
	
}
