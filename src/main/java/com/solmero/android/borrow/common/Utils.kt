/*
 * Gathers small helpers for the borrow module: screen metrics, bitmap decoding from data URLs,
 * text formatting, a permission dialog, URL builders and typed access to the default user
 * preferences. Stored values are written with apply(), so writes happen asynchronously. Reads
 * return defaults (0, an empty string or false) that stand for "not set". The URL builders and the
 * analytics object read the loan application id stored here, so setLoanAppId must run before they
 * can carry a real id.
 */
package com.solmero.android.borrow.common

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import com.solmero.android.borrow.R
import com.solmero.android.common.utils.ContextUtils
import com.solmero.android.common.utils.UserStorageUtils
import com.solmero.android.dialog.CommonDialog
import java.util.Date
import java.util.concurrent.TimeUnit

object Utils {

    /** Java 代码经 Utils.instance 调用 */
    @JvmField
    val instance = this

    private val maleGender = "男"

    private val loanAppIdKey = "CACHE_LOAN_APP_ID_KEY"
    private val loanIdKey = "CACHE_LOAN_ID_KEY"
    private val loanTypeIsNbaKey = "CACHE_LOAN_TYPE_IS_NBA"
    private val isFastLoginKey = "CACHE_IS_FAST_LOGIN"
    private val creditAppIdKey = "CACHE_CREDIT_APP_ID"
    private val userTagKey = "CACHE_USER_TAG"
    private val nbaProductCodeKey = "CACHE_NBA_PRODUCT_CODE"
    private val marketChannelKey = "CACHE_MARKET_CHANNEL"

    private val loanSettledDisplayedKey = "KEY_LOAN_SETTLED_DISPLAYED"
    private val reviewSuccessDialogDisplayedKey = "KEY_LOAN_REVIEW_SUCCESS_DIALOG_DISPLAYED"

