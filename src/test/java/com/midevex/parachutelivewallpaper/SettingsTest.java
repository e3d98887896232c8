/*
 * Robolectric tests of the Settings screen run with native graphics, so Bitmaps hold real pixels
 * that are compared by colour. Results of the background picker, gallery and camera are fed back
 * with receiveResult instead of running those screens. The Gallery provider answers the gallery
 * query when registered under the MediaStore authority. Each photo is checked twice, through the
 * pixel shown in img_image and through the PNG saved at myPhoto(), which LiveWallpaperTest also
 * uses.
 */
package com.midevex.parachutelivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/**
	 * Compared by exact equality with sampled pixels: the default image's colour, and those of
	 * background indexes 3 and 5.
	 */
	static final int DEFAULT_IMAGE = 0xFF212121, PARACHUTE4 = 0xFF43A047, PARACHUTE6 = 0xFF1E88E5;

	/** The host's gallery: answers a query for a picked image with the file path in its DATA column, or no row. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so a test can set it before Robolectric creates the provider; null makes query
		 * return an empty cursor.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only the DATA column is returned, whatever uri or projection was asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			if (path != null) {
				cursor.addRow(new Object[] {path});
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	static File myPhoto() {
		// The fixed file that Settings writes a chosen photo to and that LiveWallpaperTest fills
		// before the engine starts.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.midevex.parachutelivewallpaper/MyPhoto.png");
	}

	static void savePng(int color, File file) throws Exception {
		// Creates missing folders so the first save succeeds.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			solid(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static Bitmap solid(int color) {
		// Eight by eight is enough, since the readers sample pixel (2, 2) only.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	static int shown(Activity activity, int imageViewId) {
		// Throws ClassCastException if the ImageView's drawable isn't a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(imageViewId)).getDrawable()).getBitmap().getPixel(2, 2);
	}

	static int savedPhoto() {
		// decodeFile returns null when the file is missing, so this then throws instead of
		// returning a colour.
		return BitmapFactory.decodeFile(myPhoto().getPath()).getPixel(2, 2);
	}

	/** Opens the photo dialog and taps one of its buttons; returns what that started. */
	static IntentForResult photoFrom(Settings settings, int buttonId) {
		settings.findViewById(R.id.btn_image).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(buttonId).performClick();
		assertFalse(dialog.isShowing());
		// Null when the button started nothing, as cancel does.
		return shadowOf(settings).getNextStartedActivityForResult();
	}

	@Test
	public void opensWithTheSavedPhotoElseTheDefaultImageTheSavedBackgroundAndOneBanner() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("background", 5).commit();
		// pause then resume checks that a second onResume adds no second banner.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().pause().resume().get();
		// No MyPhoto.png exists yet, so the default image shows, and index 5 gives PARACHUTE6.
		assertEquals(DEFAULT_IMAGE, shown(settings, R.id.img_image));
		assertEquals(PARACHUTE6, shown(settings, R.id.img_background));
		LinearLayout banner = settings.findViewById(R.id.banner);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);

		// The photo is read when Settings is built, so a new instance is made after saving.
		savePng(Color.MAGENTA, myPhoto());
		settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals(Color.MAGENTA, shown(settings, R.id.img_image));
	}

	@Test
	public void choosingABackgroundSavesItAndShowsItInSettings() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// The picker is started for a result, and Settings refreshes its preview when that result
		// arrives.
		settings.findViewById(R.id.btn_background).performClick();
		IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Background.class.getName(), started.intent.getComponent().getClassName());

		Background background = Robolectric.buildActivity(Background.class, started.intent).setup().get();
		// The fourth button stores index 3.
		background.findViewById(R.id.background4).performClick();
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(background).getInt("background", 0));
		assertEquals(Activity.RESULT_OK, shadowOf(background).getResultCode());
		assertTrue(background.isFinishing());

		// The result is handed back by hand, since the two activities were built separately.
		shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(PARACHUTE4, shown(settings, R.id.img_background));
	}

	@Test
	public void aPhotoPickedFromTheGalleryIsShownAndSavedAndAPickWithNoPathKeepsIt() throws Exception {
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png");
		savePng(Color.GREEN, picked);
		Gallery.path = picked.getPath();
		// Registered under MediaStore.AUTHORITY, Gallery answers Settings' query for the picked
		// content uri.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

		IntentForResult pick = photoFrom(settings, R.id.btn_gallery);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Gallery ignores the uri and returns the path set above.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

		assertEquals(Color.GREEN, shown(settings, R.id.img_image));
		assertEquals(Color.GREEN, savedPhoto());

		// With no row in the cursor, the earlier photo must stay both on screen and on disk.
		Gallery.path = null;
		pick = photoFrom(settings, R.id.btn_gallery);
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pick.intent.getData()));
		assertEquals(Color.GREEN, shown(settings, R.id.img_image));
		assertEquals(Color.GREEN, savedPhoto());
	}

	@Test
	public void aCameraPhotoIsShownAndSavedAndACancelledOneChangesNothing() throws Exception {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		IntentForResult capture = photoFrom(settings, R.id.btn_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Bundle extras = new Bundle();
		// Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns its Bitmap under the "data" extra,
		// which this imitates.
		extras.putParcelable("data", solid(Color.RED));
		shadowOf(settings).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
		assertEquals(Color.RED, shown(settings, R.id.img_image));
		assertEquals(Color.RED, savedPhoto());

		capture = photoFrom(settings, R.id.btn_camera);
		// A cancelled capture with no Intent must leave the previous photo in place.
		shadowOf(settings).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Color.RED, shown(settings, R.id.img_image));
		assertEquals(Color.RED, savedPhoto());
	}

	@Test
	public void cancelClosesThePhotoDialog() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// photoFrom already checks that the dialog closed; here nothing may have been started.
		assertNull(photoFrom(settings, R.id.btn_cancel));
	}
}
