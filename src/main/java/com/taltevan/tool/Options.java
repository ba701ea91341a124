/*
 * Supplies the image loader display settings used for list and avatar images; each call builds a
 * new options object, so a change here applies to every later display call.
 */
package com.taltevan.tool;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.taltevan.hnds007.R;

public class Options {

	/**
	 * List images show the placeholder while loading, for an empty URL and on failure, and are
	 * cached in memory and on disk.
	 */
	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_placeholder)
				.showImageForEmptyUri(R.drawable.image_placeholder)
				.showImageOnFail(R.drawable.image_placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
