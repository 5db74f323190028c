/*
 * Holds one entry pairing a name with a ConfigV5Model.AssociatedMedia item and a header flag, all
 * set by the constructor.
 */
package com.tortenix.optimusmobile.model;

public class LibraryModel {
	public String name;
	public ConfigV5Model.AssociatedMedia data;
	public boolean isHeader;

	public LibraryModel(String argName, ConfigV5Model.AssociatedMedia argData, boolean argIsHeader){
		name = argName;
		data = argData;
		isHeader = argIsHeader;
	}
}
