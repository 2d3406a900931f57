/*
 * Checked exception with no message or cause; ShowFrameHeader throws it when the sequence header
 * settings rule out parsing a frame header.
 */
package media.codec;

public final class BitstreamParseException extends Exception {
}
