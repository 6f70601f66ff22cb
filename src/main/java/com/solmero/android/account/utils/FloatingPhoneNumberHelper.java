/*
 * Shows the text typed into a phone-number field, grouped with spaces, in a popup floating just
 * above the field. A TextWatcher added in the constructor drives everything: non-empty text shows
 * the popup if it is hidden and refreshes its label, and empty text dismisses it. The popup
 * content is inflated and measured up front, so a height is known before the popup has ever been
 * laid out.
 */
package com.solmero.android.account.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmero.android.account.R;
import com.growingio.android.sdk.agent.VdsAgent;

public class FloatingPhoneNumberHelper {
    private PopupWindow popupWindow;
    private View contentView;

    private TextView tipText;
    private EditText editText;
    /**
     * The field's position in its window, captured on the first non-empty text and reused
     * afterwards, so later moves of the field are not followed.
     */
    private int[] location;

    public FloatingPhoneNumberHelper(@NonNull EditText editText) {
        final Context context = editText.getContext();

        this.editText = editText;
        // The watcher uses contentView and popupWindow, which are created further down. This works
        // because text changes arrive after the constructor has returned.
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // Read lazily, at typing time, because the field must already be attached and
                    // laid out for its window position to be valid.
                    if (location == null) {
                        location = new int[2];
                        FloatingPhoneNumberHelper.this.editText.getLocationInWindow(location);
                    }
                    // Before the first show getHeight() is 0, so the height measured in the
                    // constructor is used. With the field's top at y 600 and a popup 80 px tall,
                    // dy is 520, which puts the popup's bottom edge on the field's top edge.
                    int height = contentView.getHeight() == 0 ? contentView.getMeasuredHeight() : contentView.getHeight();
                    showPopup(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                            0, location[1] - height);
                    formatAndDisplay(s.toString());
                } else {
                    hidePopup();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        popupWindow = new PopupWindow(context);
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.draccount_layout_phone_number_floating_window, null);
        // UNSPECIFIED specs give the layout its natural size, which is what makes
        // getMeasuredHeight usable above.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(false);
        // A fully transparent background, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        tipText = (TextView) contentView.findViewById(R.id.draccount_tv_floating);
    }

    public void showPopup(int gravity, int dx, int dy) {
        // Keystrokes while the popup is visible only update the label; the position from the first
        // show is kept.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(editText, gravity, dx, dy);
            // Also reports the show to the VdsAgent SDK when its class check passes.
            if (VdsAgent.isRightClass("android/widget/PopupWindow", "showAtLocation", "(Landroid/view/View;III)V",
                    "android/widget/PopupWindow")) {
                VdsAgent.showAtLocation(popupWindow, editText, gravity, dx, dy);
            }
        }
    }

    /**
     * Groups as 3, then 4, then the rest: "1234" gives "123 4", and "12345678901" gives "123 4567
     * 8901". Three or fewer characters are shown as typed, and nothing filters out non-digits.
     */
    private void formatAndDisplay(String phoneNumber) {
        if (phoneNumber.length() > 3) {
            if (phoneNumber.length() > 3 && phoneNumber.length() <= 7) {
                String firstPart = phoneNumber.substring(0, 3);
                String secondPart = phoneNumber.substring(3);
                phoneNumber = firstPart + " " + secondPart;
            } else if (phoneNumber.length() > 7) {
                String firstPart = phoneNumber.substring(0, 3);
                String secondPart = phoneNumber.substring(3, 7);
                String thirdPart = phoneNumber.substring(7);
                phoneNumber = firstPart + " " + secondPart + " " + thirdPart;
            }
        }

        tipText.setText(phoneNumber);
    }

    public void hidePopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isPopupShowing() {
        return popupWindow.isShowing();
    }
}
