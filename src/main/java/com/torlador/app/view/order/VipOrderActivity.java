/*
 * Shows a membership plan and places its order. loadData reads the config id and agreement URL
 * from the Intent, then asks for the plan data and stores the amount, ids and display strings in
 * fields. The pay click builds an OrderModel from those fields, posts it, and on success replaces
 * this screen with Pay. The fields are set only after the first response succeeds; before that
 * they keep Java's default 0 or null, and a pay tap would send those values.
 */
package com.torlador.app.view.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.view.order.bean.DeliverTimes;
import com.torlador.app.view.order.bean.OrderModel;
import com.torlador.app.view.pay.Pay;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VipOrderActivity extends AppCompatActivity {
    private TextView left,day,limitDate,discount_view,price,buyVipNotice;
    private LinearLayout content;
    private ImageView loginClose;
    private View line;
    private RelativeLayout loginTitle;
    /**
     * amount, rechargeId and productId come from the first plan record and are used later by the
     * pay click.
     */
    private double amount;
    private String time,daystr,discount,treatyUrl;
    private int rechargeId,productId,vipConfigId;
    private TextView pay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_order);
        initView();
        initBind();
        loadData();
    }

    private void loadData() {
        // Defaults to -1 when the extra is absent, and that value is still sent to both requests.
        vipConfigId = getIntent().getIntExtra("vipConfigId",-1);
        treatyUrl = getIntent().getStringExtra("treatyUrl");
        // Html.fromHtml applies the font tag, so only the agreement title is shown in the given
        // colour.
        buyVipNotice.setText(Html.fromHtml("购买即同意  <font color= '#5b4536'>《虾笨X会员服务协议》</font>"));
        buyVipNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.Link(VipOrderActivity.this,treatyUrl,"");
            }
        });
        Request.getInstance().getVipPayData(VipOrderActivity.this, vipConfigId, new CommonCallback() {
            @Override
            public void onSuccess(String json, int code, String msg) throws JSONException {
                Log.e("VIPpay",json);
                if(code==0){
                    JSONObject jsonObject=new JSONObject(json);
                    // Only the first element of the data array is used. An empty array makes
                    // getJSONObject(0) throw a JSONException.
                    JSONObject data=jsonObject.getJSONArray("data").getJSONObject(0);
                    amount=data.getDouble("amount");
                    time=data.getString("validDate");
                    daystr=data.getString("vipDay");
                    discount=data.getString("vipDiscount");
                    rechargeId=data.getInt("rechargeId");
                    productId=data.getInt("productId");
                    // This pattern always shows two decimals and at least one integer digit: 12.5
                    // becomes "12.50" and 0.3 becomes "0.30".
                    DecimalFormat dt = new DecimalFormat("######0.00");
                    price.setText(dt.format(amount));
                    limitDate.setText("有效期至"+time);
                    day.setText(daystr);
                    // Codes other than 0 are ignored, so the screen keeps its layout placeholders.
                    discount_view.setText("会员当天可享“"+discount+"折权益”");
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void initBind() {
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new order is built on every tap, so it always uses the latest stored amount
                // and productId.
                final List<DeliverTimes> list=new ArrayList<>();
                final OrderModel orderModel=new OrderModel();
                orderModel.setAmount(amount);
                orderModel.setProductId(productId);
                DeliverTimes deliverTime = new DeliverTimes();
                // A single delivery entry with package id 0 is added, and its start and end times
                // are both the current moment.
                deliverTime.setPackageid(0);
                // The same timestamp string, in yyyy-MM-dd HH:mm:ss format, is used for both the
                // delivery entry and the order's own from and to times.
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
                String str = formatter.format(curDate);
                deliverTime.setDeliver_totime(str);
                deliverTime.setDeliver_fromtime(str);
                list.add(deliverTime);
                orderModel.setDeliverTimes(list);
                orderModel.setDeliver_fromtime(str);
                orderModel.setDeliver_totime(str);
                // The serialized order is sent together with vipConfigId and rechargeId from the
                // plan data.
                String json = GsonUtil.getGson().toJson(orderModel);
                Log.e("json",json);

                Request.getInstance().vipPay(VipOrderActivity.this, vipConfigId, rechargeId, json, new CommonCallback() {
                    @Override
                    public void onSuccess(String json, int code, String msg) throws JSONException {
                        Log.e("支付",json);
                        if(code==0){
                            JSONObject jsonObject=new JSONObject(json);
                            JSONObject data=jsonObject.getJSONObject("data");
                            // The orderid from the response and the amount from the local model
                            // are the only values passed to Pay.
                            int orderid=data.getInt("orderid");
                            // This screen closes before Pay starts, so going back from Pay does
                            // not return here.
                            finish();
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("orderid", orderid);
                            bundle.putDouble("amount", orderModel.getAmount());
                            intent.putExtras(bundle);
                            // FLAG_ACTIVITY_CLEAR_TOP means that if a Pay instance already exists
                            // in the task, the activities above it are cleared instead of stacking
                            // a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(VipOrderActivity.this, Pay.class);
                            startActivity(intent);
                        }
                    }
                    @Override
                    public void onError(Exception e) {

                    }
                });

            }
        });
    }

    private void initView() {
        discount_view=(TextView)findViewById(R.id.discount_view);
        pay=(TextView)findViewById(R.id.pay);
        loginTitle= (RelativeLayout) findViewById(R.id.login_title);
        loginClose= (ImageView) findViewById(R.id.login_close);
        line= (View) findViewById(R.id.line);
        content= (LinearLayout) findViewById(R.id.content);
        price= (TextView) findViewById(R.id.price);
        limitDate= (TextView) findViewById(R.id.limit_date);
        left= (TextView) findViewById(R.id.left);
        day= (TextView) findViewById(R.id.day);
        buyVipNotice=(TextView) findViewById(R.id.buy_vip_notice);
    }
}
