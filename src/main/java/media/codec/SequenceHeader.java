package media.codec;

import assertions.Preconditions;
import java.nio.ByteBuffer;

/**
 * Reads a type-1 payload from start to end. Most fields are skipped bit by bit, so each skip count
 * must match the layout exactly, or every later field is read from the wrong offset.
 */
public final class SequenceHeader {

    public final boolean reducedStillPictureHeader;

    public final boolean screenContentTools;

    public final boolean decoderModelInfoPresent;

    public final boolean frameIdNumbersPresent;

    public final int orderHintBits;

    public final boolean twelveBit;
    public final boolean hasExtendedFields;
    public final boolean hasColorConfig;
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
        byteBuffer.asReadOnlyBuffer().get(bytes);
        bits.ByteBitReader nullBitReader = new bits.ByteBitReader(remaining, bytes);
        this.profile = nullBitReader.readBits(3);
        nullBitReader.skipBit();
        this.reducedStillPictureHeader = nullBitReader.readBit();
        if (this.reducedStillPictureHeader) {
            // These 5 bits are read and discarded. Both presence flags are fixed to false in this
            // form.
            nullBitReader.readBits(5);
            this.decoderModelInfoPresent = false;
            this.initialDisplayDelayPresent = false;
        } else {
            if (nullBitReader.readBit()) {
                nullBitReader.skipBits(64);
                if (nullBitReader.readBit()) {
                    // Skips an unsigned variable-length value given by its leading zero bits.
                    int leadingZeros = 0;
                    while (!nullBitReader.readBit()) {
                        leadingZeros++;
                    }
                    // A value with 32 or more leading zeros skips no further bits.
                    if (leadingZeros < 32) {
                        nullBitReader.skipBits(leadingZeros);
                    }
                }
                this.decoderModelInfoPresent = nullBitReader.readBit();
                if (this.decoderModelInfoPresent) {
                    nullBitReader.skipBits(47);
                }
            } else {
                this.decoderModelInfoPresent = false;
            }
            this.initialDisplayDelayPresent = nullBitReader.readBit();
            // The loop runs count + 1 times: 0 means one entry and 31 means 32.
            int operatingPointCount = nullBitReader.readBits(5);
            int index = 0;
            while (index <= operatingPointCount) {
                nullBitReader.skipBits(12);
                if (index == 0) {
                    // The 5-bit value is discarded. A value above 7 carries one extra bit.
                    if (nullBitReader.readBits(5) > 7) {
                        nullBitReader.readBit();
                    }
                } else if (nullBitReader.readBits(5) > 7) {
                    nullBitReader.skipBit();
                }
                if (this.decoderModelInfoPresent) {
                    nullBitReader.skipBit();
                }
                if (this.initialDisplayDelayPresent && nullBitReader.readBit()) {
                    // The first entry reads its 4 bits and later entries skip theirs. Either way
                    // the 4 bits are consumed.
                    if (index == 0) {
                        nullBitReader.readBits(4);
                    } else {
                        nullBitReader.skipBits(4);
                    }
                }
                index++;
            }
        }
        int widthBits = nullBitReader.readBits(4);
        int heightBits = nullBitReader.readBits(4);
        // Each width is stored minus one: a 4-bit value of 15 skips 16 bits.
        nullBitReader.skipBits(widthBits + 1);
        nullBitReader.skipBits(heightBits + 1);
        if (!this.reducedStillPictureHeader) {
            this.frameIdNumbersPresent = nullBitReader.readBit();
        } else {
            this.frameIdNumbersPresent = false;
        }
        if (this.frameIdNumbersPresent) {
            nullBitReader.skipBits(4);
            nullBitReader.skipBits(3);
        }
        nullBitReader.skipBits(3);
        if (this.reducedStillPictureHeader) {
            // The reduced form reads none of these fields and fixes them to these values.
            this.hasExtendedFields = true;
            this.screenContentTools = true;
            this.orderHintBits = 0;
        } else {
            nullBitReader.skipBits(4);
            boolean orderHintEnabled = nullBitReader.readBit();
            if (orderHintEnabled) {
                nullBitReader.skipBits(2);
            }
            // A set bit forces true without reading a second bit. Otherwise the next bit holds the
            // value.
            if (nullBitReader.readBit()) {
                this.screenContentTools = true;
            } else {
                this.screenContentTools = nullBitReader.readBit();
            }
            if (this.screenContentTools) {
                if (nullBitReader.readBit()) {
                    this.hasExtendedFields = true;
                } else {
                    this.hasExtendedFields = nullBitReader.readBit();
                }
            } else {
                this.hasExtendedFields = true;
            }
            if (orderHintEnabled) {
                // Stored minus one: a 3-bit value of 7 gives 8 order-hint bits.
                this.orderHintBits = nullBitReader.readBits(3) + 1;
            } else {
                this.orderHintBits = 0;
            }
        }
        nullBitReader.skipBits(3);
        boolean highBitDepth = nullBitReader.readBit();
        // The extra depth bit exists only for profile 2 with high bit depth.
        if (this.profile == 2 && highBitDepth) {
            this.twelveBit = nullBitReader.readBit();
        } else {
            this.twelveBit = false;
        }
        // Profile 1 never reads this bit.
        this.hasColorConfig = this.profile != 1 ? nullBitReader.readBit() : false;
        // When the codes are absent, all three default to 0.
        if (nullBitReader.readBit()) {
            this.colorPrimaries = (byte) nullBitReader.readBits(8);
            this.transferCharacteristics = (byte) nullBitReader.readBits(8);
            this.matrixCoefficients = (byte) nullBitReader.readBits(8);
        } else {
            this.matrixCoefficients = (byte) 0;
            this.transferCharacteristics = (byte) 0;
            this.colorPrimaries = (byte) 0;
        }
        if (this.hasColorConfig) {
            nullBitReader.skipBit();
            this.subsamplingX = true;
            this.subsamplingY = true;
        } else if (this.colorPrimaries == 1 && this.transferCharacteristics == 13 && this.matrixCoefficients == 0) {
            this.subsamplingX = false;
            this.subsamplingY = false;
        } else {
            nullBitReader.skipBit();
            int profile = this.profile;
            if (profile == 0) {
                this.subsamplingX = true;
                this.subsamplingY = true;
            } else if (profile == 1) {
                this.subsamplingX = false;
                this.subsamplingY = false;
            } else if (this.twelveBit) {
                this.subsamplingX = nullBitReader.readBit();
                if (this.subsamplingX) {
                    this.subsamplingY = nullBitReader.readBit();
                } else {
                    this.subsamplingY = false;
                }
            } else {
                this.subsamplingX = true;
                this.subsamplingY = false;
            }
            // When both flags are set, two more bits are read and discarded.
            if (this.subsamplingX && this.subsamplingY) {
                nullBitReader.readBits(2);
            }
        }
        nullBitReader.skipBit();
    }
}
