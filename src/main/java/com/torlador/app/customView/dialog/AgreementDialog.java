/*
 * Presents the privacy agreement gate: an embedded WebView loads the agreement page, and the user
 * either accepts, which records consent and hands control to gotoMainAcitivity, or declines, which
 * closes the host task's activities. onCreate binds the views and listeners before building the
 * WebView, so a construction failure can already use the fallback text view. Any WebView
 * construction error or main-frame load error swaps the page for a tappable fallback text that
 * opens the page outside the dialog. gotoAgreeBtn hides part1 and last_agree and shows part2, with
 * the page or the fallback.
 */
package com.torlador.app.customView.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nbcb.cashier.NbcbCashierMgr;
import com.torlador.app.BaseApplication;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.order.WebViewActivity;

public abstract class AgreementDialog extends Dialog {
    private LinearLayout part1, part2, last_agree;
    private Button gotoAgreeBtn, notBtn, exitBtn, not_btn, btn;
    private ImageView isAgree;
    /**
     * Flipped on each tap of clickAgreement to swap the isAgree image between the two checkbox
     * drawables.
     */
    private boolean isClickAgreement = false;
    private TextView ageement;

    /**
     * Set on the first accept tap, so repeated taps cannot run the SDK init, the preference writes
     * or gotoMainAcitivity again.
     */
    private boolean accepted;

    private WebView webView;
    private FrameLayout webViewContainer;
    private TextView privacyFallbackText;
    /**
     * Latches once the page has failed, and is reset only when initWebView starts. It keeps the
     * fallback setup to a single run and tells gotoAgreeBtn which view to show.
     */
    private boolean privacyLoadFailed;

    private LinearLayout clickAgreement;

