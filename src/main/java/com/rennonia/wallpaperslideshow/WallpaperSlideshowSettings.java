/*
 * The wallpaper's settings screen, opened from the wallpaper picker. It keeps the period in the
 * preferences named SHARED_PREFS_NAME, which every engine listens to.
 */
package com.rennonia.wallpaperslideshow;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class WallpaperSlideshowSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		getPreferenceManager().setSharedPreferencesName(WallpaperSlideshow.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.slideshow_settings);
	}
}
