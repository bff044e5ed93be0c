// Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings), under the name the code uses.
package unnamed;

public class RemoteConfigSettings {
    final long minimumFetchIntervalSeconds;

    RemoteConfigSettings(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalSeconds;

        public Builder setMinimumFetchInterval(long seconds) {
            this.minimumFetchIntervalSeconds = seconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(minimumFetchIntervalSeconds);
        }
    }
}
