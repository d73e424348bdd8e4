// Stand-in for the vivo push SDK, which no registry serves: push settings; with no push service
// they are not used.
package com.vivo.push;

public class PushConfig {
    private PushConfig() {
    }

    public static class Builder {
        public Builder agreePrivacyStatement(boolean agree) {
            return this;
        }

        public PushConfig build() {
            return new PushConfig();
        }
    }
}
