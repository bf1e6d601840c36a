package com.symetor.ccbnetpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The CCB H5 cashier, started by CcbNetPay with the page address in the extra "url". Bank pages run
 * in a WebView; a link that is not http(s) (the bank's return to the merchant app, or another app)
 * is handed to the system and closes this page. Leaving with back before that counts as the user
 * cancelling: the broadcast "sdk_cancel_finish_action" carries the reminder text in "sdkremind".
 */
public class H5PayActivity extends Activity {

    public static final String ACTION_SDK_CANCEL = "sdk_cancel_finish_action";
    public static final String EXTRA_REMIND = "sdkremind";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    finish();
                } catch (ActivityNotFoundException e) {
                    // No app answers this link; stay on the page.
                }
                return true;
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url == null || url.isEmpty()) {
            cancel();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            cancel();
        }
    }

    private void cancel() {
        Intent intent = new Intent(ACTION_SDK_CANCEL);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_REMIND, "用户取消支付");
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
