/*
 * Collects dialog settings into a CommonDialogParameter through chained setters and turns them
 * into a dialog in create(), either through an optional static factory or by constructing
 * CommonDialog directly. String resource overloads resolve text with the builder's context at call
 * time. The same parameter object is handed over on each create() call.
 */
package com.solmero.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;

/**
 * 自定义对话框
 *
 */
public class CommonDialogBuilder {
    private final Context context;

    /**
     * Holds every setting; the dialog constructor reads it through its getters.
     */
    private final CommonDialogParameter parameter;


    public CommonDialogBuilder(Context context) {
        this.context = context;
        parameter = new CommonDialogParameter();
    }

    /**
     * 内部调用
     */
    private static CommonDialogFactory factory;

    public CommonDialogBuilder setTitle(@StringRes int titleId) {
        // Resolved immediately, so the context must be able to load resources when this is called.
        parameter.title = context.getString(titleId);
        return this;
    }

    public CommonDialogBuilder setTitle(CharSequence title) {
        parameter.title = title;
        return this;
    }

    public CommonDialogBuilder setDescription(@StringRes int descriptionId) {
        // Both description overloads write the content field, which the dialog shows in its
        // content view; the separate description field has no setter here.
        parameter.content = context.getString(descriptionId);
        return this;
    }

    public CommonDialogBuilder setDescription(CharSequence description) {
        parameter.content = description;
        return this;
    }

    public CommonDialogBuilder setCancelable(boolean cancel) {
        parameter.cancelable = cancel;
        return this;
    }

    public CommonDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        parameter.canceledOnTouchOutside = cancel;
        return this;
    }

    public CommonDialogBuilder setClickListener(DialogInterface.OnClickListener listener) {
        parameter.clickListener = listener;
        return this;
    }


    public CommonDialogBuilder setButton(int whichButton, CharSequence buttonText) {
        // whichButton must be BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; setting the
        // neutral text also switches the dialog to the other button bar layout.
        parameter.setButtonText(whichButton, buttonText);
        return this;
    }

    public CommonDialogBuilder setButton(int whichButton, @StringRes int buttonTextId) {
        parameter.setButtonText(whichButton, context.getString(buttonTextId));
        return this;
    }

    public CommonDialogBuilder setCustomView(View customView) {
        this.parameter.customView = customView;
        return this;
    }

    public ICommonDialog create() {
        // When set, the static factory takes over creation for every builder.
        if (factory != null) {
            return factory.create(context, parameter);
        }
        return new CommonDialog(context, CommonDialogBuilder.this.parameter);
    }

    public static class CommonDialogParameter {
        private int iconRes;
        private CharSequence title;
        private CharSequence content;
        private CharSequence description;
        private String hint;
        private boolean closeVisible;
        /**
         * Both cancel flags default to true.
         */
        private boolean cancelable = true;
        /**
         * Copied from cancelable once, when the object is created; a later setCancelable does not
         * change it.
         */
        private boolean canceledOnTouchOutside = cancelable;
        private DialogInterface.OnClickListener clickListener;
        /**
         * Indexed by -1 - whichButton: positive 0, negative 1, neutral 2; null marks a button that
         * stays hidden.
         */
        final CharSequence[] buttonTexts = new CharSequence[3];
        private View customView;

        public CharSequence getButtonText(int whichButton) {
            return buttonTexts[DialogInterface.BUTTON_POSITIVE - whichButton];
        }

        void setButtonText(int whichButton, CharSequence buttonText) {
            // Setting the same button again overwrites its text.
            buttonTexts[DialogInterface.BUTTON_POSITIVE - whichButton] = buttonText;
        }

        public int getIconRes() {
            return iconRes;
        }

        public CharSequence getTitle() {
            return title;
        }

        public CharSequence getContent() {
            return content;
        }

        public CharSequence getDescription() {
            return description;
        }

        public String getHint() {
            return hint;
        }

        public boolean isCloseVisible() {
            return closeVisible;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public DialogInterface.OnClickListener getClickListener() {
            return clickListener;
        }

        public View getCustomView() {
            return customView;
        }
    }
}
