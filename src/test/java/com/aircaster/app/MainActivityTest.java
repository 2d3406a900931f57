/*
 * Robolectric tests that drive each MainActivity channel as the UI layer would. A helper invokes a
 * method by channel index and waits until the reply arrives. Each test then checks the success
 * value or error code, and any intent the activity started. Between calls, tests change
 * package-manager flags, secure settings or display modes to steer the handler into each branch.
 */
package com.aircaster.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import engine.channel.ChannelReply;
import engine.channel.ChannelRegistry;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup runs the activity through its start-up callbacks, so onCreate has registered a
        // handler on every channel before any test calls one.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ChannelReply call(int kind, String method, Map<String, Object> arguments) throws InterruptedException {
        // The index is the handler kind, so kind 1 reaches CHANNELS[1]; invoke polls for about
        // five seconds at most, and the assertion fails here rather than leaving a test to read an
        // unanswered reply.
        ChannelReply reply = StartApp.invoke(MainActivity.CHANNELS[kind], method, arguments);
        assertTrue(reply.replied);
        return reply;
    }

    private static ChannelReply call(int kind, String method) throws InterruptedException {
        return call(kind, method, null);
    }

    private ChannelReply installApk(String path) throws InterruptedException {
        return call(1, "installApk", Collections.singletonMap("path", path));
    }

    @Test
    public void mdnsLockIsCachedAndReferenceCounted() throws Exception {
        // The first acquire creates the lock and keeps it on the activity; the second must reuse
        // it, and being reference counted it stays held until a second release.
        call(0, "acquire");
        WifiManager.MulticastLock lock = activity.multicastLock;
        call(0, "acquire");
        assertSame(lock, activity.multicastLock);
        call(0, "release");
        assertTrue(activity.multicastLock.isHeld());
        call(0, "release");
        assertFalse(activity.multicastLock.isHeld());
        // A release with the lock no longer held must still answer without an error code.
        assertNull(call(0, "release").errorCode);
    }

    // FileProvider keeps its roots for the process while each test gets new folders, so every
    // installApk case is in this one test.
    @Test
    public void installApkStartsInstallerOnContentUriOrAnswersError() throws Exception {
        assertEquals("INVALID_PATH", installApk("").errorCode);
        File apk = new File(activity.getCacheDir(), "update.apk");
        assertEquals("FILE_NOT_FOUND", installApk(apk.getPath()).errorCode);
        apk.createNewFile();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals("INSTALL_PERMISSION_REQUIRED", installApk(apk.getPath()).errorCode);

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // A file in the cache folder lies under the provider's roots, so the installer starts on a
        // content URI from the app's fileprovider authority, with the archive MIME type and a read
        // grant.
        assertEquals(Boolean.TRUE, installApk(apk.getPath()).result);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.aircaster.app.fileprovider", intent.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        File outside = new File(activity.getFilesDir(), "update.apk");
        outside.createNewFile();
        // A file in the files folder is outside those roots, so no content URI can be built for
        // it.
        assertEquals("FILE_PROVIDER_ERROR", installApk(outside.getPath()).errorCode);
        // Robolectric now refuses to start an activity that nothing resolves, which the handler
        // must report as ACTIVITY_NOT_FOUND.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("ACTIVITY_NOT_FOUND", installApk(apk.getPath()).errorCode);
    }

    @Test
    public void openInstallSettingsPointsAtThisApp() throws Exception {
        assertEquals(Boolean.TRUE, call(1, "openInstallSettings").result);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.getAction());
        assertEquals("package:com.aircaster.app", intent.getDataString());
    }

    @Test
    public void isTvDeviceByLeanbackFeature() throws Exception {
        // Without the leanback feature or a television UI mode the device is not a TV.
        assertEquals(Boolean.FALSE, call(2, "isTvDevice").result);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        assertEquals(Boolean.TRUE, call(2, "isTvDevice").result);
    }

    @Test
    @Config(qualifiers = "television")
    public void isTvDeviceByUiMode() throws Exception {
        assertEquals(Boolean.TRUE, call(2, "isTvDevice").result);
        // The television qualifier alone sets the UI mode, which the display-metrics channel
        // reports as tv.
        assertEquals("tv", ((Map<?, ?>) call(4, "getDisplayMetrics").result).get("ui_mode"));
    }

    @Test
    public void imeStatus() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example/.Ime");
        Map<?, ?> status = (Map<?, ?>) call(3, "getImeStatus").result;
        assertEquals("com.example/.Ime", status.get("defaultIme"));
        assertEquals(Collections.emptyList(), status.get("enabledImes"));
        // With no setting for showing the IME beside a hard keyboard, -1 comes back, and having no
        // enabled IMEs gives an empty list rather than null.
        assertEquals(-1, status.get("showImeWithHardKeyboard"));
        assertEquals(Boolean.FALSE, status.get("hardKeyboard"));
    }

    @Test
    public void displayMetrics() throws Exception {
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
            new Display.Mode(1, 1920, 1080, 60f), new Display.Mode(2, 3840, 2160, 59.94f));
        Map<?, ?> info = (Map<?, ?>) call(4, "getDisplayMetrics").result;
        assertEquals(Build.MODEL, info.get("model"));
        assertEquals("phone", info.get("ui_mode"));
        assertEquals(activity.getResources().getDisplayMetrics().densityDpi, info.get("density_dpi"));
        assertTrue((Integer) info.get("window_w") > 0);
        List<?> modes = (List<?>) info.get("supported_modes");
        assertEquals(2, modes.size());
        Map<?, ?> uhd = (Map<?, ?>) modes.get(1);
        assertEquals(3840, uhd.get("w"));
        assertEquals(2160, uhd.get("h"));
        // Modes keep the order they were supplied in, and the 59.94 refresh rate comes back as the
        // whole number 60.
        assertEquals(60, uhd.get("hz"));
        assertNotNull(info.get("mode_w"));
    }

    @Test
    public void gaidIsAnsweredFromItsOwnThreadAndStays() throws Exception {
        // The lookup answers from another thread through the UI thread, so this relies on invoke
        // idling the looper; 36 is the length of a UUID in text form.
        Object id = call(5, "getGaid").result;
        assertEquals(36, ((String) id).length());
        // The second call must give the same ID, because the first one stored it in shared
        // preferences.
        assertEquals(id, call(5, "getGaid").result);
    }

    @Test
    public void androidIdIsNullWhenBlank() throws Exception {
        // A missing ID and a whitespace-only ID both come back as null; any other value is
        // returned unchanged.
        assertNull(call(6, "getAndroidId").result);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, " ");
        assertNull(call(6, "getAndroidId").result);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", call(6, "getAndroidId").result);
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        for (int kind = 0; kind < MainActivity.CHANNELS.length; kind++) {
            assertTrue(call(kind, "unknown").notImplemented);
        }
        // The registry answers a channel that has no handler at once, so this call needs no looper
        // polling.
        assertTrue(ChannelRegistry.invokeMethod("com.aircaster.app/none", "isTvDevice", null).notImplemented);
    }
}
