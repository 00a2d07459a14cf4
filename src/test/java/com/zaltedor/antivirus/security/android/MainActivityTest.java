/*
 * Robolectric tests that launch MainActivity and check what it does on start and on each tap.
 * Start-up should copy the data files, set the first-run status and schedule a daily alarm. The
 * device check needs a connection, and the options menu, the floating menu and the image buttons
 * should each open their screens. Each test reads the files, preferences and started intents from
 * the same application the activity runs in. Robolectric gives every test a fresh application.
 */
package com.zaltedor.antivirus.security.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.av.receivers.UpdateNotificationReceiver;
import com.zaltedor.antivirus.security.android.preferences.AppPrefs;
import com.zaltedor.antivirus.security.android.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.widget.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is the application MainActivity runs in, so the files and preferences read here are the
     * ones the activity wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void assertOpened(Class<?> expected, Intent intent) {
        // Only the target class is compared, not the extras.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Both the action and the whole data string must match for the intent to count as opening
        // the store page.
        assertEquals("market://details?id=com.rallenia.speed.tester.android", intent.getDataString());
    }

    @Test
    public void firstLaunchCopiesTheDataFilesAndWarns_laterLaunchesCopyOnlyWhatIsMissing() throws Exception {
        launch();
        for (String name : Utils.DATA_FILES) {
            // A length above zero proves each file was copied with content, not just created.
            assertTrue(name, app.getFileStreamPath(name).length() > 0);
        }
        assertEquals("STATUS_WARNING", AppPrefs.getInstance(app).getStatus());
        assertFalse(AppPrefs.getInstance(app).getFirstRun());

        // Replaces one file with the 8 bytes of "<items/>" and deletes another. The second launch
        // must restore the deleted one and leave the changed one at exactly 8 bytes.
        FileOutputStream out = app.openFileOutput("blacklist_apps.xml", Context.MODE_PRIVATE);
        out.write("<items/>".getBytes("UTF-8"));
        out.close();
        app.deleteFile("vulnerabilities.xml");
        launch();
        assertEquals(8, app.getFileStreamPath("blacklist_apps.xml").length());
        assertTrue(app.getFileStreamPath("vulnerabilities.xml").length() > 0);
    }

    @Test
    public void dailyAlarmReachesTheRegisteredReceiver() {
        launch();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Takes the first alarm that launch scheduled. The test fails with an index error if none
        // was scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        // This is the broadcast the alarm's PendingIntent would send.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(UpdateNotificationReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Exactly one receiver answering that explicit intent shows the receiver is declared in
        // the manifest.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(fired, 0).size());
    }

    @Test
    public void checkDeviceWithoutConnectionShowsErrorDialogAndOpensNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = launch();

        main.findViewById(R.id.btn_check_device).performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.dbupdate_check), dialog.getTitleText());
        assertEquals(main.getString(R.string.no_connection), dialog.getContentText());
        // Null means the click started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        // Runs the tasks queued on the main looper, which the dialog's closing may need, before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkDeviceWithConnectionOpensTheSpeedTest() {
        // With Robolectric's default network state the check goes ahead.
        MainActivity main = launch();
        main.findViewById(R.id.btn_check_device).performClick();
        assertOpened(ScanActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** A tap dispatched through the window at the centre of the view's place on screen. */
    private static void tapOnScreen(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Turns the top-left corner into the centre. A view at (100, 40) that is 60 by 30 is
        // tapped at (130, 55).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same place make a click. Sending them through the activity
        // reaches whatever view is at that point, so the tap also proves the view is reachable on
        // screen, which performClick would not.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps iv_menu where it shows on a new main screen, checks the options menu that opens, picks an item. */
    private MainActivity pickFromMenu(int position) {
        MainActivity main = launch();
        tapOnScreen(main, main.findViewById(R.id.iv_menu));
        // The shadow lists the views added to the window manager. The last one added is taken as
        // the menu panel.
        ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
        View panel = windows.getViews().get(windows.getViews().size() - 1);
        ListView items = (ListView) findAll(panel, ListView.class).get(0);
        // The menu must hold exactly three items.
        assertEquals(3, items.getAdapter().getCount());
        // Passes the position as both the position and the id.
        items.performItemClick(items.getChildAt(position), position, position);
        return main;
    }

    @Test
    public void menuButtonOpensTheOptionsMenuWhoseItemsOpenTheirScreens() {
        // Each pickFromMenu call launches its own activity, so each intent comes from a fresh
        // screen. The rated flag must turn true only after the third item.
        assertOpened(VulnerabilitiesActivity.class, shadowOf(pickFromMenu(0)).getNextStartedActivity());
        assertOpened(LogActivity.class, shadowOf(pickFromMenu(1)).getNextStartedActivity());
        assertFalse(AppPrefs.getRatedApp(app));
        assertStorePage(shadowOf(pickFromMenu(2)).getNextStartedActivity());
        assertTrue(AppPrefs.getRatedApp(app));
    }

    @Test
    public void floatingMenuButtonsOpenTheSameScreens() {
        // The controller is kept so the test can pause and resume the screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        findAll(content, FloatingActionButton.class).get(0).performClick();
        // The main floating button opens its sub-buttons. Idling runs whatever the opening queued
        // on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> buttons = findAll(content, SubActionButton.class);
        assertEquals(3, buttons.size());

        buttons.get(0).performClick();
        assertOpened(VulnerabilitiesActivity.class, shadowOf(main).getNextStartedActivity());
        buttons.get(1).performClick();
        assertNull("a second tap waits for the screen to come back", shadowOf(main).getNextStartedActivity());
        // A pause and resume lets the buttons open a screen again.
        controller.pause().resume();
        buttons.get(1).performClick();
        assertOpened(LogActivity.class, shadowOf(main).getNextStartedActivity());
        controller.pause().resume();
        buttons.get(2).performClick();
        assertStorePage(shadowOf(main).getNextStartedActivity());
        assertTrue(AppPrefs.getRatedApp(app));
    }

    @Test
    public void imageButtonsOpenVulnerabilitiesAndLogs() {
        MainActivity main = launch();
        main.findViewById(R.id.img_check_).performClick();
        assertOpened(VulnerabilitiesActivity.class, shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.img_check_2).performClick();
        assertOpened(LogActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Searches depth-first: the view itself, then its children in index order. get(0) is the first
     * match in that order.
     */
    private static List<View> findAll(View view, Class<?> type) {
        List<View> found = new ArrayList<View>();
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
