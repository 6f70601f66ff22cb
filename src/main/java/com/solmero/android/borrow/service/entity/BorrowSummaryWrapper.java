/*
 * Presents one borrower summary built from either an NBABorrowerSummaryEntity or a BorrowEntity
 * and BorrowerInfoEntity pair. Each setter stores its object, and every setter except
 * setBorrowEntity also sets the source tag, so the last tagging setter called decides which branch
 * the getters take. Most getters first call isNbaSource, which checks that the chosen source's
 * data is present and throws IllegalStateException if not, then hand off to the matching object.
 * Some getters read only one source and skip that check.
 */
package com.solmero.android.borrow.service.entity;

/**
 * 借款汇总的信息， 从NBABorrowerSummaryEntity或者BorrowEntity/BorrowerInfoEntity中获得
 */

public class BorrowSummaryWrapper {
    /**
     * Set to "NBA" or "ULOAN" once a tagging setter runs and null before that; isNbaSource treats
     * null as the non-NBA branch.
     */
    private String sourceType;
    private NBABorrowerSummaryEntity nbaSummary;
    private BorrowerInfoEntity borrowerInfo;
    private BorrowEntity borrowEntity;

    /**
     * Tags the wrapper ULOAN but leaves any earlier nbaSummary in place; only the tag picks the
     * branch.
     */
    public void setUloanBorrowerInfo(BorrowerInfoEntity borrowerInfo) {
        this.sourceType = "ULOAN";
        this.borrowerInfo = borrowerInfo;
    }

    public void setUloanBorrowEntity(BorrowEntity borrowEntity) {
        this.sourceType = "ULOAN";
        this.borrowEntity = borrowEntity;
    }

    /**
     * Unlike setUloanBorrowEntity, this leaves sourceType unchanged, so it attaches loan data
     * without switching which source the getters use.
     */
    public void setBorrowEntity(BorrowEntity borrowEntity){
        this.borrowEntity = borrowEntity;
    }

    public void setNbaSummary(NBABorrowerSummaryEntity nbaSummary) {
        this.sourceType = "NBA";
        this.nbaSummary = nbaSummary;
    }

    /**
     * On the non-NBA branch, only one of borrowEntity and borrowerInfo needs to be set for the
     * check to pass, so a getter that uses the other can still throw NullPointerException. For
     * example, with only borrowerInfo set, getName works but getLoanAppId fails on borrowEntity.
     */
    public boolean isNbaSource() {
        if ("NBA".equals(sourceType)) {
            if (nbaSummary == null) {
                throw new IllegalStateException("NBA borrower summary not set!");
            }
            return true;
        } else {
            if (borrowEntity == null && borrowerInfo == null) {
                throw new IllegalStateException("ULoan borrower entity or info not set!");
            }
            return false;
        }
    }

    public long getLoanAppId() {
        if (isNbaSource()) {
            return nbaSummary.getLoanAppId();
        } else {
            return borrowEntity.getLoanAppId();
        }
    }

    /**
     * On the non-NBA branch the loan id comes from approveLoanId, not loanAppId.
     */
    public long getLoanId() {
        if(isNbaSource()){
            return nbaSummary.getLoanId();
        }else {
            return borrowEntity.getApproveLoanId();
        }
    }

    public String getName() {
        if (isNbaSource()) {
            return nbaSummary.getName();
        } else {
            return borrowerInfo.getName();
        }
    }

    public String getGender() {
        if (isNbaSource()) {
            return nbaSummary.getGender();
        } else {
            return borrowerInfo.getGender();
        }
    }

    /**
     * This getter and the next two read nbaSummary directly without the source check, so they
     * throw NullPointerException when no NBA summary has been set.
     */
    public long getSubmittedTime() {
        return nbaSummary.getSubmittedTime();
    }

    public long getApprovedTime() {
        return nbaSummary.getApprovedTime();
    }

    public long getConfirmLoanAppTime() {
        return nbaSummary.getConfirmLoanAppTime();
    }

    public String getCellphone() {
        if (isNbaSource()) {
            return nbaSummary.getCellphone();
        } else {
            return borrowerInfo.getCellphone();
        }
    }

    /**
     * The non-NBA branch has no progress value here and always returns "0".
     */
    public String getPercent() {
        if (isNbaSource()) {
            return nbaSummary.getPercent();
        } else {
            return "0";
        }
    }

    /**
     * This getter and the later getters that use only borrowEntity skip the source check; they
     * work whenever borrowEntity is set, whatever the tag, and throw NullPointerException
     * otherwise.
     */
    public boolean isDisplay() {
        return borrowEntity.isDisplay();
    }

    /**
     * On the NBA branch, the loan type is the summary's user tag.
     */
    public String getLoanType() {
        if (isNbaSource()) {
            return nbaSummary.getUserTag();
        } else {
            return borrowEntity.getLoanType();
        }
    }

    public long getApprovedLoanAmount() {
        return borrowEntity.getApprovedLoanAmount();
    }

    /**
     * On the non-NBA branch the bank account count comes from borrowerInfo, not from borrowEntity.
     */
    public int getBankAccountNum() {
        if (isNbaSource()) {
            return nbaSummary.getBankAccountNum();
        } else {
            return borrowerInfo.getBankAccountNum();
        }
    }

    public String getStatus() {
        if (isNbaSource()) {
            return nbaSummary.getStatus();
        } else {
            return borrowEntity.getStatus();
        }
    }

    public String getSubStatus(){
        if (isNbaSource()) {
            return nbaSummary.getSubStatus();
        } else {
            return borrowEntity.getSubStatus();
        }
    }

    public long getLoanStartDate() {
        return borrowEntity.getLoanStartDate();
    }

    public long getIncreaseCreditProcessesCount() {
        return borrowEntity.getIncreaseCreditProcessesCount();
    }

    public long getCountdown() {
        return borrowEntity.getCountdown();
    }

    public long getApplyRejectTimeLimit() {
        return borrowEntity.getApplyRejectTimeLimit();
    }

    public String getRejectCategory() {
        return borrowEntity.getRejectCategory();
    }

    public long getConfirmLoanDate() {
        return borrowEntity.getConfirmLoanDate();
    }

    public long getCheckPassDate() {
        return borrowEntity.getCheckPassDate();
    }

    public Boolean getMaxCredit() {
        return borrowEntity.getMaxCredit();
    }

    public long getProductMinCredit() {
        return borrowEntity.getProductMinCredit();
    }
}
