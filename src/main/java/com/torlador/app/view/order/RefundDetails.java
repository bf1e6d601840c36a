/*
 * Shows the refund records of one order and lets the user contact support or start another refund.
 * onCreate binds the views, wires the click handlers and reads the Intent extras before it fires
 * two independent requests, since both need orderId. The details request fills the header from the
 * first record and hands every record to a list adapter. The refundable-count request may hide the
 * repeat-refund button. onRestart repeats only the details request, so the records are fetched
 * again whenever the activity comes back from being stopped.
 */
package com.torlador.app.view.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.ConnectDialog;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.MyListView;
import com.torlador.app.utils.T;
import com.torlador.app.view.order.bean.OrderItemProdModel;
import com.torlador.app.view.order.bean.RefundDetailsBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundDetails extends AppCompatActivity {
    RelativeLayout box;
    LinearLayout box2;
    TextView refundBig,refundAmount,refundMethodAmount,refund_status,refundId,refundtime,refundReason,refundInstruct,refundMeth,refundMethodAmountBalance,refundMethodAmountCard;
    MyListView myListView;
    Button connect,again;
    ImageView close,refundicon;
    /**
     * Replaced on every load by the list parsed from the response; element 0 drives the header
     * while all elements become rows.
     */
    List<RefundDetailsBean.DataBean> dataBeanList;
    CommonAdapter commonAdapter;
    OrderItemProdModel orderItemProdModel;
    /**
     * isAll, orderId and orderItemProdModel are copied from the launching Intent and passed on
     * unchanged to RefundApplication by the again button.
     */
    boolean isAll;
    int orderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_details);
        initView();
        initBind();
        initData();
        // The two requests run independently, and either callback may hide again. Nothing in this
        // class sets it back to VISIBLE, so once hidden it stays hidden for the life of the
        // activity, even across the reload in onRestart.
        loadRefundDetails();
        getCanRefundNum();
    }

    private void initBind() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConnectDialog dialog = new ConnectDialog(RefundDetails.this,true,true);
                dialog.show();
                dialog.setCancelable(true);
            }
        });
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the same three extras this activity was started with, so the
                // application screen gets the same order context.
                Intent intent=new Intent(RefundDetails.this,RefundApplication.class);
                intent.putExtra("orderid",orderId);
                intent.putExtra("isAll",isAll);
                intent.putExtra("orderItemProdModel",orderItemProdModel);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        again=(Button)findViewById(R.id.again);
        myListView=(MyListView)findViewById(R.id.myListView);
        box2=(LinearLayout)findViewById(R.id.box2);
        box=(RelativeLayout)findViewById(R.id.box);
        connect=(Button)findViewById(R.id.connect);
        close=(ImageView)findViewById(R.id.close);
        refundicon=(ImageView)findViewById(R.id.refundicon);
        refund_status=(TextView)findViewById(R.id.refund_status);
        refundBig=(TextView)findViewById(R.id.refundBig);
        refundAmount=(TextView)findViewById(R.id.refundAmount);
        refundMethodAmount=(TextView)findViewById(R.id.refundMethodAmount);
        refundId=(TextView)findViewById(R.id.refundId);
        refundtime=(TextView)findViewById(R.id.refundtime);
        refundReason=(TextView)findViewById(R.id.refundReason);
        refundInstruct=(TextView)findViewById(R.id.refundInstruct);
        refundMeth=(TextView)findViewById(R.id.refundMeth);
        refundMethodAmountBalance=(TextView)findViewById(R.id.refundMethodAmountBalance);
        refundMethodAmountCard=(TextView)findViewById(R.id.refundMethodAmountCard);
    }

    private void initData() {
        // A missing extra yields -1, and that -1 is still sent to both requests.
        orderId=getIntent().getIntExtra("orderid",-1);
        // When the extra is absent the field stays null, and the again button forwards that null.
        orderItemProdModel=getIntent().getSerializableExtra("orderItemProdModel") == null ? null : (OrderItemProdModel)getIntent().getSerializableExtra("orderItemProdModel");
        isAll=getIntent().getBooleanExtra("isAll",false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the details are refreshed here; the refundable-count check from onCreate is not
        // repeated.
        loadRefundDetails();
    }

    private void getCanRefundNum() {
        Request.getInstance().getCanRefundNum(RefundDetails.this, orderId, new CommonCallback() {
            @Override
            public void onSuccess(String json, int code, String msg)throws JSONException, IOException{
                // Code 0 means success; any other code only shows the server message and leaves
                // the button as it is.
                if(code==0){
                    JSONObject object=new JSONObject(json);
                    //如果全部订单的退货数量为0,则隐藏再次发起退款的按钮
                    if(object.getString("data").equals("0")){
                        again.setVisibility(View.GONE);
                    }
                }else{
                    T.showToast(msg);
                  }
            }
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    private void loadRefundDetails() {
        // The list is reset before the request, but the adapter keeps showing its old list until
        // the callback builds a new one.
        dataBeanList=new ArrayList<>();
        // Declared final so the anonymous callback can capture it.
        final Gson gson =  new Gson();
        Request.getInstance().getRefundDetails(RefundDetails.this, orderId, new CommonCallback() {
            @Override
            public void onSuccess(String json, int code, String msg)throws JSONException, IOException{
                if(code==0){
                    final RefundDetailsBean bean=gson.fromJson(json,RefundDetailsBean.class);
                    dataBeanList=bean.getData();
                    // An empty list still gets an adapter, which clears any previous rows. The
                    // early return skips every get(0) call below and leaves the header as it was.
                    if(dataBeanList.isEmpty()){
                        initAdapter(dataBeanList);
                        return;
                    }
                    //判断退货状态
                    int status=dataBeanList.get(0).getStatus();
                    //当退货金额的值为空时，隐藏退货金额标题
                    if(dataBeanList.get(0).getAmountString().equals("")){
                        refundBig.setVisibility(View.GONE);
                    }
                    else{
                        refundBig.setText("退款金额：¥"+dataBeanList.get(0).getAmountString());
                    }
                    //退货申请状态为0时，隐藏【 再次发起退货 】
                    if(dataBeanList.get(0).getRefundApplyStatus()==0){
                        again.setVisibility(View.GONE);
                    }

                    // Statuses 0 to 3 show box and hide box2, and status 4 does the reverse.
                    // Statuses 0 and 1 share the same text but use different icons. Any other
                    // value leaves the visibility, text and icon as they were.
                    switch (status){
                        //审核中
                        case 0:
                            box.setVisibility(View.VISIBLE);
                            box2.setVisibility(View.GONE);
                            refund_status.setText("审核中");
                            refundicon.setImageResource(R.drawable.applyicon);
                            break;
                        case 1:
                            box.setVisibility(View.VISIBLE);
                            box2.setVisibility(View.GONE);
                            refund_status.setText("审核中");
                            refundicon.setImageResource(R.drawable.examineicon);
                            break;
                        //退款中
                        case 2:
                            box.setVisibility(View.VISIBLE);
                            box2.setVisibility(View.GONE);
                            refund_status.setText("退款中");
                            refundicon.setImageResource(R.drawable.refundingicon);
                            break;
                        //退款成功
                        case 3:
                            box.setVisibility(View.VISIBLE);
                            box2.setVisibility(View.GONE);
                            refund_status.setText("退款成功");
                            refundicon.setImageResource(R.drawable.sucessicon);
                            break;
                        case 4:
                            box.setVisibility(View.GONE);
                            box2.setVisibility(View.VISIBLE);
                            refund_status.setText("退款失败");
                            refundicon.setImageResource(R.drawable.failicon);
                            break;
                    }
                    // Runs after the header is filled, so the first record appears both in the
                    // header and as row 0.
                    initAdapter(dataBeanList);
                }else{
                    T.showToast(msg);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    /**
     * A new adapter is created on every load rather than updating the old one, so the rows always
     * match the latest response.
     */
    private void initAdapter(final List<RefundDetailsBean.DataBean> dataBeanList) {
        commonAdapter= new CommonAdapter<RefundDetailsBean.DataBean>(this,R.layout.refund_details_item,dataBeanList) {
            @Override
            protected void convert(ViewHolder holder, RefundDetailsBean.DataBean refundDetailsBean, int position) {
                holder.setText(R.id.refundMethodAmount,refundDetailsBean.getAmountString());
                // For example, a pay type name X gives the text "退X(含支付优惠)".
                holder.setText(R.id.refundMeth,"退"+refundDetailsBean.getPayTypeName()+"(含支付优惠)");
                holder.setText(R.id.refundMethodAmountBalance,refundDetailsBean.getAlreadyRefundBalanceString());
                holder.setText(R.id.refundMethodAmountCard,refundDetailsBean.getAlreadyRefundGiftCardBalanceString());
                // Appending "" turns whatever getNo returns into a String for setText.
                holder.setText(R.id.refundId,refundDetailsBean.getNo()+"");
                holder.setText(R.id.refundtime,refundDetailsBean.getDateCreated());
                holder.setText(R.id.refundReason,refundDetailsBean.getReason());
                holder.setText(R.id.refundInstruct,refundDetailsBean.getRemark());
                //判断退货状态
                int status=refundDetailsBean.getStatus();
                switch (status){
                    //审核中
                    case 0:
                        // Row 0 with status 0 also rewrites the activity's header status. This
                        // happens every time the list binds that row, not just once.
                        if(position==0){
                            refund_status.setText("审核中");
                        }
                        holder.setText(R.id.refundStatus,"审核中");
                        break;
                    case 1:
                        holder.setText(R.id.refundStatus,"审核中");
                        break;
                    //退款中
                    case 2:
                        holder.setText(R.id.refundStatus,"退款中");
                        break;
                    //退款成功
                    case 3:
                        holder.setText(R.id.refundStatus,"退款成功");
                        break;
                    case 4:
                        holder.setText(R.id.refundStatus,"退款失败");
                        break;
                }
            }
        };
        myListView.setAdapter(commonAdapter);
    }
}
