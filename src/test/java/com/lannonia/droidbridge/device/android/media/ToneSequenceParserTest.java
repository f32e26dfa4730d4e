/*
 * Tests ToneSequenceParser, which turns JSR-135 tone sequences into MIDI files. The first test
 * reads the MIDI back through Java Sound with notes() and compares the note-on events and the
 * total length. The second test checks that each malformed sequence makes convertToneSequence
 * throw IllegalArgumentException.
 */
package com.lannonia.droidbridge.device.android.media;

import static javax.microedition.media.control.ToneControl.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Test;

public class ToneSequenceParserTest {
    /** "note/velocity" of each note-on of the MIDI file, read back by Java Sound. */
    static List<String> notes(byte[] midi) throws Exception {
        Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(midi));
        List<String> notes = new ArrayList<String>();
        // Only the first track is read, so notes() assumes the parser writes all events to track
        // 0.
        Track track = sequence.getTracks()[0];
        for (int i = 0; i < track.size(); i++) {
            MidiEvent event = track.get(i);
            if (event.getMessage() instanceof ShortMessage
                    && ((ShortMessage) event.getMessage()).getCommand() == ShortMessage.NOTE_ON) {
                ShortMessage note = (ShortMessage) event.getMessage();
                // Each entry reads tick:key/velocity, for example 64:62/127 for D4 at full volume
                // on tick 64.
                notes.add(event.getTick() + ":" + note.getData1() + "/" + note.getData2());
            }
        }
        return notes;
    }

    @Test
    public void blocksRepeatsAndVolumeBecomeNotes() throws Exception {
        ToneSequenceParser parser = new ToneSequenceParser();
        byte[] midi = parser.convertToneSequence(new byte[] { VERSION, 1,
                BLOCK_START, 0, C4, 8, SILENCE, 8, BLOCK_END, 0,
                PLAY_BLOCK, 0, REPEAT, 2, C4 + 2, 8, SET_VOLUME, 50, PLAY_BLOCK, 0 });
        // The expected list implies each duration unit is four ticks. Block 0 plays C4 at tick 0,
        // then 32 ticks of silence. The repeated D4 (C4 + 2) sounds at 64 and 96. The second block
        // play starts at 128, with volume 50 giving velocity 63, which is 50 of 127 rounded down.
        assertEquals("[0:60/127, 64:62/127, 96:62/127, 128:60/63]", notes(midi).toString());
        // 48 sixty-fourths of a whole note at the default 120 beats per minute
        assertEquals(1500, parser.getTotalLength());
    }

    @Test
    public void malformedSequencesAreRefused() {
        // Each array breaks exactly one rule, named in its trailing comment. Any other part is
        // kept valid so that the one fault alone triggers the refusal.
        byte[][] bad = {
            { VERSION, 2, C4, 8 },                                      // version
            { VERSION, 1, TEMPO, 4, C4, 8 },                            // tempo below 5
            { VERSION, 1 },                                             // no events
            { VERSION, 1, C4, 0 },                                      // zero duration
            { VERSION, 1, C4 },                                         // cut off
            { VERSION, 1, PLAY_BLOCK, 3 },                              // undefined block
            { VERSION, 1, BLOCK_START, 0, PLAY_BLOCK, 0, BLOCK_END, 0, PLAY_BLOCK, 0 }, // plays itself
            { VERSION, 1, BLOCK_START, 0, C4, 8, BLOCK_END, 1, C4, 8 }, // wrong block end
            { VERSION, 1, C4, 8, BLOCK_END, 0 },                        // end outside a block
            { VERSION, 1, REPEAT, 1, C4, 8 },                           // repeat once
            { VERSION, 1, SET_VOLUME, 101 },                            // volume above 100
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                new ToneSequenceParser().convertToneSequence(bad[i]);
                // fail throws AssertionError, which the catch below does not take. An accepted
                // sequence therefore fails the test and names its index.
                fail("sequence " + i);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
