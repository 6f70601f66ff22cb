/*
 * Keeps launch-ad state in the "SplashStatus" preferences and drives the fetch, download and show
 * cycle. loadSplashContent requests the ad list and hands the entry at AdIndex to downloadAdImage,
 * which saves the image into app files and stores its path, the ad JSON and AdReady=true. On a
 * later launch shouldShowAd uses up AdReady, and SplashAdActivity shows the saved file and
 * advances AdIndex. The first launch of each day resets the index and shows no ad.
 */
package com.solmero.android.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.FileUtil;
import com.solmero.android.common.utils.Log;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Produce;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * splash功能 工具类
 */
public class SplashUtils {

    /**
     * Serializes the status into the "RESPONSE" extra of an intent whose action is the status
     * action. If Jackson fails, the stack trace is printed and the extra is null.
     */
    @Produce
    public static Intent getEvent(SplashAdStatus status) {
        ObjectMapper mapper = new ObjectMapper();
        String content = null;
        try {
            content = mapper.writeValueAsString(status);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(status.getAction());
        intent.putExtra("RESPONSE", content);
        return intent;
    }

    /**
     * A day's first launch, when the stored date differs from today, resets AdIndex to 0 and
     * AdReady to false and returns false. isAdShownToday has already saved today's date by then,
     * so later launches that day reach the ready check. A true AdReady is cleared before returning
     * true, so one download readies one showing.
     */
    public static boolean shouldShowAd(Context context) {
        if(!isAdShownToday(context)) {
            //当天第一次启动
            setAdIndex(context, 0);
            setAdReady(context, false);
            return false;
        }

        if(isAdReady(context)) {
            setAdReady(context, false);
            return true;
        }

        return false;
    }

    /**
     * The action comes from a string resource, and setPackage limits resolution to this app. Any
     * exception from startActivity, such as no activity handling the action, is logged and not
     * thrown.
     */
    public static void startSplashFinish(Context context) {
        try {
            Intent intent = new Intent(context.getString(R.string.drsplash_action_splash_finish));
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            Log.error("SplashUtils", e.toString());
        }
    }

    /**
     * All preference helpers share the "SplashStatus" file. apply() updates the in-memory values
     * at once and writes to disk in the background, so a read right after a set sees the new
     * value.
     */
    private static void setAdReady(Context context, boolean isReady) {
        Editor editor = context.getSharedPreferences("SplashStatus", Context.MODE_PRIVATE).edit();
        editor.putBoolean("AdReady", isReady);
        editor.apply();
    }

    private static boolean isAdReady(Context context) {
        return context.getSharedPreferences("SplashStatus", Context.MODE_PRIVATE).getBoolean("AdReady", false);
    }

    public static void setAdIndex(Context context, int value) {
        Editor editor = context.getSharedPreferences("SplashStatus", Context.MODE_PRIVATE).edit();
        editor.putInt("AdIndex", value);
        editor.apply();
    }

    public static int getAdIndex(Context context) {
        return context.getSharedPreferences("SplashStatus", Context.MODE_PRIVATE).getInt("AdIndex", 0);
    }

    private static void setAdDate(Context context, String date) {
        Editor editor = context.getSharedPreferences("SplashStatus", Context.MODE_PRIVATE).edit();
        editor.putString("AdDate", date);
        editor.apply();
    }

    private static String getAdDate(Context context) {
        return context.getSharedPreferences("SplashStatus", Context.MODE_PRIVATE).getString("AdDate", "");
    }

    private static void setAdPath(Context context, String path) {
        Editor editor = context.getSharedPreferences("SplashStatus", Context.MODE_PRIVATE).edit();
        editor.putString("AdPath", path);
        editor.apply();
    }

    public static String getAdPath(Context context) {
        return context.getSharedPreferences("SplashStatus", Context.MODE_PRIVATE).getString("AdPath", "");
    }

    private static void setAdObject(Context context, String str) {
        Editor editor = context.getSharedPreferences("SplashStatus", Context.MODE_PRIVATE).edit();
        editor.putString("AdObject", str);
        editor.apply();
    }

    public static String getAdObject(Context context) {
        return context.getSharedPreferences("SplashStatus", Context.MODE_PRIVATE).getString("AdObject", "");
    }

    /**
     * 从服务端拉取广告资料
     */
    public static void loadSplashContent(Context context) {
        SplashRequest splashRequest = NetworkFactory.getRetrofit().create(SplashRequest.class);
        splashRequest.getSplashContent(context.getString(R.string.drsplash_api_request_contents))
                .enqueue(new Callback<ContentWrapper<SplashContent>>() {
                    @Override
                    public void onResponse(Call<ContentWrapper<SplashContent>> call,
                                           Response<ContentWrapper<SplashContent>> response) {
                        // The index is read when the response arrives, not when the request
                        // starts. That way the increment from SplashAdActivity's loadAdImage is
                        // counted even though it can run after the request is queued.
                        int index = getAdIndex(context);
                        if (response != null && response.body() != null) {
                            if (response.body().getContent() != null) {
                                List<SplashContent.Ad> adList = response.body().getContent().getList();
                                // With three ads, indexes 0, 1 and 2 download that entry, while 3
                                // or more clears the stored ad object and readies nothing. A null
                                // body or content changes nothing.
                                if(adList != null && !adList.isEmpty() && index < adList.size()) {
                                    //最新广告，开始下载图片
                                    SplashContent.Ad ad = adList.get(index);
                                    downloadAdImage(context, ad);
                                } else {
                                    setAdObject(context, "");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ContentWrapper<SplashContent>> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * 下载广告图片
     */
    public static void downloadAdImage(Context context, SplashContent.Ad ad) {
        // The same params map, keyed "ADImage", is reused for the start, success and failure
        // events.
        HashMap<String, String> params = new HashMap<>();
        params.put("ADImage", String.valueOf(ad.getIcon()));
        DRAnalytics.getInstance().trackEvent((Activity)context, "AD_DOWNLOAD_START", params);
        Glide.with(AppContext.getContext())
                .load(ad.getIcon())
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        try {
                            String filename;// 存储图片文件名称
                            // The extension comes from substring tests on the icon URL: ".jpg" or
                            // ".jpeg" saves as drSplashAd.jpg, ".png" as drSplashAd.png, and
                            // anything else as drSplashAd. The fixed name means each download
                            // replaces the previous image.
                            if (ad.getIcon().contains(".jpg") || ad.getIcon().contains(".jpeg")) {
                                filename = "drSplashAd" + ".jpg";
                            } else if (ad.getIcon().contains(".png")) {
                                filename = "drSplashAd" + ".png";
                            } else {
                                filename = "drSplashAd";
                            }
                            File file = new File(context.getFilesDir(), filename);

                            // An existing file is deleted and an empty one recreated before
                            // copying over it.
                            if (file.exists()) {
                                file.delete();
                                file.createNewFile();
                            }

                            boolean ret = FileUtil.copyFile(resource.getPath(), file.getPath());
                            Log.debug("ad", "copy ret: " + ret);

                            // The path and ad JSON are stored before AdReady is set, so a launch
                            // that sees the ready flag also finds the matching file and object.
                            if (ret) {
                                //设置广告图片的路径
                                setAdPath(context, file.getPath());
                                //保存广告资料Object到本地
                                setAdObject(context, SplashJsons.toJsonOrEmpty(ad));
                                //准备下一次启动app时展示广告图片
                                setAdReady(context, true);
                                DRAnalytics.getInstance().trackEvent((Activity)context, "AD_DOWNLOAD_SUCCEED", params);
                            } else {
                                DRAnalytics.getInstance().trackEvent((Activity)context, "AD_DOWNLOAD_FAILED", params);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        DRAnalytics.getInstance().trackEvent((Activity)context, "AD_DOWNLOAD_FAILED", params);
                    }
                });
    }

    @SuppressLint("SimpleDateFormat")
    private static boolean isAdShownToday(Context context) {
        // Compares today's date, formatted as year-month-day, with the stored string. On any
        // mismatch, including an empty stored value, today is saved and false returned, so only
        // the first call of a day returns false.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String date = getAdDate(context);
        if (!TextUtils.isEmpty(date) && date.equals(today)) {
            return true;
        }

        //当天第一次启动
        setAdDate(context, today);
        return false;
    }
}
