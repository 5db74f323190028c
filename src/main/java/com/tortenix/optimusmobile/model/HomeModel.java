/*
 * Holds up to six tile sub texts that Gson fills by key name. Each field name must match its key
 * in the "Home" data exactly, or that tile loses its sub text.
 */
package com.tortenix.optimusmobile.model;

/**
 * The second line of text of some home tiles. Parsed with Gson from the "data" string of the
 * "Home" module, e.g. {"newsSubText":"Follow us","videosSubText":"Watch the latest videos"}.
 * A key that is missing leaves its text null, and the tile then shows no sub text.
 */
public class HomeModel {
	public String newsSubText;
	public String videosSubText;
	public String blogSubText;
	public String merchandiseSubText;
	public String booksSubText;
	public String exclusiveSubText;
}
