/*
 * Error page offering three ways out. Close just finishes; retry finishes with RESULT_OK so the
 * caller can tell it apart from a plain close; going home starts MainActivity and posts
 * HomeShowEvent(true) on RxBus.
 */
package com.torlador.app.view.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView

import com.torlador.app.MainActivity
import com.torlador.app.R
import com.torlador.app.event.HomeShowEvent
import com.torlador.app.event.RxBus

class NotFoundActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_not_found)

        val close = findViewById<ImageView>(R.id.close)
        // 关闭
        close.setOnClickListener {
            finish()
        }
        // 重试
        val tv_again = findViewById<TextView>(R.id.again)
        tv_again.setOnClickListener {
            // A plain close leaves the default result, RESULT_CANCELED, so only this button
            // reports a retry.
            setResult(Activity.RESULT_OK)
            finish()
        }
        // 返回首页
        val go2home = findViewById<TextView>(R.id.go2home)
        go2home.setOnClickListener {
            finish()
            val intent = Intent()
            intent.setClass(this, MainActivity::class.java)
            startActivity(intent)
            RxBus.getDefault().post(HomeShowEvent(true))
        }
    }
}
