/*
 * Copies the scan data files from the app's assets into internal storage and reads them back as
 * lists of title and description entries. copyAssets has to run before either loader, because the
 * loaders open only internal storage. A file that is not there yet reads as an empty list.
 * loadBlacklist builds on loadLogsFromInternalStorage and keeps just the titles, for fast lookup
 * of names.
 */
package com.zaltedor.antivirus.security.android.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utils {
    /** The scan data files, shipped in assets and used from internal storage. */
    public static final String[] DATA_FILES = {
            "blacklist_apps.xml", "blacklist_files.xml", "vulnerabilities.xml", "speedtestlog.xml"};

    /** Copies each data file that internal storage does not hold yet from the assets. */
    public static void copyAssets(Context context) {
        for (String name : DATA_FILES) {
            // A file already in storage is never overwritten, even if it has been changed since it
            // was copied, so only missing files are restored.
            if (context.getFileStreamPath(name).exists()) {
                continue;
            }
            try {
                InputStream in = context.getAssets().open(name);
                OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
                try {
                    // The file is copied in 8192-byte chunks. read returns -1 only at the end of
                    // the asset, and each chunk writes just the read bytes it got.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            } catch (IOException e) {
                Log.e("Utils", "Could not copy " + name, e);
                // Removes a partly written copy. Otherwise exists() would be true on the next call
                // and the short file would be kept for good.
                context.deleteFile(name);
            }
        }
    }

    /**
     * Reads the entries of a data file in internal storage:
     * {@code <item><title>..</title><description>..</description></item>}, in file order.
     * A missing or malformed file gives the entries read before the fault.
     */
    public static List<Logs> loadLogsFromInternalStorage(Context context, String fileName) {
        // The list is made outside the try, so entries read before an exception are still
        // returned.
        List<Logs> logs = new ArrayList<Logs>();
        try {
            FileInputStream in = context.openFileInput(fileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // The values are reset after each item, so an item that lacks a tag gets null
                // rather than the previous item's value.
                String title = null;
                String description = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "title".equals(parser.getName())) {
                        // nextText moves the parser to the matching end tag, so the loop's next()
                        // carries on after this element.
                        title = parser.nextText().trim();
                    } else if (event == XmlPullParser.START_TAG && "description".equals(parser.getName())) {
                        description = parser.nextText().trim();
                    } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                        // Entries are added at each closing item tag, which keeps file order. An
                        // item with only a title gives an entry with a null description.
                        logs.add(new Logs(title, description));
                        title = null;
                        description = null;
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing file lands here too, as FileNotFoundException, and gives an empty list.
            Log.e("Utils", "Could not read " + fileName, e);
        } catch (XmlPullParserException e) {
            Log.e("Utils", "Malformed " + fileName, e);
        }
        return logs;
    }

    /** The names listed in a blacklist data file: the title of each entry. */
    public static Set<String> loadBlacklist(Context context, String fileName) {
        // A HashSet drops duplicate titles, and a null title can be held once.
        Set<String> names = new HashSet<String>();
        for (Logs entry : loadLogsFromInternalStorage(context, fileName)) {
            names.add(entry.getTitle());
        }
        return names;
    }
}
