package com.solmero.android.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solmero.android.Wait;
import com.solmero.android.dialog.ICommonDialog;
import com.solmero.android.ocr.card.R;
import com.solmero.android.ocr.idcard.IDCardBackDto;
import com.solmero.android.ocr.idcard.IDCardDetectActivity;
import com.solmero.android.ocr.idcard.IDCardDetectHelper;
import com.solmero.android.ocr.idcard.IDCardDetectOptions;
import com.solmero.android.ocr.idcard.IDCardFrontDto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdCardDetectTest {
    private Activity host;

    @Before
    public void setUp() {
        Pictures.PictureCamera.install();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the capture of a side (0 front, 2 back), as the certification screens do, and photographs the picture. */
    private IDCardDetectActivity photograph(int side, byte[] picture) {
        IDCardDetectHelper.create(IDCardDetectOptions.builder().setDetectType(2).cardSide(side).build()).startForResult(host, 1000);
        IDCardDetectActivity detect = Robolectric.buildActivity(IDCardDetectActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Pictures.PictureCamera.next = picture;
        detect.findViewById(R.id.ibCapture).performClick();
        return detect;
    }

    /** The front and the back of the card are read from their photos, each with its card picture kept. */
    @Test
    public void bothSidesAreRecognised() {
        IDCardDetectActivity front = photograph(0, Pictures.jpeg("姓名 张三\n性别 男\n民族 汉\n出生 19900307\n"
                + "住址 北京市朝阳区建国路1号\n公民身份号码 110105199003071239"));
        Wait.until("the front", front::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(front).getResultCode());
        IDCardFrontDto f = IDCardDetectHelper.parseResult(shadowOf(front).getResultIntent());
        assertEquals("张三", f.getName());
        assertEquals("110105199003071239", f.getIdNumber());
        assertEquals("北京市朝阳区建国路1号", f.getAddress());
        assertEquals("汉", f.getNation());
        assertTrue(new File(f.getFilepath()).length() > 0);

        IDCardDetectActivity back = photograph(2, Pictures.jpeg("签发机关 北京市公安局朝阳分局\n有效期限 20150101-20350101"));
        Wait.until("the back", back::isFinishing);
        IDCardBackDto b = IDCardDetectHelper.getBackResult(shadowOf(back).getResultIntent());
        assertEquals("北京市公安局朝阳分局", b.getOffice());
        assertEquals("20150101-20350101", b.getValidDate());
        assertTrue(new File(b.getFilepath()).length() > 0);
    }

    /**
     * A photo the engine can't read gives the failure dialog (cancel, recapture); from the third failure on it also
     * offers filling in by hand, which hands the photo back as a cancel flagged as manual input, as the callers read.
     */
    @Test
    public void unreadablePhotoGivesTheFailureDialogThenHandEntry() {
        for (int attempt = 1; attempt <= 3; attempt++) {
            IDCardDetectActivity detect = photograph(0, Pictures.jpeg(null));
            Wait.until("the failure dialog", () -> ShadowDialog.getLatestDialog() instanceof ICommonDialog);
            ICommonDialog dialog = (ICommonDialog) ShadowDialog.getLatestDialog();
            assertEquals(attempt == 3, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE);
            dialog.getButton(attempt < 3 ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(detect.isFinishing());
            ShadowActivity result = shadowOf(detect);
            if (attempt < 3) {
                assertEquals(-2, result.getResultCode());
            } else {
                assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
                Intent data = result.getResultIntent();
                assertTrue(data.getBooleanExtra("extra_id_card_manual_input", false));
                assertEquals("", IDCardDetectHelper.parseResult(data).getName());
                assertTrue(new File(IDCardDetectHelper.parseResult(data).getFilepath()).exists());
            }
            ((Dialog) dialog).dismiss();
            ShadowDialog.reset();
        }
        assertFalse(host.isFinishing());
    }
}
