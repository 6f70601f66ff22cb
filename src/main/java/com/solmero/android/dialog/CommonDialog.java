/*
 * Builds a dialog from a CommonDialogBuilder.CommonDialogParameter. The constructor inflates the
 * common layout, binds the @Res fields and picks a button bar layout, then shows or hides each
 * title, text, icon, edit box and button depending on whether its parameter is set. Button and
 * close clicks go through the inner ButtonBarHolder, which maps each view to a DialogInterface
 * button constant and forwards it to the parameter's listener, or dismisses when none was given.
 * The static helpers assemble a builder, parse String content as HTML and show the dialog at once.
 */
package com.solmero.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.viewholder.AutomaticViewHolder;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 通用对话框。
 * 一般情况下， 使用{@link CommonDialogBuilder}构建。
 *
 */
public class CommonDialog extends Dialog implements ICommonDialog {

    @Res
    private ViewStub buttonBarStub;
    @Res
    private TextView txtTitle;
    @Res
    private MyEditText edt;
    @Res
    private View btnClose;
    @Res
    private TextView txtDescription;
    @Res
    private ImageView imgIcon;
    @Res
    private ViewGroup customContainer;
    @Res
    private TextView txtContent;
    @Res
    private TextView txtError;
    /**
     * Records the last value passed to setCanceledOnTouchOutside, next to the framework's own
     * flag.
     */
    private boolean canceledOnTouchOutside;
    /**
     * Created once the button bar stub is inflated; owns the three buttons and the click routing.
     */
    private final ButtonBarHolder buttonBarHolder;

