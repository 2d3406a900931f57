/*
 * Decides from the start of a type-3 or type-6 payload whether a frame may be referenced by later
 * frames. The header is read against the settings in a SequenceHeader, and BitstreamParseException
 * is thrown for settings it does not parse. The result is true when the frame refreshes at least
 * one slot. Frames that are not shown count as referenced.
 */
package media.codec;

import assertions.Preconditions;
import bits.ByteBitReader;
import java.nio.ByteBuffer;

public final class ShowFrameHeader {

    public final boolean referenced;

    /**
     * Sets the result directly, with no parsing.
     */
    public ShowFrameHeader(boolean referenced) {
        this.referenced = referenced;
    }

    public ShowFrameHeader(SequenceHeader sequenceHeader, TypedPayload typedPayload) throws BitstreamParseException {
        int refreshFlags;
        int type = typedPayload.type;
        ByteBuffer byteBuffer = typedPayload.data;
        Preconditions.checkArgument(type == 6 || type == 3);
        // At most 28 bits are read below, which fits in the 4 bytes copied; the copy is taken
        // through a read-only view, so the caller's buffer position is unchanged.
        int length = Math.min(4, byteBuffer.remaining());
        byte[] bytes = new byte[length];
        byteBuffer.asReadOnlyBuffer().get(bytes);
        ByteBitReader bitReader = new ByteBitReader(length, bytes);
        if (sequenceHeader.reducedStillPictureHeader) {
            throw new BitstreamParseException();
        }
        // When the first bit is set, the frame counts as unreferenced and nothing more is read.
        if (bitReader.readBit()) {
            this.referenced = false;
            return;
        }
        int frameType = bitReader.readBits(2);
        boolean showFrame = bitReader.readBit();
        if (sequenceHeader.decoderModelInfoPresent) {
            throw new BitstreamParseException();
        }
        // A frame that is not shown is assumed to be referenced.
        if (!showFrame) {
            this.referenced = true;
            return;
        }
        // Frame types 0 and 3 imply the flag without reading a bit.
        boolean errorResilient = frameType == 3 || frameType == 0 || bitReader.readBit();
        bitReader.skipBit();
        if (!sequenceHeader.screenContentTools) {
            throw new BitstreamParseException();
        }
        if (bitReader.readBit()) {
            if (!sequenceHeader.integerMv) {
                throw new BitstreamParseException();
            }
            bitReader.skipBit();
        }
        if (sequenceHeader.frameIdNumbersPresent) {
            throw new BitstreamParseException();
        }
        // Type 3 has no bit at this point.
        if (frameType != 3) {
            bitReader.skipBit();
        }
        // Skips 0 bits when order hints are off.
        bitReader.skipBits(sequenceHeader.orderHintBits);
        if (frameType != 2 && frameType != 0 && !errorResilient) {
            bitReader.skipBits(3);
        }
        // Types 0 and 3 refresh every slot, so they always count as referenced.
        if (frameType == 3 || frameType == 0) {
            refreshFlags = 255;
        } else {
            refreshFlags = bitReader.readBits(8);
        }
        // Example: frame type 1 with a refresh byte of 0 gives false.
        this.referenced = refreshFlags != 0;
    }
}
