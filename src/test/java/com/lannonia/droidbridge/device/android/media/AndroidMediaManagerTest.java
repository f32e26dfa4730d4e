/*
 * Drives the bridge's MMAPI players on Android under Robolectric: tone sequences, capture players,
 * parsing of locators and encodings, and the supported protocol and content-type lists. Each
 * player test adds one listener that appends event names to a list, so the expected lists hold
 * every event in order. Robolectric's media player reports 2000 ms for any content, and time only
 * moves when a test idles the main looper, so the asserted media times are exact.
 */
package com.lannonia.droidbridge.device.android.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The bridge's MMAPI layer as a MIDlet uses it, on Android under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class AndroidMediaManagerTest {
    private final List<String> events = new ArrayList<String>();
    /**
     * Only the event name is kept; JUnit makes a new instance for each test, so each test starts
     * with an empty list.
     */
    private final PlayerListener listener = (player, event, data) -> events.add(event);

    @Before
    public void contentLastsTwoSeconds() {
        // host stand-in setting: Robolectric's MediaPlayer plays any file for 2000 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void initMMAPISetsWhatSystemGetPropertyAnswers() {
        // The property is set beforehand to show that initMMAPI removes it.
        System.setProperty("video.encodings", "encoding=mpeg");
        AndroidMediaManager.initMMAPI();
        assertEquals("1.2", System.getProperty("microedition.media.version"));
        assertEquals("true", System.getProperty("supports.audio.capture"));
        assertEquals("false", System.getProperty("supports.video.capture"));
        assertEquals("encoding=amr", System.getProperty("audio.encodings"));
        assertEquals("encoding=jpeg", System.getProperty("video.snapshot.encodings"));
        assertNull(System.getProperty("video.encodings"));
        assertNull(System.getProperty("streamable.contents"));
    }

    @Test
    public void aToneSequencePlaysAsMidi() throws Exception {
        Player player = AndroidMediaManager.createPlayer("device://tone");
        player.addPlayerListener(listener);
        player.realize();
        // Loop count 2 plays the 2 s sequence twice, which the second start below relies on.
        player.setLoopCount(2);
        ToneControl tone = (ToneControl) player.getControl("ToneControl");
        // a quarter note, a quarter rest and a half note at 120 beats per minute: 2 s
        tone.setSequence(new byte[] { ToneControl.VERSION, 1, ToneControl.TEMPO, 30, ToneControl.RESOLUTION, 64,
                ToneControl.C4, 16, ToneControl.SILENCE, 16, ToneControl.C4 + 4, 32 });
        assertEquals(2000000L, player.getDuration());
        assertEquals(Player.REALIZED, player.getState());

        VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
        // The level starts at 100 and muting keeps it at 40; each of the two changes posts
        // VOLUME_CHANGED.
        assertEquals(100, volume.getLevel());
        assertEquals(40, volume.setLevel(40));
        volume.setMute(true);
        assertTrue(volume.isMuted());
        assertEquals(40, volume.getLevel());

        player.prefetch();
        assertEquals(Player.PREFETCHED, player.getState());
        player.start();
        assertEquals(Player.STARTED, player.getState());
        // Idling 1000 ms advances playback by one second, so the stopped player reports 1000000
        // µs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        player.stop();
        assertEquals(Player.PREFETCHED, player.getState());
        assertEquals(1000000, player.getMediaTime());
        assertEquals(500000, player.setMediaTime(500400));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500000, player.getMediaTime());

        player.start();
        // From 0.5 s, 1.6 s more passes the 2 s end of the first loop, so the second loop is
        // playing. 2 s more ends it, and the player drops back to PREFETCHED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("the second of two loops plays", Player.STARTED, player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Player.PREFETCHED, player.getState());
        player.close();
        assertEquals(Player.CLOSED, player.getState());
        assertEquals(Arrays.asList(PlayerListener.VOLUME_CHANGED, PlayerListener.VOLUME_CHANGED,
                PlayerListener.STARTED, PlayerListener.STOPPED, PlayerListener.STARTED,
                PlayerListener.END_OF_MEDIA, PlayerListener.END_OF_MEDIA, PlayerListener.CLOSED), events);
    }

    @Test
    public void deallocateLetsAToneSequenceBeReplaced() throws Exception {
        Player player = AndroidMediaManager.createPlayer("device://tone");
        player.addPlayerListener(listener);
        player.realize();
        ToneControl tone = (ToneControl) player.getControl("ToneControl");
        byte[] sequence = { ToneControl.VERSION, 1, ToneControl.C4, 16 };
        tone.setSequence(sequence);
        player.prefetch();
        // Deallocating a prefetched player returns it to REALIZED and posts no event.
        player.deallocate();
        assertEquals(Player.REALIZED, player.getState());

        // Starting straight from REALIZED is accepted and plays.
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Player.STARTED, player.getState());
        assertEquals(500000, player.getMediaTime());
        // Deallocating a started player stops it, which posts STOPPED, and keeps its media time.
        player.deallocate();
        assertEquals(Player.REALIZED, player.getState());
        assertEquals("the media time is kept", 500000, player.getMediaTime());
        assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.STOPPED), events);
        // Once the player is back in REALIZED, setSequence is accepted again.
        tone.setSequence(sequence);
        assertEquals(Player.REALIZED, player.getState());
    }

    /** Runs a capture player through its life and returns the events it posted. */
    private List<String> lifecycle(String locator) throws Exception {
        Player player = AndroidMediaManager.createPlayer(locator);
        player.addPlayerListener(listener);
        player.realize();
        assertEquals(Player.REALIZED, player.getState());
        player.prefetch();
        player.start();
        assertEquals(Player.STARTED, player.getState());
        player.stop();
        assertEquals(Player.PREFETCHED, player.getState());
        // The player is closed while started, and the expected list shows CLOSED directly after
        // STARTED.
        player.start();
        player.close();
        assertEquals(Player.CLOSED, player.getState());
        return events;
    }

    @Test
    public void theCapturePlayersRecordAndClose() throws Exception {
        List<String> expected = Arrays.asList(PlayerListener.STARTED, PlayerListener.STOPPED,
                PlayerListener.STARTED, PlayerListener.CLOSED);
        assertEquals(expected, lifecycle("capture://audio?encoding=amr"));
        // The list is shared with the first run, so it is cleared before the second.
        events.clear();
        assertEquals(expected, lifecycle("capture://video?encoding=jpeg&width=160&height=120"));
    }

    @Test
    public void badLocatorsThrowMediaException() throws Exception {
        // Each of these must throw MediaException: null, no scheme, an empty or unknown device,
        // tone with a parameter, a file locator, and capture locators with another encoding or no
        // encoding.
        String[] bad = { null, "tone", "device://", "device://tone?rate", "device://radio", "file://tune.mid",
                "capture://audio?encoding=pcm", "capture://video?encoding=png", "capture://video?width=160" };
        for (String locator : bad) {
            try {
                AndroidMediaManager.createPlayer(locator);
                fail(locator);
            } catch (MediaException expected) {
            }
        }
    }

    @Test
    public void encodingsAreParsedAndCheckedAsAWhole() throws Exception {
        AndroidMediaManager.ImageEncodingParameters image =
                AndroidMediaManager.parseImageEncoding("encoding=jpeg&width=160&height=120");
        assertEquals("jpeg", image.type);
        assertEquals(160, image.width);
        assertEquals(120, image.height);
        // A repeated key takes its last value, and a width that is not given reads as -1.
        image = AndroidMediaManager.parseImageEncoding("encoding=png&encoding=jpeg");
        assertEquals("the last value counts", "jpeg", image.type);
        assertEquals(-1, image.width);
        assertEquals("amr", AndroidMediaManager.parseAudioEncoding("encoding=amr").format);

        String[] badImage = { "width=160", "height=120&encoding=jpeg", "width=1.5&height=2", "quality=80" };
        for (String encoding : badImage) {
            try {
                AndroidMediaManager.parseImageEncoding(encoding);
                fail(encoding);
            } catch (MediaException expected) {
            }
        }
        try {
            AndroidMediaManager.parseAudioEncoding("encoding=amr&rate=8000");
            fail();
        } catch (MediaException expected) {
        }
    }

    @Test
    public void protocolsAndContentTypesAnswerEachOther() {
        List<String> protocols = Arrays.asList(AndroidMediaManager.getSupportedProtocols(null));
        // Without a filter there are exactly two protocols, in any order. audio/amr is served only
        // by file, and an unknown type by none.
        assertTrue(protocols.size() == 2 && protocols.containsAll(Arrays.asList("capture", "file")));
        assertArrayEquals(new String[] { "file" }, AndroidMediaManager.getSupportedProtocols("audio/amr"));
        assertEquals(0, AndroidMediaManager.getSupportedProtocols("text/plain").length);
        // Ten content types in all: all ten are served by file and none by capture.
        assertEquals(10, AndroidMediaManager.getSupportedContentTypes(null).length);
        assertEquals(10, AndroidMediaManager.getSupportedContentTypes("file").length);
        assertEquals(0, AndroidMediaManager.getSupportedContentTypes("capture").length);
    }
}
