/*
 * Plays Android's part for the tests: starts the service, hands an engine a surface whose canvas
 * draws into mFrame, as the window manager's attach would, and runs the main looper's clock.
 */
package com.rennonia.wallpaperslideshow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

class WallpaperHost {

	final WallpaperSlideshow mService = Robolectric.buildService(WallpaperSlideshow.class).create().get();
	Bitmap mFrame;

	/** Creates an engine, attaches it and shows it, so it draws its first frame. */
	WallpaperSlideshow.SlideshowEngine startEngine(int aWidth, int aHeight) throws Exception {
		WallpaperSlideshow.SlideshowEngine theEngine =
				(WallpaperSlideshow.SlideshowEngine) mService.onCreateEngine();
		attachSurface(theEngine, aWidth, aHeight);
		theEngine.onCreate(theEngine.getSurfaceHolder());
		theEngine.onVisibilityChanged(true);
		return theEngine;
	}

	void attachSurface(WallpaperService.Engine anEngine, int aWidth, int aHeight) throws Exception {
		Field theAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		theAllowed.setAccessible(true);
		theAllowed.setBoolean(anEngine, true);
		final Bitmap theFrame = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
		((BaseSurfaceHolder) anEngine.getSurfaceHolder()).mSurface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect aDirty) {
				return new Canvas(theFrame);
			}

			@Override
			public void unlockCanvasAndPost(Canvas aCanvas) {
			}
		};
		mFrame = theFrame;
	}

	void passSeconds(int aSeconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(aSeconds));
	}

	int period() {
		return mService.getResources().getInteger(R.integer.default_period);
	}

	String imageName(int anIndex) {
		return mService.getResources().getStringArray(R.array.images)[anIndex];
	}

	/** The named image as the engine loads it for a display of mFrame's size. */
	Bitmap loadImage(String anImageName) {
		return new BitmapLoader(mService.getPackageName()).load(mService.getResources(),
				anImageName, mFrame.getWidth(), mFrame.getHeight());
	}

	/** Asserts that every pixel of mFrame shows the named image, from aLeft, aTop of it. */
	void assertShows(String anImageName, int aLeft, int aTop) {
		Bitmap theImage = loadImage(anImageName);
		for (int y = 0; y < mFrame.getHeight(); y++) {
			for (int x = 0; x < mFrame.getWidth(); x++) {
				assertEquals(anImageName + " at " + x + "," + y,
						theImage.getPixel(x + aLeft, y + aTop), mFrame.getPixel(x, y));
			}
		}
	}
}
