// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): one ad request. There is no ad network here,
// so the extras a request carries for one go unread.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
