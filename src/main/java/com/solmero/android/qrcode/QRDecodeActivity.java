/*
 * Scans a QR code with the back camera and reports the outcome on OttoBus as an Intent whose
 * "RESPONSE" extra holds a JSON string. From Android M on, camera permission is requested first,
 * and the scanner is only set up once it is granted. onResume and onPause start and stop the
 * camera when a reader exists. A decoded text posts a success response, with the text nested as
 * JSON when it parses as an object. The up button and the back key post an error response with
 * empty data.
 */
package com.solmero.android.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.solmero.android.common.OttoBus;
import com.solmero.android.qrcode.qrcodereaderview.QRCodeReaderView;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Produce;

import org.json.JSONException;
import org.json.JSONObject;

public class QRDecodeActivity extends AppCompatActivity implements 
QRCodeReaderView.OnQRCodeReadListener {
	private QRCodeReaderView readerView;
	/**
	 * Set after the first read, so that further reader callbacks arriving before the activity
	 * closes are ignored.
	 */
	private boolean decoded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_decode_activity);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null){
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Below M, permissions are granted at install, so the scanner is set up directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED){
				// 10000 is the request code that onRequestPermissionsResult checks for.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CAMERA}, 10000);
			}else{
				initScanner();
			}
		}else{
			initScanner();
		}

	}

	/**
	 * readerView stays null until this runs, so onResume and onPause skip camera calls before
	 * permission is granted.
	 */
	private void initScanner(){
		readerView = (QRCodeReaderView)
				findViewById(R.id.qrdecoderview);
		readerView.setOnQRCodeReadListener(QRDecodeActivity.this);
		readerView.setQRDecodingEnabled(true);
		readerView.setAutofocusInterval(2000L);
		// Use this function to enable/disable Torch
		readerView.setTorchEnabled(true);
		readerView.setBackCamera();
		readerView.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public void onQRCodeRead(String text, PointF[] points) {
		if (decoded) {
			return;
		}
		Intent data = responseEvent(text);
		OttoBus.post(data);
		decoded = true;
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(readerView!=null){
			readerView.startCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			 String[] permissions,
			 int[] grantResults) {
		if(requestCode == 10000){
			// An empty grantResults means the request was interrupted. That case and a denial both
			// only show a toast, leaving no scanner on screen.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				//已经获取到相机权限
				initScanner();
			}else{
				ToastUtil.show(this, R.string.drqrcode_permissionCameraError);
			}
		}else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(readerView!=null){
			readerView.stopCamera();
		}
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		if (item.getItemId() == android.R.id.home) {
			// Handled like back: posts an error response with empty data, then closes.
			Intent data = responseEvent(null);
			OttoBus.post(data);
			finish();
			VdsAgent.handleClickResult(new Boolean(true));
			return true;
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}
	
	@Override
	public void onBackPressed() {
		Intent data = responseEvent(null);
		OttoBus.post(data);
		super.onBackPressed();
	}
	
	/**
	 * Builds the response. status is error for null or empty text and success otherwise.
	 * content.data holds the parsed object when the text is a JSON object, else the raw text. For
	 * example, "abc" gives {"action":"QRDECODE","status":"success","content":{"data":"abc"}}.
	 */
	@Produce
	public Intent responseEvent(String qrcode) {
		// Used only when building the object throws JSONException.
		String errorContent = "{\"action\":\"QRDECODE\",\"status\":\"error\",\"content\":{\"data\":\"\"}}";
		JSONObject object = new JSONObject();
		try {
			object.put("action", "QRDECODE");
			JSONObject content = new JSONObject();
			JSONObject data = parseJson(qrcode);
			String status = "success";
			if (TextUtils.isEmpty(qrcode)) {
				status = "error";
			}
			object.put("status", status);
			if (data == null) {
				// Null becomes "" because JSONObject.put with a null value removes the key instead
				// of storing it.
				if (qrcode == null) {
					qrcode = "";
				}
				content.put("data", qrcode);
			} else {
				content.put("data", data);
			}
			object.put("content", content);
		} catch (JSONException ignored) {
			object = null;
		}
		String resultStr = (object == null ? errorContent : object.toString());
		Intent data = new Intent("QRDECODE");
		data.putExtra("RESPONSE", resultStr);
		return data;
	}
	
	/**
	 * Returns null for empty text or any text that is not a JSON object (including arrays and bare
	 * values), so the caller stores the raw string.
	 */
	private JSONObject parseJson(String qrcode) {
		try {
			if (TextUtils.isEmpty(qrcode)) {
				return null;
			}
			return new JSONObject(qrcode);
		} catch (JSONException e) {
			return null;
		}
	}
}
