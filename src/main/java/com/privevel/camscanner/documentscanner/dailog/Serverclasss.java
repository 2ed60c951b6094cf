/*
 * Holds mutable static strings, empty by default, and a false flag shared process-wide.
 */
package com.privevel.camscanner.documentscanner.dailog;

public class Serverclasss {
    public static String packagename = "";
    public static String iconUrl = "";
    public static String appname = "";
    public static boolean moreapploaded = false;
}
