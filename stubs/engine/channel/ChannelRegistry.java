package engine.channel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UI engine's channel registry (a host, not rebuilt): the app sets one handler
 * for each channel name, and the UI layer invokes a method by channel name. A name with no
 * handler is answered "not implemented".
 */
public final class ChannelRegistry {

    private static final Map<String, MethodCallHandler> handlers = new HashMap<>();

    public static void setMethodCallHandler(String channel, MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public static ChannelReply invokeMethod(String channel, String method, Map<String, Object> arguments) {
        ChannelReply reply = new ChannelReply();
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    private ChannelRegistry() {
    }
}
