/*
 * Hosts a payment page in a WebView and, when the page calls back through a JavaScript bridge,
 * asks the server whether the trade succeeded. The intent supplies the page: either a URL to load
 * (isNh) or raw HTML. It also supplies the order id that is used if the check fails. The bridge
 * method payicbc calls checkPayIsSuecess. On code 0 that method builds a PaySuccessModel from the
 * response and opens PaySuccess; on any other code it closes this screen and opens OrderDetails.
 * The WebView's back history drives both the close button and whether active_finish is shown.
 */
package com.torlador.app.view.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.order.OrderDetails;
import com.torlador.app.view.pay.bean.PaySuccessAddressModel;
import com.torlador.app.view.pay.bean.PaySuccessModel;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GhPayActivity extends AppCompatActivity {
    WebView gh_pay_ui;
    WebSettings mWebSettings;
    TextView pageTitle;
    ProgressBar pg1;
    ImageView active_finish, close;
    /**
     * True when payhtml is a URL to load; false when it is an HTML document rendered through
     * loadDataWithBaseURL.
     */
    boolean isNh;
    /**
     * Order id from the intent, -1 if absent; it is only passed on to OrderDetails when the
     * payment check fails.
     */
    int orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gh_pay);
        String payHtml = getIntent().getStringExtra("payhtml");
        isNh = getIntent().getBooleanExtra("isNh", false);
        orderId = getIntent().getIntExtra("orderid", -1);
        gh_pay_ui = (WebView) findViewById(R.id.gh_pay_ui);
        pageTitle = (TextView) findViewById(R.id.title);
        pg1 = (ProgressBar) findViewById(R.id.progressBar1);
        active_finish = (ImageView) findViewById(R.id.active_finish);
        close = (ImageView)findViewById(R.id.close);
        // Runs after findViewById so gh_pay_ui is set; the page starts loading here.
        initWebView(payHtml);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close steps back through the page history and only finishes the activity when
                // there is nothing to go back to, whereas active_finish always finishes.
                if (gh_pay_ui.canGoBack()){
                    gh_pay_ui.goBack();
                }else {
                    finish();
                }
            }
        });
        active_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initWebView(String payHtml) {
        mWebSettings = gh_pay_ui.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        gh_pay_ui.setWebViewClient(new WebViewClient());

        // Lets page scripts call torlador.payicbc(tradeNo).
        gh_pay_ui.addJavascriptInterface(new Js(this), "torlador");

        // 设置使用缓存
        mWebSettings.setCacheMode(mWebSettings.LOAD_DEFAULT);

        // 设置字体为100%
        mWebSettings.setTextZoom(100);

        gh_pay_ui.setWebChromeClient(new WebChromeClient() {
            //进度条
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    pg1.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    pg1.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    pg1.setProgress(newProgress);//设置进度值
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                pageTitle.setText(title);
                // Visibility of active_finish is refreshed on each title change: it is shown only
                // once there is back history, for example after leaving the first page.
                if(gh_pay_ui.canGoBack()){
                    active_finish.setVisibility(View.VISIBLE);
                }else{
                    active_finish.setVisibility(View.GONE);
                }
            }
        });
        // Without isNh the extra is HTML rendered with a null base URL, so relative links in it
        // have no page origin to resolve against.
        if (isNh) {
            gh_pay_ui.loadUrl(payHtml);
        } else {
            gh_pay_ui.loadDataWithBaseURL(null, payHtml, "text/html", "utf-8", null);
        }
    }

    public class Js {
        private Context context;

        public Js(Context mContext) {
            context = mContext;
        }

        @JavascriptInterface
        public void payicbc(String tradeNo) {
            // An empty trade number from the page falls back to the value stored under tradeNo in
            // SPUtils, or to an empty string if none was saved. Bridge calls arrive on a WebView
            // thread, not the UI thread.
            if (tradeNo.equals("")) {
                tradeNo = (String) SPUtils.getInstance().get("tradeNo", "");
            }
            checkPayIsSuecess(tradeNo);
        }

    }

    public void checkPayIsSuecess(final String tradeNo) {
        Request.getInstance().checkOrderIsSuecess(this, tradeNo, "", new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                // Code 0 requires data to hold delivery, id, amt and an address object with
                // address, cnee, cneeMobilePhone and name; any missing key makes the JSONObject
                // getters throw JSONException.
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject address = data.getJSONObject("address");

                    PaySuccessAddressModel paySuccessAddressModle = new PaySuccessAddressModel();
                    PaySuccessModel paySuccessModel = new PaySuccessModel();

                    paySuccessModel.setDelivery(data.getString("delivery"));
                    paySuccessModel.setId(data.getInt("id"));
                    paySuccessAddressModle.setAddress(address.getString("address"));
                    paySuccessAddressModle.setCnee(address.getString("cnee"));
                    paySuccessAddressModle.setCneeMobilePhone(address.getString("cneeMobilePhone"));
                    paySuccessAddressModle.setName(address.getString("name"));
                    paySuccessModel.setPaySuccessAddressModle(paySuccessAddressModle);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // PaySuccess reads the amount as a double from the extras bundle and the model
                    // as a Serializable under data.
                    bundle.putDouble("amount", data.getDouble("amt"));
                    intent.putExtras(bundle);
                    intent.putExtra("data", paySuccessModel);
                    intent.setClass(GhPayActivity.this, PaySuccess.class);
                    GhPayActivity.this.startActivityForResult(intent, 24);
                } else {
                    // Any other code finishes this screen, opens OrderDetails with orderId (-1 if
                    // none was given) and shows the server message.
                    GhPayActivity.this.finish();
                    Intent intent = new Intent(GhPayActivity.this, OrderDetails.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderid", orderId);
                    intent.putExtras(bundle);
                    GhPayActivity.this.startActivity(intent);
                    com.torlador.app.utils.T.showToast(msg);
                }

            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass still sees every key. For Back, however, the activity always sets result
        // 71, finishes, and returns false whatever super returned.
        boolean handled = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GhPayActivity.this.setResult(71);
            finish();
            return false;
        } else {
            return handled;
        }
    }


}
