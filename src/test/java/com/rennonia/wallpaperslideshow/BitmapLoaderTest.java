package com.rennonia.wallpaperslideshow;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

	/** The images are 120 by 60, each on a ground of its own colour. */
	@Test
	public void loadsTheNamedImageScaledToJustCover() {
		Context theContext = RuntimeEnvironment.getApplication();
		BitmapLoader theLoader = new BitmapLoader(theContext.getPackageName());
		// Wider than the screen: the height fits and the width overflows.
		Bitmap theWide = theLoader.load(theContext.getResources(), "dash", 320, 470);
		assertEquals(940, theWide.getWidth());
		assertEquals(470, theWide.getHeight());
		assertEquals(Color.rgb(20, 30, 80), theWide.getPixel(0, 0));
		// Taller than the screen once scaled: the width fits and the height overflows.
		Bitmap theTall = theLoader.load(theContext.getResources(), "clean", 800, 300);
		assertEquals(800, theTall.getWidth());
		assertEquals(400, theTall.getHeight());
		assertEquals(Color.rgb(240, 240, 240), theTall.getPixel(0, 0));
	}
}
