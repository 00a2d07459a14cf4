/*
 * Holds one installed app's package name and blacklist flag, and writes them to and reads them
 * from a Parcel.
 */
package com.zaltedor.antivirus.security.android.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/** An installed app, and whether its package is in the blacklist. */
public class AppsListItem implements Parcelable {
    private final String packageName;
    private final boolean isBlackListedApp;

    public AppsListItem(String packageName, boolean isBlackListedApp) {
        this.packageName = packageName;
        this.isBlackListedApp = isBlackListedApp;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean getIsBlackListedApp() {
        return isBlackListedApp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        // The flag goes as an int, 1 or 0, after the string; createFromParcel must read them in
        // this same order.
        dest.writeInt(isBlackListedApp ? 1 : 0);
    }

    public static final Creator<AppsListItem> CREATOR = new Creator<AppsListItem>() {
        @Override
        public AppsListItem createFromParcel(Parcel in) {
            // Reads the string and then the int, matching writeToParcel; any int other than 1
            // becomes false.
            return new AppsListItem(in.readString(), in.readInt() == 1);
        }

        @Override
        public AppsListItem[] newArray(int size) {
            return new AppsListItem[size];
        }
    };
}
