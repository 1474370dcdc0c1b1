/* Stand-in for Play services' AdvertisingIdClient: no Play services here, so there is no advertising id. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
    /** Always throws: Play services are missing (status 1, SERVICE_MISSING). */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        Log.i("AdvertisingIdClient", "getAdvertisingIdInfo");
        throw new GooglePlayServicesNotAvailableException(1);
    }

    /** An advertising id. */
    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
