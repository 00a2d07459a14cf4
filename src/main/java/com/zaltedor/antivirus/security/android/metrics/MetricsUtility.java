package com.zaltedor.antivirus.security.android.metrics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records usage in a preferences file of its own: sessions and the time spent in them, screens
 * created and shown, back presses, and interstitial and banner ad events.
 *
 * A screen that opens another one in the app calls setActivityJump(true) first, so the pause that
 * follows counts as a move inside the app; any other pause counts as leaving the app, and the next
 * resume then starts a new session.
 */
public final class MetricsUtility {
    private static final String PREFS_NAME = "metrics";

    private static final String KEY_SESSIONS = "sessions";
    private static final String KEY_SESSION_START = "session_start";
    private static final String KEY_SESSION_TIME = "session_time";
    private static final String KEY_JUMP = "activity_jump";
    private static final String KEY_JUMPS = "jumps";
    private static final String KEY_LEAVES = "leaves";
    private static final String KEY_LEFT = "left_app";
    private static final String KEY_CURRENT_SCREEN = "current_screen";
    private static final String KEY_BACK_PRESSES = "back_presses";
    private static final String KEY_INTERSTITIAL_LOADS = "interstitial_loads";
    private static final String KEY_INTERSTITIAL_SHOWS = "interstitial_shows";
    private static final String KEY_INTERSTITIAL_LAST_SHOW = "interstitial_last_show";
    private static final String KEY_INTERSTITIAL_CLOSES = "interstitial_closes";
    private static final String KEY_INTERSTITIAL_LEFT = "interstitial_left_app";
    private static final String KEY_BANNER_LEFT = "banner_left_app";

    private MetricsUtility() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor count(SharedPreferences prefs, String key) {
        return prefs.edit().putLong(key, prefs.getLong(key, 0) + 1);
    }

    private static String screen(Context context) {
        return context.getClass().getSimpleName();
    }

    /** The app is launched: a new session starts. */
    public static void createMetrics(Context context) {
        SharedPreferences prefs = prefs(context);
        count(prefs, KEY_SESSIONS)
                .putLong(KEY_SESSION_START, System.currentTimeMillis())
                .putBoolean(KEY_JUMP, false)
                .putBoolean(KEY_LEFT, false)
                .apply();
    }

    public static void onCreateMetrics(Context context) {
        count(prefs(context), "created_" + screen(context)).apply();
    }

    public static void onResumeMetrics(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = count(prefs, "shown_" + screen(context))
                .putString(KEY_CURRENT_SCREEN, screen(context))
                // A jump is over once the next screen shows, even where the screen that jumped
                // (the splash screen) records no pause.
                .putBoolean(KEY_JUMP, false);
        if (prefs.getBoolean(KEY_LEFT, false)) {
            // Back from outside the app: a new session.
            editor.putLong(KEY_SESSIONS, prefs.getLong(KEY_SESSIONS, 0) + 1)
                    .putLong(KEY_SESSION_START, System.currentTimeMillis())
                    .putBoolean(KEY_LEFT, false);
        }
        editor.apply();
    }

    /**
     * @param lastInteraction time of the user's last touch on the screen, 0 when there was none;
     *                        a leave ends the session then.
     */
    public static void onPauseMetrics(Context context, long lastInteraction) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_JUMP, false)) {
            count(prefs, KEY_JUMPS).putBoolean(KEY_JUMP, false).apply();
            return;
        }
        long end = lastInteraction > 0 ? lastInteraction : System.currentTimeMillis();
        long length = Math.max(0, end - prefs.getLong(KEY_SESSION_START, end));
        count(prefs, KEY_LEAVES)
                .putLong(KEY_SESSION_TIME, prefs.getLong(KEY_SESSION_TIME, 0) + length)
                .putBoolean(KEY_LEFT, true)
                .apply();
    }

    /** Back returns to the previous screen of the app, so the pause that follows is a jump. */
    public static void onBackPressedMetrics(Context context) {
        count(prefs(context), KEY_BACK_PRESSES).putBoolean(KEY_JUMP, true).apply();
    }

    public static void setActivityJump(boolean jump, Context context) {
        prefs(context).edit().putBoolean(KEY_JUMP, jump).apply();
    }

    public static void onLoadInterstitialAd(Context context) {
        count(prefs(context), KEY_INTERSTITIAL_LOADS).apply();
    }

    public static void onShowInterstitialAd(long time, Context context) {
        count(prefs(context), KEY_INTERSTITIAL_SHOWS).putLong(KEY_INTERSTITIAL_LAST_SHOW, time).apply();
    }

    public static void onCloseInterstitialAd(Context context) {
        count(prefs(context), KEY_INTERSTITIAL_CLOSES).apply();
    }

    public static void onLeftAplicationInterstitialAd(Context context) {
        count(prefs(context), KEY_INTERSTITIAL_LEFT).apply();
    }

    public static void onLeftAplicationBannerAd(Context context) {
        count(prefs(context), KEY_BANNER_LEFT).apply();
    }
}
