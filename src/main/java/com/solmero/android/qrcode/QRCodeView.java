/*
 * Renders text as a QR code bitmap, optionally with a centred logo. Setting content, or a width
 * change, starts a background thread that encodes with ZXing at error-correction level H, trims
 * the white border and builds a black-and-white bitmap. The handler carries the result back to its
 * looper thread, which stores it and calls invalidate. The worker only encodes once there is both
 * non-empty content and a positive width, so whichever of the setters and onSizeChanged comes last
 * produces the picture.
 */
package com.solmero.android.qrcode;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.solmero.android.common.WeakReferenceHandler;
import com.solmero.android.widgets.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QRCodeView extends View {

	/**
	 * Carries a finished bitmap (what 1) or a failure (what 0) from the worker thread back to
	 * handleMessage.
	 */
	private MyHandler handler;
	private Bitmap logoBitmap;
	private Bitmap qrCodeBitmap;
	private String content;
	/**
	 * Last width from onSizeChanged. It is the encode width and height, and also the square frame
	 * used for centring in onDraw.
	 */
	private int viewSize;
	/**
	 * Target logo side in pixels, read from a dimension resource in init.
	 */
	private int logoSize;
	private int codeSize;

	public QRCodeView(Context context) {
		super(context);
		init(context, null);
	}

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.handler = new MyHandler(this);
		this.logoSize = (int) getResources().getDimension(R.dimen.drqrcode_logoSize);
	}
	
	/**
	 * Shared by onSizeChanged and setQRCodeWithLogo. It reads the fields when it runs, not when
	 * the thread is started.
	 */
	private Runnable generateTask = new Runnable(){

		@Override
		public void run() {
			if (!TextUtils.isEmpty(content) && viewSize > 0) {
				generateQRCode(content, viewSize, viewSize);
			}
		}
	};
	
	@Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh){
		// Only a width change re-encodes. A change in height alone keeps the current bitmap.
		if (w != oldw) {
			this.viewSize = w;
			new Thread(generateTask).start();
		} 
	}

	public void setQRCodeWithLogoFlag(String content, boolean flag) {
		if (flag) {
			setQRCodeWithLogoRes(content, R.drawable.qrlogo);
		} else {
			setQRCodeWithLogo(content, null);
		}
	}
	
	public void setQRCodeWithLogoRes(String content, @DrawableRes int resId) {
		Bitmap logo = BitmapFactory.decodeResource(getResources(), resId);
		setQRCodeWithLogo(content, logo);
	}
	
	public void setQRCodeWithLogo(String content, Bitmap logo) {
		this.content = content;
		if (logo != null) {
			int w = logo.getWidth();
			// Maps the logo width onto logoSize. For example, a 200 px logo with logoSize 50 gives
			// a scale of 0.25.
			float scaleSize = ((float) logoSize / w);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleSize, scaleSize);
			// Takes a w by w square from the top-left corner, so the scaled logo is logoSize
			// square, which matches the centring in onDraw.
			this.logoBitmap = Bitmap.createBitmap(logo, 0, 0, w, w, matrix, false);
		}
		new Thread(generateTask).start();
	}

	@SuppressWarnings("NullableProblems")
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (qrCodeBitmap != null) {
			// Trimming makes the bitmap smaller than viewSize, and this margin centres it. For
			// example, viewSize 600 and a 522 px code give 39 on both axes.
			int leftMargin = (viewSize - qrCodeBitmap.getWidth()) / 2;
			canvas.drawBitmap(qrCodeBitmap, leftMargin, leftMargin, null);
			if (logoBitmap != null) {
				// Centred over the middle of the code. Level H error correction lets the code
				// tolerate the modules that the logo covers.
				leftMargin = (viewSize - logoSize) / 2;
				canvas.drawBitmap(logoBitmap, leftMargin, leftMargin, null);
			}
		}
	}
	
	/**
	 * Any exception while encoding or building the bitmap is reported as message 0 instead of a
	 * bitmap.
	 */
	public synchronized void generateQRCode(String content, int width, int height) {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();  
        //设置编码方式
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");  
        //设置纠错等级
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix bitMatrix;
		try {
			// The writer scales modules to fill width by height and adds a white margin, which
			// trimBitMatrix then removes.
			bitMatrix = new MultiFormatWriter().encode(content, 
					BarcodeFormat.QR_CODE, width, height, hints);
			bitMatrix = trimBitMatrix(bitMatrix);
		    int[] imagePixels = new int[bitMatrix.getWidth() *  bitMatrix.getHeight()];  
		    codeSize = bitMatrix.getWidth();
			for (int y = 0; y < bitMatrix.getHeight(); y++) {  
			    for (int x = 0; x < bitMatrix.getWidth(); x++) {  
			        if (bitMatrix.get(x, y)){ 
			            // The row-major index y * width + x matches the stride passed to setPixels
			            // below.
			            imagePixels[y *  bitMatrix.getWidth() + x] = 0xff000000;  
			        } else { 
			        	imagePixels[y *  bitMatrix.getWidth() + x] = 0xffffffff;  
			        }
			    }  
			}
			Bitmap qrCode = Bitmap.createBitmap(
					bitMatrix.getWidth(),  
					bitMatrix.getHeight(),  
			        Bitmap.Config.ARGB_8888);
			 
			qrCode.setPixels(imagePixels, 0,  bitMatrix.getWidth(), 0, 0, 
					bitMatrix.getWidth(),  bitMatrix.getHeight());
			Message msg = handler.obtainMessage();
			msg.obj = qrCode;
			msg.what = 1;
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.sendToTarget();
		}
	}
	
	/**
	 * 去除白边。
	 * @param input 输入的BitMatrix
	 * @return  去除白边后的BitMatrix
	 */
	public static BitMatrix trimBitMatrix(BitMatrix input){
		// box holds the left, top, width and height of the set modules. Adding 1 makes the output
		// one column and one row larger, so the extra right column and bottom row come from the
		// input margin.
		int[] box = input.getEnclosingRectangle();
		int trimWidth = box[2] + 1;
		int trimHeight = box[3] + 1;
	 
		BitMatrix output = new BitMatrix(trimWidth, trimHeight);
		output.clear();
	 
		for(int i = 0; i < trimWidth; i++){
			for(int j = 0; j < trimHeight; j++){
				// Copies each bit from the offset position, which shifts the code to the origin.
				if (input.get(box[0] + i, box[1] + j)){
					output.set(i, j);
				}
			}
		}
		return output; 
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops results that are already queued, so nothing is shown after the view leaves the
		// window.
		handler.removeMessages(1);
		handler.removeMessages(0);
		if(qrCodeBitmap != null){
			qrCodeBitmap.isRecycled();
			qrCodeBitmap = null;
		}
		if(logoBitmap != null){
			logoBitmap.isRecycled();
			logoBitmap = null;
		}
	}

	/**
	 * Applies worker results on the looper thread. what 0 shows an error toast; what 1 stores the
	 * bitmap and invalidates so that onDraw paints it.
	 */
	static class MyHandler extends WeakReferenceHandler<QRCodeView> {

		MyHandler(QRCodeView view) {
			super(view);
		}

		@Override
		public void handleMessage(@NonNull QRCodeView view, final Message msg) {
			switch (msg.what) {
			case 0: //error
				ToastUtil.show(view.getContext(), view.getResources().getString(
						R.string.drqrcode_scanError));
				break;
			case 1: //success
				view.qrCodeBitmap = (Bitmap) msg.obj;
				view.invalidate();
				break;

			default:
				break;
			}

		}
	}

}
