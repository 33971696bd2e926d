// Stand-in for the ad service's SDK (com.google.android.gms.ads), which this build can't have:
// no network and no ads. See README.md.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    /** Nothing to set up without the service. */
    public static void initialize(Context context, String applicationId) {
    }
}
