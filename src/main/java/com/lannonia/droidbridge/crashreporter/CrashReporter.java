package com.lannonia.droidbridge.crashreporter;

/**
 * Reports a Throwable that ended one of the MIDlet's threads, with the thread's name and the
 * stack trace, on the error stream.
 */
public class CrashReporter {
    public static void crashReport(Throwable e) {
        System.err.println("Crash in thread " + Thread.currentThread().getName() + ":");
        e.printStackTrace();
    }
}
