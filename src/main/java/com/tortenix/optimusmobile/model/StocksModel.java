/*
 * Gson target for one stock quote nested as query, then results, then quote; date and time carry
 * no annotation, so Gson fills them only from keys of the same name.
 */
package com.tortenix.optimusmobile.model;

import com.google.gson.annotations.SerializedName;

public class StocksModel {
	/**
	 * Every value, prices and volume included, is a String, so callers parse numbers themselves;
	 * key names are case-sensitive, e.g. "Name" but "symbol".
	 */
	public class Quote {
		@SerializedName("symbol")
		public String symbol;
		@SerializedName("Name")
		public String Name;
		@SerializedName("DaysLow")
		public String DaysLow;
		@SerializedName("DaysHigh")
		public String DaysHigh;
		@SerializedName("Open")
		public String Open;
		@SerializedName("PreviousClose")
		public String PreviousClose;
		@SerializedName("Volume")
		public String Volume;
		@SerializedName("Change")
		public String Change;
		@SerializedName("LastTradePriceOnly")
		public String LastTradePriceOnly;
		@SerializedName("MarketCapitalization")
		public String MarketCapitalization;
	}

	public class Results {
		@SerializedName("quote")
		public Quote quote;
	}

	public class Query {
		@SerializedName("results")
		public Results results;
		@SerializedName("createdNA")
		public String created_time;
	}

	@SerializedName("query")
	public Query query;
	public String date;
	public String time;
	
}
