/*
 * Shows a bottom sheet of payment channels, lets the user pick one, and asks the server for an
 * order with that channel's type. It then passes the reply to the matching payment flow: Alipay,
 * WeChat, the GhPayActivity web page, or CCB's app-or-H5 flow. The adapter and the confirm button
 * share the PAY field. Binding the first row or tapping a row sets it, and confirming sends it to
 * getPayInfo, whose reply is handled by type. Alipay runs on a worker thread and reports back
 * through mHandler, which on success asks the server to check the order. The Context passed in
 * must be an Activity, because several paths cast it.
 */
package com.torlador.app.customView.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.symetor.ccbnetpay.CcbNetPay;
import com.symetor.ccbnetpay.dialog.CCBProgressDialog;
import com.symetor.ccbnetpay.util.SyncMessageReminder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlador.app.R;
import com.torlador.app.constant.PayBugle;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.pay.GhPayActivity;
import com.torlador.app.view.pay.PayResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the CCB reminder listener so that jsPay can hand this dialog to SyncMessageReminder
 * and CcbNetPay as the receiver of their messages.
 */
public class PayDialog extends Dialog implements SyncMessageReminder.OnSyncMessageReceivedListener{
    ImageView closeDialogBtn;
    Context context;
    RecyclerView recyclerView;
    Button confirm_pay_btn;
    private String jsonData;
    /**
     * The chosen channel id stays -1 until the adapter binds its first row or a row is tapped. The
     * ids 0 to 3 also serve as the payType sent to the server.
     */
    public int PAY=-1;
    private PayAdapter mAdapter;
    /**
     * Holds the parsed data object of the last order reply for payType 0 and 1. Types 2 and 3
     * parse their own copy.
     */
    private JSONObject data;
    String token= (String) SPUtils.getInstance().get("token", "");
    private final int SDK_PAY_FLAG = 1;
    /**
     * Order number of the latest Alipay or WeChat order. The Alipay success path passes it to
     * checkPayIsSuecess.
     */
    public String tradeNo;
    /**
     * Order number of the latest ICBC order, which is also stored in SPUtils under tradeNo.
     */
    String tradeNum="";

