// Stand-in for the Google mobile ads SDK's empty-bundle helper.
package app.ads;

import android.os.Bundle;

final class BundleUtils {

    static Bundle empty() {
        return new Bundle();
    }
}
