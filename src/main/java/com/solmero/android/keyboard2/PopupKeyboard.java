/*
 * Shows a keyboard view in a PopupWindow at the bottom of a host window and adjusts the host
 * layout so its content stays above it. show and hide only flip the showing flag and post
 * runnables on a handler, so quick alternating calls cancel each other: hideRunnable restores the
 * window, and showRunnable defers to showPopupWhenReady, which waits 200 ms while a global-layout
 * listener reports the soft keyboard visible. Keyboard views are cached per type and get the
 * current listener and enter text on each show. isWindowResized picks between decor padding and
 * swapped layout params.
 */
package com.solmero.android.keyboard2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.solmero.android.common.utils.Log;
import com.growingio.android.sdk.agent.VdsAgent;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Popup keyboard class.
 */
class PopupKeyboard {

    Window window;
    PopupWindow popupWindow;
    /**
     * Written by the global-layout listener from observeLayout and read when the popup is about to
     * show.
     */
    boolean softKeyboardVisible;

    private int keyboardHeight;
    private Handler handler;
    private int screenWidth;

    /**
     * Captured before this class changes anything so restoreWindowLayout can put the original
     * bottom padding back.
     */
    private Rect decorPadding;
    private Runnable showPopupRunnable;
    private Runnable showRunnable;
    private Runnable hideRunnable;
    /**
     * Logical state: it changes at once in show and hide, while the popup itself appears or
     * disappears later when the posted runnable runs.
     */
    private boolean showing;
    private ViewGroup container;
    /**
     * originalParams is the window geometry at construction and is put back on hide;
     * keyboardParams is the geometry applied while the keyboard shows.
     */
    private WindowParams originalParams;
    private WindowParams keyboardParams;
    private KeyboardViewHolder.OnKeyboardActionListener actionListener;
    /**
     * Keyed by the part of the type string before the pipe, so each type builds its view once.
     */
    private Map<String, KeyboardViewHolder> holders = new HashMap<String, KeyboardViewHolder>(2);
    private CharSequence enterText;
    private OnKeyboardVisibleChangedListener visibleChangedListener;

    /**
     * Keyboard constructor.
     *
     * @param window the window which it show on.
     */
    PopupKeyboard(Window window) {
        setupWindow(window);
    }

    @SuppressLint("InflateParams")
    private void setupWindow(Window window) {
        this.window = window;
        handler = new Handler();

        initRunnables();

        // doInit environments.
        decorPadding = new Rect(
                window.getDecorView().getPaddingLeft(),
                window.getDecorView().getPaddingTop(),
                window.getDecorView().getPaddingRight(),
                window.getDecorView().getPaddingBottom()
        );
        // Calc window screen width
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        observeLayout();

        keyboardHeight = window.getContext().getResources().getDimensionPixelSize(R.dimen.drk_keyboardHeight);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Both copies are taken from the current attributes before any change is applied, so
        // originalParams holds what restore writes back.
        originalParams = new WindowParams(
                layoutParams.x, layoutParams.y,
                layoutParams.width, layoutParams.height
        );
        keyboardParams = new WindowParams(
                layoutParams.x, layoutParams.y,
                layoutParams.width, layoutParams.height
        );
        // For a resized window the keyboard-time height is the visible height minus the keyboard,
        // e.g. 1920 - 600 = 1320 pixels.
        if (isWindowResized()) {
            keyboardParams.height = getVisibleHeight() - keyboardHeight;
        }
        // Moves the window up by half the keyboard height, e.g. 600 gives posY -300; this and the
        // height are applied only on the params branch of applyKeyboardLayout.
        keyboardParams.posY = -(keyboardHeight / 2);
        LayoutInflater inflater = (LayoutInflater) window.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (ViewGroup) inflater.inflate(R.layout.drk_container, null);
        // The popup spans the full screen width and the keyboard height read from resources.
        popupWindow = new PopupWindow(container, screenWidth, keyboardHeight);
        popupWindow.setAnimationStyle(R.style.DR_KeyboardAnimation);
    }

