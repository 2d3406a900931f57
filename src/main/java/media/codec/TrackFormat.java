/*
 * Immutable record of one track's format: id, format details, frame size and maximum size, pixel
 * ratio, rotation, bitrate, audio sample rate and channel count, and encoder delay and padding.
 * Values are stored exactly as passed, with no validation or defaults, so unset values must be
 * encoded by the caller.
 */
package media.codec;

public final class TrackFormat {
    public final int bitrate;
    public final FormatInfo formatInfo;
    public final int height;
    public final int maxHeight;
    public final int maxWidth;
    public final float pixelRatio;
    public final int rotationDegrees;
    public final int sampleRate;
    public final int channelCount;
    public final int trackId;
    public final int width;
    public final int encoderDelay;
    public final int encoderPadding;

    public TrackFormat(int trackId, FormatInfo formatInfo, int width, int height, int maxWidth, int maxHeight, int sampleRate, int channelCount, float pixelRatio, int bitrate, int rotationDegrees, int encoderDelay, int encoderPadding) {
        this.trackId = trackId;
        this.formatInfo = formatInfo;
        this.width = width;
        this.height = height;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.pixelRatio = pixelRatio;
        this.bitrate = bitrate;
        this.rotationDegrees = rotationDegrees;
        this.encoderDelay = encoderDelay;
        this.encoderPadding = encoderPadding;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }
}
