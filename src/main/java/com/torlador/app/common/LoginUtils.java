/*
 * Runs the app's logins by SMS code, phone and password, WeChat through ShareSDK, and Alipay
 * authorization, and writes the resulting session into SPUtils. One shared instance keeps the
 * context and one-key login UI config given to initLoginUtils. The Alipay, success and bind paths
 * cast that context to Activity, so it must be set first. WeChat results arrive in the
 * PlatformActionListener callbacks. Both onComplete and the Alipay subscriber hand signed
 * OtherLoginService.Data to check for the server round trip. Each successful login stores profile
 * and default-address keys, posts RxBus events and finishes the open login screens.
 */
package com.torlador.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.AuthTask;
import com.loveplusplus.update.AppUtils;
import com.torlador.app.customView.dialog.AccountCancelDialog;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.HomeLocation;
import com.torlador.app.event.HomeRefreshEvent;
import com.torlador.app.event.HomeShowEvent;
import com.torlador.app.event.OpenService;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.AlipayService;
import com.torlador.app.retrofit.service.OtherLoginService;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.AuthResult;
import com.torlador.app.utils.Encryption;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.login.AccountLogin;
import com.torlador.app.view.login.BindRegisterActivity;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.login.LoginB;
import com.torlador.app.view.login.onekeyLogin.BaseUIConfig;
import com.torlador.app.view.user.MyCoupon;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * ShareSDK reports WeChat authorization back to this same singleton through the listener methods
 * below, so profile values read in onComplete are kept in instance fields until check needs them.
 */
public class LoginUtils implements PlatformActionListener {

    /**
     * Created lazily by getInstance and also returned by initLoginUtils, so a chained
     * getInstance().initLoginUtils(...) call keeps working on that one object.
     */
    private static LoginUtils instance;
    /**
     * Replaced by a new dialog for each code -9 response in check.
     */
    AccountCancelDialog accountCancelDialog;

    /**
     * Must run before the Alipay, success and third-party paths, which show toasts with context
     * and cast it to Activity for AuthTask, setResult and getIntent; a non-Activity context fails
     * there with ClassCastException. A null config is allowed, since setLoginPageClose is only
     * called when mUIConfig is not null.
     */
    public LoginUtils initLoginUtils(BaseUIConfig config, Context context) {
        mUIConfig = config;
        this.context = context;
        return instance;
    }

    /**
     * Profile of the last platform user, copied from the platform database in onComplete. check
     * reads them only when the server answers code 1 for a login whose type is not 4, so an Alipay
     * login neither uses nor changes them; a later onComplete overwrites them.
     */
    private String avatarUrl, nickname, sex;
    private BaseUIConfig mUIConfig;
    private Context context;

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test inside the class lock stops two threads that both saw null from each creating
     * one.
     */
    public static LoginUtils getInstance() {
        if (instance == null) {
            synchronized (LoginUtils.class) {
                if (instance == null) {
                    instance = new LoginUtils();
                }
            }
        }
        return instance;
    }

