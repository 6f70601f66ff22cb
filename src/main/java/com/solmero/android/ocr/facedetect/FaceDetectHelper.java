/*
 * Launches a face detection activity from one of two implementations that are located by class
 * name, and passes it a FaceDetectOptions inside the Intent. IMPL is chosen during class
 * initialization: the minshi activity is tried first, then the megvil one, and if neither loads
 * the class cannot initialize. useMinshiSdk and useMegvilSdk can replace that choice later.
 * Callers build a flow with newFlow and call start with an Activity or Fragment; start goes
 * through IMPL to shared helpers that put the options under EXTRA_DETECT_OPTIONS. A static slot
 * holds one process-wide FaceDetectMegvilListener.
 */
package com.solmero.android.ocr.facedetect;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.solmero.android.common.utils.Log;
import com.solmero.android.ocr.facedetect.exception.FindTargetSdkException;
import com.solmero.android.ocr.facedetect.exception.UnknowFaceDetectSdkException;

import java.util.ArrayList;

public class FaceDetectHelper {
    public static final String EXTRA_FACE_DETECT_USER_CANCEL = "extra_face_detect_user_cancel";
    public static final String EXTRA_FACE_DETECT_FILE = "extra_face_detect_file";
    public static final String EXTRA_MEGVIL_FACE_DETECT_TOKEN = "extra_megvil_face_detect_token";
    public static final String EXTRA_MEGVIL_FACE_DETECT_DATA = "extra_megvil_face_detect_data";
    public static final String EXTRA_MEGVIL_FACE_DETECT_RESULT = "extra_megvil_face_detect_result";
    public static final String EXTRA_MEGVIL_FACE_DETECT_DELTA = "extra_megvil_face_detect_delta";
    public static final String EXTRA_MEGVIL_FACE_DETECT_IMAGE = "extra_megvil_face_detect_image";
    /**
     * Class.forName resolves these names at run time and throws ClassNotFoundException when the
     * app does not contain the class.
     */
    static final String MINSHI_SDK = "com.solmero.android.ocr.facedetect.minshi.FaceDetectActivity";
    static final String MEGVIL_SDK = "com.solmero.android.ocr.facedetect.megvil.FaceDetectActivity";

    // actions
    public static final int ACTION_EYE_CLOSE = 3;
    /**
     * getActionString maps these codes to readable names; any code not listed falls back to its
     * default text.
     */
    public static final int ACTION_HEAD_DOWN = 54;
    public static final int ACTION_HEAD_LEFT = 51;
    public static final int ACTION_HEAD_RIGHT = 52;
    public static final int ACTION_HEAD_SHAKE = 60;
    public static final int ACTION_HEAD_UP = 53;
    public static final int ACTION_MOUTH_OPEN = 1;
    public static final int ACTION_UNKNOW = 0;

    //=========================== public api ============================

    public static final String EXTRA_DETECT_OPTIONS = "extra_detect_options";

    /**
     * 强制使用minshi实现
     */
    public static void useMinshiSdk() {
        // Calling this first triggers class initialization, so if neither SDK is present the
        // failure comes from findThirdSdk before this lookup runs.
        Class<? extends Activity> minshiSdkClazz = null;
        try {
            minshiSdkClazz = findMinshiSdk();
        } catch (ClassNotFoundException ignored) {
            // When the lookup throws, IMPL is left as it was.
            throw new FindTargetSdkException("can't find minshi sdk");
        }

        // The replacement affects every later start call in the process, including flows created
        // before this call.
        IMPL = new MinshiFaceDetectImpl(minshiSdkClazz);
    }

    /**
     * 强制使用megvil实现
     */
    public static void useMegvilSdk() {
        Class<? extends Activity> megvilSdkClazz = null;
        try {
            megvilSdkClazz = findMegvilSdk();
        } catch (ClassNotFoundException ignored) {
            throw new FindTargetSdkException("can't find face++ sdk");
        }
        IMPL = new MegvilFaceDetectImpl(megvilSdkClazz);
    }


    /***
     * 获取/设置MegvilListener
     */
    public static FaceDetectMegvilListener getFaceDetectMegvilListener() {
        return faceDetectMegvilListener;
    }

    /**
     * Only one listener is held at a time; a new call replaces the previous one, and passing null
     * clears it.
     */
    public static void setFaceDetectMegvilListener(FaceDetectMegvilListener faceDetectMegvilListener) {
        FaceDetectHelper.faceDetectMegvilListener = faceDetectMegvilListener;
    }

    // =========================== sdk impl ============================
    static IFaceDetect IMPL = findThirdSdk();

    static Class<? extends Activity> findMinshiSdk() throws ClassNotFoundException {
        // The cast is unchecked, so nothing here verifies that the loaded class really extends
        // Activity.
        return (Class<? extends Activity>) Class.forName(MINSHI_SDK);
    }

