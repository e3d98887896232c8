/*
 * A single Robolectric test runs the app end to end and saves two screenshots. It reuses
 * MainActivityTest.launch and LiveWallpaperTest's startEngine and frames, so changes to those
 * helpers change this run too. The server is stopped in finally even if launching or drawing
 * throws.
 */
package com.midevex.parachutelivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import appsserver.AppsServer;

/**
 * The start (README): runs the app in its host, Robolectric, with the apps server stand-in. The
 * launcher opens MainActivity, the wallpaper system runs LiveWallpaper's engine on a surface, and
 * what each shows is written as a PNG under target/start. Not part of the default test set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppsServer server = new AppsServer();
		System.setProperty("apps.xml.url", server.appsXmlUrl());
		try {
			MainActivity activity = MainActivityTest.launch();
			// The list can arrive after the layout. This waits up to 100 times 50 ms and goes on
			// without it if it never comes, printing no apps.
			for (int i = 0; i < 100 && MainActivity.appsList == null; i++) {
				Thread.sleep(50);
			}
			// Draws the activity's whole window, at its laid-out size, into a Bitmap.
			View screen = activity.getWindow().getDecorView();
			Bitmap main = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(main));
			save(main, "main.png");
			if (MainActivity.appsList != null) {
				for (App app : MainActivity.appsList) {
					System.out.println("promoted app: " + app.getAppName() + " " + app.getAppUrl());
				}
			}

			// A 480 by 800 surface is used, independent of the activity's screen, and 80 frames of
			// 25 ms advance the animation two seconds before the snapshot.
			Bitmap wallpaper = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			LiveWallpaperTest.startEngine(Robolectric.setupService(LiveWallpaper.class), wallpaper);
			LiveWallpaperTest.frames(80);
			save(wallpaper, "wallpaper.png");
		} finally {
			server.stop();
		}
	}

	private static void save(Bitmap bitmap, String name) throws IOException {
		// The path is relative, so the PNGs land under target/start of the working directory.
		File file = new File("target/start", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath());
	}
}
