package com.solmero.android.borrow.ui.cetification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solmero.android.Wait;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.ui.baseinfo.BaseInfoActivity;
import com.solmero.android.borrow.ui.main.LoanHomeTest;
import com.solmero.android.common.OttoBus;
import com.solmero.android.ocr.Pictures;
import com.solmero.android.ocr.idcard.IDCardBackDto;
import com.solmero.android.ocr.idcard.IDCardDetectHelper;
import com.solmero.android.ocr.idcard.IDCardDto;
import com.solmero.android.ocr.idcard.IDCardFrontDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stub.backend.Backend;
import stub.backend.LoanApi;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    /**
     * Answers the capture screen that the activity started as it does when the user chooses to type the card in: no
     * recognised field, the photo taken, the hand-entry flag. Returns the confirm screen that opens next.
     */
    private static CertificateResultActivity typeIn(Activity from, boolean front) throws Exception {
        Wait.until("the capture screen", () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult capture = shadowOf(from).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id_" + System.nanoTime() + ".jpg");
        Files.write(photo.toPath(), Pictures.jpeg("身份证"));
        Intent answer = front ? IDCardDetectHelper.putFrontResult("", "", "", "", "", "", photo.getPath(), new Intent())
                : IDCardDetectHelper.putBackResult("", "", photo.getPath(), new Intent());
        shadowOf(from).receiveResult(capture.intent, Activity.RESULT_CANCELED, answer.putExtra("extra_id_card_manual_input", true));
        return Robolectric.buildActivity(CertificateResultActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Applying, a borrower types in both sides of the ID card by hand, passes the real-name check, and goes on
     * to the base information of the application that is created for the card.
     */
    @Test
    public void typedInDetailsPassCertification() throws Exception {
        Map<String, Object> borrower = LoanHomeTest.signIn("1350000" + (System.nanoTime() % 10000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CertificateActivity certificate = Robolectric.buildActivity(CertificateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CertificateActivity.class).putExtra("extra_from_apply", true)).setup().get();
        certificate.findViewById(R.id.ivShoot).performClick();

        CertificateResultActivity front = typeIn(certificate, true);
        ((EditText) front.findViewById(R.id.etName)).setText("张三");
        ((EditText) front.findViewById(R.id.etIdNumber)).setText("110105199003071239");
        ((EditText) front.findViewById(R.id.etAddress)).setText("北京市朝阳区建国路1号");
        front.findViewById(R.id.btnConfirm).performClick();

        CertificateResultActivity back = typeIn(front, false);
        ((EditText) back.findViewById(R.id.etIssueOffice)).setText("北京市公安局朝阳分局");
        back.findViewById(R.id.tvStartDate).performClick();
        DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
        start.updateDate(2015, 0, 1);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the date on through the main looper
        back.findViewById(R.id.tvSwitchEndDate).performClick();
        back.findViewById(R.id.btnConfirm).performClick();

        Wait.until("the card on the certification screen", () -> "张三".equals(((TextView) certificate.findViewById(R.id.tvName)).getText().toString()));
        assertEquals("2015.01.01-长期", ((TextView) certificate.findViewById(R.id.tvEffectiveDate)).getText().toString());
        shadowOf(certificate).clearNextStartedActivities(); // the capture screens started before
        certificate.findViewById(R.id.btnDone).performClick();
        Wait.until("the base information", () -> shadowOf(certificate).peekNextStartedActivity() != null);
        Intent baseInfo = shadowOf(certificate).getNextStartedActivity();
        assertEquals(BaseInfoActivity.class.getName(), baseInfo.getComponent().getClassName());
        assertEquals("110105199003071239", borrower.get("ssn"));
        Map<?, ?> app = (Map<?, ?>) Backend.get().table(LoanApi.LOAN_APPS).get(String.valueOf(borrower.get("loanAppId")));
        assertEquals(app.get("id"), baseInfo.getLongExtra(BaseInfoActivity.Companion.getExtraLoanAppId(), 0));
        assertEquals("APPLY_INFO", app.get("subStatus"));
    }

    /** A card read without its nation (checked and photographed already) is still submitted with Done. */
    @Test
    public void cardWithoutNationIsSubmitted() throws Exception {
        Map<String, Object> borrower = LoanHomeTest.signIn("1360000" + (System.nanoTime() % 10000));
        borrower.putAll(Map.of("checkedName", "张三", "checkedSsn", "110105199003071239", "idPhotos", List.of("front", "back")));
        CertificateActivity certificate = Robolectric.buildActivity(CertificateActivity.class).setup().get();
        OttoBus.post(new IDCardDto(new IDCardFrontDto().setName("张三").setIdNumber("110105199003071239").setAddress("北京市朝阳区建国路1号"),
                new IDCardBackDto().setOffice("北京市公安局朝阳分局").setValidDate("2015.01.01-长期")));
        certificate.findViewById(R.id.btnDone).performClick();
        Wait.until("the certification", certificate::isFinishing);
        assertEquals("110105199003071239", borrower.get("ssn"));
    }
}
