/*
 * Sets up the full-screen portrait one-key login page on the phone-number auth helper, activity
 * and context held by the base class. configAuthPage does three things in order. It installs a
 * listener for taps on the page's built-in controls. It clears earlier custom views and registers
 * a layout whose four images forward taps to the OnOneKeyClickListerner given to the constructor.
 * It then applies the page's colours, texts, sizes, animations and orientation through one
 * AuthUIConfig.
 */
package com.torlador.app.view.login.onekeyLogin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.torlador.app.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全屏竖屏样式
 *
 */

public class FullPortConfig extends BaseUIConfig {

    /**
     * Tag for the log messages written by the click listener below.
     */
    private final String TAG = "全屏竖屏样式";
    /**
     * Called without a null check from the custom layout's image taps, so it must be non-null by
     * the time the page is shown.
     */
    private OnOneKeyClickListerner onOneKeyClickListerner;
    public FullPortConfig(final Activity activity, PhoneNumberAuthHelper authHelper, OnOneKeyClickListerner onOneKeyClickListerner ) {
        super(activity, authHelper);
        this.onOneKeyClickListerner = onOneKeyClickListerner;
    }

    @Override
    public void configAuthPage() {
        // The helper reports taps on its own controls here, each with an event code and an
        // optional JSON payload.
        mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                JSONObject jsonObject;
                try {
                    // An empty payload leaves jsonObject null. Text that fails to parse becomes an
                    // empty object, so the opt lookups return false or "" instead of throwing.
                    if (!TextUtils.isEmpty(jsonObj)) {
                        jsonObject = new JSONObject(jsonObj);
                    } else {
                        jsonObject = null;
                    }
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }
                // Codes not listed fall to default and are ignored. Most listed branches only log,
                // reading fields such as isChecked, name and url from the payload.
                switch (code) {
                    case "700001":
                        Log.e(TAG, "点击了授权页默认切换其他登录方式");
                        break;
                    case "700003":
                        Log.e(TAG, "checkbox状态变为" + jsonObject.optBoolean("isChecked"));
                        break;
                    case "700004":
                        Log.e(TAG, "点击协议，name: " + jsonObject.optString("name") + ", url:" + jsonObject.optString("url"));
                        break;
                    case "700002":
                        // The toast appears unless the payload's isChecked is true. A missing key
                        // reads as false, so an empty object also shows it.
                        if (!jsonObject.optBoolean("isChecked")) {
                            Toast.makeText(mContext, R.string.custom_toast, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "700000":
                        Log.e(TAG, "点击了授权页默认返回按钮");
                        // The auth page is closed first and then the hosting activity is finished,
                        // so the user leaves this login screen entirely.
                        mAuthHelper.quitLoginPage();
                        mActivity.finish();
                        break;
                    default:
                        break;
                }
            }
        });

        // Both kinds of registered custom views are cleared before adding, so calling
        // configAuthPage again registers only this layout.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.other_login_mothed_layout, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // Each image is used without a null check, so its id must resolve in the
                        // layout at this point or setOnClickListener fails.
                        ImageView imgOne = (ImageView) findViewById(R.id.login_weixin);
                        imgOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                onOneKeyClickListerner.wxLogin();
                            }
                        });

                        ImageView imgTwo = (ImageView) findViewById(R.id.login_alipay);
                        imgTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onOneKeyClickListerner.zfbLogin();
                            }
                        });
                        ImageView ImgThree = (ImageView) findViewById(R.id.login_account);
                        ImgThree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onOneKeyClickListerner.accountLogin();
                            }
                        });

                        ImageView ImgFour = (ImageView) findViewById(R.id.psw_login);
                        ImgFour.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // quitLoginPage runs before back(), so the page is dismissed first
                                // and the listener then handles navigation.
                                mAuthHelper.quitLoginPage();
                                onOneKeyClickListerner.back();
                            }
                        });
                    }
                }).build());

        // 授权页屏幕方向
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // Only on API 26 exactly, SCREEN_ORIENTATION_BEHIND makes the page take the orientation of
        // the activity beneath it instead of requesting sensor portrait. All other levels keep
        // sensor portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }

        // The settings take effect only after create() builds the config and it is passed to the
        // helper. Color.parseColor throws IllegalArgumentException on a malformed colour string.
        // The Y offsets grow from the logo (90) to the slogan (234) to the privacy text (330).
        // Sizes with a Dp suffix name their unit in the setter.
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                // 应用私有协议一
                .setAppPrivacyOne("《服务协议》", "https://m.shop.example/html/about/agreement.html")
                .setAppPrivacyColor(Color.GRAY, 0xFF002E00)
                .setSwitchAccHidden(true)
                .setLogBtnToastHidden(true)
                .setStatusBarColor(Color.parseColor("#ffffff"))
                .setStatusBarUIFlag( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN )

                .setNavColor(Color.parseColor("#ffffff"))
                .setNavText("欢迎登录示例商城")
                .setLightColor( true )
                .setWebNavTextSizeDp( 20 )
                .setLogoHeight( 80 )
                .setLogoWidth( 80 )
                .setLogBtnMarginLeftAndRight( 10 )
                .setSwitchAccHidden( true )
                .setLogoOffsetY( 90 )
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setPrivacyOffsetY( 330 )
                // 协议文字居左
                .setProtocolGravity( Gravity.LEFT )
                .setAppPrivacyColor( Color.parseColor("#999999"),  Color.parseColor("#00BFFF"))
                .setPrivacyTextSize( 12 )
                .setWebNavColor( Color.parseColor("#ffffff") )
                .setNumberSizeDp( 26 )
                .setSloganOffsetY( 234 )
                .setSloganTextSizeDp( 12 )
                .setSloganTextColor( Color.parseColor("#999999") )
                .setLogBtnHeight( 46 )
                .setLogBtnText( "本机号码一键登录" )
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")

                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")

                .setPageBackgroundPath("page_background_color")
                .setLogoImgPath("login_logo")
                .setLogBtnBackgroundPath("login_btn_bg")

                .setScreenOrientation(screenOrientation)
            .create());
    }
}
