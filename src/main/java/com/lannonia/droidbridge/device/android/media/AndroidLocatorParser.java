package com.lannonia.droidbridge.device.android.media;

import java.util.Vector;

import javax.microedition.media.MediaException;

/**
 * Splits a media locator "<protocol>://<device>?<name>=<value>&..." into its parts. A string
 * without "://" is taken as parameters alone ("encoding=jpeg&width=160"), with no protocol or
 * device. The parameters are walked in order: getParameter names the current one, getValue returns
 * its value and moves on to the next.
 */
public class AndroidLocatorParser {
    private String mProtocol;
    private String mDevice;
    private final Vector<String> mNames = new Vector<String>();
    private final Vector<String> mValues = new Vector<String>();
    private int mIndex;

    public AndroidLocatorParser(String locator) throws MediaException {
        String params = locator;
        int sep = locator.indexOf("://");
        if (sep >= 0) {
            // an empty protocol or device is left null
            if (sep > 0)
                mProtocol = locator.substring(0, sep);
            String rest = locator.substring(sep + 3);
            int query = rest.indexOf('?');
            String device = query < 0 ? rest : rest.substring(0, query);
            if (device.length() > 0)
                mDevice = device;
            params = query < 0 ? "" : rest.substring(query + 1);
        }
        int from = 0;
        while (from < params.length()) {
            int end = params.indexOf('&', from);
            if (end < 0)
                end = params.length();
            String param = params.substring(from, end);
            int eq = param.indexOf('=');
            if (eq <= 0)
                throw new MediaException("malformed parameter: " + param);
            mNames.addElement(param.substring(0, eq));
            mValues.addElement(param.substring(eq + 1));
            from = end + 1;
        }
    }

    public String getProtocol() {
        return mProtocol;
    }

    public String getDevice() {
        return mDevice;
    }

    public boolean hasMore() {
        return mIndex < mNames.size();
    }

    public String getParameter() {
        return mNames.elementAt(mIndex);
    }

    public String getValue() {
        return mValues.elementAt(mIndex++);
    }
}
