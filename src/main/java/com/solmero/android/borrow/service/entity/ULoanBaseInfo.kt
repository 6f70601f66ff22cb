/*
 * Holds a borrower's loan application as one mutable record: phone, requested amount and term,
 * job, three addresses, household registration, income, and credit-history counts and amounts,
 * plus a credit-report authorization flag. Every property has a default, so the record can be
 * built with no arguments and filled in field by field.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep
import com.solmero.android.network.Entity

/**
 * Keep stops code shrinkers from renaming or removing the class and its members, so the snake_case
 * property names survive as written. Each constructor call that omits an address argument creates
 * its own BaseInfoAddress, so two records built with defaults never share one.
 */
@Keep
data class ULoanBaseInfo(
    var person_mobilePhone: String? = "",  // 个人手机号
    var loan_appCity: String? = "",    // 借款城市

    var loan_purpose: String? = "",  // 借款用途
    var person_maritalStatus: String? = "",   // 婚姻状况

    var job_category: String? = "",   // 职业类别
    var job_companyName: String? = "",  // 公司名称
    var job_tel: String? = "",   // 公司电话
    var loan_appAmount: String? = "",  // 申请借款金额
    var loan_maturity: String? = "",  // 申请借款期限
    var job_operationAddress: BaseInfoAddress? = BaseInfoAddress(), // 运营地址

    var person_residenceAddr: BaseInfoAddress? = BaseInfoAddress(),   // 居住地址

    //户籍信息
    var person_permanentAddr: BaseInfoAddress? = BaseInfoAddress(), // 户籍地址
    var person_hukouType: String? = "",  // 户籍类型

    //个人信息
    var person_educationLevel: String? = "", // 最高学历
    var person_annualIncome:Long = 0, // 年收入

    var job_occupation: String? = "",   // 职业
    var job_otherOccupation: String? = "",   // 其他职业
    var finance_incomeSource: String? = "",   // 收入来源
    var finance_otherIncomeSource: String? = "",   // 其他收入来源

    //征信信息
    var finance_allDeptAmt: Long = 0,   // 征信记录总欠款金额
    var finance_otherLoanPlatformNum: Long = 0,     // 当前借款平台个数
    var finance_otherLoanPlatformAmt: Long = 0,    // 当前借款金额
    var finance_delinquent180AccountNum: Long = 0,   // 未还款逾期180天以上笔数
    var finance_delinquent180Amt: Long = 0,    // 逾期未还金额
    var finance_delinquent180Num: Long = 0,    // 逾期天数大于180天的逾期记录条数
    var loan_provideCreditReport: Boolean = false     // 征信查询授权书
) : Entity
