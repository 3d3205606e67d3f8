// Stand-in for the Google mobile ads SDK's app info of an ad response (it carries nothing here);
// the story SDK reads the app's version name from it.
package app.ads;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

    static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
