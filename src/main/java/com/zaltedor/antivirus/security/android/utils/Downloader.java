package com.zaltedor.antivirus.security.android.utils;

import android.content.Context;

import com.zaltedor.antivirus.security.android.preferences.AppPrefs;

/** Checks the version of the scan data held in internal storage. */
public class Downloader {
    private final Context context;

    public Downloader(Context context) {
        this.context = context;
    }

    /**
     * The scan data ships in the app's assets and Utils.copyAssets puts it in internal storage, so
     * its version is the time of that copy. Stores it for AppPrefs.getVirusDBVersion and returns
     * it; 0 when the data is not there.
     */
    public long checkVersion() {
        long version = context.getFileStreamPath("blacklist_files.xml").lastModified();
        AppPrefs.setVirusDBVersion(context, version);
        return version;
    }
}
