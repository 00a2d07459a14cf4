package com.zaltedor.antivirus.security.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.metrics.MetricsUtility;
import com.zaltedor.antivirus.security.android.preferences.AppPrefs;

/**
 * A {@link PreferenceActivity} that presents a set of application settings.
 * This activity class is used to:
 *  -Manage user preferences from the settings screen (default PreferenceActivity behavior).
 *  -Track user interactions with the Settings screen.
 *
 */

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * These keys must match the keys declared in R.xml.preferences, or findPreference returns
	 * null.
	 */
	public static final String KEY_PREF_INSTALL_CHECK = "pref_installCheck";
	public static final String KEY_PREF_NOTIFS = "pref_notification";
	public static final String KEY_PREF_NOTIFS_INTERVAL = "pref_notificationInterval";
	/**
	 * Stays 0 until the first touch. onPause passes it to the metrics as is.
	 */
	long userInteractionTime = 0;

	// Analytics
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState)

	{

		super.onCreate(savedInstanceState);

		// Load user preferences configuration file.
		addPreferencesFromResource(R.xml.preferences);
		// Metrics.
		MetricsUtility.onCreateMetrics(this);
        // Analytics.
        configureAnalytics();

		// Update preference elements.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Does nothing. The summaries are refreshed by this activity's own listener, which is
		// registered in onResume.
		SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				// Intentionally empty.
			}
		};
		sharedPref.registerOnSharedPreferenceChangeListener(prefListener);

		// Set summary (as secondary text for each preference) depending on current value obtained from the SharedPreferences.
		Preference notificationsPref = findPreference(KEY_PREF_NOTIFS);

		// An unset key counts as enabled, matching the check in onSharedPreferenceChanged.
		if (sharedPref.getBoolean(KEY_PREF_NOTIFS, true)) {
			notificationsPref.setSummary(getString(R.string.pref_notif_summ_enabled));
		} else {
			notificationsPref.setSummary(getString(R.string.pref_notif_summ_disabled));
		}

		Preference notificationsIntervalPref = findPreference(KEY_PREF_NOTIFS_INTERVAL);
		// Shows the stored interval string unchanged; an empty summary if it was never set.
		notificationsIntervalPref.setSummary(sharedPref.getString(KEY_PREF_NOTIFS_INTERVAL, ""));
	}


/*
	 * Handle metrics user interaction.
	 */

	@Override

	public void onUserInteraction() {
		userInteractionTime = System.currentTimeMillis();
		super.onUserInteraction();
	}


    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */

	@Override
	public void onPause() {
		super.onPause();
		// Metrics.
		MetricsUtility.onPauseMetrics(this, userInteractionTime);
		// Unregister the listener set up in onResume().
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}


    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */

	@Override
	public void onResume() {
		super.onResume();
		// Metrics.
		MetricsUtility.onResumeMetrics(this);
		// Set up a listener whenever a key changes and unregister the listener when finished on onPause().
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}


    /*
     * (non-Javadoc)
     *
     * @see
     * android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences
     * , java.lang.String)
     */

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		Preference notificationsPref;

		// Only the two notification keys update summaries; the install-check key and any other key
		// are ignored.
		if (key.equals(KEY_PREF_NOTIFS)) {
			notificationsPref = findPreference(key);
			if (sharedPreferences.getBoolean(key, true)) {
				notificationsPref.setSummary(getString(R.string.pref_notif_summ_enabled));
			} else {
				notificationsPref.setSummary(getString(R.string.pref_notif_summ_disabled));
			}
		} else if (key.equals(KEY_PREF_NOTIFS_INTERVAL)) {
			notificationsPref = findPreference(key);
			notificationsPref.setSummary(sharedPreferences.getString(key, ""));
		}
	}

    /** Configured FireBase Analytics. */
	private void configureAnalytics() {
        AppPrefs.getInstance(SettingsActivity.this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Log the screen view event.
		Bundle params = new Bundle();
		mFirebaseAnalytics.logEvent("SettingsActivity screen", params);
	}

}
