/*
 * Lets the user pick a photo from the gallery or the camera and choose a background through the
 * Background screen. The photo is kept as MyPhoto.png under the app's directory on external
 * storage; it is loaded at start and the shown drawable is used when that file cannot be decoded.
 * The background is an index read from the "background" preference into a table of ten drawables.
 * Each picker is started for a result with its own request code, and onActivityResult uses that
 * code to save the photo or reread the index. A banner ad is added on resume.
 */
package com.midevex.parachutelivewallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

public class Settings extends Activity
{
	
	// ======= Variables ======= //
	
	int requestCode_gallery=0;
	int requestCode_camera=1;
	int requestCode_background=2;
	/**
	 * Indexed by the "background" preference, so the stored value must lie in 0–9.
	 */
	Integer[] bg;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	// ======= Element ======= //
	
	ImageView img_background,img_image,background1,background2,background3,background4,background5,background6,background7,background8,background9,background10;
	
	RelativeLayout btn_background,btn_image,btn_camera,btn_gallery,btn_cancel;
	
	Bitmap image;
	/**
	 * Both dialogs are built once in onCreate and reused; the image dialog cannot be cancelled, so
	 * only its own buttons close it.
	 */
	Dialog image_dialog,background_dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor=prefs.edit();
		
		img_background=(ImageView)findViewById(R.id.img_background);
		img_image=(ImageView)findViewById(R.id.img_image);
		btn_background=(RelativeLayout)findViewById(R.id.btn_background);
		btn_image=(RelativeLayout)findViewById(R.id.btn_image);
		
		image_dialog=new Dialog(Settings.this);
		image_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		image_dialog.setCancelable(false);
		image_dialog.setContentView(R.layout.image);
		
		background_dialog=new Dialog(Settings.this);
		background_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		background_dialog.setContentView(R.layout.background);
		
		
		img_image.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				image_dialog.show();
			}
		});
		
		btn_image.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				image_dialog.show();
			}
		});
		
		img_background.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(Settings.this, Background.class);
				startActivityForResult(intent, requestCode_background);
			}
		});
		
		btn_background.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(Settings.this, Background.class);
				startActivityForResult(intent, requestCode_background);
			}
		});
		
		// These buttons belong to the image dialog's layout, so they are looked up on the dialog
		// and not on the activity.
		btn_camera=(RelativeLayout)image_dialog.findViewById(R.id.btn_camera);
		btn_gallery=(RelativeLayout)image_dialog.findViewById(R.id.btn_gallery);
		btn_cancel=(RelativeLayout)image_dialog.findViewById(R.id.btn_cancel);
		
		btn_cancel.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				image_dialog.dismiss();
			}
		});
		
		
		// decodeFile returns null when the file is missing or cannot be decoded, which selects the
		// fallback drawable below.
		image=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/Android/data/com.midevex.parachutelivewallpaper/MyPhoto.png");
		
		if(image==null)
		{
			image=BitmapFactory.decodeResource(getResources(), R.drawable.defaultimage);
		}
		img_image.setImageBitmap(image);
		// Defaults to index 0 when the preference has never been written.
		int bg_id=prefs.getInt("background", 0);
		
		bg=new Integer[]{R.drawable.parachute1,R.drawable.parachute2,R.drawable.parachute3,R.drawable.parachute4,R.drawable.parachute5,R.drawable.parachute6,R.drawable.parachute7,R.drawable.parachute8,R.drawable.parachute9,R.drawable.parachute10};
		img_background.setImageResource(bg[bg_id]);
		
		btn_gallery.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				image_dialog.dismiss();
				
				// Open Gallery
				Intent i=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, requestCode_gallery);
			}
		});
		
		btn_camera.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				image_dialog.dismiss();
				// No output location is given, so the camera returns only a small bitmap in the
				// "data" extra, which onActivityResult reads.
				Intent i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(i, requestCode_camera);
			}
		});	
		
	}
	
	// ======== Display Ad ======== //

		@Override
		protected void onResume() {
			displayAd();
			super.onResume();
		}

		private void displayAd() {

			try {

				AdView adView = new AdView(Settings.this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(MainActivity.Banner_Ad_id);

				// This layout's banner container is a LinearLayout, unlike the FrameLayout on the
				// main screen.
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.banner);
				if (linearLayout.getChildCount() > 0) {
					return;
				}
				linearLayout.addView(adView);

				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);

			} catch (Exception e) {
			}

		}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		
		if(requestCode==requestCode_gallery)
		{
			// SAVE IMAGE FROM GALLERY
			
			if(resultCode==RESULT_OK && data!=null)
			{
				// The content URI is resolved to a file path through the DATA column, and the file
				// is decoded from that path. Without a path or a readable file, the shown photo stays.
				Uri selectedImage = data.getData();
		        String[] filePathColumn = { MediaStore.Images.Media.DATA };

		        Cursor cursor = getContentResolver().query(
		                   selectedImage, filePathColumn, null, null, null);
		        cursor.moveToFirst();

		        
		        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		        String picturePath = columnIndex >= 0 && cursor.getCount() > 0 ? cursor.getString(columnIndex) : null;
		        cursor.close();
		        
		        Bitmap picked=BitmapFactory.decodeFile(picturePath);
		        if(picked!=null)
		        {
		        	image=picked;
		        }
		        img_image.setImageBitmap(image);
		        
			}
			
			// This save runs whether or not a photo was picked, so a cancelled pick writes the
			// currently shown image back to MyPhoto.png.
			String dir=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.midevex.parachutelivewallpaper/";
			
			System.out.println("dir_camera:"+dir);
			
			File filepath = new File(dir);
			if(!filepath.exists())
			{
				filepath.mkdirs();
			}
			
			File file=new File(filepath, "MyPhoto.png");
			
			try
			{
				FileOutputStream out = new FileOutputStream(file);
				// PNG is lossless, so the quality value 90 does not change the output.
				image.compress(Bitmap.CompressFormat.PNG,90, out);
				
				out.flush();
				out.close();
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		else if(requestCode==requestCode_camera)
		{
			// SAVE IMAGE FROM CAMERA
			
			if(resultCode==RESULT_OK && data!=null)
			{
				// The camera bitmap replaces the current image and is written to the same file the
				// gallery path uses.
				image = (Bitmap)data.getExtras().get("data"); 
				img_image.setImageBitmap(image);
				
				String dir=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.midevex.parachutelivewallpaper/";
				
				System.out.println("dir_camera:"+dir);
				
				File filepath = new File(dir);
				if(!filepath.exists())
				{
					filepath.mkdirs();
				}
				
				File file=new File(filepath, "MyPhoto.png");
				
				try
				{
					FileOutputStream out = new FileOutputStream(file);
					image.compress(Bitmap.CompressFormat.PNG,90, out);
					
					out.flush();
					out.close();
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		else if(requestCode==requestCode_background)
		{
			// Reread regardless of the result code, so returning without a choice shows the same
			// background again.
			int bg_id=prefs.getInt("background", 0);
			
			img_background.setImageResource(bg[bg_id]);
		}
	}
	
}
