package tasks;

import S2.b_2;
import android.content.Context;
import com.aircaster.app.MainActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Looks the advertising ID up off the main thread, then answers the call once on the activity's
 * main thread.
 */
public final class AdIdFetcher implements Runnable {
    public final MainActivity activity;
    public final Context context;
    public final int kind;
    public final b_2 result;

    public AdIdFetcher(Context context, MainActivity activity, b_2 result, int kind) {
        this.context = context;
        this.activity = activity;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(this.context).getId();
            this.activity.runOnUiThread(() -> this.result.a(id));
        } catch (Exception e) {
            this.activity.runOnUiThread(() -> this.result.c("GAID_FAILED", e.getMessage(), null));
        }
    }
}
