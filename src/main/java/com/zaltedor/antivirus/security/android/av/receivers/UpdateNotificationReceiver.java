/*
 * Posts a reminder notification that opens the scan screen, unless notifications are off in the
 * settings or the last scan lies within the chosen number of days. Settings come from the default
 * shared preferences and the scan time from AppPrefs. On Android 8 and later the notification
 * channel is created before the builder uses it.
 */
package com.zaltedor.antivirus.security.android.av.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.ScanActivity;
import com.zaltedor.antivirus.security.android.SettingsActivity;
import com.zaltedor.antivirus.security.android.preferences.AppPrefs;

/**
 * Fired by MainActivity's daily alarm: reminds the user to run a new test when notifications are
 * on and the last test is older than the chosen interval (in days, one when unset).
 */
public class UpdateNotificationReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "test_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications count as on when the setting was never stored.
        if (!settings.getBoolean(SettingsActivity.KEY_PREF_NOTIFS, true)) {
            return;
        }
        // The setting is stored as a string of days. For "3" the interval is 3 × 86,400,000 =
        // 259,200,000 ms.
        long interval = Long.parseLong(settings.getString(SettingsActivity.KEY_PREF_NOTIFS_INTERVAL, "1")) * DateUtils.DAY_IN_MILLIS;
        // With no scan stored the scan time is 0, so the difference is the whole current epoch
        // time and the reminder is posted.
        if (System.currentTimeMillis() - AppPrefs.getInstance(context).getScanTime() < interval) {
            return;
        }

        Intent scan = new Intent(context, ScanActivity.class);
        scan.putExtra(ScanActivity.EXTRA_ORIGIN, ScanActivity.ORIGIN_SCAN_NOTIF);
        // Starting an activity from a receiver's context needs a new task.
        scan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent already made with
        // request code 0.
        PendingIntent open = PendingIntent.getActivity(context, 0, scan,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every reminder.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notif_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_status_ok)
                .setContentTitle(context.getString(R.string.notif_title))
                .setContentText(context.getString(R.string.notif_text))
                .setContentIntent(open)
                .setAutoCancel(true);
        // A fixed id means a new reminder replaces one still shown instead of adding another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
