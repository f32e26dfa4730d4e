package com.lannonia.droidbridge.device.android.media;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.util.MIDletSystemProperties;

import java.io.IOException;
import java.util.HashSet;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Entry point of the Android MMAPI implementation.  Its static members
 * set up the media system properties, parse encoding parameters and
 * create Player instances.
 */
public class AndroidMediaManager {
    /**
     * Log tag for this class.
     */
    private static final String TAG = "AndroidMediaManager";

    public static final String CONTENT_MID      = "audio/mid";
    public static final String CONTENT_MIDI     = "audio/midi";
    public static final String CONTENT_SP_MIDI  = "audio/sp-midi";
    public static final String CONTENT_X_MIDI   = "audio/x-midi";
    public static final String CONTENT_WAVE     = "audio/x-wav";
    public static final String CONTENT_MP3      = "audio/mpeg";
    public static final String CONTENT_AMR      = "audio/amr";
    public static final String CONTENT_3GPP     = "video/3gpp";
    public static final String CONTENT_MPEG     = "video/mpeg";
    public static final String CONTENT_MP4      = "video/mp4";
	public static final String CONTROL_PREFIX	= "javax.microedition.media.control.";
	public static final String PROTOCOL_CAPTURE	= "capture";
	public static final String PROTOCOL_FILE	= "file";

    /**
     * Lookup tables filled once by the static block below and only read afterwards.
     */
    private static HashSet<String>      supportedContentTypes;
    private static HashSet<String>      supportedProtocols;

    static {
        supportedContentTypes = new HashSet<String>();
        supportedContentTypes.add(CONTENT_MID);
        supportedContentTypes.add(CONTENT_MIDI);
        supportedContentTypes.add(CONTENT_SP_MIDI);
        supportedContentTypes.add(CONTENT_X_MIDI);
        supportedContentTypes.add(CONTENT_WAVE);
        supportedContentTypes.add(CONTENT_MP3);
        supportedContentTypes.add(CONTENT_AMR);
        supportedContentTypes.add(CONTENT_3GPP);
        supportedContentTypes.add(CONTENT_MPEG);
        supportedContentTypes.add(CONTENT_MP4);

		supportedProtocols = new HashSet<String>();
		supportedProtocols.add(PROTOCOL_CAPTURE);
		supportedProtocols.add(PROTOCOL_FILE);
	}

	/**
	 * A width or height of -1 means the value was not given in the locator.
	 */
	public static class ImageEncodingParameters {
		public String type;
		public int width;
		public int height;

		public ImageEncodingParameters() {
			width = -1;
			height = -1;
		}

		/**
		 * Copies the three fields one by one, so later changes to the copy do not change the
		 * source.
		 */
		public ImageEncodingParameters(ImageEncodingParameters params) {
			type	= params.type;
			width	= params.width;
			height	= params.height;
		}

	}

	public static class AudioEncodingParameters {
		public String format;
	}

	/**
	 * Initialize the MMAPI system.  This must be done before anyone calls
	 * the System.getProperty() function at run time to find out what things
	 * the platform supports.
	 */
    public static void initMMAPI() {
		// Values read by MIDlets through the system property lookup, so this must run before any
		// MIDlet asks for them.
		MIDletSystemProperties.setProperty("microedition.media.version", "1.2");
		MIDletSystemProperties.setProperty("supports.mixing", "false");
		MIDletSystemProperties.setProperty("supports.audio.capture", "true");
		MIDletSystemProperties.setProperty("audio.encodings", "encoding=amr");
		// video capture is not supported
		MIDletSystemProperties.setProperty("supports.video.capture", "false");
		// Cleared rather than set, so the property reads as absent instead of as an empty list.
		MIDletSystemProperties.clearProperty("video.encodings");
		// Snapshot formats come from the video recorder, so this list follows whatever that class
		// reports.
		String encodings = AndroidVideoRecorder.getSnapshotEncodings();
		MIDletSystemProperties.setProperty("video.snapshot.encodings",
				encodings);
		MIDletSystemProperties.clearProperty("streamable.contents");
    }

	/**
	 * Create a player for a particular device as specified in a URI format.
	 * Supported are device://tone, capture://video and capture://audio.
	 * 
	 * @param locator A URI string with the form
	 * 		"<protocol>://<device>?<params>".
	 * @return A media player configured for the type of content indicated by
	 * 		the locator.
	 */
    public static Player createPlayer(String locator)
		throws MediaException, IOException
	{
		// Checked before parsing so a null locator gives a MediaException rather than a failure
		// inside the parser.
		if (locator == null) {
			throw new MediaException("null locator");
		}
		AndroidLocatorParser l = new AndroidLocatorParser(locator);
		String p = l.getProtocol();
		if (p == null) {
			throw new MediaException("null protocol");
		}
		String d = l.getDevice();
		if (d == null) {
			throw new MediaException("null device");
		}
		if (p.equals("device")) {
			if (d.equals("tone")) {
				return new AndroidTonePlayer(MIDLetManager.getInstance(), l);
			}
		} else if (p.equals(PROTOCOL_CAPTURE)) {
			if (d.equals("video")) {
				return new AndroidVideoRecorder(MIDLetManager.getInstance(),
						l);
			} else if (d.equals("audio")) {
				return new AndroidAudioRecorder(MIDLetManager.getInstance(),
						l);
			}
		}
		throw new MediaException("cannot create player for " + locator);
	}

