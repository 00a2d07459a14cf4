package com.rallenia.speed.tester.android;

public final class Manifest {

    public static final class permission {
        /**
         * Permission name is prefixed with the app package so it stays unique to this app.
         */
        public static final String C2D_MESSAGE = "com.rallenia.speed.tester.android.permission.C2D_MESSAGE";
    }
}
