/*
 * Robolectric tests run MainActivity against a local AppsServer whose apps.xml address goes in
 * through the apps.xml.url system property. Each test starts with a cleared static appsList and a
 * fresh server. Ad classes come from stubs whose interstitial closes as soon as it is shown, so
 * the online path reaches the main layout without a real ad. Tests that need no network call
 * goOffline first.
 */
package com.midevex.parachutelivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import appsserver.AppsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private AppsServer server;

	@Before
	public void startAppsServer() throws Exception {
		// appsList is static, so a list loaded by an earlier test would survive into this one and
		// hide a failed load.
		MainActivity.appsList = null;
		server = new AppsServer();
		// Points the app at this server's apps.xml; cleared in stopAppsServer so later tests don't
		// reach a stopped server.
		System.setProperty("apps.xml.url", server.appsXmlUrl());
		// LoadApps runs its background work at once, so each test knows when the list is in
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopAppsServer() {
		server.stop();
		System.clearProperty("apps.xml.url");
	}

	static void goOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, ConnectionDetector.isConnectingToInternet returns false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	/** Starts MainActivity as the launcher does; online, waits until the main layout is built. */
	static MainActivity launch() throws InterruptedException {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Polls up to 100 times at 50 ms, about five seconds, for the main layout's button,
		// running pending main-looper work between sleeps so callbacks posted from other threads
		// are handled. Offline, the first check already succeeds.
		for (int i = 0; i < 100 && activity.findViewById(R.id.setWallpaper) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private static void assertScreenSizeSaved(MainActivity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Screen size is stored as floats under "width" and "height"; the default 0 makes a
		// missing value fail.
		assertEquals(metrics.widthPixels, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("width", 0), 0);
		assertEquals(metrics.heightPixels, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("height", 0), 0);
	}

	@Test
	public void offlineShowsTheMainLayoutAtOnceWithOneBannerWhateverTheResumes() throws Exception {
		goOffline();
		// pause then resume checks that a second onResume adds no second banner.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();

		assertNotNull(activity.findViewById(R.id.setWallpaper));
		// No dialog at all: offline skips the wait.
		assertNull(ShadowDialog.getLatestDialog());
		assertScreenSizeSaved(activity);
		FrameLayout banner = activity.findViewById(R.id.banner);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertNull(MainActivity.appsList);
	}

	@Test
	public void onlineWaitsForTheInterstitialThenShowsTheMainLayout() throws Exception {
		MainActivity activity = launch();

		// The wait dialog is the first one shown, and by now it has been dismissed.
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("please wait...", shadowOf(wait).getMessage().toString());
		assertFalse(wait.isShowing());
		assertNotNull(activity.findViewById(R.id.setWallpaper));
		// timercount below 15 means the wait ended before its time-out, through the stub's
		// immediate onAdClosed.
		assertTrue("the closed ad, not the time-out, built the layout", activity.timercount < 15);
		assertScreenSizeSaved(activity);
	}

	@Test
	public void leavingDuringTheWaitStopsItAndClosesItsDialog() throws Exception {
		// create() only, so the activity never resumes and the wait dialog is still up.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		Thread.sleep(600);
		controller.destroy();
		assertFalse(wait.isShowing());

		// After destroy, more real time and looper work must not build the layout on the destroyed
		// activity.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.get().findViewById(R.id.setWallpaper));
	}

	@Test
	public void setWallpaperOpensTheChooserWhichListsThisWallpaper() throws Exception {
		goOffline();
		MainActivity activity = launch();
		activity.findViewById(R.id.setWallpaper).performClick();

		// The chooser is started instead of setting the wallpaper directly. The manifest must
		// declare exactly one wallpaper service, whose metadata names LiveWallpaper and Settings.
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		List<ResolveInfo> wallpapers = activity.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, wallpapers.size());
		WallpaperInfo info = new WallpaperInfo(activity, wallpapers.get(0));
		assertEquals(LiveWallpaper.class.getName(), info.getServiceName());
		assertEquals(Settings.class.getName(), info.getSettingsActivity());
	}

	@Test
	public void settingsButtonOpensSettings() throws Exception {
		goOffline();
		MainActivity activity = launch();
		activity.findViewById(R.id.btn_settings).performClick();

		assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlineLoadsTheAppsListFromTheServer() throws Exception {
		launch();

		// The server's apps.xml holds four apps in this order.
		assertEquals(4, MainActivity.appsList.size());
		String[] names = {"Red Balloons", "Green Hills", "Blue Sky", "Yellow Sun"};
		for (int i = 0; i < 4; i++) {
			App app = MainActivity.appsList.get(i);
			assertEquals(names[i], app.getAppName());
			// The expected store address is the name lowercased with spaces as hyphens, so "Blue
			// Sky" ends in "blue-sky".
			assertEquals("https://apps.example/" + names[i].toLowerCase().replace(' ', '-'), app.getAppUrl());
			// the icon's relative address was resolved against the XML's and downloaded
			assertEquals(48, app.getImage().getWidth());
		}
	}

	@Test
	public void exitDialogShowsFourAppsOpensOneCancelsAndExits() throws Exception {
		MainActivity activity = launch();
		// Back opens the exit dialog instead of leaving.
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		for (int i = 0; i < 4; i++) {
			App app = MainActivity.appsList.get(i);
			// Views app1 to app4 and app1name to app4name show the list's first four apps in
			// order. Each icon must be the very Bitmap downloaded (assertSame) and must carry an
			// animation.
			ImageView icon = dialog.findViewById(new int[] {R.id.app1, R.id.app2, R.id.app3, R.id.app4}[i]);
			TextView name = dialog.findViewById(new int[] {R.id.app1name, R.id.app2name, R.id.app3name, R.id.app4name}[i]);
			assertEquals(app.getAppName(), name.getText().toString());
			assertSame(app.getImage(), ((BitmapDrawable) icon.getDrawable()).getBitmap());
			assertNotNull(icon.getAnimation());

			// Tapping an icon starts ACTION_VIEW on that app's url.
			icon.performClick();
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(app.getAppUrl(), view.getDataString());
		}

		// cancel closes the dialog and keeps the activity; exit, from a newly opened dialog,
		// closes it and finishes the activity.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.exit).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withTheServerDownTheExitDialogKeepsItsOwnTextAndStillWorks() throws Exception {
		// The server is stopped before launch, so the device is online but the load fails and the
		// list stays null.
		server.stop();
		MainActivity activity = launch();
		assertNull(MainActivity.appsList);

		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The layout's own placeholder text stays and an icon tap starts nothing, so the dialog
		// must cope with a null list.
		assertEquals("App 1", ((TextView) dialog.findViewById(R.id.app1name)).getText().toString());
		dialog.findViewById(R.id.app1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());

		activity.onBackPressed();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.exit).performClick();
		assertTrue(activity.isFinishing());
	}
}
