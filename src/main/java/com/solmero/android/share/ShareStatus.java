/*
 * Holds the share channel names, response status strings and numeric response codes that the share
 * activities use. It also carries an action and status pair that Jackson maps by field through
 * @JsonProperty. The channel name constants equal the shareChannel values that
 * ShareDefaultActivity assigns, and the class offers setters only.
 */
package com.solmero.android.share;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ShareStatus  implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String WEIXIN_SHARE = "WeiXin";
	public static final String WEIXIN_ZONE_SHARE = "WeiXinZone";
	public static final String QQ_SHARE = "QQ";
	public static final String QQ_ZONE_SHARE = "QQZone";
	public static final String WEIBO_SHARE = "WeiBo";
	public static final String SMS = "SMS";
	public static final String COPY_LINK = "CopyLink";
	public static final String QRCODE = "Qrcode";
	public static final String RESP_STATUS_SUCCESS = "success";
	public static final String RESP_STATUS_CANCEL = "cancel";
	public static final String RESP_STATUS_ERROR = "error";
	/**
	 * Package-private codes; ShareDefaultActivity passes OK and CANCEL along with SMS results.
	 */
	static final int RESP_CODE_CANCEL = -2;
	static final int RESP_CODE_FAILED = -1;
	static final int RESP_CODE_OK = 0;
	
	@JsonProperty
	private String action;
	@JsonProperty
	private String status;

	public void setAction(String action) {
		this.action = action;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
