/*
 * Binds a third-party login to an existing phone-and-password account. The launching Intent
 * supplies the login type, openid and access token. onCreate checks these extras and then wires
 * three buttons. The login button builds a signed LoginBindService.Data, sends it on an IO thread
 * and handles the reply on the main thread. On success the returned profile and default address go
 * into SPUtils and the session, RxBus events tell other screens, and a dialog leads back to
 * MainActivity. The request's subscription is kept so onDestroy can drop it.
 */
package com.torlador.app.view.login

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.loveplusplus.update.AppUtils
import com.torlador.app.MainActivity
import com.torlador.app.R
import com.torlador.app.event.HomeRefreshEvent
import com.torlador.app.event.HomeShowEvent
import com.torlador.app.event.OpenService
import com.torlador.app.event.RxBus
import com.torlador.app.retrofit.RetrofitProvider
import com.torlador.app.retrofit.service.LoginBindService
import com.torlador.app.utils.Encryption
import com.torlador.app.utils.SPUtils
import com.torlador.app.utils.Str2MD5
import com.torlador.app.utils.Tt
import rx.android.schedulers.AndroidSchedulers
import rx.Subscription
import rx.functions.Action1
import rx.schedulers.Schedulers

class BindLoginActivity : AppCompatActivity() {
    /**
     * Zero means no third-party type was passed. Values 1, 2 and 4 become display labels after a
     * successful bind.
     */
    private var loginType:Int? = 0
    private var openid:String? = ""
    private var accessToken:String? = ""
    private var bindSubscription: Subscription? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_login)
        var intent = intent
        // getIntExtra falls back to 0, so a missing type lands in the failure branch below.
        loginType = intent.getIntExtra("type", 0)
        openid = intent.getStringExtra("openid")
        accessToken = intent.getStringExtra("accessToken")
        // Setup continues only when the type is non-zero and both openid and accessToken are
        // non-empty. Every other case shows the same message and calls finish().
        if (loginType == null || loginType != 0) {
            if (openid!!.isNotEmpty()) {
                if (accessToken!!.isEmpty()) {
                    Tt.say("数据异常，请重新登录")
                    finish()
                }
            } else {
                Tt.say("数据异常，请重新登录")
                finish()
            }
        } else {
            Tt.say("数据异常，请重新登录")
            finish()
        }
        val forget = findViewById<TextView>(R.id.forget)
        forget.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@BindLoginActivity, FindPsw::class.java))
            }
        })

        val close = findViewById<ImageView>(R.id.close)
        close.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        val login = findViewById<Button>(R.id.login)
        login.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val username_et = findViewById<EditText>(R.id.username_et)
                val username = username_et.text
                // Both fields must be non-empty. If either is empty, control skips the request and
                // reaches the message after these blocks.
                if (username.length != 0) {
                    val passwrod_et = findViewById<EditText>(R.id.passwrod_et)
                    val password = passwrod_et.text
                    if (password.length != 0) {
                        val data = LoginBindService.Data()
                        data.type = loginType!!
                        data.openid = openid
                        data.accessToken = accessToken
                        val username_et = findViewById<EditText>(R.id.username_et)
                        data.mobilePhone = username_et.text.toString()
                        val passwrod_et = findViewById<EditText>(R.id.passwrod_et)
                        // Only the MD5 digest of the password goes into the request, not the typed
                        // text.
                        data.password = Str2MD5.md5(passwrod_et.text.toString())
                        data.ts = Encryption.getTs()
                        // object2Sign is called on the filled object after ts is set, so it sees
                        // each field's final value.
                        data.sign = data.object2Sign()

                        val thirdPartyBindService = RetrofitProvider.getInstance().create<LoginBindService>(LoginBindService::class.java)
                        // Site id and any stored token come from SPUtils and default to empty
                        // strings when absent.
                        val siteId = SPUtils.getInstance().get("deliverSiteId", "")!!.toString()
                        val token = SPUtils.getInstance().get("token", "")!!.toString()
                        // The request runs on an IO thread and both callbacks run on the main
                        // thread, where views, toasts and dialogs may be used.
                        bindSubscription = thirdPartyBindService.register(
                                data,
                                siteId, token,
                                AppUtils.getVersionName(this@BindLoginActivity),
                                "0"
                        )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Action1<LoginBindService.StatRes> {
                                    // Code 0 means the bind succeeded. Any other code shows the
                                    // server's msg in a toast.
                                    if (it.code == 0) {
                                        val info = it.data
                                        SPUtils.init(this@BindLoginActivity, "LOGIN")
                                        SPUtils.getInstance().put("LOGIN", true)
                                        com.belsatec.app.net.MymSession.save(info!!.token, "", "0", true)
                                        SPUtils.getInstance().put("memberid", it.data!!.memberid)
                                        SPUtils.getInstance().put("nickname", info!!.nickname)
                                        SPUtils.getInstance().put("mobilephone", info!!.mobilephone)
                                        SPUtils.getInstance().put("token", info!!.token)
                                        SPUtils.getInstance().put("job", info!!.job)
                                        SPUtils.getInstance().put("location", info!!.location)
                                        SPUtils.getInstance().put("gender", info.gender)
                                        SPUtils.getInstance().put("avatarUrl", info.avatarUrl)
                                        SPUtils.getInstance().put("shoppingcart_count", info.shoppingcart_count)
                                        SPUtils.getInstance().put("inviteUrl", info.invite!!.url)
                                        SPUtils.getInstance().put("inviteIcon", info.invite!!.icon)
                                        SPUtils.getInstance().put("inviteTitle", info.invite!!.title)
                                        SPUtils.getInstance().put("inviteImage", info.invite!!.image)

                                        // Each address flagged isdefault has its name and
                                        // coordinates stored and a HomeRefreshEvent posted. With
                                        // two defaults, both events are posted and the stored
                                        // values are the last one's. With none, nothing is stored
                                        // or posted.
                                        if (info.addresslist!!.size > 0) {
                                            for (index in 0..info.addresslist!!.size - 1) {
                                                val address = info.addresslist!!.get(index)
                                                if (address.isdefault) {
                                                    val address_name = address.name
                                                    val longitude = address.longitude
                                                    val latitude = address.latitude
                                                    SPUtils.getInstance().put("address_name", address_name)
                                                    SPUtils.getInstance().put("longitude", longitude)
                                                    SPUtils.getInstance().put("latitude", latitude)
                                                    RxBus.getDefault().post(HomeRefreshEvent(longitude, latitude, info.token, address_name, true))
                                                }
                                            }
                                        }
                                        var type = ""
                                        // Maps loginType to the label used in the dialog text. Any
                                        // other value leaves the label empty, so the message reads
                                        // without a platform name.
                                        if (loginType == 1) {
                                            type = "QQ"
                                        } else if (loginType == 2) {
                                            type = "微信"
                                        } else if (loginType == 4) {
                                            type = "支付宝"
                                        }

                                        // OpenService(true) is posted before the dialog appears,
                                        // so listeners hear of the bind whether or not the user
                                        // taps the button.
                                        RxBus.getDefault().post(OpenService(true))
                                        // username_et here is the EditText looked up inside the
                                        // click branch. The message uses its text at the moment
                                        // the reply arrives.
                                        AlertDialog.Builder(this@BindLoginActivity).setTitle("关联成功").setMessage(username_et.text.toString() + "已经和你的" + type + "账号关联成功!\n该账号和您的" + type + "账号都可以用来登录")
                                                .setPositiveButton("同意", object : DialogInterface.OnClickListener {
                                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                                        var intent = Intent()
                                                        intent.setClass(this@BindLoginActivity, MainActivity::class.java)
                                                        // If MainActivity is already in the task,
                                                        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities
                                                        // above it, this one included, instead of stacking a
                                                        // new screen on top.
                                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                        startActivity(intent)
                                                        // HomeShowEvent is posted only after the user
                                                        // accepts the dialog.
                                                        RxBus.getDefault().post(HomeShowEvent(true))
                                                    }

                                                })
                                                .create()
                                                .show()
                                    } else {
                                        Toast.makeText(this@BindLoginActivity, it.msg, Toast.LENGTH_SHORT).show()
                                    }
                                }, Action1<Throwable> {
                                    it.printStackTrace()
                                    Tt.say("网络异常，请稍后重试")
                                })
                        // This return skips the empty-field message below. That message is reached
                        // only when the phone or password field was empty.
                        return
                    }
                }
                Tt.say("手机号或密码不能为空")
            }
        })
    }

    override fun onDestroy() {
        // Unsubscribing keeps a reply that is still pending from running its callbacks against a
        // destroyed activity. It is skipped when no request was ever sent.
        bindSubscription?.unsubscribe()
        super.onDestroy()
    }

}
