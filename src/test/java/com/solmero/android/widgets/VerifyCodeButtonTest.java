package com.solmero.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A tap asks for a code and blocks the button for 60 seconds, counting down. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeButtonTest {
    @Test
    public void tapSendsAndCountsDownUntilTheButtonIsUsableAgain() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        VerifyCodeButton button = new VerifyCodeButton(activity);
        button.setText("获取验证码");
        VerifyCodeButton[] sent = new VerifyCodeButton[1];
        button.setOnSendListener(b -> sent[0] = b);

        button.performClick();
        assertSame(button, sent[0]);
        assertFalse(button.isEnabled());
        assertEquals("60秒后重发", button.getText().toString());

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("50秒后重发", button.getText().toString());
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }
}
