package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

/**
 * Stand-in for the Play services advertising-ID client (an ad service, not rebuilt): the id is a
 * random UUID made once and kept in the app's shared preferences.
 */
public final class AdvertisingIdClient {

    /**
     * Unlike Play services, this never throws and allows main-thread calls.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = preferences.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("id", id).commit();
            }
            return new Info(id);
        }
    }

    public static final class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }
    }

    private AdvertisingIdClient() {
    }
}
