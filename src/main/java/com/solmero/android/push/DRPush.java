/*
 * Singleton facade that picks one push backend by device ROM and forwards IPush calls to it. init
 * validates the config and chooses the Xiaomi client on MIUI, the Huawei agent on EMUI, and Umeng
 * otherwise. It then attaches a StatisticsHelper labelled with the chosen type and starts the
 * backend. The backends' receivers and handlers read the config and its helper back through
 * getInstance().getConfig(), so init must run before messages arrive; until it does, onAppStart
 * does nothing and getRegistrationId returns null.
 */
package com.solmero.android.push;

import android.content.Context;
import android.text.TextUtils;

import com.solmero.android.push.utils.RomUtils;
import com.solmero.android.push.utils.StatisticsHelper;

/**
 * push wrapper,hide underlying implementation of umeng、mi push and huawei push and implement
 * basic notification and handle click action
 */
public class DRPush implements IPush {

    //全局单例实例
    private static  DRPush instance = new DRPush();

    //全局配置
    private DRPushConfig config;

    //实际处理push推送的对象
    private IPush pushImpl;


    /**
     * Set by init to one of the three names below, and also passed to StatisticsHelper; null
     * before init.
     */
    private String pushType;

    private final String umengName = "UMENG";

    private final String xiaomiName = "XIAOMI";

    private final String huaweiName = "HUAWEI";

    //-------------------------------构造函数----------------------------------
    private DRPush() {
    }

    //-------------------------------Getter函数----------------------------------

    public static DRPush getInstance() {
        return instance;
    }

    public DRPushConfig getConfig() {
        return this.config;
    }

    public String getPushType() {
        return pushType;
    }

    /**
     * 配置推送push并执行初始化
     */
    @Override
    public void init(DRPushConfig config) {
        // 初始化变量
        if (TextUtils.isEmpty(config.getMiAppId()) || TextUtils.isEmpty(config.getMiAppKey())) {
            // All three checks run before any field is assigned, so a rejected config leaves the
            // earlier state untouched.
            throw new IllegalArgumentException("can not find xiaomi push appKey or appId");
        }
        if (TextUtils.isEmpty(config.getUmengAppKey()) || TextUtils.isEmpty(config.getUmengAppSecret())) {
            throw new IllegalArgumentException("can not find umeng push appKey or appSecret");
        }
        if (TextUtils.isEmpty(config.getPushApp())) {
            throw new IllegalArgumentException("pushApp can not be empty");
        }

        // 判断当前的ROM，确定push服务
        boolean isMiui = RomUtils.isMiui();
        boolean isEmui = RomUtils.isEmui();

        this.config = config;

        // MIUI is tested first, so a ROM that both checks accept gets the Xiaomi backend.
        if (isMiui) {
            this.pushImpl = new DRMiPush();
            pushType = xiaomiName;
        } else if (isEmui) {
            config.setHuaweiPush(true);
            this.pushImpl = new DRHuaweiPush();
            pushType = huaweiName;
        } else {//默认使用友盟push（非华为、小米设备）
            this.pushImpl = new DRUmengPush();
            pushType = umengName;
        }
        //初始化统计
        config.setStatisticsHelper(new StatisticsHelper(config.getContext(), pushType, config.getPushApp()));

        //启动push
        this.pushImpl.init(config);
    }

    @Override
    public void onAppStart(Context context) {
        if(pushImpl != null){
            pushImpl.onAppStart(context);
        }
    }

    @Override
    public String getRegistrationId(Context context) {
        if(pushImpl != null){
            return pushImpl.getRegistrationId(context);
        }
        return null;
    }
}
