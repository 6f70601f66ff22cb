/*
 * Holds fixed tables for the borrow flow: the authorization entries offered to the user, the
 * contract lists for loans and registration, and an in-memory id counter. Each AUTH_ITEM opens a
 * native screen when it has an activity class; otherwise it opens a web page. The web route first
 * fetches a JWT asynchronously, then builds a CMS URL carrying the token and the loan application
 * id stored by Utils, and opens it in BorrowerWebActivity. The contract getters return the same
 * list object on every call.
 */
package com.solmero.android.borrow.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.solmero.android.borrow.R
import com.solmero.android.borrow.ui.auth.ProvidentFundActivity
import com.solmero.android.borrow.ui.auth.SocialSecurityActivity
import com.solmero.android.borrow.ui.auth.insurance.PolicyActivity
import com.solmero.android.borrow.ui.auth.subauth.CreditAuthActivity
import com.solmero.android.borrow.ui.auth.subauth.SalaryAuthActivity
import com.solmero.android.borrow.ui.contract.ContractEntity
import com.solmero.android.borrow.ui.credit.creditcenter.CreditCenterAuthActivity
import com.solmero.android.borrow.ui.credit.jd.AuthJDActivity
import com.solmero.android.borrow.util.JWTHelper
import com.solmero.android.borrow.web.BorrowerWebActivity
import com.solmero.android.widgets.ToastUtil

object Constants {

    /**
     * Only the EDUCATIONAL entry has a null activity class, so it is the only entry here that
     * takes the web route. Its relative path already holds a query, which is why openAuthWeb joins
     * further parameters with &.
     */
    val authItems = listOf(
            AUTH_ITEM("LIVING_CONSUMPTION", "JINGDONG_AGENCY",
                    R.string.auth_jd, R.drawable.ic_auth_jd, AuthJDActivity::class.java, ""),
            AUTH_ITEM("LIVING_CONSUMPTION", "CREDIT_CARD", R.string.auth_creditcard,
                    R.drawable.ic_auth_creditcard, CreditAuthActivity::class.java, ""),
            AUTH_ITEM("LIVING_CONSUMPTION", "REVENUE_EXPENDITURE", R.string.auth_salary,
                    R.drawable.ic_auth_salary, SalaryAuthActivity::class.java, ""),
            AUTH_ITEM("PERSONAL_PUBLIC_INFO", "ACCUMULATION_FUND_AGENCY", R.string.auth_housefund,
                    R.drawable.ic_auth_housefund, ProvidentFundActivity::class.java, ""),
            AUTH_ITEM("PERSONAL_PUBLIC_INFO", "SOCIAL_SECURITY_AGENCY", R.string.auth_social,
                    R.drawable.ic_auth_social, SocialSecurityActivity::class.java, ""),
            AUTH_ITEM("PERSONAL_PUBLIC_INFO", "EDUCATIONAL", R.string.auth_education,
                    R.drawable.ic_auth_education, null, "mkt/common-workflow/index.html#/auth/education?returnUrl=https://CloseWindow"),
            AUTH_ITEM("PERSONAL_PUBLIC_INFO", "CREDIT_AGENCY", R.string.auth_xing,
                    R.drawable.ic_auth_xing, CreditCenterAuthActivity::class.java, ""),
            AUTH_ITEM("ASSETS_CERTIFICATION", "INSURANCE_POLICY", R.string.auth_insurance,
                    R.drawable.ic_auth_insurance, PolicyActivity::class.java, "")
    )

    private val loanContracts = listOf(
            ContractEntity(R.string.withhold_agreement,"WITHHOLD_AGREEMENT"),
            ContractEntity(R.string.loan_notification,"LOAN_NOTIFICATION"),
            ContractEntity(R.string.loan_agreement,"LOAN_AGREEMENT"),
            ContractEntity(R.string.solmero_borrower_expense_table,"SOLMERO_BORROWER_EXPENSE_TABLE")
    )

    private val registrationContracts = listOf(
            ContractEntity(R.string.solmero_registration_agreement,"SOLMERO_REGISTRATION_AGREEMENT"),
            ContractEntity(R.string.solmero_borrower_service_statment,"SOLMERO_BORROWER_SERVICE_STATMENT"),
            ContractEntity(R.string.rongli_registration_agreement,"RONGLI_REGISTRATION_AGREEMENT"),
            ContractEntity(R.string.rongli_service_agreement,"RONGLI_SERVICE_AGREEMENT"),
            ContractEntity(R.string.info_authorize_statement,"INFO_AUTHORIZE_STATEMENT"),
            ContractEntity(R.string.rongli_authorization_letter,"RONGLI_AUTHORIZATION_LETTER")
    )

    private var idCounter = 10001

    private var limit = 10

    /**
     * Post-increment, so the first call returns 10001 and the next returns 10002. The counter
     * lives only in memory and starts again at 10001 in each new process.
     */
    fun nextId() = idCounter++

    fun getLoanContracts() = loanContracts

    fun getRegistrationContracts() = registrationContracts

    /**
     * category and code are plain strings that group and identify the entry. When activityClass is
     * set, url is never read. titleRes also serves as the web page title.
     */
    class AUTH_ITEM(val category: String?, val code: String?, val titleRes: Int, val iconRes: Int, private val activityClass: Class<*>?, private val url: String) {

        fun start(context: Context) {
            if(activityClass != null){
                // The activity is started with no extras, so each screen must get any other data
                // it needs elsewhere.
                context.startActivity(Intent(context, activityClass))
            }else{
                openAuthWeb(context,url)
            }
        }

        fun startForResult(activity: Activity, requestCode: Int){
            if(activityClass != null){
                // When the target activity finishes, its result comes back to the caller under
                // requestCode.
                activity.startActivityForResult(Intent(activity, activityClass),requestCode)
            }else{
                // Without an activity class the web page opens instead, and on this path nothing
                // comes back under requestCode.
                openAuthWeb(activity, url)
            }
        }

        private fun openAuthWeb(context : Context, url : String){
            // The token arrives in a callback, so the page opens only after fetchJwtToken reports
            // success. On failure a toast is shown and no page opens.
            JWTHelper.fetchJwtToken(object : JWTHelper.JWTCallBack {
                override fun onSuccess(jwtToken: String) {
                    // For example, with token t and loan application id 5, the URL is CMS_HOST,
                    // then the relative path, then &token=t&loanAppId=5. A loan application id of
                    // 0 means none has been stored.
                    val fullUrl = context.getString(R.string.CMS_HOST) + url + "&token=${jwtToken}&loanAppId=${Utils.getLoanAppId()}"
                    BorrowerWebActivity.launch(context, fullUrl, context.getString(titleRes))
                }

                override fun onFailure() {
                    ToastUtil.show(context,R.string.fetchJwtFailHint)
                }
            })
        }
    }
}
