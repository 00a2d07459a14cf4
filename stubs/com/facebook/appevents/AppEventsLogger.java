/*
 * Stand-in for the Facebook SDK's AppEventsLogger (not served here): app activation is written
 * to the log only.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activate " + context.getClass().getSimpleName());
    }

    public static void deactivateApp(Context context) {
        Log.d("AppEventsLogger", "deactivate " + context.getClass().getSimpleName());
    }
}
