// Stand-in for Google's consent SDK (User Messaging Platform ConsentRequestParameters), under the name the code uses.
// The stand-in's consent dialog takes no debug settings, so they go unread.
package unnamed;

public class ConsentRequestParameters {
    ConsentRequestParameters() {
    }

    public static class Builder {
        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
