// Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings), under the name the code uses.
// The stand-in fetches nothing, so the fetch interval goes unread.
package unnamed;

public class RemoteConfigSettings {
    RemoteConfigSettings() {
    }

    public static class Builder {
        public Builder setMinimumFetchInterval(long seconds) {
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings();
        }
    }
}
