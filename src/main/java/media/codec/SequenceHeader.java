/*
 * Decodes a type-1 payload bit by bit into the flags and sizes that later frame parsing needs,
 * discarding fields it does not keep. Fields must be read in stream order, because many later
 * fields are present only when earlier flags are set. Every final field is assigned on every path.
 * ShowFrameHeader reads reducedStillPictureHeader, decoderModelInfoPresent, screenContentTools,
 * integerMv, frameIdNumbersPresent and orderHintBits. Colour and subsampling fields come last.
 */
package media.codec;

import assertions.Preconditions;
import bits.ByteBitReader;
import java.nio.ByteBuffer;

public final class SequenceHeader {

    public final boolean reducedStillPictureHeader;

    public final boolean screenContentTools;

    public final boolean decoderModelInfoPresent;

    public final boolean frameIdNumbersPresent;

    public final int orderHintBits;

    public final boolean twelveBit;
    public final boolean integerMv;
    public final boolean monochrome;
    public final int profile;
    public final boolean initialDisplayDelayPresent;
    public final byte matrixCoefficients;
    public final byte transferCharacteristics;
    public final byte colorPrimaries;
    public final boolean subsamplingX;
    public final boolean subsamplingY;

    public SequenceHeader(TypedPayload typedPayload) {
        int type = typedPayload.type;
        ByteBuffer byteBuffer = typedPayload.data;
        Preconditions.checkArgument(type == 1);
        int remaining = byteBuffer.remaining();
        byte[] bytes = new byte[remaining];
        // Copies through a read-only view so that the caller's buffer position is not moved.
        byteBuffer.asReadOnlyBuffer().get(bytes);
        ByteBitReader bitReader = new ByteBitReader(remaining, bytes);
        this.profile = bitReader.readBits(3);
        bitReader.skipBit();
        this.reducedStillPictureHeader = bitReader.readBit();
        // In this mode the timing and operating point sections are absent and only 5 bits follow.
        if (this.reducedStillPictureHeader) {
            bitReader.readBits(5);
            this.decoderModelInfoPresent = false;
            this.initialDisplayDelayPresent = false;
        } else {
            // A flag bit marks a 64-bit block that is skipped; a second flag marks the
            // variable-length value below.
            if (bitReader.readBit()) {
                bitReader.skipBits(64);
                if (bitReader.readBit()) {
                    // Skips an unsigned variable-length value given by its leading zero bits.
                    int leadingZeros = 0;
                    while (!bitReader.readBit()) {
                        leadingZeros++;
                    }
                    // With 32 or more zeros, no value bits are skipped.
                    if (leadingZeros < 32) {
                        bitReader.skipBits(leadingZeros);
                    }
                }
                // Read only when the timing block exists; otherwise it is false.
                this.decoderModelInfoPresent = bitReader.readBit();
                if (this.decoderModelInfoPresent) {
                    bitReader.skipBits(47);
                }
            } else {
                this.decoderModelInfoPresent = false;
            }
            this.initialDisplayDelayPresent = bitReader.readBit();
            int operatingPointCount = bitReader.readBits(5);
            int index = 0;
            // Loops operatingPointCount + 1 times, because the count field stores one less than
            // the number of entries.
            while (index <= operatingPointCount) {
                bitReader.skipBits(12);
                if (index == 0) {
                    // A 5-bit value above 7 is followed by one extra bit.
                    if (bitReader.readBits(5) > 7) {
                        bitReader.readBit();
                    }
                } else if (bitReader.readBits(5) > 7) {
                    bitReader.skipBit();
                }
                if (this.decoderModelInfoPresent) {
                    bitReader.skipBit();
                }
                if (this.initialDisplayDelayPresent && bitReader.readBit()) {
                    if (index == 0) {
                        bitReader.readBits(4);
                    } else {
                        bitReader.skipBits(4);
                    }
                }
                index++;
            }
        }
        // The width and height fields that follow are widthBits + 1 and heightBits + 1 bits long,
        // e.g. widthBits 15 gives 16 bits.
        int widthBits = bitReader.readBits(4);
        int heightBits = bitReader.readBits(4);
        bitReader.skipBits(widthBits + 1);
        bitReader.skipBits(heightBits + 1);
        if (!this.reducedStillPictureHeader) {
            this.frameIdNumbersPresent = bitReader.readBit();
        } else {
            this.frameIdNumbersPresent = false;
        }
        if (this.frameIdNumbersPresent) {
            bitReader.skipBits(4);
            bitReader.skipBits(3);
        }
        bitReader.skipBits(3);
        if (this.reducedStillPictureHeader) {
            this.integerMv = true;
            this.screenContentTools = true;
            this.orderHintBits = 0;
        } else {
            bitReader.skipBits(4);
            boolean orderHintEnabled = bitReader.readBit();
            if (orderHintEnabled) {
                bitReader.skipBits(2);
            }
            // When the first bit is set, screenContentTools is true without reading the explicit
            // bit.
            if (bitReader.readBit()) {
                this.screenContentTools = true;
            } else {
                this.screenContentTools = bitReader.readBit();
            }
            // integerMv follows the same pattern, and is forced true when screenContentTools is
            // off.
            if (this.screenContentTools) {
                if (bitReader.readBit()) {
                    this.integerMv = true;
                } else {
                    this.integerMv = bitReader.readBit();
                }
            } else {
                this.integerMv = true;
            }
            if (orderHintEnabled) {
                // The 3-bit field stores one less than the width, so orderHintBits is 1..8, or 0
                // when order hints are off.
                this.orderHintBits = bitReader.readBits(3) + 1;
            } else {
                this.orderHintBits = 0;
            }
        }
        bitReader.skipBits(3);
        boolean highBitDepth = bitReader.readBit();
        // The extra depth bit exists only for profile 2 with high bit depth set.
        if (this.profile == 2 && highBitDepth) {
            this.twelveBit = bitReader.readBit();
        } else {
            this.twelveBit = false;
        }
        // Profile 1 never reads the monochrome bit.
        this.monochrome = this.profile != 1 && bitReader.readBit();
        if (bitReader.readBit()) {
            this.colorPrimaries = (byte) bitReader.readBits(8);
            this.transferCharacteristics = (byte) bitReader.readBits(8);
            this.matrixCoefficients = (byte) bitReader.readBits(8);
        } else {
            this.matrixCoefficients = 0;
            this.transferCharacteristics = 0;
            this.colorPrimaries = 0;
        }
        if (this.monochrome) {
            bitReader.skipBit();
            this.subsamplingX = true;
            this.subsamplingY = true;
        } else if (this.colorPrimaries == 1 && this.transferCharacteristics == 13 && this.matrixCoefficients == 0) {
            this.subsamplingX = false;
            this.subsamplingY = false;
        } else {
            bitReader.skipBit();
            // Profiles 0 and 1 fix subsampling; other profiles read it only when twelveBit is set.
            if (this.profile == 0) {
                this.subsamplingX = true;
                this.subsamplingY = true;
            } else if (this.profile == 1) {
                this.subsamplingX = false;
                this.subsamplingY = false;
            } else if (this.twelveBit) {
                this.subsamplingX = bitReader.readBit();
                if (this.subsamplingX) {
                    this.subsamplingY = bitReader.readBit();
                } else {
                    this.subsamplingY = false;
                }
            } else {
                this.subsamplingX = true;
                this.subsamplingY = false;
            }
            // A 2-bit field is present only when both directions are subsampled.
            if (this.subsamplingX && this.subsamplingY) {
                bitReader.readBits(2);
            }
        }
        bitReader.skipBit();
    }
}
