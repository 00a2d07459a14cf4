/*
 * Checks the notification settings screen and the reminder receiver. Each summary must follow
 * changes to the default preferences while the screen is open. The receiver must post a reminder
 * only when notifications are on and the last test is older than the chosen interval in days.
 */
package com.zaltedor.antivirus.security.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.av.receivers.UpdateNotificationReceiver;
import com.zaltedor.antivirus.security.android.preferences.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndReminderTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test writes the settings screen's keys here and sees its summaries change, so both use
     * the same preferences.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void summariesFollowTheNotificationSettings() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.pref_notif_summ_enabled), screen.findPreference("pref_notification").getSummary());
        // The interval summary is "1" before any change.
        assertEquals("1", screen.findPreference("pref_notificationInterval").getSummary());
        assertNotNull(screen.findPreference("pref_installCheck"));

        // commit writes at once, and the summary changes without reopening the screen.
        settings.edit().putBoolean("pref_notification", false).commit();
        assertEquals(app.getString(R.string.pref_notif_summ_disabled), screen.findPreference("pref_notification").getSummary());
        settings.edit().putString("pref_notificationInterval", "3").commit();
        assertEquals("3", screen.findPreference("pref_notificationInterval").getSummary());
    }

    /**
     * Sets the last test time back by age and calls the receiver directly. It returns all
     * notifications posted so far, so the counts add up across calls in one test.
     */
    private int remindAfterTestAgo(long age) {
        AppPrefs.getInstance(app).setScanTime(System.currentTimeMillis() - age);
        new UpdateNotificationReceiver().onReceive(app, new Intent(app, UpdateNotificationReceiver.class));
        return shadowOf(notifications).getAllNotifications().size();
    }

    @Test
    public void reminderIsPostedWhenTheLastTestIsOlderThanTheInterval() {
        // With the 1-day interval, a minute short of a day posts nothing and a minute over a day
        // posts one.
        assertEquals(0, remindAfterTestAgo(DAY - 60000));
        assertEquals(1, remindAfterTestAgo(DAY + 60000));

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The reminder's tap intent must open ScanActivity and mark the notification as its
        // origin.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ScanActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ScanActivity.ORIGIN_SCAN_NOTIF, open.getStringExtra(ScanActivity.EXTRA_ORIGIN));
    }

    @Test
    public void reminderFollowsTheChosenIntervalAndTheSwitch() {
        // With a 3-day interval, 2 days is too recent. With the switch off even 30 days posts
        // nothing. With it back on, 3 days and a minute posts the first reminder.
        settings.edit().putString("pref_notificationInterval", "3").commit();
        assertEquals(0, remindAfterTestAgo(2 * DAY));
        settings.edit().putBoolean("pref_notification", false).commit();
        assertEquals(0, remindAfterTestAgo(30 * DAY));
        settings.edit().putBoolean("pref_notification", true).commit();
        assertEquals(1, remindAfterTestAgo(3 * DAY + 60000));
    }
}
