// Stand-in for the Braze (Appboy) SDK's configuration, which no registry here serves: holds values.
package com.appboy.configuration;

public class AppboyConfig {
    public final String apiKey;
    public final String firebaseSenderId;

    AppboyConfig(Builder builder) {
        apiKey = builder.apiKey;
        firebaseSenderId = builder.firebaseSenderId;
    }

    public static class Builder {
        private String apiKey;
        private String firebaseSenderId;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderId) {
            this.firebaseSenderId = senderId;
            return this;
        }

        /**
         * This setter and the next three drop their argument in this stub; the Braze builder keeps
         * each in the built config.
         */
        public Builder setHandlePushDeepLinksAutomatically(boolean handle) {
            return this;
        }

        public Builder setDefaultNotificationChannelName(String name) {
            return this;
        }

        public Builder setDefaultNotificationChannelDescription(String description) {
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            return this;
        }

        public AppboyConfig build() {
            return new AppboyConfig(this);
        }
    }
}
