/*
 * Reads bits most-significant first from data[start, limit), stepping over emulation prevention
 * bytes as bytes are crossed. bytePosition and bitOffset form the cursor shared by all read and
 * skip methods, and every move ends with checkPosition. The canSkipBits and canReadExpGolomb
 * probes leave the cursor where it was. Exp-Golomb values are built from a run of zero bits, a one
 * bit, then readBits.
 */
package media.codec;

import assertions.Preconditions;

public final class NalUnitBitReader {
    /**
     * Bit index inside data[bytePosition], 0 being the most significant bit; it stays in 0..7
     * after each public call.
     */
    public int bitOffset;
    public int bytePosition;
    public byte[] data;
    public int limit;
    public int start;

    public NalUnitBitReader(byte[] data, int start, int limit) {
        this.data = data;
        this.start = start;
        this.bytePosition = start;
        this.limit = limit;
        this.bitOffset = 0;
        checkPosition();
    }

    /**
     * Works out the end byte and bit without moving the cursor, e.g. bitOffset 3 and numBits 10
     * give byteEnd = bytePosition + 1 and bitEnd 5.
     */
    public final boolean canSkipBits(int numBits) {
        int byteEnd = this.bytePosition + (numBits / 8);
        int bitEnd = this.bitOffset + (numBits - ((numBits / 8) * 8));
        if (bitEnd > 7) {
            byteEnd++;
            bitEnd -= 8;
        }
        // Each emulation prevention byte on the way pushes the end out by one byte; the jump of 2
        // is safe because the next escape needs two zero bytes first.
        for (int position = this.bytePosition + 1; position <= byteEnd && byteEnd <= this.limit; position++) {
            if (isEmulationPrevention(position)) {
                byteEnd++;
                position += 2;
            }
        }
        // Reaching exactly limit is allowed only on a byte boundary, matching checkPosition.
        return byteEnd < this.limit || (byteEnd == this.limit && bitEnd == 0);
    }

    /**
     * Counts zeros by reading, then rewinds, so a failed probe leaves the cursor unchanged.
     */
    public final boolean canReadExpGolomb() {
        int oldPosition = this.bytePosition;
        int oldBitOffset = this.bitOffset;
        int leadingZeros = 0;
        while (this.bytePosition < this.limit && !readBit()) {
            leadingZeros++;
        }
        // If the scan reached limit, the answer is false, even when the terminating one bit was
        // the last bit.
        boolean hitLimit = this.bytePosition == this.limit;
        this.bytePosition = oldPosition;
        this.bitOffset = oldBitOffset;
        // An Exp-Golomb code with z leading zeros takes 2z + 1 bits from its first bit.
        return !hitLimit && canSkipBits((leadingZeros * 2) + 1);
    }

    /**
     * Throws through Preconditions when the cursor is negative, past limit, or at limit in the
     * middle of a byte.
     */
    public final void checkPosition() {
        int position = this.bytePosition;
        Preconditions.checkState(position >= 0 && (position < this.limit || (position == this.limit && this.bitOffset == 0)));
    }

    // A 0x03 byte following two zero bytes is an emulation prevention byte and is skipped.
    public final boolean isEmulationPrevention(int position) {
        int twoBefore = position - 2;
        return this.start <= twoBefore && position < this.limit && this.data[position] == 3 && this.data[twoBefore] == 0 && this.data[position - 1] == 0;
    }

    public final boolean readBit() {
        // 128 >> bitOffset selects the current bit, e.g. bitOffset 2 gives mask 0x20.
        boolean bit = (this.data[this.bytePosition] & (128 >> this.bitOffset)) != 0;
        skipBit();
        return bit;
    }

    /**
     * Result fits an int only for numBits up to 32. Example: bitOffset 5 and numBits 6 give the
     * low 3 bits of the current byte followed by the top 3 bits of the next.
     */
    public final int readBits(int numBits) {
        int bitOffset;
        int step;
        this.bitOffset += numBits;
        int result = 0;
        while (true) {
            bitOffset = this.bitOffset;
            if (bitOffset <= 8) {
                break;
            }
            bitOffset -= 8;
            this.bitOffset = bitOffset;
            int position = this.bytePosition;
            // Each fully used byte is shifted left by the bits still to come from later bytes.
            result |= (this.data[position] & 255) << bitOffset;
            step = isEmulationPrevention(position + 1) ? 1 : 0;
            this.bytePosition = step + position + 1;
        }
        // The last byte gives its top bitOffset bits; a value of 8 takes the whole byte.
        int value = result | ((this.data[this.bytePosition] & 255) >> (8 - bitOffset));
        // A read ending exactly on a byte boundary moves to the next byte, skipping an escape
        // byte, so bitOffset returns to 0..7.
        if (bitOffset == 8) {
            this.bitOffset = 0;
            int position = this.bytePosition;
            step = isEmulationPrevention(position + 1) ? 1 : 0;
            this.bytePosition = position + step + 1;
        }
        checkPosition();
        // The mask keeps numBits low bits; with numBits 0 the shift count 32 wraps and nothing is
        // masked.
        return value & (-1 >>> (32 - numBits));
    }

    public final int readSignedExpGolomb() {
        int unsignedExpGolomb = readUnsignedExpGolomb();
        // Maps codes 0, 1, 2, 3, 4 to 0, 1, -1, 2, -2: odd codes are positive, even codes
        // negative.
        return (unsignedExpGolomb + 1) / 2 * (unsignedExpGolomb % 2 == 0 ? -1 : 1);
    }

    public final int readUnsignedExpGolomb() {
        int leadingZeros = 0;
        // The terminating one bit is consumed here. Example bits 00101: two zeros, then "01" is
        // read, giving 3 + 1 = 4.
        while (!readBit()) {
            leadingZeros++;
        }
        return readExpGolombValue(leadingZeros);
    }

    private int readExpGolombValue(int leadingZeros) {
        // readBits is avoided for zero zeros because readBits(0) is not masked to 0.
        return ((1 << leadingZeros) - 1) + (leadingZeros > 0 ? readBits(leadingZeros) : 0);
    }

    /**
     * Escape bytes are checked only when a byte boundary is crossed.
     */
    public final void skipBit() {
        int step = 1;
        int bitOffset = this.bitOffset + 1;
        this.bitOffset = bitOffset;
        if (bitOffset == 8) {
            this.bitOffset = 0;
            int position = this.bytePosition;
            if (!isEmulationPrevention(position + 1)) {
                step = 0;
            }
            this.bytePosition = position + step + 1;
        }
        checkPosition();
    }

    /**
     * Moves to the target position first, then walks the bytes crossed and pushes the end out by
     * one for each escape byte.
     */
    public final void skipBits(int numBits) {
        int oldPosition = this.bytePosition;
        int byteEnd = oldPosition + (numBits / 8);
        this.bytePosition = byteEnd;
        int bitOffset = this.bitOffset + (numBits - ((numBits / 8) * 8));
        this.bitOffset = bitOffset;
        if (bitOffset > 7) {
            this.bytePosition = byteEnd + 1;
            this.bitOffset = bitOffset - 8;
        }
        int position = oldPosition;
        while (true) {
            position++;
            // The bound is reread on every pass, so an escape found near the end can extend the
            // walk.
            if (position <= this.bytePosition) {
                if (isEmulationPrevention(position)) {
                    this.bytePosition++;
                    position += 2;
                }
            } else {
                checkPosition();
                return;
            }
        }
    }

    /**
     * Leaves data null and limit 0, so the fields must be set before any read.
     */
    public NalUnitBitReader() {
    }
}
