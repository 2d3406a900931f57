/*
 * Runs an advertising-ID lookup as a task and turns its outcome into exactly one channel answer:
 * the ID string as a success, or a GAID_FAILED error carrying the exception's message.
 */
package tasks;

import android.content.Context;
import com.aircaster.app.MainActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import engine.channel.ChannelReply;

/**
 * Looks the advertising ID up off the main thread, then answers the call once on the activity's
 * main thread.
 */
public final class AdIdFetcher implements Runnable {
    public final MainActivity activity;
    public final Context context;
    public final int kind;
    public final ChannelReply result;

    public AdIdFetcher(Context context, MainActivity activity, ChannelReply result, int kind) {
        this.context = context;
        this.activity = activity;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            // Both the lookup and getId sit inside the try, so a failure in either becomes the
            // error answer below instead of escaping run.
            String id = AdvertisingIdClient.getAdvertisingIdInfo(this.context).getId();
            this.activity.runOnUiThread(() -> this.result.success(id));
        } catch (Exception e) {
            this.activity.runOnUiThread(() -> this.result.error("GAID_FAILED", e.getMessage(), null));
        }
    }
}
