/*
 * Main screen of the app. On creation it schedules a daily broadcast to
 * UpdateNotificationReceiver, copies the scan data files from the assets when any is missing, and
 * settles the stored status. It then wires the scan button, the image buttons, a circular floating
 * menu and the options menu to the scan, vulnerabilities and log screens and to the store page,
 * and loads an interstitial ad. The isScanClicked flag is shared by the scan button and the
 * floating menu so a screen is not launched twice, and onResume clears it. MetricsUtility calls
 * mark the lifecycle steps, the ad events and each jump to another screen.
 */
package com.zaltedor.antivirus.security.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.widget.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.av.receivers.UpdateNotificationReceiver;
import com.zaltedor.antivirus.security.android.metrics.MetricsUtility;
import com.zaltedor.antivirus.security.android.preferences.AppPrefs;
import com.zaltedor.antivirus.security.android.utils.ConectivityStatus;
import com.zaltedor.antivirus.security.android.utils.ConnectionDetector;
import com.zaltedor.antivirus.security.android.utils.Downloader;
import com.zaltedor.antivirus.security.android.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {
	private static int LOADING_TIME_OUT = 5000;
	private InterstitialAd interstitialAds;

	private ImageView ivStatus, ivMenu;
	private ImageView ivButtonStatus, ivScanBtn;
	private ImageView ivButtonOptions;
	private ImageView ivOptionsBtn, ivResultsBtn, UpdateButton;
	private LinearLayout mainLayout;
	private TextView tvStatus;
	private TextView tvStatusDesc;
	private TextView tvLastScan;
	private TextView tvVirusDB;
	private Animation zoomInOut;
	private AppPrefs preferences;
	private String layoutStatus;
	/**
	 * Set just before a guarded click starts another screen, so further taps are ignored until
	 * onResume clears it when this screen returns.
	 */
	private boolean isScanClicked;
	private int dbUpdatedFlag = 0;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Time of the latest touch or key event, handed to the metrics call in onPause.
	 */
	long userInteractionTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// alarm service initialisation
		startRepeatingNotification();
		MetricsUtility.onCreateMetrics(this);
		this.setContentView(R.layout.activity_main);
		// Preferences must be loaded before initLayout, which reads and rewrites the stored
		// status.
		this.preferences = AppPrefs.getInstance(this);
		this.layoutStatus = "STATUS_OK";
		this.isScanClicked = false;
		// copy the scan files from the assets if any is missing
		checkScanfiles();

		// initLayout must run before initButtons, which attaches a listener to ivOptionsBtn, a
		// view looked up only in initLayout.
		this.initLayout();
		this.initButtons();



		this.initInterstitialAds();


	}

	@Override
	public void onUserInteraction() {
		// Runs for every touch, key or trackball event sent to this activity, before the event is
		// handled.
		this.userInteractionTime = System.currentTimeMillis();
		super.onUserInteraction();
	}

	@Override
	public void onPause() {
		super.onPause();
		// metrics call
		MetricsUtility.onPauseMetrics(this, userInteractionTime);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from a screen started by a guarded click re-enables the scan button and the
		// floating menu.
		this.isScanClicked = false;
		// metrics call
		MetricsUtility.onResumeMetrics(this);
		// The stored status may have changed on the screen just left, so the background is checked
		// again here.
		this.refreshStatusLayout();
	}



	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Creates the interstitial with the ad unit id from resources and starts loading it at once,
	 * logging the load to metrics first.
	 */
	private void initInterstitialAds() {
		this.interstitialAds = new InterstitialAd(this);
		this.interstitialAds.setAdUnitId(this.getString(R.string.admob_interstitial_id));


		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// The emulator and the device named by the hashed ID string below receive test ads instead
		// of live ones.
		adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		adRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");

		final AdRequest adr = adRequestBuilder.build();
		MetricsUtility.onLoadInterstitialAd(this);
		this.interstitialAds.loadAd(adr);

		// Only closing the ad and leaving the app through it are reported to metrics, and a
		// finished load does nothing.
		this.interstitialAds.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}
			@Override
			public void onAdClosed() {
				MetricsUtility.onCloseInterstitialAd(MainActivity.this);
			}
			@Override
			public void onAdLeftApplication() {
				MetricsUtility.onLeftAplicationInterstitialAd(MainActivity.this);
			}

		});
	}




	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every handled item returns true. Unknown ids go to the superclass, which returns false
		// for items it does not handle.
		switch (item.getItemId()) {
		case R.id.menu_checkvulnerabilities:
			MetricsUtility.setActivityJump(true, this);
			final Intent nextScreen = new Intent(this, VulnerabilitiesActivity.class);
			this.startActivity(nextScreen);
			break;
		case R.id.menu_logs:
			MetricsUtility.setActivityJump(true, this);
			final Intent nextScreen1 = new Intent(this, LogActivity.class);
			this.startActivity(nextScreen1);
			break;
		case R.id.menu_rateus:
			MetricsUtility.setActivityJump(true, this);
			this.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ this.getApplicationContext().getPackageName())));
			// The rated flag is saved as soon as the store page is opened, whether or not the user
			// goes on to rate the app.
			AppPrefs.saveRatedApp(this, true);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Builds a floating button in the top right corner with three sub buttons for vulnerabilities,
	 * logs and rating. They fan out on a quarter arc from -180 to -270 degrees, with a radius from
	 * the radius_medium dimension, so they open to the left of and below the corner.
	 */
	private void newmenulayout(){
		
		// Set up the item button.
		final ImageView UpdateButton = new ImageView(this);
        UpdateButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_moreoverflow_normal_holo_dark));

        // The overflow icon becomes the content of the main floating button. This local view hides
        // the UpdateButton field of the same name.
        FloatingActionButton actionButton = new FloatingActionButton.Builder(this)
                .setPosition(FloatingActionButton.POSITION_TOP_RIGHT)
                .setContentView(UpdateButton)
                .build();
        // Set up the sub buttons.
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        
        
        
        // One builder is reused for all three sub buttons. Each build() call makes a new button
        // holding the view just set.
        ImageView itemIcon = new ImageView(this);
        itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.toptip));
        SubActionButton button1 = itemBuilder.setContentView(itemIcon).build();
        // Each sub button is sized 100 by 100 pixels, so its size on screen changes with display
        // density.
        FloatingActionButton.LayoutParams params = new FloatingActionButton.LayoutParams(100, 100);
        button1.setLayoutParams(params);

        ImageView itemIcon2 = new ImageView(this);
        itemIcon2.setImageDrawable(getResources().getDrawable(R.drawable.results));
        SubActionButton button2 = itemBuilder.setContentView(itemIcon2).build();
        FloatingActionButton.LayoutParams param2 = new FloatingActionButton.LayoutParams(100, 100);
        button2.setLayoutParams(param2);
        

        ImageView itemIcon3 = new ImageView(this);
        itemIcon3.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_star48));
        SubActionButton button3 = itemBuilder.setContentView(itemIcon3).build();
        FloatingActionButton.LayoutParams params3 = new FloatingActionButton.LayoutParams(100,100);
        button3.setLayoutParams(params3);

        // Build the menu with the three sub buttons on a quarter arc
        FloatingActionMenu actionMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(button1)
                .addSubActionView(button2)
                .addSubActionView(button3)                
                .setStartAngle(-180)  
                .setEndAngle(-270)
                .setRadius(getResources().getDimensionPixelSize(R.dimen.radius_medium))
                .attachTo(actionButton)
                .build();

        // Listen clicks on each menu button.
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Same guard as the main scan button. The first tap sets the flag, so a quick
            	// second tap cannot open a second copy of the screen.
            	if(!isScanClicked){
                    isScanClicked = true;
                    
                    MetricsUtility.setActivityJump(true, MainActivity.this);
        			Intent nextScreen = new Intent(MainActivity.this, VulnerabilitiesActivity.class);
        			
        			startActivity(nextScreen);}
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(!isScanClicked){
                    isScanClicked = true;

                    MetricsUtility.setActivityJump(true, MainActivity.this);
                    Intent nextScreen = new Intent(MainActivity.this, LogActivity.class);
                    startActivity(nextScreen);
                    }
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
            	if(!isScanClicked){
                isScanClicked = true;
                MetricsUtility.setActivityJump(true, MainActivity.this);
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + getApplicationContext().getPackageName())));
                // As in the options menu, opening the store page marks the app as rated.
                AppPrefs.saveRatedApp(MainActivity.this, true);}

            }

        });
	
	}
	
	private void initLayout() {
		this.mainLayout = (LinearLayout) this.findViewById(R.id.main_layout);

		this.ivStatus = (ImageView) this.findViewById(R.id.iv_status);
		this.tvStatus = (TextView) this.findViewById(R.id.tv_status_title);
		this.tvStatusDesc = (TextView) this.findViewById(R.id.tv_status_desc);
		this.ivButtonStatus = (ImageView) this.findViewById(R.id.img_check);
		this.ivButtonOptions = (ImageView) this.findViewById(R.id.img_check_);
		ivOptionsBtn = (ImageView) findViewById(R.id.img_check_);
		ivResultsBtn = (ImageView) findViewById(R.id.img_check_2);
		
		this.newmenulayout();
		
		// On the first launch the status starts as a warning, and the first-run flag is cleared so
		// this happens only once.
		if (this.preferences.getFirstRun()) {
			this.preferences.setFirstRun(false);
			this.preferences.setStatus("STATUS_WARNING");
		}
		// A long gap since the last scan lowers the status to a warning unless it is already an
		// error. For example, STATUS_OK becomes STATUS_WARNING, but STATUS_ERROR stays as it is.
		if (this.preferences.getLongTimeSinceScan()
				&& !"STATUS_ERROR".equals(this.preferences.getStatus())) {
			this.preferences.setStatus("STATUS_WARNING");
		}
		if (this.preferences.getScanTime() != 0) {
			final Resources res = this.getResources();
			final SimpleDateFormat ft = new SimpleDateFormat(
					"dd-MM-yyyy");
			final Date date = new Date(this.preferences.getScanTime());
		}
		this.changeStatusLayout();
	}

	private void checkScanfiles() {
		try{
			// Each open only tests that a file exists in private storage, and the stream is closed
			// at once.
			openFileInput("blacklist_apps.xml").close();
			openFileInput("blacklist_files.xml").close();
			openFileInput("vulnerabilities.xml").close();
			openFileInput("speedtestlog.xml").close();
		}catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.d("tag", "File not found");
			// The first missing file throws, so the files after it are not checked, and the whole
			// asset set is handed to Utils.copyAssets.
			Utils.copyAssets(this);
		}catch (IOException e) {
			// Any other I/O error, for example on close, is only printed and no copy is made.
			e.printStackTrace();
		}
	}

	// Status layout change

	private void changeStatusLayout(){
		// Runs at the end of initLayout, after the first-run and long-time-since-scan rules have
		// settled the stored status.
		String status = this.preferences.getStatus();
		// Clears any colour before the drawable is applied.
		this.mainLayout.setBackgroundColor(Color.TRANSPARENT);
		final Resources res = this.getResources();
		this.mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
	}


	private void refreshStatusLayout() {
		Resources res;
		final String st = this.preferences.getStatus();
		// layoutStatus is set to STATUS_OK in onCreate. A stored status of STATUS_WARNING, for
		// example, differs from it, so the background is reapplied.
		if (!this.layoutStatus.equals(st)) {
			this.mainLayout.setBackgroundColor(Color.TRANSPARENT);
			res = this.getResources();
			this.mainLayout.setBackgroundDrawable(res
					.getDrawable(R.drawable.bg_normal));
		}
	}
	




	private void initButtons() {
		// The scan entry point. It opens ScanActivity only when a connection is present and no
		// guarded click is pending.
		final LinearLayout btnCheckDevice = (LinearLayout) this.findViewById(R.id.btn_check_device);
		btnCheckDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				if (!MainActivity.this.isScanClicked) {

					// With no connection the dialog leaves isScanClicked false, so the user can tap
					// again once online.
					if (ConectivityStatus.getConnectivityStatus(MainActivity.this) == ConectivityStatus.TYPE_NOT_CONNECTED) {
						// An error-style dialog whose confirm button just cancels it. The scan
						// screen is not started.
						final SweetAlertDialog sDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);
						sDialog.setTitleText(MainActivity.this.getString(R.string.dbupdate_check)).setContentText(MainActivity.this.getString(R.string.no_connection))
								.setConfirmText(MainActivity.this.getString(R.string.ok))
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.cancel();
									}
								}).show();
					}
					else
					{
						// The flag is set before startActivity, so a second tap while the new
						// screen is opening does nothing.
						MainActivity.this.isScanClicked = true;
						MetricsUtility.setActivityJump(true, MainActivity.this);
						final Intent nextScreen = new Intent(MainActivity.this,
								ScanActivity.class);
						MainActivity.this.startActivity(nextScreen);

					}
				}
			}
		});
		ivResultsBtn = (ImageView) findViewById(R.id.img_check_2);
	
		// Unlike the scan button, this button and the results button below do not check
		// isScanClicked, so repeated taps each start a new activity.
		this.ivOptionsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				MetricsUtility.setActivityJump(true, MainActivity.this);
				
				final Intent nextScreen = new Intent(MainActivity.this, VulnerabilitiesActivity.class);
 				MainActivity.this.startActivity(nextScreen);
 		
			}
		});
		this.ivResultsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				MetricsUtility.setActivityJump(true, MainActivity.this);
				final Intent nextScreen = new Intent(MainActivity.this,
						LogActivity.class);
				MainActivity.this.startActivity(nextScreen);
		
			}
		});
		
		
		
		this.ivScanBtn = (ImageView) this.findViewById(R.id.img_check);
		this.zoomInOut = AnimationUtils.loadAnimation(this,
				R.anim.scale_up_down);
		this.ivScanBtn.startAnimation(this.zoomInOut);

		this.ivMenu = (ImageView) this.findViewById(R.id.iv_menu);
		this.ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				// Shows the menu inflated in onCreateOptionsMenu. Choices from it go through
				// onOptionsItemSelected.
				MainActivity.this.openOptionsMenu();
			}
		});

	}

    private void startRepeatingNotification(){
        /* Retrieve a PendingIntent that will perform a broadcast */
        Intent myIntent = new Intent(MainActivity.this, UpdateNotificationReceiver.class);
        // Request code 0 and flags 0 match the same PendingIntent on every call, so the alarm set
        // below replaces the earlier one and repeated onCreate calls do not stack alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager)MainActivity.this.getSystemService(Context.ALARM_SERVICE);
		
		/* 
		 * Time related parameters
		 */
        long notifyTimeInterval = AlarmManager.INTERVAL_DAY;

        // RTC alarms do not wake a sleeping device. The first trigger is due now and later ones
        // about a day apart, and because the alarm is inexact the system may shift each one to
        // batch alarms together.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), notifyTimeInterval, pendingIntent);//repeats everyday
           }

	/**
	 * Checks the virus database version off the main thread, then shows the stored version on the
	 * UI thread.
	 */
	private class DownloadFilesTask extends AsyncTask<Void, Integer, Long> {
		@Override
		protected Long doInBackground(final Void... params) {
			final Downloader downloader = new Downloader(MainActivity.this);
			// Runs on a background thread because the Downloader version check may do network
			// work. Its Long result is not used in onPostExecute.
			return downloader.checkVersion();
		}

		@Override
		protected void onPostExecute(final Long result) {
			// Reads the version from preferences rather than from the result, so it shows whatever
			// the Downloader has stored there.
			MainActivity.this.tvVirusDB.setText(AppPrefs.getVirusDBVersion(MainActivity.this));
		
		}
	}
}
