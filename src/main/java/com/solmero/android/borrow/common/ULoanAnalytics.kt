/*
 * Sends click events and page-view events to DRAnalytics2, attaching the stored loan application
 * id from Utils to every click. track and trackWithContent build the same payload shape, and
 * pageStart and pageEnd bracket a page by the same pageId. JSON and analytics errors are printed
 * and swallowed, so callers never see them.
 */
package com.solmero.android.borrow.common

import android.util.Log
import com.solmero.android.account.utils.SimpleTextWatcher
import com.solmero.android.analytics2.DRAnalytics2
import com.solmero.android.borrow.BorrowApplication
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

object ULoanAnalytics {

    /**
     * Chosen once, when the object is first used. The package com.solmero.uloan reports
     * uloan.click, and every other package reports nba.click.
     */
    private val clickEventType = if (BorrowApplication.INSTANCE.packageName == "com.solmero.uloan") "uloan.click"
    else "nba.click"

    @Throws(JSONException::class)
    fun buildOperationData(): JSONObject {
        val operationData = JSONObject()
        // With no stored id (0), the object stays empty, so oprt_data is sent as {}.
        if (Utils.getLoanAppId() != 0L) {
            // The id is sent as a string, not a number.
            operationData.putOpt("appl_id", "${Utils.getLoanAppId()}")
        }
        return operationData
    }

    @JvmStatic
    fun track(target: String, pageId: String) {
        try {
            val json = JSONObject()
            json.putOpt("target", target)
            json.putOpt("oprt_data", buildOperationData())
            DRAnalytics2.trackEvent(clickEventType, json, pageId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun trackWithContent(target: String, pageId: String, content: JSONObject) {
        try {
            // Parsing a copy leaves the caller's object unchanged. target and oprt_data overwrite
            // any keys of the same name in content.
            val json = JSONObject(content.toString())
            json.putOpt("target", target)
            json.putOpt("oprt_data", buildOperationData())
            DRAnalytics2.trackEvent(clickEventType, json, pageId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun pageStart(pageId: String) {
        Log.d("analytics_pageStart", pageId)
        try {
            DRAnalytics2.trackPageStart(pageId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun pageEnd(pageId: String) {
        Log.d("analytics_pageEnd", pageId)
        try {
            DRAnalytics2.trackPageEnd(pageId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class AnalyticsTextWatcher(private val target: String, private val pageId: String) : SimpleTextWatcher() {
        /**
         * Fires on every text change, so typing five characters sends five click events.
         */
        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            ULoanAnalytics.track(target, pageId)
        }
    }

}
