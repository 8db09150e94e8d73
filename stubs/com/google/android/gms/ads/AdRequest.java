// Stand-in for Google Mobile Ads' AdRequest (the ads library is served by no registry here): a
// request that keeps what the app's builder calls give it and asks nothing of any server.
package com.google.android.gms.ads;

import java.util.Date;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
