package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings (Firebase's servers are absent here): the
 * minimum fetch interval the app asks for. With no server nothing is fetched, so it is not kept.
 */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
