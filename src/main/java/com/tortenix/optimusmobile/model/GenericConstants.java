package com.tortenix.optimusmobile.model;

/**
 * App-wide state shared by every screen: the configuration read from the assets at start, the
 * event/library configuration downloaded from ConfigV5URL, and the home tile texts.
 */
public class GenericConstants {

	/**
	 * Address of the event, analyst and library configuration that SplashActivity downloads.
	 */
	public static final String ConfigV5URL = "http://www.restaurant.example/mobile/configv5.json";

	/**
	 * Parsed from the "mrmikesconfig" asset by SplashActivity. Null until then, or when the asset
	 * could not be read.
	 */
	public static ConfigModel config;

	/**
	 * Parsed from the document at ConfigV5URL once its download completes. Null before that or
	 * when the download failed.
	 */
	public static ConfigV5Model configV5;

	/**
	 * Sub texts of the home tiles, updated from the "Home" module of the Parse data. Null until the
	 * first update has been read.
	 */
	public static HomeModel homeModel;
}
