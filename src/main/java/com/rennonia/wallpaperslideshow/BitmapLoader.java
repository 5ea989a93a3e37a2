/*
 * Loads a drawable of the given package by name and scales it, aspect kept, so that it just covers
 * the display: one side equal, the other as large or larger. drawFrame relies on that size.
 */
package com.rennonia.wallpaperslideshow;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

	private final String mPackageName;

	public BitmapLoader(String aPackageName) {
		mPackageName = aPackageName;
	}

	public Bitmap load(Resources aResources, String anImageName, int aWidth, int aHeight) {
		int theId = aResources.getIdentifier(anImageName, "drawable", mPackageName);
		Bitmap theImage = BitmapFactory.decodeResource(aResources, theId);
		// The larger ratio makes one side fit and the other overflow.
		float theScale = Math.max((float) aWidth / theImage.getWidth(),
				(float) aHeight / theImage.getHeight());
		Bitmap theScaled = Bitmap.createScaledBitmap(theImage, Math.round(theImage.getWidth() * theScale),
				Math.round(theImage.getHeight() * theScale), true);
		if (theScaled != theImage) {
			theImage.recycle();
		}
		return theScaled;
	}
}
