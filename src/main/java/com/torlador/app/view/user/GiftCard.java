/*
 * Shows a gift-card web page in a WebView created in code. The page is loaded from the "url" extra
 * with the token and deliverSiteId headers taken from SPUtils. The page reaches native screens
 * through a JavaScript bridge named "torlador", whose methods open the card order, order details,
 * card binding or a generic web view. The WebView is added to the ll container only after the
 * title bar's first layout pass, and the page reloads whenever the activity restarts.
 */
package com.torlador.app.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.utils.Log;
import com.torlador.app.R;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.order.CardOrderConfirm;
import com.torlador.app.view.order.OrderDetails;

import java.util.HashMap;
import java.util.Map;

public class GiftCard extends AppCompatActivity {

    ImageView login_close;
    TextView use_instruct;
    /**
     * Request headers for the page load, keyed "token" and "deliverSiteId".
     */
    Map<String, String> header;
    String token;

    RelativeLayout login_title;
    LinearLayout ll;
    WebView webView;
    WebSettings mWebSettings;
    private String url = "";
    int statusBarHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card);

        initView();
        initWebView();
        initBind();

    }




    private void initBind() {
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        use_instruct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The usage-instructions link always opens this fixed page in
                // CardCommonWebViewActivity under the "url" extra.
                intent.putExtra("url", "https://m.shop.example/html/giftcard/index.html");
                intent.setClass(GiftCard.this, CardCommonWebViewActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from a stopped state, for example after a screen opened from the bridge,
        // reloads the page so it shows fresh data.
        webView.reload();
    }

    private void initWebView() {

        // The token defaults to "" when none is stored. deliverSiteId is turned into a string with
        // String.valueOf, so it works whatever type was stored.
        token = (String) SPUtils.getInstance().get("token","");
        header = new HashMap<String, String>();
        header.put("token",token);
        header.put("deliverSiteId",String.valueOf(SPUtils.getInstance().get("deliverSiteId","")));
        webView = new WebView(this);
        //得到webView的设置项信息
        mWebSettings = webView.getSettings();

        mWebSettings.setJavaScriptEnabled(true);
        url = getIntent().getStringExtra("url");
        // The headers are passed with this load call. The URL is whatever the launching intent
        // supplied under "url".
        webView.loadUrl(url,header);

        //缓存
        webView.getSettings().setAppCacheMaxSize(1024*1024*10);
        // Page scripts call the methods of JsFun marked @JavascriptInterface through
        // window.torlador, for example torlador.addSubmit(12).
        webView.addJavascriptInterface(new JsFun(),"torlador");
        WebSettings ws = webView.getSettings();
        //默认缓存模式
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        //支持viewport
        mWebSettings.setUseWideViewPort(true);
        //内容缩放至屏幕宽度
        mWebSettings.setLoadWithOverviewMode(true);
        // Fixing the text zoom at 100 keeps the page's text size from following the system
        // font-size setting.
        webView.getSettings().setTextZoom(100);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        getResources().getDisplayMetrics();

        //标题栏布局完成后再加入webView
        login_title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e("测试：",login_title.getMeasuredHeight()+"");
                Log.e("测试webView：",webView.getMeasuredHeight()+"");
                ll.addView(webView);
                login_title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


    }

    private void initView() {
        use_instruct = (TextView) findViewById(R.id.use_instruct);
        login_close = (ImageView) findViewById(R.id.login_close);
        use_instruct = (TextView)findViewById(R.id.use_instruct);
        ll = (LinearLayout)findViewById(R.id.ll);
        login_title = (RelativeLayout) findViewById(R.id.login_title);
    }

    /**
     * The bridge methods are called from a WebView thread, not the main thread, and each one only
     * builds an Intent and starts an activity.
     */
    public class JsFun{
        @JavascriptInterface
        public void addSubmit(int cardId){
            Intent intent=new Intent();
            // CardOrderConfirm receives the card id as an int extra under "cardId".
            intent.putExtra("cardId",cardId);
            intent.setClass(GiftCard.this,CardOrderConfirm.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void openUrl(String url){
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.setClass(GiftCard.this, CardCommonWebViewActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void order(int orderId){
            Intent intent=new Intent();
            Bundle bundle=new Bundle();
            // OrderDetails reads the id from the bundle under the lowercase key "orderid".
            bundle.putInt("orderid",orderId);
            intent.putExtras(bundle);
            intent.setClass(GiftCard.this, OrderDetails.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void exchangeGiftCard(){
            startActivity(new Intent(GiftCard.this,BindCardActivity.class));
        }
        @JavascriptInterface
        public int getWebViewHeight(int webHeight){
             return webHeight;
        }


    }

}
