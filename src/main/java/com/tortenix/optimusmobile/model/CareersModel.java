/*
 * Plain data with public fields and no logic; a Jobs row is either a real offer or a placeholder
 * whose emptyList holds the text.
 */
package com.tortenix.optimusmobile.model;

/**
 * One careers document, {"jobs":[...]}. The careers screen splits the jobs by city.
 */
public class CareersModel {

	/**
	 * Inner (not static) class: a placeholder row is made as new CareersModel().new Jobs().
	 */
	public class Jobs {
		public String jobTitle;
		public String jobCity;
		/**
		 * Page of the job offer, opened in the careers detail screen.
		 */
		public String jobURL;
		/**
		 * Set only on the placeholder row of a city without jobs, as the text to show instead.
		 */
		public String emptyList;
	}

	public Jobs[] jobs;
}
