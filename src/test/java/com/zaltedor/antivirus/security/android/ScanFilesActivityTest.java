/*
 * Puts four empty files on external storage and runs the file scan, both through ScanFilesActivity
 * and straight through FilesScanManager. Results come back through the main looper while the scan
 * runs elsewhere, so the tests sleep and idle the looper in turns until a result or a time limit.
 * Each test expects fresh storage, because the set-up asserts that it creates its folder and files
 * anew.
 */
package com.zaltedor.antivirus.security.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.helper.FilesScanManager;
import com.zaltedor.antivirus.security.android.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanFilesActivityTest {

    @Before
    public void filesOnStorage() throws Exception {
        // The scan needs the blacklist files in internal storage before it starts.
        Utils.copyAssets(RuntimeEnvironment.getApplication());
        // Mounted state lets the scan read external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File downloads = new File(root, "Download");
        // mkdirs returns true only when the folder did not exist yet, so leftover storage fails
        // the set-up.
        assertTrue(downloads.mkdirs());
        // Four files: one at the root and three in Download, all created empty.
        for (File file : new File[] {new File(root, "notes.txt"), new File(downloads, "eicar.com"),
                new File(downloads, "photo.jpg"), new File(downloads, "eicar_com.zip")}) {
            assertTrue(file.createNewFile());
        }
    }

    private static void waitFor(List<FilesScanManager.Result> results) throws InterruptedException {
        // Waits at most 200 times 20 ms, about 4 seconds. On timeout it returns quietly, and the
        // caller's get(0) then fails.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scanCountsTheFilesAndShowsResultsWithBackToMain() throws Exception {
        // Only create() runs first, so the state before the screen is visible can be checked.
        ActivityController<ScanFilesActivity> controller = Robolectric.buildActivity(ScanFilesActivity.class).create();
        ScanFilesActivity screen = controller.get();
        View wheel = screen.findViewById(R.id.pw_spinner);
        View results = screen.findViewById(R.id.ll_results);
        // Runs queued tasks one at a time, up to 50, until the spinner gets an animation. This
        // shows create alone starts it.
        for (int i = 0; i < 50 && wheel.getAnimation() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull("spinning", wheel.getAnimation());
        assertEquals(View.GONE, results.getVisibility());
        controller.start().resume().visible();
        // After the screen becomes visible, polls for up to about 4 seconds until the results
        // show.
        for (int i = 0; i < 200 && results.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // All four files are counted, including those in the subfolder.
        assertEquals("4", ((TextView) screen.findViewById(R.id.tv_appsscannedof)).getText().toString());
        assertNull("stopped", wheel.getAnimation());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_progresswheel).getVisibility());

        View back = screen.findViewById(R.id.iv_btnback);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The back button opens the main screen and finishes this one.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void blacklistedFilesAreThreats_unreadableStorageFails() throws Exception {
        final List<FilesScanManager.Result> results = new ArrayList<FilesScanManager.Result>();
        // Only completion results are collected; start and progress are ignored.
        FilesScanManager.OnActionListener listener = new FilesScanManager.OnActionListener() {
            public void onScanStarted() {
            }

            public void onScanProgressUpdated(FilesScanManager.ScanFProgress progress) {
            }

            public void onScanCompleted(FilesScanManager.Result result) {
                results.add(result);
            }
        };
        FilesScanManager scanner = FilesScanManager.getInstance(RuntimeEnvironment.getApplication());
        scanner.setOnActionListener(listener);
        scanner.scanFiles();
        waitFor(results);
        assertTrue(results.get(0).success);
        assertEquals(4, results.get(0).filesCount);
        List<String> threats = new ArrayList<String>();
        for (File file : results.get(0).files) {
            threats.add(file.getName());
        }
        // Sorted, because the order of the returned files is not relied on.
        java.util.Collections.sort(threats);
        assertEquals("[eicar.com, eicar_com.zip]", threats.toString());

        // Unmounted storage makes the next scan fail with a message. The list is cleared first so
        // waitFor waits for the new result.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        results.clear();
        scanner.scanFiles();
        waitFor(results);
        assertFalse(results.get(0).success);
        assertNotNull(results.get(0).message);
    }

    @Test
    public void backStopsTheScan() throws Exception {
        ScanFilesActivity screen = Robolectric.buildActivity(ScanFilesActivity.class).create().get();
        // Back is pressed straight after create. After a short wait the screen must be finishing
        // with its count still at "0", so the stopped scan reported no count.
        screen.onBackPressed();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals("no count reported", "0", ((TextView) screen.findViewById(R.id.tv_appsscannedof)).getText().toString());
    }
}