    //微信登陆
    public void wxLogin() {
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        Log.e("哈哈啊", "++" + plat.isAuthValid());
        // Removes the account stored for the platform, so each call authorizes again instead of
        // reusing an earlier login.
        plat.removeAccount(true);
        // The result comes back to onComplete, onError or onCancel of this singleton;
        // showUser(null) starts authorization and requests the user's own profile, which
        // onComplete then reads from platform.getDb().
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);  //设置false表示使用SSO授权方式
        plat.showUser(null);
    }

    //支付宝登陆
    public void aLiLogin(final int checkCancel) {
        // Gets the signed authorization request from the server, passing the cached deliverSiteId
        // and token (empty strings when absent) and the app version. It then runs the blocking
        // AuthTask.authV2 on a new thread and handles its result on the main thread. checkCancel
        // is copied into the data later sent by check.
        RetrofitProvider.getInstance()
                .create(AlipayService.class)
                .getInfoStr((String) SPUtils.getInstance().get("deliverSiteId", ""),
                        (String) SPUtils.getInstance().get("token", ""),
                        AppUtils.getVersionName(context), "0")
                //Observable一开始在io工作
                .subscribeOn(Schedulers.io())
                //切换到新线程执行支付宝授权
                .observeOn(Schedulers.newThread())
                .flatMap(new Func1<AlipayService.InfoRes, Observable<?>>() {
                    @Override
                    public Observable<?> call(AlipayService.InfoRes infoRes) {
                        Observable<?> observable = null;
                        // Only a response code of 0 reaches Alipay; the string built by
                        // class2String from the server data is what authV2 receives.
                        if (infoRes.getCode() == 0) {
                            //前端调用支付宝，返回授权码（耗时操作，用observeable包裹），此处获得后端返回的授权请求信息拼成字符

                            //支付宝授权
                            AuthTask aliAuthTask = new AuthTask((Activity) context);
                            Log.d("Login", infoRes.getData().class2String());
                            // authV2 blocks until the Alipay step ends and returns a Map of result
                            // fields; Observable.just wraps it so the Map travels on to the
                            // main-thread subscriber, which casts it back to Map.
                            observable = Observable.just(aliAuthTask.authV2(infoRes.getData().class2String(), true));
                            return observable;
                        }
                        return observable;
                    }
                })
                //已经到了主线程
                .observeOn(AndroidSchedulers.mainThread())
                //最终结果，map集合，返回值是个object
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {
                        if (result != null) {
                            //对返回结果进行处理
                            AuthResult authResult = new AuthResult((Map<String, String>) result, true);
                            String resultStatus = authResult.getResultStatus();
                            // Status and code must both match for success: status 9000 with code
                            // 200 logs in, and status 4000 with any code asks for the latest
                            // Alipay. Status 9000 with a code other than 200 fails both tests and
                            // shows the generic failure toast.
                            if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                                //授权成功，第三方登录传递的参数
                                OtherLoginService.Data data = new OtherLoginService.Data();
                                data.setAccessToken(authResult.getAuthCode());
                                data.setType(4);
                                data.setTs(Encryption.getTs());
                                data.setCheckCancel(checkCancel);
                                data.setSign(new Encryption(data.object2Map()).getSign());
                                check(data);
                            } else if (TextUtils.equals(resultStatus, "4000")) {
                                Toast.makeText(context, "请安装最新版支付宝", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "支付宝认证失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors from the info request or from authorization inside flatMap land
                        // here and show the failure toast.
                        Toast.makeText(context, "支付宝认证失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //验证码登陆
    public void msgLogin(final Activity activity, String phone, String sms) {
        // On code 0 the response's data object must hold every key read below; org.json getters
        // throw JSONException on a missing key, which stops the storage partway with the earlier
        // keys already written.
        Request.getInstance().msgLogin(activity, phone, sms, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("登录", "code=" + code);

                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray addresslist = data.getJSONArray("addresslist");
                    String token = data.getString("token");
                    SPUtils.init(activity, "LOGIN");//初始化
                    SPUtils.getInstance().put("LOGIN", true);
                    com.belsatec.app.net.MymSession.save(data);
                    //以键值对方式存储
                    SPUtils.getInstance().put("memberid", data.getInt("memberid"));
                    SPUtils.getInstance().put("nickname", data.getString("nickname"));
                    SPUtils.getInstance().put("mobilephone", data.getString("mobilephone"));
                    SPUtils.getInstance().put("token", data.getString("token"));
                    SPUtils.getInstance().put("job", data.getString("job"));
                    SPUtils.getInstance().put("location", data.getString("location"));
                    SPUtils.getInstance().put("inviteQrCodeUrl", data.getString("inviteQrCodeUrl"));
                    SPUtils.getInstance().put("gender", data.getString("gender"));
                    SPUtils.getInstance().put("avatarUrl", data.getString("avatarUrl"));
                    SPUtils.getInstance().put("shoppingcart_count", data.getInt("shoppingcart_count"));
                    SPUtils.getInstance().put("birthday", data.getString("birthday"));

                    // The invite object is required as well; its four fields are stored under
                    // separate invite keys.
                    JSONObject invite = data.getJSONObject("invite");
                    SPUtils.getInstance().put("inviteUrl", invite.getString("url"));
                    SPUtils.getInstance().put("inviteIcon", invite.getString("icon"));
                    SPUtils.getInstance().put("inviteTitle", invite.getString("title"));
                    SPUtils.getInstance().put("inviteImage", invite.getString("image"));


                    // Every address with isdefault true is stored and announced: with two
                    // defaults, two HomeRefreshEvents are posted and the second one's values stay
                    // in SPUtils. With an empty list or no default, the address keys keep whatever
                    // they held before.
                    if (addresslist.length() > 0) {
                        for (int i = 0; i < addresslist.length(); i++) {
                            JSONObject address = addresslist.getJSONObject(i);
                            if (address.getBoolean("isdefault")) {
                                String name = address.getString("name");
                                String longitude = address.getString("longitude");
                                String latitude = address.getString("latitude");
                                String deliverSiteId = address.getString("deliverSiteId");
                                SPUtils.getInstance().put("address_name", name);
                                SPUtils.getInstance().put("longitude", longitude);
                                SPUtils.getInstance().put("latitude", latitude);
                                SPUtils.getInstance().put("deliverSiteId", deliverSiteId);
                                RxBus.Companion.getDefault().post(new HomeRefreshEvent(longitude, latitude, token, name, true));

                            }
                        }
                    }

                    // Posted after every key is stored, whether or not a default address was
                    // found.
                    RxBus.Companion.getDefault().post(new OpenService(true));
                    RxBus.Companion.getDefault().post(new CartCountEvent());
                    RxBus.Companion.getDefault().post(new HomeLocation(true));
                    ((Activity) context).setResult(1);
                    // Only when the launching intent carries extra welcome equal to "a" is the
                    // home screen shown and MyCoupon opened; the extras null test keeps a plain
                    // launch from failing on getExtras().
                    if (activity.getIntent().getExtras() != null && "a".equals(activity.getIntent().getExtras().get("welcome"))) {
                        RxBus.Companion.getDefault().post(new HomeShowEvent(true));
                        activity.startActivity(new Intent(activity, MyCoupon.class));
                    }

                    // Closes the one-key login page when initLoginUtils was given a config.
                    if (mUIConfig != null) {
                        mUIConfig.setLoginPageClose();
                    }
                    //关闭指定的activity
                    if (ActivityManager.getScreenManager().isHasThisActivityClass(Login.class)) {
                        ActivityManager.getScreenManager().finishSingleActivityByClass(Login.class);
                    }


                    // Each screen is finished only if ActivityManager reports one open, so login
                    // works whether Login, LoginB or both are on the stack.
                    if (ActivityManager.getScreenManager().isHasThisActivityClass(LoginB.class)) {
                        ActivityManager.getScreenManager().finishSingleActivityByClass(LoginB.class);
                    }


                } else {
                    // A nonzero code shows the server's message and stores nothing.
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            // Empty, so a failed request leaves the screen unchanged and shows no message.
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

        });

    }

    //账号密码登陆
    public void accountLogin(final Activity activity, String mobilephone, String password, int checkCancel) {
        // Same flow as msgLogin with phone and password, plus checkCancel sent to the server;
        // stored keys, default-address handling and posted events match msgLogin.
        Request.getInstance().login(activity, mobilephone, password, checkCancel, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("登录", "code=" + code);
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray addresslist = data.getJSONArray("addresslist");
                    String token = data.getString("token");

                    SPUtils.init(activity, "LOGIN");//初始化
                    SPUtils.getInstance().put("LOGIN", true);
                    com.belsatec.app.net.MymSession.save(data);

                    //以键值对方式存储
                    SPUtils.getInstance().put("memberid", data.getInt("memberid"));
                    SPUtils.getInstance().put("nickname", data.getString("nickname"));
                    SPUtils.getInstance().put("mobilephone", data.getString("mobilephone"));
                    SPUtils.getInstance().put("token", data.getString("token"));
                    SPUtils.getInstance().put("job", data.getString("job"));
                    SPUtils.getInstance().put("location", data.getString("location"));

                    SPUtils.getInstance().put("inviteQrCodeUrl", data.getString("inviteQrCodeUrl"));
                    SPUtils.getInstance().put("gender", data.getString("gender"));
                    SPUtils.getInstance().put("avatarUrl", data.getString("avatarUrl"));
                    SPUtils.getInstance().put("shoppingcart_count", data.getInt("shoppingcart_count"));
                    SPUtils.getInstance().put("birthday", data.getString("birthday"));

                    JSONObject invite = data.getJSONObject("invite");
                    SPUtils.getInstance().put("inviteUrl", invite.getString("url"));
                    SPUtils.getInstance().put("inviteIcon", invite.getString("icon"));
                    SPUtils.getInstance().put("inviteTitle", invite.getString("title"));
                    SPUtils.getInstance().put("inviteImage", invite.getString("image"));

                    // As in msgLogin, each default address overwrites the address keys and posts
                    // its own HomeRefreshEvent; an empty list leaves them untouched.
                    if (addresslist.length() > 0) {
                        for (int i = 0; i < addresslist.length(); i++) {
                            JSONObject address = addresslist.getJSONObject(i);
                            if (address.getBoolean("isdefault")) {
                                String name = address.getString("name");
                                String longitude = address.getString("longitude");
                                String latitude = address.getString("latitude");
                                String deliverSiteId = address.getString("deliverSiteId");
                                SPUtils.getInstance().put("address_name", name);
                                SPUtils.getInstance().put("longitude", longitude);
                                SPUtils.getInstance().put("latitude", latitude);
                                SPUtils.getInstance().put("deliverSiteId", deliverSiteId);
                                RxBus.Companion.getDefault().post(new HomeRefreshEvent(longitude, latitude, token, name, true));
                            }
                        }


                    }

                    RxBus.Companion.getDefault().post(new OpenService(true));
                    RxBus.Companion.getDefault().post(new CartCountEvent());
                    RxBus.Companion.getDefault().post(new HomeLocation(true));

                    ((Activity) context).setResult(1);
                    if (activity.getIntent().getExtras() != null && "a".equals(activity.getIntent().getExtras().get("welcome"))) {
                        RxBus.Companion.getDefault().post(new HomeShowEvent(true));
                        activity.startActivity(new Intent(activity, MyCoupon.class));
                    }

                    if (mUIConfig != null) {
                        mUIConfig.setLoginPageClose();
                    }
                    //关闭指定的activity
                    if (ActivityManager.getScreenManager().isHasThisActivityClass(Login.class)) {
                        ActivityManager.getScreenManager().finishSingleActivityByClass(Login.class);
                    }

                    // Unlike msgLogin, this path also finishes AccountLogin if it is open.
                    if (ActivityManager.getScreenManager().isHasThisActivityClass(AccountLogin.class)) {
                        ActivityManager.getScreenManager().finishSingleActivityByClass(AccountLogin.class);
                    }

                    if (ActivityManager.getScreenManager().isHasThisActivityClass(LoginB.class)) {
                        ActivityManager.getScreenManager().finishSingleActivityByClass(LoginB.class);
                    }

                } else {
                    // A nonzero code shows the server's message and stores nothing.
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });

    }

    /**
     * The user id becomes the openid and the platform token the accessToken. Type is 1 for a
     * platform named QQ and 2 for Wechat, and any other name makes no setType call. checkCancel
     * starts at 1 and the -9 dialog in check resends with 0. The sign is computed after ts and
     * every other field.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        String name = platform.getName();
        OtherLoginService.Data data = new OtherLoginService.Data();
        //登陆成功信息获取
        avatarUrl = platform.getDb().getUserIcon();
        sex = platform.getDb().getUserGender();
        nickname = platform.getDb().getUserName();
        data.setOpenid(platform.getDb().getUserId());
        data.setAccessToken(platform.getDb().getToken());

        switch (name) {
            case "QQ":
                data.setType(1);
                break;
            case "Wechat":
                data.setType(2);
                break;
        }

        data.setCheckCancel(1);
        data.setTs(Encryption.getTs());
        data.setSign(new Encryption(data.object2Map()).getSign());

        check(data);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Matched by simple class name, so a missing WeChat client gets its own message and every
        // other failure the generic one.
        if ("WechatClientNotExistException".equals(throwable.getClass().getSimpleName())) {
            T.showToast("请安装最新版微信");
        } else {
            T.showToast("登陆异常，请尝试其他登陆方式");
        }
    }

    /**
     * Cancelling shows the same message as a missing WeChat client.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        T.showToast("请安装最新版微信");
    }

    /**
     * Sends the third-party credentials to the server. Code 0 stores the session and closes the
     * login screens. Code 1 opens BindRegisterActivity to bind or register. Code -9 (a cancelled
     * account) asks in AccountCancelDialog first. Any other code toasts the server message. Request
     * errors are printed and show a network-error toast.
     */
    private void check(OtherLoginService.Data data) {
        // deliverSiteId and token are read from SPUtils at call time, so a resend from the -9
        // dialog uses whatever is stored then. Responses are handled on the main thread because
        // they show toasts and start activities.
        RetrofitProvider.getInstance().create(OtherLoginService.class)
                .login(data, (String) SPUtils.getInstance().get("deliverSiteId", ""),
                        (String) SPUtils.getInstance().get("token", ""),
                        AppUtils.getVersionName(context), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OtherLoginService.StatRes>() {
                    @Override
                    public void call(OtherLoginService.StatRes statRes) {
                        if (statRes.getCode() == 0) {

                            // Values come from the typed response here instead of JSON; a null
                            // getInvite() or getAddresslist() stops the storage partway with a
                            // NullPointerException.
                            OtherLoginService.StatRes.Data loginD = statRes.getData();
                            Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();

                            SPUtils.init(context, "LOGIN");//初始化
                            SPUtils.getInstance().put("LOGIN", true);
                            com.belsatec.app.net.MymSession.save(loginD.getToken(), "", "0", true);
                            SPUtils.getInstance().put("memberid", statRes.getData().getMemberid());
                            SPUtils.getInstance().put("nickname", loginD.getNickname());
                            SPUtils.getInstance().put("mobilephone", loginD.getMobilephone());
                            SPUtils.getInstance().put("token", loginD.getToken());
                            SPUtils.getInstance().put("job", loginD.getJob());
                            SPUtils.getInstance().put("location", loginD.getLocation());
                            SPUtils.getInstance().put("gender", loginD.getGender());
                            SPUtils.getInstance().put("inviteQrCodeUrl", loginD.getInviteQrCodeUrl());
                            SPUtils.getInstance().put("avatarUrl", loginD.getAvatarUrl());
                            SPUtils.getInstance().put("shoppingcart_count", loginD.getShoppingcart_count());
                            SPUtils.getInstance().put("inviteUrl", loginD.getInvite().getUrl());
                            SPUtils.getInstance().put("inviteIcon", loginD.getInvite().getIcon());
                            SPUtils.getInstance().put("birthday", loginD.getBirthday());

                            SPUtils.getInstance().put("inviteTitle", loginD.getInvite().getTitle());
                            SPUtils.getInstance().put("inviteImage", loginD.getInvite().getImage());

                            // Same default-address rule as the JSON paths: each default address
                            // overwrites the address keys and posts a HomeRefreshEvent carrying
                            // the new token.
                            if (loginD.getAddresslist().size() > 0) {

                                for (int i = 0; i < loginD.getAddresslist().size(); i++) {
                                    OtherLoginService.StatRes.Data.Address address = loginD.getAddresslist().get(i);
                                    if (address.getIsdefault()) {
                                        String name = address.getName();
                                        String longitude = address.getLongitude();
                                        String latitude = address.getLatitude();
                                        String deliverSiteId = address.getDeliverSiteId();
                                        SPUtils.getInstance().put("address_name", name);
                                        SPUtils.getInstance().put("longitude", longitude);
                                        SPUtils.getInstance().put("latitude", latitude);
                                        SPUtils.getInstance().put("deliverSiteId", deliverSiteId);
                                        RxBus.Companion.getDefault().post(new HomeRefreshEvent(longitude, latitude, loginD.getToken(), name, true));

                                    }
                                }


                            }

                            ((Activity) context).setResult(1);


                            // The welcome extra is read from the context's intent, since check has
                            // no activity parameter.
                            if (((Activity) context).getIntent().getExtras() != null && "a".equals(((Activity) context).getIntent().getExtras().get("welcome"))) {
                                RxBus.Companion.getDefault().post(new HomeShowEvent(true));
                                context.startActivity(new Intent(context, MyCoupon.class));
                            }

                            // Posted only after the profile and address keys are stored.
                            RxBus.Companion.getDefault().post(new OpenService(true));
                            RxBus.Companion.getDefault().post(new CartCountEvent());
                            RxBus.Companion.getDefault().post(new HomeLocation(true));

                            if (mUIConfig != null) {
                                mUIConfig.setLoginPageClose();
                            }
                            //关闭指定的activity
                            if (ActivityManager.getScreenManager().isHasThisActivityClass(Login.class)) {
                                ActivityManager.getScreenManager().finishSingleActivityByClass(Login.class);
                            }

                            // Only Login and LoginB are finished here, as in msgLogin.
                            if (ActivityManager.getScreenManager().isHasThisActivityClass(LoginB.class)) {
                                ActivityManager.getScreenManager().finishSingleActivityByClass(LoginB.class);
                            }


                        } else if (statRes.getCode() == 1) {

                            // Code 1 sends the user to bind or register: openid comes from the
                            // server, accessToken and type from the request. For type 4 the
                            // profile also comes from the server, because the Alipay path never
                            // fills avatarUrl, sex or nickname. Other types use the values cached
                            // by onComplete.
                            Intent intent = new Intent(context, BindRegisterActivity.class);
                            intent.putExtra("openid", statRes.getData().getOpenid());
                            intent.putExtra("accessToken", data.getAccessToken());
                            intent.putExtra("type", data.getType());

                            if (data.getType() == 4) {
                                intent.putExtra("avatarUrl", statRes.getData().getAvatarUrl());
                                intent.putExtra("sex", statRes.getData().getGender());
                                intent.putExtra("nickname", statRes.getData().getNickname());
                            } else {
                                intent.putExtra("avatarUrl", avatarUrl);
                                intent.putExtra("sex", sex);
                                intent.putExtra("nickname", nickname);
                            }

                            context.startActivity(intent);
                        } else if (statRes.getCode() == -9) {
                            // The dialog is built for each response. Confirming in it resends
                            // the request with checkCancel set to 0.
                            accountCancelDialog = new AccountCancelDialog(context) {
                                @Override
                                public void accountCancelLogin() {
                                    // checkCancel changes, so the sign is cleared and rebuilt over
                                    // the new value before the repeat call. ts is not refreshed,
                                    // and another -9 answer builds and shows a new dialog.
                                    data.setCheckCancel(0);
                                    data.setSign(null);
                                    data.setSign(new Encryption(data.object2Map()).getSign());
                                    check(data);
                                }
                            };
                            // Cancelable, so the back key dismisses it without resending.
                            accountCancelDialog.setCancelable(true);
                            accountCancelDialog.show();
                        } else {
                            // Any other code shows the server's message.
                            Toast.makeText(context, statRes.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Request or conversion errors print their stack trace and show a
                        // network-error toast; nothing is stored.
                        throwable.printStackTrace();
                        Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }


}
