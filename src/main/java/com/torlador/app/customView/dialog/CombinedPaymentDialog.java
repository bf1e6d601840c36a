/*
 * Bottom-anchored dialog that lists sub-orders sharing a discount, so the user must pay for or
 * cancel them together. The constructor stores the order data and stretches the window across the
 * bottom of the screen. onCreate then finds the views, wires the buttons, sets the texts for the
 * mode chosen by type, and fills the list. The right-hand button either hands the amount and ids
 * to the Pay screen, or, when cancelling, either sends the combined-cancel request or opens the
 * refund screen, depending on status.
 */
package com.torlador.app.customView.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.UpdateOrderDetailsStatusEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.T;
import com.torlador.app.view.order.RefundApplication;
import com.torlador.app.view.order.bean.CombineOrderBean;
import com.torlador.app.view.pay.Pay;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;

public class CombinedPaymentDialog extends Dialog {
    TextView title;
    TextView summary;
    ListView listview;
    Button cancel;
    Button pay;

    /**
     * The pattern always prints two decimals and at least one integer digit: 12.5 becomes "12.50"
     * and 0.3 becomes "0.30".
     */
    DecimalFormat df = new DecimalFormat("######0.00");
    //业务
    Context context;

    List<CombineOrderBean.DataBean.SubOrdersBean> list;
    CommonAdapter commonAdapter;

    /**
     * Used only in cancel mode: 0 cancels on the server, 1 opens the refund screen, and any other
     * value leaves the right button doing nothing but dismiss.
     */
    int status;
    double amount;
    int orderid;
    /**
     * Only 0 means pay mode; initData and the pay listener treat every other value as cancel mode.
     */
    public int type;//0支付，1取消
    public int orderMasterId;

    /**
     * The window is set up here, before onCreate. Zero decor padding plus MATCH_PARENT width lets
     * the dialog span the full width at the bottom.
     */
    public CombinedPaymentDialog(Context context, int type, int orderMasterId, List<CombineOrderBean.DataBean.SubOrdersBean> list, double amount, int status, int orderid) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
        this.type = type;
        this.list = list;
        this.status = status;
        this.amount = amount;
        this.orderid = orderid;
        this.orderMasterId = orderMasterId;

        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.combine_pay_dialog);
        // initView must run first, because the three calls after it all use the views it looks up
        // and would throw NullPointerException without them.
        initView();
        initBind();
        initData();
        initAdapter();
    }

    /**
     * Builds the adapter and attaches it to the ListView on the first call; later calls only
     * notify the existing adapter that the data changed.
     */
    private void initAdapter() {
        if (commonAdapter == null) {
            commonAdapter = new CommonAdapter<CombineOrderBean.DataBean.SubOrdersBean>(context, R.layout.combine_dialog_item, list) {
                @Override
                protected void convert(ViewHolder holder, CombineOrderBean.DataBean.SubOrdersBean subOrdersBean, int position) {
                    holder.setText(R.id.oriderno, "订单号" + subOrdersBean.getOrderNo());
                    holder.setText(R.id.count, "共" + subOrdersBean.getProductCount() + "件");
                    // Each row's amount goes through df, so 99 prints as "¥99.00".
                    holder.setText(R.id.total, "¥" + df.format(subOrdersBean.getAmount()));
                }
            };
            listview.setAdapter(commonAdapter);
        } else {
            commonAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        if (type == 0) {
            title.setText("已下订单需要一起付款");
            summary.setText("由于以下订单共享优惠，需要一起付款");
            cancel.setText("取消");
            pay.setText("付款");
        } else {
            title.setText("已下订单需要一起取消");
            summary.setText("由于以下订单共享优惠，需要一起取消");
            cancel.setText("暂不取消");
            pay.setText("取消付款");
        }
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        summary = (TextView) findViewById(R.id.summary);
        listview = (ListView) findViewById(R.id.listview);
        cancel = (Button) findViewById(R.id.cancel);
        pay = (Button) findViewById(R.id.pay);
    }

    private void initBind() {
        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        pay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first on every path, so it never stays over the next
                // screen or over the pending request.
                dismiss();
                if (type == 0) {
                    ((Activity) context).finish();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The extra keys are lowercase strings; the receiving screen must read the
                    // same names.
                    bundle.putDouble("amount", amount);
                    bundle.putInt("ordermasterid", orderMasterId);
                    bundle.putInt("orderid", orderid);
                    intent.putExtras(bundle);
                    intent.setClass(context, Pay.class);
                    context.startActivity(intent);
                } else {
                    // Status 0 cancels the whole combined order on the server by orderMasterId.
                    // Only errno 0 posts the refresh event. Any other errno shows the server's
                    // errmsg, and onError shows a failure message.
                    if (status == 0) {
                        Request.getInstance().combineCancelPay(context, orderMasterId, new CommonCallback() {
                            @Override
                            public void onSuccess(String response, int errno, String errmsg) throws JSONException, IOException {
                                Log.e("支付取消",response);
                                if (errno==0){
                                    RxBus.Companion.getDefault().post(new UpdateOrderDetailsStatusEvent());
                                }else{
                                    T.showToast(errmsg);
                                }
                            }

                            @Override
                            public void onError(Exception e) throws IOException, JSONException {
                                T.showToast("取消失败，请稍后重试");
                            }
                        });
                        return;
                    }
                    // Status 1 opens the refund screen with flags for a full merged cancellation
                    // and passes amount as the refund amount.
                    if (status == 1) {
                        Intent intent = new Intent();
                        intent.setClass(context, RefundApplication.class);
                        intent.putExtra("isAll", true);
                        intent.putExtra("isMergeCancel", true);
                        intent.putExtra("refundAmount", amount);
                        intent.putExtra("orderid", orderid);
                        context.startActivity(intent);
                        return;
                    }
                }
            }
        });
    }
}
