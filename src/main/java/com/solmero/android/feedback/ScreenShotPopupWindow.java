/*
 * Builds a popup as wide as the screen with a fixed dimen height, showing a thumbnail of a
 * screenshot path and a button that sends that path to the feedback router and dismisses the
 * popup. show and hide work through a boolean and a Handler. show schedules the window to open
 * after 600 ms unless it is already displayed, and cancels any pending dismiss. hide cancels a
 * pending open and posts the dismiss. The thumbnail is decoded only when the window actually
 * opens, placed just below the status bar.
 */
package com.solmero.android.feedback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solmero.android.common.utils.BitmapUtils;
import com.solmero.android.router.Router;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * See /res/layout/drfeedback_layout_screenshot.xml
 */
public class ScreenShotPopupWindow {

    private Runnable showRunnable;
    private Runnable hideRunnable;
    private int screenWidth;
    private int statusBarHeight;
    String path;
    PopupWindow popupWindow;
    private int windowHeight;
    private ImageView imageView;
    private Handler handler;
    private ViewGroup contentView;
    /**
     * Tracks the requested state, not whether the window is on screen; repeated calls to show or
     * to hide are therefore no-ops.
     */
    private boolean showing;


    public ScreenShotPopupWindow(Activity activity) {
        setup(activity);
    }

    /**
     * 获取资源及初始化.
     */
    private void setup(Activity activity) {
        Window window = activity.getWindow();
        // Handler() binds to the looper of the constructing thread, so the popup must be created
        // on a thread with a looper; the show and hide runnables run there.
        handler = new Handler();
        createRunnables(activity);

        //get screen width
        DisplayMetrics metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        windowHeight = window.getContext().getResources().getDimensionPixelSize(
                R.dimen.drfeedback_screenshot_window_height);
        statusBarHeight = getStatusBarHeight(activity);
        // The visible frame's top is 0 when the decor view is not yet laid out or the status bar
        // is hidden, so the system dimen is tried; getIdentifier returns 0 when it is absent.
        if (statusBarHeight == 0) {
            int resourceId = activity.getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }

        //parent view
        LayoutInflater inflater =
                (LayoutInflater) window.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = (ViewGroup) inflater.inflate(R.layout.drfeedback_layout_screenshot, null);

        //show screen
        imageView = (ImageView) contentView.findViewById(R.id.ivScreenShot);
        Button button = (Button) contentView.findViewById(R.id.btnFeedback);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Reads path at click time, so it sends whatever setPath stored last.
                Router.routerUri().feedbackRequest(path);
                popupWindow.dismiss();
            }
        });

        // contruct a PopupWindow
        popupWindow = new PopupWindow(contentView, screenWidth, windowHeight);
        popupWindow.setAnimationStyle(R.style.DR_FeedbackScreenShotAnimation);
        ColorDrawable background = new ColorDrawable(
                activity.getResources().getColor(R.color.drBg));
        popupWindow.setBackgroundDrawable(background);
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * get StatusBar Height
     */
    private int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    private void createRunnables(Activity activity) {
        showRunnable = () -> showWindow(activity);
        hideRunnable = () -> popupWindow.dismiss();
    }


    /**
     * show view
     */
    final void showWindow(Activity activity) {
        final Window window = activity.getWindow();
        // The delayed show may run after the activity has lost focus or finished; nothing opens
        // then, but showing stays true.
        if (window == null || !window.isActive()) {
            return;
        }

        // Decoded here rather than in setPath, so setPath must be called before the 600 ms show
        // delay ends.
        loadScreenshot(activity);

        // The y offset of statusBarHeight places the top-gravity popup directly below the status
        // bar.
        popupWindow.showAtLocation(window.getDecorView(), Gravity.TOP, 0, statusBarHeight);

        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    /**
     * load the screenshot thumbnail
     */
    private void loadScreenshot(Activity activity) {
        if (!TextUtils.isEmpty(path)) {
            int width = (int) activity.getResources().getDimension(R.dimen.drfeedback_screenshot_image_width);
            int height = (int) activity.getResources().getDimension(R.dimen.drfeedback_screenshot_image_height);
            Bitmap origin = BitmapUtils.decodeSampledBitmap(path, width, height);
            Bitmap cropped = BitmapUtils.cropBitmap(origin, width, height);
            imageView.setImageBitmap(cropped);
        }
    }


    /**
     * A hide followed quickly by show keeps the window, because the pending dismiss is cleared
     * first.
     */
    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        handler.removeCallbacks(hideRunnable);
        // Show window after a while.
        if (!popupWindow.isShowing()) {
            handler.postDelayed(showRunnable, 600);
        }
    }

    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        // dismiss PopupWindow after a while.
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(hideRunnable, 1);
    }
}
