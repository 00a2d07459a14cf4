package com.zaltedor.antivirus.security.android.utils;

/** The results of the last speed test, filled by AppsScanManager and shown by the results screen. */
public class GlobalData {
    public static String SmallfileTime = "";
    public static String MediumfileTime = "";
    public static String BigfileTime = "";
    public static String PingTime = "";
    public static String Networkname = "";
    public static String AverageSpeed = "";
    /** The average download speed in Mbit/s. */
    public static double speed_net = 0;
}
