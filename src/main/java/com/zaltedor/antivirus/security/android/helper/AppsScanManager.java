/*
 * Measures network speed on a background thread and reports to the listener on the main thread.
 * The installed-app list it gathers first, each app marked by the blacklist, is only passed
 * through the start and completion callbacks. A test times a ping request and three downloads of
 * growing size from the server named in resources. Bytes and read time are added into fields that
 * drive a 20-step progress, and the times, speed, network name and date are stored in GlobalData
 * and AppPrefs. Callbacks come as onScanStarted, then onSpeedProgressUpdated with rising steps,
 * then onSpeedCompleted; no other interface method is called here.
 */
package com.zaltedor.antivirus.security.android.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.adapter.AppsListItem;
import com.zaltedor.antivirus.security.android.preferences.AppPrefs;
import com.zaltedor.antivirus.security.android.utils.GlobalData;
import com.zaltedor.antivirus.security.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Runs the speed test against the server named by the string resource speedtest_server: a ping,
 * then the timed download of a small, a medium and a big file. The work runs on a background
 * thread; the listener is called on the main thread.
 */
public class AppsScanManager {

    public interface OnActionListener {
        void onScanStarted(int appsCount);

        void onScanProgressUpdated(int current, int max, String currentPackageName, long cacheCount, int detectedThreats);

        void onScanCompleted(ArrayList<AppsListItem> apps, long cacheCount, int detectedThreats);

        void onSpeedProgressUpdated(int current);

        void onSpeedCompleted(ArrayList<AppsListItem> apps);

        void onCleanStarted();

        void onCleanCompleted(long cacheClean);
    }

    /** The progress steps of a test: the ping is the first, the downloads share the rest. */
    public static final int SPEED_STEPS = 20;
    private static final int MB = 1024 * 1024;
    /** Small, medium and big file: 11 MB in all. */
    private static final int[] FILE_SIZES = {MB, 3 * MB, 7 * MB};
    /**
     * The sum is 1 + 3 + 7 MB = 11,534,336 bytes, computed in long.
     */
    private static final long TOTAL_BYTES = (long) FILE_SIZES[0] + FILE_SIZES[1] + FILE_SIZES[2];
    /**
     * Both timeouts are in milliseconds: one for opening the connection, one for each wait on
     * data.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    private final PackageManager packageManager;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnActionListener listener;

    /**
     * bytesDone and downloadNanos add up all downloaded bytes and the time spent reading them;
     * step is the last progress step reported.
     */
    private long bytesDone;
    private long downloadNanos;
    private int step;

    private AppsScanManager(PackageManager packageManager, Context context) {
        this.packageManager = packageManager;
        this.context = context.getApplicationContext();
    }

