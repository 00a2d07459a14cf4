package com.zaltedor.antivirus.security.android.helper;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zaltedor.antivirus.security.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Walks the files on the device's storage on a background thread, counting them and reporting as
 * threats those whose name is listed in blacklist_files.xml. The listener is called on the main
 * thread; after killThreads it hears nothing more of the scan that ran.
 */
public class FilesScanManager {

    public interface OnActionListener {
        void onScanStarted();

        void onScanProgressUpdated(ScanFProgress progress);

        void onScanCompleted(Result result);
    }

    public static class ScanFProgress {
        public final int filesCount;
        public final int threatsFound;

        ScanFProgress(int filesCount, int threatsFound) {
            this.filesCount = filesCount;
            this.threatsFound = threatsFound;
        }
    }

    public static class Result {
        public final boolean success;
        /** The blacklisted files found. */
        public final List<File> files;
        public final String message;
        public final int filesCount;

        Result(boolean success, List<File> files, String message, int filesCount) {
            this.success = success;
            this.files = files;
            this.message = message;
            this.filesCount = filesCount;
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnActionListener listener;
    /** The thread of the scan that may still report; null once killed. */
    private volatile Thread scanThread;

    private FilesScanManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A manager for the caller; each scan it runs reports to the listener set on it. */
    public static FilesScanManager getInstance(Context context) {
        return new FilesScanManager(context);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void scanFiles() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        }, "files-scan");
        scanThread = thread;
        deliver(thread, new Runnable() {
            @Override
            public void run() {
                listener.onScanStarted();
            }
        });
        thread.start();
    }

    /** Stops the running scan; what it has not reported yet is dropped. */
    public void killThreads() {
        scanThread = null;
    }

    private boolean killed(Thread thread) {
        return scanThread != thread;
    }

    /** Calls the listener on the main thread, unless the scan was killed by then. */
    private void deliver(final Thread thread, final Runnable call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!killed(thread) && listener != null) {
                    call.run();
                }
            }
        });
    }

    private void scan() {
        final Thread thread = Thread.currentThread();
        File root = Environment.getExternalStorageDirectory();
        String state = Environment.getExternalStorageState();
        final Result result;
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            result = new Result(false, new ArrayList<File>(), "Storage is not readable: " + state, 0);
        } else if (root == null || !root.canRead()) {
            result = new Result(false, new ArrayList<File>(), "Storage is not readable: " + root, 0);
        } else {
            Set<String> blacklist = Utils.loadBlacklist(context, "blacklist_files.xml");
            List<File> threats = new ArrayList<File>();
            int count = walk(thread, root, blacklist, threats, 0);
            result = new Result(true, threats, null, count);
        }
        deliver(thread, new Runnable() {
            @Override
            public void run() {
                listener.onScanCompleted(result);
            }
        });
    }

    /** Counts the files below dir, collecting the blacklisted ones; returns the new count. */
    private int walk(Thread thread, File dir, Set<String> blacklist, List<File> threats, int count) {
        File[] children = dir.listFiles();
        if (children == null) {
            return count;
        }
        for (File file : children) {
            if (killed(thread)) {
                return count;
            }
            if (file.isDirectory()) {
                count = walk(thread, file, blacklist, threats, count);
                continue;
            }
            count++;
            if (blacklist.contains(file.getName())) {
                threats.add(file);
            }
            final ScanFProgress progress = new ScanFProgress(count, threats.size());
            deliver(thread, new Runnable() {
                @Override
                public void run() {
                    listener.onScanProgressUpdated(progress);
                }
            });
        }
        return count;
    }
}
