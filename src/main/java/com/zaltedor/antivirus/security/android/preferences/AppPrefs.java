/*
 * Keeps the app's state in the private preferences file app_prefs. Static methods taking a Context
 * and instance methods of an AppPrefs wrapper both reach the same file, so a value set one way is
 * read back the other. Writes use apply, which updates the values in memory at once and writes
 * them to disk later. Values that were never stored read as defaults: "" for the speed-test
 * strings, 0 for times.
 */
package com.zaltedor.antivirus.security.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's stored state: first run, device status and last scan time, the rated flag, the
 * scan data version, and the progress and results of the last speed test.
 */
public class AppPrefs {
    private static final String PREFS_NAME = "app_prefs";

    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_STATUS = "status";
    private static final String KEY_SCAN_TIME = "scan_time";
    private static final String KEY_RATED_APP = "rated_app";
    private static final String KEY_VIRUS_DB_VERSION = "virus_db_version";
    private static final String KEY_FILESIZE = "filesize";
    private static final String KEY_DOWNLOAD_TIME_SMALL = "download_time_small";
    private static final String KEY_DOWNLOAD_STEP = "download_step";
    private static final String KEY_DOWNLOAD_SPEED = "download_speed";
    private static final String KEY_WIFI_NAMES = "wifi_names";
    private static final String KEY_DOWNLOAD_TIME_BIG = "download_time_big";
    private static final String KEY_DATE = "date";

    /**
     * The preferences this wrapper reads and writes, taken once at construction.
     */
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = prefs(context);
    }

    /** Every instance reads and writes the same stored values, so each call may wrap them anew. */
    public static AppPrefs getInstance(Context context) {
        // Cheap to repeat, since getSharedPreferences returns the same object for the same name
        // within a process.
        return new AppPrefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        // This "" is what every speed-test getter returns until its value is first stored.
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public boolean getFirstRun() {
        // Unset means the app has not run before, so it reads as true.
        return prefs.getBoolean(KEY_FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun) {
        prefs.edit().putBoolean(KEY_FIRST_RUN, firstRun).apply();
    }

    /** One of "STATUS_OK", "STATUS_WARNING" or "STATUS_ERROR". */
    public String getStatus() {
        return prefs.getString(KEY_STATUS, "STATUS_OK");
    }

    public void setStatus(String status) {
        prefs.edit().putString(KEY_STATUS, status).apply();
    }

    /** True when the last scan is more than a day old, or there was none. */
    public boolean getLongTimeSinceScan() {
        // A missing scan time of 0 makes the difference the whole current epoch time, so with no
        // scan this is true. A scan exactly one day old still gives false.
        return System.currentTimeMillis() - getScanTime() > DateUtils.DAY_IN_MILLIS;
    }

    public long getScanTime() {
        // Epoch milliseconds of the last scan, or 0 when there was none.
        return prefs.getLong(KEY_SCAN_TIME, 0);
    }

    public void setScanTime(long scanTime) {
        prefs.edit().putLong(KEY_SCAN_TIME, scanTime).apply();
    }

    public static void saveRatedApp(Context context, boolean rated) {
        prefs(context).edit().putBoolean(KEY_RATED_APP, rated).apply();
    }

    public static boolean getRatedApp(Context context) {
        return prefs(context).getBoolean(KEY_RATED_APP, false);
    }

    /** The date of the scan data as "dd-MM-yyyy", or "" before it was checked. */
    public static String getVirusDBVersion(Context context) {
        long version = prefs(context).getLong(KEY_VIRUS_DB_VERSION, 0);
        // The version is stored in epoch milliseconds, and 0 means unchecked. Other values format
        // as day, month and four-digit year in the device's default time zone.
        return version == 0 ? "" : new SimpleDateFormat("dd-MM-yyyy").format(new Date(version));
    }

    public static void setVirusDBVersion(Context context, long version) {
        // Any nonzero value becomes a date in getVirusDBVersion; storing 0 makes it read as ""
        // again.
        prefs(context).edit().putLong(KEY_VIRUS_DB_VERSION, version).apply();
    }

    public static String getFilesize(Context context) {
        return getString(context, KEY_FILESIZE);
    }

    public static void setFilesize(Context context, String filesize) {
        // The size of the current download as text, such as "3 MB".
        putString(context, KEY_FILESIZE, filesize);
    }

    public static String getDownloadTimeSmall(Context context) {
        return getString(context, KEY_DOWNLOAD_TIME_SMALL);
    }

    public static void setDownloadTimeSmall(Context context, String time) {
        // Time text as made by the speed test, such as "123.4 ms", or "-" when not measured.
        putString(context, KEY_DOWNLOAD_TIME_SMALL, time);
    }

    public static String getDownloadStep(Context context) {
        return getString(context, KEY_DOWNLOAD_STEP);
    }

    public static void setDownloadStep(Context context, String step) {
        // Progress text in the form "current/20".
        putString(context, KEY_DOWNLOAD_STEP, step);
    }

    public static String getDownloadSpeed(Context context) {
        return getString(context, KEY_DOWNLOAD_SPEED);
    }

    public static void setDownloadSpeed(Context context, String speed) {
        // Speed text such as "12.34 Mbps", rewritten during a test and again at its end.
        putString(context, KEY_DOWNLOAD_SPEED, speed);
    }

    public static String getWifiNames(Context context) {
        return getString(context, KEY_WIFI_NAMES);
    }

    public static void setWifiNames(Context context, String names) {
        // The network name: a Wi-Fi SSID without quotes, a network type name, or "-".
        putString(context, KEY_WIFI_NAMES, names);
    }

    public static String getDownloadTimeBig(Context context) {
        return getString(context, KEY_DOWNLOAD_TIME_BIG);
    }

    public static void setDownloadTimeBig(Context context, String time) {
        putString(context, KEY_DOWNLOAD_TIME_BIG, time);
    }

    public static String getDate(Context context) {
        return getString(context, KEY_DATE);
    }

    public static void setDate(Context context, String date) {
        // Date text in the form "dd-MM-yyyy HH:mm", written at the end of each speed test.
        putString(context, KEY_DATE, date);
    }
}
