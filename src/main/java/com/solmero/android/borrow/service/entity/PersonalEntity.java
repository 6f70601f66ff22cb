/*
 * Wraps one nested SignInfo block under the JSON key ULOAN_SIGN_info. SignInfo keeps applicant
 * values as strings, plus a string array for income sources, with a getter and setter for each, so
 * either Jackson or code can fill it. Numeric-looking values such as the delinquency counts and
 * amounts stay strings, so no parsing or range checks happen here.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PersonalEntity implements Entity {
    @JsonProperty
    private SignInfo ULOAN_SIGN_info;

    public SignInfo getULOAN_SIGN_info() {
        return ULOAN_SIGN_info;
    }

    public void setULOAN_SIGN_info(SignInfo ULOAN_SIGN_info) {
        this.ULOAN_SIGN_info = ULOAN_SIGN_info;
    }

    public static class SignInfo implements Entity {
        @JsonProperty
        private String person_hukouType;
        @JsonProperty
        private String job_occupation;
        /**
         * An array rather than a List, so several income sources arrive as a JSON array. The
         * getter returns the same array instance, so changes to it alter this object.
         */
        @JsonProperty
        private String[] finance_incomeSource;
        @JsonProperty
        private String loan_provideCreditReport;
        /**
         * The three delinquent180 values are strings, so a count such as 2 or an amount such as
         * 1500.00 is kept exactly as text.
         */
        @JsonProperty
        private String finance_delinquent180AccountNum;
        @JsonProperty
        private String finance_delinquent180Num;
        @JsonProperty
        private String finance_delinquent180Amt;

        //所有机构总额度
        private String finance_allDeptAmt;
        //所有机构总账户数
        private String finance_otherLoanPlatformNum;
        //所有机构总在贷余额
        private String finance_otherLoanPlatformAmt;

        public String getPerson_hukouType() {
            return person_hukouType;
        }

        public void setPerson_hukouType(String person_hukouType) {
            this.person_hukouType = person_hukouType;
        }

        public String getJob_occupation() {
            return job_occupation;
        }

        public void setJob_occupation(String job_occupation) {
            this.job_occupation = job_occupation;
        }

        public String[] getFinance_incomeSource() {
            return finance_incomeSource;
        }

        /**
         * Stores the caller's array itself, so later edits to that array show through this object.
         */
        public void setFinance_incomeSource(String[] finance_incomeSource) {
            this.finance_incomeSource = finance_incomeSource;
        }

        public String getLoan_provideCreditReport() {
            return loan_provideCreditReport;
        }

        public void setLoan_provideCreditReport(String loan_provideCreditReport) {
            this.loan_provideCreditReport = loan_provideCreditReport;
        }

        public String getFinance_delinquent180AccountNum() {
            return finance_delinquent180AccountNum;
        }

        public void setFinance_delinquent180AccountNum(String finance_delinquent180AccountNum) {
            this.finance_delinquent180AccountNum = finance_delinquent180AccountNum;
        }

        public String getFinance_delinquent180Num() {
            return finance_delinquent180Num;
        }

        public void setFinance_delinquent180Num(String finance_delinquent180Num) {
            this.finance_delinquent180Num = finance_delinquent180Num;
        }

        public String getFinance_delinquent180Amt() {
            return finance_delinquent180Amt;
        }

        public void setFinance_delinquent180Amt(String finance_delinquent180Amt) {
            this.finance_delinquent180Amt = finance_delinquent180Amt;
        }

        public String getFinance_allDeptAmt() {
            return finance_allDeptAmt;
        }

        public void setFinance_allDeptAmt(String finance_allDeptAmt) {
            this.finance_allDeptAmt = finance_allDeptAmt;
        }

        public String getFinance_otherLoanPlatformNum() {
            return finance_otherLoanPlatformNum;
        }

        public void setFinance_otherLoanPlatformNum(String finance_otherLoanPlatformNum) {
            this.finance_otherLoanPlatformNum = finance_otherLoanPlatformNum;
        }

        public String getFinance_otherLoanPlatformAmt() {
            return finance_otherLoanPlatformAmt;
        }

        public void setFinance_otherLoanPlatformAmt(String finance_otherLoanPlatformAmt) {
            this.finance_otherLoanPlatformAmt = finance_otherLoanPlatformAmt;
        }
    }
}
