/*
 * Exposes native actions to JavaScript in a WebView through its @JavascriptInterface methods, and
 * each one turns a page call into an Android action. These actions start app screens with extras,
 * ask for camera or contacts permission, share or pay through the WeChat SDK and ShareSDK, or call
 * the server through Request and Retrofit and show a dialog with the answer. Shared state is
 * small: the context, which most methods cast to Activity (some to FragmentActivity or
 * PlatformActionListener), an optional webView read only by faceIdentify, and values read through
 * SPUtils such as the login token. Image downloads for WeChat block, so they run on new threads
 * and post their prompts back to the UI thread. Results that other screens need leave as RxBus
 * events or as activity results under fixed request codes.
 */
package com.torlador.app.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loveplusplus.update.AppUtils;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.torlador.app.MainActivity;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.customView.dialog.ConnectDialog;
import com.torlador.app.customView.dialog.PayDialog;
import com.torlador.app.event.ActiveCartCountEvent;
import com.torlador.app.event.EnjoyEvent;
import com.torlador.app.event.HomeShowEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.SendLngLatAddName;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.ShareService;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.categoryDetails.CategoryDetails;
import com.torlador.app.view.common.CartActivity;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.user.PerfectInfoActivity;
import com.torlador.app.view.login.VerifyStatusActivity;
import com.torlador.app.view.order.CardOrderConfirm;
import com.torlador.app.view.order.MinProgramOrderActivity;
import com.torlador.app.view.order.OrderDetails;
import com.torlador.app.view.pay.Pay;
import com.torlador.app.view.product.ProductDialog;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import com.torlador.app.view.product.bean.ProductModel;
import com.torlador.app.view.search.SearchResultActivity;
import com.torlador.app.view.user.BindCardActivity;
import com.torlador.app.view.user.CreateBannerActivity;
import com.torlador.app.view.user.Invite;
import com.torlador.app.view.user.MyCoupon;
import com.torlador.app.view.user.PromoterActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

//hybrid的js接口
public class Js {
    /**
     * Request code given to startActivityForResult when scan opens the QR capture screen; the
     * hosting activity's onActivityResult tells that result apart by this value.
     */
    private static final int REQUEST_QRCODE = 1;
    /**
     * App id registered with the WeChat API and copied into payment requests; webchatshowimage,
     * weChatPay, wechatbind and share all create their IWXAPI with it.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Several methods cast this to Activity, FragmentActivity or PlatformActionListener, so they
     * throw ClassCastException unless the context is such an object.
     */
    private Context context;
    /**
     * Only faceIdentify reads it; with the one-argument constructor it stays null.
     */
    private WebView webView;
    /**
     * Two fixed decimals with at least one integer digit: 3.5 formats as "3.50" and 12 as "12.00".
     */
    DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Leaves webView null, so an instance built this way suits every bridge method except
     * faceIdentify.
     */
    public Js(Context context) {
        this.context = context;
    }

