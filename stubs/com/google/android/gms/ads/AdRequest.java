// Stand-in for the ad service's SDK (com.google.android.gms.ads): a request carries nothing.
// See README.md.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error that a request gets when the ad service can't be reached. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
