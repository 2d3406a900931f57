package engine.channel;

/**
 * Stand-in for the UI engine's reply type (a host, not rebuilt): a success with a value, "not
 * implemented", or an error with a code, message and details.
 */
public interface MethodResult {
    void success(Object result);

    void notImplemented();

    void error(String code, String message, Object details);
}
