// Stand-in for Google Mobile Ads (ad service): a request answers on the main looper; an ad unit id
// not of the form ca-app-pub-<digits>/<digits> fails with ERROR_CODE_INVALID_REQUEST, others load.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    static void answer(final String adUnitId, final AdListener listener, final Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                    loaded.run();
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public static class Builder {
        /**
         * Targeting arguments are ignored, unlike Google Mobile Ads, which sends them.
         */
        public Builder setGender(int gender) { return this; }
        public Builder setBirthday(Date birthday) { return this; }
        public Builder tagForChildDirectedTreatment(boolean childDirected) { return this; }
        public AdRequest build() { return new AdRequest(); }
    }
}