    /**
     * 默认构造函数
     *
     * @param context         上下文
     * @param dialogParameter 参数
     */
    protected CommonDialog(Context context, CommonDialogBuilder.CommonDialogParameter dialogParameter) {

        super(context, R.style.DR_CommonDialog);
        setContentView(R.layout.drdialog_common_dialog);
        // Binding must run before any @Res field is read below; the ButtonBarHolder constructor
        // also reads the outer btnClose, so it depends on this call too.
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.layoutRoot));

        // Taps that reach the root layout dismiss only when the parameter allows cancel on touch
        // outside; the check reads the parameter on each tap.
        findViewById(R.id.layoutRoot).setOnClickListener(view -> {
            if (dialogParameter.isCanceledOnTouchOutside()) {
                dismiss();
            }
        });

        // 底部按钮栏
        if (dialogParameter.getButtonText(DialogInterface.BUTTON_NEUTRAL) != null) {
            // A neutral button text selects drdialog_button_bar_v, otherwise drdialog_button_bar_h
            // is used; the layout must be set before inflate(), since a ViewStub can be inflated
            // only once.
            buttonBarStub.setLayoutResource(R.layout.drdialog_button_bar_v);
        } else {
            buttonBarStub.setLayoutResource(R.layout.drdialog_button_bar_h);
        }
        // The holder binds its buttons from the view that replaces the stub.
        buttonBarHolder = new ButtonBarHolder(buttonBarStub.inflate());

        // 关闭图标
        btnClose.setVisibility(dialogParameter.isCloseVisible() ? View.VISIBLE : View.GONE);

        // icon
        if (dialogParameter.getIconRes() != 0) {
            // An icon resource of 0 means no icon and hides the image view.
            imgIcon.setVisibility(View.VISIBLE);
            imgIcon.setImageResource(dialogParameter.getIconRes());
        } else {
            imgIcon.setVisibility(View.GONE);
        }

        // title
        bindText(txtTitle, dialogParameter.getTitle());

        // content
        bindText(txtContent, dialogParameter.getContent());

        // description
        bindText(txtDescription, dialogParameter.getDescription());

        // buttons
        for (int i = 0; i < buttonBarHolder.buttons.length; i++) {
            // buttons and buttonTexts share the order positive, negative, neutral, so index i
            // matches; a null text keeps that button hidden.
            bindText(buttonBarHolder.buttons[i], dialogParameter.buttonTexts[i]);
        }

        // Error
        txtError.setVisibility(View.GONE);

        // Edit
        if (dialogParameter.getHint() == null) {
            // A null hint hides the edit box; otherwise the hint is set and the view keeps its
            // layout visibility.
            edt.setVisibility(View.GONE);
        } else {
            edt.setHint(dialogParameter.getHint());
        }

        // Without a listener the holder stays its own listener, so any button press just
        // dismisses; a supplied listener replaces that and must dismiss the dialog itself if
        // needed.
        if (dialogParameter.getClickListener() != null) {
            buttonBarHolder.clickListener = dialogParameter.getClickListener();
        }
        setCancelable(dialogParameter.isCancelable());
        // Goes through the override below, so the flag is recorded as well as passed to Dialog.
        this.setCanceledOnTouchOutside(dialogParameter.isCanceledOnTouchOutside());

        // custom view
        if (dialogParameter.getCustomView() != null) {
            // ViewGroup.addView rejects a view that already has a parent.
            customContainer.addView(dialogParameter.getCustomView());
        }
    }

    public static void showMessage(@NonNull Context context,
                                   CharSequence content) {
        // One confirm button whose listener dismisses the dialog; no title.
        showMessageWithButton(context, content, context
                .getString(R.string.drDialog_confirm), (dialog, which) -> dialog.dismiss());
    }

    public static void showMessageWithButton(@NonNull Context context,
                                             CharSequence content,
                                             CharSequence btnText,
                                             DialogInterface.OnClickListener clickListener) {
        showMessageWithButtons(context, null, content, btnText, clickListener);
    }

    public static void showMessageWithButtons(@NonNull Context context,
                                              CharSequence title,
                                              CharSequence content,
                                              CharSequence btnText,
                                              DialogInterface.OnClickListener clickListener) {
        showDialog(context, title, content, btnText, clickListener, null);
    }

    public static void showDialog(@NonNull Context context,
                                  CharSequence title,
                                  CharSequence content,
                                  CharSequence btnText,
                                  DialogInterface.OnClickListener clickListener,
                                  DialogInterface.OnDismissListener onDismissListener) {
        // Each call uses a fresh builder, so dialogs shown this way share no settings.
        CommonDialogBuilder builder = new CommonDialogBuilder(context);
        // A null title leaves the title hidden; an empty string still shows an empty title line,
        // unlike createDialog.
        if (title != null) {
            builder.setTitle(title);
        }
        // Only a plain String is parsed as HTML so its markup renders; a Spanned or other
        // CharSequence passes through unchanged. From API 24 the two-argument fromHtml is used in
        // legacy mode.
        if (content instanceof String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content = Html.fromHtml(content.toString(), Html.FROM_HTML_MODE_LEGACY);
            } else {
                content = Html.fromHtml(content.toString());
            }
        }
        // setDescription stores the text as the parameter's content, which the constructor binds
        // to txtContent.
        builder.setDescription(content);
        // Only the positive button is set; a null btnText leaves it hidden.
        builder.setButton(DialogInterface.BUTTON_POSITIVE, btnText);
        if (clickListener != null) {
            builder.setClickListener(clickListener);
        }
        final ICommonDialog dialog = builder.create();
        if (onDismissListener != null) {
            // The listener goes on the underlying Dialog obtained through getDialog().
            dialog.getDialog().setOnDismissListener(onDismissListener);
        }
        dialog.show();
    }

    /**
     * Like showDialog but with positive and negative buttons, each skipped when its text is null;
     * returns the shown dialog so the caller can change or dismiss it.
     */
    public static ICommonDialog createDialog(@NonNull Context context,
                                             CharSequence title,
                                             CharSequence content,
                                             CharSequence positiveBtnText,
                                             CharSequence negativeBtnText,
                                             DialogInterface.OnClickListener clickListener) {
        CommonDialogBuilder builder = new CommonDialogBuilder(context);
        // TextUtils.isEmpty treats both null and "" as no title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (content instanceof String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content = Html.fromHtml(content.toString(), Html.FROM_HTML_MODE_LEGACY);
            } else {
                content = Html.fromHtml(content.toString());
            }
        }
        builder.setDescription(content);
        if (positiveBtnText != null) {
            builder.setButton(DialogInterface.BUTTON_POSITIVE, positiveBtnText);
        }
        if (negativeBtnText != null) {
            builder.setButton(DialogInterface.BUTTON_NEGATIVE, negativeBtnText);
        }
        // Set even when null; the constructor then keeps the default dismissing listener.
        builder.setClickListener(clickListener);
        final ICommonDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Shows the view with the text when non-null and hides it with GONE otherwise; an empty string
     * counts as present.
     */
    private void bindText(TextView txt, CharSequence txtText) {
        if (txtText != null) {
            txt.setVisibility(View.VISIBLE);
            txt.setText(txtText);
        } else {
            txt.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // Unlike bindText, both setTitle overloads always make the title visible.
        txtTitle.setText(titleId);
        txtTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public Button getButton(int whichButton) {
        // BUTTON_POSITIVE is -1, BUTTON_NEGATIVE -2 and BUTTON_NEUTRAL -3, so -1 - whichButton
        // gives 0, 1 or 2; for BUTTON_NEGATIVE, -1 - (-2) = 1. Any other value throws
        // ArrayIndexOutOfBoundsException.
        return buttonBarHolder.buttons[DialogInterface.BUTTON_POSITIVE - whichButton];
    }

    @Override
    public Dialog getDialog() {
        // Lets callers holding an ICommonDialog reach Dialog methods such as setOnDismissListener.
        return this;
    }

    /**
     * Non-static inner class, so it can read the outer btnClose and call the outer dismiss().
     */
    class ButtonBarHolder extends AutomaticViewHolder implements DialogInterface.OnClickListener,
            View.OnClickListener {

        public ButtonBarHolder(View layout) {
            super(layout);
            btnClose.setOnClickListener(this);
            // Default DialogInterface listener is this holder, which dismisses unless the outer
            // constructor swaps in the parameter's listener.
            clickListener = this;
            // All three start hidden; bindText in the outer constructor reveals only those with
            // text.
            btnPositive.setVisibility(View.GONE);
            btnNegative.setVisibility(View.GONE);
            btnNeutral.setVisibility(View.GONE);
            btnPositive.setOnClickListener(this);
            btnNegative.setOnClickListener(this);
            btnNeutral.setOnClickListener(this);

            // Order must match CommonDialogParameter.buttonTexts and the -1 - which index used by
            // getButton.
            buttons = new Button[]{btnPositive, btnNegative, btnNeutral};
        }

        @Res
        private Button btnPositive;
        @Res
        private Button btnNegative;
        @Res
        private Button btnNeutral;
        private final Button[] buttons;
        private OnClickListener clickListener;

        @Override
        @Instrumented
        public void onClick(View v) {
            // Reports the click to VdsAgent before handling it.
            VdsAgent.onClick(this, v);
            // The close icon always dismisses, bypassing the listener.
            if (v == btnClose) {
                dismiss();
                return;
            }
            if (clickListener != null) {
                if (v == btnPositive) {
                    clickListener.onClick(CommonDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else if (v == btnNegative) {
                    clickListener.onClick(CommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else if (v == btnNeutral) {
                    clickListener.onClick(CommonDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
            }
        }

        // 默认监听：关闭对话框
        @Override
        @Instrumented
        public void onClick(DialogInterface dialog, int which) {
            // Reports to VdsAgent, then closes the outer dialog whichever button was pressed.
            VdsAgent.onClick(this, dialog, which);
            dismiss();
        }
    }

    /**
     * 使用的构建器
     * @deprecated
     * <p>
     * 建议用{@link CommonDialogBuilder}
     */
    @Deprecated
    public static class Builder extends CommonDialogBuilder {

        public Builder(Context context) {
            super(context);
        }
    }
}
