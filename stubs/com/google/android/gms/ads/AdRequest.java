// Stand-in for Google Mobile Ads' ad request (an ad service, which can't run here).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Ignored here, whereas the real builder records the agent.
         */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
