/*
 * Shows the user's invite QR code at full screen brightness, loading the image with Picasso from
 * the URL saved in SPUtils. A second button opens KsdActivity. When no URL is stored, a toast asks
 * the user to log in again instead of loading anything.
 */
package com.torlador.app.view.user

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView

import com.squareup.picasso.Picasso
import com.torlador.app.BaseApplication
import com.torlador.app.R
import com.torlador.app.common.Common
import com.torlador.app.utils.SPUtils
import com.torlador.app.utils.T

class QRActivity : AppCompatActivity() {
    /**
     * Read once when the activity is created; concatenating with "" makes it a String.
     */
    var url:String ="" + SPUtils.getInstance().get("inviteQrCodeUrl", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr)

        //获取总得宽度 像素
        val width = resources.displayMetrics.widthPixels
        //设置页面的亮度
        Common.setWindowBrightness(255, this)

        val qcodeClose = findViewById<ImageView>(R.id.qcode_close)
        qcodeClose.setOnClickListener { finish() }
        val ksdPayBtn = findViewById<ImageView>(R.id.ksd_pay_btn)
        ksdPayBtn.setOnClickListener {
            val intent = Intent()
            intent.setClass(BaseApplication.getContext(), KsdActivity::class.java)
            startActivity(intent)
        }
        // An empty URL means nothing was saved, so loading is skipped.
        if (url!="") {
           Picasso.with(BaseApplication.getContext()).load(url).into(findViewById<ImageView>(R.id.qr_img))
        } else {
            T.showToast("请重新登录获取二维码")
        }
    }
}
