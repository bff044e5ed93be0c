// Stand-in for Google's consent SDK (User Messaging Platform ConsentDebugSettings), under the name the code uses.
package unnamed;

import android.content.Context;

public class ConsentDebugSettings {
    public static class Builder {
        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
