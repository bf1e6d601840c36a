/*
 * Shows a web page whose URL comes from the "url" extra, sending the stored token and
 * deliverSiteId as request headers on the load. The title bar text follows the page title reported
 * by the WebChromeClient, and the close icon finishes the activity.
 */
package com.torlador.app.view.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class CardCommonWebViewActivity extends AppCompatActivity {

    String url;
    WebView webView;
    /**
     * Headers sent with loadUrl; initWebView builds them from SPUtils, passing "" as the default
     * for both keys.
     */
    Map<String, String> header;
    private RelativeLayout loginTitle;
    private ImageView loginClose;
    private TextView titlebox;
    private View line;
    private WebSettings mWebSettings;
    String activeName;
    String num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_common_web_view);
        url = getIntent().getStringExtra("url");
        // initView must come before initWebView, which uses webView and titlebox.
        initView();
        initWebView();
        initBind();
    }


    private void initBind() {
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView() {
        header = new HashMap<>();
        header.put("token", (String) SPUtils.getInstance().get("token",""));
        // deliverSiteId is converted with String.valueOf rather than cast, so a stored value that
        // is not a String still becomes text.
        header.put("deliverSiteId", String.valueOf(SPUtils.getInstance().get("deliverSiteId","")));
        mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url, header);
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);     // 设置缓冲大小，10M
        webView.addJavascriptInterface(new JsFun(), "torlador");// JS调用java方法
        // 设置WebView的缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setTextZoom(100);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override//获取网页的标题
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Null titles are skipped, so the title bar keeps its previous text.
                if (title != null) {
                    titlebox.setText(title);
                }
            }
        });

    }

    public class JsFun {
    }


    private void initView() {
        webView = (WebView) findViewById(R.id.webView);
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        titlebox = (TextView) findViewById(R.id.title);
        line = (View) findViewById(R.id.line);
    }
}
