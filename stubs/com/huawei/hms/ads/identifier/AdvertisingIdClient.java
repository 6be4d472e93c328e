package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Huawei's advertising id client: HMS is not served here and its host, HMS Core,
 * is absent, so asking for the id fails as it does on a device without HMS Core.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("HMS Core is not installed on this device");
    }

    public static final class Info {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        private Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