    /**
     * The product is truncated toward zero: 3 dp at density 1.5 gives 4 px, not 5.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    fun decodeDataUrlBitmap(data: String?): Bitmap? {
        // A null input skips decoding and the method returns null.
        val base64 = data?.substring(data.indexOf(",", 0, false))
        base64?.let {
            val bytes = Base64.decode(it, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
        return null
    }

    fun getSalutation(context: Context, familyName: String?, gender: String?): String {
        var salutation = ""
        if(!familyName.isNullOrEmpty()){
            // Family names longer than 4 characters keep their first two characters, and others
            // keep the first one. For example, a 5-character name yields 2 characters. A null
            // or empty family name returns "".
            val fName = if(familyName.length > 4){
                familyName.substring(0..1)
            }else{
                familyName.substring(0..0)
            }
            // Any gender other than maleGender, null included, gets the female title.
            salutation = if(gender == maleGender){
                context.getString(R.string.maleTitle,fName)
            }else{
                context.getString(R.string.femaleTitle,fName)
            }
        }
        return salutation
    }

    fun formatRemainingTime(context: Context, remainingTime: Long): String {
        // The input is in milliseconds. Anything below 60000, negative values included, yields the
        // less-than-one-minute text.
        val remainingSeconds = remainingTime / 1000
        if (remainingSeconds < 60) {
            return context.getString(R.string.less_than_one_minute)
        }

        // Days, leftover hours and leftover minutes are derived separately. For example, 90061000
        // ms is 90061 s, which gives 1 day, 25 - 24 = 1 hour and 1501 - 25*60 = 1 minute.
        val totalDays = TimeUnit.SECONDS.toDays(remainingSeconds)
        val hours = TimeUnit.SECONDS.toHours(remainingSeconds) - (totalDays * 24)
        val minutes = TimeUnit.SECONDS.toMinutes(remainingSeconds) - (TimeUnit.SECONDS.toHours(remainingSeconds) * 60)
        return context.getString(R.string.sign_remain_time, totalDays, hours, minutes)
    }

    fun isWithinOneDay(date: Long): Boolean {
        // 86400000 fits in an Int and is widened to Long for the comparison. A date in the future
        // gives a negative difference, so it also counts as within one day.
        var ONE_DAY_MILLISECOND = 24 * 60 * 60 * 1000
        val today = Date()
        val currentDate = today.time
        return (currentDate - date) < ONE_DAY_MILLISECOND
    }

    fun showPermissionDialog(context: Context, title: CharSequence, content: CharSequence, btnCancelLabel: CharSequence, btnOKLabel: CharSequence) {
        CommonDialog.createDialog(
                context,
                title,
                content,
                btnOKLabel,
                btnCancelLabel,
                DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        val intent = Intent()
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS

                        val uri = Uri.fromParts("package", context.packageName , null)
                        intent.data = uri
                        context.startActivity(intent)
                    } else {
                        dialog.dismiss()
                    }
                })
    }

    fun setFastLogin(fastLoginFlag: Boolean) {
        val editor = UserStorageUtils.getDefaultPreferences().edit()
        editor.putBoolean(isFastLoginKey, fastLoginFlag)
        editor.apply()
    }

    fun setMarketChannel(channel: String?) {
        // Null or empty channels are ignored, so this method never clears a stored channel.
        if (!TextUtils.isEmpty(channel)) {
            UserStorageUtils.getDefaultPreferences().edit().putString(marketChannelKey, channel).apply()
        }
    }

    fun getMarketChannel(): String {
        var channel = UserStorageUtils.getDefaultPreferences().getString(marketChannelKey, "")
        // A stored channel wins; otherwise the channel id from ContextUtils is returned.
        if (TextUtils.isEmpty(channel)) {
            channel = ContextUtils.getChannelId()
        }
        return channel
    }

    fun setLoanAppId(loanAppId: Long) {
        // Zero and negative ids are not saved, which keeps 0 as the getter's marker for "no id".
        // setLoanId follows the same rule.
        if (loanAppId > 0) {
            val editor = UserStorageUtils.getDefaultPreferences().edit()
            editor.putLong(loanAppIdKey, loanAppId)
            editor.apply()
        }
    }

    fun setLoanId(loanId: Long) {
        if (loanId > 0) {
            val editor = UserStorageUtils.getDefaultPreferences().edit()
            editor.putLong(loanIdKey, loanId)
            editor.apply()
        }
    }

    fun getLoanAppId(): Long {
        return UserStorageUtils.getDefaultPreferences().getLong(loanAppIdKey, 0)
    }

    fun getLoanId(): Long {
        return UserStorageUtils.getDefaultPreferences().getLong(loanIdKey, 0)
    }

    fun setUserTag(userTag: String?) {
        // Null is ignored, but an empty string is stored and replaces any earlier tag.
        if (userTag != null) {
            val editor = UserStorageUtils.getDefaultPreferences().edit()
            editor.putString(userTagKey, userTag)
            editor.apply()
        }
    }

    fun getUserTag(): String {
        return UserStorageUtils.getDefaultPreferences().getString(userTagKey, "")
    }

    fun setCreditAppId(applId: String?) {
        if (applId != null) {
            val editor = UserStorageUtils.getDefaultPreferences().edit()
            editor.putString(creditAppIdKey, applId)
            editor.apply()
        }
    }

    fun getCreditAppId(): String {
        return UserStorageUtils.getDefaultPreferences().getString(creditAppIdKey, "")
    }

    fun setLoanTypeIsNba(isNba: Boolean) {
        val editor = UserStorageUtils.getDefaultPreferences().edit()
        editor.putBoolean(loanTypeIsNbaKey, isNba)
        editor.apply()
    }

    fun isLoanTypeNba(): Boolean {
        return UserStorageUtils.getDefaultPreferences().getBoolean(loanTypeIsNbaKey, false)
    }

    fun getNbaProductCode(): String {
        // With nothing stored, the fixed default product code is returned. No method in this
        // object writes this key.
        return UserStorageUtils.getDefaultPreferences().getString(nbaProductCodeKey, "PL-OCL-WJDAI01-000000-01")
    }

    //--------------------Loan settled-------------------

    fun isLoanSettledDisplayed(loanId: Long): Boolean {
        // These flags are kept per loan by appending the loan id to the key. Loan 42, for example,
        // uses KEY_LOAN_SETTLED_DISPLAYED42, and a loan that was never set reads false.
        return UserStorageUtils.getDefaultPreferences().getBoolean(loanSettledDisplayedKey + loanId, false)
    }

    fun setLoanSettledDisplayed(loanId: Long, isDisplayed: Boolean) {
        UserStorageUtils.getDefaultPreferences().edit().putBoolean(loanSettledDisplayedKey + loanId, isDisplayed).apply()
    }

    fun setLoanReviewSuccessDialogDisplayed(loanId: Long, isDisplayed: Boolean) {
        UserStorageUtils.getDefaultPreferences().edit().putBoolean(reviewSuccessDialogDisplayedKey + loanId, isDisplayed).apply()
    }

    fun isLoanReviewSuccessDialogDisplayed(loanId: Long): Boolean {
        return UserStorageUtils.getDefaultPreferences().getBoolean(reviewSuccessDialogDisplayedKey + loanId, false)
    }

    fun clearStorage() {
        // Removes every entry in the default preferences, so all the values above read back as
        // their defaults afterwards.
        UserStorageUtils.getDefaultPreferences().edit().clear().apply()
    }

    fun buildBorrowerUrl(context: Context, jwt: String): String {
        val baseUrl = context.getString(R.string.BORRWER_SERVER)
        // The query sits after the # fragment marker, so the web page reads it on the client side.
        // For loan application id 7 and an empty jwt, the URL ends in
        // index.html#/?loanAppId=7&appversion= followed by the version name.
        val loanAppIdParam = "?loanAppId=${getLoanAppId()}"
        // An empty jwt drops the parameter entirely rather than sending jwt= with no value.
        val jwtParam = if (!TextUtils.isEmpty(jwt)) "&jwt=$jwt" else ""
        val otherParam = "&appversion=${ContextUtils.getVersionName(context)}"
        val finalUrl = "${baseUrl}u-wallet-app/index.html#/${loanAppIdParam}${jwtParam}${otherParam}"
        return finalUrl
    }

    fun buildNbaUrl(context: Context): String {
        val baseUrl = context.getString(R.string.CMS_HOST)
        // Same shape as buildBorrowerUrl, but built on CMS_HOST, under another path and without a
        // token.
        val loanAppIdParam = "?loanAppId=${getLoanAppId()}"
        val otherParam = "&appversion=${ContextUtils.getVersionName(context)}"
        val finalUrl = "${baseUrl}mkt/nba-app/index.html#/${loanAppIdParam}${otherParam}"
        return finalUrl
    }

}
