/*
 * Reports the SDK version as a fixed release prefix followed by Story.getSdkBuild().
 */
package app.ads;

import android.content.Context;

class VersionProvider extends VersionBase {
    VersionProvider(Context context) {
        super(context);
    }

    @Override
    protected String getVersion() {
        return "2.1.0-Story-Android-" + Story.getSdkBuild();
    }
}
