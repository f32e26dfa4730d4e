package com.lannonia.droidbridge.util;

/**
 * The system properties a MIDlet reads with System.getProperty. A cleared property reads as null.
 */
public class MIDletSystemProperties {
    public static void setProperty(String key, String value) {
        System.setProperty(key, value);
    }

    public static void clearProperty(String key) {
        System.clearProperty(key);
    }
}
