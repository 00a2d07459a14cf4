/*
 * Checks the counters that MetricsUtility keeps in the "metrics" preferences. A pause after a
 * flagged activity jump counts as a jump, a pause without the flag counts as a leave, and the next
 * resume starts a new session. A back press that leads to another screen is not a leave. One ad
 * created through AdsManager is shared by every new instance, and its load is counted once.
 */
package com.zaltedor.antivirus.security.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaltedor.antivirus.security.android.metrics.MetricsUtility;
import com.zaltedor.antivirus.security.android.utils.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MetricsAndAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The counters are read straight from the preferences file.
     */
    private final SharedPreferences metrics = app.getSharedPreferences("metrics", Context.MODE_PRIVATE);

    @Test
    public void aJumpIsNotALeave_aLeaveStartsANewSessionOnReturn() {
        MetricsUtility.createMetrics(app);
        // The jump flag set before the pause makes that pause count as a jump: leaves stay 0 and
        // jumps become 1.
        MetricsUtility.setActivityJump(true, app);
        MetricsUtility.onPauseMetrics(app, 0);
        assertEquals(0, metrics.getLong("leaves", 0));
        assertEquals(1, metrics.getLong("jumps", 0));

        // The same call again counts as a leave, so the flag covers only one pause.
        MetricsUtility.onPauseMetrics(app, 0);
        assertEquals(1, metrics.getLong("leaves", 0));
        MetricsUtility.onResumeMetrics(app);
        // Two sessions: one from createMetrics and one from the return after the leave.
        assertEquals(2, metrics.getLong("sessions", 0));
    }

    @Test
    public void backToAnotherScreenIsAJump() {
        ActivityController<ScanFilesActivity> scan = Robolectric.buildActivity(ScanFilesActivity.class).setup();
        scan.get().onBackPressed();
        // The pause after the back press counts as a back press, not as a leave.
        scan.pause();
        assertEquals(0, metrics.getLong("leaves", 0));
        assertEquals(1, metrics.getLong("back_presses", 0));
    }

    @Test
    public void createdAdIsSharedByEveryAdsManager() {
        new AdsManager(app).createAd();
        assertNotNull(new AdsManager(app).getAd());
        // Two fresh managers return the same object, and the load counter shows just one load.
        assertSame(new AdsManager(app).getAd(), new AdsManager(app).getAd());
        assertEquals(1, metrics.getLong("interstitial_loads", 0));
    }
}
