/*
 * Shows a grid of share channels for a link or an image passed in the launching intent, then hands
 * the chosen channel to a platform share activity, an SMS composer, the QR code route or the
 * clipboard. onCreate reads the extras and builds the channel list from a comma-separated code
 * string. For image shares it drops the link-only channels and shows a preview, and addChannelRows
 * then lays out the items four per row. Each item's numeric id drives onClick, which sets
 * shareChannel, builds the tagged share URL and posts a tracking event on OttoBus. SMS outcomes
 * come back through onActivityResult and are posted as share responses.
 */
package com.solmero.android.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmero.android.common.OttoBus;
import com.solmero.android.router.Router;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDefaultActivity extends Activity implements View.OnClickListener {

	private String title;
	private String link;
	private String description;
	private String iconUrl;
	private String type;
	private String channel;
	private String src;
	/**
	 * Assigned in onClick before buildShareUrl and trackShare read it, so both must run after the
	 * matching case has set it.
	 */
	private String shareChannel;

	private LinearLayout flowLayout;
	private LinearLayout popupLayout;
	private LinearLayout imageLayout;
	/**
	 * Pixel width for every channel item, computed in addChannelRows before any addChannelItem
	 * call reads it.
	 */
	private int itemWidth;
	private List<String> channels;

	/**
	 * Request code that lets onActivityResult pick out the SMS composer's result.
	 */
	private static final int ACTIVITY_SMS = 90001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drshare_activity);
		link = getIntent().getStringExtra("link");
		title = getIntent().getStringExtra("title");
		description = getIntent().getStringExtra("description");
		iconUrl = getIntent().getStringExtra("iconUrl");
		type = getIntent().getStringExtra("type");
		channel = getIntent().getStringExtra("channel");
		src = getIntent().getStringExtra("dra_src");
		// With no dra_src extra the source defaults to "native", so the share URL and tracking
		// JSON always carry a source.
		if (TextUtils.isEmpty(src)) {
			src = "native";
		}
		// A link share needs title, link and description, but an image share only needs iconUrl,
		// so the check is skipped for images.
		if (!"image".equalsIgnoreCase(type)) {
			if (TextUtils.isEmpty(title) || TextUtils.isEmpty(link) || TextUtils.isEmpty(description)) {
				finish();
				return;
			}
		}

		findViewById(R.id.share_cancel).setOnClickListener(this);
		// With no channel list supplied, all eight supported codes are offered in this order.
		if (TextUtils.isEmpty(channel)) {
			channel = "WX,WXZ,QR,WB,QQ,QZ,SMS,CP";
		}
		// Codes must match a case exactly, since they are split without trimming: "WX, QQ" yields
		// " QQ", which shows no item.
		String[] channelCodes = channel.split(",");
		channels = new ArrayList<>();
		for (int i = 0; i < channelCodes.length; i++) {
			channels.add(channelCodes[i]);
		}

		// Copy link, QR code and SMS all carry the link text, so an image share removes them;
		// remove(Object) does nothing when a code is absent.
		if ("image".equalsIgnoreCase(type)) {
			channels.remove("CP");
			channels.remove("QR");
			channels.remove("SMS");
			loadShareImage(iconUrl);
		}
		addChannelRows();
	}

	private void loadShareImage(String iconUrl) {
		popupLayout = (LinearLayout) findViewById(R.id.share_popup);
		// Stretching the popup to full height makes room for the image preview above the channel
		// grid.
		popupLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

		imageLayout = (LinearLayout) findViewById(R.id.shareImageLayout);
		final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.ivShare);
		// A leading slash means a local file, decoded synchronously; anything else is fetched by
		// DRShareHelper.loadBitmapAsync, and either path falls back to the default drawable when
		// decoding yields null.
		if (iconUrl.startsWith("/")) {
			Bitmap bmp = BitmapFactory.decodeFile(iconUrl);
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.drshare_default);
			}
			imageView.setImageBitmap(bmp);
		} else {
			// The loaded bitmap is routed through runOnUiThread before touching the ImageView,
			// because views may only be changed on the main thread.
			DRShareHelper.loadBitmapAsync(this, iconUrl, bitmap -> showImageOnUiThread(imageView, bitmap));
		}
	}

	private void showImageOnUiThread(ImageView imageView, Bitmap bitmap) {
		runOnUiThread(() -> applyBitmap(bitmap, imageView));
	}

	private void applyBitmap(Bitmap bitmap, ImageView imageView) {
		Bitmap bmp = bitmap;
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.drshare_default);
		}
		imageView.setImageBitmap(bmp);
	}

	private void addChannelRows() {
		flowLayout = (LinearLayout) findViewById(R.id.flowly);
		int total = channels.size();
		// Ceiling division into rows of four: 9 channels give (9 + 3) / 4 = 3 rows, the last
		// holding one item.
		int rows = (total + 4 - 1) / 4;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// More than four channels fix each item at a quarter of the screen width, while fewer
		// share it evenly: 3 channels on a 1080 px screen get 360 px each. With zero channels
		// itemWidth is left unchanged and no rows are built.
		if (total > 4) {
			itemWidth = screenWidth / 4;
		} else if (total > 0) {
			itemWidth = screenWidth / total;
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int row = 0; row < rows; row++) {
			LinearLayout rowLayout = new LinearLayout(this);
			for (int col = 0; col < 4; col++) {
				int index = row * 4 + col;
				// Stops the last row at the final channel instead of reading past the list.
				if (index == total) {
					break;
				}
				// Each known code gets an icon, a label and a distinct number that onClick
				// switches on; an unknown code adds nothing, so its row holds fewer items.
				switch (channels.get(index)) {
				case "WX":
					addChannelItem(rowLayout, R.drawable.drshare_wx, R.string.drshare_xmlShares_weChat, 1);
					break;
				case "WXZ":
					addChannelItem(rowLayout, R.drawable.drshare_wx_zone, R.string.drshare_xmlShares_weChatFriends, 2);
					break;
				case "QR":
					addChannelItem(rowLayout, R.drawable.drshare_qrcode, R.string.drshare_xmlShares_qrCode, 32);
					break;
				case "WB":
					addChannelItem(rowLayout, R.drawable.drshare_weibo, R.string.drshare_xmlShares_weibo, 16);
					break;
				case "QQ":
					addChannelItem(rowLayout, R.drawable.drshare_qq, R.string.drshare_xmlShares_qq, 4);
					break;
				case "QZ":
					addChannelItem(rowLayout, R.drawable.drshare_qqzone, R.string.drshare_xmlShares_qqZone, 8);
					break;
				case "SMS":
					addChannelItem(rowLayout, R.drawable.drshare_sms, R.string.drshare_xmlShares_sms, 64);
					break;
				case "CP":
					addChannelItem(rowLayout, R.drawable.drshare_copylink, R.string.drshare_xmlShares_copyLink, 128);
					break;
				default:
					break;
				}
			}

			flowLayout.addView(rowLayout, params);
		}
	}

	// The channel code is stored as the item's view id and read back in onClick.
	private void addChannelItem(ViewGroup parentLayout, int iconRes, int titleRes, int channel) {
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		itemParams.gravity = Gravity.CENTER;
		// Inflated without a parent, so the itemParams above are what size the item when it is
		// added.
		LinearLayout channelItem = (LinearLayout) getLayoutInflater().inflate(R.layout.drshare_item, null);
		ImageView icon = (ImageView) channelItem.findViewById(R.id.ivIcon);
		TextView title = (TextView) channelItem.findViewById(R.id.tvName);
		icon.setImageResource(iconRes);
		title.setText(titleRes);
		channelItem.setId(channel);
		channelItem.setOnClickListener(this);
		parentLayout.addView(channelItem, itemParams);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes, such as one outside the items, closes the sheet.
		finish();
		return true;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		Intent intent = null;
		// QR code, SMS and copy link finish their work in the case and return early, leaving this
		// activity open. The platform cases fall through to the tail, which forwards extras and
		// finishes. The cancel button matches no case, so it reaches the tail with no intent: an
		// event is still tracked with whatever shareChannel holds, and the activity finishes.
		switch (v.getId()) {
		case 1:
			shareChannel = "WeiXin";
			intent = new Intent(this, WeixinShareActivity.class);
			break;
		case 2:
			shareChannel = "WeiXinZone";
			intent = new Intent(this, WeixinShareActivity.class);
			intent.putExtra("weixin_zone", "true");
			break;
		case 32:
			shareChannel = "Qrcode";
			// The untagged link is URI-encoded into one query parameter, so its own ? and & stay
			// inside the qrcode value.
			Router.openUri(this, "drm-sdk://qrcode.drm/code?qrcode=" + Uri.encode(link) + "&showIcon=true");
			trackShare(buildShareUrl());
			return;
		case 16:
			shareChannel = "WeiBo";
			intent = new Intent(this, WeiboReqActivity.class);
			break;
		case 4:
			shareChannel = "QQ";
			intent = new Intent(this, QQShareActivity.class);
			break;
		case 8:
			shareChannel = "QQZone";
			intent = new Intent(this, QQShareActivity.class);
			intent.putExtra("qq_zone", "true");
			break;
		case 64:
			shareChannel = "SMS";
			Uri uri = Uri.parse("smsto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", title + ": " + link);
			// Started for a result so onActivityResult can post the SMS outcome; the body uses the
			// untagged link.
			startActivityForResult(it, ACTIVITY_SMS);
			trackShare(buildShareUrl());
			return;
		case 128:
			shareChannel = "CopyLink";
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("url", link);
			clipboard.setPrimaryClip(clip);
			ToastUtil.show(this, R.string.drshare_xmlShares_linkCopied);
			trackShare(buildShareUrl());
			return;
		default:
			break;
		}
		// Built once so the tracked URL and the link forwarded to the platform activity are the
		// same string.
		String shareUrl = buildShareUrl();
		trackShare(shareUrl);
		if (intent != null) {
			intent.putExtra("iconUrl", iconUrl);
			// Image shares forward only iconUrl and the shareImage flag, which WeiboReqActivity
			// reads with Boolean.parseBoolean.
			if ("image".equalsIgnoreCase(type)) {
				intent.putExtra("shareImage", "true");
			} else {
				intent.putExtra("title", title);
				intent.putExtra("description", description);
				intent.putExtra("link", shareUrl);
			}
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTIVITY_SMS:
			// Success posts a response and closes the sheet. A cancel posts a cancel response but
			// keeps the sheet open for another channel, and any other result code posts nothing.
			if (resultCode == Activity.RESULT_OK) {
				OttoBus.post(DRShareHelper.buildResponseIntent(ShareStatus.SMS, ShareStatus.RESP_CODE_OK));
				finish();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				OttoBus.post(DRShareHelper.buildResponseIntent(ShareStatus.SMS, ShareStatus.RESP_CODE_CANCEL));
			}
			break;
		default:
		}
	}

	private String buildShareUrl() {
		if (link == null) {
			return null;
		}
		// Chooses ? or & by whether the link already has a query: "a.com/p" shared to WeiBo from
		// native becomes "a.com/p?dra_channel=WeiBo&dra_src=native", while "a.com/p?x=1" gets
		// "&dra_channel=WeiBo&dra_src=native". The values are appended without encoding.
		if (!link.contains("?")) {
			return link + "?dra_channel=" + shareChannel + "&dra_src=" + src;
		} else {
			return link + "&dra_channel=" + shareChannel + "&dra_src=" + src;
		}
	}

	private void trackShare(String shareUrl) {
		// Every event here has type "share.click" and an empty uri, and only the JSON payload
		// varies by channel.
		OttoBus.post(createTrackIntent("share.click", toShareJson(title, description, shareUrl, iconUrl, src, shareChannel), ""));
	}

	private String toShareJson(String title, String des, String link, String icon, String src, String channel) {
		try {
			JSONObject object = new JSONObject();
			// putOpt skips null values, so a missing title, link or channel just leaves that key
			// out of the JSON.
			object.putOpt("title", title);
			object.putOpt("des", des);
			object.putOpt("link", link);
			object.putOpt("iconUrl", icon);
			object.putOpt("src", src);
			object.putOpt("channel", channel);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// An empty payload keeps trackShare posting an event even when building the JSON
			// throws.
			return "";
		}
	}

	private Intent createTrackIntent(String trackType, String data, String uri) {
		// The intent is only posted to OttoBus by this class, never started or broadcast here;
		// pageId marks every event as coming from the share sheet.
		Intent trackIntent = new Intent("com.solmero.android.action.DRA_TRACK");
		trackIntent.putExtra("eventType", trackType);
		trackIntent.putExtra("data", data);
		trackIntent.putExtra("uri", uri);
		trackIntent.putExtra("pageId", "drshare");
		return trackIntent;
	}

}
