/*
 * Shows the result screen of a network speed test. onCreate copies the timing, network-name and
 * average-speed strings held in static GlobalData fields into text views, then picks a bad,
 * average or good background and label from GlobalData.speed_net. It also wires the click
 * handlers: the vulnerabilities panel opens VulnerabilitiesActivity, the tv_anti2 text and
 * iv_anti2 image open a store listing, and the back button closes the screen, with MetricsUtility
 * told about each move to another screen. A banner ad and a Firebase screen event are set up
 * during creation, and blink() keeps tv_anti2 flashing until the activity finishes. The
 * AppsScanManager cleaning callbacks swap a progress wheel with the delete-cache panel and track
 * isCleaning.
 */
package com.zaltedor.antivirus.security.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.adapter.AppsListItem;
import com.zaltedor.antivirus.security.android.adapter.AppsUninstallListAdapter;
import com.zaltedor.antivirus.security.android.helper.AppsScanManager;
import com.zaltedor.antivirus.security.android.helper.ProgressWheel;
import com.zaltedor.antivirus.security.android.metrics.MetricsUtility;
import com.zaltedor.antivirus.security.android.preferences.AppPrefs;
import com.zaltedor.antivirus.security.android.utils.GlobalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScanResultsActivity extends Activity implements AppsScanManager.OnActionListener {
	private LinearLayout  mainLayout, llresults, llScanResultsVulns;
	private TextView tvAntivirus, tv_result_1, tvCacheTotal, tvTotalcache, tvScanElement, tvScannedOf, tvThreats, tvNoThreats, tvTimeSmall, tvTimeMedium, tvTimeBig, tvTimePing;
	private ListView mListView;
	private AppsUninstallListAdapter mAppsUninstallListAdapter = null;

	private LinearLayout llDeleteCache;
	private ImageView ivDeleteCache, ivInfoVulns;

	private ProgressWheel pWheel;
	/**
	 * True from onCleanStarted until onCleanCompleted.
	 */
	private boolean isCleaning;

	private AppsScanManager cacheManager;
	private long totalCache;
	private ImageView ivAntivirus;
	private String aux;

	// Analytics
	private FirebaseAnalytics mFirebaseAnalytics;
	private  AppPrefs preferences;

	/**
	 * Toggles tv_anti2 once a second. Each round starts a new sleeper thread, which schedules the
	 * next round, so the blinking repeats until the screen finishes.
	 */
	private void blink() {
		// The Handler binds to the calling thread's looper, the main thread when called from
		// onCreate, so the toggle below runs there; the sleeper thread itself never touches views.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				long l = 1000;
				try {
					Thread.sleep(l);
				} catch (Exception e) {
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Ends the chain once the activity is finishing; without this check a new
						// sleeper thread would keep starting every second after the screen closes.
						if (isFinishing())
							return;
						TextView txt = (TextView) findViewById(R.id.tv_anti2);
						if(txt.getVisibility() == View.VISIBLE)
							txt.setVisibility(View.INVISIBLE);
						else
							txt.setVisibility(View.VISIBLE);
						// Schedules the next round, so each second starts one new short-lived
						// thread rather than looping in a single one.
						blink();
					}
				});
			}
		}).start();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = this.getResources();
		MetricsUtility.onCreateMetrics(this);

		// Must come before every findViewById below, which would otherwise return null.
		setContentView(R.layout.activity_sresults);
		preferences=AppPrefs.getInstance(this);

		llresults = (LinearLayout) findViewById(R.id.ll_resultsanalisys);
		llScanResultsVulns = (LinearLayout) findViewById(R.id.ll_scanresultsvulns);
		llScanResultsVulns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Metrics
				MetricsUtility.setActivityJump(true, ScanResultsActivity.this);

				// MetricsUtility.setActivityJump(true, …) is called just before this start, as
				// with every other screen change in this class.
				Intent nextScreen = new Intent(ScanResultsActivity.this, VulnerabilitiesActivity.class);
				startActivity(nextScreen);
			}});
		tvAntivirus = (TextView) findViewById(R.id.tv_anti2);

		tvAntivirus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// ACTION_VIEW on a market: URI is handled by whichever installed app claims that
				// scheme; the referrer carries utm keys whose values are all empty.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.zaltedor.antivirus.security.android&referrer=utm_source%3D%26utm_medium%3D%26utm_term%3D%26utm_content%3D%26utm_campaign%3D"));
				startActivity(intent);

			}
		});
        ivAntivirus = (ImageView) findViewById(R.id.iv_anti2);
		ivAntivirus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.zaltedor.antivirus.security.android&referrer=utm_source%3D%26utm_medium%3D%26utm_term%3D%26utm_content%3D%26utm_campaign%3D"));
				startActivity(intent);
			}
		});

		/////////INITS
		initBannerAds();
		configureAnalytics();
		// Also assigns mainLayout from vulnerabilities_layout, which changeStatusLayout later
		// needs.
		createBackButton();
		tvTimeSmall =(TextView)findViewById(R.id.tv_timetotal_small);
		tvTimeMedium =(TextView)findViewById(R.id.tv_timetotal_medium);
		tvTimeBig =(TextView)findViewById(R.id.tv_timetotal_big);
		tvTimePing =(TextView)findViewById(R.id.tv_timetotal_ping);
		tvScannedOf =(TextView)findViewById(R.id.tv_appsscannedof);
		tvCacheTotal =(TextView)findViewById(R.id.tv_appscachetotal);
		tvThreats= (TextView)findViewById(R.id.tv_threats);
		tv_result_1= (TextView)findViewById(R.id.tv_result_1);

        tvThreats.setText("11 MB");
		// These strings are shown exactly as GlobalData holds them; no formatting is applied here.
		tvTimeSmall.setText(GlobalData.SmallfileTime);
		tvTimeMedium.setText(GlobalData.MediumfileTime);
		tvTimeBig.setText(GlobalData.BigfileTime);
		tvTimePing.setText(GlobalData.PingTime);
		tvScannedOf.setText(GlobalData.Networkname);
		tvCacheTotal.setText(GlobalData.AverageSpeed);

		// Below 15 is bad, 15 up to but not including 30 is average, 30 or more is good; for
		// example speed_net 20 gives bg_average and result_average.
		if(GlobalData.speed_net < 15) {
			llresults.setBackground(res.getDrawable(R.drawable.bg_bad));
			tv_result_1.setText(R.string.result_bad);
		}else if(GlobalData.speed_net >= 15 && GlobalData.speed_net < 30){
			llresults.setBackground(res.getDrawable(R.drawable.bg_average));
			tv_result_1.setText(R.string.result_average);
		}else{
			llresults.setBackground(res.getDrawable(R.drawable.bg_good));
			tv_result_1.setText(R.string.result_good);
		}


    blink();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    /** Configured FireBase Analytics. */
    private void configureAnalytics() {
        AppPrefs.getInstance(ScanResultsActivity.this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Log the screen view event.
		Bundle params = new Bundle();
		// Logs a custom event with an empty bundle each time onCreate runs, so a recreated
		// activity logs it again.
		mFirebaseAnalytics.logEvent("ScanResultActivity screen", params);
    }

	/**
	 * Relies on preferences, tv_result_1 and mainLayout already being set, since
	 * changeStatusLayout reads them. It also registers this activity with AppsScanManager and
	 * keeps the vulnerabilities panel hidden before and after that registration.
	 */
	private void initLayout(ArrayList<AppsListItem> blackApps) {
		mainLayout = (LinearLayout) findViewById(R.id.vulnerabilities_layout);

		ivInfoVulns = (ImageView) findViewById(R.id.iv_vulnsinfo);
		tvNoThreats = (TextView) findViewById(R.id.tv_nothreats);

		llresults = (LinearLayout) findViewById(R.id.ll_resultsanalisys);
		// Initialize UI on state
        changeStatusLayout();

		llScanResultsVulns = (LinearLayout) findViewById(R.id.ll_scanresultsvulns);

		llScanResultsVulns.setVisibility(View.GONE);

		// Cache
		initCacheManager();
		llScanResultsVulns.setVisibility(View.GONE);

		llScanResultsVulns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Metrics
				MetricsUtility.setActivityJump(true, ScanResultsActivity.this);

				Intent nextScreen = new Intent(ScanResultsActivity.this, VulnerabilitiesActivity.class);
				startActivity(nextScreen);
			}});
	}

	private void initBannerAds() {
		AdView adView = (AdView)this.findViewById(R.id.scanresults_adView);
		// The emulator and one fixed device id are marked as test devices, so those receive test
		// ads instead of live ones.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("BF1AAC523B45F7616AE099865B369F85")
				.build();
		adView.loadAd(adRequest);
		// The listener only reports when a banner click takes the user out of the app.
		adView.setAdListener(new AdListener() {
			public void onAdLeftApplication() {
				MetricsUtility.onLeftAplicationBannerAd(ScanResultsActivity.this);
			}
		});
	}

	private void initCacheManager() {
		// setOnActionListener routes the manager's scan, speed and clean callbacks to the methods
		// below.
		cacheManager = AppsScanManager.getInstance(getPackageManager(), this);
		cacheManager.setOnActionListener(this);
	}

	/* Sorts the apps by package name and hands them to the list adapter */
	private void fillSuspiciousAppsList(ArrayList<AppsListItem> apps) {

		// Sorts the caller's list in place, so the caller sees the new order too. Collections.sort
		// is stable, so apps with equal names keep their relative order.
		Collections.sort(apps, new AppNameComparator());
		mAppsUninstallListAdapter.setItems(apps);
	}

	// Sets the result background and text according to the measured speed
	private void changeStatusLayout() {
		// The returned status is not used here.
		preferences.getStatus();
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
		llresults.setBackgroundColor(Color.TRANSPARENT);
		Resources res = getResources();
		// Replaces the transparent color set just above with bg_normal.
		mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));

		// Thresholds here are below 5 bad, 5 up to but not including 20 average, 20 or more good;
		// for example speed_net 10 gives bg_average.
		if(GlobalData.speed_net < 5) {
			llresults.setBackgroundDrawable(res.getDrawable(R.drawable.bg_bad));
			tv_result_1.setText(R.string.result_bad);
			llresults.setVisibility(View.VISIBLE);
		}else if(GlobalData.speed_net >= 5 && GlobalData.speed_net < 20){
			llresults.setBackgroundDrawable(res.getDrawable(R.drawable.bg_average));
			tv_result_1.setText(R.string.result_average);
			llresults.setVisibility(View.VISIBLE);
		}else{
			llresults.setBackgroundDrawable(res.getDrawable(R.drawable.bg_good));
			tv_result_1.setText(R.string.result_good);
			llresults.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Compares case-insensitively, so "com.b" sorts before "Com.C".
	 */
	private class AppNameComparator implements Comparator<AppsListItem> {
		public int compare(AppsListItem left, AppsListItem right) {
			return left.getPackageName().compareToIgnoreCase(right.getPackageName());
		}
	}

	// Cache Actions
	public void onScanStarted(int appsCount) {

	}

	public void onScanProgressUpdated(int current, int max, String currentPckName, long cacheCount, int detectedThreats) {

    }

	public void onScanCompleted(ArrayList<AppsListItem> apps, long cacheCount, int detectedThreats) {

	}

	public void onSpeedProgressUpdated(int current) {

	}

	public void onSpeedCompleted(ArrayList<AppsListItem> apps) {

	}

	/**
	 * Hides the delete-cache panel and shows the spinning wheel in its place until
	 * onCleanCompleted reverses it.
	 */
	public void onCleanStarted() {
		isCleaning = true;

		// Show spinning
		llDeleteCache.setVisibility(View.GONE);
		pWheel.setVisibility(View.VISIBLE);
		pWheel.spin();
	}

	public void onCleanCompleted(long cacheSize) {
		// Show complete
		pWheel.setVisibility(View.GONE);

		llDeleteCache.setVisibility(View.VISIBLE);
		ivDeleteCache.setVisibility(View.GONE);

		// setTextSize(float) interprets 16 as scaled pixels.
		tvTotalcache.setTextSize(16);
		tvTotalcache.setText(getResources().getString(R.string.cache_is_cleaned));
		pWheel.stopSpinning();
		isCleaning = false;
	}

	/*
	 * Handle a click on the back button.
	 */
	private void createBackButton() {
		mainLayout = (LinearLayout) findViewById(R.id.vulnerabilities_layout);
		// capture our View elements
		Button btn_back = (Button) findViewById(R.id.btn_back);
		// Draws a grey glow of radius 5 with no offset behind the button text.
		btn_back.setShadowLayer(5, 0, 0, Color.parseColor("#A8A8A8"));

		// register to be told when the back button is touched
		btn_back.setOnClickListener(new View.OnClickListener() {
			// The default onBackPressed finishes this activity, returning to the previous one in
			// the task.
			public void onClick(View arg0) {
				MetricsUtility.setActivityJump(true, ScanResultsActivity.this);
				// close this activity
				onBackPressed();
			}
		});
	}
}
