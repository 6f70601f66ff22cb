package com.solmero.android.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.solmero.android.Wait;
import com.solmero.android.dialog.ICommonDialog;
import com.solmero.android.ocr.bankcard.BankCardDetectActivity;
import com.solmero.android.ocr.bankcard.BankCardDetectHelper;
import com.solmero.android.ocr.bankcard.BankCardDto;
import com.solmero.android.ocr.card.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BankCardDetectTest {

    /** Bank card: a photo without a readable number gives the failure dialog; a recapture of the card reads it. */
    @Test
    public void cardNumberIsReadAfterARecapture() {
        Pictures.PictureCamera.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BankCardDetectHelper.newInstance().start(host, 300);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        BankCardDetectActivity detect = Robolectric.buildActivity(BankCardDetectActivity.class, started).setup().get();

        Pictures.PictureCamera.next = Pictures.jpeg(null);
        detect.findViewById(R.id.ibCapture).performClick();
        ICommonDialog failed = (ICommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(failed.getDialog().isShowing());
        failed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertFalse(detect.isFinishing());

        Pictures.PictureCamera.next = Pictures.jpeg("卡号 6222 0212 3456 7890 128");
        detect.findViewById(R.id.ibCapture).performClick();
        Wait.until("the card", detect::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detect).getResultCode());
        BankCardDto card = BankCardDetectHelper.getBankCardFromIntent(shadowOf(detect).getResultIntent());
        assertEquals("6222 0212 3456 7890 128", card.getCardNumber());
        assertTrue(new File(card.getFilepath()).length() > 0);
    }
}