    /**
     * Show keyboard with the special type.
     */
    public void show(String keyboardType) {
        // The view is swapped even when the keyboard is already showing, so show with another type
        // changes the keys in place; only the scheduling below is skipped.
        KeyboardViewHolder holder = getOrCreateHolder(keyboardType);
        holder.setEnterText(enterText);
        container.removeAllViews();
        container.addView(holder.getView());

        if (showing) {
            return;
        }
        showing = true;
        // Cancels a pending hide, so hide followed quickly by show leaves the popup up and the
        // window layout unchanged.
        handler.removeCallbacks(hideRunnable);
        // When a hide was cancelled above, the popup is still on screen and nothing needs posting.
        if (!popupWindow.isShowing()) {
            handler.postDelayed(showRunnable, 1);
        }
    }

    /**
     * Current keyboard is showing or not
     *
     * @return true when is showing, otherwise it wasn't.
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Set enter button's text.
     */
    public void setEnterText(CharSequence text) {
        enterText = text;
    }

    /**
     * Hide keyboard layout.
     */
    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        // Cancels both the pending show and the delayed popup display so a show that has not
        // reached the screen never appears.
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(showPopupRunnable);
        handler.postDelayed(hideRunnable, 1);
    }

    /**
     * Set keyboard action listener.
     * The listener to receive keyboard events.
     *
     * @param onKeyboardActionListener action listener handle all keyboard event.
     */
    public void setActionListener(KeyboardViewHolder.OnKeyboardActionListener onKeyboardActionListener) {
        actionListener = onKeyboardActionListener;
    }

    /**
     * Destroy keyboard.
     */
    public void dismiss() {
        // Cancels every pending runnable before closing the popup so none reopens it; unlike
        // hideRunnable, no layout restore or listener call happens here.
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(showPopupRunnable);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void initRunnables() {
        showRunnable = () -> {
            // Delay the popup while the soft keyboard is visible.
            showPopupWhenReady();
        };

        // Restores the window before dismissing, which also tells the visibility listener false.
        hideRunnable = () -> {
            // Only we change the window layout, need to restore the layout.
            restoreWindowLayout();
            // remove the popup window from ui.
            popupWindow.dismiss();
        };

        // Shows the popup at the bottom of the decor view, raised by the navigation bar height,
        // then changes the window layout and tells the listener true.
        showPopupRunnable = () -> {
            View decorView = window.getDecorView();
            int offsetHeight = getNavigationBarHeight();
            popupWindow.showAtLocation(decorView, Gravity.BOTTOM, 0, offsetHeight);
            // Mirrors the call to the analytics agent when it recognises the PopupWindow method.
            if (VdsAgent.isRightClass("android/widget/PopupWindow", "showAtLocation", "(Landroid/view/View;III)V",
                    "android/widget/PopupWindow")) {
                VdsAgent.showAtLocation(popupWindow, decorView, Gravity.BOTTOM, 0, offsetHeight);
            }
            applyKeyboardLayout();
        };
    }

    /**
     * Returns 0 unless the device runs API 21 exactly and the window has
     * FLAG_TRANSLUCENT_NAVIGATION; then reads the platform dimen navigation_bar_height, and
     * getIdentifier returns 0 when it is absent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final int getNavigationBarHeight() {
        // Only on Android 5.0, when the window has FLAG_TRANSLUCENT_NAVIGATION,
        // the keyboard is shown above the navigation bar.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                && ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0)) {
            Resources res = window.getContext().getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return res.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    final void showPopupWhenReady() {
        if (softKeyboardVisible) {
            // Give the soft keyboard time to change its layout before showing the popup.
            handler.postDelayed(showPopupRunnable, 200);
        } else {
            showPopupRunnable.run();
        }
    }

    /**
     * The reference frame is taken once at setup; each layout pass counts the soft keyboard as
     * visible when the visible bottom has moved up by more than a quarter of that reference, e.g.
     * bottom 1920 gives a threshold of 480, so a current bottom of 1200 counts as visible.
     */
    private void observeLayout() {
        final Rect visibleRect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    Rect r = new Rect();
                    window.getDecorView().getWindowVisibleDisplayFrame(r);
                    softKeyboardVisible = (visibleRect.bottom - r.bottom) > (visibleRect.bottom / 4);
                }
        );
    }

    /**
     * A resized window keeps its size and gets bottom padding equal to the keyboard height so
     * content ends above the popup; otherwise the attributes take keyboardParams and are pushed
     * with setLayout.
     */
    final void applyKeyboardLayout() {
        if (isWindowResized()) {
            window.getDecorView().setPadding(decorPadding.left,
                    decorPadding.top, decorPadding.right, keyboardHeight);
        } else {
            WindowManager.LayoutParams params = window.getAttributes();
            keyboardParams.applyTo(params);
            window.setLayout(params.width, params.height);
        }

        if (visibleChangedListener != null) {
            visibleChangedListener.onVisibleChanged(true);
        }
    }

    /**
     * Mirrors applyKeyboardLayout, putting back the captured padding or originalParams depending
     * on the same isWindowResized check.
     */
    final void restoreWindowLayout() {
        if (isWindowResized()) {
            window.getDecorView().setPadding(decorPadding.left,
                    decorPadding.top, decorPadding.right, decorPadding.bottom);
        } else {
            WindowManager.LayoutParams params = window.getAttributes();
            originalParams.applyTo(params);
            window.setLayout(params.width, params.height);
        }

        if (visibleChangedListener != null) {
            visibleChangedListener.onVisibleChanged(false);
        }
    }

    /**
     * Evaluated on each call with the current decor height: true for a MATCH_PARENT window, or
     * when the decor is taller than the space above the keyboard, e.g. visible 1920 and keyboard
     * 600 give 1320, so a 1400-pixel decor counts as resized.
     */
    private boolean isWindowResized() {
        return originalParams.height == WindowManager.LayoutParams.MATCH_PARENT
                || window.getDecorView().getHeight() > getVisibleHeight() - keyboardHeight;
    }

    private int getVisibleHeight() {
        Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    /**
     * keyboardType is "type|name": "number|phone" gives the built-in holder in phone mode, while
     * "number" alone passes a null name. The pattern escapes the pipe because split takes a
     * regular expression.
     */
    private KeyboardViewHolder getOrCreateHolder(String keyboardType) {
        if (keyboardType == null) {
            return null;
        }

        String type;
        String keyboardName = null;
        String[] keys = keyboardType.split("\\|");
        type = keys[0];
        if (keys.length > 1) {
            keyboardName = keys[1];
        }

        KeyboardViewHolder holder = holders.get(type);
        if (holder == null) {
            switch (type) {
                case "number":
                    holder = new NumberKeyboardViewHolder(window);
                    holders.put(type, holder);
                    break;
                default:
                    // The type etc "com.my.keyboard.MyKeyboard"
                    try {
                        // Other types are class names loaded by reflection; the class needs a
                        // public constructor taking a Window, and any failure is logged and
                        // rethrown as a RuntimeException.
                        Class<? extends KeyboardViewHolder> holderClass = (Class<? extends KeyboardViewHolder>) Class.forName(type);
                        Constructor<? extends KeyboardViewHolder> constructor = holderClass.getConstructor(Window.class);
                        holder = constructor.newInstance(window);
                        holders.put(type, holder);
                    } catch (Exception e) {
                        Log.error("", "自定义键盘出现错误.", e);
                        throw new RuntimeException("", e);
                    }
            }
        }
        // Set on each call so a cached holder gets the current listener and name.
        holder.setActionListener(actionListener);
        holder.setKeyboardType(keyboardName);
        return holder;
    }

    /**
     * Plain copy of window position and size that applyTo writes back into a LayoutParams.
     */
    class WindowParams {
        int posX;
        int posY;
        int width;
        int height;

        WindowParams(int originalX, int originalY, int originalWidth, int originalHeight) {
            posX = originalX;
            posY = originalY;

            width = originalWidth;
            height = originalHeight;
        }

        void applyTo(WindowManager.LayoutParams params) {
            params.x = posX;
            params.y = posY;

            params.width = width;
            params.height = height;
        }
    }
}
