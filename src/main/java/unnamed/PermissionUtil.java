package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查
 */
public class PermissionUtil {
    /**
     * 只看应用是否已获授权
     */
    public static final int DEFAULT_MODE = 0;

    private PermissionUtil() {
    }

    public static boolean hasPermission(Context context, String permission, int mode) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
