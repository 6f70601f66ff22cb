/*
 * Wraps an AppCompatEditText in a row with an optional left icon and label, a clear button, and an
 * optional right label and icon, all built in code from the styled attributes given at inflation.
 * Most public setters forward straight to the inner field, so the container can be configured much
 * like the field itself. The container watches the field's text and focus and shows the clear
 * button only while the enabled field is focused and non-empty. It also rebuilds its own drawable
 * state from the field's focus, press and enabled state plus a custom failed flag. An optional
 * nested watcher trims typed numbers to a fixed count of decimal places.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solmero.android.common.utils.StringUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Registers itself as text watcher and focus listener of its own inner field; both callbacks drive
 * the clear button.
 */
public class MyEditText extends LinearLayoutCompat implements TextWatcher, View.OnFocusChangeListener {

    private AppCompatImageView leftIcon;
    private AppCompatImageView clearIcon;
    private AppCompatImageView rightIcon;
    private AppCompatEditText editText;
    /**
     * Only the watcher most recently passed to setTextWatcher; watchers added through
     * addTextChangedListener are not tracked here.
     */
    private TextWatcher setWatcher;
    private AppCompatTextView leftLabel;
    private AppCompatTextView rightLabel;
    /**
     * Filled by readAttributes; without an AttributeSet they stay at their initial values of null
     * or 0.
     */
    private String leftLabelText;
    private String rightLabelText;
    private int textPadding;
    private int leftLabelColor;
    private int rightLabelColor;
    private int defaultTextColor;
    private Drawable leftIconDrawable;
    private Drawable rightIconDrawable;

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, R.attr.editTextStyle);
    }

    public MyEditText(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    /**
     * Defaults to autoCancel true, giving a one-shot failed state.
     */
    public void setFailed(boolean failed) {
        setFailed(failed, true);
    }

    /**
     * With autoCancel the flag is cleared right after the refresh, so the failed state lasts only
     * until the next drawable-state refresh, such as a focus, press or enable change; without it,
     * the state stays until setFailed(false). A call with the current value does nothing, but
     * after an auto-cancelled call the flag already reads false, so setFailed(true) refreshes
     * again.
     */
    public void setFailed(boolean failed, boolean autoCancel) {
        boolean pre = this.failed;
        if (pre == failed) {
            return;
        }
        this.failed = failed;
        refreshDrawableState();
        if (autoCancel) {
            this.failed = false;
        }
    }

    public void setHint(@StringRes int hintRes) {
        editText.setHint(hintRes);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setSelection(int position) {
        editText.setSelection(position);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    /**
     * Gives access to the inner field for anything the forwarding setters here don't cover.
     */
    public EditText getEditText() {
        return editText;
    }

    private boolean failed;
    /**
     * Custom state merged into the drawable state while failed is true, so a selector background
     * on this container can match it.
     */
    private static final int[] failedStateAttrs = new int[] {
            R.attr.state_failed
    };

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_failed, which mergeDrawableStates writes into the
        // array returned here.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // Mirror the inner edit text's focused, pressed and enabled states onto this container
        if (editText != null && editText.isFocused()) {
            // negateState flips the sign of matching entries. When the field is focused, a negated
            // focused entry becomes positive; otherwise a positive one becomes negative, and a
            // negated id never equals a required state, so selector items needing focus stop
            // matching.
            negateState(drawableState, -android.R.attr.state_focused);
        } else {
            negateState(drawableState, android.R.attr.state_focused);
        }
        if (editText != null && editText.isPressed()) {
            negateState(drawableState, -android.R.attr.state_pressed);
        } else {
            negateState(drawableState, android.R.attr.state_pressed);
        }
        // Enabled works the other way round: the container's state_enabled entry is negated only
        // when the field is disabled.
        if (editText != null && !editText.isEnabled()) {
            negateState(drawableState, android.R.attr.state_enabled);
        } else {
            negateState(drawableState, -android.R.attr.state_enabled);
        }
        if (failed) {
            mergeDrawableStates(drawableState, failedStateAttrs);
        }
        return drawableState;
    }

    /**
     * Flips every entry equal to target in place and keeps the array length; a null array is left
     * as is. Example: {A, B} with target B becomes {A, -B}.
     */
    private void negateState(int[] states, int target) {
        if (states == null) {
            return;
        }
        for (int i = 0; i < states.length; i++) {
            if (states[i] == target) {
                states[i] = -target;
            }
        }
    }

    private void requestEditFocus() {
        editText.requestFocus();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // The field's focus request is posted to run after the current message, while the return
        // value is the container's own result, so focusing the container moves focus into the
        // field shortly afterwards.
        post(() -> requestEditFocus());
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        setGravity(Gravity.CENTER);
        // The field receives the same AttributeSet, so text attributes written for this widget in
        // XML, such as size, colour and hint, also configure the field.
        editText = new AppCompatEditText(context, attrs);
        editText.setId(R.id.myEditText_edt);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.addTextChangedListener(this);
        editText.setPadding(0, 0, 0, 0);
        editText.setOnFocusChangeListener(this);
        defaultTextColor = editText.getTextColors().getDefaultColor();
        // Must run after defaultTextColor is known and before the side views, because
        // textPadding, the labels, the icons and the colours are used below.
        readAttributes(context, attrs);
        // Zero width with weight 1 lets the field take all the width the side views leave.
        LayoutParams editLp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        editLp.gravity = Gravity.CENTER_VERTICAL;
        editLp.setMargins(0, 0, 0, 0);
        clearIcon = new AppCompatImageView(context);
        clearIcon.setId(R.id.myEditText_clearIcon);
        clearIcon.setVisibility(GONE);
        clearIcon.setImageResource(R.drawable.drw_icon_delete);
        clearIcon.setPadding(textPadding, 0, textPadding, 0);
        // Setting empty text fires afterTextChanged, which hides the clear button again.
        clearIcon.setOnClickListener(view -> clearText(view));
        LayoutParams clearIconLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        leftIcon = new AppCompatImageView(context);
        leftIcon.setId(R.id.myEditText_leftIcon);
        // Each side view pads only the side facing the field, so textPadding becomes the gap
        // between neighbours; the clear button pads both sides.
        leftIcon.setPadding(0, 0, textPadding, 0);
        rightIcon = new AppCompatImageView(context);
        rightIcon.setId(R.id.myEditText_rightIcon);
        rightIcon.setPadding(textPadding, 0, 0, 0);
        leftLabel = new AppCompatTextView(context);
        leftLabel.setId(R.id.myEditText_leftLabel);
        leftLabel.setGravity(Gravity.CENTER_VERTICAL);
        leftLabel.setTextColor(editText.getTextColors().getDefaultColor());
        // Labels copy the field's size in pixels, so they match whatever size the XML gave the
        // field.
        leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
        leftLabel.setPadding(0, 0, textPadding, 0);
        rightLabel = new AppCompatTextView(context);
        rightLabel.setId(R.id.myEditText_rightLabel);
        rightLabel.setGravity(Gravity.CENTER_VERTICAL);
        rightLabel.setTextColor(editText.getTextColors().getDefaultColor());
        rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
        rightLabel.setPadding(textPadding, 0, 0, 0);
        // The order of children sets the layout from left to right: left icon, left label, field,
        // clear button, right label, right icon.
        addView(leftIcon, getChildLayoutParams());
        addView(leftLabel, getChildLayoutParams());
        addView(editText, editLp);
        addView(clearIcon, clearIconLp);
        addView(rightLabel, getChildLayoutParams());
        addView(rightIcon, getChildLayoutParams());
        // Replaces the colour set above with the attribute colour; when an AttributeSet lacks that
        // attribute, it falls back to the field's default text colour.
        leftLabel.setTextColor(leftLabelColor);
        rightLabel.setTextColor(rightLabelColor);
        // Labels and icons with no configured value start hidden; the label and icon setters below
        // make them visible again.
        if (StringUtils.isEmpty(leftLabelText)) {
            leftLabel.setVisibility(GONE);
        } else {
            leftLabel.setText(leftLabelText);
        }
        if (StringUtils.isEmpty(rightLabelText)) {
            rightLabel.setVisibility(GONE);
        } else {
            rightLabel.setText(rightLabelText);
        }
        if (leftIconDrawable == null) {
            leftIcon.setVisibility(GONE);
        } else {
            leftIcon.setImageDrawable(leftIconDrawable);
        }
        if (rightIconDrawable == null) {
            rightIcon.setVisibility(GONE);
        } else {
            rightIcon.setImageDrawable(rightIconDrawable);
        }
    }

    private void clearText(View view) {
        editText.setText("");
    }

    private LayoutParams getChildLayoutParams() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        return lp;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without an AttributeSet every field read here keeps its initial value: 0 padding, null
        // texts and drawables, 0 colours.
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyEditText);
        if (typedArray == null) {
            return;
        }
        textPadding = typedArray.getDimensionPixelSize(R.styleable.MyEditText_textPadding, 0);
        leftLabelText = typedArray.getString(R.styleable.MyEditText_leftLabel);
        rightLabelText = typedArray.getString(R.styleable.MyEditText_rightLabel);
        leftIconDrawable = typedArray.getDrawable(R.styleable.MyEditText_leftIcon);
        rightIconDrawable = typedArray.getDrawable(R.styleable.MyEditText_rightIcon);
        leftLabelColor = typedArray.getColor(R.styleable.MyEditText_leftLabelColor, defaultTextColor);
        rightLabelColor = typedArray.getColor(R.styleable.MyEditText_rightLabelColor, defaultTextColor);
        // Recycled once all values are read; the TypedArray must not be used after this.
        typedArray.recycle();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(@StringRes int resId) {
        editText.setText(resId);
    }

    /**
     * Clicks go to the field, which fills most of the row; the container itself gets no listener,
     * so taps on the side views don't invoke it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        editText.setOnClickListener(listener);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setImeActionLabel(CharSequence label, int actionId) {
        editText.setImeActionLabel(label, actionId);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }

    /**
     * Adds alongside any other watchers; unlike setTextWatcher, nothing is replaced.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * 换掉上次经此设置的监听（列表复用的行只写回它当前的数据）
     */
    public void setTextWatcher(TextWatcher watcher) {
        editText.removeTextChangedListener(setWatcher);
        setWatcher = watcher;
        editText.addTextChangedListener(watcher);
    }

    /**
     * Label and icon setters also make the view visible, even if it was hidden at inflation for
     * lack of a value.
     */
    public void setLeftLabel(CharSequence label) {
        leftLabel.setVisibility(VISIBLE);
        leftLabel.setText(label);
    }

    public void setLeftLabel(int labelRes) {
        leftLabel.setVisibility(VISIBLE);
        leftLabel.setText(labelRes);
    }

    public void setRightLabel(CharSequence label) {
        rightLabel.setVisibility(VISIBLE);
        rightLabel.setText(label);
    }

    public void setRightLabel(int labelRes) {
        rightLabel.setVisibility(VISIBLE);
        rightLabel.setText(labelRes);
    }
    /**
     * Changes only the label view's enabled flag; while it is disabled, its click listener does
     * not fire.
     */
    public void setRightLabelEnable(boolean enable){
        rightLabel.setEnabled(enable);
    }

    public void setLeftIcon(int res) {
        leftIcon.setVisibility(VISIBLE);
        leftIcon.setImageResource(res);
    }

    public void setImgRightIcon(int res) {
        rightIcon.setVisibility(VISIBLE);
        rightIcon.setImageResource(res);
    }

    public void setRightLabelClickListener(OnClickListener onClickListener) {
        rightLabel.setOnClickListener(onClickListener);
    }

    @Override
    public boolean isEnabled() {
        // editText is still null while the superclass constructor runs, so the container's own
        // flag answers then.
        if (editText != null) {
            return editText.isEnabled();
        }
        return super.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both the container and the field are updated, then the drawable state is rebuilt so the
        // mirrored enabled state applies. Disabling also hides the clear button, while enabling
        // leaves it hidden until the next text or focus change.
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        refreshDrawableState();
        if (!enabled) {
            clearIcon.setVisibility(GONE);
        }
    }

    /**
     * The size is in scaled pixels, as TextView.setTextSize(float) takes; labels keep the size
     * they copied at construction.
     */
    public void setTextSize(int size) {
        editText.setTextSize(size);
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: in a focused, enabled field, typing "a" shows the clear button and deleting it
        // hides it again; text set while the field is unfocused leaves the button hidden.
        if (isEnabled() && editText.hasFocus() && s.length() > 0) {
            clearIcon.setVisibility(VISIBLE);
        } else {
            clearIcon.setVisibility(GONE);
        }
    }

    private DecimalWatcher decimalWatcher;

    /**
     * Removes any earlier decimal watcher so two limits never apply at once; other watchers are
     * untouched.
     */
    public void setDecimalPlaces(int decimalPlaces) {
        if (decimalWatcher != null) {
            editText.removeTextChangedListener(decimalWatcher);
        }
        decimalWatcher = new DecimalWatcher(decimalPlaces);
        editText.addTextChangedListener(decimalWatcher);
    }

    // Truncates the input to the configured number of decimal places
    class DecimalWatcher implements TextWatcher {

        private final DecimalFormat formatter;
        private final int decimalPlaces;

        DecimalWatcher(int decimalPlaces) {
            this.decimalPlaces = decimalPlaces;
            // The pattern is integer digits, a dot, then decimalPlaces forced zeros. With 2 it
            // becomes "###########0.00", so 12.3 formats as "12.30". Locale.US fixes the separator
            // to '.', which matches the split below.
            String pattern = "###########0.";
            for (int i = 0; i < decimalPlaces; i++) {
                pattern += "0";
            }
            formatter = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String text = editable.toString();
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // Example with 2 places: "12.345" splits into "12" and "345", and the one excess
                // digit is cut from the end, giving 12.34, which is written back as "12.34". Text
                // without a dot, or "12.", where split drops the empty trailing part, is left
                // alone.
                String[] parts = text.split("\\.");
                if (parts.length > 1 && parts[1] != null) {
                    if (parts[1].length() > decimalPlaces) {
                        int selectionEnd = editText.getSelectionEnd();
                        int preLength = editText.length();
                        double value = Double
                                .valueOf(text.substring(0, text.length() - (parts[1].length() - decimalPlaces)));
                        // setText re-enters afterTextChanged on every watcher, including this one,
                        // but by then the fraction fits and nothing more happens.
                        editText.setText(formatter.format(value));
                        // The cursor moves back by the number of characters lost: 6 before and 5
                        // after gives an offset of 1, so a cursor at 6 lands at 5.
                        int offset = preLength - editText.length();
                        editText.setSelection(selectionEnd - offset);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    @Instrumented
    public void onFocusChange(View view, boolean hasFocus) {
        // Reports to VdsAgent first, then applies the same clear-button rule as afterTextChanged,
        // checked against the new focus.
        VdsAgent.onFocusChange(this, view, hasFocus);
        if (isEnabled() && hasFocus && getText().length() > 0) {
            clearIcon.setVisibility(VISIBLE);
        } else {
            clearIcon.setVisibility(GONE);
        }
    }
}
