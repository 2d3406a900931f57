package bits;

/**
 * Holds the payload that a timed event carries.
 */
public final class PayloadBuffer {
}
