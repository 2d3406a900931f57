package bits;

import assertions.Preconditions;

/**
 * Reads bits most significant first from data[0, length), with no emulation prevention handling.
 * Reading past the length fails the state check.
 */
public final class ByteBitReader {
    public int bitOffset;
    public int bytePosition;
    public byte[] data;
    public int length;

    public ByteBitReader(int length, byte[] data) {
        this.length = length;
        this.data = data;
    }

    public final boolean readBit() {
        int position = this.bytePosition;
        // Offset 0 is the top bit, so offset 3 gives mask 0x10.
        int mask = 128 >> this.bitOffset;
        // Moving first makes a read past the length fail the state check before data is read.
        skipBit();
        return (this.data[position] & mask) != 0;
    }

    public final int readBits(int numBits) {
        int result = 0;
        for (int i = 0; i < numBits; i++) {
            result = (result << 1) | (readBit() ? 1 : 0);
        }
        return result;
    }

    public final void skipBit() {
        skipBits(1);
    }

    public final void skipBits(int numBits) {
        int bitEnd = this.bitOffset + numBits;
        // Offset 5 plus 8 bits gives bitEnd 13, which is one byte on and offset 5 again.
        this.bytePosition += bitEnd / 8;
        this.bitOffset = bitEnd % 8;
        int position = this.bytePosition;
        // The position moves before the check and stays moved if the check fails; ending exactly
        // at length with offset 0 is allowed.
        Preconditions.checkState(position >= 0 && (position < this.length || (position == this.length && this.bitOffset == 0)));
    }
}
