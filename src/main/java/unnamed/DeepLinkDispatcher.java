package unnamed;

import android.app.Activity;

import com.solmero.android.deeplink.BaseDeepLinkActivity;
import com.solmero.android.web.deeplink.DeepLinkMapping;
import com.solmero.android.web.deeplink.DeepLinkResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 把链接交给深链接界面中标注了 @DeepLinkMapping(action) 的方法（参数为链接参数），把返回结果交给标注了
 * @DeepLinkResult(requestCode, resultCode) 的方法
 */
public class DeepLinkDispatcher {
    private DeepLinkDispatcher() {
    }

    /**
     * 找到与链接 action 对应的方法并执行，执行了返回 true
     */
    public static boolean dispatch(Activity activity, Map<String, String> params) {
        for (Method method : methods(activity)) {
            DeepLinkMapping mapping = method.getAnnotation(DeepLinkMapping.class);
            if (mapping != null && mapping.action().equals(params.get("action"))) {
                return invoke(activity, method, params);
            }
        }
        return false;
    }

    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode) {
        for (Method method : methods(activity)) {
            DeepLinkResult result = method.getAnnotation(DeepLinkResult.class);
            if (result != null && result.requestCode() == requestCode && result.resultCode() == resultCode) {
                return invoke(activity, method);
            }
        }
        return false;
    }

    private static boolean invoke(Activity activity, Method method, Object... args) {
        try {
            method.setAccessible(true);
            method.invoke(activity, args);
            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.getTargetException().printStackTrace();
        }
        return false;
    }

    /**
     * 从界面的类到 BaseDeepLinkActivity（不含）声明的方法
     */
    private static List<Method> methods(Activity activity) {
        List<Method> methods = new ArrayList<>();
        if (activity instanceof BaseDeepLinkActivity) {
            for (Class<?> c = activity.getClass(); c != BaseDeepLinkActivity.class; c = c.getSuperclass()) {
                methods.addAll(Arrays.asList(c.getDeclaredMethods()));
            }
        }
        return methods;
    }
}
