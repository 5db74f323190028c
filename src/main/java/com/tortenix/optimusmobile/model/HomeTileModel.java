/*
 * Carries everything one home tile needs to draw itself: its place, the fragment it opens, its two
 * texts, its picture source, and for the stocks tile the quote figures. All fields are public and
 * start at null, 0 or false, so the tile view reads only the ones that are set, and
 * isProgressBarOpened tells it to show a spinner instead of content.
 */
package com.tortenix.optimusmobile.model;

import android.graphics.drawable.Drawable;

/**
 * One tile of the home screen. The tile shows photoURL when set, else photoDrawable. The stocks
 * tile (id 9) shows the stock figures instead of a picture.
 */
public class HomeTileModel {
	/**
	 * Feature id of the tile, as in the config's dashboard. Stays 0 for tiles that do not set it.
	 */
	public int id;
	/**
	 * Place of the tile on the home screen; tiles are shown in ascending position.
	 */
	public int position;
	/**
	 * Tag of the fragment that a tap on the tile opens.
	 */
	public String fragmentTag;
	/**
	 * Feature label shown on top of the tile.
	 */
	public String textTop;
	/**
	 * Sub text shown below the label, such as the latest tweet or blog title.
	 */
	public String textBottom;
	/**
	 * Checked before photoDrawable, so a tile with both set shows the image from this address.
	 */
	public String photoURL;
	public Drawable photoDrawable;
	/**
	 * Last trade price of the stocks tile, as the quote text.
	 */
	public String stocksPrice;
	/**
	 * Change of the stocks tile, as the quote text with its sign, e.g. "-0.25".
	 */
	public String stocksDiff;
	public String stocksDate;
	/**
	 * True while the tile's content is still loading, so the tile shows a progress bar.
	 */
	public boolean isProgressBarOpened;
}
