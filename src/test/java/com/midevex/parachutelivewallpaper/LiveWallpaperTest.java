/*
 * Robolectric tests drive the wallpaper engine the way the system would, through startEngine, and
 * check it two ways: through the service's balloons list and through the pixels of a Bitmap that
 * the fake surface hands out as its canvas. Time moves only when frames() idles the paused main
 * looper, 25 ms per frame. Each test gets a fresh service and frame, since both are instance
 * fields.
 */
package com.midevex.parachutelivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

	static final int WIDTH = 320, HEIGHT = 480, BALLOON = Color.WHITE;

	final LiveWallpaper service = Robolectric.setupService(LiveWallpaper.class);
	final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

	/**
	 * The wallpaper system's part: the engine as onCreateEngine makes it, on a surface that draws
	 * into the given Bitmap, told that the surface is there and that it is visible.
	 */
	static LiveWallpaper.LiveWallpaperEngine startEngine(LiveWallpaper service, final Bitmap frame) {
		// Every lockCanvas wraps the same Bitmap, so each drawn frame overwrites frame and the
		// test can read its pixels afterwards.
		final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(frame);
			}
		};
		// service.new binds the inner engine to this service, and the override makes it draw
		// through the fake holder instead of one from the wallpaper system.
		LiveWallpaper.LiveWallpaperEngine engine = service.new LiveWallpaperEngine() {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}
		};
		// These calls come in the system's order: surface created, sized to the Bitmap, then made
		// visible. Later checks rely on a frame already being drawn once they return.
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, frame.getWidth(), frame.getHeight());
		engine.onVisibilityChanged(true);
		return engine;
	}

	static void frames(int count) {
		// Moves the looper's clock forward and runs whatever became due; frames(40) covers one
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25L * count));
	}

	/**
	 * Snapshot of every balloon's y, in list order, for comparing before and after frames.
	 */
	float[] heights() {
		float[] y = new float[service.balloons.size()];
		for (int i = 0; i < y.length; i++) {
			y[i] = service.balloons.get(i).getY();
		}
		return y;
	}

	/**
	 * Counts exact ARGB matches over the whole frame; blended edge pixels don't count, so a
	 * positive result proves some solid area of that colour was drawn.
	 */
	int pixelsOf(int color) {
		int count = 0;
		for (int x = 0; x < WIDTH; x++) {
			for (int y = 0; y < HEIGHT; y++) {
				if (frame.getPixel(x, y) == color) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void drawsTheChosenBackgroundAndTenRisingBalloonsWithThePhoto() throws Exception {
		// Both the background index 3 and a magenta photo are in place before the engine starts,
		// so it must read them at start-up.
		PreferenceManager.getDefaultSharedPreferences(service).edit().putInt("background", 3).commit();
		SettingsTest.savePng(Color.MAGENTA, SettingsTest.myPhoto());
		startEngine(service, frame);
		// The top-left pixel having PARACHUTE4's colour shows the background of index 3 fills that
		// corner.
		assertEquals(SettingsTest.PARACHUTE4, frame.getPixel(0, 0));
		assertEquals(10, service.balloons.size());

		float[] before = heights();
		frames(1);
		float[] after = heights();
		// Balloons rise, so every y must shrink after a single frame.
		for (int i = 0; i < before.length; i++) {
			assertTrue(after[i] < before[i]);
		}

		// After one second of frames, balloons and the photo's magenta must both be on screen.
		frames(40);
		assertTrue(pixelsOf(BALLOON) > 0);
		assertTrue(pixelsOf(Color.MAGENTA) > 0);
	}

	@Test
	public void stopsDrawingWhenHiddenOrDestroyed() {
		LiveWallpaper.LiveWallpaperEngine engine = startEngine(service, frame);
		// While hidden, ten frames must leave every y exactly unchanged (delta 0).
		engine.onVisibilityChanged(false);
		float[] hidden = heights();
		frames(10);
		assertArrayEquals(hidden, heights(), 0);

		engine.onVisibilityChanged(true);
		// Visibility is true again when destroyed, so only onDestroy can be what stops the motion
		// here.
		engine.onDestroy();
		float[] destroyed = heights();
		frames(10);
		assertArrayEquals(destroyed, heights(), 0);
	}

	@Test
	public void aTouchPopsTheBalloonUnderItAndPushesTheOneBeside() {
		LiveWallpaper.LiveWallpaperEngine engine = startEngine(service, frame);
		for (Balloon balloon : service.balloons) {
			// Every balloon is parked two screen heights down, off screen, so only the two placed
			// next can lie under the touch.
			balloon.setY(2 * HEIGHT);
		}
		Balloon popped = service.balloons.get(0), pushed = service.balloons.get(1);
		popped.setX(10);
		popped.setY(100);
		pushed.setX(80);
		pushed.setY(100);

		// x 40 lies 30 right of the popped balloon's x and 40 left of the pushed one's, both at y
		// 100.
		engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 40, 130, 0));
		assertEquals(-service.image3.getHeight(), popped.getY(), 0);
		assertTrue(popped.getFlag());
		assertEquals(0.5f, pushed.getMoveX(), 0);

		frames(1);
		// the popped balloon's photo falls from where it hung, and the balloon comes back from the bottom
		int photoTop = popped.getY2() - 5, photoSize = WIDTH * 16 / 100;
		assertEquals(SettingsTest.DEFAULT_IMAGE, frame.getPixel(popped.getX2() + photoSize / 2, photoTop + photoSize / 2));
		assertEquals(1, popped.getCount());
		assertEquals(HEIGHT, popped.getY(), 0);
		assertEquals(82, pushed.getX(), 0);
	}
}
