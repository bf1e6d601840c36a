/*
 * Decides, for one order, whether to show a combined-payment dialog or take a single-order path,
 * once for paying and once for cancelling. The constructor fixes the context, order id and amount.
 * isHasCombinePay and isCombineCancel each send one request through Request and branch on the code
 * in its callback. A code of 1 leads to a CombinedPaymentDialog built from the parsed
 * CombineOrderBean, with mode 0 for paying and 1 for cancelling. Other codes open the Pay page, a
 * cancel confirmation, or the refund application page.
 */
package com.torlador.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loveplusplus.update.AppUtils;
import com.torlador.app.customView.dialog.CombinedPaymentDialog;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.UpdateOrderDetailsStatusEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.OrderCanaelService;
import com.torlador.app.utils.Encryption;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.order.RefundApplication;
import com.torlador.app.view.order.bean.CombineOrderBean;
import com.torlador.app.view.pay.Pay;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 订单是否包含合并支付
 */

public class CombinedPayment {
    //订单内是否包含合并支付弹框
    CombinedPaymentDialog combinedPaymentDialog;
    /**
     * Used for dialogs, toasts and starting activities; isHasCombinePay also casts it to Activity,
     * so callers of that method must pass an Activity.
     */
    Context context;
    int orderid;
    /**
     * Used only on the non-combined pay path; the combined dialog gets the amount returned by the
     * server instead.
     */
    double amount;

    public CombinedPayment(Context context , int orderid, double amount) {
        this.context = context;
        this.orderid = orderid;
        this.amount = amount;

    }

    /**
     * 订单内是否包含合并支付
     */
    public void isHasCombinePay(final int status){
        // A failed request only shows a toast; it shows no dialog and opens no page.
        Request.getInstance().isHasCombinePay(context, orderid, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String tipMsg) throws JSONException, IOException {
                Log.e("判断是否包含合并支付response",response);
                if (code==1){
                    CombineOrderBean bean = new Gson().fromJson(response, CombineOrderBean.class);
                    int orderMasterId = bean.getData().getOrderMasterId();
                    // This local amount comes from the response and shadows the field only inside
                    // this branch; the else branch below still sends the constructor's amount to
                    // Pay.
                    double amount = bean.getData().getAmount();
                    List<CombineOrderBean.DataBean.SubOrdersBean> subOrdersBeans = bean.getData().getSubOrders();
                    combinedPaymentDialog = new CombinedPaymentDialog(context,0,orderMasterId,
                            subOrdersBeans,amount,status,orderid);
                    combinedPaymentDialog.show();
                }else {
                    ((Activity)context).finish();//销毁本页面跳入支付页
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("amount",amount);
                    bundle.putInt("orderid",orderid);
                    intent.putExtras(bundle);
                    intent.setClass(context, Pay.class);
                    // Pay is started after the current activity was already finished just above,
                    // so going back from Pay does not return to it; startActivity still works from
                    // this context.
                    context.startActivity(intent);
                }
            }
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }




    /**
     * 合并订单弹框、取消订单确认或跳转退款申请
     */
    public void isCombineCancel(final double refundAmount, final int status){
        Request.getInstance().isCombineCancel(context, orderid, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String tipMsg) throws JSONException, IOException {
                Log.e("合并取消",response);
                // Reads as code 1 with status 0 or 1. For example, code 1 with status 2 skips the
                // dialog and, since status is not 0, lands in the refund branch.
                if (code==1&&status==0||code==1&&status==1){
                    CombineOrderBean bean = new Gson().fromJson(response, CombineOrderBean.class);
                    int orderMasterId = bean.getData().getOrderMasterId();
                    List<CombineOrderBean.DataBean.SubOrdersBean> subOrdersBeans = bean.getData().getSubOrders();
                    double amount = bean.getData().getAmount();
                    combinedPaymentDialog = new CombinedPaymentDialog(context,1,orderMasterId,subOrdersBeans,amount,status,orderid);
                    combinedPaymentDialog.show();
                }else if (status==0){
                    new AlertDialog.Builder(context)
                            .setTitle("取消订单")
                            .setMessage("是否取消该订单")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    OrderCanaelService.Params mOrderCanaelParams = new OrderCanaelService.Params();
                                    mOrderCanaelParams.setOrderid(orderid);
                                    mOrderCanaelParams.setTs(Encryption.getTs());
                                    // The sign is built from the params map after orderid and ts
                                    // are set, so both values are part of what it covers.
                                    Encryption encryption = new Encryption(mOrderCanaelParams.object2Map());
                                    mOrderCanaelParams.setSign(encryption.getSign());

                                    // deliverSiteId and token come from SPUtils with an
                                    // empty-string default, so a missing value is sent as empty
                                    // rather than null. The request runs on the io scheduler and
                                    // its result is delivered on the main thread, where the toast
                                    // and the event post below run.
                                    RetrofitProvider.getInstance().create(OrderCanaelService.class)
                                            .cancelOrder(mOrderCanaelParams, (String) SPUtils.getInstance().get("deliverSiteId", ""),
                                                    (String) SPUtils.getInstance().get("token", ""), AppUtils.getVersionName(context),"0")
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<OrderCanaelService.CartRes>() {
                                                @Override
                                                public void call(OrderCanaelService.CartRes cartRes) {
                                                    // Only code 0 posts UpdateOrderDetailsStatusEvent so
                                                    // listeners can refresh the order; any other code is
                                                    // dropped with no message to the user.
                                                    if (cartRes.getCode()==0){
                                                        RxBus.Companion.getDefault().post(new UpdateOrderDetailsStatusEvent());
                                                    }
                                                }
                                            }, new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                    throwable.printStackTrace();
                                                    Toast.makeText(context, "取消订单失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                }
                            })
                            .setNegativeButton("取消", null)
                            .create()
                            .show();
                }else {
                    // Reached when status is not 0 and the combined case did not match. For
                    // example, code 0 with status 1 lands here. The whole-order refund page gets
                    // isAll true, the refundAmount passed to this method and the order id.
                    Intent intent = new Intent();
                    intent.setClass(context, RefundApplication.class);
                    intent.putExtra("isAll",true);
                    intent.putExtra("refundAmount",refundAmount);
                    intent.putExtra("orderid",orderid);
                    context.startActivity(intent);
                }
            }
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
