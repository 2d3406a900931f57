package n3;

import java.util.Map;

/**
 * Stand-in for the UI engine's method call (a host, not rebuilt): the method name, and the
 * arguments that the caller sent by name.
 */
public final class n_2 {

    public final String a;

    private final Map<String, Object> arguments;

    public n_2(String method, Map<String, Object> arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    public Object a(String key) {
        return this.arguments == null ? null : this.arguments.get(key);
    }
}
