/*
 * Sets up process-wide state once, when the app process starts: preferences, one shared HTTP
 * client, image and QR-code libraries, the session, and first-run defaults. onCreate stores the
 * application context both in an instance field and in the companion object. Code that has no
 * Context of its own can then reach it through BaseApplication.context or getContext. The platform
 * calls attachBaseContext before onCreate, so MultiDex is installed before any of this runs.
 */
package com.torlador.app

import android.content.Context
import android.content.pm.PackageManager
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import com.chibatching.kotpref.Kotpref
import com.chibatching.kotpref.gsonpref.gson
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.gson.Gson
import com.nbcb.cashier.NbcbCashierMgr
import com.secneo.sdk.Helper
import com.uuzuche.lib_zxing.activity.ZXingLibrary
import com.torlador.app.utils.RetryAndChangeIpInterceptor
import com.torlador.app.utils.SPUtils
import com.torlador.app.utils.T
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.cookie.CookieJarImpl
import com.zhy.http.okhttp.cookie.store.MemoryCookieStore
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class BaseApplication : MultiDexApplication() {
    private var mContext: Context? = null

    /**
     * Throws NullPointerException if read before onCreate has set mContext.
     */
    val context: Context
        get() = mContext!!

    public override fun onCreate() {
        super.onCreate()
        Kotpref.init(this)
        // Gson-backed Kotpref properties need this Gson set before any of them is read or written.
        Kotpref.gson = Gson()
        BaseApplication.context = applicationContext
        mContext = applicationContext
        initOkhttpUtils()
        T.init(this)
        ZXingLibrary.initDisplayOpinion(this)
        Fresco.initialize(BaseApplication.context)
        // SPUtils must be set up here, before the first-run checks below call getInstance.
        SPUtils.init(this, "LOGIN")
        com.belsatec.app.net.MymSession.initialize(this)
        // The default true makes a fresh install take this branch. Setting FIRSTStart to false
        // makes every later launch skip it.
        if (SPUtils.getInstance().get("FIRSTStart", true) as Boolean) {
            SPUtils.getInstance().put("FIRSTStart", false)
            SPUtils.getInstance().put("openRedPackSwitch", true)
            SPUtils.getInstance().put("shareRedPackSwitch", true)
            SPUtils.getInstance().put("orderIsGuide", false)
            SPUtils.getInstance().put("evaluateIsGuide", false)
            SPUtils.getInstance().put("redPackClickCount", 0)
            SPUtils.getInstance().put("isUseGiftCard", false)
            SPUtils.getInstance().put("isOpenFingerCheck", false)
            SPUtils.getInstance().put("isOpenFingerCheckDialog", false)
        }
        // Covers stores where FIRSTStart is already false but shareRedPackSwitch was never
        // written. It gets the same default of true.
        if(!SPUtils.getInstance().contains("shareRedPackSwitch")){
            SPUtils.getInstance().put("shareRedPackSwitch", true)
        }
        Helper.install(this@BaseApplication)
        // Only NameNotFoundException is caught and printed, so that failure does not stop startup.
        // Any other exception from init still propagates.
        try {
            NbcbCashierMgr.getInstance().init(this@BaseApplication, "YOUR_NBCB_APP_ID")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }


    /**
     * Runs before onCreate, so classes in secondary dex files can already be loaded there.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * Builds one client with a 10 000 ms connect timeout, RetryAndChangeIpInterceptor given two
     * base URLs, and retry on connection failure. Cookies are kept only in memory, so they are
     * gone when the process ends. OkHttpUtils then uses this client for its requests.
     */
    private fun initOkhttpUtils() {
        val builder = OkHttpClient.Builder()
        val client = builder.connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(RetryAndChangeIpInterceptor("http://www.shop.example/", "https://api.shop.example/"))
                .retryOnConnectionFailure(true)
                .cookieJar(CookieJarImpl(MemoryCookieStore()))
                .build()

        OkHttpUtils.initClient(client)
    }

    /**
     * context is null until onCreate assigns it. The JvmName keeps getContext from clashing on the
     * JVM with the getter generated for the context property.
     */
    companion object {
        var first = true
        var context: Context? = null
        @JvmName("getContextFun") fun getContext(): Context? = context
    }


}
