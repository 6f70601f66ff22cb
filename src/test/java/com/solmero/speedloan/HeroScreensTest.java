package com.solmero.speedloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.solmero.android.ocr.Pictures;
import com.solmero.android.ocr.idcard.IDCardDetectActivity;
import com.solmero.android.ocr.idcard.IDCardDetectHelper;
import com.solmero.speedloan1.Program;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mafia.R;
import mafia.activities.BankCardConfirmActivity;
import mafia.activities.BankCardProxyActivity;
import mafia.activities.DRWebAnalysisActivity;
import mafia.activities.IDCardCaptureProxyActivity;
import mafia.activities.IdBackConfirmActivity;
import mafia.activities.IdFrontConfirmActivity;
import mafia.activities.OcrConfirmActivity;
import mafia.activities.OcrLivenessActivity;
import mafia.activities.OcrLivenessResultActivity;
import mafia.activities.WebAnalyzeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stub.backend.Backend;
import stub.backend.HeroApi;
import stub.backend.OcrApi;

import unnamed.AnalyzeResultSender;

/**
 * The Hero program's screens that its H5 pages open, each from the intent and extras the pages give it, with the
 * borrower signed in on the pages' host (its cookie): ID card and bank card OCR with their confirm screens and
 * uploads, the liveness result, the web analysis.
 */
