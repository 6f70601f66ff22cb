/*
 * Base screen for confirming card data read by OCR. onCreate takes the scan side, upload target,
 * flags and recognized text from one of two sources: an IntentParams bundle carrying an IDCardDto,
 * or plain intent extras. It then binds the views and builds a progress dialog. Subclasses supply
 * onConfirm, onRescan and onRecognized. Uploads run on a new thread, either saving a Bitmap as a
 * JPEG first or sending an existing file path. Results come back through a main-thread Handler
 * that hides the dialog, sets recognizeSucceeded, and then either calls onRecognized or shows a
 * toast.
 */
package mafia.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmero.android.ocr.idcard.IDCardDto;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.misaza.HeroFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mafia.MafiaOcrView;
import mafia.R;

import unnamed.AppInfo;
import unnamed.IntentParams;
import unnamed.OcrUploader;

/**
 * Abstract: each concrete confirm screen fills the inputs and decides what confirming, rescanning
 * and a successful upload do.
 */
public abstract class OcrConfirmActivity extends BaseActionbarActivity implements View.OnClickListener {
    /**
     * listener that handle scan event
     */
    protected static OcrConfirmScanListener scanListener;
    /**
     * type of pic
     * <p>
     * idcardFront/idcardBack
     */
    protected String scanType;

    /**
     * upload url for pic scanned
     */
    protected String url;

    protected String cacheDirName = "dr_tmp";

    public String logTag = "OcrConfirmActivity";

    /**
     * progress dialog showed when doing network stuff
     */
    protected ProgressDialog progressDialog;

    /**
     * 确认页输入个input content
     */
    protected EditText idNameInput;
    protected EditText idNumberInput;
    protected EditText bankNumberInput;
    protected EditText addressInput;

    /**
     * 重新识别按钮及提示信息
     */
    protected TextView scanAgainView;
    protected TextView helpView;
    protected TextView checkHintView;
    /**
     * 图标view
     */
    protected ImageView capturedImageView;
    protected View dividerLine;
    /**
     * 确认按钮
     */
    protected Button confirmButton;
    protected View idNumberLayout;
    protected View idNameLayout;
    protected View bankNumberLayout;
    protected View addressLayout;

    /**
     * On the front side these hold name and ID number; on the back side, issuing office and valid
     * date. The bundle path leaves both null when either value is empty.
     */
    protected String firstContent;
    protected String secondContent;
    /**
     * Address from the front scan; the bundle path sets it to an empty string for the back side.
     */
    protected String address;
    protected String extraContent;
    /**
     * Read from the "type" extra and passed on to OcrUploader as the card type.
     */
    protected String cardType;
    /**
     * 是否识别成功
     */
    protected boolean recognizeSucceeded;
    /**
     * 扫描出的图片路径
     */
    protected String scanFilePath;

    /**
     * 是否自动上传
     */
    protected boolean autoUpload;

    protected boolean pendingUpload = false;
    /**
     * 恢复时是否启用确认按钮，仅在autoUpload=false时设置
     */
    protected boolean confirmEnabledOnResume = false;

    /**
     * 是否连续调用
     */
    protected boolean isContinuous = false;
    /**
     * 是否识别完毕 标记变量
     */
    protected boolean recognizeDone = false;
    /**
     * 是否可编辑
     */
    protected boolean canEdit = false;
    /**
     * 保存图片的文件名称
     */
    protected String fileName = null;

    protected TextInputLayout inputLayout1;
    protected TextInputLayout inputLayout2;
    protected TextInputLayout inputLayout3;

    private final boolean initialized = false;

    Context context = null;

    /**
     * Registered statically through setScanListener, so one listener serves every instance of the
     * screen.
     */
    public interface OcrConfirmScanListener {
        /**
         * 识别成功
         */
        Context onScanSuccess(int type, String content1, String content2, String address);
    }

