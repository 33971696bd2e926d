/*
 * Holds app-wide static values: a log tag, an advertising app id and enable flag, list and grid
 * view type codes, and a column count.
 */
package com.garrovo.utils.fileorganizer;

public class Utils {
    public static boolean DEBUG;
    public static final String TAG = "FO_";
    public static final String ADS_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final boolean ADS_ENABLED = true;

    public static int TYPE_LIST = 1;
    public static int TYPE_GRID = 2;
    public static int NUM_COLUMNS;
}
