/*
 * Tests the settings activity as the wallpaper picker reaches it, through the service's declared
 * meta-data. It also checks that a period typed into the settings dialog reaches a running engine
 * through the shared preferences. Each test gets its own WallpaperHost. enterPeriod opens a new
 * settings activity on every call, so each entry goes through the whole dialog.
 */
package com.rennonia.wallpaperslideshow;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.EditTextPreference;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSlideshowSettingsTest {

	private final WallpaperHost mHost = new WallpaperHost();

	/** Opens the settings as the picker does, from the wallpaper's meta-data. */
	private WallpaperSlideshowSettings openSettings() throws Exception {
		// get(0) takes the first service that answers the wallpaper interface and fails if none is
		// declared.
		ResolveInfo theService = mHost.mService.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		// The activity's class name comes from the wallpaper's meta-data, so a wrong declaration
		// fails here; asSubclass then throws if that class is not a WallpaperSlideshowSettings.
		String theSettings = new WallpaperInfo(mHost.mService, theService).getSettingsActivity();
		return Robolectric.buildActivity(Class.forName(theSettings).asSubclass(WallpaperSlideshowSettings.class))
				.setup().get();
	}

	/** Types aPeriod into the period's dialog and confirms it, as a user does. */
	private void enterPeriod(String aPeriod) throws Exception {
		WallpaperSlideshowSettings theSettings = openSettings();
		// Position 0 is taken to be the period preference, and clicking it opens its dialog.
		theSettings.getListView().performItemClick(null, 0, 0);
		AlertDialog theDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditTextPreference) theSettings.findPreference("period")).getEditText().setText(aPeriod);
		// Only the positive button saves the typed text to the preferences.
		theDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Zero seconds runs the work already posted to the main looper without moving the clock,
		// so the engine has seen the change before the test goes on.
		mHost.passSeconds(0);
	}

	@Test
	public void pickerOpensThePeriodSetting() throws Exception {
		EditTextPreference thePeriod = (EditTextPreference) openSettings().findPreference("period");
		assertEquals("Period", thePeriod.getTitle());
		assertEquals("Seconds between images", thePeriod.getSummary());
	}

	@Test
	public void enteredPeriodTimesTheRotationsAfterTheNext() throws Exception {
		mHost.startEngine(320, 470);
		enterPeriod("5");
		// The next rotation keeps the default period it was timed with, and only the one after it
		// waits 5 seconds.
		mHost.passSeconds(mHost.period());
		mHost.assertShows(mHost.imageName(1), 0, 0);
		mHost.passSeconds(5);
		mHost.assertShows(mHost.imageName(2), 0, 0);
	}

	@Test
	public void entryThatIsNotANumberKeepsThePeriod() throws Exception {
		mHost.startEngine(320, 470);
		enterPeriod("5");
		// Neither entry changes the period: after the default period and then 5 more seconds, the
		// third image shows.
		enterPeriod("abc");
		enterPeriod("");
		mHost.passSeconds(mHost.period() + 5);
		mHost.assertShows(mHost.imageName(2), 0, 0);
	}

	@Test
	public void savedPeriodIsUsedByANewEngine() throws Exception {
		// commit writes before the engine exists, so the engine reads 7 when it starts, and its
		// first rotation comes after 7 seconds.
		mHost.mService.getSharedPreferences(WallpaperSlideshow.SHARED_PREFS_NAME, 0).edit()
				.putString("period", "7").commit();
		mHost.startEngine(320, 470);
		mHost.passSeconds(7);
		mHost.assertShows(mHost.imageName(1), 0, 0);
	}
}
