package com.aircaster.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import engine.channel.ChannelReply;
import engine.channel.ChannelRegistry;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainActivity under Robolectric and sends the one channel call given by the system
 * properties channel, method and args (key=value pairs split by commas), printing the reply. Not
 * part of the default test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Invokes a method by channel name and runs the main looper until the call is answered. */
    static ChannelReply invoke(String channel, String method, Map<String, Object> arguments) throws InterruptedException {
        ChannelReply reply = ChannelRegistry.invokeMethod(channel, method, arguments);
        // Waits up to 500 times 10 ms, about five seconds, then returns the reply even if it is
        // still unanswered.
        for (int i = 0; !reply.replied && i < 500; i++) {
            Thread.sleep(10);
            // Idling runs replies that worker threads posted to the main looper, such as
            // AdIdFetcher's.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply;
    }

    @Test
    public void start() throws InterruptedException {
        // setup() runs onCreate, which registers the handlers before the call.
        Robolectric.buildActivity(MainActivity.class).setup();
        Map<String, Object> arguments = new HashMap<>();
        for (String pair : System.getProperty("args", "").split(",")) {
            if (pair.contains("=")) {
                // A pair without '=' is dropped; only the first '=' splits, and values stay
                // strings.
                arguments.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        String channel = System.getProperty("channel");
        String method = System.getProperty("method");
        System.out.println(channel + " " + method + " -> " + invoke(channel, method, arguments));
    }
}