    /**
     * Called on the main thread by the handler only after an upload reports success, with
     * recognizeSucceeded already set to true.
     */
    public abstract void onRecognized();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ocr_confirm;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v == scanAgainView) {
            // setResult must come before finish to reach the caller, so the 9999 code is recorded
            // before onRescan runs, in case the subclass finishes there.
            setResult(9999);
            onRescan();
        } else if (v == helpView) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // Separators written as " - " in the phone string are removed before the tel: URI is
            // built; ACTION_DIAL opens the dialer with the number filled in and does not place the
            // call.
            callIntent.setData(Uri.parse("tel:" + getString(R.string.solmeroCustomerServicePhone).replaceAll(" - ", "")));
            startActivity(callIntent);
        } else {
            // Any other view using this listener, confirmButton among them, counts as a confirm.
            onConfirm();
        }
    }

    public abstract void onConfirm();

    public abstract void onRescan();

    /**
     * 用代码设置edittext是否可编辑
     *
     * @param input
     * @param enabled
     */
    protected void setInputEnabled(EditText input, boolean enabled) {
        // Enabled state and both focus flags are set together, so a disabled field cannot be
        // focused by touch or keys and an enabled one can be again.
        input.setEnabled(enabled);
        input.setFocusable(enabled);
        input.setFocusableInTouchMode(enabled);
    }

    /**
     * 用来自动保存图片
     *
     * @param context
     * @param filename
     * @param bm
     * @return 返回保存好的图片的file句柄
     */
    public static File saveBitmap(Context context, final String filename, final Bitmap bm) {
        // Target is the app file directory plus "/" + filename + ".jpg"; the path is built before
        // the null check, but nothing is written when bm is null.
        File f = new File(AppInfo.getFileDir(context) + "/" + filename + ".jpg");
        if (bm == null) return null;
        // An older file with the same name is replaced.
        if (f.exists()) f.delete();

        // Any failed step clears saved, so the method returns null even if a partial file is left
        // on disk.
        boolean saved = true;
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            saved = false;
        }

        // Without a stream nothing can be written, so the method returns here.
        if (fOut == null) return null;

        // JPEG at quality 60 out of 100.
        bm.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        }

        return (saved) ? f : null;
    }

    /**
     * 创建bitmap文件名
     *
     * @param cardType
     * @param cardName
     * @return
     */
    public static String buildFileName(String cardType, String cardName) {
        // Only the exact "bankCard" type gets the bank marker; every other type is named as an
        // identity card. Example: a bank card yields "file_BANK_CARD_" followed by the digits from
        // generateTimestamp. cardType must be non-null, because equals is called on it.
        StringBuilder sb = new StringBuilder();
        String timestamp = generateTimestamp();
        sb.append("file");

        if (cardType.equals("bankCard")) sb.append("_BANK_CARD_");
        else sb.append("_IDENTITY_CARD_");

        return sb.append(timestamp).toString();
    }

    /**
     * 设置其listener
     *
     * @param scanListener
     */
    public static void setScanListener(OcrConfirmScanListener scanListener) {
        // Static assignment: replaces any earlier listener for all instances.
        OcrConfirmActivity.scanListener = scanListener;
    }

    /**
     * 处理bitmap文件的上传 封装了上传成功和失败
     *
     * @param scanType
     * @param filename
     * @param bitmap
     * @param cardType
     */
    protected void uploadBitmap(final String scanType, final String filename, final Bitmap bitmap, final String cardType) {
        // Saving and uploading run on a new thread, off the main thread. Results come back through
        // handler, with what 1 for success and 0 for failure with the message in obj.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                // save first, then upload
                File f = null;
                f = saveBitmap(OcrConfirmActivity.this, filename, bitmap);
                // When saving returns null, no message is posted, so the handler never runs and
                // any progress dialog stays until hidden elsewhere, such as in onPause.
                if (f != null) {
                    OcrUploader.init();
                    OcrUploader.upload(scanType, f.getAbsolutePath(), cardType, new OcrUploader.UploadCallback() {
                        @Override
                        public void onProgress(String msg, Object ext) {
                        }

                        @Override
                        public void onSuccess(String msg, Object ext) {
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(String msg, Object ext) {
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            // The handler shows obj as toast text only when it is present and
                            // shorter than 30 characters.
                            if (msg != null) message.obj = new String(msg);
                            handler.sendMessage(message);
                        }
                    }, MafiaOcrView.getSessionId());
                }
            }
        });
        t.start();
    }

    /**
     * 检查bitmap是否为空
     *
     * @param bm
     * @return
     */
    protected boolean isBitmapValid(Bitmap bm) {
        // Null and recycled bitmaps both count as invalid.
        if (bm == null || bm.isRecycled()) {
            return false;
        }
        return true;
    }

    /**
     * A null or already recycled bitmap is left alone, so repeated calls do nothing further.
     */
    protected void recycleBitmap(Bitmap bitmap) {
        if (isBitmapValid(bitmap)) {
            // The preview lets go of the image first, so it never draws a recycled bitmap.
            capturedImageView.setImageBitmap(null);
            bitmap.recycle();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views; both upload threads post to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 is success from either upload method; every other value is treated as
            // failure.
            if (msg.what == 1) {
                // 上传成功的结果
                hideProgressDialog();

                recognizeSucceeded = true;
                onRecognized();

            } else {
                // 上传失败
                hideProgressDialog();

                recognizeSucceeded = false;
                String text = getString(R.string.ocr_confirm_idcard_fail);
                // Server text replaces the generic message only when shorter than 30 characters: a
                // 12-character message is shown, while a 45-character one falls back to the string
                // resource.
                if (msg.obj != null && ((String) msg.obj).length() < 30) text = (String) msg.obj;

                showToast(text);
            }

            super.handleMessage(msg);
        }
    };

    public void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        if (toast instanceof Toast)
            VdsAgent.showToast(toast);
        else toast.show();
    }

    /**
     * 生成用时戳
     *
     * @return
     */
    public static String generateTimestamp() {
        // The pattern gives the full year followed by two-digit month, day, hour, minute and
        // second, with no separators. replaceAll drops any character that is not an ASCII digit,
        // so the result is a digit-only string.
        return new SimpleDateFormat("yyyMMddHHmmss").format(new Date(System.currentTimeMillis())).replaceAll("[^0-9]", "");
    }

    /**
     * 处理回传文件该如何处理
     *
     * @param scanType
     * @param filePath
     * @param cardType
     */
    protected void uploadFile(final String scanType, final String filePath, final String cardType) {

        // Same flow as uploadBitmap, but for a file already on disk; with a null path nothing is
        // uploaded and no message is posted.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                // init runs before the path check here, so it runs even when nothing is uploaded.
                OcrUploader.init();
                if (filePath != null) {
                    OcrUploader.upload(scanType, filePath, cardType, new OcrUploader.UploadCallback() {

                        @Override
                        public void onProgress(String msg, Object ext) {
                        }

                        @Override
                        public void onSuccess(String msg, Object ext) {
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(String msg, Object ext) {
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            if (msg != null) message.obj = new String(msg);
                            handler.sendMessage(message);
                        }
                    }, MafiaOcrView.getSessionId());
                }
            }

        });
        t.start();
    }

    /**
     * Must run before onResume, which enables confirmButton; only help, rescan and confirm are
     * wired to onClick.
     */
    private void bindViews() {

        checkHintView = (TextView) findViewById(R.id.txtCheckHint);
        idNameInput = (EditText) findViewById(R.id.txtIdNameContent);
        idNumberInput = (EditText) findViewById(R.id.txtIdNumberContent);
        bankNumberInput = (EditText) findViewById(R.id.editBankNumber);
        idNameLayout = findViewById(R.id.layoutIdName);
        idNumberLayout = findViewById(R.id.layoutIdNumber);
        bankNumberLayout = findViewById(R.id.layoutBankNumber);
        capturedImageView = (ImageView) findViewById(R.id.imgOcrCaptured);
        confirmButton = (Button) findViewById(R.id.buttonConfirm);
        scanAgainView = (TextView) findViewById(R.id.txtScanAgain);
        helpView = (TextView) findViewById(R.id.txtHelp);
        addressInput = (EditText) findViewById(R.id.txtAddress);
        addressLayout = findViewById(R.id.layoutAddress);
        inputLayout1 = (TextInputLayout) findViewById(R.id.textLayout1);
        inputLayout2 = (TextInputLayout) findViewById(R.id.textLayout2);
        inputLayout3 = (TextInputLayout) findViewById(R.id.textLayout3);
        dividerLine = findViewById(R.id.line2);

        // The help text is an HTML string resource formatted with the service phone number, so it
        // is parsed with Html.fromHtml.
        helpView.setText(Html.fromHtml(getString(R.string.ocr_confirm_help, getString(R.string.solmeroCustomerServicePhone))));

        helpView.setOnClickListener(this);
        scanAgainView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Created once; later calls keep the existing dialog.
     */
    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = HeroFragment.createProgressDialog(this);
        }
    }

    /**
     * Fields are filled from the intent before any view work, because bindViews and subclasses
     * rely on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recognizeSucceeded = false;

        recognizeDone = false;
        // Two intent shapes are accepted: a bundle from IntentParams with an IDCardDto, or flat
        // extras as sent by OcrIDCardCaptureActivity.startConfirmActivity.
        if (IntentParams.getBundle(getIntent()) != null) {
            Bundle bundle = IntentParams.getBundle(getIntent());
            scanType = bundle.getString("scanType");
            url = bundle.getString("url");
            isContinuous = bundle.getBoolean("is_continuous", false);
            // autoUpload is read from the intent extras even on the bundle path.
            autoUpload = getIntent().getBooleanExtra("autoUpload", false);
            canEdit = bundle.getBoolean("canEdit", false);
            fileName = bundle.getString("fileName");
            cardType = bundle.getString("type");

            // The DTO and both of its sides are dereferenced for logging, so the bundle path
            // expects all of them to be non-null.
            IDCardDto idCardDto = IntentParams.getIdCardDto(getIntent());
            String msg = String.format("确认页识别到的身份证信息: id number \"%s\", name \"%s\",  address \"%s\", birth \"%s\", office \"%s\", valid date \"%s\"",
                    idCardDto.getIdCardFront().getIdNumber(),
                    idCardDto.getIdCardFront().getIdNumber(),
                    idCardDto.getIdCardFront().getAddress(),
                    idCardDto.getIdCardFront().getBirth(),
                    idCardDto.getIdCardBack().getOffice(),
                    idCardDto.getIdCardBack().getValidDate());
            Log.i(logTag, msg);
            Log.i(logTag, "path 1 " + idCardDto.getIdCardFront().getFilepath() + " path2 " + idCardDto.getIdCardBack().getFilepath());

            // Fields are set only when both key values of the chosen side are non-empty; otherwise
            // they stay null. Any scanType other than idcardFront takes the back side, and
            // scanType must be non-null.
            if (scanType.equals("idcardFront")) {
                if (!TextUtils.isEmpty(idCardDto.getIdCardFront().getName()) && !TextUtils.isEmpty(idCardDto.getIdCardFront().getIdNumber())) {
                    firstContent = idCardDto.getIdCardFront().getName();
                    secondContent = idCardDto.getIdCardFront().getIdNumber();
                    address = idCardDto.getIdCardFront().getAddress();
                    scanFilePath = idCardDto.getIdCardFront().getFilepath();

                }
            } else {
                if (!TextUtils.isEmpty(idCardDto.getIdCardBack().getOffice()) && !TextUtils.isEmpty(idCardDto.getIdCardBack().getValidDate())) {
                    firstContent = idCardDto.getIdCardBack().getOffice();
                    secondContent = idCardDto.getIdCardBack().getValidDate();
                    address = "";
                    scanFilePath = idCardDto.getIdCardBack().getFilepath();

                }
            }
        } else {
            scanType = getIntent().getStringExtra("scanType");
            url = getIntent().getStringExtra("url");
            isContinuous = getIntent().getBooleanExtra("is_continuous", false);
            autoUpload = getIntent().getBooleanExtra("autoUpload", false);
            canEdit = getIntent().getBooleanExtra("canEdit", false);
            firstContent = getIntent().getStringExtra("contentFirst");
            secondContent = getIntent().getStringExtra("contentSecond");
            fileName = getIntent().getStringExtra("fileName");
            cardType = getIntent().getStringExtra("type");
            scanFilePath = getIntent().getStringExtra("scanFilePath");
            address = getIntent().getStringExtra("address");

        }

        // Without auto upload, onResume enables the confirm button each time the screen returns.
        if (autoUpload == false) {
            confirmEnabledOnResume = true;
        }

        // Views are bound before the progress dialog is built; subclasses overriding onCreate can
        // use both after calling super.
        bindViews();

        initProgressDialog();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Dismisses the dialog whenever the screen leaves the foreground; an upload still running will
     * later hide it again through the handler.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
    }

    /**
     * When confirmEnabledOnResume is false, the button keeps whatever state subclasses gave it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (confirmEnabledOnResume) {
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Both helpers do nothing until initProgressDialog has created the dialog.
     */
    protected void showProgressDialog() {
        if (progressDialog != null)
            HeroFragment.showProgressDialog(progressDialog, true);
    }

    protected void hideProgressDialog() {
        if (progressDialog != null)
            HeroFragment.dismissProgressDialog(progressDialog);
    }

}
