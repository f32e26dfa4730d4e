import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * This class is used to access the locale dependent strings.
 */
class Texts {
    public StringBuffer stringBuffer = new StringBuffer();

    public final String STRING_BIN = "/g.csr";
    final Hashtable hashedStrings = new Hashtable();

    /**
     * Converts the UTF-8 byte sequence from aBytes to a string and returns it.
     * 
     * @param aBytes byte array containing the UTF-8 byte sequence
     * @return the string containing the converted content of aBytes
     */
    String fromUTF8(byte[] aBytes) {
        // Output can be no longer than the input, since each char takes at least one byte.
        int nLength = aBytes.length;
        char[] chars = new char[nLength];

        int nCharCode;
        int nCount = 0;

        // Decodes 1 to 3 byte sequences. For example, E2 82 AC gives (2<<12)|(2<<6)|0x2C = 0x20AC.
        // A sequence cut off at the end of the array throws an index exception.
        for (int i = 0; i < nLength; i++) {
            nCharCode = (((int)aBytes[i]) & 0xff);
            if (nCharCode >= 0x80) { // outside of the ASCII 7bit range
                if (nCharCode >= 0xE0) {// three byte sequence
                    i++;
                    nCharCode = ((nCharCode & 0xf) << 12) | ((((int)aBytes[i]) & 0x3f) << 6);
                    i++;
                    nCharCode = (nCharCode | (((int)aBytes[i]) & 0x3f));
                    // check if it is the BOM
                    if (nCharCode != 0xfeff) {
                        chars[nCount++] = (char)nCharCode ;
                    }
                } else { // two byte sequence
                    i++;
                    nCharCode = ((nCharCode & 0x1f) << 6) | (((int)aBytes[i]) & 0x3f);
                    chars[nCount++] = (char)nCharCode;
                }
                // 4 or more bytes sequences are not supported
            } else {
                chars[nCount++] = (char)nCharCode;
            }
        }
        return new String(chars, 0, nCount);
    }


    /**
     * Reads the resource through the default-charset reader, then re-encodes and decodes it as
     * UTF-8 into stringBuffer. Returns false if reading failed, but the buffer is still decoded
     * from whatever was read.
     */
    final boolean loadTextResource(String resName) {
        boolean loaded = false;
        stringBuffer.setLength(0);
        try {
            // Load one localization file
            InputStream is = MIDLetManager.getResourceAsStream(getClass(), resName);
            InputStreamReader isr = new InputStreamReader(is);
            int ch = isr.read();
            while (ch != -1) {
                stringBuffer.append((char)ch);
                ch = isr.read();
            }
            isr.close();
            loaded = true;
            System.gc();
        } catch (Throwable e) {
            // do nothing
        }
        // Decode UTF-8 into the string buffer
        String tmpString = fromUTF8(stringBuffer.toString().getBytes());
        stringBuffer.setLength(0);
        stringBuffer.append(tmpString);
        // run the garbage collector to clean up the memory
        System.gc();
        return loaded;
    }

    /**
     * This method is used to get a string from the given resources by the given ID.
     * 
     * @param aID the ID of the string that will be returned
     */
    final String getString(String aID) {
        // The file is an int count followed by that many key/value pairs in readUTF form. It is
        // reopened and scanned linearly on every call. Returns the trimmed value, or null if the
        // key is absent or reading fails.
        InputStream is = null;
        try {
            is = MIDLetManager.getResourceAsStream(getClass(), STRING_BIN);

            DataInputStream dis = new DataInputStream(is);

            int i = dis.readInt();

            while (i-- > 0) {
                String key = dis.readUTF();

                String value = dis.readUTF();

                if (key.equals(aID)) {
                    return value.trim();
                }
            }
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable e) {
                // ignore
            }
        }

        return null;
    }

    /**
     * This method is used to get a string from the given resources by the given ID.
     * The string is hashed so getting the string again is faster.
     * 
     * @param aID the ID of the string that will be returned
     */
    final String getHashedString(String aID) {
        String value;
        // Only the first lookup of an id reads the file; later ones come from the table.
        if (hashedStrings.containsKey(aID)) {
            value = (String)hashedStrings.get(aID);
        } else {
            value = getString(aID);
            // an absent id gives null, which the table cannot hold
            if (value != null)
                hashedStrings.put(aID, value);
        }
        return value;
    }
}
