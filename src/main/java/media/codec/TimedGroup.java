package media.codec;

import java.util.ArrayList;

/**
 * Groups entries under one timestamp and sorts groups by ascending timestamp. Long.compare avoids
 * the overflow that subtracting timestamps could cause. The default timestamp sorts before any
 * group except one set to Long.MIN_VALUE.
 */
public final class TimedGroup implements Comparable {
    public final ArrayList entries = new ArrayList();
    public long timestamp = Long.MIN_VALUE + 1;

    @Override
    public final int compareTo(Object obj) {
        return Long.compare(this.timestamp, ((TimedGroup) obj).timestamp);
    }
}
