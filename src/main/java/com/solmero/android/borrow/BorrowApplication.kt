/*
 * Sets up the borrower app process. onCreate stores the INSTANCE singleton, then in a fixed order
 * configures the shared network layer, crash reporting, base URLs, push, account services,
 * analytics and device SDKs, and finally starts a background fetch of the emergent-page switch.
 * The companion's Retrofit instances are built lazily and read INSTANCE and the user agent, so
 * nothing may touch them before onCreate has assigned INSTANCE. Subclasses supply buildFlavor,
 * which picks the AppContext flag, the emergent-page host and the RSA key file, and they may
 * override any open init step.
 */
package com.solmero.android.borrow

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

import com.solmero.android.account.Account
import com.solmero.android.account.utils.AuthUrlBuilder
import com.solmero.android.analytics.DRAnalytics
import com.solmero.android.analytics.DRAnalyticsConfig
import com.solmero.android.analytics2.DRAnalytics2
import com.solmero.android.borrow.extensions.DelegatesExt
import com.solmero.android.borrow.sensor.SensorHelper
import com.solmero.android.borrow.service.CMSRequest
import com.solmero.android.borrow.service.ULoanModifyService
import com.solmero.android.borrow.service.ULoanRegisterService
import com.solmero.android.borrow.service.entity.CMSBreakersEmergentPage
import com.solmero.android.borrow.util.DeviceFPUtil
import com.solmero.android.borrow.util.ShumengUtils
import com.solmero.android.common.AppContext
import com.solmero.android.common.CrashHandler
import com.solmero.android.common.UrlBuilder
import com.solmero.android.common.utils.ContextUtils
import com.solmero.android.common.utils.UserStorageUtils
import com.solmero.android.encrypt.EncryptUtils
import com.solmero.android.fastlogin.FastLogin
import com.solmero.android.network.ContentWrapper
import com.solmero.android.network.NetworkFactory
import com.solmero.android.network.retrofit.ApiInterceptor
import com.solmero.android.network.retrofit.NoBodyConverter
import com.solmero.android.push.DRPush
import com.solmero.android.push.DRPushConfig
import com.solmero.android.push.IPushMessageHandler
import com.solmero.android.web.WebControllerActivity
import com.fasterxml.jackson.databind.ObjectMapper
import com.moxie.client.manager.MoxieSDK

import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * 借款人App的入口
 */
