package media.codec;

/**
 * Receives a payload together with the timestamp it belongs to.
 */
public interface TimedEventListener {
    void onTimedEvent(long timestamp, bits.PayloadBuffer payload);
}
