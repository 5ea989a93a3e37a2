/*
 * Drives a SlideshowEngine through WallpaperHost and compares each frame, pixel by pixel, with the
 * image as BitmapLoader scales it. On the 320 by 470 display the 120 by 60 images scale to 940 by
 * 470, so they overflow in width. On an 800 by 300 display they scale to 800 by 400, so they
 * overflow by 100 in height.
 */
package com.rennonia.wallpaperslideshow;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSlideshowTest {

	private final WallpaperHost mHost = new WallpaperHost();

	@Test
	public void startDrawsTheFirstImage() throws Exception {
		mHost.startEngine(320, 470);
		mHost.assertShows(mHost.imageName(0), 0, 0);
	}

	/** The images are wider than a screen 800 by 300 but, once scaled to its width, taller. */
	@Test
	@Config(qualifiers = "w800dp-h300dp")
	public void drawCoversTheDisplayAndCentresATallImage() throws Exception {
		mHost.startEngine(800, 300);
		// Every pixel shows the image: 120 by 60 scaled to 800 by 400, half the overflow above.
		mHost.assertShows(mHost.imageName(0), 0, 50);
	}

	/** Scaled to 940 by 470, the image overflows a 320 wide screen by 620. */
	@Test
	public void offsetsPanFromTheLeftEdgeToTheRightEdge() throws Exception {
		WallpaperSlideshow.SlideshowEngine theEngine = mHost.startEngine(320, 470);
		// A pixel offset of -620 is the whole overflow, 940 - 320, so the frame starts at x 620 of
		// the image.
		theEngine.onOffsetsChanged(1f, 0f, 0.25f, 0f, -620, 0);
		mHost.assertShows(mHost.imageName(0), 620, 0);
		theEngine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -310, 0);
		mHost.assertShows(mHost.imageName(0), 310, 0);
		theEngine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		mHost.assertShows(mHost.imageName(0), 0, 0);
	}

	@Test
	public void rotatesEachPeriodAndWrapsAfterTheLastImage() throws Exception {
		mHost.startEngine(320, 470);
		// One second short of the period still shows the first image.
		mHost.passSeconds(mHost.period() - 1);
		mHost.assertShows(mHost.imageName(0), 0, 0);
		mHost.passSeconds(1);
		mHost.assertShows(mHost.imageName(1), 0, 0);
		// Seven more periods bring seven more rotations, and landing on the first image again
		// relies on the list wrapping round.
		mHost.passSeconds(mHost.period() * 7);
		mHost.assertShows(mHost.imageName(0), 0, 0);
	}

	@Test
	public void hidingScreenOffAndSurfaceLossPauseTheRotation() throws Exception {
		WallpaperSlideshow.SlideshowEngine theEngine = mHost.startEngine(320, 470);
		theEngine.onVisibilityChanged(false);
		mHost.passSeconds(mHost.period());
		mHost.assertShows(mHost.imageName(0), 0, 0);
		// Erasing the frame before showing the engine again proves that becoming visible redraws
		// the frame.
		mHost.mFrame.eraseColor(Color.TRANSPARENT);
		theEngine.onVisibilityChanged(true);
		mHost.assertShows(mHost.imageName(0), 0, 0);

		mHost.mService.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		mHost.passSeconds(mHost.period());
		mHost.assertShows(mHost.imageName(0), 0, 0);
		// After the screen comes on, a full period brings the second image.
		mHost.mService.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		mHost.passSeconds(mHost.period());
		mHost.assertShows(mHost.imageName(1), 0, 0);

		// With the surface gone, another period passes without a rotation.
		theEngine.onSurfaceDestroyed(theEngine.getSurfaceHolder());
		mHost.passSeconds(mHost.period());
		mHost.assertShows(mHost.imageName(1), 0, 0);
	}

	@Test
	public void configurationChangeReloadsForTheNewDisplay() throws Exception {
		WallpaperSlideshow.SlideshowEngine theEngine = mHost.startEngine(320, 470);
		RuntimeEnvironment.setQualifiers("w800dp-h300dp");
		mHost.attachSurface(theEngine, 800, 300);
		// A display keeps its size for some milliseconds before it reads the new one.
		mHost.passSeconds(1);
		// The broadcast makes the engine reload for 800 by 300, and the offset of 50 is (400 -
		// 300) / 2.
		mHost.mService.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		mHost.passSeconds(0);
		mHost.assertShows(mHost.imageName(0), 0, 50);
	}

	/** Before the broadcast, the 800 by 400 image is drawn scaled to 940 by 470, at the right edge. */
	@Test
	@Config(qualifiers = "w800dp-h300dp")
	public void surfaceChangeBeforeReloadScalesTheOldImageToCover() throws Exception {
		WallpaperSlideshow.SlideshowEngine theEngine = mHost.startEngine(800, 300);
		theEngine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
		RuntimeEnvironment.setQualifiers("w320dp-h470dp");
		mHost.attachSurface(theEngine, 320, 470);
		mHost.passSeconds(1);
		// The surface now reports 320 by 470 before any reload, so the 800 by 400 image must scale
		// by 470 / 400, to 940 by 470, to cover it. Pixel 319 of the frame then matches pixel 939
		// of the image.
		theEngine.onSurfaceChanged(theEngine.getSurfaceHolder(), 0, 320, 470);
		// The right edge shows the image's ground, not an uncovered pixel.
		assertEquals(mHost.loadImage(mHost.imageName(0)).getPixel(939, 235),
				mHost.mFrame.getPixel(319, 235));
	}

	@Test
	public void destroyStopsTheRotationAndTheReceiver() throws Exception {
		WallpaperSlideshow.SlideshowEngine theEngine = mHost.startEngine(320, 470);
		// Destroying the engine stops its rotation, so a period later the first image still shows.
		theEngine.onDestroy();
		mHost.passSeconds(mHost.period());
		mHost.assertShows(mHost.imageName(0), 0, 0);
		mHost.mFrame.eraseColor(Color.TRANSPARENT);
		// The frame was erased, so if it stays transparent after a screen-on broadcast, no
		// receiver is left to redraw it.
		mHost.mService.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		mHost.passSeconds(0);
		assertEquals(Color.TRANSPARENT, mHost.mFrame.getPixel(160, 235));
	}
}