    /** A manager for the caller; each test it runs reports to the listener set on it. */
    public static AppsScanManager getInstance(PackageManager packageManager, Context context) {
        // A fresh instance each call, so listeners and counters are not shared between callers.
        return new AppsScanManager(packageManager, context);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void speedTest() {
        // Network calls are not allowed on the main thread, so the whole test runs on a thread
        // named speed-test.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runSpeedTest();
            }
        }, "speed-test").start();
    }

    private void runSpeedTest() {
        // The app list is built on the test thread before any network call, and the same list goes
        // to both callbacks.
        final ArrayList<AppsListItem> apps = installedApps();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onScanStarted(apps.size());
                }
            }
        });
        String server = context.getString(R.string.speedtest_server);
        // -1 marks a time not measured. An IOException leaves the remaining ones at -1, which
        // millis shows as "-".
        long pingNanos = -1;
        long[] fileNanos = {-1, -1, -1};
        try {
            long start = System.nanoTime();
            // With fileSize -1 the ping's answer counts toward neither bytes nor speed.
            read(server + "ping", -1);
            pingNanos = System.nanoTime() - start;
            // The finished ping is step 1 of 20. The size shown is the first download's 1 MB, the
            // one about to start.
            reportStep(1, FILE_SIZES[0]);
            for (int i = 0; i < FILE_SIZES.length; i++) {
                start = System.nanoTime();
                // Each file's time covers the whole request, connecting included, while the speed
                // uses only read time. For example, i = 1 asks for download?bytes=3145728.
                read(server + "download?bytes=" + FILE_SIZES[i], FILE_SIZES[i]);
                fileNanos[i] = System.nanoTime() - start;
                if (i == 0) {
                    AppPrefs.setDownloadTimeSmall(context, millis(fileNanos[0]));
                }
            }
        } catch (IOException e) {
            Log.w("AppsScanManager", "Speed test stopped: " + e);
        }

        // The speed covers all bytes read, including those of a download that failed partway.
        double speed = mbitPerSecond(bytesDone, downloadNanos);
        GlobalData.PingTime = millis(pingNanos);
        GlobalData.SmallfileTime = millis(fileNanos[0]);
        GlobalData.MediumfileTime = millis(fileNanos[1]);
        GlobalData.BigfileTime = millis(fileNanos[2]);
        GlobalData.Networkname = networkName();
        GlobalData.speed_net = speed;
        GlobalData.AverageSpeed = formatSpeed(speed);
        AppPrefs.setWifiNames(context, GlobalData.Networkname);
        AppPrefs.setDownloadSpeed(context, GlobalData.AverageSpeed);
        AppPrefs.setDownloadTimeBig(context, GlobalData.BigfileTime);
        AppPrefs.setDate(context, new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeedCompleted(apps);
                }
            }
        });
    }

    /**
     * Reads the whole answer of a GET request. With fileSize >= 0 it is a download: its bytes and
     * time count towards the speed and the progress steps.
     */
    private void read(String address, int fileSize) throws IOException {
        // openConnection does not connect yet; getInputStream below sends the request.
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        try {
            // The first interval starts before getInputStream, so the first chunk's time also
            // includes connecting and waiting for the answer.
            long start = System.nanoTime();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (fileSize >= 0) {
                    bytesDone += read;
                    downloadNanos += System.nanoTime() - start;
                    start = System.nanoTime();
                    // Progress is 1 plus the share of all 11 MB read, spread over 19 steps. After
                    // 1 MB it is 1 + 19 × 1,048,576 / 11,534,336 = 1 + 1 = 2; after all bytes it
                    // is 20.
                    reportStep(1 + (int) ((SPEED_STEPS - 1) * bytesDone / TOTAL_BYTES), fileSize);
                }
            }
            in.close();
        } finally {
            // Disconnecting in finally releases the connection even when reading throws.
            connection.disconnect();
        }
    }

    /** Stores the progress for the screen and tells the listener, once per step reached. */
    private void reportStep(final int current, int fileSize) {
        // Only a step higher than the last one gets through, so further chunks within the same
        // step post nothing.
        if (current <= step) {
            return;
        }
        step = current;
        // Progress, file size and current speed are stored as text, such as "7/20", "3 MB" and
        // "12.34 Mbps".
        AppPrefs.setDownloadStep(context, current + "/" + SPEED_STEPS);
        AppPrefs.setFilesize(context, (fileSize / MB) + " MB");
        AppPrefs.setDownloadSpeed(context, formatSpeed(mbitPerSecond(bytesDone, downloadNanos)));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeedProgressUpdated(current);
                }
            }
        });
    }

    private static double mbitPerSecond(long bytes, long nanos) {
        // Bytes × 8 gives bits, and bits per nanosecond × 1000 gives megabits per second. For
        // example, 11,534,336 bytes in 2,000,000,000 ns gives 46.14. With no time yet the result
        // is 0 instead of a division by zero.
        return nanos <= 0 ? 0 : bytes * 8 * 1000.0 / nanos;
    }

    private static String formatSpeed(double mbitPerSecond) {
        return String.format(Locale.US, "%.2f Mbps", mbitPerSecond);
    }

    /** A time as "N ms", or "-" for a step that was not measured. */
    private static String millis(long nanos) {
        // For example, 1,234,567 ns becomes "1.2 ms"; Locale.US keeps the decimal point a dot.
        return nanos < 0 ? "-" : String.format(Locale.US, "%.1f ms", nanos / 1e6);
    }

    private String networkName() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active or no connected network the result is "-".
        if (info == null || !info.isConnected()) {
            return "-";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String ssid = wifi.getConnectionInfo().getSSID();
            if (ssid != null && !ssid.equals(WifiManager.UNKNOWN_SSID)) {
                // The SSID comes quoted, as "\"Office\"", and the quotes are dropped. An unknown
                // SSID falls through to the type name.
                return ssid.replace("\"", "");
            }
        }
        // The network's type name, such as "WIFI" or "MOBILE".
        return info.getTypeName();
    }

    /** The installed apps, each marked when its package is listed in blacklist_apps.xml. */
    private ArrayList<AppsListItem> installedApps() {
        Set<String> blacklist = Utils.loadBlacklist(context, "blacklist_apps.xml");
        ArrayList<AppsListItem> apps = new ArrayList<AppsListItem>();
        List<ApplicationInfo> installed = packageManager.getInstalledApplications(0);
        for (ApplicationInfo info : installed) {
            // Matching is by exact package name.
            apps.add(new AppsListItem(info.packageName, blacklist.contains(info.packageName)));
        }
        return apps;
    }
}
