/*
 * Data holder for a user's account profile as read from JSON by Jackson, with a nested
 * VipLevelChangeEvent. Each field is private and marked @JsonProperty, so Jackson fills it
 * directly without setters, and callers read it through the getters.
 */
package com.solmero.android.network.api_v2.content;

import com.solmero.android.network.Content;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UserProfile extends Content {
	private static final long serialVersionUID = 1L;

	/**
	 * user id.
	 */
	@JsonProperty
	private long aid;

	/**
	 * bonus point.
	 */
	@JsonProperty
	private long bonusPoint;

	/**
	 * bounded social account.
	 */
	@JsonProperty
	private String[] boundSocialAccounts;

	/**
	 * 公司地址.
	 */
	@JsonProperty
	private String companyAddr;
	/**
	 * 公司证件.
	 */
	@JsonProperty
	private String companyCert;
	/**
	 * 公司名称.
	 */
	@JsonProperty
	private String companyName;
	/**
	 * 公司电话.
	 */
	@JsonProperty
	private String companyPhone;

	/**
	 * downgrade time.
	 */
	@JsonProperty
	private long downgradeInMillis;

	/**
	 * dr coin.
	 */
	@JsonProperty
	private double drCoin;

	/**
	 * email.
	 */
	@JsonProperty
	private String email;

	/**
	 * gender.
	 */
	@JsonProperty
	private String gender;

	/**
	 * id card number.
	 */
	@JsonProperty
	private String idCard;

	/**
	 * last daily bonus point.
	 */
	@JsonProperty
	private long lastDailyBonusPoint;
	/**
	 * last daily dr coin amount.
	 */
	@JsonProperty
	private long lastDailyDrCoinAmount;

	/**
	 * masked phone number.
	 */
	@JsonProperty
	private String maskedPhone;

	/**
	 * phone.
	 */
	@JsonProperty
	private String phone;

	/**
	 * profile picture url.
	 */
	@JsonProperty
	private String profilePictureURL;

	/**
	 * real name.
	 */
	@JsonProperty
	private String realName;

	/**
	 * self referral key.
	 */
	@JsonProperty
	private String selfReferralKey;

	/**
	 * username.
	 */
	@JsonProperty
	private String username;

	/**
	 * VIP level.
	 */
	@JsonProperty
	private int vipLevel;

	/**
	 * VIP level change event.
	 */
	@JsonProperty
	private VipLevelChangeEvent vipLevelChangeEvent;

	/**
	 * auto reinvest.
	 */
	@JsonProperty
	private boolean autoReinvest;

	/**
	 * email verified.
	 */
	@JsonProperty
	private boolean emailVerified;

	/**
	 * enterprise.
	 */
	@JsonProperty
	private boolean enterprise;

	/**
	 * Like the other boolean flags here, this stays false when the JSON omits the key, because
	 * Jackson leaves an unset primitive at its default.
	 */
	@JsonProperty
	private boolean foreigner;

	/**
	 * landing password setted.
	 */
	@JsonProperty
	private boolean landingPwdSeted;

	/**
	 * mobile phone verified.
	 */
	@JsonProperty
	private boolean mobilePhoneVerified;

	/**
	 * payment password setted.
	 */
	@JsonProperty
	private boolean paymentPwdSeted;

	/**
	 * username setted.
	 */
	@JsonProperty
	private boolean usernameSeted;

	/**
	 * Primitive numeric fields such as this read 0 when the key is absent from the JSON, which
	 * cannot be told apart from a real zero.
	 */
	public long getAid() {
		return aid;
	}

	public long getBonusPoint() {
		return bonusPoint;
	}

	/**
	 * Returns the stored array itself, not a copy, so the caller shares it with this profile; it
	 * is null when the JSON has no such key.
	 */
	public String[] getBoundSocialAccounts() {
		return boundSocialAccounts;
	}

	public String getCompanyAddr() {
		return companyAddr;
	}

	public String getCompanyCert() {
		return companyCert;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	public long getDowngradeInMillis() {
		return downgradeInMillis;
	}

	/**
	 * Held as a double, unlike the long lastDailyDrCoinAmount, so fractional amounts survive
	 * deserialization.
	 */
	public double getDrCoin() {
		return drCoin;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getIdCard() {
		return idCard;
	}

	public long getLastDailyBonusPoint() {
		return lastDailyBonusPoint;
	}

	public long getLastDailyDrCoinAmount() {
		return lastDailyDrCoinAmount;
	}

	public String getMaskedPhone() {
		return maskedPhone;
	}

	public String getPhone() {
		return phone;
	}

	public String getProfilePictureURL() {
		return profilePictureURL;
	}

	public String getRealName() {
		return realName;
	}

	public String getSelfReferralKey() {
		return selfReferralKey;
	}

	public String getUsername() {
		return username;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	/**
	 * Null when the JSON carries no event object, so check it before reading its levels.
	 */
	public VipLevelChangeEvent getVipLevelChangeEvent() {
		return vipLevelChangeEvent;
	}

	public boolean isAutoReinvest() {
		return autoReinvest;
	}

	public boolean isEmailVerified() {
		return emailVerified;
	}

	public boolean isEnterprise() {
		return enterprise;
	}

	public boolean isForeigner() {
		return foreigner;
	}

	public boolean isLandingPwdSeted() {
		return landingPwdSeted;
	}

	public boolean isMobilePhoneVerified() {
		return mobilePhoneVerified;
	}

	public boolean isPaymentPwdSeted() {
		return paymentPwdSeted;
	}

	public boolean isUsernameSeted() {
		return usernameSeted;
	}

	/**
	 * The only mutator, so realName is the one field that can change after Jackson fills the
	 * object.
	 */
	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * Nested record of a single VIP level change, deserialized from the vipLevelChangeEvent object
	 * of the profile JSON; its ints and long read 0 when keys are missing.
	 */
	public static class VipLevelChangeEvent extends Content {
		private static final long serialVersionUID = 1L;

		/**
		 * Stored as the raw long that was sent, with no conversion applied here.
		 */
		@JsonProperty
		private long changeDate;

		/**
		 * An int code passed through unchanged; no value is interpreted in this class.
		 */
		@JsonProperty
		private int eventType;

		/**
		 * fromLevel and toLevel are independent ints; nothing here checks that they differ or that
		 * they relate to vipLevel.
		 */
		@JsonProperty
		private int fromLevel;

		@JsonProperty
		private int toLevel;

		public long getChangeDate() {
			return changeDate;
		}

		public int getEventType() {
			return eventType;
		}

		public int getFromLevel() {
			return fromLevel;
		}

		public int getToLevel() {
			return toLevel;
		}
	}
}
