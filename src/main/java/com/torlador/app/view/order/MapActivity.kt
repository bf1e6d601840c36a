/*
 * Shows an order's delivery map in a WebView and lets the page place phone calls. onCreate wires
 * the close button and then calls initView, which enables JavaScript, installs a client that keeps
 * same-origin links inside the WebView and sends other URLs to the system, loads the map page and
 * registers the Js bridge. isSiteUrl compares a URL against Constant.M_BASE to decide what counts
 * as the same origin.
 */
package com.torlador.app.view.order

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast

import com.torlador.app.R
import com.torlador.app.constant.Constant

class MapActivity:AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        findViewById<ImageView>(R.id.close).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        initView()
    }

    @SuppressLint("JavascriptInterface")
    private fun initView(){
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled=true
        findViewById<WebView>(R.id.webView).webViewClient=object:WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if(url==null||isSiteUrl(url)){
                    return false
                }
                // Any other URL goes to whichever app handles ACTION_VIEW. The exception thrown
                // when no handler exists is swallowed, and true is returned either way, so the
                // WebView never loads such URLs.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }catch (e: Exception){
                }
                return true
            }
        }
        // A missing "id" extra gives orderid=0.
        findViewById<WebView>(R.id.webView).loadUrl(Constant.M_BASE+"/Delivery/map?orderid="+intent.getIntExtra("id",0))
        findViewById<WebView>(R.id.webView).addJavascriptInterface(Js(this),"torlador")
    }

    private fun isSiteUrl(url: String): Boolean {
        val base = Uri.parse(Constant.M_BASE)
        val target = Uri.parse(url)
        return target.scheme.equals(base.scheme, ignoreCase = true) &&
                target.host.equals(base.host, ignoreCase = true) &&
                target.port == base.port
    }

    /**
     * Page scripts reach this as "torlador". A call goes out only when both permissions are granted;
     * otherwise they are requested with code 2, and the page has to call again after the grant.
     */
    inner class Js(private val context: Context){
        @JavascriptInterface
        @SuppressLint("MissingPermission")
        fun call(number:String){
            val callPhone=ActivityCompat.checkSelfPermission(context,android.Manifest.permission.CALL_PHONE)
            val phoneState=ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            if(callPhone== PackageManager.PERMISSION_GRANTED&&phoneState== PackageManager.PERMISSION_GRANTED) {
                val intent= Intent(Intent.ACTION_CALL)
                intent.data=Uri.parse("tel:"+number)
                startActivity(intent)
            }else{
                Toast.makeText(context,"请开启权限，否则会导致功能缺失",Toast.LENGTH_SHORT).show()
                // The cast holds because initView constructs Js with the activity itself.
                ActivityCompat.requestPermissions(context as Activity, arrayOf(android.Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE),2)
            }
        }
    }
}
