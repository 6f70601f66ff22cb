/*
 * Shares either an image or a link card to Weibo through its SDK, reading the extras
 * ShareDefaultActivity forwards. onCreate validates those extras and quits with a toast if the
 * Weibo app is missing. Otherwise it registers the share handler with the app id from metadata and
 * shows a loading indicator. The icon then loads asynchronously, and shareToWeibo builds and sends
 * the message on the main thread. The result returns through onNewIntent, which passes this
 * activity as the callback whose success, cancel and fail methods post a response on OttoBus.
 */
package com.solmero.android.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.BitmapUtils;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.dialog.LoadingHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.squareup.otto.Produce;

public class WeiboReqActivity extends Activity implements WbShareCallback {
	private WbShareHandler weiboShareHandler;
	private LoadingHelper loadingHelper;
	private String title;
	private String link;
	private String description;
	private String iconUrl;
	private boolean isImageShare;

	@Override
	protected void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		link = getIntent().getStringExtra("link");
		title = getIntent().getStringExtra("title");
		description = getIntent().getStringExtra("description");
		iconUrl = getIntent().getStringExtra("iconUrl");
		String shareImage = getIntent().getStringExtra("shareImage");
		// The flag is a string extra, and only a value that parses as true, ignoring case,
		// switches to image mode, which needs nothing but iconUrl.
		if (!TextUtils.isEmpty(shareImage) && Boolean.parseBoolean(shareImage)) {
			isImageShare = true;
			if (TextUtils.isEmpty(iconUrl)) {
				finish();
				return;
			}
		}
		if (!isImageShare) {
			// A link share here also requires iconUrl, a stricter check than the share sheet
			// applies.
			if (TextUtils.isEmpty(title) || TextUtils.isEmpty(link)
					|| TextUtils.isEmpty(description) ||  TextUtils.isEmpty(iconUrl)) {
				finish();
				return;
			}
		}

		if (!WbSdk.isWbInstall(this)) {
			Toast toast = Toast.makeText(this, R.string.drshare_xmlShares_noWeiboApp, Toast.LENGTH_SHORT);
			toast.show();
			if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
				VdsAgent.showToast(toast);
			}
			finish();
			return;
		}

		// The SDK install and handler registration must finish before shareMessage runs from the
		// icon callback.
		AuthInfo authInfo = new AuthInfo(this, ContextUtils.getMetaData("weibo_appid"), "https://api.weibo.com/oauth2/default.html", "");
		WbSdk.install(this, authInfo);
		weiboShareHandler = new WbShareHandler(this);
		weiboShareHandler.registerApp();
		loadingHelper = new LoadingHelper(this);
		loadingHelper.show(true);

		loadIconAndShare();
	}

	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		super.onNewIntent(intent);
		// Hands the returned intent to the SDK, which reports through the WbShareCallback methods
		// below, then closes.
		weiboShareHandler.doResultIntent(intent, this);
		finish();
	}

	private TextObject buildTextObject() {
		TextObject textObject = new TextObject();
		textObject.text = description;
		return textObject;
	}

	private ImageObject buildImageObject(Bitmap thumbData) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(thumbData);
		return imageObject;
	}

	private WebpageObject buildWebpageObject(Bitmap thumbData) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = description;
		mediaObject.setThumbImage(thumbData);
		mediaObject.actionUrl = link;
		mediaObject.defaultText = title;
		return mediaObject;
	}

	private void shareToWeibo(final Bitmap bitmap) {
		Bitmap bmp = bitmap;
		// With no bitmap the default drawable is used; a loaded bitmap that fails
		// DRShareHelper.checkBitmapSize returns here without sending anything.
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.drshare_default);
		} else if (!DRShareHelper.checkBitmapSize(this, bmp)) {
			return;
		}
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (isImageShare) {
			weiboMessage.imageObject = buildImageObject(bmp);
		} else {
			// Link cards scale the icon to the configured square size, and the original bitmap is
			// kept if scaling returns null.
			int defaultSize = getResources().getInteger(R.integer.drshareShareIconSize);
			Bitmap scaled = BitmapUtils.scaleBitmap(bmp, defaultSize, defaultSize);
			if (scaled != null) {
				bmp = scaled;
			}
			weiboMessage.textObject = buildTextObject();
			weiboMessage.imageObject = buildImageObject(bmp);
			weiboMessage.mediaObject = buildWebpageObject(bmp);
		}
		weiboShareHandler.shareMessage(weiboMessage, false);
	}

	private void loadIconAndShare() {
		if (TextUtils.isEmpty(iconUrl)) {
			shareToWeibo(null);
		} else {
			// onIconReady moves the loaded bitmap onto the main thread before shareToWeibo touches
			// the SDK handler.
			DRShareHelper.loadBitmapAsync(this, iconUrl, this::onIconReady);
		}
	}

	private void onIconReady(Bitmap bitmap) {
		runOnUiThread(() -> shareWithIcon(bitmap));
	}

	private void shareWithIcon(Bitmap bitmap) {
		shareToWeibo(bitmap);
	}

	@Produce
	public Intent responseEvent(int code) {
		// Wraps the given code in a response intent tagged with the WeiBo channel name.
		return DRShareHelper.buildResponseIntent(ShareStatus.WEIBO_SHARE, code);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate finished early, before the helper was created.
		if (loadingHelper != null) {
			loadingHelper.dismiss(true);
			loadingHelper = null;
		}
	}

	@Override
	public void onWbShareSuccess() {
		// Success, cancel and fail post codes 0, 1 and 2 respectively.
		OttoBus.post(responseEvent(0));
	}

	@Override
	public void onWbShareCancel() {
		OttoBus.post(responseEvent(1));
	}

	@Override
	public void onWbShareFail() {
		OttoBus.post(responseEvent(2));
	}
}
