/*
 * Single-method callback interface that implementers use to react when a video has loaded.
 */
package io.vov.vitamio.widget;

public interface VideoLoadingComplete {
	public void onVideoLoaded();
}
