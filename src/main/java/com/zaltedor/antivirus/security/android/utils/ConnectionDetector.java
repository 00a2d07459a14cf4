package com.zaltedor.antivirus.security.android.utils;

/**
 * The type of MainActivity's connection field; the connection is checked through
 * ConectivityStatus.
 */
public class ConnectionDetector {
}
