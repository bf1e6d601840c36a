/*
 * Runs a phone-number one-key sign-in screen. onCreate builds the auth SDK token listener, the
 * auth-page button callbacks and the page config in that order, then requests a login token right
 * away. A token success stores the token, and onKeyLogin exchanges it with the server; the reply
 * is written to SPUtils and announced over RxBus before the activity closes. A token failure
 * either closes the screen or falls back to LoginB. RxBus events from elsewhere can restart token
 * fetching or hide the SDK's loading state, and checkCancel and aliToken carry state from those
 * handlers into the server call.
 */
package com.torlador.app.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.common.LoginUtils;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.HomeLocation;
import com.torlador.app.event.HomeRefreshEvent;
import com.torlador.app.event.HomeShowEvent;
import com.torlador.app.event.OpenService;
import com.torlador.app.event.RequestLoginCancelEvent;
import com.torlador.app.event.RequestLoginEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.WxLoginEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.login.onekeyLogin.BaseUIConfig;
import com.torlador.app.view.login.onekeyLogin.OnOneKeyClickListerner;
import com.torlador.app.view.user.MyCoupon;
import com.torlador.app.view.user.OnekeyAccountCancelDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class Login extends RxAppCompatActivity {

    /**
     * Request code for the LoginB fallback; onActivityResult closes this screen only when that
     * request comes back with result 101.
     */
    private static final int REQUEST_CODE = 100;
    // 进度框
    private Loading_view loadingView;
    private EditText username;
    private EditText psw;
    private TextView find_psw;
    private TextView reg;
    private Button find_get_reg_code;
    private Button login_btn;
    private TextView test_button;
    private ImageView login_close;
    private ImageView login_weixin;
    private ImageView login_qq;
    private ImageView login_alipay;
    private BaseUIConfig mUIConfig;
    private LoginUtils loginUtils;
    private String nickname;
    private String sex;
    private String avatarUrl;
    private TokenResultListener mCheckListener;
    private boolean sdkAvailable = true;

    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    private OnekeyAccountCancelDialog onekeyAccountCancelDialog;
    /**
     * Set by the token listener on success; onKeyLogin reads this field rather than taking a
     * parameter, so it must be assigned before that call.
     */
    private String aliToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingView = new Loading_view(this, R.style.CustomDialog);
        ActivityManager.getScreenManager().pushActivity(this);
        // Subscription is dropped at DESTROY through bindUntilEvent; only an event code of 2 shows
        // a toast, and other codes are ignored here.
        RxBus.Companion.getDefault().toObservable(WxLoginEvent.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe((o) -> {
            WxLoginEvent event = (WxLoginEvent) o;
            if (event.getCode() == 2) {
                Toast.makeText(getApplicationContext(), "微信认证失败", Toast.LENGTH_SHORT).show();
            }
        });
        // Must run before BaseUIConfig.init, which receives the mPhoneNumberAuthHelper created
        // inside sdkInit.
        sdkInit("YOUR_AUTH_SDK_SECRET");
        // Creates onOneKeyClickListerner before it is handed to BaseUIConfig.init; reversing these
        // two calls would pass null.
        initClickListern();
        mUIConfig = BaseUIConfig.init(0, this, mPhoneNumberAuthHelper, onOneKeyClickListerner);
        // Needs mUIConfig already assigned, because the true flag calls configAuthPage on it.
        oneKeyLogin(true);
        // loginUtils is read only from button callbacks, which fire after onCreate returns, so
        // setting it after the token request is enough.
        loginUtils = LoginUtils.getInstance().initLoginUtils(mUIConfig, this);
        // Resets checkCancel to 0 so the next server call sends 0 instead of the initial 1, asks
        // for a fresh token with a 5000 ms timeout, then closes the auth page currently shown.
        RxBus.Companion.getDefault().toObservable(RequestLoginEvent.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe((o) -> {
            checkCancel = 0;
            getLoginToken(5000);
            if (mUIConfig != null) {
                mUIConfig.mAuthHelper.quitLoginPage();
            }
        });
        RxBus.Companion.getDefault().toObservable(RequestLoginCancelEvent.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe((o) -> {
            if (mUIConfig != null) {
                mUIConfig.mAuthHelper.hideLoginLoading();
            }
        });
    }

    private OnOneKeyClickListerner onOneKeyClickListerner;

    /**
     * Builds the callbacks the SDK auth page invokes; they must exist before BaseUIConfig.init
     * reads them. Back returns result 20 to the caller, WeChat and Alipay go through LoginUtils,
     * and the two account options open their activities without waiting for a result.
     */
    private void initClickListern() {
        onOneKeyClickListerner = new OnOneKeyClickListerner() {
            @Override
            public void back() {
                Log.e("返回", "返回");
                setResult(20);
                finish();
            }

            @Override
            public void wxLogin() {
                Log.e("微信登录", "微信登录");
                loginUtils.wxLogin();
            }

            @Override
            public void accountLogin() {
                Log.e("账号登录", "账号登录");
                Intent intent = new Intent(Login.this, LoginB.class);
                startActivity(intent);
            }

            @Override
            public void zfbLogin() {
                Log.e("支付宝登录", "支付宝登录");
                loginUtils.aLiLogin(1);
            }

            @Override
            public void pswLogind() {
                Log.e("密码登录", "密码登录");
                Intent intent = new Intent(Login.this, AccountLogin.class);
                startActivity(intent);
            }
        };
    }

    /**
     * Fetches the helper with the shared token listener, optionally configures the auth page, then
     * starts a token request whose result arrives asynchronously in mTokenResultListener.
     */
    private void oneKeyLogin(boolean btnClick) {
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), mTokenResultListener);
        if (btnClick) {
            mUIConfig.configAuthPage();
        }
        getLoginToken(5000);
    }

    /**
     * 获取授权信息
     */
    public void getLoginToken(final int timeOut) {
        // timeOut is passed straight to the SDK; every caller in this class uses 5000.
        mPhoneNumberAuthHelper.getLoginToken(this, timeOut);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the LoginB fallback started from onTokenFailed uses REQUEST_CODE; other codes, such
        // as 103 from the account dialog, fall through with no action.
        if (requestCode == REQUEST_CODE && resultCode == 101) {
            if (mUIConfig != null) {
                mUIConfig.setLoginPageClose();
            }
            finish();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another activity clears any loading indicator left on the auth page.
        if (mUIConfig != null) {
            mUIConfig.mAuthHelper.hideLoginLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes both the SDK auth page and this activity with result 20; the super handler
        // is not invoked for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(20);
            if (mUIConfig != null) {
                mUIConfig.setLoginPageClose();
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化
     *
     * @param info 认证 SDK 密钥
     */
    public void sdkInit(String info) {
        // One listener serves every token request; outcomes are told apart by parsing the SDK's
        // JSON string into a TokenRet and comparing its code.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    final TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600001".equals(tokenRet.getCode())) {
                        // 唤起授权页成功
                        Log.e("TAG", "唤起授权页成功：" + s);
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        // 获取token成功，用该token进行一键登录
                        Log.e("获取token成功", "获取token成功：" + tokenRet.getToken());
                        // The token is stored before onKeyLogin runs because that method reads
                        // aliToken.
                        aliToken = tokenRet.getToken();
                        onKeyLogin();
                    }
                } catch (Exception e) {
                    // Malformed JSON, or an exception while starting the server call, is only
                    // printed and the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Log.e("获取token失败", "获取token失败：" + s);
                try {
                    final TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("700000".equals(tokenRet.getCode())) {
                        // 用户取消时关闭授权页
                        setResult(20);
                        if (mUIConfig != null) {
                            mUIConfig.setLoginPageClose();
                        }
                        finish();
                    } else {
                        // 失败的时候切换到其他登录方式
                        Toast.makeText(getApplicationContext(), "一键登录失败切换到其他登录方式", Toast.LENGTH_SHORT).show();
                        // Started for result so that onActivityResult can finish this screen when
                        // LoginB returns 101.
                        Intent intent = new Intent(Login.this, LoginB.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after either branch, including after an exception, so this listener gets no
                // further SDK callbacks once a failure has arrived.
                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        };
        // info is the SDK secret passed in from onCreate; reporter logging is switched on before
        // it is set.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener);
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        mPhoneNumberAuthHelper.setAuthSDKInfo(info);
    }

    /**
     * Starts at 1 and is set to 0 only by a RequestLoginEvent; its current value is sent with
     * every one-key login request.
     */
    int checkCancel = 1;

    //一键登录
    private void onKeyLogin() {
        // Falls back to an empty push token when none has been stored.
        String pushToken = (String) SPUtils.getInstance().get("pushToken", "");
        Request.getInstance().oneKeyLogin(this, aliToken, pushToken, checkCancel, new CommonCallback() {
            @Override
            public void onSuccess(String json, int code, String msg) throws JSONException {
                Log.e("一键登录", json);
                // Code 0 stores the session and closes; -9 opens the account cancel dialog with
                // the server message; any other code leaves the auth page open, hides its loading
                // and shows the message.
                if (code == 0) {
                    Toast.makeText(Login.this, "登录成功", Toast.LENGTH_SHORT).show();
                    // Each getString, getInt or getJSONObject below throws JSONException if its
                    // key is missing, which stops the remaining steps, so later keys are not
                    // stored and the screen is not closed.
                    JSONObject object = new JSONObject(json).getJSONObject("data");
                    JSONArray addresslist = object.getJSONArray("addresslist");
                    String token = object.getString("token");
                    SPUtils.init(Login.this, "LOGIN");
                    SPUtils.getInstance().put("LOGIN", true);
                    com.belsatec.app.net.MymSession.save(object);
                    SPUtils.getInstance().put("memberid", object.getInt("memberid"));
                    SPUtils.getInstance().put("nickname", object.getString("nickname"));
                    SPUtils.getInstance().put("mobilephone", object.getString("mobilephone"));
                    SPUtils.getInstance().put("token", object.getString("token"));
                    SPUtils.getInstance().put("job", object.getString("job"));
                    SPUtils.getInstance().put("location", object.getString("location"));
                    SPUtils.getInstance().put("inviteQrCodeUrl", object.getString("inviteQrCodeUrl"));
                    SPUtils.getInstance().put("gender", object.getString("gender"));
                    SPUtils.getInstance().put("avatarUrl", object.getString("avatarUrl"));
                    SPUtils.getInstance().put("shoppingcart_count", object.getInt("shoppingcart_count"));
                    SPUtils.getInstance().put("birthday", object.getString("birthday"));

                    // The invite object is required; its four fields are stored under separate
                    // invite keys.
                    JSONObject invite = object.getJSONObject("invite");
                    SPUtils.getInstance().put("inviteUrl", invite.getString("url"));
                    SPUtils.getInstance().put("inviteIcon", invite.getString("icon"));
                    SPUtils.getInstance().put("inviteTitle", invite.getString("title"));
                    SPUtils.getInstance().put("inviteImage", invite.getString("image"));

                    // Each address flagged isdefault is written and announced. With two flagged
                    // addresses, two HomeRefreshEvents are posted and the stored keys end with the
                    // second one's values; an empty list leaves the earlier location keys as they
                    // were.
                    if (addresslist.length() > 0) {
                        for (int i = 0; i < addresslist.length(); i++) {
                            JSONObject address = addresslist.getJSONObject(i);
                            boolean aDefault = address.getBoolean("isdefault");
                            if (aDefault) {
                                String name = address.getString("name");
                                String longitude = address.getString("longitude");
                                String latitude = address.getString("latitude");
                                String deliverSiteId = address.getString("deliverSiteId");
                                SPUtils.getInstance().put("address_name", name);
                                SPUtils.getInstance().put("longitude", longitude);
                                SPUtils.getInstance().put("latitude", latitude);
                                SPUtils.getInstance().put("deliverSiteId", deliverSiteId);
                                RxBus.Companion.getDefault().post(new HomeRefreshEvent(longitude, latitude, token,name,true));
                            }
                        }
                    }
                    // These three events are posted whether or not a default address was found.
                    RxBus.Companion.getDefault().post(new OpenService(true));
                    RxBus.Companion.getDefault().post(new CartCountEvent());
                    RxBus.Companion.getDefault().post(new HomeLocation(true));
                    // Result 1 is set before finish so the caller receives it.
                    setResult(1);
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        // Only when started with the extra welcome equal to a is the home screen
                        // told to show and MyCoupon opened before this screen finishes.
                        if ("a".equals(extras.get("welcome"))) {
                            RxBus.Companion.getDefault().post(new HomeShowEvent(true));
                            startActivity(new Intent(Login.this, MyCoupon.class));
                        }
                    }

                    if (mUIConfig != null) {
                        mUIConfig.setLoginPageClose();
                    }
                    finish();
                } else if (code == -9) {
                    // Started for result 103, which onActivityResult does not handle, so this
                    // screen stays open beneath the dialog.
                    Intent intent = new Intent(Login.this, OnekeyAccountCancelDialog.class);
                    intent.putExtra("msg", msg);
                    startActivityForResult(intent, 103);
                } else {
                    if (mUIConfig != null) {
                        mUIConfig.mAuthHelper.hideLoginLoading();
                    }
                    com.torlador.app.utils.T.showToast(msg);
                }
            }

            @Override
            public void onError(Exception e) {
                // A network failure keeps the auth page open and clears its loading indicator so
                // the user can try again.
                if (mUIConfig != null) {
                    mUIConfig.mAuthHelper.hideLoginLoading();
                }
                Toast.makeText(Login.this, "网络请求失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
