/*
 * Builds a loan application request in which every field has a default, so a no-argument instance
 * already has a source, a product code and an amount of 30000.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

/**
 * Unlike the other classes here, it does not implement Entity; maturity, reloan flag and overdue
 * days default to null, and both lists start empty and mutable.
 */
@Keep data class LoanApplicationRequestEntity (var appSource: String? = "ULOAN",
                                               var productCode: String? = "PL-OCL-ULOAN01-19646-01",
                                               var loan_appAmount: Long? = 30000,
                                               var loan_maturity: String? = null,
                                               var loan_isReloan: String? = null,
                                               var loan_lastLoanMaxOverdueDays: Long? = null,
                                               var appStatusExt_marketChannelCode: String? = "",
                                               var loan_whiteList: MutableList<String> = mutableListOf(),
                                               var loan_appTag: MutableList<String> = mutableListOf())
