/*
 * Base activity for the ID card confirm screens. It inflates the shared confirm layout and binds
 * its views into package-visible fields that subclasses relabel, fill and read. onCreate sets the
 * content view before findViews, so a subclass must call super.onCreate before touching any field.
 * The help line shows the customer service number and dials it when tapped.
 */
package com.solmero.android.ocr.idcard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.ocr.card.R;
import com.solmero.android.ocr.utils.IntentUtils;
import com.solmero.android.ocr.utils.ViewUtils;

public class IDCardBaseConfirmActivity extends AppCompatActivity {
    /**
     * All these fields stay null until findViews runs in onCreate.
     */
    ViewGroup layoutIdName;
    TextView txtIdName;
    EditText txtIdNameContent;
    ViewGroup layoutIdNumber;
    TextView txtIdNumber;
    EditText txtIdNumberContent;
    ViewGroup layoutAddress;
    EditText txtAddress;
    ViewGroup layoutBankNumber;
    EditText editBankNumber;
    Button buttonConfirm;
    TextView txtScanAgain;
    ImageView imgOcrCaptured;
    TextView txtHelp;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drocr_activity_id_card_confirm);
        findViews();
    }

    private void findViews() {
        // Each cast assumes the view type used in the layout; a different type there throws
        // ClassCastException at startup.
        layoutIdName = (ViewGroup) ViewUtils.findView(this, R.id.layoutIdName);
        txtIdNameContent = (EditText) ViewUtils.findView(this, R.id.txtIdNameContent);
        txtIdName = (TextView) ViewUtils.findView(this, R.id.txtIdName);
        layoutIdNumber = (ViewGroup) ViewUtils.findView(this, R.id.layoutIdNumber);
        txtIdNumber = (TextView) ViewUtils.findView(this, R.id.txtIdNumber);
        txtIdNumberContent = (EditText) ViewUtils.findView(this, R.id.txtIdNumberContent);
        layoutAddress = (ViewGroup) ViewUtils.findView(this, R.id.layoutAddress);
        txtAddress = (EditText) ViewUtils.findView(this, R.id.txtAddress);
        layoutBankNumber = (ViewGroup) ViewUtils.findView(this, R.id.layoutBankNumber);
        editBankNumber = (EditText) ViewUtils.findView(this, R.id.editBankNumber);
        buttonConfirm = (Button) ViewUtils.findView(this, R.id.buttonConfirm);
        txtScanAgain = (TextView) ViewUtils.findView(this, R.id.txtScanAgain);
        imgOcrCaptured = (ImageView) ViewUtils.findView(this, R.id.imgOcrCaptured);
        txtHelp = (TextView) ViewUtils.findView(this, R.id.txtHelp);
        // The help string is a format with the service phone number substituted into it, then
        // parsed as HTML so its markup is rendered.
        txtHelp.setText(Html.fromHtml(getString(R.string.drocr_confirm_help, getString(R.string.drocr_solmeroCustomerServicePhone))));
        txtHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every " - " separator before dialling, so a number written as "12 - 34"
                // becomes "1234".
                String phone = getString(R.string.drocr_solmeroCustomerServicePhone).replaceAll(" - ", "");
                IntentUtils.callPhone(IDCardBaseConfirmActivity.this, phone);
            }
        });
    }
}
