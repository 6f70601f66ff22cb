package com.solmero.android.router;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.solmero.android.router.utils.Constants;
import com.solmero.android.router.utils.Utils;

/**
 * 常用的路由地址。没有 Activity 可用时（例如截屏弹窗），以新任务打开目标界面。
 */
public class RouterUri {
    private final Context context;

    RouterUri(Context context) {
        this.context = context;
    }

    /**
     * 打开意见反馈，并带上截图
     */
    public void feedbackRequest(String imagePath) {
        open("drm-sdk://feedback.drm/feedback?imagePath=" + Uri.encode(imagePath == null ? "" : imagePath));
    }

    private void open(String uri) {
        Intent intent = Utils.buildRouterIntent(Constants.ROUTER_ACTION, uri);
        ResolveInfo info = Utils.queryInfo(context, intent);
        if (info == null) {
            return;
        }
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        intent.putExtra(Router.EXTRA_URI, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
