package collections;

import analytics.AnalyticsProperty;
import java.util.Map;

public final class CollectionUtils {

    // A capacity that holds expectedSize entries under the default load factor of 0.75 without
    // resizing. Example: 13 gives 18.
    public static int mapCapacity(int expectedSize) {
        // Zero gives 0; a negative size gives a negative capacity.
        return (int) Math.ceil(expectedSize / 0.75);
    }

    // Puts each property's name to its value, in order; a later name replaces an earlier one.
    public static void putAll(Map map, AnalyticsProperty[] properties) {
        // A null array or a null element throws NullPointerException.
        for (AnalyticsProperty property : properties) {
            map.put(property.name, property.value);
        }
    }

    private CollectionUtils() {
    }
}