abstract class BorrowApplication : MultiDexApplication() {
    companion object {
        // 提供全局共享的retrofit
        val retrofit: Retrofit by lazy {
            // Built on first access; createRetrofit also changes NetworkFactory's user agent and
            // headers and points UrlBuilder at this server.
            INSTANCE.createRetrofit(INSTANCE.getString(R.string.BORRWER_SERVER))
        }

        // 提供全局共享的retrofit(NBA)
        val nbaRetrofit: Retrofit by lazy {
            // Built on first access against the API_SERVER resource, and uses the same
            // NetworkFactory client as retrofit.
            INSTANCE.createApiRetrofit()
        }

        // 提供单例获取方式
        var INSTANCE: BorrowApplication by DelegatesExt.notNullSingleValue()

        /**
         * Recomputed through INSTANCE on every read, so it holds whatever ContextUtils returns at
         * that moment.
         */
        val userAgent: String
            get() = INSTANCE.getUserAgent()

        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // True only when an active network exists and reports both available and connected; no
            // active network gives false.
            return if (connectivityManager.activeNetworkInfo != null && connectivityManager
                            .activeNetworkInfo.isAvailable && connectivityManager
                            .activeNetworkInfo.isConnected) {
                true
            } else {
                false
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        // Assigned before any init step, because the lazy Retrofits, initUrls and
        // createApiRetrofit all read INSTANCE.
        INSTANCE = this
        //在错误日志中。加入 环境 和 渠道号
        if (buildFlavor.contains("demo") || buildFlavor.contains("dev")) {
            // Substring match: any flavor whose name contains demo or dev passes true; every other
            // flavor passes false.
            AppContext.init(this, true)
        } else {
            AppContext.init(this, false)
        }

        // Called before any Retrofit in this class is built and before the emergent-page request
        // is sent.
        NetworkFactory.setTimeouts(20000, 30000, 30000)

        //错误收集
        CrashHandler.init(this)
        // Base URLs and the RSA file name are set here, before the account services are
        // registered.
        initUrls()
        initPush()
        initAccount()
        // 初始化魔蝎SDK
        MoxieSDK.init(this)
        //设置传感方式
        SensorHelper.getInstance(this).register()
        //注册data collection agent
        initAnalytics()
        setWebUserAgent()
        //初始化数美
        ShumengUtils.initShumeng(this)
        // Starts an asynchronous request; onCreate does not wait for its result.
        getEmergentPage()
        //初始化同盾设备指纹SDK
        DeviceFPUtil.initDeviceInfo(this)
    }

    @SuppressLint("CheckResult")
    open fun getEmergentPage() {
        // Exact match on buildFlavor: only demo and dev get their own hosts, and any other flavor,
        // prod included, uses the production host.
        val sendUrl = when (buildFlavor) {
            "demo" -> {
                "https://www-demo.lender.example/feapi/breakers?name=enableEmergentPage"
            }

            "dev" -> {
                "https://www-dev.lender.example/feapi/breakers?name=enableEmergentPage"
            }

            else -> {
                "https://www.lender.example/feapi/breakers?name=enableEmergentPage"
            }
        }
        // Subscribes on the io scheduler, and each response passes through
        // ApiInterceptor.create("emergent") via flatMap before the consumer sees it; errors reach
        // an empty consumer, so a failed request leaves the stored value as it was.
        NetworkFactory.getRetrofit().create(CMSRequest::class.java).requestEmergentPage(sendUrl)
                .subscribeOn(Schedulers.io())
                .flatMap(ApiInterceptor.create("emergent"))
                .subscribe(Consumer<ContentWrapper<CMSBreakersEmergentPage>> { contentWrapper: ContentWrapper<CMSBreakersEmergentPage>? ->
                    val contentItem: CMSBreakersEmergentPage.EmergentPage? =
                            contentWrapper?.content?.list?.firstOrNull()?.customFieldJson

                    // The page is stored only when the first list entry has a customFieldJson and
                    // its isValue is true; a null wrapper, an empty list, a missing field or a
                    // false flag removes BREAKERS_EMERGENT_PAGE.
                    if (contentItem != null && contentWrapper!!.content.list.get(0).isValue) {
                        try {
                            val objectMapper = ObjectMapper()
                            // Serialized to a JSON string because SharedPreferences holds only
                            // primitives and strings.
                            val newContent = objectMapper.writeValueAsString(contentItem)
                            UserStorageUtils.getDefaultPreferences().edit()
                                    .putString("BREAKERS_EMERGENT_PAGE", newContent)
                                    .apply()
                        } catch (e: Throwable) {
                            // A serialization failure is only logged, and any previously stored
                            // value stays in place.
                            e.printStackTrace()
                        }
                    } else {
                        UserStorageUtils.getDefaultPreferences().edit()
                                .remove("BREAKERS_EMERGENT_PAGE")
                                .apply()
                    }
                }, Consumer<Throwable> {})
    }

    /**
     * The double spaces between the fields belong to the format, and every string always ends in
     * SLULoan.
     */
    open fun getUserAgent(): String {
        return "Android/" + ContextUtils.getOsVersion() +
                "  ClientType/" + ContextUtils.getClientType() + " " + ContextUtils.getAppName() + "/" + ContextUtils.getVersionName(
                this) +
                "  ChannelId/" + ContextUtils.getChannelId() +
                "  imei/" + ContextUtils.getImei() +
                "  androidId/" + ContextUtils.getAndroidId() +
                "  Brand/" + Build.BRAND +
                "  Model/" + ContextUtils.getModel() + " SLULoan"
    }

    /**
     * Compared case-sensitively in onCreate and getEmergentPage, and against prod ignoring case in
     * initUrls.
     */
    abstract val buildFlavor: String

    open fun getChannelSuffix(): String {
        return ""
    }

    /**
     * Changes global NetworkFactory state that is shared with createApiRetrofit, not only this
     * Retrofit instance.
     */
    open fun createRetrofit(baseURL: String): Retrofit {
        NetworkFactory.setUserAgent(System.getProperty("http.agent") + " " + userAgent)
        NetworkFactory.addHeader("X-Role", " BORROWER")
        UrlBuilder.setBaseUrl(baseURL)
        // NoBodyConverter is added before Jackson, so Retrofit offers each body type to it first
        // and falls back to Jackson.
        return Retrofit.Builder().baseUrl(baseURL)
                .addConverterFactory(NoBodyConverter())
                .addConverterFactory(JacksonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(NetworkFactory.getClient()).build()
    }


    /**
     * Same setup as createRetrofit, but against API_SERVER and without changing UrlBuilder's base
     * URL.
     */
    open fun createApiRetrofit(): Retrofit {
        val baseURL = INSTANCE.getString(R.string.API_SERVER)
        NetworkFactory.setUserAgent(System.getProperty("http.agent") + " " + userAgent)
        NetworkFactory.addHeader("X-Role", " BORROWER")
        return Retrofit.Builder().baseUrl(baseURL)
                .addConverterFactory(NoBodyConverter())
                .addConverterFactory(JacksonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(NetworkFactory.getClient()).build()
    }

    open fun setWebUserAgent() {
        // Appends to the existing suffix rather than replacing it, so each call adds the imei,
        // androidId and SLULoan parts again.
        WebControllerActivity.setUserAgentSuffix(
                WebControllerActivity.getUserAgentSuffix() + " imei/" +
                        ContextUtils.getImei() + "  androidId/" + ContextUtils.getAndroidId() + " SLULoan")
    }

    open fun initPush() {
        val config = DRPushConfig(this, ContextUtils.getChannelId())
        // The handler returns false for every message.
        config.setMessageHandler(object : IPushMessageHandler {
            override fun handleMessage(context: Context, message: String): Boolean {
                return false
            }
        })
        val umengAppKey = ContextUtils.getMetaData("UMENG_APP_KEY")
        val umengAppSecret = ContextUtils.getMetaData("UMENG_APP_SECRET")
        val miPushAppKey = ContextUtils.getMetaData("MIPUSH_APP_KEY")
        val miPushAppId = ContextUtils.getMetaData("MIPUSH_APP_ID")
        config.setUmengConfig(umengAppKey, umengAppSecret)
        config.setPackageName(packageName)
        // The MiPush id is passed first and its key second, the reverse of the key-then-secret
        // order used for Umeng.
        config.setMiPushConfig(miPushAppId, miPushAppKey)
        config.setAppName("ULoan")
        DRPush.getInstance().init(config)
    }

    open fun initUrls() {
        UrlBuilder.setBaseUrl(INSTANCE.getString(R.string.BORRWER_SERVER))

        val authServer = INSTANCE.getString(R.string.AUTH_SERVER)
        AuthUrlBuilder.setBaseUrl(authServer)
        // The fastlogin module has its own AuthUrlBuilder, so both builders get the same auth
        // server.
        com.solmero.android.fastlogin.utils.AuthUrlBuilder.setBaseUrl(authServer)

        // Only a flavor equal to prod, ignoring case, uses dr.pem; every other flavor, demo and
        // dev included, uses demo.pem.
        if (buildFlavor.equals("prod", ignoreCase = true)) {
            EncryptUtils.setRsaFileName("dr.pem")
        } else {
            EncryptUtils.setRsaFileName("demo.pem")
        }
    }

    open fun initAccount() {
        // 注册和修改信息的服务
        Account.Register.setService(ULoanRegisterService())
        Account.Modify.setService(ULoanModifyService())
        // Registration and fast login get the same contract title resource and the same agreement
        // page address.
        Account.Register.setClientCredentials(getString(R.string.register_contract),
                "https://www.lender.example/mkt/u-wallet-agreements/index.html")
        FastLogin.setLoginCredentials(getString(R.string.register_contract),
                "https://www.lender.example/mkt/u-wallet-agreements/index.html")
    }

    /**
     * 为app启动埋点用户数据采集
     */
    open fun initAnalytics() {
        // Receives the same UMENG_APP_KEY meta-data value that initPush passes to the push config.
        DRAnalytics.getInstance().setup(DRAnalyticsConfig(this, ContextUtils.getChannelId())
                .setGrowingIOConfig(ContextUtils.getMetaData("GROWINGIO_PROJECT_ID"), ContextUtils.getMetaData("GROWINGIO_URL_SHCEME"))
                .setUmengAppKey(ContextUtils.getMetaData("UMENG_APP_KEY")))

        DRAnalytics2.init(this,
                getString(R.string.ANALYTICS_API),
                "uloan",
                "dr"
        )
    }
}