    public Js(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * Shrinks an image until its encoded size fits needSize bytes or quality reaches its floor. It
     * first encodes lossless PNG, and only if that is too large does it switch to JPEG, dropping
     * quality by 10 each pass: 100, 90 and so on down to 20. When options reaches 10 the loop
     * ends, so at most nine JPEG passes run and the quality-20 output is returned even if it is
     * still above needSize.
     */
    private byte[] bitmap2Bytes(Bitmap bm, int needSize) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, output);
        int options = 100;
        while (output.toByteArray().length > needSize && options != 10) {
            // Clearing the stream first means the size check measures only the newest encoding,
            // not earlier attempts appended together.
            output.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, options, output);
            options -= 10;
        }
        return output.toByteArray();
    }

    //分享图片到微信朋友圈
    @JavascriptInterface
    public void webchatshowimage(String url) {
        // The download and the WeChat call run off the calling thread; any exception is caught and
        // only printed, so the page receives no failure signal.
        new Thread(new Runnable() {
            @SuppressLint("LongLogTag")
            @Override
            public void run() {
                try {
                    IWXAPI iwxapi; // IWXAPI 是第三方app和微信通信的openapi接口
                    iwxapi = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
                    iwxapi.registerApp(WX_APP_ID);
                    boolean wxInstalled = iwxapi.isWXAppInstalled();
                    Log.d("HomeFragment", "api.isWXAppInstalled():" + wxInstalled);
                    // The prompt must be shown on the UI thread, hence runOnUiThread, which
                    // requires the context to be an Activity.
                    if (!wxInstalled) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Tt.INSTANCE.say("请安装最新版微信");
                            }
                        });
                        return;
                    } else {
                        String mUrl = "?" + String.valueOf(System.currentTimeMillis());
                        URL fileUrl = new URL(url);

                        HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        // decodeStream returns null when the body is not a decodable image; the
                        // NullPointerException that follows in bitmap2Bytes lands in the catch
                        // below.
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        // A 200-byte target sends the image through the PNG-then-JPEG loop of
                        // bitmap2Bytes, usually down to one of the lower JPEG qualities.
                        WXImageObject imgObj = new WXImageObject(bitmap2Bytes(bitmap, 200));
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds serves as the request's transaction
                        // tag.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        // WXSceneTimeline posts to the WeChat Moments timeline rather than to a
                        // chat.
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;

                        // 调用api接口，发送数据到微信
                        iwxapi.sendReq(req);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Posts the picked location as a SendLngLatAddName event on RxBus for any subscriber, then
     * finishes the hosting activity; posting comes first so the event is out before the screen
     * closes, and the context must be an Activity.
     */
    @JavascriptInterface
    public void addressinfo(String lng, String lat, String name) {
        Log.e("lng", lng + lat + name);
        RxBus.Companion
                .getDefault()
                .post(new SendLngLatAddName(lng, lat, name));
        ((Activity) context).finish();
    }

    /**
     * Hands url to whichever installed app handles ACTION_VIEW for it; Uri.parse does no
     * validation, and if no app matches, startActivity throws ActivityNotFoundException.
     */
    @JavascriptInterface
    public void openBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        Log.e("adasd", "sdadas");
        context.startActivity(intent);
    }

    /**
     * Requests CAMERA with request code 2 only when it is not granted yet, and only on API 23 and
     * above, where runtime permissions exist; the outcome arrives in the activity's
     * onRequestPermissionsResult.
     */
    @JavascriptInterface
    public void cameraPermission() {
        Log.e("哈哈哈", "哈哈哈");
        int result = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        }
    }

    /**
     * 小程序支付
     *
     * @param params
     */
    @JavascriptInterface
    public void miniProgramOrder(String params) {
        Log.e("payurl", params);
        // Drops the first five characters, splits on '&' and reads values by position only,
        // ignoring the keys. For "abcdeway=1&k=v&amt=9.90&id=42" this gives payway 1, amount 9.9
        // and orderid 42. Fewer than four segments or non-numeric values throw out of this call.
        String[] split = params.substring(5).split("&");
        int payway = Integer.parseInt(split[0].split("=")[1]);
        // payway 0 hands the untouched params string to MinProgramOrderActivity; any other value
        // opens Pay with the parsed id and amount under the same extra keys pay() uses.
        if (payway == 0) {
            Intent intent = new Intent();
            context.startActivity(intent.putExtra("payurl", params)
                    .setClass(context, MinProgramOrderActivity.class));
        } else {
            int orderid = Integer.parseInt(split[3].split("=")[1]);
            double amount = Double.parseDouble(split[2].split("=")[1]);
            Log.e("amount", amount + "");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("orderid", orderid);
            bundle.putDouble("amount", amount);
            context.startActivity(intent.putExtras(bundle).setClass(context, Pay.class));
        }
    }

    /**
     * The FaceIdentifyUtils instance is not kept; success and failure both step the WebView back
     * one page, so this needs the two-argument constructor.
     */
    @JavascriptInterface
    public void faceIdentify() {
        new FaceIdentifyUtils(context) {
            @Override
            public void identifySuccess() {
                webView.goBack();
            }

            @Override
            public void identifyFail() {
                webView.goBack();
            }
        };
    }

    /**
     * When READ_CONTACTS is missing, this only requests it with code 1 and does not open the
     * picker in this call. When it is granted, the system contact picker opens with request code
     * 0, and the chosen contact arrives in the hosting activity's onActivityResult.
     */
    @JavascriptInterface
    public void openAddressList() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            ((Activity) context).startActivityForResult(intent, 0);
        }
    }

    /**
     * The callback name is stored under "qcodeCb" before the permission check, so it is saved on
     * both branches. Without camera permission on API 23+, only a request with code 3 is made;
     * with permission, CaptureActivity opens under REQUEST_QRCODE.
     */
    @JavascriptInterface
    public void scan(String cb) {
        Log.e("cb", cb);
        SPUtils.getInstance().put("qcodeCb", cb);
        int result = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
            }
        } else {
            Intent intent = new Intent(context, CaptureActivity.class);
            ((Activity) context).startActivityForResult(intent, REQUEST_QRCODE);
        }
    }


    //订单详情页
    @JavascriptInterface
    public void order(int orderId) {
        // Opens OrderDetails with the order id as the int extra "orderid".
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("orderid", orderId);
        intent.putExtras(bundle);
        intent.setClass(context, OrderDetails.class);
        context.startActivity(intent);
    }

    //登录页
    @JavascriptInterface
    public void login() {
        ((Activity) context).startActivityForResult(new Intent(context, Login.class), 51);
    }

    //邀请有礼页
    @JavascriptInterface
    public void invitefriend() {
        // The stored "IsPopalarize" flag, defaulting to false, picks PromoterActivity when true
        // and Invite otherwise; the cast throws if the stored value is not a Boolean.
        boolean isPromoter = (boolean) SPUtils.getInstance().get("IsPopalarize", false);
        Intent intent = new Intent();
        if (isPromoter)
            intent.setClass(context, PromoterActivity.class);
        else
            intent.setClass(context, Invite.class);
        context.startActivity(intent);
    }


    @JavascriptInterface
    public void sendRedPackage(String jsonData) {
        Log.e("jsonData", jsonData);
        // PayDialog receives the page's raw JSON; setCancelable(false) still takes effect after
        // show, so back presses and outside touches do not close it.
        PayDialog payDialog = new PayDialog(context, jsonData);
        payDialog.show();
        payDialog.setCancelable(false);
    }

    //返回
    @JavascriptInterface
    public void back() {
        ((Activity) context).setResult(1003);
        ((Activity) context).finish();
    }

    //进入带有discountID的商品列表
    @JavascriptInterface
    public void pushGoodsSearch(String discountId) {
        // isCoupon is fixed to false here, and the discount id goes on as a string; couponProduct
        // reaches the same screen with a couponTemplateId extra instead.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCoupon", false);
        bundle.putString("discountId", discountId);
        intent.putExtras(bundle);
        intent.setClass(context, SearchResultActivity.class);
        context.startActivity(intent);
    }

    //进入h5
    @JavascriptInterface
    public void content(String content) {
        Common.Link(context, content, "");
    }

    //微信、支付宝支付
    @JavascriptInterface
    public void paychoose(int payway, int orderid, double amount) {
        // Asks the server for payment parameters for orderid and payway, passing 0, 0 and false as
        // fixed values. On code 0 the body's "data" object goes to weChatPay, and any other code
        // only shows msg.
        Request.getInstance().getPayInfo(context, orderid, 0, 0, payway, false, new CommonCallback() {
            @Override
            public void onSuccess(String body, int code, String msg) throws JSONException, IOException {
                Log.e("获取支付信息", body);
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(body);
                    JSONObject data = jsonObject.getJSONObject("data");
                    weChatPay(data);
                } else
                    T.showToast(msg);
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    /**
     * Builds a WeChat PayReq from the server's signed fields. Each getString throws JSONException
     * on a missing key before sendReq is reached, so a partial response sends nothing. The appId
     * comes from WX_APP_ID, not from the server data.
     */
    @SuppressLint("LongLogTag")
    private void weChatPay(JSONObject json) throws JSONException {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        msgApi.registerApp(WX_APP_ID);

        PayReq request = new PayReq();
        request.appId = WX_APP_ID;
        request.partnerId = json.getString("partnerid");
        request.prepayId = json.getString("prepayid");
        request.nonceStr = json.getString("noncestr");
        request.timeStamp = json.getString("timestamp");
        request.packageValue = json.getString("package");
        request.sign = json.getString("sign");
        msgApi.sendReq(request);
    }


    //进入带有goodsID的商品详情
    @JavascriptInterface
    public void pushGoodsDetail(int goodsid, int isJump) {
        // Needs a FragmentActivity context for its fragment manager; the goods id is passed to
        // ProductDialog as a string and the dialog is added under the tag "dialog".
        new ProductDialog(String.valueOf(goodsid), "0").show(((FragmentActivity) context).getSupportFragmentManager(), "dialog");
    }

    @JavascriptInterface
    public void wechatbind() {
        // IWXAPI 是第三方app和微信通信的openapi接口
        final IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        // When WeChat is missing, only a prompt is shown and no ShareSDK login starts.
        boolean wxInstalled = api.isWXAppInstalled();
        if (!wxInstalled) {
            Tt.INSTANCE.say("请安装最新版微信");
        } else {
            authorize(ShareSDK.getPlatform(Wechat.NAME));
        }
    }

    /**
     * Removing a still-valid account first makes showUser run a fresh authorization rather than
     * reuse the stored one. The listener is the context itself, so the hosting activity must
     * implement PlatformActionListener, and it receives the outcome.
     */
    private void authorize(Platform plat) {
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.setPlatformActionListener((PlatformActionListener) context);
        plat.SSOSetting(true);
        plat.showUser(null);
    }

    @JavascriptInterface
    public void sharedBargin(String title, String imageUrl, String content) {

        //先图片
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setImageUrl(content);
        oks.setTitle(title);
        oks.setImageUrl(imageUrl);
        oks.setUrl(content);
        oks.setSite(title);
        oks.setSiteUrl(content);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                T.showToast("分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                T.showToast("分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        oks.show(context);
    }

    /**
     * A null type yields only the millisecond count; otherwise the type comes first, so "img"
     * produces "img" followed by the current milliseconds.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Picasso's get() loads synchronously and refuses to run on the main thread, which is why the
     * load happens on a new thread. The full bitmap goes into WXImageObject, while the thumbnail
     * is scaled to exactly 500 by 500 regardless of aspect ratio. Any load or send failure is
     * caught and printed only.
     */
    private void share(String imageurl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IWXAPI api; // IWXAPI 是第三方app和微信通信的openapi接口
                    api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
                    api.registerApp(WX_APP_ID);
                    boolean wxInstalled = api.isWXAppInstalled();
                    if (!wxInstalled) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                Tt.INSTANCE.say("请安装最新版微信");
                            }
                        });
                        return;
                    } else {
                        Bitmap bitmap = Picasso.with(context).load(imageurl).get();
                        WXImageObject imgObj = new WXImageObject(bitmap);
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;
                        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 500, 500, true);
                        msg.thumbData = CreateBannerActivity.bmpToByteArray(thumb, true);
                        //4,图片实例化req 传输图片的类
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("img");
                        req.message = msg;
                        //分享到朋友圈
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(req);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void shared(String imageurl) {
        share(imageurl);
    }

    /**
     * Shares a web-page card built from title, imageUrl, url and a fixed text to WeChat Moments
     * through ShareSDK. Only a completed share triggers the follow-up server calls below, while
     * error and cancel do nothing.
     */
    private void shareToFreind(String title, String imageUrl, String url) {
        Platform.ShareParams pars = new Platform.ShareParams();
        pars.setShareType(Platform.SHARE_WEBPAGE);
        pars.setText("示例生鲜");
        pars.setUrl(url);
        pars.setTitle(title);
        pars.setImageUrl(imageUrl);
        Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
        moments.share(pars);
        moments.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Queries isShared with the stored delivery site id, the token, the app version
                // name and "0"; the request runs on the io scheduler and its result is handled on
                // the main thread.
                RetrofitProvider.getInstance().create(ShareService.class)
                        .isShared(SPUtils.getInstance().get("deliverSiteId", "").toString(),
                                SPUtils.getInstance().get("token", "").toString(),
                                AppUtils.getVersionName(context), "0")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ShareService.ShareRes>() {
                            @Override
                            public void call(ShareService.ShareRes shareRes) {
                                // Only a data value of 0 leads on to inviteShare, whose "data"
                                // string becomes the amount shown in the red-packet dialog; errors
                                // from isShared are only printed.
                                if (shareRes.getData() == 0) {
                                    Request.getInstance().inviteShare(context, new CommonCallback() {
                                        @Override
                                        public void onSuccess(String body, int code, String msg) throws JSONException, IOException {
                                            Log.d("HomeFragment", body);
                                            JSONObject jsonObject = new JSONObject(body);
                                            showRedp(jsonObject.getString("data"));
                                        }

                                        @Override
                                        public void onError(Exception e) throws IOException, JSONException {

                                        }
                                    });
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });

    }

    /**
     * Builds a full-screen, non-cancelable red-packet dialog in code. All views are stacked in the
     * redpacked_lt FrameLayout with later children drawn on top. Tapping the open text plays an
     * animation and reveals the price about a second later, and the close icon dismisses the
     * dialog. Any exception while building is caught and printed.
     */
    private void showRedp(String price) {
        try {
            final AlertDialog mAlertDialog = new AlertDialog.Builder(context, R.style.DialogTheme).create();
            mAlertDialog.setCancelable(false);
            // show() comes before setContentView and the attribute changes because an AlertDialog
            // from create() installs its own content on first show, which would replace a layout
            // set earlier.
            mAlertDialog.show();
            Window window = mAlertDialog.getWindow();
            window.setContentView(R.layout.redpacket_dialog3);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            FrameLayout redpacked_lt = (FrameLayout) window.getDecorView().findViewById(R.id.redpacked_lt);
            // The closed envelope image; its measured width later sizes the envelope and fixes
            // every offset.
            final ImageView iv_bg = new ImageView(context);
            iv_bg.setImageResource(R.drawable.content);
            iv_bg.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            redpacked_lt.addView(iv_bg);

            final TextView tv_content = new TextView(context);
            FrameLayout.LayoutParams tvContentParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvContentParams.gravity = Gravity.CENTER;
            tv_content.setLayoutParams(tvContentParams);
            tv_content.setText("您有一个红包\n待领取");
            tv_content.setTextSize(22);
            tv_content.setGravity(Gravity.CENTER);
            tv_content.setTextColor(context.getResources().getColor(R.color.content));
            redpacked_lt.addView(tv_content);


            final TextView tv_open = new TextView(context);
            FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvParams.gravity = Gravity.CENTER;
            tv_open.setLayoutParams(tvParams);
            tv_open.setText("立即领取");
            tv_open.setTextSize(18);
            tv_open.setGravity(Gravity.CENTER);
            tv_open.setBackgroundResource(R.drawable.redp_btn);
            tv_open.setTextColor(context.getResources().getColor(R.color.red));
            tv_open.getPaint().setFakeBoldText(true);
            redpacked_lt.addView(tv_open);


            final ImageView iv_d = new ImageView(context);
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp1.gravity = Gravity.CENTER;
            iv_d.setLayoutParams(lp1);
            iv_d.setImageResource(R.drawable.close);
            redpacked_lt.addView(iv_d);


            // Starts hidden; its drawable must be an AnimationDrawable, as the cast in the open
            // handler requires.
            final ImageView iv_animation = new ImageView(context);
            iv_animation.setImageResource(R.drawable.redp_anim);
            iv_animation.setVisibility(View.GONE);
            iv_animation.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            redpacked_lt.addView(iv_animation);


            // Stays hidden, like tv_price, until the timer in the open handler completes.
            final ImageView iv_dd = new ImageView(context);
            iv_dd.setImageResource(R.drawable.redp_d);
            iv_dd.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.gravity = Gravity.CENTER;
            iv_dd.setLayoutParams(lp2);
            redpacked_lt.addView(iv_dd);

            final TextView tv_price = new TextView(context);
            FrameLayout.LayoutParams tvPriceParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvPriceParams.gravity = Gravity.CENTER;
            tv_price.setLayoutParams(tvPriceParams);
            tv_price.setTextSize(24);
            tv_price.setVisibility(View.GONE);
            tv_price.setGravity(Gravity.CENTER);
            tv_price.setTextColor(context.getResources().getColor(R.color.red));
            redpacked_lt.addView(tv_price);
            // measure(0, 0) measures with UNSPECIFIED specs, giving the drawable's natural width
            // before any layout. Height is 1.35 times that width, so a width of 400 gives 540, and
            // the margins below become 54, 180 and 300 px from the top for the text, the open
            // button and the close icon.
            iv_bg.measure(0, 0);
            final int width = iv_bg.getMeasuredWidth();
            final double height = width * 1.35;
            FrameLayout.LayoutParams Imglp = new FrameLayout.LayoutParams(
                    width, (int) height);
            Imglp.gravity = Gravity.CENTER;
            iv_bg.setLayoutParams(Imglp);
            // iv_bg and iv_animation share one LayoutParams object, so they always get the same
            // size and gravity.
            iv_animation.setLayoutParams(Imglp);
            setMargins(tv_content, 0, (int) (height / 10.0), 0, 0);
            setMargins(tv_open, 0, (int) (height / 3.0), 0, 0);
            setMargins(iv_d, 0, (int) (height / 1.8), 0, 0);
            iv_d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                }
            });
            tv_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_content.setVisibility(View.GONE);
                    iv_bg.setVisibility(View.GONE);
                    tv_open.setVisibility(View.GONE);
                    iv_animation.setVisibility(View.VISIBLE);
                    final AnimationDrawable animationDrawable = (AnimationDrawable) iv_animation.getDrawable();
                    // The bottom margin moves the centred price upward: width 400 gives 540 / 3.2
                    // = 168.75, truncated to 168 px.
                    setMargins(tv_price, 0, 0, 0, (int) (width * 1.35 / 3.2));
                    animationDrawable.start();
                    // interval(0, 1000) emits at 0 ms and 1000 ms, and take(2) then completes, so
                    // the completion action runs about one second after the tap. It stops the
                    // animation if it is still running, freezes it on its last frame, and reveals
                    // the price and iv_dd; an error only stops the animation and reveals nothing.
                    Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .take(2).subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            animationDrawable.stop();
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                                iv_animation.setImageDrawable(animationDrawable.getFrame(animationDrawable.getNumberOfFrames() - 1));
                            }
                            tv_price.setVisibility(View.VISIBLE);
                            tv_price.setText(price);
                            iv_dd.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Margins change only when the view's params already support them, and other params are left
     * untouched without notice. FrameLayout.LayoutParams extends MarginLayoutParams, so each call
     * in showRedp applies, and requestLayout makes the change show on the next layout pass.
     */
    public void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @JavascriptInterface
    public void sharedWechat(String title, String imageUrl, String url) {
        // Forwards to shareToFreind, so a completed Moments share can end in the red-packet
        // dialog.
        Log.e("sdads", "asdasd");
        //图片分享
        shareToFreind(title, imageUrl, url);
    }

    @JavascriptInterface
    public void couponProduct(String title, String imageUrl, String couponTemplateId, String buttonTitle) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        // The template id arrives as text and is parsed here; non-numeric input throws
        // NumberFormatException out of this call.
        intent.putExtra("couponTemplateId", Integer.parseInt(couponTemplateId));
        context.startActivity(intent);
    }

    //列表分类
    @JavascriptInterface
    public void pushGoodsCategory(int categoryId) {
        // The category name comes from a linear scan of Constant.cateModels that stops at the
        // first matching id; with no match the "categoryName" extra stays as initialised.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        String categoryName = "";
        for (int i = 0; i < Constant.cateModels.size(); i++) {
            if (Constant.cateModels.get(i).getId() == categoryId) {
                categoryName = Constant.cateModels.get(i).getName();
                break;
            }
        }
        bundle.putInt("categoryId", categoryId);
        bundle.putString("categoryName", categoryName);
        intent.putExtras(bundle);
        intent.setClass(context, CategoryDetails.class);
        Log.e("asdas", "哈哈");
        context.startActivity(intent);
    }

    //礼品卡立即兑换
    @JavascriptInterface
    public void addSubmit(int cardId) {
        Intent intent = new Intent();
        // The gift-card id goes to CardOrderConfirm as the int extra "cardId".
        intent.putExtra("cardId", cardId);
        intent.setClass(context, CardOrderConfirm.class);
        context.startActivity(intent);
    }

    //跳转到活动页面
    @JavascriptInterface
    public void openUrl(String url) {
        // Opens the URL inside ActiveActivity under "activeUrl", whereas openBrowser hands a URL
        // to another app.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("activeUrl", url);
        intent.putExtras(bundle);
        intent.setClass(context, ActiveActivity.class);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void exchangeGiftCard() {
        context.startActivity(new Intent(context, BindCardActivity.class));
    }
    @JavascriptInterface
    public void openOrder(String params) {
        Intent intent = new Intent();
        intent.putExtra("orderid",params);
        intent.setClass(context, OrderDetails.class);
        context.startActivity(intent);
    }
    @JavascriptInterface
    public void cs() {
        // msg is toasted on every success callback whatever the code. On code 0, the "online" and
        // "phone" booleans from data go to ConnectDialog, phone first, and a missing key throws
        // JSONException before any dialog appears.
        Request.getInstance().kf(context, new CommonCallback() {
            @Override
            public void onSuccess(String body, int code, String msg) throws JSONException, IOException {
                T.showToast(msg);
                if (code == 0) {
                    JSONObject data = new JSONObject(body).getJSONObject("data");

                    boolean online = data.getBoolean("online");
                    boolean phone = data.getBoolean("phone");

                    new ConnectDialog(context, phone, online).show();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    /**
     * An empty stored token sends the user to Login instead of the cart; the cast assumes the
     * "token" value is a String. SendIDCard, coupon, perfectinfo and certification use the same
     * check.
     */
    public void shoppingcart() {
        String token = (String) SPUtils.getInstance().get("token", "");
        if (token.equals(""))
            context.startActivity(new Intent(context, Login.class));
        else
            context.startActivity(new Intent(context, CartActivity.class));
    }

    //Upload Identity Card
    @JavascriptInterface
    public void SendIDCard() {
        // Logged-in users reach VerifyStatusActivity, the same screen certification opens.
        String token = (String) SPUtils.getInstance().get("token", "");
        if (token.equals("")) {
            context.startActivity(new Intent(context, Login.class));
        } else
            context.startActivity(new Intent(context, VerifyStatusActivity.class));
    }

    @JavascriptInterface
    public void coupon() {
        String token = (String) SPUtils.getInstance().get("token", "");
        if (token.equals(""))
            context.startActivity(new Intent(context, Login.class));
        else
            context.startActivity(new Intent(context, MyCoupon.class));
    }

    //完善资料
    @JavascriptInterface
    public void perfectinfo() {
        // Only the logged-in branch adds isFirstReg set to "no"; the Login intent carries no
        // extras.
        Intent intent = new Intent();
        String token = (String) SPUtils.getInstance().get("token", "");
        if (!token.equals("")) {
            intent.putExtra("isFirstReg", "no");
            intent.setClass(context, PerfectInfoActivity.class);
            context.startActivity(intent);
        } else {
            intent.setClass(context, Login.class);
            context.startActivity(intent);
        }

    }

    //认证资料
    @JavascriptInterface
    public void certification() {
        Intent intent = new Intent();
        String token = (String) SPUtils.getInstance().get("token", "");
        if (!token.equals("")) {
            intent.setClass(context, VerifyStatusActivity.class);
            context.startActivity(intent);
        } else {
            intent.setClass(context, Login.class);
            context.startActivity(intent);
        }

    }

    //首页
    @JavascriptInterface
    public void home() {
        // Starts MainActivity and then posts HomeShowEvent(true) on RxBus for any subscriber.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        RxBus.Companion
                .getDefault()
                .post(new HomeShowEvent(true));
    }

    //Pay
    @JavascriptInterface
    public void pay(int orderid, double price) {
        Log.e("orderid", "asdas" + orderid);
        Log.e("orderid", "asdas" + price);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("orderid", orderid);
        bundle.putDouble("amount", price);
        intent.putExtras(bundle);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a Pay activity is already in the task, the activities
        // above it are removed rather than another Pay being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, Pay.class);
        context.startActivity(intent);
    }

    //Call Pay H5 -border
    @JavascriptInterface
    public void callpayinfo(int orderid, String price, String type) {
        Log.e("orderid", "asdas" + orderid);
        Log.e("orderid", "asdas" + price);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("orderid", orderid);
        // Unlike pay, the price arrives as text and is parsed here, so "12.50" becomes 12.5 and
        // unparseable text throws NumberFormatException out of this call.
        bundle.putDouble("amount", Double.parseDouble(price));
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, Pay.class);
        context.startActivity(intent);
    }


    /***
     * 参与活动加入购物车
     * @param pid 商品id
     */
    @JavascriptInterface
    public void addCart(int pid) {
        // Records the analytics event before the product request, so it counts attempts whether or
        // not the add succeeds.
        MobclickAgent.onEvent(context, "HuodongAddCart");  //H5加入购物车

        Request.getInstance().getProdDetails(context, String.valueOf(pid), new CommonCallback() {
            @Override
            public void onSuccess(String body, int code, String msg) throws JSONException, IOException {
                Log.e("获取商品详情", body);
                if (code == 0) {
                    // Each getString, getInt, getDouble or getJSONObject throws JSONException on a
                    // missing key, ending this callback before anything is added to the cart.
                    JSONObject jsonObject = new JSONObject(body);
                    JSONObject data = jsonObject.getJSONObject("data");
                    final ProductModel productModel = new ProductModel();
                    productModel.setId(data.getInt("id"));
                    productModel.setMachiningTags(data.getString("machiningTags"));
                    productModel.setDefaultMachiningTag(data.getString("defaultMachiningTag"));
                    productModel.setName(data.getString("name"));
                    productModel.setCoverUrl(data.getString("coverUrl"));
                    productModel.setBrand(data.getJSONObject("properties").getString("brand"));
                    productModel.setStoreStyle(data.getJSONObject("properties").getString("storeStyle"));
                    productModel.setPackageStyle(data.getJSONObject("properties").getString("packageStyle"));
                    productModel.setTagImgUrl(data.getString("tagImgUrl"));
                    productModel.setPrice((float) data.getDouble("price"));
                    productModel.setMaxWeight(data.getDouble("maxWeight"));
                    productModel.setNameUnit(data.getString("nameUnit"));
                    productModel.setOriginalPrice((float) data.getDouble("originalPrice"));
                    productModel.setOriginalPriceMax(data.getDouble("originalPriceMax"));
                    final List<ProcessingLabelBean> processingLabelBeanList = new ArrayList<>();
                    // Each entry of "ps" becomes a ProcessingLabelBean in array order; the array
                    // itself must be present, and an empty one just leaves the list empty.
                    if (data.getJSONArray("ps").length() > 0) {
                        for (int p = 0; p < data.getJSONArray("ps").length(); p++) {
                            JSONObject ps = data.getJSONArray("ps").getJSONObject(p);
                            ProcessingLabelBean processingLabelBean = new ProcessingLabelBean();
                            processingLabelBean.setId(ps.getInt("id"));
                            processingLabelBean.setName(ps.getString("name"));
                            processingLabelBean.setUnit(ps.getString("unit"));
                            processingLabelBean.setPrice(ps.getString("price"));
                            processingLabelBean.setQuantity(ps.getInt("quantity"));
                            processingLabelBean.setCoverUrl(ps.getString("coverUrl"));
                            processingLabelBean.setIs_default(ps.getBoolean("is_default"));
                            processingLabelBeanList.add(processingLabelBean);
                        }
                    }
                    productModel.setPs(processingLabelBeanList);
                    productModel.setUnit(data.getString("unit"));
                    productModel.setSummary(data.getString("summary"));
                    productModel.setPriceMax(data.getString("priceMax"));
                    productModel.setQuantity(data.getInt("quantity"));
                    productModel.setDescriptionUrl(data.getString("descriptionUrl"));
                    productModel.setWarmthTips(data.getString("warmthTips"));
                    productModel.setIsStepByMaxWeight(data.getInt("isStepByMaxWeight"));
                    productModel.setProperties(data.getJSONObject("properties"));
                    productModel.setSpecification(data.getJSONObject("properties").getString("specification"));
                    productModel.setIsoffline(data.getBoolean("isoffline"));

                    // With no processing options the product goes straight into the cart with
                    // quantity "1"; with options, the buy-detail dialog opens instead and receives
                    // the list built above.
                    if (productModel.getPs().size() == 0) {
                        Request.getInstance().addShoppingCart(context, pid, "1", new CommonCallback() {
                            @Override
                            public void onSuccess(String body, int code, String msg) {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                if (code == 0) {

                                    // EnjoyEvent is posted only when Common.isHasEnjoyProd returns
                                    // true for this product id and price.
                                    if (Common.isHasEnjoyProd(pid, productModel.getPrice())) {
                                        RxBus.Companion.getDefault().post(new EnjoyEvent());
                                    }
                                    // The locally stored cart count rises by one per successful
                                    // add, so 3 becomes 4, and ActiveCartCountEvent tells
                                    // subscribers it changed; the count is not re-read from the
                                    // server here.
                                    int count = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                                    count = count + 1;
                                    SPUtils.getInstance().put("shoppingcart_count", count);
                                    RxBus.Companion.getDefault().post(new ActiveCartCountEvent());
                                } else if (code == 10) {
                                    new CartSoonFullDialog(context).show();
                                } else if (code == -10) {
                                    new CartFullDialog(context).show();
                                } else if (code == -99) {
                                    ((Activity) context).startActivityForResult(new Intent(context, Login.class), 51);
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                    } else {
                        BuyDetailDg.INSTANCE
                                .showBuyDetailDialog(context,
                                        BuyDetailDg.INSTANCE.getCommonData(productModel.getId(),
                                                productModel.getQuantity(),
                                                productModel.getMaxWeight(),
                                                productModel.getPrice(),
                                                productModel.getCoverUrl(),
                                                productModel.getUnit(),
                                                productModel.getSpecification(),
                                                productModel.getMachiningTags(),
                                                productModel.getIsStepByMaxWeight(),
                                                productModel.getDefaultMachiningTag(),
                                                0,
                                                processingLabelBeanList
                                        )
                                );
                    }
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });


    }
}
