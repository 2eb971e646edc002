/*
 * Holds the package's log tag, a logging flag and a success-code constant.
 */
package com.plugin.gamecloud;

public class Constances {

    public static String LOG_TAG = "BmCloudPlugin";

    public static boolean LOG = true;

    public static final int HTTP_CODE_SUCCESS = 1;

}
