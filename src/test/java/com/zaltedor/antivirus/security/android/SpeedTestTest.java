/*
 * Runs the speed test in ScanActivity against a local HTTP server started by the test, then opens
 * the results screen with the intent ScanActivity sent. It checks what the results screen and
 * LogActivity show from GlobalData. Other tests cover a test with no server, the rating bands and
 * the results-screen buttons. Any server started is stopped after each test.
 */
package com.zaltedor.antivirus.security.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallenia.speed.tester.android.R;
import com.sun.net.httpserver.HttpServer;
import com.zaltedor.antivirus.security.android.preferences.AppPrefs;
import com.zaltedor.antivirus.security.android.utils.GlobalData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import speedtest.server.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    /**
     * Stays null in tests that start no server.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // Zero stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs ScanActivity until it opens the next screen, and opens that screen. */
    private static ScanResultsActivity runSpeedTest(boolean reachable) throws InterruptedException {
        // reachable only picks the expected values; whether the server is up depends on the
        // caller.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ProgressBar progress = (ProgressBar) scan.findViewById(R.id.pb_optimize);
        Intent next = null;
        // Polls for up to 600 times 50 ms, about 30 seconds, until ScanActivity starts the next
        // screen.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(scan).getNextStartedActivity();
        }
        assertNotNull("the test ends", next);
        assertEquals(ScanResultsActivity.class.getName(), next.getComponent().getClassName());
        // A finished test shows 100, "20/20" and "7 MB". One that cannot reach the server stops at
        // 5, "Starting..." and "0 Mbps".
        assertEquals(reachable ? 100 : 5, progress.getProgress());
        assertEquals(reachable ? "20/20" : "Starting...", text(scan, R.id.tv_appsscannedof));
        assertEquals(reachable ? "7 MB" : "0 Mbps", text(scan, R.id.tv_threats));
        assertTrue(scan.isFinishing());
        // The results screen is built from the intent ScanActivity sent, so any extras reach it.
        return Robolectric.buildActivity(ScanResultsActivity.class, next).setup().get();
    }

    @Test
    public void measuresAgainstTheServerAndShowsResultsThenLogs() throws Exception {
        // The server starts on its default port, the one the test expects ScanActivity to reach.
        server = SpeedTestServer.start(SpeedTestServer.DEFAULT_PORT);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network with a set SSID gives the results and log screens a network
        // name to show.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ScanResultsActivity results = runSpeedTest(true);

        assertTrue(GlobalData.speed_net > 0);
        for (int id : new int[] {R.id.tv_timetotal_ping, R.id.tv_timetotal_small, R.id.tv_timetotal_medium, R.id.tv_timetotal_big}) {
            // Each time must have one decimal and " ms", such as "12.3 ms".
            assertTrue(text(results, id), text(results, id).matches("\\d+\\.\\d ms"));
        }
        assertEquals(GlobalData.AverageSpeed, text(results, R.id.tv_appscachetotal));
        assertTrue(GlobalData.AverageSpeed.endsWith(" Mbps"));
        assertEquals("HomeNet", text(results, R.id.tv_appsscannedof));
        // Uses the app's bands: below 15 is bad, below 30 is average, otherwise good. A speed of
        // 22.4 expects average.
        int rating = GlobalData.speed_net < 15 ? R.string.result_bad : GlobalData.speed_net < 30 ? R.string.result_average : R.string.result_good;
        assertEquals(results.getString(rating), text(results, R.id.tv_result_1));

        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        assertEquals("HomeNet", text(log, R.id.txt_log1_1));
        assertEquals(GlobalData.AverageSpeed, text(log, R.id.txt_log1_2));
        assertEquals(GlobalData.BigfileTime, text(log, R.id.txt_log1_3));
        // The log's first row holds the name, the average, the big-file time and a date such as
        // "05-03-2024 14:07".
        assertTrue(text(log, R.id.txt_log1_4).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
    }

    @Test
    public void unreachableServerStillEndsTheTestAndKeepsAStoredError() throws Exception {
        // A stale error status, read back from storage as the app's next start reads it.
        File stored = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/app_prefs.xml");
        // Creates the preferences folder so the file can be written where the app looks for it.
        assertTrue(stored.getParentFile().mkdirs());
        Files.write(stored.toPath(), "<map><string name=\"status\">STATUS_ERROR</string></map>".getBytes(StandardCharsets.UTF_8));
        ScanResultsActivity results = runSpeedTest(false);
        // The failed test leaves the stored error status as it was. The times show "-", the
        // average shows "0.00 Mbps" and the rating is bad.
        assertEquals("STATUS_ERROR", AppPrefs.getInstance(results).getStatus());
        assertEquals("-", text(results, R.id.tv_timetotal_ping));
        assertEquals("-", text(results, R.id.tv_timetotal_big));
        assertEquals("0.00 Mbps", text(results, R.id.tv_appscachetotal));
        assertEquals(results.getString(R.string.result_bad), text(results, R.id.tv_result_1));
    }

    private static void assertRating(double speed, int text, int background) {
        // Sets the speed directly; the results screen, built without an intent, reads it from
        // GlobalData.
        GlobalData.speed_net = speed;
        ScanResultsActivity results = Robolectric.buildActivity(ScanResultsActivity.class).setup().get();
        assertEquals(results.getString(text), text(results, R.id.tv_result_1));
        // Also checks which drawable the analysis background was made from.
        assertEquals(background, shadowOf(results.findViewById(R.id.ll_resultsanalisys).getBackground()).getCreatedFromResId());
    }

    @Test
    public void ratingBandsChangeAt15And30() {
        // Lower bounds count: 15 is already average and 30 is already good.
        assertRating(14.99, R.string.result_bad, R.drawable.bg_bad);
        assertRating(15, R.string.result_average, R.drawable.bg_average);
        assertRating(29.99, R.string.result_average, R.drawable.bg_average);
        assertRating(30, R.string.result_good, R.drawable.bg_good);
    }

    @Test
    public void resultsScreenButtonsDoWhatTheySay() throws InterruptedException {
        ScanResultsActivity results = Robolectric.buildActivity(ScanResultsActivity.class).setup().get();
        results.findViewById(R.id.tv_anti2).performClick();
        Intent store = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names a package and goes on with parameters after '&'.
        assertTrue(store.getDataString().startsWith("market://details?id=com.zaltedor.antivirus.security.android&"));
        results.findViewById(R.id.iv_anti2).performClick();
        // The image button opens the same link.
        assertEquals(store.getDataString(), shadowOf(results).getNextStartedActivity().getDataString());

        results.findViewById(R.id.ll_scanresultsvulns).performClick();
        assertEquals(VulnerabilitiesActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        results.findViewById(R.id.btn_back).performClick();
        assertTrue(results.isFinishing());
        // Records the visibility, waits 1.5 seconds and runs queued tasks. An unchanged value
        // means the blinking stopped once the screen finished.
        int visibility = results.findViewById(R.id.tv_anti2).getVisibility();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no blink after leaving", visibility, results.findViewById(R.id.tv_anti2).getVisibility());
    }
}