    static Class<? extends Activity> findMegvilSdk() throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(MEGVIL_SDK);
    }

    /**
     * 查找第三方人脸检测sdk
     * 查找minshi、face++。
     * (依赖集成)
     */
    private static IFaceDetect findThirdSdk() {
        Class<? extends Activity> clazz = null;
        try {
            // A missing minshi class is printed and leaves clazz null, which sends control on to
            // the megvil lookup.
            clazz = findMinshiSdk();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }

        if (clazz != null) {
            // minshi first
            return new MinshiFaceDetectImpl(clazz);
        } else {
            try {
                // then face++ sdk
                clazz = findMegvilSdk();
            } catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
            }

            if (clazz != null) {
                return new MegvilFaceDetectImpl(clazz);
            } else {
                // Because this runs inside the static initializer, throwing here makes the first
                // use of FaceDetectHelper fail.
                throw new UnknowFaceDetectSdkException("can not find third face detect sdk,have you add dependencies in your build.gradle?");
            }
        }
    }

    /**
     * Both implementations forward to the same static launch helpers; only the stored activity
     * class differs between them.
     */
    static class MinshiFaceDetectImpl implements IFaceDetect {
        private Class<? extends Activity> activityClass;

        public MinshiFaceDetectImpl(@NonNull Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
        }

        @Override
        public void startForResult(@NonNull Fragment fragment, int reqCode, @Nullable FaceDetectOptions options) {
            ftStartForResult(fragment, activityClass, reqCode, options);
        }

        @Override
        public void startForResult(@NonNull Activity act, int reqCode, @Nullable FaceDetectOptions options) {
            atStartForResult(act, activityClass, reqCode, options);
        }

    }

    /* megvil */
    static class MegvilFaceDetectImpl implements IFaceDetect {
        private Class<? extends Activity> activityClass;

        public MegvilFaceDetectImpl(@NonNull Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
        }

        @Override
        public void startForResult(@NonNull Fragment fragment, int reqCode, @Nullable FaceDetectOptions options) {
            ftStartForResult(fragment, activityClass, reqCode, options);
        }

        @Override
        public void startForResult(@NonNull Activity act, int reqCode, @Nullable FaceDetectOptions options) {
            atStartForResult(act, activityClass, reqCode, options);
        }
    }


    private static void ftStartForResult(Fragment fragment, Class<? extends Activity> activityClass, int reqCode, FaceDetectOptions options) {
        // The host activity supplies the package context, while the result is delivered back to
        // the fragment through fragment.startActivityForResult.
        Intent intent = new Intent(fragment.getActivity(), activityClass);
        setOptionsToIntent(options, intent);
        fragment.startActivityForResult(intent, reqCode);
    }

    private static void atStartForResult(Activity activity, Class<? extends Activity> activityClass, int reqCode, FaceDetectOptions options) {
        Intent intent = new Intent(activity, activityClass);
        setOptionsToIntent(options, intent);
        activity.startActivityForResult(intent, reqCode);
    }

    // ===============================================
    private static FaceDetectMegvilListener faceDetectMegvilListener = null;

    public interface FaceDetectMegvilListener {

        /**
         * face++的sdk检测结果通知
         *
         * @param token
         * @param code
         * @param info
         */
        void onDetectResult(String token, int code, String info);


        /**
         * 通知监听器，人脸检测结束啦~~~
         */
        void onDetectFinished();

    }


    /**
     * Returns the same Intent so that calls can be chained.
     */
    public static Intent setOptionsToIntent(@NonNull FaceDetectOptions options, @NonNull Intent intent){
        return intent.putExtra(EXTRA_DETECT_OPTIONS, options);
    }


    public static FaceDetectOptions parseOptionsFromIntent(@NonNull Intent intent) {
        // Returns null when the extra is absent; otherwise FaceDetectOptions.CREATOR rebuilds the
        // object.
        return (FaceDetectOptions) intent.getParcelableExtra(EXTRA_DETECT_OPTIONS);
    }

    // ========================= actions ============================

    protected static String getActionString(int action) {

        // Default text for any code that no case matches; for example, getActionString(60) goes
        // through ACTION_HEAD_SHAKE and yields "head shake".
        String aStr = "WTF?!";
        switch (action) {
            case ACTION_EYE_CLOSE:
                aStr = "eye close";
                break;
            case ACTION_HEAD_DOWN:
                aStr = "head down";
                break;
            case ACTION_HEAD_LEFT:
                aStr = "head left";
                break;
            case ACTION_HEAD_RIGHT:
                aStr = "head right";
                break;
            case ACTION_HEAD_SHAKE:
                aStr = "head shake";
                break;
            case ACTION_HEAD_UP:
                aStr = "head up";
                break;
            case ACTION_MOUTH_OPEN:
                aStr = "mouth open";
                break;
            case ACTION_UNKNOW:
                aStr = "unknow";
                break;
        }

        return aStr;
    }

    private static String printActions(@NonNull ArrayList<Integer> actions) {
        StringBuilder builder = new StringBuilder("{actions: [");
        // Each Integer is unboxed here, so a null element throws NullPointerException.
        for (int act : actions) {
            builder.append(getActionString(act));
            builder.append(", ");
        }
        // Removes the trailing ", " left by the last element; for actions [1, 3] the result is
        // "{actions: [mouth open, eye close]}".
        builder.delete(builder.length() - 2, builder.length());

        return builder.append("]}").toString();
    }


    // =========================== for build flow ==========================

    private FaceDetectOptions detectOptions;

    /**
     * fastBuild gives minActions 3, timeoutsMs 10000, maxFailedActions 0 and null strings.
     */
    public static FaceDetectHelper newFlow() {
        return newFlow(FaceDetectOptions.fastBuild());
    }

    public static FaceDetectHelper newFlow(FaceDetectOptions options) {
        return new FaceDetectHelper(options);
    }

    /**
     * Private, so instances come only from newFlow.
     */
    private FaceDetectHelper(@NonNull FaceDetectOptions detectOptions) {
        this.detectOptions = detectOptions;
    }

    public void start(@NonNull Activity activity, int reqcode) {
        Log.info("-FaceDetectHelper-", "start, options: " + detectOptions);
        // IMPL is read at call time, so a useXxxSdk call made after newFlow still changes which
        // activity opens.
        IMPL.startForResult(activity, reqcode, detectOptions);
    }

    public void start(@NonNull Fragment fragment, int reqcode) {
        Log.info("-FaceDetectHelper-", "start, options: " + detectOptions);
        IMPL.startForResult(fragment, reqcode, detectOptions);
    }
}
