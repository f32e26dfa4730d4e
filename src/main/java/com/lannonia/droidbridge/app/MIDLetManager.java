package com.lannonia.droidbridge.app;

import java.io.InputStream;

/**
 * Keeps the running MIDlet's environment. The game reads its resources through it, and the media
 * players are handed the one instance.
 */
public class MIDLetManager {
    private static final MIDLetManager instance = new MIDLetManager();

    public static MIDLetManager getInstance() {
        return instance;
    }

    /**
     * Opens a resource of the MIDlet's class path, named from its root ("/g.csr"). Returns null
     * when there is no such resource.
     */
    public static InputStream getResourceAsStream(Class aClass, String aName) {
        return aClass.getResourceAsStream(aName);
    }
}
