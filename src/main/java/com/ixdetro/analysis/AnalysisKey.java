package com.ixdetro.analysis;

/**
 * Fixed names used in analytics events.
 */
public class AnalysisKey {
	/**
	 * url parts naming where an event happened: a detail page or the local list.
	 */
	public static final String URL_DETAIL = "detail";
	public static final String URL_LOCAL = "local";

	/**
	 * Events of a tap on a second-level tab, one block per first-level type, each ending with the
	 * key for any later tab: wallpaper 0-5, live wallpaper 6-10, lock screen 11-13, ringtone 14-18.
	 */
	public static final String[] SECOND_NAV_CLICK = {
			"second_nav_wallpaper_1", "second_nav_wallpaper_2", "second_nav_wallpaper_3",
			"second_nav_wallpaper_4", "second_nav_wallpaper_5", "second_nav_wallpaper_more",
			"second_nav_live_1", "second_nav_live_2", "second_nav_live_3", "second_nav_live_4",
			"second_nav_live_more",
			"second_nav_lock_1", "second_nav_lock_2", "second_nav_lock_more",
			"second_nav_ring_1", "second_nav_ring_2", "second_nav_ring_3", "second_nav_ring_4",
			"second_nav_ring_more" };
}
