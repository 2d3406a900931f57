/*
 * Answers method calls for several device-facing channels, picking a branch first by the kind
 * fixed at construction and then by method name. Every branch except getGaid replies on the
 * calling thread with success, an error code string or notImplemented, while getGaid hands its
 * reply to a background task. The multicast branch keeps its lock on the activity, so every
 * instance with that kind works on one shared lock. The installer branch expects a staged APK that
 * the app's FileProvider can map, and its permission error is meant to be followed by
 * openInstallSettings.
 */
package platform.bridge

import tasks.AdIdFetcher

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.view.inputmethod.InputMethodManager

import com.aircaster.app.MainActivity

import engine.channel.ChannelReply
import engine.channel.MethodCall
import engine.channel.MethodCallHandler
import engine.channel.MethodResult

/**
 * One method-call handler shared by several channels: mdns multicast lock,
 * apk installer, TV detection, IME status, display metrics, GAID and
 * ANDROID_ID. [kind] selects which channel's methods this instance serves;
 * any kind not listed below serves ANDROID_ID.
 */
class DeviceChannelHandler(
    val activity: MainActivity,
    val kind: Int,
) : MethodCallHandler {
    /**
     * The kinds are distinct ints from 0 to 5; any other value reaches the ANDROID_ID branch, so
     * an unknown kind still answers getAndroidId.
     */
    companion object {
        const val KIND_GAID = 5
        const val KIND_DEVICE = 2
        const val KIND_MDNS = 0
        const val KIND_APK_INSTALL = 1
        const val KIND_DISPLAY_METRICS = 4
        const val KIND_IME = 3
    }

    /**
     * Each kind serves only its own method names; any other name gets result.notImplemented().
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        // kind is a val, so one instance serves one channel for its whole life.
        when (kind) {
            KIND_GAID -> when (call.method) {
                "getGaid" -> {
                    val appContext = activity.applicationContext
                    // The lookup runs on a new thread, and this branch never answers the call
                    // itself, so the reply comes only through AdIdFetcher. It casts the result to
                    // ChannelReply and throws ClassCastException if another result type is passed
                    // in.
                    Thread(AdIdFetcher(appContext, activity, result as ChannelReply, KIND_GAID)).start()
                }
                else -> result.notImplemented()
            }

            KIND_DISPLAY_METRICS -> when (call.method) {
                /**
                 * Device display snapshot: model, density, window size, active display
                 * mode and every supported mode with its refresh rate. Window metrics use
                 * the API 30+ branch or the real size of the default display before that.
                 */
                "getDisplayMetrics" -> {
                    try {
                        // Values mix strings, ints and nested lists, hence Any?; the caller gets a
                        // flat map keyed by these strings.
                        val info = hashMapOf<String, Any?>()
                        info["model"] = Build.MODEL
                        info["manufacturer"] = Build.MANUFACTURER
                        info["device"] = Build.DEVICE
                        info["sdk_int"] = Build.VERSION.SDK_INT
                        // The mask keeps only the device-type bits of uiMode, so only a television
                        // type yields "tv"; car, watch or desk types are all reported as "phone".
                        info["ui_mode"] = if ((
                            activity.resources.configuration.uiMode
                                and Configuration.UI_MODE_TYPE_MASK
                            ) == Configuration.UI_MODE_TYPE_TELEVISION
                        ) "tv" else "phone"
                        info["density_dpi"] = activity.resources.displayMetrics.densityDpi
                        val winW: Int
                        val winH: Int
                        // Both branches measure the whole display area, not the window minus
                        // system bars, so the numbers match the panel's current resolution.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            val bounds = activity.windowManager.maximumWindowMetrics.bounds
                            winW = bounds.width()
                            winH = bounds.height()
                        } else {
                            @Suppress("DEPRECATION")
                            val real = activity.windowManager.defaultDisplay
                            val size = Point()
                            @Suppress("DEPRECATION")
                            real.getRealSize(size)
                            winW = size.x
                            winH = size.y
                        }
                        info["window_w"] = winW
                        info["window_h"] = winH
                        // Active display mode plus the full list of supported modes
                        // (every w x h @ Hz the panel advertises).
                        @Suppress("DEPRECATION")
                        val display: android.view.Display? = if (
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ) {
                            // activity.display can be null while the activity has no display
                            // attached, which is why the result is nullable here.
                            activity.display
                        } else {
                            activity.windowManager.defaultDisplay
                        }
                        // With no display, mode_w, mode_h and supported_modes are left out of the
                        // map, so callers must treat those keys as optional.
                        if (display != null) {
                            val active = display.mode
                            info["mode_w"] = active.physicalWidth
                            info["mode_h"] = active.physicalHeight
                            val modes = display.supportedModes
                            // Rates are rounded to whole hertz, so 59.94 becomes 60 and 119.88
                            // becomes 120. Two modes with the same size that differ only in
                            // fractional rate can therefore show up as identical entries.
                            val list = modes.map { m ->
                                mapOf(
                                    "w" to m.physicalWidth,
                                    "h" to m.physicalHeight,
                                    "hz" to Math.round(m.refreshRate),
                                )
                            }
                            info["supported_modes"] = list
                        }
                        // The map is sent only once every field is filled; any exception discards
                        // the partial map and the exception message becomes the error text.
                        result.success(info)
                    } catch (e: Exception) {
                        result.error("DISPLAY_METRICS_FAILED", e.message, null)
                    }
                }
                else -> result.notImplemented()
            }

            KIND_APK_INSTALL -> when (call.method) {
                /**
                 * Launches the system package installer for a staged update APK.
                 * Guarded by Build.VERSION.SDK_INT >= O before canRequestPackageInstalls.
                 * ActivityNotFoundException when no installer is available is
                 * surfaced as error("ACTIVITY_NOT_FOUND").
                 */
                "installApk" -> {
                    val apkPath = call.argument("path") as String?
                    if (apkPath.isNullOrEmpty()) {
                        // A null path and an empty string both end up here.
                        result.error("INVALID_PATH", "Missing apk path", null)
                    } else {
                        try {
                            val file = java.io.File(apkPath)
                            // Existence is checked before the permission, so a missing file is
                            // reported even when install permission is also lacking.
                            if (!file.exists()) {
                                result.error("FILE_NOT_FOUND", "Staged apk missing", null)
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                                !activity.packageManager.canRequestPackageInstalls()
                            ) {
                                // User has not granted "Install unknown apps" permission —
                                // no installer launch; caller decides whether to navigate to permission screen.
                                result.error(
                                    "INSTALL_PERMISSION_REQUIRED",
                                    "Allow Aircaster to install updates from this source",
                                    null,
                                )
                            } else {
                                // The authority must match a provider declared for this package
                                // with the ".fileprovider" suffix. A file outside its configured
                                // paths makes this throw IllegalArgumentException, which is
                                // reported as FILE_PROVIDER_ERROR.
                                val apkUri = androidx.core.content.FileProvider.getUriForFile(
                                    activity,
                                    "${activity.packageName}.fileprovider",
                                    file,
                                )
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.setDataAndType(
                                    apkUri,
                                    "application/vnd.android.package-archive",
                                )
                                // NEW_TASK lets the installer run as its own task, and the read
                                // grant lets it open the content URI that this app owns.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                activity.startActivity(intent)
                                // true means the installer screen was launched, not that the
                                // package was installed.
                                result.success(true)
                            }
                        } catch (e: android.content.ActivityNotFoundException) {
                            // The catches run from specific to general, so each known failure gets
                            // its own code before the catch-all.
                            result.error("ACTIVITY_NOT_FOUND", e.message, null)
                        } catch (e: IllegalArgumentException) {
                            result.error("FILE_PROVIDER_ERROR", e.message, null)
                        } catch (e: SecurityException) {
                            result.error("INSTALL_FAILED", e.message, null)
                        } catch (e: Exception) {
                            result.error("INSTALL_FAILED", e.message, null)
                        }
                    }
                }
                /**
                 * Opens the system's "Install unknown apps" grant screen for this app.
                 * A device that does not handle Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
                 * is caught as ActivityNotFoundException.
                 */
                "openInstallSettings" -> {
                    try {
                        // The package URI opens the grant entry for this app alone instead of the
                        // full list of apps.
                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        intent.data = Uri.parse("package:${activity.packageName}")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                        result.success(true)
                    } catch (e: android.content.ActivityNotFoundException) {
                        // A device with no screen for this action gets a distinct code, so the
                        // caller can tell it apart from other failures.
                        result.error("OEM_UNSUPPORTED", e.message, null)
                    } catch (e: Exception) {
                        result.error("INSTALL_FAILED", e.message, null)
                    }
                }
                else -> result.notImplemented()
            }

            KIND_DEVICE -> when (call.method) {
                "isTvDevice" -> {
                    // Primary — Activity configuration uiMode; fallback —
                    // PackageManager.FEATURE_LEANBACK. Both are checked at call time.
                    val uiTypeTv = (activity.resources.configuration.uiMode and
                        Configuration.UI_MODE_TYPE_MASK) ==
                        Configuration.UI_MODE_TYPE_TELEVISION
                    // The || short-circuits, so the leanback feature is queried only when uiMode
                    // does not already say television.
                    result.success(
                        uiTypeTv || activity.packageManager
                            .hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                    )
                }
                else -> result.notImplemented()
            }

            KIND_IME -> when (call.method) {
                "getImeStatus" -> {
                    try {
                        val manager = activity.applicationContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        val configuration = activity.resources.configuration
                        // The -1 default lets the caller tell an unset setting apart from an
                        // explicit 0 or 1.
                        val showImeWithHardKeyboard = Settings.Secure.getInt(
                            activity.contentResolver,
                            "show_ime_with_hard_keyboard",
                            -1,
                        )
                        // This may be null when no default is stored, and it is passed on as null.
                        val defaultIme = Settings.Secure.getString(
                            activity.contentResolver,
                            Settings.Secure.DEFAULT_INPUT_METHOD,
                        )
                        val status = mapOf(
                            "defaultIme" to defaultIme,
                            "enabledImes" to manager.enabledInputMethodList.map { it.id },
                            "showImeWithHardKeyboard" to showImeWithHardKeyboard,
                            "hardKeyboard" to (configuration.keyboard != Configuration.KEYBOARD_NOKEYS),
                            "hardKeyboardHidden" to
                                (configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES),
                        )
                        result.success(status)
                    } catch (e: Exception) {
                        result.error("IME_STATUS_FAILED", e.message, null)
                    }
                }
                else -> result.notImplemented()
            }

            KIND_MDNS -> when (call.method) {
                "acquire" -> {
                    // The lock is created lazily once and cached on the activity, so later acquire
                    // calls reuse it.
                    var lock = activity.multicastLock
                    if (lock == null) {
                        val wifi = activity.applicationContext
                            .getSystemService(Context.WIFI_SERVICE) as WifiManager
                        lock = wifi.createMulticastLock("aircaster-mdns")
                        // With reference counting, two acquire calls need two release calls before
                        // multicast reception stops.
                        lock.setReferenceCounted(true)
                        activity.multicastLock = lock
                    }
                    // success(null) follows, because acquire returns nothing useful to the caller.
                    lock.acquire()
                    result.success(null)
                }
                "release" -> {
                    // Each call drops one reference, and only while the lock is held, so extra
                    // release calls are harmless. A null lock is a no-op that still reports
                    // success.
                    activity.multicastLock?.let { if (it.isHeld) it.release() }
                    result.success(null)
                }
                else -> result.notImplemented()
            }

            else -> when (call.method) {
                "getAndroidId" -> {
                    // Any exception from the lookup becomes null rather than an error reply.
                    val androidId = try {
                        Settings.Secure.getString(
                            activity.contentResolver,
                            Settings.Secure.ANDROID_ID,
                        )
                    } catch (e: Exception) {
                        null
                    }
                    // Both null and a blank string are returned as null, so the caller sees a
                    // single absent value.
                    result.success(androidId?.takeIf { it.isNotBlank() })
                }
                else -> result.notImplemented()
            }
        }
    }
}