@RunWith(HeroRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeroScreensTest {
    private static final String UPLOAD = "/api/v2/borrower/ocr/upload";
    private static final String SITE = "https://www.lending.example/orders.html", SCRIPT = "https://www.lending.example/analyze.js";
    private static final String FRONT = "姓名 张三\n性别 男\n民族 汉\n出生 19900307\n住址 北京市朝阳区建国路1号\n公民身份号码 ";

    private final List<String> scans = new ArrayList<>();
    private Backend backend;
    private Map<String, Object> borrower;

    @Before
    public void signIn() throws Exception {
        Pictures.PictureCamera.install();
        backend = Backend.start();
        String key = "hero-" + System.nanoTime();
        borrower = OcrApi.addBorrower(backend, key, "13800000000");
        CookieManager.getInstance().setCookie("https://borrower.lending.example", "SESSION=" + key);
        OcrConfirmActivity.OcrConfirmScanListener listener = (type, first, second, address) -> {
            scans.add(type + " " + first + " " + second);
            return null;
        };
        OcrConfirmActivity.setScanListener(listener);
        BankCardProxyActivity.setScanListener(listener);
    }

    private static Intent screen(Class<? extends Activity> type) {
        return Program.intentFor(type.getName());
    }

    /** Photographs the picture on the capture screen that opens next. */
    private static void photograph(Program program, byte[] picture) {
        program.until("the camera", () -> program.top() != null && program.top().findViewById(R.id.ibCapture) != null);
        Pictures.PictureCamera.next = picture;
        program.top().findViewById(R.id.ibCapture).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The form names of the borrower's uploaded pictures. */
    @SuppressWarnings("unchecked")
    private List<String> uploads() {
        List<String> names = new ArrayList<>();
        for (Object upload : backend.table(HeroApi.UPLOADS).values()) {
            if (borrower.get("id").equals(((Map<String, Object>) upload).get("borrowerId"))) {
                names.add((String) ((Map<String, Object>) upload).get("name"));
            }
        }
        return names;
    }

    /** In one go, the front is read, confirmed, checked and uploaded; then the back is captured, confirmed and uploaded. */
    @Test
    public void idCardIsCheckedAndBothSidesUploaded() {
        Program program = Program.start(screen(IDCardCaptureProxyActivity.class).putExtra("url", UPLOAD)
                .putExtra("scanType", "idcardFront").putExtra("is_continuous", true));
        photograph(program, Pictures.jpeg(FRONT + "110105199003071239"));
        IdFrontConfirmActivity front = program.until(IdFrontConfirmActivity.class);
        assertEquals("张三", text(front, R.id.txtIdNameContent));
        assertEquals("北京市朝阳区建国路1号", text(front, R.id.txtAddress));
        front.findViewById(R.id.buttonConfirm).performClick();

        photograph(program, Pictures.jpeg("签发机关 北京市公安局朝阳分局\n有效期限 20150101-20350101"));
        IdBackConfirmActivity back = program.until(IdBackConfirmActivity.class);
        assertEquals("20150101-20350101", text(back, R.id.txtIdNumberContent));
        back.findViewById(R.id.buttonConfirm).performClick();
        program.until("the back's upload", back::isFinishing);

        assertEquals(List.of("1 张三 110105199003071239", "0 北京市公安局朝阳分局 20150101-20350101"), scans);
        assertEquals("110105199003071239", borrower.get("checkedSsn"));
        assertEquals(2, uploads().size());
        assertTrue(uploads().get(0).startsWith("file_IDENTITY_CARD_"));
        assertTrue(ShadowLog.getLogsForTag(IDCardCaptureProxyActivity.logTag).stream().noneMatch(log -> log.msg.contains("110105199003071239")));
        program.close();
    }

    /** A front whose number the reader missed opens the confirm screen with the name read and the new photo. */
    @Test
    public void partlyReadFrontIsConfirmedWithItsPhoto() throws Exception {
        Program program = Program.start(screen(IDCardCaptureProxyActivity.class).putExtra("url", UPLOAD)
                .putExtra("scanType", "idcardFront").putExtra("canEdit", true));
        IDCardDetectActivity detect = program.until(IDCardDetectActivity.class);
        File photo = new File(detect.getCacheDir(), "front_" + System.nanoTime() + ".jpg");
        Files.write(photo.toPath(), Pictures.jpeg(FRONT));
        detect.setResult(Activity.RESULT_OK, IDCardDetectHelper.putFrontResult("张三", "", "北京市朝阳区建国路1号", "19900307", "男", "汉", photo.getPath(), new Intent()));
        detect.finish();
        IdFrontConfirmActivity front = program.until(IdFrontConfirmActivity.class);
        assertEquals("张三", text(front, R.id.txtIdNameContent));
        assertEquals(photo.getPath(), front.getIntent().getStringExtra("scanFilePath"));
        program.close();
    }

    /** A front the server refuses to check (here a number corrected by hand to a wrong one) shows its reason; nothing is uploaded. */
    @Test
    public void refusedIdCheckShowsTheServersReason() {
        Program program = Program.start(screen(IDCardCaptureProxyActivity.class).putExtra("url", UPLOAD)
                .putExtra("scanType", "idcardFront").putExtra("is_continuous", true).putExtra("canEdit", true));
        photograph(program, Pictures.jpeg(FRONT + "110105199003071239"));
        IdFrontConfirmActivity front = program.until(IdFrontConfirmActivity.class);
        ((TextView) front.findViewById(R.id.txtIdNumberContent)).setText("110105199003071238");
        front.findViewById(R.id.buttonConfirm).performClick();

        program.until("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("姓名或身份证号码有误，请核对", shadowOf(refusal).getMessage().toString());
        assertEquals(List.of(), uploads());
        assertEquals(List.of(), scans);
        program.close();
    }

    /** The bank card is read, its picture uploaded at once, and the confirmed number handed to the page. */
    @Test
    public void bankCardIsReadUploadedAndConfirmed() {
        Program program = Program.start(screen(BankCardProxyActivity.class).putExtra("url", UPLOAD).putExtra("autoUpload", true));
        photograph(program, Pictures.jpeg("卡号 6222 0212 3456 7890 128"));
        BankCardConfirmActivity confirm = program.until(BankCardConfirmActivity.class);
        program.until("the upload", () -> text(confirm, R.id.editBankNumber).length() > 0);
        assertEquals("6222 0212 3456 7890 128", text(confirm, R.id.editBankNumber));
        assertTrue(uploads().get(0).startsWith("file_BANK_CARD_"));

        confirm.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(List.of("2 6222 0212 3456 7890 128 null"), scans);
        assertTrue(confirm.isFinishing());
        program.close();
    }

    /**
     * Liveness: the detector can't run here, so the check reports a local failure and closes; the result screen, given
     * a package as the check hands it on, has the server verify it and answers OK.
     */
    @Test
    public void livenessPackageIsVerified() {
        List<String> ends = new ArrayList<>();
        OcrLivenessActivity.setListener((result, type) -> ends.add(result + " " + type));
        Program check = Program.start(screen(OcrLivenessActivity.class).putExtra("url", "/api/v2/borrower/liveness/verify"));
        check.until("the check to end", () -> check.top() == null);
        assertEquals(List.of("0 0"), ends);

        borrower.put("name", "张三");
        Program program = Program.start(screen(OcrLivenessResultActivity.class).putExtra("url", "/api/v2/borrower/liveness/verify")
                .putExtra("verification_package_data", Pictures.jpeg("姓名 张三")));
        OcrLivenessResultActivity result = program.until(OcrLivenessResultActivity.class);
        program.until("the verdict", () -> result.findViewById(R.id.layoutMain).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, result.findViewById(R.id.txtSuccess).getVisibility());
        result.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        program.close();
    }

    /** The site is loaded with the script injected; what the script reports is broadcast, or shown by the other screen. */
    @Test
    public void webAnalysisReportsItsResult() throws Exception {
        List<Intent> results = new ArrayList<>();
        Object receiver = new Object() {
            @Subscribe
            public void on(Intent intent) {
                if (AnalyzeResultSender.ACTION.equals(intent.getAction())) {
                    results.add(intent);
                }
            }
        };
        AnalyzeResultSender.register(receiver);
        try {
            Program program = Program.start(screen(WebAnalyzeActivity.class).putExtra("webUrl", SITE).putExtra("javascriptUrl", SCRIPT));
            program.until("the script", () -> String.valueOf(shadowOf(program.webView()).getLastEvaluatedJavascript()).contains("analyze.js"));
            Object script = shadowOf(program.webView()).getJavascriptInterface("WebAnalyze");
            call(script, "fail", "没有订单");
            call(script, "finish");
            program.until("the result", () -> !results.isEmpty());
            assertEquals("analyzeFail", results.get(0).getStringExtra("result"));
            assertEquals("没有订单", results.get(0).getStringExtra("reason"));
            assertNull(program.top());
        } finally {
            AnalyzeResultSender.unregister(receiver);
        }

        Program other = Program.start(screen(DRWebAnalysisActivity.class).putExtra("url", SITE).putExtra("jsUrl", SCRIPT));
        WebView web = other.webView();
        other.until("the script", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("analyze.js"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hero://" + Uri.encode("{\"end\":true}")));
        assertTrue(other.screen().contains("ANALYSIS END!!"));
        other.close();
    }

    /** What the page's script calls on the object the screen gives it, as the WebView does. */
    private static void call(Object script, String name, Object... args) throws Exception {
        for (Method method : script.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(script, args);
            }
        }
    }
}
