/*
 * Reads the installed app's version name from the package manager and its APK's modification time
 * from the file system.
 */
package com.galvidex.voice.system;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Date;

public class VersionInfo {

    private final Context mContext;

    public VersionInfo(Context context) {
        mContext = context;
    }

    public String getVersionName() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The time the installed APK was written.
     */
    public String getApkBuildDate() {
        // lastModified returns 0 when the file can't be read, which prints as the epoch in the
        // default time zone.
        return new Date(new File(mContext.getPackageCodePath()).lastModified()).toString();
    }
}
