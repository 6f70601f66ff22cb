/*
 * Starts the chat activity with given options and, when a menu-click listener is supplied, passes
 * it into the activity once that activity is created. One static ListenerInvoke is registered as
 * application-wide activity lifecycle callbacks the first time a non-null listener arrives, and
 * afterwards each startChat call only swaps the listener it holds. Whenever a ChatActivity is
 * created, the current listener is pushed into it.
 */
package com.solmero.android.foxtalk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.solmero.android.foxtalk.ui.activity.ChatActivity;

import java.lang.ref.WeakReference;

/**
 * 聊天模块的启动入口
 */

public class Launcher {

  /**
   * Shared by all startChat calls; it holds whatever listener the latest call passed, including
   * null.
   */
  private final static ListenerInvoke listenerInvoke = new ListenerInvoke();
  /**
   * Set once the callbacks are registered with the Application and never reset, so registration
   * happens at most once.
   */
  private static boolean callbacksRegistered = false;

  /**
   * 启动聊天
   * @param context   上下文
   * @param options 启动参数
   * @param listener  聊天Activity创建后回调
   */
  public static void startChat(Context context, LaunchOptions options, LaunchOptions.OnMenuClickListener listener) {
    // Registration waits for a non-null listener; calls with null before that register nothing.
    if (listener != null && !callbacksRegistered) {
      ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(listenerInvoke);
      callbacksRegistered = true;
    }
    // Runs on every call, so starting without a listener clears the previous one and later
    // ChatActivity instances get none.
    listenerInvoke.setListener(listener);
    // The listener is set before the start request, so it is already in place when the lifecycle
    // callback fires for the new activity.
    context.startActivity(ChatActivity.createIntent(context, options));
  }

  /**
   * 启动聊天
   * @param context   上下文
   * @param options 启动参数
   */
  public static void startChat(Context context, LaunchOptions options) {
    startChat(context, options, null);
  }

  static class ListenerInvoke implements Application.ActivityLifecycleCallbacks {

    /**
     * Held weakly here and strongly by {@code listener}, so it stays available until it is
     * replaced.
     */
    private WeakReference<LaunchOptions.OnMenuClickListener> listenerRef;
    private LaunchOptions.OnMenuClickListener listener;

    private ListenerInvoke() {
    }

    public void setListener(LaunchOptions.OnMenuClickListener listener) {
      this.listener = listener;
      if (listener == null) {
        listenerRef = null;
      } else {
        listenerRef = new WeakReference<>(listener);
      }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      // Every ChatActivity created while registered gets the current listener, including one
      // recreated after a configuration change; other activities are ignored.
      if (activity instanceof ChatActivity && listenerRef != null && listenerRef.get() != null) {
        ((ChatActivity) activity).setMenuClickListener(listenerRef.get());
      }
    }

    /**
     * The remaining callbacks exist only to satisfy the interface and do nothing.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  }
}
