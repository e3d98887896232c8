/*
 * Runs the launcher screen: it goes full screen, builds a pulsing scale animation and checks
 * connectivity before showing anything. When online it shows a wait dialog and polls every 500 ms
 * on the main thread for the interstitial ad, and the main views are built either after that ad is
 * closed or when polling gives up; when offline the views are built at once. Building the views
 * stores the screen size in the default preferences, wires the wallpaper chooser and settings
 * buttons, and, when online, parses an app list in the background. Back opens an exit dialog sized
 * from the stored screen size, which fills four app slots from the static appsList only when it
 * has at least four entries. A banner ad is added on each resume unless its container already
 * holds one.
 */
package com.midevex.parachutelivewallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {



	// =========== Variables ==========//

	private InterstitialAd interstitialAd;
	/**
	 * Created in onCreate and created again in initViews, so connectivity is rechecked at the
	 * moment the views are built.
	 */
	private ConnectionDetector cd;
	private String Interstitial_Ad_id = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * Set in onCreate and refreshed in initViews; onBackPressed reads it to decide whether app
	 * icons are positioned and made clickable.
	 */
	private Boolean isInternetPresent = false;
	public static String Banner_Ad_id = "YOUR_BANNER_AD_UNIT_ID";

	/**
	 * Only read in this class; the exit dialog uses the first four entries and ignores the list
	 * when it has fewer.
	 */
	public static List<App> appsList;
	private Animation animation;
	/**
	 * Zero until initViews runs; every size and margin in the exit dialog is scaled from these.
	 */
	private int screenWidth, screenHeight;

	Timer timer;
	TimerTask timerTask;
	final Handler handler = new Handler();
	/**
	 * Only changed inside the runnable posted to the main-thread handler, so ticks are counted in
	 * order.
	 */
	public int timercount;
	private ProgressDialog progressDialog;

	// ====== Element ========//

	RelativeLayout btn_settings, setWallpaper;

	private Dialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Shrinks from full size to 90% around the view's centre over 300 ms, then reverses
		// without end, so each icon it runs on pulses.
		animation = new ScaleAnimation(1, 0.9F, 1, 0.9F, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(300);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);

		// check Internet
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		// Online, the views wait for the ad or the timeout; offline, they are built now and no
		// wait dialog appears.
		if (isInternetPresent) {
			startTimer();

		} else {
			initViews();
		}

		// Assigned after startTimer has scheduled its first tick. That tick is only posted to the
		// main thread, and it runs after onCreate returns, by which time this field is set.
		interstitialAd = new InterstitialAd(MainActivity.this);
		interstitialAd.setAdUnitId(Interstitial_Ad_id);
		requestNewInterstitial();

		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {

				// The online path reaches the main screen here: closing the shown ad starts
				// loading the next one and builds the views.
				requestNewInterstitial();
				initViews();

			}
		});
	}

	private void initViews() {

		// Reached from the offline branch, the poll timeout and the ad close, and each call
		// replaces the whole content view.
		setContentView(R.layout.activity_main);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;

		setWallpaper = (RelativeLayout) findViewById(R.id.setWallpaper);

		// Save screen width & height
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();

		editor.putFloat("width", displaymetrics.widthPixels);
		editor.putFloat("height", displaymetrics.heightPixels);

		// commit writes synchronously, so the stored size is in place before the listeners below
		// can start another screen.
		editor.commit();

		setWallpaper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				interstitialAd = null;
				Intent intent = new Intent();
				// Opens the system list of installed live wallpapers rather than this app's own
				// settings.
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

				startActivity(intent);

			}
		});

		btn_settings = (RelativeLayout) findViewById(R.id.btn_settings);

		btn_settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(), Settings.class);
				startActivity(intent);

			}
		});

		// check Internet
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			// The parse runs off the main thread and only starts when a connection was found just
			// above.
			new LoadApps().execute("");
		}

	}

	// ======== Load App Interstitial ====== //

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	// ================ Load App Interstitial ================ //

	public void startTimer() {
		progressDialog = ProgressDialog.show(this, null, "please wait...", false, false);
		timer = new Timer();
		this.timercount = 0;
		this.initializeTimerTask();
		// Zero delay gives a tick at once, then one every 500 ms. The fifteenth tick, the first
		// where the count exceeds 14, lands about 14 × 500 = 7000 ms after start.
		timer.schedule(timerTask, 0, 500);
	}

	// Shows the interstitial once it is loaded; gives up after 15 ticks and shows the main views
	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			public void run() {

				// Timer ticks run on a background thread, so the ad check, the dialog and the
				// views are handled on the main thread through the handler.
				handler.post(new Runnable() {
					public void run() {

						++timercount;

						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
							// The null check keeps a cancelled timer from being cancelled again;
							// after the ad is shown, the views come from onAdClosed instead.
							if (timer != null) {
								timer.cancel();
								timer = null;
								progressDialog.dismiss();
							}

						} else if (timercount > 14) {
							if(timer != null){
							timer.cancel();
							}
							timer = null;

							progressDialog.dismiss();
							initViews();
						}
					}
				});

			}
		};
	}

	@Override
	protected void onResume() {
		// The child check inside displayAd keeps repeated resumes from stacking banners. During
		// the online wait the content view is not set yet, so the container lookup fails, the
		// exception is swallowed, and no banner is added on that resume.
		displayAd();
		super.onResume();
	}

	// Leaving during the wait stops the timer, drops its queued ticks and closes the wait dialog.
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			progressDialog.dismiss();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void displayAd() {

		try {

			AdView adView = new AdView(MainActivity.this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(Banner_Ad_id);

			FrameLayout linearLayout = (FrameLayout) findViewById(R.id.banner);
			if (linearLayout.getChildCount() > 0) {
				return;
			}
			linearLayout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

		} catch (Exception e) {
		}

	}

	/**
	 * Returns false when the parse throws anything and true otherwise.
	 */
	class LoadApps extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				// The address comes from the apps.xml.url system property and falls back to the
				// built-in default when that property is unset.
				String xmlUrl = System.getProperty("apps.xml.url", "http://apps.example/apps.xml");

				new XmlDataParser().parseXmlData(xmlUrl);

			} catch (Exception e) {

				return false;
			}

			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
		}

	}

	/**
	 * Replaces the default back behaviour: the dialog cannot be cancelled, so the activity
	 * finishes only through its exit button.
	 */
	@Override
	public void onBackPressed() {

		try {

			interstitialAd = null;

			customDialog = new Dialog(MainActivity.this);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setContentView(R.layout.exit_layout);
			customDialog.setCancelable(false);
			customDialog.show();

			RelativeLayout root = (RelativeLayout) customDialog.findViewById(R.id.rootLayout);
			LinearLayout appsbg = (LinearLayout) customDialog.findViewById(R.id.appsbg);
			ImageView cancel = (ImageView) customDialog.findViewById(R.id.cancel);
			ImageView exitButton = (ImageView) customDialog.findViewById(R.id.exit);
			ImageView app1 = (ImageView) customDialog.findViewById(R.id.app1);
			ImageView app2 = (ImageView) customDialog.findViewById(R.id.app2);
			ImageView app3 = (ImageView) customDialog.findViewById(R.id.app3);
			ImageView app4 = (ImageView) customDialog.findViewById(R.id.app4);

			TextView app1Name = (TextView) customDialog.findViewById(R.id.app1name);
			TextView app2Name = (TextView) customDialog.findViewById(R.id.app2name);
			TextView app3Name = (TextView) customDialog.findViewById(R.id.app3name);
			TextView app4Name = (TextView) customDialog.findViewById(R.id.app4name);

			if (appsList != null) {

				// With fewer than four entries the names keep whatever the layout gives them.
				if (appsList.size() >= 4) {
					app1Name.setText(appsList.get(0).getAppName());
					app2Name.setText(appsList.get(1).getAppName());
					app3Name.setText(appsList.get(2).getAppName());
					app4Name.setText(appsList.get(3).getAppName());
				}
			}

			// Sizes are scaled from a 480 × 800 reference; on a 1080 × 1920 screen the root
			// becomes 1080·450/480 = 1012 by 1920·750/800 = 1800 after integer division.
			int width = (screenWidth * 450) / 480;
			int height = (screenHeight * 750) / 800;

			FrameLayout.LayoutParams rootImage = new FrameLayout.LayoutParams(width, height);
			root.setLayoutParams(rootImage);

			// The exit button sits at (60, 450) and is 300 × 115 in reference units, and the
			// cancel button below it sits at (60, 550) and is 125 high. At 1080 px wide both are
			// 675 px wide with a 135 px left margin.
			int cancelwidth = (screenWidth * 300) / 480;
			int cancelheight = (screenHeight * 115) / 800;

			int cancelxlocation = (screenWidth * 60) / 480;
			int cancelylocation = (screenHeight * 450) / 800;

			RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(cancelwidth, cancelheight);
			cancelParams.setMargins(cancelxlocation, cancelylocation, 0, 0);
			exitButton.setLayoutParams(cancelParams);

			cancelwidth = (screenWidth * 300) / 480;
			cancelheight = (screenHeight * 125) / 800;

			cancelxlocation = (screenWidth * 60) / 480;
			cancelylocation = (screenHeight * 550) / 800;

			cancelParams = new RelativeLayout.LayoutParams(cancelwidth, cancelheight);
			cancelParams.setMargins(cancelxlocation, cancelylocation, 0, 0);
			cancel.setLayoutParams(cancelParams);

			// Side margins are a fiftieth of the width, 21 px on a 1080 px screen, and the height
			// is width/1.1.
			int appContainerMarginLeft = screenWidth / 50;
			int appContainerMarginRight = screenWidth / 50;
			RelativeLayout.LayoutParams appsbgParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth / 1.1));
			appsbgParams.setMargins(appContainerMarginLeft, 0, appContainerMarginRight, 0);
			appsbg.setLayoutParams(appsbgParams);

			if (isInternetPresent) {

				// The icons form a 2 × 2 grid in which the second column is shifted by half the
				// width. On 1080 × 1920 each icon is 360 × 384 with a 54 px left margin; the first
				// row starts at 120 px and the second at 120 + 384 = 504 px.
				int appwidth = screenWidth / 3;
				int appheight = screenHeight / 5;
				int appMarginLeft = screenWidth / 20;
				RelativeLayout.LayoutParams app1Params = new RelativeLayout.LayoutParams(appwidth, appheight);
				app1Params.setMargins(appMarginLeft, screenWidth / 9, 0, 0);
				app1.setLayoutParams(app1Params);

				RelativeLayout.LayoutParams app2Params = new RelativeLayout.LayoutParams(appwidth, appheight);
				app2Params.setMargins(appMarginLeft + screenWidth / 2, screenWidth / 9, 0, 0);
				app2.setLayoutParams(app2Params);

				RelativeLayout.LayoutParams app3Params = new RelativeLayout.LayoutParams(appwidth, appheight);
				app3Params.setMargins(appMarginLeft, (screenWidth / 9) + (screenHeight / 5), 0, 0);
				app3.setLayoutParams(app3Params);

				RelativeLayout.LayoutParams app4Params = new RelativeLayout.LayoutParams(appwidth, appheight);
				app4Params.setMargins(appMarginLeft + screenWidth / 2, (screenWidth / 9) + (screenHeight / 5), 0, 0);
				app4.setLayoutParams(app4Params);
			}

			int textwidth = screenWidth / 3;
			int textheight = screenHeight / 5;
			// The first row of names sits 15 px from the top and the second at screenHeight/2.1,
			// 914 px on a 1920 px screen.
			int nameMarginLeft = screenWidth / 25;

			RelativeLayout.LayoutParams app1NameParams = new RelativeLayout.LayoutParams(textwidth, textheight);
			app1NameParams.setMargins(nameMarginLeft, 15, 0, 0);
			app1Name.setLayoutParams(app1NameParams);

			RelativeLayout.LayoutParams app2NameParams = new RelativeLayout.LayoutParams(textwidth, textheight);
			app2NameParams.setMargins(nameMarginLeft + screenWidth / 2, 15, 0, 0);
			app2Name.setLayoutParams(app2NameParams);

			RelativeLayout.LayoutParams app3NameParams = new RelativeLayout.LayoutParams(textwidth, textheight);
			app3NameParams.setMargins(nameMarginLeft, (int) (screenHeight / 2.1), 0, 0);
			app3Name.setLayoutParams(app3NameParams);

			RelativeLayout.LayoutParams app4NameParams = new RelativeLayout.LayoutParams(textwidth, textheight);
			app4NameParams.setMargins(nameMarginLeft + screenWidth / 2, (int) (screenHeight / 2.1), 0, 0);
			app4Name.setLayoutParams(app4NameParams);

			if (appsList != null) {

				if (appsList.size() >= 4) {

					app1.setImageBitmap(appsList.get(0).getImage());
					app2.setImageBitmap(appsList.get(1).getImage());
					app3.setImageBitmap(appsList.get(2).getImage());
					app4.setImageBitmap(appsList.get(3).getImage());

					// One animation instance drives all four icons, so they pulse together.
					app1.startAnimation(animation);
					app2.startAnimation(animation);
					app3.startAnimation(animation);
					app4.startAnimation(animation);

				}

			}

			if (isInternetPresent) {
				if (appsList != null) {
					if (appsList.size() >= 4) {
						// Handlers are attached only when online with at least four apps. Each one
						// checks the list size again at click time before opening that app's URL
						// with ACTION_VIEW.
						app1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								if (appsList != null) {
									if (appsList.size() >= 1) {
										Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appsList.get(0)
												.getAppUrl()));
										startActivity(i);
									}
								}
							}
						});

						app2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								if (appsList != null) {
									if (appsList.size() >= 2) {
										Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appsList.get(1)
												.getAppUrl()));
										startActivity(i);
									}
								}
							}
						});

						app3.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								if (appsList != null) {
									if (appsList.size() >= 3) {
										Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appsList.get(2)
												.getAppUrl()));
										startActivity(i);
									}
								}
							}
						});

						app4.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								if (appsList != null) {
									if (appsList.size() >= 4) {
										Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appsList.get(3)
												.getAppUrl()));
										startActivity(i);
									}
								}
							}
						});
					}
				}
			}

			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					customDialog.dismiss();
				}
			});

			exitButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The dialog is dismissed before finish so it is closed before the activity
					// goes away.
					customDialog.dismiss();
					finish();

				}
			});
		} catch (Exception e) {
		}

	}

}
