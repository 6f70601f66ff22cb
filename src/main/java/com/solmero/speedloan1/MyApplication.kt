/*
 * Provides the SpeedLoan settings for BorrowApplication through its overrides. onCreate points
 * Constant at the FAQ page and calls MainWebActivity.getHomeFragment. The other overrides set the
 * borrower and auth server base URLs and the RSA key file name, build the user-agent strings for
 * HTTP and for web pages, and configure push and analytics. Keys for push and analytics are read
 * with ContextUtils.getMetaData, and appName is used in both user-agent strings.
 */
package com.solmero.speedloan1

import android.content.Context
import android.os.Build
import android.util.Log

import com.solmero.android.account.utils.AuthUrlBuilder
import com.solmero.android.analytics.DRAnalytics
import com.solmero.android.analytics.DRAnalyticsConfig
import com.solmero.android.borrow.BorrowApplication
import com.solmero.android.borrow.common.Constant
import com.solmero.android.common.UrlBuilder
import com.solmero.android.common.utils.ContextUtils
import com.solmero.android.encrypt.EncryptUtils
import com.solmero.android.push.DRPush
import com.solmero.android.push.DRPushConfig
import com.solmero.android.push.IPushMessageHandler
import com.solmero.android.web.WebControllerActivity

class MyApplication : BorrowApplication() {

    private val faqUrl = "https://www.lender.example/mkt/u-wallet-faq/index.html#/"//常见问题网址
    private val appName = "SpeedLoan"

    override fun onCreate() {
        super.onCreate()
        Log.i("time", "begin" + System.currentTimeMillis())
        Constant.setBaseUrl(faqUrl)
        com.solmero.speedloan1.MainWebActivity.getHomeFragment(this)


    }

    /**
     * Builds the string from slash-separated name/value tokens split by double spaces. The last
     * token joins "SL" and appName with nothing between them, so the string ends in "SLSpeedLoan".
     */
    override fun getUserAgent(): String {
        return (" Android/" + ContextUtils.getOsVersion()
                + "  ClientType/" + ContextUtils.getClientType() + " " + ContextUtils.getAppName() + "/" + ContextUtils.getVersionName(this@MyApplication)
                + "  ChannelId/" + ContextUtils.getChannelId() + "  imei/" + ContextUtils.getImei()
                + "  androidId/" + ContextUtils.getAndroidId() + "  Brand/" + Build.BRAND + "  Model/" + ContextUtils.getModel() + "  SL" + appName)
    }

    override fun setWebUserAgent() {
        // Appends to the current web suffix rather than replacing it, adding the imei, androidId
        // and SL tokens in the same form getUserAgent uses.
        WebControllerActivity.setUserAgentSuffix(WebControllerActivity.getUserAgentSuffix() + " imei/" + ContextUtils.getImei()
                + "  androidId/" + ContextUtils.getAndroidId() + " SL" + appName)
    }

    override fun initPush() {
        val config = DRPushConfig(this, ContextUtils.getChannelId())
        config.setMessageHandler(object : IPushMessageHandler {
            // Returns false for every push message without looking at its content.
            override fun handleMessage(context: Context?, drPushMessage: String?): Boolean {
                return false
            }
        })
        // UMENG_APP_KEY is read here and read again in initAnalytics, so both setups use the same
        // meta-data entry.
        val umengAppKey = ContextUtils.getMetaData("UMENG_APP_KEY")
        val umengAppSecret = ContextUtils.getMetaData("UMENG_APP_SECRET")
        val miPushAppKey = ContextUtils.getMetaData("MIPUSH_APP_KEY")
        val miPushAppId = ContextUtils.getMetaData("MIPUSH_APP_ID")
        config.setUmengConfig(umengAppKey, umengAppSecret)

        // Gives "com.solmero.speedloan1", the package of this class.
        config.setPackageName(MyApplication::class.java.getPackage().name)
        // setMiPushConfig takes the id before the key, unlike setUmengConfig's key-then-secret order.
        config.setMiPushConfig(miPushAppId, miPushAppKey)
        // This name is spelled "Speedloan" with a lowercase l, unlike appName, which is used in
        // the user agents.
        config.setAppName("Speedloan")
        DRPush.getInstance().init(config)
    }

    override fun initUrls() {
        // Each base URL comes from a string resource through INSTANCE, the application instance
        // held by BorrowApplication.
        UrlBuilder.setBaseUrl(INSTANCE.getString(R.string.BORRWER_SERVER))
        AuthUrlBuilder.setBaseUrl(INSTANCE.getString(R.string.AUTH_SERVER))
        // The account and fastlogin packages each have their own AuthUrlBuilder, and both are
        // given the same AUTH_SERVER string.
        com.solmero.android.fastlogin.utils.AuthUrlBuilder.setBaseUrl(INSTANCE.getString(R.string.AUTH_SERVER))
        if ("prod".equals("prod", ignoreCase = true)) {
            EncryptUtils.setRsaFileName("dr.pem")
        } else {
            EncryptUtils.setRsaFileName("demo.pem")
        }
    }

    override fun initAnalytics() {
        val config = DRAnalyticsConfig(this, ContextUtils.getChannelId())
        // Builds the config in a single chained expression and hands it to setup. It carries the
        // GrowingIO project id and URL scheme plus the same UMENG_APP_KEY used for push.
        DRAnalytics.getInstance().setup(config.setGrowingIOConfig(ContextUtils.getMetaData("GROWINGIO_PROJECT_ID"), ContextUtils.getMetaData("GROWINGIO_URL_SHCEME")).setUmengAppKey(ContextUtils.getMetaData("UMENG_APP_KEY")))
        // 自有埋点：ULoanAnalytics、AccountTracker和DRA2Proxy的事件都交给DRAnalytics2
        com.solmero.android.analytics2.DRAnalytics2.init(this, getString(R.string.ANALYTICS_API), "uloan", "dr")
    }


    /**
     * Fixed to "prod" for this application.
     */
    override val buildFlavor: String get() {
        return "prod"
    }

    override fun getChannelSuffix(): String {
        return "a677297e"
    }

    fun checkEmergentPage() {
    }


}
