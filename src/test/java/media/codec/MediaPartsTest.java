/*
 * Robolectric tests for the media and input helpers. They build payloads from readable bit
 * strings, then check the sequence-header fields and the frame reference flag. They also cover the
 * emulation-prevention reader, the dead-key combiner, bucketed playback deltas and the order in
 * which timed groups sort.
 */
package media.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaPartsTest {
    // profile 2, timing info and one operating point with a tier bit, 11-bit sizes, order hint of
    // 7 bits, screen content tools forced on with integer mv forced off, 12-bit colour with a
    // colour description, subsampling x only.
    private static final String SEQUENCE_HEADER = "010 0 0 0 0 00000 000000000000 01000 0"
        + " 1010 1010 11101111111 10000110111 0 000 0000 1 00 0 1 0 0 110 000"
        + " 1 1 0 1 00000001 00000010 00000110 0 1 0 0";

    /**
     * Packs 0 and 1 digits, spaces ignored, into bytes with the most significant bit first,
     * zero-filling the last byte; for example "1 01" gives the single byte 0xA0.
     */
    private static TypedPayload payload(int type, String bits) {
        String digits = bits.replace(" ", "");
        byte[] bytes = new byte[(digits.length() + 7) / 8];
        for (int i = 0; i < digits.length(); i++) {
            if (digits.charAt(i) == '1') {
                bytes[i / 8] |= (byte) (128 >> (i % 8));
            }
        }
        return new TypedPayload(type, ByteBuffer.wrap(bytes));
    }

    private static boolean referenced(String frameBits) throws BitstreamParseException {
        // Every frame is read against the same sequence header, passed as type 1, while the frame
        // payload itself is type 6.
        return new ShowFrameHeader(new SequenceHeader(payload(1, SEQUENCE_HEADER)), payload(6, frameBits)).referenced;
    }

    @Test
    public void sequenceHeaderFields() {
        SequenceHeader header = new SequenceHeader(payload(1, SEQUENCE_HEADER));
        assertEquals(2, header.profile);
        assertFalse(header.reducedStillPictureHeader);
        assertFalse(header.decoderModelInfoPresent);
        assertFalse(header.frameIdNumbersPresent);
        assertTrue(header.screenContentTools);
        assertFalse(header.integerMv);
        assertEquals(7, header.orderHintBits);
        assertTrue(header.twelveBit);
        assertFalse(header.monochrome);
        assertTrue(header.subsamplingX);
        assertFalse(header.subsamplingY);
        assertEquals(1, header.colorPrimaries);
        assertEquals(2, header.transferCharacteristics);
        assertEquals(6, header.matrixCoefficients);
        // A monochrome stream: both subsampling flags are set.
        SequenceHeader mono = new SequenceHeader(payload(1, "000 1 1 00000 0011 0011 0000 0000 000 000 0 1 0 0 0"));
        assertTrue(mono.monochrome);
        assertTrue(mono.subsamplingX);
        assertTrue(mono.subsamplingY);
        // A payload of type 2 is refused rather than parsed as a sequence header.
        assertThrows(IllegalArgumentException.class, () -> new SequenceHeader(payload(2, SEQUENCE_HEADER)));
    }

    @Test
    public void frameIsReferencedUnlessItsRefreshFlagsAreZero() throws BitstreamParseException {
        // These two differ only in their last eight bits: all zero gives an unreferenced frame,
        // and a single set bit gives a referenced one.
        assertFalse(referenced("0 01 1 0 0 0 0 0000000 111 00000000"));
        assertTrue(referenced("0 01 1 0 0 0 0 0000000 000 00000100"));
        // A shown key frame refreshes every slot; a hidden frame counts as referenced.
        assertTrue(referenced("0 00 1 0 0 0 0000000"));
        assertTrue(referenced("0 01 0"));
        // An existing frame shown again is not.
        assertFalse(referenced("1"));
    }

    @Test
    public void frameHeaderFormsNotHandled() {
        // The reduced still-picture form has no order-hint bits, and any frame header read against
        // it is rejected.
        SequenceHeader reduced = new SequenceHeader(payload(1, "000 1 1 00000 0011 0011 0000 0000 000 000 0 0 0 0 00 0"));
        assertTrue(reduced.reducedStillPictureHeader);
        assertEquals(0, reduced.orderHintBits);
        assertThrows(BitstreamParseException.class, () -> new ShowFrameHeader(reduced, payload(3, "0 00 1")));
        // Screen content tools allowed while integer mv is forced off.
        assertThrows(BitstreamParseException.class, () -> referenced("0 01 1 0 0 1"));
    }

    @Test
    public void nalUnitBitReaderStepsOverEmulationPrevention() {
        // The 3 after two zero bytes is an emulation-prevention byte, so within the four-byte
        // limit the reader sees 0x00 0x00 0x2B and never reaches 0xFF.
        byte[] data = {0, 0, 3, 0x2B, (byte) 0xFF};
        NalUnitBitReader reader = new NalUnitBitReader(data, 0, 4);
        assertEquals(0, reader.readBits(16));
        // 0x2B is 00101011: two leading zeros, the 1, then 01 give 4; the remaining 011 is code 2,
        // which maps to -1 signed, and then no bits are left.
        assertEquals(4, reader.readUnsignedExpGolomb());
        assertEquals(-1, reader.readSignedExpGolomb());
        assertFalse(reader.canReadExpGolomb());
        assertThrows(IllegalStateException.class, reader::readBit);

        reader = new NalUnitBitReader(data, 0, 4);
        // Four bytes minus the skipped one leave 24 readable bits, so 24 can be skipped and 25
        // cannot; skipping 16 lands right on 0x2B.
        assertTrue(reader.canSkipBits(24));
        assertFalse(reader.canSkipBits(25));
        reader.skipBits(16);
        assertEquals(0x2B, reader.readBits(8));
    }

    @Test
    public void deadKeyCombinesWithNextCharacter() {
        DeadKeyCombiner combiner = new DeadKeyCombiner();
        // The high bit marks a combining accent, which is returned and held as the dead-key state.
        // The next character joins with it, e giving é, or passes through unchanged when no
        // combined form exists, as q does; either way the state is cleared.
        assertEquals(Character.valueOf('\u00B4'), combiner.applyCombiningCharacter(0x80000000 | 0xB4));
        assertEquals(0xB4, combiner.getDeadKeyState(null));
        assertEquals(Character.valueOf('\u00E9'), combiner.applyCombiningCharacter('e'));
        assertEquals(0, combiner.getDeadKeyState(null));
        combiner.applyCombiningCharacter(0x80000000 | 0xB4);
        assertEquals(Character.valueOf('q'), combiner.applyCombiningCharacter('q'));
        assertEquals(0, combiner.getDeadKeyState(null));
    }

    @Test
    public void playbackPropertiesReportDeltasInBuckets() {
        PlaybackStateTracker tracker = new PlaybackStateTracker();
        // Counts start from zero here: 50 rendered falls in 10_100, -5 dropped counts as zero, 200
        // underruns exceed 100, 1999 buffered is under two seconds and 1280 by 720 is hd.
        Map<?, ?> properties = tracker.buildProperties("ready", true, true, "none", false, 1999, "v1", "a1", 50, -5, 200, true, 1280, 720);
        assertEquals(List.of("playback_state", "is_playing", "play_when_ready", "suppression_reason", "is_loading",
            "buffered_ahead_bucket", "selected_video", "selected_audio", "rendered_frame_delta_bucket",
            "dropped_frame_delta_bucket", "audio_underrun_delta_bucket", "surface_valid", "video_size_bucket"),
            new ArrayList<>(properties.keySet()));
        assertEquals("lt_2s", properties.get("buffered_ahead_bucket"));
        assertEquals("10_100", properties.get("rendered_frame_delta_bucket"));
        assertEquals("zero", properties.get("dropped_frame_delta_bucket"));
        assertEquals("gt_100", properties.get("audio_underrun_delta_bucket"));
        assertEquals("hd", properties.get("video_size_bucket"));

        // A counter that goes down reports no growth and becomes the new baseline.
        properties = tracker.buildProperties("ready", true, true, "none", false, 0, "v1", "a1", 40, 0, 200, true, -1, 720);
        assertEquals("zero", properties.get("rendered_frame_delta_bucket"));
        // A negative width makes the size unknown.
        assertEquals("unknown", properties.get("video_size_bucket"));
        properties = tracker.buildProperties("ready", true, true, "none", false, 0, "v1", "a1", 45, 0, 200, true, 0, 0);
        // 40 is now the baseline, so 45 gives a delta of 5, which is lt_10.
        assertEquals("lt_10", properties.get("rendered_frame_delta_bucket"));
    }

    @Test
    public void timedGroupsSortByTimestamp() {
        TimedGroup late = new TimedGroup();
        late.timestamp = 5;
        TimedGroup unset = new TimedGroup();
        TimedGroup early = new TimedGroup();
        early.timestamp = -3;
        List<TimedGroup> groups = new ArrayList<>(List.of(late, unset, early));
        // The group whose timestamp was never set is expected first, ahead of even the negative
        // one, then the rest in rising order.
        Collections.sort(groups);
        assertArrayEquals(new TimedGroup[] {unset, early, late}, groups.toArray());
    }
}
