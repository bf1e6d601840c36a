/*
 * Shows which QQ, WeChat and Alipay sign-in accounts are linked to the user, and links or unlinks
 * them. On creation it fetches the link list from the server and keeps one boolean flag plus one
 * coloured status label per platform. Tapping a row starts that platform's authorization when its
 * flag is false, or asks for confirmation and unlinks when it is true. QQ and WeChat results come
 * back through ShareSDK in onComplete, and Alipay results through an Rx chain. Both store openid
 * and accessToken and then call relationCheck, which posts them and sets the flag on success. Type
 * codes 1, 2 and 4 stand for QQ, WeChat and Alipay throughout.
 */
package com.torlador.app.view.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.AuthTask;
import com.loveplusplus.update.AppUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.WxLoginEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.AlipayService;
import com.torlador.app.utils.AuthResult;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.utils.Tt;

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

public class RelieveBind extends RxAppCompatActivity implements View.OnClickListener, PlatformActionListener{
    RelativeLayout wx_bind_btn;
    RelativeLayout qq_bind_btn;
    RelativeLayout al_bind_btn;
    ImageView invoice_close;
    /**
     * Each label shows "已关联" in grey (#666666) when the platform is linked and "未关联" in red
     * (#FF0000) when it is not, kept in step with the matching flag.
     */
    TextView al_bind_state,qq_bind_state,wx_bind_state;
    Loading_view loading;
    TextView bind_notice;
    String token;
    /**
     * Set by whichever authorization finished last and read by relationCheck; they are never
     * cleared, so they keep the previous platform's values until the next authorization overwrites
     * them.
     */
    String openid;
    String accessToken;
    /**
     * Platform code of the row last tapped; the confirmation dialogs read this field when the
     * confirm button is pressed, not when the dialog was opened.
     */
    int type;
    /**
     * Flags start false, are filled from the server by getRelationInfo and are flipped after a
     * successful bind or unbind; onClick uses them to choose between binding and unbinding.
     */
    boolean wxState,qqState,alState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relieve_bind);
        // Views must be found before initBind attaches listeners; initData must run before
        // getRelationInfo because it creates the loading dialog that getRelationInfo shows.
        initView();
        initBind();
        initData();
        getRelationInfo();
        // The bindUntilEvent(DESTROY) step ends the subscription when the activity is destroyed;
        // only events with code 2 react, with a failure toast, and every other code is ignored
        // here.
        RxBus.Companion.getDefault().toObservable(WxLoginEvent.class)
                .compose(this.<WxLoginEvent>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        WxLoginEvent event = (WxLoginEvent) obj;
                        if (event.getCode() == 2) {
                            Toast.makeText(getApplicationContext(), "微信认证失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    void initView(){
        wx_bind_btn = (RelativeLayout) findViewById(R.id.wx_bind_btn);
        qq_bind_btn = (RelativeLayout) findViewById(R.id.qq_bind_btn);
        al_bind_btn = (RelativeLayout) findViewById(R.id.al_bind_btn);
        al_bind_state = (TextView) findViewById(R.id.al_bind_state);
        qq_bind_state = (TextView) findViewById(R.id.qq_bind_state);
        wx_bind_state = (TextView) findViewById(R.id.wx_bind_state);
        bind_notice = (TextView) findViewById(R.id.bind_notice);
        invoice_close = (ImageView) findViewById(R.id.invoice_close);
    }

    void initBind(){
        wx_bind_btn.setOnClickListener(this);
        qq_bind_btn.setOnClickListener(this);
        al_bind_btn.setOnClickListener(this);
        invoice_close.setOnClickListener(this);
    }

    void initData(){
        bind_notice.setText(Html.fromHtml("<p>账号关联之后，用户可使用微信，QQ以及支付宝账号快速登录虾笨。<br>在各个渠道进行购物时，均可同步虾笨会员账号，享受虾笨会员特权。<br>为了您的账号安全，30天内不可解除账号关联。虾笨承诺您的账号隐私安全</p>"));
        token = (String) SPUtils.getInstance().get("token","");
        // The loading dialog is created once here and shared by getRelationInfo and
        // relieveRelation.
        loading = new Loading_view(this,R.style.CustomDialog);
    }

    void getRelationInfo(){
        loading.show();
        Request.getInstance().getRelieveList(this, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // A request failure only hides the dialog, so all flags stay false and the labels
                // keep their layout text.
                loading.dismiss();
            }

            @Override
            public void onSuccess(String bean, int errCode, String msg) throws JSONException, IOException {
                loading.dismiss();
                // The body must be a JSON object holding a "data" array whose entries have an int
                // "type" and a boolean "isbind"; missing keys throw JSONException. Example:
                // [{"type":1,"isbind":true},{"type":4,"isbind":false}] makes qqState true with a
                // grey "已关联" and alState false with a red "未关联", while the WeChat flag stays false
                // and its label is left untouched.
                if (errCode == 0){
                    JSONObject json = new JSONObject(bean);
                    JSONArray array = json.getJSONArray("data");
                    for (int i=0;i<array.length();i++){
                        JSONObject obj = array.getJSONObject(i);
                        switch (obj.getInt("type")){
                            case 1:
                                qqState = obj.getBoolean("isbind");
                                qq_bind_state.setText(qqState == true ? "已关联" : "未关联");
                                if (qqState){
                                    qq_bind_state.setTextColor(Color.parseColor("#666666"));
                                }else{
                                    qq_bind_state.setTextColor(Color.parseColor("#FF0000"));
                                }
                            break;
                            case 2:
                                wxState = obj.getBoolean("isbind");
                                wx_bind_state.setText(wxState == true ? "已关联" : "未关联");
                                if (wxState){
                                    wx_bind_state.setTextColor(Color.parseColor("#666666"));
                                }else{
                                    wx_bind_state.setTextColor(Color.parseColor("#FF0000"));
                                }
                                break;
                            case 4:
                                alState = obj.getBoolean("isbind");
                                al_bind_state.setText(alState == true ? "已关联" : "未关联");
                                if (alState){
                                    al_bind_state.setTextColor(Color.parseColor("#666666"));
                                }else{
                                    al_bind_state.setTextColor(Color.parseColor("#FF0000"));
                                }
                                break;
                            // Entries with any type other than 1, 2 or 4 are skipped.
                            default:
                                break;
                        }
                    }
                }else{
                    // A non-zero errCode shows the server message and leaves every flag false.
                    T.showToast(msg);
                }
            }
        });
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.invoice_close:
                finish();
                break;
            case R.id.wx_bind_btn:
                // The installed-app check comes before both binding and unbinding, so without
                // WeChat installed the row does nothing, and type keeps its previous value because
                // the method returns first.
                final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
                api.registerApp("YOUR_WECHAT_APP_ID");
                if (!api.isWXAppInstalled()){
                    Tt.INSTANCE.say("请安装最新版微信");
                    return;
                }
                // For WeChat binding this value is not used, since onComplete takes the type from
                // the platform name; it matters only for the unlink dialog below.
                type = 2;
                if(!wxState){
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    authorize(wechat);
                }else{
                    // Confirming calls relieveRelation with the current type field; the cancel
                    // button only closes the dialog.
                    new AlertDialog.Builder(this)
                            .setTitle("您是否要解除关联")//提示框标题
                            .setMessage("解除关联后将不同步订单信息")//提示内容
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {//确定按钮点击事件
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    relieveRelation(type);
                                }
                            })
                            .setNegativeButton("取消",null)
                            .create().show();
                }
                break;
            case R.id.qq_bind_btn:
                type = 1;
                if(!qqState){
                    Platform qqplatform = ShareSDK.getPlatform(QQ.NAME);
                    authorize(qqplatform);
                }else{
                    new AlertDialog.Builder(this)
                            .setTitle("您是否要解除关联")//提示框标题
                            .setMessage("解除关联后将不同步订单信息")//提示内容
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {//确定按钮点击事件
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    relieveRelation(type);
                                }
                            })
                            .setNegativeButton("取消",null)
                            .create().show();
                }
                break;
            case R.id.al_bind_btn:
                type = 4;
                if(!alState){
                    // Asks AlipayService for the authorization info string, sending deliverSiteId,
                    // the login token, the app version name and "0"; both stored values default to
                    // "" when absent.
                    RetrofitProvider.getInstance().create(AlipayService.class)
                            .getInfoStr((String) SPUtils.getInstance().get("deliverSiteId",""),
                                    (String)SPUtils.getInstance().get("token",""),
                                    AppUtils.getVersionName(this),"0")
                            .subscribeOn(Schedulers.io()) // 在io申请资源
                            .observeOn(Schedulers.newThread())
                            .flatMap(new Func1<AlipayService.InfoRes, Observable<?>>() {
                                @Override
                                public Observable<?> call(AlipayService.InfoRes infoRes) {

                                    // A code of 0 passes the info string to authV2 with true and
                                    // emits the map it returns; any other code emits null, which
                                    // the subscriber reports as a network error.
                                    if (infoRes.getCode() == 0) {
                                        AuthTask authTask = new AuthTask(RelieveBind.this);
                                        Log.d("Login", infoRes.getData().class2String());
                                        return Observable.just(authTask.authV2(infoRes.getData().class2String(), true));
                                    } else {
                                        return Observable.just((Object) null);
                                    }
                                }
                            }) // 开始支付宝登录申请授权
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object result) {
                                    if (result != null) {
                                        //进入这里就是登录认证完成了
                                        AuthResult authResult = new AuthResult((Map<String, String>) result, true);
                                        String resultStatus = authResult.getResultStatus();
                                        Log.d("RelieveBind222", resultStatus);
                                        // Binding proceeds only when resultStatus is "9000" and
                                        // resultCode is "200". Only then are the Alipay open id
                                        // and auth code stored as openid and accessToken before
                                        // relationCheck(4). Status "4000" asks the user to install
                                        // Alipay, and every other status reports a failed
                                        // authorization.
                                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                                            openid = authResult.getAlipayOpenId();
                                            accessToken = authResult.getAuthCode();
                                            relationCheck(4);
                                        } else if (resultStatus.equals("4000")) {
                                            Toast.makeText(RelieveBind.this, "请安装最新版支付宝", Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(RelieveBind.this, "支付宝认证失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(RelieveBind.this, "网络错误", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Any error raised in the chain, including a failed info
                                    // request, ends here with the same failure toast and leaves
                                    // the flag unchanged.
                                    Toast.makeText(RelieveBind.this, "支付宝认证失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                }else{
                    new AlertDialog.Builder(this)
                            .setTitle("您是否要解除关联")//提示框标题
                            .setMessage("解除关联后将不同步订单信息")//提示内容
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {//确定按钮点击事件
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    relieveRelation(type);
                                }
                            })
                            .setNegativeButton("取消",null)
                            .create().show();
                }
                break;
        }
    }

    private void authorize(Platform plat) {
        // A stored authorization that is still valid is removed first, so showUser goes through
        // authorization again instead of reusing the old account.
        if (plat.isAuthValid()) {	//如果授权就删除授权资料
            plat.removeAccount(true);
        }
        // Registering this activity routes the outcome to onComplete, onError or onCancel below.
        plat.setPlatformActionListener(this);
        //关闭SSO授权
        plat.SSOSetting(true);
        plat.showUser(null);
        //获取用户资料
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Token and user id come from the platform's stored data; QQ maps to type 1 and every
        // other platform to 2, because authorize is only called here with QQ or WeChat.
        accessToken = platform.getDb().getToken();
        openid = platform.getDb().getUserId();
        relationCheck(QQ.NAME.equals(platform.getName()) ? 1 : 2);
    }

    /**
     * Failed or cancelled authorizations are ignored, so labels and flags stay as they were.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * The parameter shadows the type field, so the callbacks use the value passed in even if
     * another row is tapped before the response arrives.
     */
    void relieveRelation(final int type){
        loading.show();
        Request.getInstance().relieveBind(this, type, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                T.showToast(Constant.NET_BREAK);
                loading.dismiss();
            }

            @Override
            public void onSuccess(String bean, int errCode, String msg) throws JSONException, IOException {
                loading.dismiss();
                // On success, only the unlinked platform's flag and label are reset to the
                // unlinked state.
                if(errCode == 0){
                    T.showToast("解绑成功");
                    switch (type){
                        case 1:
                            qqState = false;
                            qq_bind_state.setTextColor(Color.parseColor("#FF0000"));
                            qq_bind_state.setText("未关联");
                            break;
                        case 2:
                            wxState = false;
                            wx_bind_state.setTextColor(Color.parseColor("#FF0000"));
                            wx_bind_state.setText("未关联");
                            break;
                        case 4:
                            alState = false;
                            al_bind_state.setTextColor(Color.parseColor("#FF0000"));
                            al_bind_state.setText("未关联");
                            break;
                        default:
                            break;
                    }
                }else{
                    // Any non-zero errCode shows this fixed 30-day dialog and does not use the
                    // server's msg.
                    new AlertDialog.Builder(RelieveBind.this)
                            .setTitle("解除关联失败")
                            .setMessage("为了您的账号安全，30天内不可解除账号关联，如有疑问请致电虾笨客服（000-00000000）")
                            .setPositiveButton("同意",null)
                            .create().show();
                }
            }
        });
    }

    void relationCheck(){
        // Delegates using the current value of the type field.
        relationCheck(type);
    }

    private void relationCheck(final int type){
        // Posts type, accessToken and openid without showing the loading dialog; a network failure
        // shows Constant.NET_BREAK and changes nothing.
        Request.getInstance().relation(this, type, accessToken, openid, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                T.showToast(Constant.NET_BREAK);
            }

            @Override
            public void onSuccess(String bean, int errCode, String msg) throws JSONException, IOException {
                // On success the matching flag becomes true and its label turns grey "已关联"; any
                // other errCode shows the server message and leaves the flag false.
                if (errCode == 0){
                    T.showToast("绑定成功");
                    switch (type){
                        case 1:
                            qqState = true;
                            qq_bind_state.setTextColor(Color.parseColor("#666666"));
                            qq_bind_state.setText("已关联");
                            break;
                        case 2:
                            wxState = true;
                            wx_bind_state.setTextColor(Color.parseColor("#666666"));
                            wx_bind_state.setText("已关联");
                            break;
                        case 4:
                            alState = true;
                            al_bind_state.setTextColor(Color.parseColor("#666666"));
                            al_bind_state.setText("已关联");
                            break;
                        default:
                            break;
                    }
                }else{
                    T.showToast(msg);
                }
            }
        });
    }

}
