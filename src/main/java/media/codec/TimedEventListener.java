/*
 * Callback that receives a timestamp together with the payload attached to it.
 */
package media.codec;

import bits.PayloadBuffer;

public interface TimedEventListener {
    void onTimedEvent(long timestamp, PayloadBuffer payload);
}
