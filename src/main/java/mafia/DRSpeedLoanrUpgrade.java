package mafia;

import android.Manifest;
import android.support.v4.app.FragmentActivity;

import com.misaza.HeroApplication;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.upgrade.controller.UpgradeManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 版本更新：向首页地址的 feapi/versions 查询新版本，有新版本时由 upgrade 模块提示和下载；缺少存储权限时向用户申请，得到后开始下载。
 */
public class DRSpeedLoanrUpgrade {
    private final FragmentActivity activity;

    public DRSpeedLoanrUpgrade(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * manual：用户手动检查（否则为打开时的自动检查），两者检查的方式相同
     */
    public void checkUpgrade(boolean manual) {
        UpgradeManager.getInstance().checkUpgrade(activity, HeroApplication.getInstance().getHomeUrl() + "/",
                activity.getString(R.string.app_upgrade_platform), ContextUtils.getVersionName(activity),
                new UpgradeManager.PermissionListener() {
                    @Override
                    public void onResult(String permission, boolean forceUpgrade) {
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                            new RxPermissions(activity).request(permission).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    if (granted) {
                                        UpgradeManager.getInstance().startDownload(activity);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    public void release() {
        UpgradeManager.getInstance().release();
    }
}
