/*
 * Shows a QR code for the "qrcode" intent extra. The bundled logo is drawn over it unless the
 * "showIcon" extra reads as false. The cancel handler closes the screen.
 */
package com.solmero.android.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

public class QRCodeActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_activity);
		Intent intent = getIntent();
		String content = intent.getStringExtra("qrcode");
		String flag = intent.getStringExtra("showIcon");
		QRCodeView qr = (QRCodeView) this.findViewById(R.id.qrdecoderview);
		// A missing or empty showIcon defaults to "true". Boolean.valueOf treats any other text
		// except "true" (any case) as false.
		if (TextUtils.isEmpty(flag)) {
			flag = "true";
		}
		qr.setQRCodeWithLogoFlag(content, Boolean.valueOf(flag));
	}
	
	public void cancelOnClick(View v) {
		finish();
	}
}
