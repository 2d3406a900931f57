package n3;

/**
 * Stand-in for the UI engine's method-call handler type (a host, not rebuilt).
 */
public interface o_2 {
    void onMethodCall(n_2 call, p_2 result);
}
