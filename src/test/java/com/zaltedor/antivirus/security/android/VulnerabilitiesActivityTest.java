/*
 * Robolectric tests of the vulnerabilities screen, which builds its list from the app's private
 * file vulnerabilities.xml. Each test writes an items document into that file through showFile and
 * only then builds the activity, so the file exists before setup reads it. The assertions check
 * the children of the ll_vulnerabilities layout, whose first child is not an entry, and the
 * visibility of the tv_novulnerabilities text.
 */
package com.zaltedor.antivirus.security.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallenia.speed.tester.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VulnerabilitiesActivityTest {

    /**
     * Wraps the given item elements in an XML declaration and an items root, encoded as UTF-8.
     * MODE_PRIVATE replaces the file left by an earlier test. An empty string gives an items
     * element with no children.
     */
    private static VulnerabilitiesActivity showFile(String items) throws Exception {
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("vulnerabilities.xml", Context.MODE_PRIVATE);
        out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><items>" + items + "</items>").getBytes("UTF-8"));
        out.close();
        return Robolectric.buildActivity(VulnerabilitiesActivity.class).setup().get();
    }

    @Test
    public void showsEachEntryWithTitleAndDescription() throws Exception {
        VulnerabilitiesActivity screen = showFile(
                "<item><title>Open Wi-Fi</title><description>Anyone can read it.</description></item>"
                + "<item><title>Old system</title><description>Missing updates.</description></item>");
        LinearLayout list = (LinearLayout) screen.findViewById(R.id.ll_vulnerabilities);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_novulnerabilities).getVisibility());
        String[] expected = {"Open Wi-Fi", "Anyone can read it.", "Old system", "Missing updates."};
        // Child 0 is not an entry, and each item adds a title view and then a description view, so
        // two items give 1 + 4 = 5 children in that order.
        assertEquals(1 + expected.length, list.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) list.getChildAt(i + 1)).getText().toString());
        }
    }

    @Test
    public void emptyFileSaysThereAreNone() throws Exception {
        VulnerabilitiesActivity screen = showFile("");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_novulnerabilities).getVisibility());
        // With no items, only the first child remains and the text saying there are none becomes
        // visible instead of staying gone.
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.ll_vulnerabilities)).getChildCount());
    }

    @Test
    public void malformedFileKeepsTheEntriesBeforeTheFault() throws Exception {
        // The second item breaks off right after its title's opening tag, so parsing fails. Three
        // children means the first child plus the first item's two views, which were added before
        // the fault and stay on screen.
        VulnerabilitiesActivity screen = showFile("<item><title>Root</title><description>Rooted.</description></item><item><title>");
        assertEquals(3, ((LinearLayout) screen.findViewById(R.id.ll_vulnerabilities)).getChildCount());
    }
}
