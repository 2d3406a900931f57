package analytics;

/**
 * One named value of an analytics event.
 */
public final class AnalyticsProperty {

    public final String name;

    public final Object value;

    /**
     * Neither argument is checked; nulls are stored as given.
     */
    public AnalyticsProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
