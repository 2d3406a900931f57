package engine.channel;

/**
 * Stand-in for the UI engine's method-call handler type (a host, not rebuilt).
 */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
