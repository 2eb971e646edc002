/*
 * Holds one static boolean, shared process-wide and false until set.
 */
package com.plugin.commonlibrary;

public class NewsManange {

    public static boolean isDialog;
}
