/*
 * Converts a tone sequence in two stages. First convertToneSequence checks the header and records
 * where each block's events begin. Then play walks the main events, recursing into blocks, and
 * tone turns each note into a note-on and note-off pair that writeEvent appends to mTrack.
 * Silences write nothing: their ticks pile up in mPendingTicks and become the delta of the next
 * event. All fields are per-conversion state reset by convertToneSequence, and the header is
 * wrapped around mTrack at the end.
 */
package com.lannonia.droidbridge.device.android.media;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.media.control.ToneControl;

/**
 * Converts a ToneControl tone sequence into a standard MIDI file (format 0, one track, channel 0).
 * A sequence is VERSION 1, an optional TEMPO and RESOLUTION, block definitions
 * (BLOCK_START n ... BLOCK_END n), then its events: notes and SILENCE with their durations,
 * PLAY_BLOCK, SET_VOLUME and REPEAT. A malformed sequence throws IllegalArgumentException.
 */
public class ToneSequenceParser {
    /** Tempo modifier: 30 x 4 = 120 beats per minute. */
    private static final int DEFAULT_TEMPO = 30;
    /** Duration units in a whole note. */
    private static final int DEFAULT_RESOLUTION = 64;

    private byte[] mSeq;
    private int mTempo;
    private int mResolution;
    /**
     * Event offset of each defined block, -1 for an undefined one.
     */
    private int[] mBlockStart;
    /**
     * Blocks currently being played, used to refuse a block that plays itself.
     */
    private boolean[] mPlaying;
    private int mVelocity;
    private int mPendingTicks;
    /**
     * Sum of all durations played, including silences and blocks, for getTotalLength.
     */
    private long mTotalUnits;
    private long mTotalLength;
    private ByteArrayOutputStream mTrack;

