/*
 * Runs a live wallpaper that shows images named in a resource array one after another, scaled to
 * cover the display and panned sideways with the home screen offset. Each engine holds one bitmap
 * and draws it in drawFrame. drawFrame then posts mWorker on the service's Handler after period
 * seconds, and mWorker loads the next image and calls drawFrame again, so drawing and rotation
 * form one loop. Hiding, screen off, surface loss and destruction break the loop by removing
 * mWorker, and preference changes update period.
 */
package com.rennonia.wallpaperslideshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Timer;

public class WallpaperSlideshow extends WallpaperService {

	public static final String SHARED_PREFS_NAME = "WallpaperSlideshowSettings";

	class SlideshowEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		float    offset        = 0;
		int      currentPos    = 0;
		Timer    timer;

		/**
		 * Field initializers such as imageNames and bitmapLoader run before this body, so both are
		 * ready when the first image is loaded here.
		 */
		public SlideshowEngine() {
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			mPrefs = getSharedPreferences(SHARED_PREFS_NAME, 0);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			period = defaultPeriod();
			onSharedPreferenceChanged(mPrefs, null);
			// A bitmap must be loaded before any drawFrame call, since drawFrame reads its size
			// without a null check; this also needs imageNames to hold at least one name.
			setImageByName(imageNames[currentPos]);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			IntentFilter theFilter = new IntentFilter();
			theFilter.addAction(Intent.ACTION_SCREEN_OFF);
			theFilter.addAction(Intent.ACTION_SCREEN_ON);
			theFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			// Screen off cancels the pending rotation, screen on redraws and so restarts it, and a
			// configuration change reloads the current image against the new display size before
			// redrawing.
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent aIntent) {
					Log.i("SlideShowReceiver", "onReceive " + aIntent.toString());
					if (aIntent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
						// Screen is not being used, so pause our drawing to
						// save CPU!
						mHandler.removeCallbacks(mWorker);
					} else if (aIntent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
						drawFrame();
					} else if (aIntent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
						Log.d("WallpaperSlideshow", "Config changed");
						setImageByName(imageNames[currentPos]);
						drawFrame();
					}
				}
			};
			registerReceiver(broadcastReceiver, theFilter);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Removing mWorker stops a queued rotation from running on an engine that is gone; the
			// receiver and listener registered earlier are released next.
			mHandler.removeCallbacks(mWorker);
			unregisterReceiver(broadcastReceiver);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// With mVisible false, scheduleRotate will not post mWorker again.
			mVisible = false;
			mHandler.removeCallbacks(mWorker);
		}

		private void setImageByName(String anImageName) {
			Log.i("Wallpaper", "Setting image by name: " + anImageName);
			// The old bitmap is recycled before the next load, so each engine holds at most one
			// image.
			if (bitmap != null) {
				Log.i("Wallpaper", "Recycling old bitmap");
				bitmap.recycle();
				bitmap = null;
			}
			bitmap = bitmapLoader.load(getResources(), anImageName,
					display.getWidth(), display.getHeight());
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// A drawFrame on becoming visible also reschedules rotation; hiding only cancels it.
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mWorker);
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			String log = "xOffset " + xOffset;
			log = log + " yOffset " + yOffset;
			log = log + " xStep " + xOffsetStep;
			log = log + " yStep " + yOffsetStep;
			log = log + " xPixels " + xPixelOffset;
			log = log + " yPixels " + yPixelOffset;
			Log.d("Offsets", log);
			// Only the horizontal offset is used, a fraction from 0 at the leftmost page to 1 at
			// the rightmost.
			this.offset = xOffset;
			drawFrame();
		}

		/*
		 * Draw one frame of the slideshow. This method gets called repeatedly by
		 * posting a delayed Runnable.
		 */
		synchronized void drawFrame() {
			// Called from the handler, the receiver and engine callbacks, all of which share the
			// bitmap and offset.
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					Log.d("Slideshow", "offset " + offset);

					// The ratio makes the image cover the screen in both directions, overflowing
					// in at most one.
					float ratio = calcScaleRatio(display.getWidth(), display.getHeight());

					c.setMatrix(scaleMatrix(ratio));

					float scaledBitmapWidth  = bitmap.getWidth()  * ratio;
					float scaledBitmapHeight = bitmap.getHeight() * ratio;

					float widthDiff = display.getWidth() - scaledBitmapWidth;
					// This reduces to offset * widthDiff: with screen width 480 and scaled width
					// 960, widthDiff is -480, so offset 0 gives 0, offset 0.5 gives -240 and
					// offset 1 gives -480.
					float xpos = ((offset - 1) * widthDiff) + widthDiff;

					float ypos = 0f;
					// Vertical centring applies only when the scaled bitmap is taller than the
					// display.
					if (scaledBitmapHeight > display.getHeight()) {
						ypos = (display.getHeight() - scaledBitmapHeight) / 2f;
					}

					Log.d("Slideshow", "xpos " + xpos);
					// xpos and ypos are screen pixels, which the canvas matrix scales by ratio.
					c.drawBitmap(bitmap, xpos / ratio, ypos / ratio, createPaint());
				}
			} finally {
				// Unlocking in finally releases the surface even if drawing throws, but only when
				// lockCanvas returned a canvas.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			// Reschedule the next image rotation
			scheduleRotate();
		}

		/**
		 * Removing first keeps at most one pending rotation, since drawFrame runs from many
		 * callbacks; period is in seconds, postDelayed takes milliseconds.
		 */
		private void scheduleRotate() {
			mHandler.removeCallbacks(mWorker);
			if (mVisible) {
				mHandler.postDelayed(mWorker, period * 1000);
			}
		}

		private Paint createPaint() {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			paint.setColor(Color.BLACK);
			return paint;
		}

		private Matrix scaleMatrix(float aScaleRatio) {
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(aScaleRatio, aScaleRatio);
			return scaleMatrix;
		}

		/**
		 * Cover scaling: for a 480x800 screen (ratio 0.6) and a 960x800 image (ratio 1.2), the
		 * screen is narrower, so scale is 800/800 = 1 and the height fits while the width
		 * overflows.
		 */
		private float calcScaleRatio(int aScreenWidth, int aScreenHeight) {
			float scale;

			float screenRatio = (float) aScreenWidth / aScreenHeight;
			float imageRatio  = (float) bitmap.getWidth() / bitmap.getHeight();

			Log.d("ScaleImage", "bitmapWidth: " + bitmap.getWidth() + "bitmapHeight: "
				+ bitmap.getHeight() + "screenHeight: " + aScreenHeight + "screenWidth: "
				+ aScreenWidth + " ratio: " + imageRatio);

			if (screenRatio > imageRatio) {
				scale = (float) aScreenWidth / bitmap.getWidth();
			} else {
				scale = (float) aScreenHeight / bitmap.getHeight();
			}

			Log.d("ScaleImage", "scale: " + scale);

			return scale;
		}

		public void loadNextImage() {
			// The modulo wraps back to 0 after the last name.
			currentPos = (currentPos + 1) % imageNames.length;
			Log.d("Slideshow", "Show Next " + currentPos);
			setImageByName(imageNames[currentPos]);
		}

		// SharedPreferences.OnSharedPreferenceChangeListener implementation
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			try {
				// The period preference is stored as a string; if it is not a number, period keeps
				// its previous value.
				period = Integer.parseInt(sharedPreferences.getString("period", String.valueOf(defaultPeriod())));
			} catch (NumberFormatException e) {
				Log.w("SlideshowPrefs", "Invalid period in prefs");
			}
		}

		private Bitmap bitmap;
		private final Runnable mWorker = new Runnable() {
			@Override
			public void run() {
				loadNextImage();
				drawFrame();
			}
		};
		String[] imageNames = WallpaperSlideshow.this.getResources().getStringArray(R.array.images);
		private BroadcastReceiver broadcastReceiver;
		private BitmapLoader bitmapLoader = new BitmapLoader(WallpaperSlideshow.this.getApplicationInfo().packageName);
		private Display display;
		private SharedPreferences mPrefs;
		private int period;
		private boolean mVisible = false;

		private int defaultPeriod() {
			return getResources().getInteger(R.integer.default_period);
		}
	}

	/**
	 * One Handler serves every engine of this service, and its runnables run on the thread that
	 * created the service.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		String thePackage = this.getApplicationInfo().packageName;
		Log.i("Package", "packagename: " + thePackage);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		// Each engine has its own bitmap, position and rotation loop.
		return new SlideshowEngine();
	}
}