	/**
	 * Determine the encoding parameters from a locator string.
	 * 
	 * @param locator The string holding the encoding parameters.
	 * @return An ImageEncodingParameters structure with the parsed encoding
	 * 		parameters.
	 * @throws MediaException
	 */
	public static ImageEncodingParameters parseImageEncoding(String locator)
		throws MediaException
	{
		// A new parser starts at the first parameter, which the overload below relies on.
		AndroidLocatorParser l = new AndroidLocatorParser(locator);
		return parseImageEncoding(l);
	}

	/**
	 * Parse image encoding parameters from a locator object and put them
	 * into a newly created ImageEncodingParameters structure.
	 * 
	 * @param l The locator object which should have the parameters with the
	 * 		cursor at the start position.
	 * @return An ImageEncodingParameters structure with the parsed encoding
	 * 		parameters.
	 * @throws MediaException
	 */
	public static ImageEncodingParameters parseImageEncoding(
			AndroidLocatorParser l)
		throws MediaException
	{
		ImageEncodingParameters params = new ImageEncodingParameters();
		return parseImageEncoding(l, params);
	}

	/**
	 * Parse image encoding parameters from a locator object into an existing
	 * encoding parameter structure
	 * 
	 * @param l The locator object which should have the parameters with the
	 * 		cursor at the start position.
	 * @param params The existing set of image encoding parameters to update
	 * 		with new values from the locator.
	 * @return An ImageEncodingParameters structure with the parsed encoding
	 * 		parameters.
	 * @throws MediaException
	 */
	public static ImageEncodingParameters parseImageEncoding(
			AndroidLocatorParser l, ImageEncodingParameters params)
		throws MediaException
	{
		// Parameters are applied in order, so a repeated name keeps its last value, and any name
		// not handled here aborts the whole parse.
		while (l.hasMore()) {
			String name = l.getParameter();
			String value = l.getValue();
			if (name.equals("encoding")) {
				params.type = value;
			} else if (name.equals("width")) {
				try {
					// A number that is not an integer, or one outside the int range, becomes a
					// MediaException so callers only handle one exception type.
					params.width = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					throw new MediaException(e.toString());
				}
			} else if (name.equals("height")) {
				try {
					params.height = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					throw new MediaException(e.toString());
				}
			} else {
				throw new MediaException("unrecognized parameter: " + name);
			}
		}
		// Width and height must come as a pair. "width=160" alone throws, while
		// "width=160&height=120" or neither one is accepted. Only -1 counts as unset, so an
		// explicit "width=-1" is treated as missing.
		if (params.width != -1 && params.height == -1
				|| params.height != -1 && params.width == -1) {
			throw new MediaException("width and height must be specified together");
		}
		return params;
	}

	/**
	 * Parse audio encoding parameters from a string.
	 */
	public static AudioEncodingParameters parseAudioEncoding(String locator)
		throws MediaException
	{
		AndroidLocatorParser l = new AndroidLocatorParser(locator);
		return parseAudioEncoding(l);
	}

	public static AudioEncodingParameters parseAudioEncoding(
			AndroidLocatorParser l)
		throws MediaException
	{
		AudioEncodingParameters params = new AudioEncodingParameters();
		return parseAudioEncoding(l, params);
	}

	public static AudioEncodingParameters parseAudioEncoding(
			AndroidLocatorParser l, AudioEncodingParameters params)
		throws MediaException
	{
		// Only "encoding" is accepted. A repeated one overwrites the earlier value, and any other
		// name throws.
		while (l.hasMore()) {
			String name = l.getParameter();
			String value = l.getValue();
			if (name.equals("encoding")) {
				params.format = value;
			} else {
				throw new MediaException("unrecognized parameter: " + name);
			}
		}
		return params;
	}

	/**
	 * Get a list of protocols associated with a given content type, or the
	 * entire list of supported protocols if none is specified.
	 */
	public static String[] getSupportedProtocols(String contentType) {
		String[] supported;
		// A null content type returns every protocol. A known type maps only to "file", because
		// capture is not offered for file content types. An unknown type returns an empty array,
		// never null.
		if (contentType == null) {
			supported = new String[supportedProtocols.size()];
			supportedProtocols.toArray(supported);
		} else if (supportedContentTypes.contains(contentType) == true) {
			supported = new String[] { "file" };
		} else {
			supported = new String[0];
		}
		return supported;
	}

	/**
	 * Get a list of content types associated with a given protocol, or the
	 * entire list of supported content types if none is specified.
	 */
	public static String[] getSupportedContentTypes(String protocol) {
		String[] supported;
		// Every content type is served only through "file". Capture and any other protocol return
		// an empty array.
		if (protocol == null || protocol.equals("file")) {
			supported = new String[supportedContentTypes.size()];
			supportedContentTypes.toArray(supported);
		} else {
			supported = new String[0];
		}
		return supported;
	}


}
