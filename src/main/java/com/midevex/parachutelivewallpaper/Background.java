/*
 * Each of the ten views in the layout is tied to its position in backgrounds. A tap saves that
 * position (0 to 9) as the "background" int, reports RESULT_OK and closes the activity. The stored
 * value is the array index, not the view id, so reordering the array changes which background a
 * saved value means.
 */
package com.midevex.parachutelivewallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Offers the ten backgrounds. The one tapped is stored as its index in the "background"
 * preference, which Settings and LiveWallpaper read.
 */
public class Background extends Activity
{
	
	// ======= Element ======= //
	
	int[] backgrounds={R.id.background1,R.id.background2,R.id.background3,R.id.background4,R.id.background5,R.id.background6,R.id.background7,R.id.background8,R.id.background9,R.id.background10};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.background);
		
		for(int i=0;i<backgrounds.length;i++)
		{
			// The anonymous listener can only capture an effectively final local, so i is copied;
			// a tap on R.id.background4 stores 3.
			final int bg_id=i;
			findViewById(backgrounds[i]).setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					// commit writes synchronously, before finish runs.
					prefs.edit().putInt("background", bg_id).commit();
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}
	
}
