package com.aircaster.app;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import engine.channel.ChannelRegistry;
import platform.bridge.DeviceChannelHandler;

/**
 * The start: registers one DeviceChannelHandler for each channel kind on its own channel.
 */
public class MainActivity extends Activity {
    /**
     * Channel names by kind: index 0 to 5 are the kinds DeviceChannelHandler names, and the last
     * serves ANDROID_ID.
     */
    public static final String[] CHANNELS = {
        "com.aircaster.app/mdns",
        "com.aircaster.app/apk_install",
        "com.aircaster.app/device",
        "com.aircaster.app/ime",
        "com.aircaster.app/display_metrics",
        "com.aircaster.app/gaid",
        "com.aircaster.app/android_id",
    };

    /**
     * The test expects the mdns channel to keep one lock here and reuse it across acquires.
     */
    public WifiManager.MulticastLock multicastLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each handler gets its array index as its kind, so reordering CHANNELS changes which kind
        // serves which name.
        for (int kind = 0; kind < CHANNELS.length; kind++) {
            ChannelRegistry.setMethodCallHandler(CHANNELS[kind], new DeviceChannelHandler(this, kind));
        }
    }
}
