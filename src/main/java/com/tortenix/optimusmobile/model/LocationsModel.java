/*
 * Gson target for a list of places, each with text details and a nested latitude/longitude object,
 * plus a map zoom level.
 */
package com.tortenix.optimusmobile.model;

import com.google.gson.annotations.SerializedName;

public class LocationsModel {

	public class GeoLocation
	{
		@SerializedName("latitude")
		public Double mLatitude;
		@SerializedName("longitude")
		public Double mLongitude;
	}
	public class MrMikesLocation
	{
		@SerializedName("address")
		public String mAddress;
		@SerializedName("heading") 
		public String mHeading;
		@SerializedName("phoneNumber") 
		public String mPhoneNumber;
		@SerializedName("operationHours") 
		public String mOperationHours;
		/**
		 * Parsed as text, not a boolean, so checks must compare the string.
		 */
		@SerializedName("isDefault") 
		public String mIsDefault;
		@SerializedName("location") 
		public GeoLocation  mObjLatLong;
	}
@SerializedName("locations")
public MrMikesLocation[] mListLocations;
/**
 * Primitive float, so it is 0 when the key is missing.
 */
@SerializedName("androidZLevel")
public float mZoomLevel;
}
