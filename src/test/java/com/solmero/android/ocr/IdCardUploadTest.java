package com.solmero.android.ocr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solmero.android.Wait;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.ui.auth.FaceAuthTest;
import com.solmero.android.borrow.ui.cetification.CertificateActivity;
import com.solmero.android.borrow.ui.cetification.CertificateResultActivity;
import com.solmero.android.ocr.idcard.IDCardDetectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdCardUploadTest {

    /** Photographs the picture on the capture screen that the activity started, and hands the result back. */
    private static void photograph(Activity from, byte[] picture) {
        Wait.until("the capture screen", () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        IDCardDetectActivity detect = Robolectric.buildActivity(IDCardDetectActivity.class, started.intent).setup().get();
        Pictures.PictureCamera.next = picture;
        detect.findViewById(com.solmero.android.ocr.card.R.id.ibCapture).performClick();
        Wait.until("the recognition", detect::isFinishing);
        shadowOf(from).receiveResult(started.intent, shadowOf(detect).getResultCode(), shadowOf(detect).getResultIntent());
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // the list that photograph() reads: what is taken from it isn't found there again
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Both sides of the ID card are recognised, confirmed on the result screens and uploaded for the borrower. */
    @Test
    public void idCardIsRecognisedConfirmedAndUploaded() throws Exception {
        Map<String, Object> borrower = FaceAuthTest.signIn("id-" + System.nanoTime());
        Pictures.PictureCamera.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CertificateActivity certificate = Robolectric.buildActivity(CertificateActivity.class).setup().get();

        certificate.findViewById(R.id.ivShoot).performClick();
        photograph(certificate, Pictures.jpeg("姓名 张三\n性别 男\n民族 汉\n出生 19900307\n住址 北京市朝阳区建国路1号\n"
                + "公民身份号码 110105199003071239"));
        CertificateResultActivity front = next(certificate, CertificateResultActivity.class);
        assertEquals("张三", ((EditText) front.findViewById(R.id.etName)).getText().toString());
        assertEquals("110105199003071239", ((EditText) front.findViewById(R.id.etIdNumber)).getText().toString());
        front.findViewById(R.id.btnConfirm).performClick();

        photograph(front, Pictures.jpeg("签发机关 北京市公安局朝阳分局\n有效期限 20150101-20350101"));
        CertificateResultActivity back = next(front, CertificateResultActivity.class);
        assertEquals("北京市公安局朝阳分局", ((EditText) back.findViewById(R.id.etIssueOffice)).getText().toString());
        back.findViewById(R.id.btnConfirm).performClick();

        Wait.until("the card on the certification screen", () -> "张三".equals(((TextView) certificate.findViewById(R.id.tvName)).getText().toString()));
        assertEquals("2015.01.01-2035.01.01", ((TextView) certificate.findViewById(R.id.tvEffectiveDate)).getText().toString());
        certificate.findViewById(R.id.btnDone).performClick();
        Wait.until("the verdict", certificate::isFinishing);
        assertEquals("110105199003071239", borrower.get("ssn"));
        assertEquals("20150101-20350101", borrower.get("deadline"));
    }
}
