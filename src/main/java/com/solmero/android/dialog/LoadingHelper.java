/*
 * Shows one loading indicator per Activity with reference counting: each show increments a
 * counter, each dismiss decrements it, and the dialog hides only when the counter reaches zero or
 * a forced dismiss resets it. Helpers look up the Activity's Loading in a static weak map and
 * create one through the factory on first show, so several helpers for one Activity share a
 * counter. The default Loading, MyLoading, wraps a lazily created LoadingDialog.
 */
package com.solmero.android.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public  class LoadingHelper {
    private static LoadingFactory factory;
    /**
     * Keys are weak so a finished Activity can be collected; values are WeakReferences too, so a
     * Loading that is no longer strongly reachable is created again on the next show.
     */
    private static WeakHashMap<Activity, WeakReference<Loading>> loadings = new WeakHashMap<>();

    private Activity activity;

    public interface Loading {
        void show(boolean cancelable);
        void dismiss(boolean force);
    }

    public interface LoadingFactory {
        Loading create(Activity activity);
    }

    public LoadingHelper(Activity activity) {
        this.activity = activity;
    }

    static LoadingFactory getFactory() {
        if (factory == null) {
            // Lazily creates the default factory, which builds a MyLoading.
            factory = activity -> createLoading(activity);
        }
        return factory;
    }

    private static Loading createLoading(Activity context) {
        return new MyLoading(context);
    }

    static class MyLoading implements DialogInterface.OnCancelListener, Loading {
        private LoadingDialog dialog;
        private Activity activity;
        /**
         * Number of show calls not yet matched by dismiss; cancel and forced dismiss reset it to
         * 0.
         */
        int count;

        MyLoading(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void show(boolean cancelable) {
            if (dialog == null) {
                dialog = new LoadingDialog(activity);
                dialog.setOnCancelListener(this);
            }
            // Applied on every call, so the latest caller's cancelable flag wins even while the
            // dialog is showing.
            dialog.setCancelable(cancelable);
            // A finishing Activity gets no dialog and a showing dialog is not shown twice, but the
            // count below still goes up.
            if (!activity.isFinishing() && !dialog.isShowing()) {
                dialog.show();
                // GrowingIO tracking of the shown window
                boolean tracked = false;
                // Each isRightClass check picks one VdsAgent tracking call; the tracked flag skips
                // later checks once one matches.
                if (VdsAgent.isRightClass("com/solmero/android/dialog/LoadingDialog", "show", "()V",
                        "android/widget/Toast")) {
                    VdsAgent.showToast((Toast) (Object) dialog);
                    tracked = true;
                }
                if (!tracked && VdsAgent.isRightClass("com/solmero/android/dialog/LoadingDialog", "show", "()V",
                        "android/widget/PopupMenu")) {
                    VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
                    tracked = true;
                }
                if (!tracked && VdsAgent.isRightClass("com/solmero/android/dialog/LoadingDialog", "show", "()V",
                        "android/app/Dialog")) {
                    VdsAgent.showDialog(dialog);
                    tracked = true;
                }
                if (!tracked && VdsAgent.isRightClass("com/solmero/android/dialog/LoadingDialog", "show", "()V",
                        "android/app/TimePickerDialog")) {
                    VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
                }
            }
            count++;
        }

        @Override
        public void dismiss(boolean force) {
            if (dialog == null) {
                // A new dialog is never showing, so in that case only the count changes.
                dialog = new LoadingDialog(activity);
            }
            --count;
            // Two shows make count 2; one dismiss leaves 1 and the dialog stays; the next gives 0
            // and hides it; an extra dismiss would give -1 and is clamped to 0.
            if (force || count < 0) {
                count = 0;
            }
            if (count == 0 && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // After the user cancels, counting restarts, so the next show followed by one dismiss
            // hides the dialog.
            count = 0;
        }
    }

    public void show(boolean cancelable) {
        WeakReference<Loading> loadingWeakReference = loadings.get(activity);
        Loading loading = loadingWeakReference == null ? null : loadingWeakReference.get();
        if (loading == null) {
            loading = getFactory().create(activity);
            loadings.put(activity, new WeakReference<>(loading));
        }
        loading.show(cancelable);
    }

    public void dismiss(boolean force) {
        WeakReference<Loading> loadingWeakReference = loadings.get(activity);
        Loading loading = loadingWeakReference == null ? null : loadingWeakReference.get();
        // Nothing to dismiss if show was never called for this Activity or its Loading was
        // collected.
        if (loading == null) {
            return;
        }
        loading.dismiss(force);
    }
}
