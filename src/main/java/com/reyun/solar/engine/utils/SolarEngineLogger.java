/*
 * Prints tagged lines, debug to standard output and errors to standard error.
 */
package com.reyun.solar.engine.utils;

public class SolarEngineLogger {
    public static void debug(String tag, String msg) {
        System.out.println(tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        System.err.println(tag + ": " + msg);
    }
}
