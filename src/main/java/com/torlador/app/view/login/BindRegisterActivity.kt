/*
 * Screen that binds a third-party login to a new account by registering with phone number, SMS
 * code and password. onCreate reads the third-party identity from the launching Intent and closes
 * at once if the type or ids are missing. Otherwise it shows a bottom agreement dialog the user
 * must accept, then wires the buttons. The code button starts a 60-second countdown and requests
 * an SMS. The register button sends the identity together with the form and stored location, saves
 * the returned session into SPUtils, posts RxBus events and opens MainActivity.
 */
package com.torlador.app.view.login

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.loveplusplus.update.AppUtils
import com.torlador.app.MainActivity
import com.torlador.app.R
import com.torlador.app.constant.Constant
import com.torlador.app.event.HomeRefreshEvent
import com.torlador.app.event.HomeShowEvent
import com.torlador.app.event.OpenService
import com.torlador.app.event.RxBus
import com.torlador.app.retrofit.RetrofitProvider
import com.torlador.app.retrofit.service.RegBindService
import com.torlador.app.retrofit.service.RegCodeService
import com.torlador.app.utils.MobileNumberUtils
import com.torlador.app.utils.Encryption
import com.torlador.app.utils.SPUtils
import com.torlador.app.utils.Str2MD5
import com.torlador.app.utils.Tt
import com.torlador.app.view.order.WebViewActivity