    public PayDialog(Context context,String data) {
        super(context, R.style.BottomDialogStyle);
        this.context=context;
        this.jsonData=data;
            // Adjusting the window here, before any content is set, makes the dialog a full-width
            // sheet pinned to the bottom of the screen with no decor padding.
            Window window = getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog);
        initView();
        initBind();



    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the CCB broadcast receiver when the dialog stops. Nulling it tells a later
        // jsPay call that nothing is registered.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void initView() {
        closeDialogBtn = findViewById(R.id.closeDialogBtn);
        recyclerView = findViewById(R.id.pay_recyclerView);
        confirm_pay_btn = findViewById(R.id.confirm_pay_btn);
        // Uses the shared PayBugle list when it has entries. Otherwise it builds a default of
        // Alipay (id 0) and WeChat (id 1) with no badge text and stores it back into the
        // singleton, so later dialogs get the same list.
        if(PayBugle.INSTANCE.getBugle().getList().size()!=0){
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new PayAdapter(context,PayBugle.INSTANCE.getBugle().getList());
            recyclerView.setAdapter(mAdapter);
        }else {
            List<PayBugle.BugleItem> arrayList=new ArrayList<>();
            PayBugle.BugleItem arr_0=new PayBugle.BugleItem();
            arr_0.setBugleText("");
            arr_0.setId(0);
            PayBugle.BugleItem arr_1=new PayBugle.BugleItem();
            arr_1.setBugleText("");
            arr_1.setId(1);
            arrayList.add(arr_0);
            arrayList.add(arr_1);
            PayBugle.INSTANCE.getBugle().setList(arrayList);

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new PayAdapter(context,arrayList);
            recyclerView.setAdapter(mAdapter);
        }

    }
    private void initBind() {
        confirm_pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no row has set a channel yet, Alipay (0) is used.
                if(PAY==-1){
                    PAY=0;
                }
                getPayInfo(jsonData,PAY);
            }
        });
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    Log.e("resultInfo",payResult.getResult());
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context,"支付成功",Toast.LENGTH_SHORT).show();
                        // tradeNo was set by case 0 of getPayInfo before requestAlipay started.
                        checkPayIsSuecess(tradeNo);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // Status 8000 only shows a pending-confirmation toast and does not query
                        // the server.
                        Toast.makeText(context,"支付结果确认中",Toast.LENGTH_SHORT).show();
                    }  else {
                        // Every other status is treated as a failure.
                        Log.e("",payResult.toString());
                        Toast.makeText(context,"支付失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                default:
                    break;
            }
        };
    };

    //建行龙
    private SdkMsgBroadcastReceiver receiver = null;
    /**
     * jsPay fills the filter and the listener. The receiver is replaced on the next jsPay call or
     * unregistered in onStop.
     */
    private IntentFilter filter = null;
    private SyncMessageReminder.OnSyncMessageReceivedListener listener = null;
    /**
     * 远程消息提醒
     *
     * @param type
     *            int 消息标志。(1,相关异常信息, 2,商户url参数串为空)
     * @param msg
     *            String 提醒消息的具体信息。
     */
    @Override
    public void receivedMessage(int type, String msg) {
        Log.d("SdkMsgBroadcastReceiver","dawqe312312412q");
        // Type 0 is ignored and type 1 shows msg as a toast. Type 2, which jsPay posts itself with
        // an empty message before starting CCB, is only logged.
        switch (type) {
            case 0:
                break;
            case 1:
                Log.i("---相关异常---", msg);
                android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Log.i("---商户url参数串为空---", "---商户url参数串为空---");
                break;

        }
    }
    //获取支付信息
    private void getPayInfo(String flightInfo,final int payType){
        // The response is handled by switching on the payType that was sent, so a row tapped
        // while the request is pending does not change how the reply is handled.
        Request.getInstance().payForDialog(context, flightInfo, payType, new CommonCallback() {
            @Override
            public void onSuccess( String response , int code , String msg ) throws JSONException, IOException {
                // The server message is shown before the code is checked, so it also appears on
                // success.
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                if(code==0){
                    // ICBC (2) skips this step and parses its reply in its own case. For 0 and 1,
                    // a reply without a data object throws JSONException out of onSuccess.
                    if (payType != 2) {
                                    data = new JSONObject(response).getJSONObject("data");
                                }
                    switch (payType){
                        case 0: //0 阿里
                            // Alipay needs data.tradeNo and a data.data order string, and the
                            // order string goes to the SDK unchanged.
                            tradeNo=data.getString("tradeNo");
                            String data_data=data.getString("data");
                            requestAlipay(data_data);
                            break;
                        case 1: //1 微信
                            tradeNo=data.getString("tradeNo");
                            // Parses the same data object again, and weChatPay reads the WeChat
                            // fields from it.
                            JSONObject data_1= new JSONObject(response).getJSONObject("data") ;
                            weChatPay(data_1);
                            break;
                        case 2: //2 工行
                            JSONObject data_2 = new JSONObject(response).getJSONObject("data");
                            // This local tradeNo shadows the field, so for ICBC only tradeNum and
                            // the stored preference receive the order number.
                            String tradeNo=data_2.getString("tradeNo");
                            SPUtils.getInstance().put("tradeNo",tradeNo);
                            tradeNum=tradeNo;
                            Log.e("tradeNo",tradeNo);
                            String data1=data_2.getString("data");

                            gsyhPay(data1);
                            break;
                        case 3:
                            JSONObject data_3 = new JSONObject(response).getJSONObject("data");
                            // optString yields an empty string when url is absent, and jsPay still
                            // starts with that value.
                            String url = data_3.optString("url");
                            jsPay(url);
                            break;
                    }


                }else{
                    T.showToast(msg);
                }
            }

            @Override
            public void onError( Exception error ) throws IOException, JSONException {

            }
        });
    }
    //支付宝
    private void requestAlipay(String data){
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. Its result
        // string goes to mHandler tagged SDK_PAY_FLAG, and the PayTask cast requires the context
        // to be an Activity.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask( (Activity) context);
                String result = alipay.pay(data,true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    //建行
    private void jsPay(String url_) throws JSONException {
        // This dialog is the listener handed to both the reminder and CcbNetPay.
        listener=PayDialog.this;

        filter = new IntentFilter();
        filter.addAction("sdk_cancel_finish_action");
        // Unregistering the previous receiver first stops repeated confirms from leaving several
        // receivers on the same action.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = new SdkMsgBroadcastReceiver();
        //注册广播
        context.registerReceiver(receiver, filter);
        // The progress dialog is shown on the calling thread and then passed to CcbNetPay.
        final CCBProgressDialog dialog = new CCBProgressDialog(context, (Activity) context);
        if(!dialog.isShowing()){
            dialog.showDialog();
        }
        // The reminder is first posted to the UI thread. CcbNetPay then starts the CCB app or H5
        // page for url_ off the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                //在主线程发送提醒消息
                ((Activity)context).runOnUiThread(new SyncMessageReminder(2 ,"" ,listener));
                CcbNetPay ccbNetPay = new CcbNetPay((Activity)context,listener,dialog);
                ccbNetPay.doStartAppOrH5(url_);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    //广播
    private class SdkMsgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent content) {
            // Shows the sdkremind extra that arrives with the sdk_cancel_finish_action broadcast.
            if (null != content) {
                Log.d("SdkMsgBroadcastReceiver","dawqeq");
                Toast.makeText(context, content.getStringExtra("sdkremind"), Toast.LENGTH_SHORT).show();
            }
        }
    }
    //工商银行
    private void gsyhPay(String data){
        // Opens GhPayActivity with the payhtml string. Because it is started for result with code
        // 70, the reply goes to the host Activity's onActivityResult and not to this dialog.
        Intent intent=new Intent();
        intent.putExtra("payhtml",data);
        intent.setClass(context,GhPayActivity.class);
        ((Activity)context).startActivityForResult(intent,70);
    }
    //检查是否支付成功
    private void checkPayIsSuecess(String Num){
        // Asks the server about the order. On code 0 the data value is only logged; otherwise msg
        // is shown.
        Request.getInstance().payisSucForDialog(context, Num, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                if(code==0){
                    Log.e("data",new JSONObject(response).getString("data"));
                }else{
                    T.showToast(msg);
                }
            }

            @Override
            public void onError(Exception error) throws IOException, JSONException {

            }
        });
    }
    //微信支付
    private void weChatPay(JSONObject data) throws JSONException {
        // One app id is used to create the API, register the app and fill the request. The other
        // fields come from the reply keys partnerid, prepayid, noncestr, timestamp, package and
        // sign, and any missing key throws JSONException.
        IWXAPI api = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID",true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq payReq = new PayReq();
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId  = data.getString("partnerid");
        payReq.prepayId = data.getString("prepayid");
        payReq.nonceStr = data.getString("noncestr");
        payReq.timeStamp = data.getString("timestamp");
        payReq.packageValue = data.getString("package");
        payReq.sign = data.getString("sign");
        api.sendReq(payReq);
    }

    /**
     * Draws one row per PayBugle item. The item id picks the icon and label and is the value
     * written to PAY.
     */
    public class PayAdapter extends RecyclerView.Adapter<PayAdapter.ViewHolder> {
        private Context context;
        private List<PayBugle.BugleItem> mList;
        public PayAdapter(Context context,List<PayBugle.BugleItem> title) {
            this.context=context;
            this.mList=title;

        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.pay_item, parent, false));
        }

        @Override
        public void onBindViewHolder (ViewHolder holder, final int position) {
            final PayBugle.BugleItem item=mList.get(position);
            // Ids outside 0 to 3 set no icon or label, so a recycled holder keeps what it last
            // showed.
            switch (item.getId()){
                case 0:
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.pay_icon_alipay));
                    holder.text.setText("支付宝");
                    break;
                case 1:
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.pay_icon_weixin));
                    holder.text.setText("微信支付");
                    break;
                case 2:
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.pay_icbc_icon));
                    holder.text.setText("工行支付");
                    break;
                case 3:
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.js));
                    holder.text.setText("建行龙支付");
                    break;
            }
            Log.d("PayAdapter","PAY:"+PAY);
            Log.d("PayAdapter","item.getId():"+item.getId());
            // While PAY is -1, the row at position 0 is checked and its id becomes PAY, so rows
            // bound after it take the else branch. For example, with items [2, 3], binding row 0
            // sets PAY to 2, and row 1 compares 3 with 2 and shows the unchecked icon.
            if(PAY==-1){
                if(position==0){
                    holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.default_icon_ychoose));
                    PAY=item.getId();
                }else {
                    holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.default_icon_choose));
                }
            }else {
                if(item.getId()==PAY){
                    holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.default_icon_ychoose));
                }else {

                    holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.default_icon_choose));
                }
            }
            // Bugle text must be non-null, and an empty string hides the badge.
            if(!item.getBugleText().equals("")){
                holder.bugle.setText(item.getBugleText());
                holder.bugle.setVisibility(View.VISIBLE);
            }else{
                holder.bugle.setVisibility(View.GONE);
            }
            holder.box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PAY=item.getId();
                    // Setting the same adapter again rebinds every visible row, so the check mark
                    // moves to the tapped id.
                    recyclerView.setAdapter(mAdapter);

                }
            });
        }

        @Override
        public int getItemCount () {
            return mList.size();
        }

        /**
         * Caches the row's views so that binding does no lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout box;
            private ImageView select;
            private ImageView icon;
            private TextView text;
            private TextView bugle;

            public  ViewHolder(View itemView) {
                super(itemView);
                box = itemView.findViewById(R.id.box);
                select = itemView.findViewById(R.id.select);
                icon = itemView.findViewById(R.id.icon);
                text = itemView.findViewById(R.id.text);
                bugle=itemView.findViewById(R.id.bugle);
            }

        }

    }




}
