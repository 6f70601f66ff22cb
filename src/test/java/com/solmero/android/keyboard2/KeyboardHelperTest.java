package com.solmero.android.keyboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeyboardHelperTest {

    /** A phone field types through the secure number keyboard; a text field keeps the system keyboard. */
    @Test
    public void phoneFieldTypesOnTheSecureKeyboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText phone = new EditText(activity);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        EditText text = new EditText(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(phone);
        layout.addView(text);
        KeyboardHelper helper = new KeyboardHelper(activity.getWindow());
        activity.setContentView(layout);

        text.requestFocus();
        phone.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(keyboard.isShowing());
        LinearLayout keys = keyboard.getContentView().findViewById(R.id.keysLayout);
        keys.findViewWithTag("1").performClick();
        keys.findViewWithTag("3").performClick();
        keys.findViewWithTag("8").performClick();
        keys.findViewById(R.id.btnDelete).performClick();
        keys.findViewById(R.id.btn00).performClick();
        assertEquals("13+", phone.getText().toString());

        text.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(keyboard.isShowing());
        helper.release();
    }

    /** The ID-card keyboard's extra key types the check character X. */
    @Test
    public void idCardKeyboardTypesTheCheckCharacter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder typed = new StringBuilder();
        PopupKeyboard keyboard = new PopupKeyboard(activity.getWindow());
        keyboard.setActionListener(new KeyboardViewHolder.OnKeyboardActionListener() {
            @Override
            public void onKey(int keyCode) {
            }

            @Override
            public void onText(String text) {
                typed.append(text);
            }
        });
        keyboard.show("number|idCard");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout keys = popup.getContentView().findViewById(R.id.keysLayout);
        keys.findViewWithTag("1").performClick();
        keys.findViewById(R.id.btn00).performClick();
        assertEquals("1X", typed.toString());
        keyboard.dismiss();
    }
}
