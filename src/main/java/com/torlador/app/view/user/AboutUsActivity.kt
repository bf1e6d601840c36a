/*
 * Shows the installed app's version name and opens three pages under Constant.M_BASE in
 * WebViewActivity, passing each address as the "url" extra. The close button only finishes the
 * screen.
 */
package com.torlador.app.view.user

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.torlador.app.R
import com.torlador.app.constant.Constant
import com.torlador.app.view.order.WebViewActivity
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        // Flag 0 asks for basic package info, which is enough to read versionName. The lookup
        // targets this app's own package.
        val packagerInfo = packageManager.getPackageInfo(packageName, 0)
        version.text = "版本号：" + packagerInfo.versionName
        agreement.setOnClickListener { view ->
            var url = Constant.M_BASE + "index.html#/about/agreement"
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }
        licence.setOnClickListener { view ->
            var url = Constant.M_BASE + "index.html#/about/business-licence"
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }
        tui_agreement.setOnClickListener { view ->
        var url = Constant.M_BASE + "index.html#/about/returnPolicy"
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }

        // Finishing the activity returns to whichever screen started it.
        login_close.setOnClickListener {
                finish()
        }
    }
}
