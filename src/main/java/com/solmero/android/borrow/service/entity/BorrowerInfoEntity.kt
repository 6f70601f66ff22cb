/*
 * Holds a borrower's account, loan application and profile data as one mutable entity; numbers
 * default to zero, flags to false and text fields to empty strings, so a new instance has no null
 * fields.
 */
package com.solmero.android.borrow.service.entity

import android.support.annotation.Keep

import com.solmero.android.network.Entity

@Keep
class BorrowerInfoEntity : Entity {
    var aid: Int = 0
    var approveLoanId: Int = 0
    var approvedLoanAmount: Int = 0
    var bankAccountNum: Int = 0
    var loanAppAmount: Int = 0
    /**
     * This loan application id is a Long, while aid and approveLoanId are Int.
     */
    var loanAppId: Long = 0
    var loanMaturity: Int = 0
    var specialActor: Boolean = false
    var unReadMsgNum: Int = 0
    var city: String? = ""
    var loanType: String? = ""
    var loanAppStatus: String? = ""
    var status: String? = ""
    var productCode: String? = ""
    var name: String? = ""
    var ssn: String? = ""
    var bankCard: String? = ""
    var cellphone: String? = ""
    var email: String? = ""
    var username: String? = ""
    var role: String? = ""
    var faceRecognitionStatus: String? = ""
    var referCode:String? =""
    var gender: String? = ""
    //这里的注册地址省/市/区
    var permanentProvince: String? = ""
    var permanentCity: String? = ""
    var permanentDistrict: String? = ""
    /**
     * Completes the registered address started by the three permanent fields above, in the same
     * way as detailedAddress in BaseInfoAddress.
     */
    var permanentDetailedAddress: String? = ""
}
