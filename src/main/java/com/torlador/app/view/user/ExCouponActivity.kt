/*
 * Lets the user redeem a coupon number that they type or scan from a QR code. The scan button
 * checks camera permission, asks for it under request code 2 if needed, and opens the scanner,
 * whose result fills the input field. The submit button sends the field's text, the stored site id
 * and token, and the app version name to the coupon service. The server's reply message is shown
 * in a dialog, and confirming that dialog closes the screen.
 */
package com.torlador.app.view.user

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.loveplusplus.update.AppUtils
import com.torlador.app.R
import com.torlador.app.retrofit.RetrofitProvider
import com.torlador.app.retrofit.service.CouponService
import com.torlador.app.utils.SPUtils
import com.torlador.app.utils.Tt
import kotlinx.android.synthetic.main.activity_ex_coupon.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ExCouponActivity : AppCompatActivity() {

    private val REQUEST_QRCODE = 1
    private val REQUEST_QRCODE_AGAIN = 2
    private val REQUEST_QRCODE_CARD = 3

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ex_coupon)

        close.setOnClickListener { finish() }
        scan.setOnClickListener { cameraPermissions() }
        // When the extra is absent the field is simply set empty, so the screen also works when
        // opened without a preset number.
        val couponNo = intent.getStringExtra("couponNo")
        couponEt.setText(couponNo)
        login.setOnClickListener {
            // Only a null or empty field is rejected; whitespace-only text passes and is sent as
            // typed.
            if (couponEt.text.isNullOrEmpty()) {
                Tt.say("请输入正确的优惠码")
            } else {
                val service = RetrofitProvider.getInstance().create(CouponService::class.java)
                val params = CouponService.ID()
                params.sn = couponEt.text.toString()
                // Site id and token are read from stored preferences on each tap, defaulting to
                // empty strings when nothing was saved.
                service.getCoupon(params,
                        SPUtils.getInstance().get("deliverSiteId", "")!!.toString(),
                        SPUtils.getInstance().get("token", "")!!.toString(),
                                AppUtils.getVersionName(this), "0")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Every successful response shows its message, whatever it says, so
                            // the screen closes only after the user confirms.
                            val dialog = AlertDialog.Builder(this)
                                    .setTitle("提示")
                                    .setMessage(it.msg!!)
                                    .setPositiveButton("确定") { dialogInterface: DialogInterface, _: Int ->
                                        dialogInterface.dismiss()
                                        finish()
                                    }
                                    .create()
                            dialog.show()
                        }, {
                            // Every failure, whether network or server, shows the same fixed
                            // message; the stack trace goes only to the log.
                            Tt.say("不存在的优惠码")
                            it.printStackTrace()
                        })
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun cameraPermissions() {
        // A value other than 0 (PERMISSION_GRANTED) means camera access is missing. The scanner
        // opens now if access is granted, or after the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The code 2 here must match the check in onRequestPermissionsResult, which reopens
            // the scanner once the user grants access.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 2)
        } else {
            doOpenCamera()
        }
    }

    private fun doOpenCamera() {
        startActivityForResult(Intent(this@ExCouponActivity, CaptureActivity::class.java), REQUEST_QRCODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial, or an empty result from an interrupted request, does nothing, and the user
        // must tap scan again.
        if (requestCode == 2 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doOpenCamera()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_QRCODE) {
            if (data == null)
                return
            // A result without extras, such as a cancelled scan, leaves the field unchanged.
            val bundle = data!!.extras ?: return
            // A failed decode also leaves the field as it was.
            if (bundle.getInt("result_type") == CodeUtils.RESULT_SUCCESS) {
                val result = bundle.getString("result_string")
                // Testing for "http" already covers "https". Example: a 30-character link keeps
                // characters 16 to 29, while a link under 14 characters is kept whole.
                if (!result.contains("http") && !result.contains("https")) {
                    couponEt.setText(result)
                } else {
                    // A scanned link carries the coupon number in its last 14 characters
                    var text = result.substring(maxOf(0, result.length - 14), result.length)
                    couponEt.setText(text)
                }
            }
        }
        // Any result returned under code 2 reopens the scanner, whatever its result code or data.
        if (requestCode == REQUEST_QRCODE_AGAIN) {
            doOpenCamera()
        }
    }
}
