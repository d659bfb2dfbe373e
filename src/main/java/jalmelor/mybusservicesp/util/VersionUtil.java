package jalmelor.mybusservicesp.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /**
     * The versionName of the app's manifest, or an empty string when the package can't be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
