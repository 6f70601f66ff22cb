package com.solmero.android.foxtalk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * System permission utilities.
 */
public class PermissionUtils {

    /**
     * Set permission to the uri.
     * @param context The context
     * @param intent  The intent
     * @param uri     The uri
     * @param flags   The flags
     */
    public static void grantUriPermissionToIntent(
            Context context, Intent intent, Uri uri, int flags) {
        // Grants to every package with a matching activity, since the app that will handle the
        // intent is not known in advance. If nothing matches, nothing is granted.
        List<ResolveInfo> resInfoList
                = context.getPackageManager().queryIntentActivities(
                            intent, PackageManager.MATCH_ALL);

        for (ResolveInfo info : resInfoList) {
            String packageName = info.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, flags);
        }
    }
}
