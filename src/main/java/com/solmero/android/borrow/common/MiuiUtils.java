package com.solmero.android.borrow.common;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * MIUI 上运行时权限之外还有 AppOps 的开关
 */
public class MiuiUtils {

    public static final MiuiUtils instance = new MiuiUtils();

    private MiuiUtils() {
    }

    public boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 每个 op 都允许时返回 true
     */
    public boolean checkAppOps(Context context, String[] ops) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        for (String op : ops) {
            if (manager.checkOpNoThrow(op, Process.myUid(), context.getPackageName()) != AppOpsManager.MODE_ALLOWED) {
                return false;
            }
        }
        return true;
    }
}
