/*
 * Holds one entry of the merged video list behind getters and setters, whatever feed it came from;
 * isFacebookData tells the two sources apart. The time goes in as a Date, is kept as a long, and
 * comes back out as a new Timestamp.
 */
package com.tortenix.optimusmobile.model;

import java.sql.Timestamp;
import java.util.Date;

/**
 * One video of the videos list, from either a YouTube or a Facebook feed. The list is cached as
 * JSON of these objects, so the time is kept as milliseconds.
 */
public class VideosGenericModel {

	private String videoThumbnail;
	private String videoName;
	private String videoDescription;
	/**
	 * Link of the YouTube video, or source address of the Facebook video.
	 */
	private String videoSource;
	/**
	 * Milliseconds since the epoch, as Date.getTime gives them. It stays 0 until setUpdatedTime is
	 * called, and getUpdatedTime then returns the epoch.
	 */
	private long updatedTime;
	public boolean isFacebookData;

	public String getVideoThumbnail() {
		return videoThumbnail;
	}

	public void setVideoThumbnail(String videoThumbnail) {
		this.videoThumbnail = videoThumbnail;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoDescription() {
		return videoDescription;
	}

	public void setVideoDescription(String videoDescription) {
		this.videoDescription = videoDescription;
	}

	public String getVideoSource() {
		return videoSource;
	}

	public void setVideoSource(String videoSource) {
		this.videoSource = videoSource;
	}

	/**
	 * Publication time; the list is sorted newest first by it.
	 */
	public Timestamp getUpdatedTime() {
		return new Timestamp(updatedTime);
	}

	public void setUpdatedTime(Date argUpdatedTime) {
		// A null argument throws NullPointerException here.
		this.updatedTime = argUpdatedTime.getTime();
	}
}
