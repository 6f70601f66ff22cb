package com.solmero.android.web.deeplink;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Routes deep link events by reflection to methods of a BaseDeepLinkActivity subclass that carry
 * the DeepLinkMapping or DeepLinkResult annotation. Both dispatch methods collect candidates with
 * findAnnotatedMethods and invoke the first match that runs without throwing. They return false
 * when the activity is null or not a BaseDeepLinkActivity, when nothing matches, or when every
 * matching method throws.
 */
public class DeepLink {

    /**
     * 从参数中获取映射方法并且执行
     * 映射成功返回true
     */
    public static boolean dispatchMapping(Activity activity, Map target) {
        ArrayList<Method> methods = findAnnotatedMethods(activity);
        if(methods != null) {
            for (Method method : methods) {
                DeepLinkMapping annotation = method.getAnnotation(DeepLinkMapping.class);
                // The query map's "action" value is compared exactly, with case counting, against
                // the annotation's action.
                if (annotation != null && annotation.action().equals(target.get("action"))) {
                    try {
                        // 执行映射方法
                        method.setAccessible(true);
                        // The method receives the whole parameter map, so it must take a single
                        // Map parameter.
                        method.invoke(activity, target);
                        return true;
                    } catch (InvocationTargetException e) {
                        // An exception from the method is only printed, and the loop goes on to
                        // try any later method with the same action.
                        e.getTargetException().printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根据requestCode和resultCode获取映射方法并且执行
     * 映射成功返回true
     */
    public static boolean dispatchResult(Activity activity, int target_requestCode, int target_resultCode) {
        ArrayList<Method> methods = findAnnotatedMethods(activity);
        if(methods != null) {
            for (Method method : methods) {
                DeepLinkResult annotation = method.getAnnotation(DeepLinkResult.class);
                if (annotation != null) {
                    int requestCode = annotation.requestCode();
                    int resultCode = annotation.resultCode();
                    // Both codes must match. For example, a method annotated with requestCode 1
                    // and resultCode -1 runs only for an OK result of request 1.
                    if (requestCode == target_requestCode && resultCode == target_resultCode) {
                        // 执行映射方法
                        method.setAccessible(true);
                        try {
                            // Result methods are invoked with no arguments.
                            method.invoke(activity);
                            return true;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.getTargetException().printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    private static ArrayList<Method> findAnnotatedMethods(Activity activity) {
        ArrayList<Method> methods = null;
        // Any other activity gives null, which both dispatch methods treat as no match.
        if(activity != null && activity instanceof BaseDeepLinkActivity) {
            // 收集从当前类到BaseDeepLinkActivity（不含）之间声明的所有方法
            Class clazz = activity.getClass();
            methods = new ArrayList<>();
            // Methods of the subclass come before those of its superclasses, so a subclass method
            // is tried first when two methods match. Within one class the order is whatever
            // getDeclaredMethods returns.
            while (clazz != BaseDeepLinkActivity.class) {
                methods.addAll(Arrays.asList(clazz.getDeclaredMethods()));
                clazz = clazz.getSuperclass();
            }
        }
        return methods;
    }
}
