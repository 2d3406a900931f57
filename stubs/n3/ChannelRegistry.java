package n3;

import S2.b_2;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UI engine's channel registry (a host, not rebuilt): the app sets one handler
 * for each channel name, and the UI layer invokes a method by channel name. A name with no
 * handler is answered "not implemented".
 */
public final class ChannelRegistry {

    private static final Map<String, o_2> handlers = new HashMap<>();

    public static void setMethodCallHandler(String channel, o_2 handler) {
        handlers.put(channel, handler);
    }

    public static b_2 invokeMethod(String channel, String method, Map<String, Object> arguments) {
        b_2 reply = new b_2();
        o_2 handler = handlers.get(channel);
        if (handler == null) {
            reply.b();
        } else {
            handler.onMethodCall(new n_2(method, arguments), reply);
        }
        return reply;
    }

    private ChannelRegistry() {
    }
}
