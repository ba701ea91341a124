/*
 * Both are empty here; the library's classes carry share methods and fields.
 */
package cn.sharesdk.framework;

/**
 * Stand-in for the share service's Platform type, which no registry serves: the app's share
 * callbacks only name it and its ShareParams, so both are empty holders here.
 */
public class Platform {

	public static class ShareParams {
	}
}
