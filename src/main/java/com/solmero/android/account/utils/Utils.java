/*
 * Static helpers for the account screens: password rules, tinting drawables with the theme color,
 * showing and hiding the soft keyboard, quietly disposing RxJava subscriptions, and HTML text
 * whose links are not underlined.
 */
package com.solmero.android.account.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.solmero.android.account.R;

import io.reactivex.disposables.Disposable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * at least 8 to 16 chars which contain at least one lower case character, one upper case
     * character and one digit
     */
    public static boolean isValidPassword(String pwd) {
        // This pattern needs a digit and a letter in either order. Combined with the case checks,
        // it effectively adds a digit requirement. The length must be 8 to 16 inclusive:
        // "Abcdefgh" fails for lack of a digit, and "Abcdefg1" passes. All patterns are compiled
        // again on every call.
        Pattern blankPattern = Pattern.compile("^.*([0-9].*[a-zA-Z]|[a-zA-Z].*[0-9]).*$");
        return !TextUtils.isEmpty(pwd) && pwd.length() >= 8 && pwd.length() <= 16
                && !containsChinese(pwd) && hasLowerCase(pwd) && hasUpperCase(pwd)
                && blankPattern.matcher(pwd).matches();
    }

    public static boolean containsChinese(String pwd) {
        if (TextUtils.isEmpty(pwd)) return false;
        // Covers the CJK unified ideographs block from U+4E00 to U+9FBF; find() returns true if
        // even one such character appears.
        Pattern p = Pattern.compile("[\\u4E00-\\u9FBF]+");
        pwd = pwd.trim();
        Matcher m = p.matcher(pwd);
        return m.find();
    }

    public static boolean hasUpperCase(String s) {
        if (TextUtils.isEmpty(s)) return false;
        // matches() must cover the whole string, hence the surrounding ".*". Only ASCII A to Z
        // count, and hasLowerCase below works the same way for a to z.
        return s.matches(".*[A-Z].*");
    }

    public static boolean hasLowerCase(String s) {
        if (TextUtils.isEmpty(s)) return false;
        return s.matches(".*[a-z].*");
    }


    public static Drawable getTintedDrawable(Context context, @DrawableRes int resId) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, resId));
        TypedValue typedValue = new TypedValue();
        // Resolves colorPrimary from the context's theme. With resolveRefs true, a color reference
        // is followed, so data holds the final color. Wrapping the drawable first lets the tint
        // work on older API levels.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        DrawableCompat.setTint(drawable, typedValue.data);
        return drawable;
    }

    public static void showSoftInput(View view) {
        // Called from onCreate, before the input method serves any field: the field takes the
        // focus (a MyEditText row hands it to its inner edit text) and the window asks for the
        // keyboard when it gains focus, so a keyboard that is already visible stays shown.
        view.requestFocus();
        if (view.getContext() instanceof Activity) {
            Window window = ((Activity) view.getContext()).getWindow();
            // Keeps the window's existing adjust bits and replaces only the state bits. For
            // example, adjustResize|stateHidden becomes adjustResize|stateVisible.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | (window.getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST));
        }
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void disposeQuietly(Disposable disposable) {
        // Null and already-disposed subscriptions are skipped, so it can be called on any field at
        // any time.
        if (!(disposable == null || disposable.isDisposed())) {
            disposable.dispose();
        }
    }

    public static Spannable fromHtmlWithUnderline(String source) {
        Spannable spannable = (Spannable) Html.fromHtml(source);
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            // Added after each URLSpan, over the same range, so its updateDrawState runs later and
            // clears the underline that the link span turned on. The link itself still works.
            spannable.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, spannable.getSpanStart(span), spannable.getSpanEnd(span), 0);
        }
        return spannable;
    }
}
