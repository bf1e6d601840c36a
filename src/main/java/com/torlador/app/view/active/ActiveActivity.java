package com.torlador.app.view.active;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.event.ActiveCartCountEvent;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.utils.Js;
import com.torlador.app.utils.SPUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * Generic activity (H5) page: loads activeUrl with the user's token and delivery site as headers
 * and hosts the "torlador" Js bridge, so the page can open app screens, pay, scan or leave with
 * Js.back() (result 1003, awaited by Pay). activeName is the title until the page gives its own;
 * num "a" marks the red-packet page, which reports result 68 when closed (MainActivity counts
 * the taps). An add-to-cart inside the page (ActiveCartCountEvent) is passed on to the cart badge.
 */
public class ActiveActivity extends RxAppCompatActivity {

    /** Js.scan starts the scanner under this code and stores the page callback as "qcodeCb". */
    private static final int REQUEST_QRCODE = 1;
    /**
     * Js.scan asks for the camera under this code when it is not granted yet; Js.cameraPermission
     * only asks, under 2, and opens nothing.
     */
    private static final int REQUEST_CAMERA = 3;
    /** Js.login starts Login under this code; the page is reloaded with the new token. */
    private static final int REQUEST_LOGIN = 51;

    private WebView webView;
    private TextView titlebox;
    private ImageView loginClose;
    private ProgressBar progress;
    private String activeUrl;
    private String activeName;
    private String num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activeUrl = extras.getString("activeUrl");
            activeName = extras.getString("activeName");
            num = extras.getString("num");
        }
        webView = (WebView) findViewById(R.id.webView);
        titlebox = (TextView) findViewById(R.id.title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        progress = (ProgressBar) findViewById(R.id.progress);
        titlebox.setText(activeName == null ? "" : activeName);
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        initWebView();
        RxBus.Companion.getDefault().toObservable(ActiveCartCountEvent.class)
                .compose(this.<ActiveCartCountEvent>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<ActiveCartCountEvent>() {
                    @Override
                    public void call(ActiveCartCountEvent event) {
                        RxBus.Companion.getDefault().post(new CartCountEvent((int) SPUtils.getInstance().get("shoppingcart_count", 0), false, -1));
                    }
                });
        if (TextUtils.isEmpty(activeUrl)) {
            finish();
            return;
        }
        webView.loadUrl(activeUrl, headers());
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setTextZoom(100);
        webView.addJavascriptInterface(new Js(this, webView), "torlador");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (isActiveHost(url) && (url.startsWith("https://") || !activeUrl.startsWith("https://"))) {
                        view.loadUrl(url, headers());
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }
                // tel:, weixin:, alipays: and the like belong to other apps.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                } catch (RuntimeException ignored) {
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                progress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A given name wins; otherwise the page title (not a bare address) is shown.
                if (TextUtils.isEmpty(activeName) && title != null && !title.startsWith("http")) {
                    titlebox.setText(title);
                }
            }
        });
    }

    private boolean isActiveHost(String url) {
        String host = android.net.Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(android.net.Uri.parse(activeUrl).getHost());
    }

    private Map<String, String> headers() {
        Map<String, String> header = new HashMap<>();
        header.put("token", (String) SPUtils.getInstance().get("token", ""));
        header.put("deliverSiteId", String.valueOf(SPUtils.getInstance().get("deliverSiteId", "")));
        return header;
    }

    /** Leaves the page; the red-packet page tells MainActivity it was opened (result 68). */
    private void close() {
        if ("a".equals(num)) {
            setResult(68);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QRCODE && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                String result = bundle.getString(CodeUtils.RESULT_STRING);
                String cb = (String) SPUtils.getInstance().get("qcodeCb", "");
                if (!TextUtils.isEmpty(cb) && result != null) {
                    webView.loadUrl("javascript:" + cb + "('" + result.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25") + "')");
                }
            }
        } else if (requestCode == REQUEST_LOGIN) {
            // The page reads the token from the request headers, so it is loaded again.
            String current = webView.getUrl();
            String page = current != null ? current : activeUrl;
            webView.loadUrl(page, isActiveHost(page) ? headers() : new HashMap<String, String>());
        }
    }

    /** The camera was granted for a scan the page asked for: the scanner opens now. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_QRCODE);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.removeJavascriptInterface("torlador");
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