    public byte[] convertToneSequence(byte[] sequence) {
        if (sequence == null)
            throw new IllegalArgumentException("null tone sequence");
        mSeq = sequence;
        mTempo = DEFAULT_TEMPO;
        mResolution = DEFAULT_RESOLUTION;
        // 128 entries because block numbers are checked to lie in 0..127.
        mBlockStart = new int[128];
        mPlaying = new boolean[128];
        for (int i = 0; i < 128; i++)
            mBlockStart[i] = -1;
        mVelocity = 127;
        mPendingTicks = 0;
        mTotalUnits = 0;
        mTrack = new ByteArrayOutputStream();

        // byteAt throws IllegalArgumentException for a sequence too short to hold the header.
        if (byteAt(0) != ToneControl.VERSION || byteAt(1) != 1)
            throw new IllegalArgumentException("tone sequence must start with VERSION 1");
        int pos = 2;
        if (pos < mSeq.length && mSeq[pos] == ToneControl.TEMPO) {
            mTempo = valueAt(pos + 1, 5, 127);
            pos += 2;
        }
        if (pos < mSeq.length && mSeq[pos] == ToneControl.RESOLUTION) {
            mResolution = valueAt(pos + 1, 1, 127);
            pos += 2;
        }
        while (pos < mSeq.length && mSeq[pos] == ToneControl.BLOCK_START) {
            int block = valueAt(pos + 1, 0, 127);
            int start = pos + 2;
            pos = start;
            // events are two bytes long, REPEAT with its tone four
            while (byteAt(pos) != ToneControl.BLOCK_END) {
                if (mSeq[pos] == ToneControl.BLOCK_START)
                    throw new IllegalArgumentException("nested block definition");
                pos += mSeq[pos] == ToneControl.REPEAT ? 4 : 2;
            }
            // Refuses an empty block and a mismatched end, e.g. BLOCK_START 3 closed by BLOCK_END
            // 4.
            if (pos == start || byteAt(pos + 1) != block)
                throw new IllegalArgumentException("bad definition of block " + block);
            mBlockStart[block] = start;
            pos += 2;
        }
        if (pos >= mSeq.length)
            throw new IllegalArgumentException("tone sequence has no events");

        // tempo in microseconds per quarter note
        int usPerQuarter = 15000000 / mTempo;
        // Tempo meta event at delta 0 with three big-endian bytes; the default tempo gives
        // 15000000 / 30 = 500000.
        writeEvent(0, new int[] { 0xFF, 0x51, 3, usPerQuarter >> 16, (usPerQuarter >> 8) & 0xFF, usPerQuarter & 0xFF });
        // play halts only at BLOCK_END or the sequence end, so a shorter result means a stray
        // BLOCK_END.
        if (play(pos) != mSeq.length)
            throw new IllegalArgumentException("BLOCK_END outside a block definition");
        // Trailing silence becomes the delta of the end-of-track event, so it still counts in the
        // track's length.
        writeEvent(mPendingTicks, new int[] { 0xFF, 0x2F, 0 });
        // One whole note lasts 60000 / mTempo ms, e.g. 64 units at the defaults give 64 * 60000 /
        // (64 * 30) = 2000 ms.
        mTotalLength = mTotalUnits * 60000L / (mResolution * mTempo);

        try {
            ByteArrayOutputStream midi = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(midi);
            out.writeBytes("MThd");
            out.writeInt(6);
            // Format 0, followed by a track count of one.
            out.writeShort(0);
            out.writeShort(1);
            // a quarter note is mResolution ticks, so one duration unit is 4 ticks
            out.writeShort(mResolution);
            out.writeBytes("MTrk");
            // The track length must precede its bytes, so mTrack is complete before this point.
            out.writeInt(mTrack.size());
            mTrack.writeTo(out);
            return midi.toByteArray();
        } catch (IOException e) {
            // DataOutputStream declares IOException; it is rethrown unchecked.
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Length of the last converted sequence in milliseconds.
     */
    public long getTotalLength() {
        return mTotalLength;
    }

    /**
     * Plays the events from pos up to a BLOCK_END or the end of the sequence, and returns where
     * it stopped.
     */
    private int play(int pos) {
        while (pos < mSeq.length && mSeq[pos] != ToneControl.BLOCK_END) {
            byte event = mSeq[pos];
            // Bytes at or above SILENCE are SILENCE or a note 0..127; all commands are smaller
            // negative values.
            if (event >= ToneControl.SILENCE) {
                tone(event, valueAt(pos + 1, 1, 127));
                pos += 2;
            } else if (event == ToneControl.PLAY_BLOCK) {
                int block = valueAt(pos + 1, 0, 127);
                // An undefined block, or one already on the play stack, throws, so recursion
                // cannot loop for ever.
                if (mBlockStart[block] < 0 || mPlaying[block])
                    throw new IllegalArgumentException("cannot play block " + block);
                mPlaying[block] = true;
                play(mBlockStart[block]);
                // Cleared afterwards, so the same block may be played again later, just not inside
                // itself.
                mPlaying[block] = false;
                pos += 2;
            } else if (event == ToneControl.SET_VOLUME) {
                // Volume 0..100 is scaled to velocity 0..127, e.g. 50 gives 63.
                mVelocity = valueAt(pos + 1, 0, 100) * 127 / 100;
                pos += 2;
            } else if (event == ToneControl.REPEAT) {
                int count = valueAt(pos + 1, 2, 127);
                byte note = byteAt(pos + 2);
                if (note < ToneControl.SILENCE)
                    throw new IllegalArgumentException("REPEAT must be followed by a tone");
                int duration = valueAt(pos + 3, 1, 127);
                // The tone is emitted count times, 2 to 127.
                while (count-- > 0)
                    tone(note, duration);
                pos += 4;
            } else {
                throw new IllegalArgumentException("unexpected byte " + event + " at " + pos);
            }
        }
        return pos;
    }

    private void tone(byte note, int duration) {
        mTotalUnits += duration;
        if (note == ToneControl.SILENCE) {
            // A silence only delays the next event, e.g. SILENCE 8 then a note gives that note-on
            // a delta of 32 ticks.
            mPendingTicks += duration * 4;
            return;
        }
        // Note-on after the pending silence, then note-off duration * 4 ticks later with release
        // velocity 0x40.
        writeEvent(mPendingTicks, new int[] { 0x90, note, mVelocity });
        writeEvent(duration * 4, new int[] { 0x80, note, 0x40 });
        mPendingTicks = 0;
    }

    /**
     * Writes the delta time as a MIDI variable-length quantity, then the event bytes.
     */
    private void writeEvent(int delta, int[] bytes) {
        int shift = 28;
        // Finds the highest non-empty 7-bit group; shift 0 is handled below, so a delta of 0
        // writes one byte.
        while (shift > 0 && (delta >> shift) == 0)
            shift -= 7;
        for (; shift > 0; shift -= 7)
            mTrack.write(0x80 | ((delta >> shift) & 0x7F));
        mTrack.write(delta & 0x7F);
        for (int i = 0; i < bytes.length; i++)
            mTrack.write(bytes[i]);
    }

    private byte byteAt(int pos) {
        if (pos >= mSeq.length)
            throw new IllegalArgumentException("tone sequence ends early");
        return mSeq[pos];
    }

    private int valueAt(int pos, int min, int max) {
        // Bytes are signed, so values above 127 read as negative and fail every minimum of 0 or
        // more.
        int value = byteAt(pos);
        if (value < min || value > max)
            throw new IllegalArgumentException("value " + value + " at " + pos + " is out of " + min + ".." + max);
        return value;
    }
}
