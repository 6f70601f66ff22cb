/*
 * Confirmation screen for the back of an ID card, built on the shared confirm layout. It takes the
 * recognised back result from the launching intent, relabels the two text rows for office and
 * validity date, hides the address and bank rows and shows the captured image. On confirm it puts
 * the current texts and the original file path into a result intent and finishes with RESULT_OK.
 */
package com.solmero.android.ocr.idcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.solmero.android.ocr.card.R;
import com.solmero.android.ocr.utils.BitmapUtils;

public class IDCardBackConfirmActivity extends IDCardBaseConfirmActivity implements View.OnClickListener {

    IDCardBackDto backDto;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which sets the layout and binds the view fields that init
        // uses.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        backDto = IDCardDetectHelper.getBackResult(getIntent());

        layoutBankNumber.setVisibility(View.GONE);
        layoutAddress.setVisibility(View.GONE);

        txtIdName.setText(R.string.drocr_confirm_idcard_back_label1);
        txtIdNumber.setText(R.string.drocr_confirm_idcard_back_label2);
        txtIdNameContent.setText(backDto.getOffice());
        txtIdNumberContent.setText(backDto.getValidDate());

        buttonConfirm.setOnClickListener(this);
        imgOcrCaptured.setImageBitmap(BitmapUtils.decodeFile(backDto.getFilepath(), 1024));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonConfirm) {
            // Reads the EditTexts, so any correction the user typed is returned instead of the
            // recognised text.
            Intent intent = IDCardDetectHelper.putBackResult(
                    txtIdNameContent.getText().toString(),
                    txtIdNumberContent.getText().toString(),
                    backDto.getFilepath(),
                    new Intent());

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
