/*
 * Holds the SDK version constants and a mutable debug flag that StaticsConfigure.setLogEnabled
 * sets.
 */
package com.solrinia.statics.constants;

public class StaticsConfig {

    public static final int SDK_VERSION_CODE = 1;

    public static final String SDK_VERSION_NAME = "2.0.0";

    public static boolean DEBUG = false;

}