import kotlinx.android.synthetic.main.activity_bind_register.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BindRegisterActivity : AppCompatActivity() {
    /**
     * Zero is the invalid value: getIntExtra returns it when "type" is absent, and onCreate then
     * finishes the screen.
     */
    private var loginType: Int? = 0
    private var openid: String? = ""
    private var nickname: String? = ""
    private var sex: String? = ""
    private var avatarUrl: String? = ""
    private var accessToken: String? = ""

    /**
     * Send-code countdown: 60000 ms in total with a tick every 1000 ms. Only start() in the code
     * handler, cancel() in onDestroy and the failure path drive it.
     */
    private val timer = object : CountDownTimer(60000, 1000) {
        // Makes the code button clickable again and restores its accent colour. The send-failure
        // handler also calls this directly to reset the button without waiting.
        override fun onFinish() {
            code.text = "重新发送"
            code.isClickable = true
            code.setBackgroundColor(resources.getColor(R.color.colorAccent))
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the seconds, so millisUntilFinished = 45500 shows 45s. The
            // button stays grey while counting.
            code.text = "已发送(${millisUntilFinished / 1000}s)"
            code.setBackgroundColor(resources.getColor(R.color.gray))
        }
    }

    @SuppressLint("ResourceType", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_register)

        loginType = intent.getIntExtra("type", 0)
        openid = intent.getStringExtra("openid")
        accessToken = intent.getStringExtra("accessToken")
        nickname = intent.getStringExtra("nickname")
        sex = intent.getStringExtra("sex")
        avatarUrl = intent.getStringExtra("avatarUrl")
        // A type of 0, or an empty openid or accessToken, all show the same error toast and end
        // the screen.
        when (loginType) {
            0 -> {
                Tt.say("数据异常，请重新登录")
                finish()
            }
            else -> {
                if (openid!!.isEmpty()) {
                    Tt.say("数据异常，请重新登录")
                    finish()
                } else if (accessToken!!.isEmpty()) {
                    Tt.say("数据异常，请重新登录")
                    finish()
                }
            }
        }
        // finish() does not leave onCreate, so without this return the dialog and listeners would
        // still be set up on an activity that is closing.
        if (isFinishing) return
        // Not cancelable, so back or outside taps cannot dismiss it. The only ways out are agree,
        // which dismisses the dialog, and disagree, which closes the whole screen.
        val dialog = AlertDialog.Builder(this, R.style.DialogTheme).create()
        dialog.setCancelable(false)
        dialog.show()
        dialog.window.apply {
            setContentView(R.layout.regis_dialog)
            setGravity(Gravity.BOTTOM)
            // Window attributes are copied, widened to full width and written back so the dialog
            // spans the bottom edge. Clearing the decor padding removes the default inset.
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = lp
            val view = decorView.apply { setPadding(0, 0, 0, 0) }
            val seeWeb = view.findViewById<TextView>(R.id.seeWeb)
            seeWeb.text = Html.fromHtml("<font color=\'#000000\'><strong>点击同意即表示您已阅读并同意</strong></font>" +
                    "<font color=\'#FF0000\'><strong><u>《虾笨用户注册协议》</u></font>")
            view.findViewById<TextView>(R.id.detail).text = Html.fromHtml(
                    "在您注册成为虾笨用户的过程中，您需要完成我们的注册流程并通过点击同意的形式在线签署以下协议,<font color=\'#000000\'><u><strong>请您务必仔细阅读、充分理解协议中的条款内容后再点击同意（尤其是以粗体并下划线标识的条款，因为这些条款可能会明确您应履行的义务或对您的权利有所限制）：</strong></u></font><br>" +
                            "《虾笨用户注册协议》<br> <font color=\'#000000\'><strong><u>【请您注意】如果您不同意上述协议或其中任何条款约定，请您停止注册。您停止注册后将仅可以浏览我们的商品信息但无法享受我们的产品或服务。如您按照注册流程提示填写信息、阅读并点击同意上述协议且完成全部注册流程后，即表示您已充分阅读、理解并接受协议的全部内容；并表明您也同意虾笨可以依据以上的隐私政策内容来处理您的个人信息。</u></strong></font>" +
                            "如您对以上协议内容有任何疑问，您可随时与虾笨客服联系。")
            view.findViewById<TextView>(R.id.seeWeb).setOnClickListener {
                // Opens the agreement page, built from Constant.M_BASE, in WebViewActivity. The
                // dialog stays open underneath.
                val url = Constant.M_BASE + "index.html#/about/agreement"
                val intent = Intent(this@BindRegisterActivity, WebViewActivity::class.java)
                intent.putExtra("url", url)
                startActivity(intent)
            }
            view.findViewById<Button>(R.id.unagree).setOnClickListener { finish() }
            view.findViewById<Button>(R.id.agree).setOnClickListener { dialog.dismiss() }
        }
        findViewById<ImageView>(R.id.close).setOnClickListener { finish() }
        // Hands over only openid, accessToken and type to bind an existing account; nickname, sex
        // and avatar are not passed on.
        findViewById<TextView>(R.id.login).setOnClickListener {
            val intent = Intent(this@BindRegisterActivity, BindLoginActivity::class.java)
            intent.putExtra("openid",openid)
            intent.putExtra("accessToken",accessToken)
            intent.putExtra("type",loginType!!)
            startActivity(intent)
        }
        findViewById<Button>(R.id.register).setOnClickListener {
            // All three fields must be non-empty. Phone format is checked only when requesting a
            // code, not here.
            if (phone_et.text.isEmpty()
                    || code_et.text.isEmpty()
                    || passwrod_et.text.isEmpty()) {
                Tt.say("手机号、验证码或密码不能为空")
            } else {
                val data = RegBindService.Data()
                // Address and coordinates come from earlier stored values and default to "" when
                // nothing was saved. The push token is sent as udid.
                val addname = SPUtils.getInstance()["address_name", ""] as String
                val lng = SPUtils.getInstance()["longitude", ""] as String
                val lat = SPUtils.getInstance()["latitude", ""] as String
                val udid = SPUtils.getInstance()["pushToken", ""] as String
                data.apply {
                    type = loginType!!
                    openid = this@BindRegisterActivity.openid
                    mobilePhone = phone_et.text.toString()
                    // The password passes through Str2MD5.md5 before it is placed in the request.
                    password = Str2MD5.md5(passwrod_et.text.toString())
                    code = code_et.text.toString()
                    nickname = this@BindRegisterActivity.nickname
                    avatarUrl = this@BindRegisterActivity.avatarUrl
                    gender = this@BindRegisterActivity.sex
                    accessToken = this@BindRegisterActivity.accessToken
                    address = addname
                    this.lng = lng
                    this.lat = lat
                    this.udid = udid
                    ts = Encryption.getTs()
                    // Sign is computed last, after ts and every other field is assigned, so
                    // object2Sign sees the finished request.
                    sign = data.object2Sign()
                }
                //网络请求
                RetrofitProvider.getInstance().create(RegBindService::class.java)
                        .register(data, SPUtils.getInstance()["deliverSiteId", ""]!!.toString(),
                                SPUtils.getInstance()["token", ""]!!.toString(),
                                AppUtils.getVersionName(this@BindRegisterActivity), "0")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Code 0 means success. Any other code shows the server's msg as a
                            // toast and leaves the form as it is.
                            if (it.code == 0) {
                                val item = it.data
                                Toast.makeText(this@BindRegisterActivity, "登录成功", Toast.LENGTH_SHORT).show()
                                // The puts that follow run after SPUtils.init with "LOGIN", so
                                // they go through the instance that call sets up.
                                SPUtils.init(this@BindRegisterActivity, "LOGIN")
                                SPUtils.getInstance().put("LOGIN", true)
                                com.belsatec.app.net.MymSession.save(item!!.token, "", "0", true)
                                SPUtils.getInstance().put("memberid", it.data!!.memberid)
                                SPUtils.getInstance().put("nickname", item!!.nickname)
                                SPUtils.getInstance().put("mobilephone", item.mobilephone)
                                SPUtils.getInstance().put("token", item.token)
                                SPUtils.getInstance().put("job", item.job)
                                SPUtils.getInstance().put("location", item.location)
                                SPUtils.getInstance().put("gender", item.gender)
                                SPUtils.getInstance().put("avatarUrl", item.avatarUrl)
                                SPUtils.getInstance().put("shoppingcart_count", item.shoppingcart_count)
                                // The four invite values come from item.invite, which must be
                                // present in a success response.
                                SPUtils.getInstance().put("inviteUrl", item.invite!!.url)
                                SPUtils.getInstance().put("inviteIcon", item.invite!!.icon)
                                SPUtils.getInstance().put("inviteTitle", item.invite!!.title)
                                SPUtils.getInstance().put("inviteImage", item.invite!!.image)
                                // Every address flagged isdefault is stored and announced with its
                                // own HomeRefreshEvent. If several are flagged, the last one's
                                // name and coordinates stay in SPUtils, while one event is posted
                                // per flagged address.
                                if (item.addresslist!!.size > 0) {
                                    for (i in 0 until item.addresslist!!.size) {
                                        val address = item.addresslist!![i]
                                        if (address.isdefault) {
                                            val name = address.name
                                            val longitude = address.longitude
                                            val latitude = address.latitude
                                            SPUtils.getInstance().put("address_name", name)
                                            SPUtils.getInstance().put("longitude", longitude)
                                            SPUtils.getInstance().put("latitude", latitude)
                                            RxBus.getDefault().post(HomeRefreshEvent(longitude, latitude, item.token, name, true))
                                        }
                                    }
                                }
                                // OpenService is posted before MainActivity is started, and
                                // HomeShowEvent after startActivity.
                                RxBus.getDefault().post(OpenService(true))
                                val intent = Intent()
                                intent.setClass(this@BindRegisterActivity, MainActivity::class.java)
                                // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
                                // MainActivity in the task. This screen does not call finish()
                                // itself.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(intent)
                                RxBus.getDefault().post(HomeShowEvent(true))
                            } else {
                                Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                            }
                        }, {
                            // Network or parse errors reach here, not server error codes. The user
                            // sees a retry toast and the form is kept.
                            it.printStackTrace()
                            Tt.say("注册失败，请检查网络后重试")
                        })
            }
        }
        findViewById<Button>(R.id.code).setOnClickListener {
            // An empty phone is rejected first, then MobileNumberUtils.isMobileNO checks the
            // format. The button and timer are touched only when both checks pass.
            if (phone_et.text.isEmpty()) {
                Tt.say("手机号不能为空")
            } else if (!MobileNumberUtils.isMobileNO(phone_et.text.toString())) {
                Tt.say("请输入正确的账号格式")
            } else {
                // The button is disabled and the countdown starts before the request returns, so
                // repeated taps cannot send twice.
                code.isClickable = false
                timer.start()
                val params = RegCodeService.Params()
                params.apply {
                    mobilephone = phone_et.text.toString()
                    ts = Encryption.getTs()
                    // As with registration, sign is computed after mobilephone and ts are set.
                    sign = params.object2Sign()
                }
                RetrofitProvider.getInstance().create(RegCodeService::class.java)
                        .send(params, SPUtils.getInstance()["deliverSiteId", ""]!!.toString(),
                                SPUtils.getInstance()["token", ""]!!.toString(),
                                AppUtils.getVersionName(this@BindRegisterActivity), "0")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            when {
                                // A code of -1 with the "phone already exists" message reveals the
                                // hasReg notice. The countdown keeps running in this case.
                                it.code == -1 && it.msg.equals("手机号已存在") -> {
                                    findViewById<TextView>(R.id.hasReg).visibility = View.VISIBLE
                                }
                                // On success, a hasReg notice shown by an earlier attempt is
                                // hidden again.
                                it.code == 0 -> {
                                    if (findViewById<TextView>(R.id.hasReg).visibility == View.VISIBLE) {
                                        findViewById<TextView>(R.id.hasReg).visibility = View.GONE
                                    }
                                }
                                else -> {
                                    Tt.say(it.msg!!)
                                }
                            }
                        }, {
                            it.printStackTrace()
                            // Stopping the timer and calling onFinish re-enables the code button
                            // straight away, so the user can retry without waiting out the 60
                            // seconds.
                            timer.cancel()
                            timer.onFinish()
                            Tt.say("验证码发送失败，请重试")
                        })
            }
        }
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so no tick or finish callback touches the code button
        // after the activity is gone.
        timer.cancel()
        super.onDestroy()
    }
}
