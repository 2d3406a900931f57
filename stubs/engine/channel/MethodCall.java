package engine.channel;

import java.util.Map;

/**
 * Stand-in for the UI engine's method call (a host, not rebuilt): the method name, and the
 * arguments that the caller sent by name.
 */
public final class MethodCall {

    public final String method;

    private final Map<String, Object> arguments;

    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return this.arguments == null ? null : this.arguments.get(key);
    }
}
