/*
 * Pairs a type code with a ByteBuffer. SequenceHeader accepts type 1, and ShowFrameHeader accepts
 * type 3 or 6.
 */
package media.codec;

import java.nio.ByteBuffer;

public final class TypedPayload {

    public final int type;

    public final ByteBuffer data;

    public TypedPayload(int type, ByteBuffer data) {
        this.type = type;
        this.data = data;
    }
}
