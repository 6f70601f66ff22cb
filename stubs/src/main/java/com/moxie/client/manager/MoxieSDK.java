// A stand-in for the Moxie SDK (collection of the user's account data through Moxie's service). The
// service's server can't be reached from here: a task that starts with its parameters in order ends,
// on the main thread, with the SDK's server-error state (-3); missing parameters and a second start
// while a task runs are reported through onError, as by the SDK.
package com.moxie.client.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.moxie.client.exception.ExceptionType;
import com.moxie.client.exception.MoxieException;
import com.moxie.client.model.MxParam;

public class MoxieSDK {
    private static final int SERVER_ERROR = -3;
    private static final MoxieSDK INSTANCE = new MoxieSDK();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public static void init(Context context) {
    }

    public static MoxieSDK getInstance() {
        return INSTANCE;
    }

    public void start(Activity activity, MxParam param, MoxieCallBack callBack) {
        MoxieContext moxieContext = new MoxieContext(activity);
        if (started) {
            handler.post(() -> callBack.onError(moxieContext,
                    new MoxieException(ExceptionType.SDK_HAS_STARTED, "任务正在进行中，请稍后再试")));
            return;
        }
        if (TextUtils.isEmpty(param.getUserId()) || TextUtils.isEmpty(param.getApiKey()) || TextUtils.isEmpty(param.getTaskType())) {
            handler.post(() -> callBack.onError(moxieContext,
                    new MoxieException(ExceptionType.SDK_LACK_PARAMETERS, "缺少参数 userId、apiKey 或 taskType")));
            return;
        }
        started = true;
        handler.post(() -> {
            MoxieCallBackData data = new MoxieCallBackData(SERVER_ERROR, param.getTaskType(), null, false, "魔蝎服务暂不可用");
            if (!callBack.callback(moxieContext, data)) {
                moxieContext.finish();
            }
        });
    }

    void finished() {
        started = false;
    }
}
