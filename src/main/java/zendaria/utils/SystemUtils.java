package zendaria.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 系统信息（CPU 架构、进程、前台状态），以及向服务端提交数据
 */
public class SystemUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private SystemUtils() {
    }

    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * ps 列出的名为 processName 的进程号，没有时为 -1
     */
    public static int getPidByPsCommand(Context context, String processName) {
        try {
            Process ps = Runtime.getRuntime().exec("ps");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(ps.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.trim().split("\\s+");
                    if (fields.length > 1 && fields[fields.length - 1].equals(processName)) {
                        return Integer.parseInt(fields[1]);
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
            Logger2.log("[-]\t" + e.toString());
        }
        return -1;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 提交数据，返回服务端的回答；失败（连不上或服务端拒绝）时为 null
     */
    public static String postEncryptedData(String url, String data) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, data)).build();
        try (Response response = new OkHttpClient.Builder().build().newCall(request).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            Logger2.log("[-]\t" + e.toString());
            return null;
        }
    }
}
