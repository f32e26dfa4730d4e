/*
 * Stand-in for JSR-135's javax.microedition.media.TimeBase, which MicroEmulator's MIDP library does
 * not hold and no registry serves. Only the type is used: AndroidTonePlayer has no time base of
 * its own and answers null.
 */
package javax.microedition.media;

public interface TimeBase {
}
