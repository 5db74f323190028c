/*
 * Holds the fixed text pieces of the Yahoo finance addresses, which callers join around a symbol
 * or chart range. The quote and share pieces take the symbol from the config at run time, while
 * the chart address has its symbol fixed here.
 */
package com.tortenix.optimusmobile.model;

/**
 * Parts of the Yahoo finance addresses. A quote request is YQL_QUERY_BASE + symbol +
 * YQL_QUERY_OPTIONS, with the symbol being the config's ticker and market, e.g. "REX.TO". The
 * query text is already URL encoded: select * from yahoo.finance.quotes where symbol in ("REX.TO").
 */
public class StocksConstants {

	/**
	 * With ticker "REX" and market ".TO", the request is this text, then "REX.TO", then
	 * YQL_QUERY_OPTIONS. The encoded quote that ends this part is closed by the one that starts
	 * YQL_QUERY_OPTIONS.
	 */
	public static final String YQL_QUERY_BASE = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20yahoo.finance.quotes%20where%20symbol%20in%20(%22";
	public static final String YQL_QUERY_OPTIONS = "%22)&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";

	/**
	 * Page of the quote on Yahoo finance, shared as a link; append the symbol.
	 */
	public static final String YQL_SHARE_BASE = "http://finance.yahoo.com/q?s=";

	/**
	 * Symbol of the chart. It must match the ticker and market of the config's stocks section.
	 */
	private static final String GRAPH_SYMBOL = "REX.TO";

	/**
	 * A chart image is GRAPH_URL_PREFIX + range + GRAPH_URL_SUFFIX, the range being one of 1d,
	 * 5d, 3m, 6m, 1y, 2y, 5y or my (maximum).
	 */
	public static final String GRAPH_URL_PREFIX = "http://chart.finance.yahoo.com/z?s=" + GRAPH_SYMBOL + "&t=";
	/**
	 * Appended after the range; e.g. range 5d gives GRAPH_URL_PREFIX + "5d" + this suffix.
	 */
	public static final String GRAPH_URL_SUFFIX = "&q=l&l=on&z=l&a=v&p=s&lang=en-US&region=US";
}
