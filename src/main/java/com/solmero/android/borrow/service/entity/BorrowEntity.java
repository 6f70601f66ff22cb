/*
 * Describes one loan application and its loan as the server reports it: ids, product, amount,
 * term, status and sub-status, progress, a set of dates, and flags such as reloan, display and
 * recommend. Jackson fills the private fields and the class has only getters, so the app reads
 * instances but cannot change them. Primitive fields read 0 or false when the response leaves them
 * out; only isMaxCredit is a boxed Boolean that can be null. BorrowSummaryWrapper reads this
 * object on its non-NBA path.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BorrowEntity implements Entity {
    /**
     * appDate and the other date fields are raw long values; 0 marks a date the response did not
     * include.
     */
    @JsonProperty
    private long appDate;
    @JsonProperty
    private long loanStartDate; // 放款完成时间
    @JsonProperty
    // 为查询客户信息使用
    private long appIdForGetBaseInfo;

    @JsonProperty
    private boolean display;//是否可见，false不可见true可见
    @JsonProperty
    private String marketChannel;

    /**
     * loanAppId identifies the application, while approveLoanId identifies the approved loan;
     * BorrowSummaryWrapper.getLoanId reads the latter.
     */
    @JsonProperty
    private long loanAppId;
    @JsonProperty
    private long approveLoanId;
    @JsonProperty
    private String loanType;
    @JsonProperty
    private String productCode;
    /**
     * The requested amount is a string while approvedLoanAmount is a long, so amount must be
     * parsed before the two can be compared.
     */
    @JsonProperty
    private String amount;
    /**
     * maturity is only an integer; maturityType comes with it as a separate string.
     */
    @JsonProperty
    private int maturity;
    @JsonProperty
    private String maturityType;
    @JsonProperty
    private long approvedLoanAmount; // 审批通过的额度
    /**
     * status and subStatus are unchecked strings, and BorrowSummaryWrapper passes them straight
     * through on its non-NBA path.
     */
    @JsonProperty
    private String status;
    @JsonProperty
    private String subStatus;
    /**
     * Kept as a string, so it must be parsed before it can be used as a number.
     */
    @JsonProperty
    private String progressPercent;
    private boolean allAuthorized;// 是否全部授权 boolean
    @JsonProperty
    private String originStatus;
    @JsonProperty
    private String city;
    // 结清日期
    @JsonProperty
    private long settledDate;
    // 可加息借款次数
    @JsonProperty
    private long increaseCreditProcessesCount;
    @JsonProperty
    private long fundPreparedSuccessedDate;
    @JsonProperty//换卡申请时的确认放款时间
    private long confirmLoanDate;
    @JsonProperty
    private boolean reloan;// 是否为续贷
    @JsonProperty
    private boolean showReviewResult;
    @JsonProperty
    private boolean recommend;
    /**
     * Because the value is relative, 60000 means the countdown ends one minute after the response
     * was produced, and the value grows stale the longer the object is held.
     */
    @JsonProperty
    private long countdown;// 倒计时 服务器返回相对当前时间的毫秒数
    @JsonProperty
    private long applyRejectTimeLimit;
    @JsonProperty
    private String rejectCategory;//拒件类型
    @JsonProperty
    private long checkPassDate;
    /**
     * Boxed so that an absent value stays null instead of becoming false.
     */
    @JsonProperty
    private Boolean isMaxCredit;//是否处于最大额度
    /**
     * Like the other credit figures, this reads 0 when absent.
     */
    @JsonProperty
    private long productMaxCredit;//当前产品额度
    @JsonProperty
    private long productMinCredit;//当前产品最小额度

    public String getMarketChannel() {
        return marketChannel;
    }

    public long getLoanAppId() {
        return loanAppId;
    }

    public long getApproveLoanId() {
        return approveLoanId;
    }

    public String getLoanType() {
        return loanType;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getAmount() {
        return amount;
    }

    public int getMaturity() {
        return maturity;
    }

    public String getMaturityType() {
        return maturityType;
    }

    public long getApprovedLoanAmount() {
        return approvedLoanAmount;
    }

    public String getStatus() {
        return status;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public String getProgressPercent() {
        return progressPercent;
    }

    public boolean isAllAuthorized() {
        return allAuthorized;
    }

    public String getOriginStatus() {
        return originStatus;
    }

    public String getCity() {
        return city;
    }

    public long getAppDate() {
        return appDate;
    }

    public long getLoanStartDate() {
        return loanStartDate;
    }


    public boolean isShowReviewResult() {
        return showReviewResult;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public long getAppIdForGetBaseInfo() {
        return appIdForGetBaseInfo;
    }

    public long getSettledDate() {
        return settledDate;
    }

    public boolean isReloan() {
        return reloan;
    }

    public boolean isDisplay() {
        return display;
    }

    public long getIncreaseCreditProcessesCount() {
        return increaseCreditProcessesCount;
    }

    public long getCountdown() {
        return countdown;
    }

    public long getApplyRejectTimeLimit() {
        return applyRejectTimeLimit;
    }

    public String getRejectCategory() {
        return rejectCategory;
    }

    public long getFundPreparedSuccessedDate() {
        return fundPreparedSuccessedDate;
    }

    public long getConfirmLoanDate() {
        return confirmLoanDate;
    }

    public long getCheckPassDate() {
        return checkPassDate;
    }

    /**
     * Returns the boxed value, so unboxing it into a boolean throws NullPointerException when the
     * server did not send it.
     */
    public Boolean getMaxCredit() {
        return isMaxCredit;
    }

    public long getProductMaxCredit() {
        return productMaxCredit;
    }

    public long getProductMinCredit() {
        return productMinCredit;
    }
}