    /**
     * Holds the Activity when the dialog is built from one, otherwise null; exitApplication then
     * falls back to getOwnerActivity.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final Activity hostActivity;

    public AgreementDialog(@NonNull Context context) {
        super(context, R.style.PrivacyAgreementDialog);
        hostActivity = context instanceof Activity ? (Activity) context : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_dialog);

        initView();
        initBind();

        // Runs after initView, so webViewContainer and privacyFallbackText already exist when a
        // construction failure calls showPrivacyLoadFailure.
        initWebView();
    }

    private void initView() {
        last_agree = findViewById(R.id.last_agree);
        not_btn = findViewById(R.id.not_btn);
        webViewContainer = findViewById(R.id.webViewContainer);
        privacyFallbackText = findViewById(R.id.privacyFallbackText);
        clickAgreement = findViewById(R.id.clickAgreement);
        isAgree = findViewById(R.id.isAgree);
        btn = findViewById(R.id.btn);
        ageement = findViewById(R.id.ageement);
        part1 = findViewById(R.id.part1);
        exitBtn = findViewById(R.id.exit_btn);
        gotoAgreeBtn = findViewById(R.id.goto_agree_btn);
        part2 = findViewById(R.id.part2);
        notBtn = findViewById(R.id.not_btn);

        ageement.setText(Html.fromHtml("您可再次阅读<font color='#008FD7'>《示例商城隐私协议》</font>，如果同意我的整促内容后，您可继续使用示例商城"));
    }

    private void initWebView() {
        final String url = Constant.M_BASE + "/html/about/agreement.html";
        privacyLoadFailed = false;

        try {
            // Built with the application context instead of the dialog's context, so the WebView
            // does not hold the Activity.
            webView = new WebView(getContext().getApplicationContext());
            webView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    showPrivacyLoadFailure(url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Errors on subresources such as images or scripts are ignored; only a failed
                    // page load triggers the fallback.
                    if (request.isForMainFrame()) {
                        showPrivacyLoadFailure(url);
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    // A status of 400 or more on the page itself, for example 404 or 500, counts
                    // as a failure; the same codes on subresources do not.
                    if (request.isForMainFrame() && errorResponse.getStatusCode() >= 400) {
                        showPrivacyLoadFailure(url);
                    }
                }
            });
            webViewContainer.addView(webView);
            webViewContainer.setVisibility(View.VISIBLE);
            privacyFallbackText.setVisibility(View.GONE);
            // The load starts only after the view is attached and visible; failures arrive later
            // through the WebViewClient callbacks.
            webView.loadUrl(url);
        } catch (Throwable e) {
            Log.w("AgreementDialog", "Privacy WebView init failed", e);
            webView = null;
            showPrivacyLoadFailure(url);
        }
    }

    private void showPrivacyLoadFailure(final String url) {
        // Several error callbacks can fire for one load; the flag makes the view swap and listener
        // setup happen only once.
        if (privacyLoadFailed) return;
        privacyLoadFailed = true;

        webViewContainer.setVisibility(View.GONE);
        privacyFallbackText.setVisibility(View.VISIBLE);
        privacyFallbackText.setText(Html.fromHtml("隐私协议加载失败，请点击<font color='#008FD7'>《示例商城隐私协议》</font>查看完整内容"));
        // Tapping the fallback opens the same URL outside the dialog through openPrivacyUrl.
        privacyFallbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyUrl(url);
            }
        });
    }

    private void initBind() {
        clickAgreement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isClickAgreement = !isClickAgreement;
                if (isClickAgreement) {
                    isAgree.setImageResource(R.drawable.hecked_icon_go);
                } else {
                    isAgree.setImageResource(R.drawable.hecked_icon_kon);
                }
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (accepted) {
                    return;
                }
                accepted = true;

                // The application context is preferred, and BaseApplication's context is used only
                // when it is null.
                Context appContext = getContext().getApplicationContext();
                if (appContext == null) {
                    appContext = BaseApplication.Companion.getContext();
                }

                // The cashier SDK is initialised only below API 31; a failure there is logged and
                // does not block acceptance.
                if (Build.VERSION.SDK_INT < 31) {
                    try {
                        NbcbCashierMgr.getInstance().init(appContext, "YOUR_NBCB_APP_ID");
                    } catch (Throwable e) {
                        Log.w("AgreementDialog", "NbcbCashierMgr init failed", e);
                    }
                }

                // Both flags are written before gotoMainAcitivity, so the stored consent is
                // already in place when the subclass continues.
                SPUtils.getInstance().put("openAgreementDialog", false);
                SPUtils.getInstance().put("hasAgreedPrivacy", true);
                gotoMainAcitivity();
            }
        });
        // not_btn and notBtn are found by the same id, R.id.not_btn, so this listener belongs to
        // that one view.
        not_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitApplication();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitApplication();
            }
        });
        gotoAgreeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                part1.setVisibility(View.GONE);
                part2.setVisibility(View.VISIBLE);
                last_agree.setVisibility(View.GONE);

                // Repeats the choice made during loading, so part2 shows the page when the WebView
                // exists and has not failed, and the fallback text otherwise.
                if (webView != null && !privacyLoadFailed) {
                    webViewContainer.setVisibility(View.VISIBLE);
                    privacyFallbackText.setVisibility(View.GONE);
                } else {
                    webViewContainer.setVisibility(View.GONE);
                    privacyFallbackText.setVisibility(View.VISIBLE);
                }
            }
        });
        ageement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rebuilds the same address that initWebView loads.
                String url = Constant.M_BASE + "/html/about/agreement.html";
                openPrivacyUrl(url);
            }
        });
    }

    private void exitApplication() {
        dismiss();
        // Prefers the Activity captured at construction, then the owner Activity; with neither,
        // only the dialog closes.
        Activity activity = hostActivity != null ? hostActivity : getOwnerActivity();
        if (activity != null) {
            // finishAffinity finishes this Activity and every Activity below it in the task that
            // shares its affinity.
            activity.finishAffinity();
        }
    }

    private void openPrivacyUrl(final String url) {
        try {
            // Tries an external handler such as a browser first, and returns on success, so
            // WebViewActivity is used only when that start throws.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(intent);
            return;
        } catch (Throwable ignore) {
        }

        try {
            // Opens the URL in WebViewActivity through the "url" extra; if this also throws, the
            // error is only logged.
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", url);
            getContext().startActivity(intent);
        } catch (Throwable e) {
            Log.w("AgreementDialog", "Open privacy url failed", e);
        }
    }

    /**
     * Called at most once per dialog, after consent is stored; the subclass moves on and decides
     * whether to dismiss.
     */
    public abstract void gotoMainAcitivity();
}
