/*
 * Robolectric tests of the splash screen's timing. With no ad loaded, the main screen must open
 * between 7.9 and 8.1 seconds of main-looper time. Leaving the splash screen by Back must cancel
 * that navigation and stop the loading text from blinking.
 */
package com.zaltedor.antivirus.security.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rallenia.speed.tester.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void opensMainActivityAfterEightSecondsWhenNoAdIsLoaded() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // The clock moves in two steps to bracket the delay: nothing may have started at 7900 ms,
        // and after 200 ms more (8100 ms in all) the main screen must have been started and the
        // splash finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheWaitOpensNothingAndStopsTheBlinking() throws InterruptedException {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        // Back is pressed before any looper time passes. The activity is then driven through
        // pause, stop and destroy, so any delayed work it scheduled should already be removed.
        splash.onBackPressed();
        controller.pause().stop().destroy();
        // The visibility is read after destroy, so any later change could only come from blinking
        // that is still scheduled.
        View loading = splash.findViewById(R.id.tv_splash_loading);
        int visibility = loading.getVisibility();

        // The real 1.5 s sleep lets work timed by wall time run. Idling 8100 ms then goes past the
        // point at which the main screen would otherwise open.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("no blink after leaving", visibility, loading.getVisibility());
    }
}
