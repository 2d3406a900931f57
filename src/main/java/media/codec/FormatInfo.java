package media.codec;

/**
 * Holds the format details that a track description refers to.
 */
public final class FormatInfo {
}
