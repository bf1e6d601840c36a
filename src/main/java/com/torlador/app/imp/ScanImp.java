/*
 * Routes the result of a scan back to the activity according to what the scanned text contains.
 * Award codes open a redeem dialog, and offline-payment codes open the order screen. Everything
 * else goes to the server, whose answer leads to a web page, a vending-machine payment, an invite
 * link, a coupon exchange or a product barcode lookup. scanCb takes the activity's
 * onActivityResult arguments: REQUEST_QRCODE carries the capture result, and REQUEST_QRCODE_AGAIN
 * comes back from the not-found screen and reopens the camera. The scanned text lives in the field
 * code, which the network callbacks read and may overwrite. Results arrive through asynchronous
 * callbacks, so dialogs and screens open after scanCb has returned.
 */
package com.torlador.app.imp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.loveplusplus.update.AppUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.dialog.AwardDialog;
import com.torlador.app.customView.dialog.CommonSetDialog;
import com.torlador.app.interf.IScan;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.UrlMapperService;
import com.torlador.app.utils.MyStringCallback;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.utils.ToastUtil;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.order.OfflinePayOrderActivity;
import com.torlador.app.view.pay.Pay;
import com.torlador.app.view.product.ProductDialog;
import com.torlador.app.view.user.ExCouponActivity;
import com.torlador.app.view.user.NotFoundActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScanImp implements IScan {
    /**
     * Request code for the not-found screen; only a RESULT_OK answer to it starts a new scan.
     */
    private static final int REQUEST_QRCODE_AGAIN = 0x2;
    /**
     * Request code used by doOpenCamera; the capture screen's extras carry result_type and
     * result_string.
     */
    private static final int REQUEST_QRCODE = 0x1;
    /**
     * Holds the most recent award dialog; each award scan replaces it with a new instance.
     */
    private AwardDialog awardDialog;
    /**
     * Scanned text shared with the callbacks below; a successful server lookup replaces it with
     * the server's newScanResult.
     */
    private String code;

    /**
     * Only requestCode picks the branch, and any other value falls through with no effect;
     * resultCode is checked only for REQUEST_QRCODE_AGAIN. Paths that start an activity for a
     * result cast context to Activity, so context must be one.
     */
    @Override
    public void scanCb(final Context context,  int requestCode, Intent data, int resultCode,final FragmentManager fragmentManager) {
        switch (requestCode) {
            case REQUEST_QRCODE:
                // No Intent, or an Intent without extras, leaves nothing to handle.
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }

                // Only result_type 1 is processed; any other value leaves the scan unhandled.
                if (bundle.getInt("result_type") == 1) {
                    code = bundle.getString("result_string");
                    Log.e("扫一扫code", code);
                    // Text that starts with xb and contains weixinevent is an award code, checked
                    // before the offline-payment pattern.
                    if (code.startsWith("xb") && code.contains("weixinevent")) {
                        String[] params = code.substring(5).split("&");
                        String[] pair = params.length > 2 ? params[2].split("=") : new String[0];
                        // Fewer than three parameters, or a third one without '=', ends here
                        // without any request.
                        if (pair.length < 2) {
                            return;
                        }
                        final String encryptionStr = pair[1];
                        // Looks up the award behind the encrypted string; only a 0 result shows
                        // the dialog with its name and serial number, other results and errors
                        // show nothing.
                        Request.getInstance().getAwardSnCodeInfo(context, encryptionStr, new CommonCallback() {
                            @Override
                            public void onSuccess(String response, int code, String msg) throws JSONException {
                                // Here code is the server's result code and shadows the field.
                                if (code == 0) {
                                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                                    String awardName = jsonObject.getString("awardName");
                                    String awardSnCode = jsonObject.getString("AwardSNCode");
                                    awardDialog = new AwardDialog(context, "大转盘核销", awardName, awardSnCode) {
                                        @Override
                                        public void confirmCallBack() {
                                            // Confirming redeems the same encrypted string;
                                            // whatever code comes back, the server message is
                                            // toasted and the dialog closed, while a failed
                                            // request leaves it open.
                                            Request.getInstance().echangeAwardSnCode(context, encryptionStr, new CommonCallback() {
                                                @Override
                                                public void onSuccess(String response, int code, String msg) throws JSONException {
                                                    ToastUtil.showToast(context, msg);
                                                    dismiss();
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                }
                                            });


                                        }

                                        @Override
                                        public void cancelCallBack() {
                                            dismiss();
                                        }
                                    };
                                    // Back presses don't close it, so only the two buttons do.
                                    awardDialog.setCancelable(false);
                                    awardDialog.show();
                                }

                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
                    } else if (code.startsWith("xb") && code.contains("offlinepay")) {
                        // The whole scanned text is handed to the offline order screen as
                        // scanCode; no request is made here.
                        context.startActivity(new Intent().putExtra("scanCode", code).setClass(context, OfflinePayOrderActivity.class));
                    } else {
                        // Any other text is sent to the server; result 0 uses the server's reply,
                        // any other result classifies the original scanned text locally.
                        Request.getInstance().scanRequest(context, code, new CommonCallback() {
                            @Override
                            public void onSuccess(String response, int resultCode, String msg) throws JSONException, IOException {
                                Log.e("扫码response", response);
                                if (resultCode == 0) {
                                    // Replaces the shared field with the server's version of the
                                    // scan.
                                    code = new JSONObject(response).getJSONObject("data").getString("newScanResult");
                                    int type = new JSONObject(response).getJSONObject("data").getInt("type");
                                    // Only type 1 acts, opening the returned URL in
                                    // ActiveActivity; any other type does nothing.
                                    if (type == 1) {
                                        Intent intent = new Intent(context, ActiveActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("activeUrl", code);
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                } else {
                                    // The field still holds the scanned text here; links, the
                                    // coupon marker and plain barcodes are handled in that order.
                                    if (code.contains("http") || code.contains("https")) {
                                        Log.e("code", "code内容" + code);
                                        // The token and site go only to this app's own server.
                                        if (code.contains("vendormachine") && Uri.parse(Constant.BASE).getHost().equalsIgnoreCase(Uri.parse(code).getHost())) {
                                            // Posts to the scanned URL with the
                                            // app-name-and-version User-Agent and the saved token
                                            // and site headers. A 0 reply opens payment, and a -1
                                            // reply asks the user to log in.
                                            try {
                                                OkHttpUtils
                                                        .post()
                                                        .url(code)
                                                        .addHeader("User-Agent", "TorladorApp/" + Common.getVersionName(context))
                                                        .addHeader("token", (String) SPUtils.getInstance().get("token", ""))
                                                        .addHeader("deliverSiteId", (String) SPUtils.getInstance().get("deliverSiteId", ""))
                                                        .build()
                                                        .execute(new MyStringCallback() {

                                                            @Override
                                                            public void onError(Call call, Exception e, int id) {
                                                                // Network failures only show a generic error toast.
                                                                T.showToast("请求错误");
                                                            }

                                                            @Override
                                                            public void onResponse(String response, int id) {
                                                                Log.e("response", "哈哈哈" + response);
                                                                try {
                                                                    // This local code is the reply's result code and
                                                                    // shadows the field.
                                                                    int code = new JSONObject(response).getInt("code");
                                                                    String vendorMsg = new JSONObject(response).getString("msg");
                                                                    if (code == 0) {
                                                                        JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                                                                        Intent intent = new Intent();
                                                                        Bundle bundle = new Bundle();
                                                                        // orderid is read as a string and parsed to int;
                                                                        // amount is read as a double.
                                                                        bundle.putInt("orderid", Integer.parseInt(jsonObject.getString("orderid")));
                                                                        bundle.putDouble("amount", jsonObject.getDouble("amount"));
                                                                        intent.putExtras(bundle);
                                                                        // CLEAR_TOP reuses a Pay screen already in the task
                                                                        // and closes the screens above it.
                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        intent.setClass(context, Pay.class);
                                                                        context.startActivity(intent);

                                                                    } else if (code == -1) {
                                                                        // On -1 a dialog offers the login screen and the
                                                                        // server message is toasted; other codes do nothing.
                                                                        CommonSetDialog commonSetDialog = new CommonSetDialog(context, "请登录") {
                                                                            @Override
                                                                            public void confirmCallBack() {
                                                                                context.startActivity(new Intent(context, Login.class));
                                                                            }

                                                                            @Override
                                                                            public void cancelCallBack() {
                                                                                dismiss();

                                                                            }
                                                                        };
                                                                        commonSetDialog.show();
                                                                        T.showToast(vendorMsg);
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                            } catch (Exception e) {
                                                // Catches exceptions thrown while building or
                                                // starting the request; response errors are handled
                                                // in the callback.
                                                e.printStackTrace();
                                            }

                                        } else if (code.contains("/invite/")) {
                                            // Invite links are resolved through the URL mapper; a
                                            // vendormachine link on another host is also tested
                                            // here, and links matching neither pattern are
                                            // ignored.
                                            getQrData(code, context);
                                        }
                                    } else if (code.contains("a20180227Coupon")) {
                                        // the coupon number is the last 14 characters
                                        String couponNo = code.substring(code.length() - 14);
                                        // The marker itself is 15 characters long, so the
                                        // 14-character cut above can't go out of range; the number
                                        // goes to the coupon exchange screen.
                                        Intent intent = new Intent(context, ExCouponActivity.class);
                                        intent.putExtra("couponNo", couponNo);
                                        context.startActivity(intent);
                                    } else {
                                        // The rest is treated as a product barcode: a hit opens
                                        // the product dialog for the returned ProductId, and a
                                        // miss opens the not-found screen, whose OK answer reopens
                                        // the scanner.
                                        Request.getInstance().scanBarCode(context, code, new CommonCallback() {
                                            @Override
                                            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                                if (code == 0) {
                                                    String productId = new JSONObject(response).getJSONObject("data").getString("ProductId");
                                                    ProductDialog productDialog = new ProductDialog(productId, "0");
                                                    productDialog.show(fragmentManager, "dialog");
                                                } else {
                                                    // Started for REQUEST_QRCODE_AGAIN so its result
                                                    // comes back to the second case of scanCb.
                                                    Intent intent = new Intent(context, NotFoundActivity.class);
                                                    ((Activity) context).startActivityForResult(intent, REQUEST_QRCODE_AGAIN);
                                                }

                                            }

                                            @Override
                                            public void onError(Exception e) {

                                            }
                                        });
                                    }
                                }
                            }

                            // Failed lookups show nothing.
                            @Override
                            public void onError(Exception e) throws IOException, JSONException {

                            }
                        });

                    }
                }
                break;
            case REQUEST_QRCODE_AGAIN:
                // The new scan's result returns under REQUEST_QRCODE and goes through the first
                // case again.
                if (resultCode == Activity.RESULT_OK) {
                    doOpenCamera(context);
                }
                break;
        }
    }


    /**
     * 跳转调起相机扫码页面
     */
    private void doOpenCamera(Context context) {
        // The result is delivered to this activity's onActivityResult with REQUEST_QRCODE; the
        // cast needs an Activity context.
        Intent intent = new Intent(context,
                CaptureActivity.class);

        ((Activity) context).startActivityForResult(intent, REQUEST_QRCODE);
    }

    /**
     * 邀请码数据
     *
     * @param newUrl
     */
    private void getQrData(String newUrl, Context context) {
        // Sends the invite URL with the saved site and token, the app version and device type 0;
        // the call runs on an IO thread and its result is handled on the main thread.
        UrlMapperService.Url mUrl = new UrlMapperService.Url();
        mUrl.setUrl(newUrl);
        RetrofitProvider.getInstance().create(UrlMapperService.class)
                .sendUrl(mUrl,
                        SPUtils.getInstance().get("deliverSiteId", "").toString(),
                        SPUtils.getInstance().get("token", "").toString(),
                        AppUtils.getVersionName(context), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        res -> {
                            // An empty mapped URL means there is nothing to open; any other value
                            // opens in ActiveActivity.
                            if (!res.getData().equals("")) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("activeName", "推广");
                                bundle.putString("activeUrl", res.getData());
                                intent.putExtras(bundle);
                                intent.setClass(context, ActiveActivity.class);
                                context.startActivity(intent);
                            }
                        },
                        throwable -> {
                            // Failures are only logged.
                            throwable.printStackTrace();
                        });
    }

}
