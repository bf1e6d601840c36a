/*
 * Confirms an order for a single card product, using the product id and starting quantity passed
 * in the launching intent. initData fills a shared OrderModel with fixed delivery defaults, and
 * loadData fetches the product to show its name, specification, unit price and total. The plus and
 * minus buttons change the quantity within a server-given cap, and the invoice row opens Invoice,
 * whose result is written back into the model. Submitting serialises the model with Gson; on
 * success the activity finishes and opens Pay with the order id and amount. Totals computed before
 * loadData succeeds use a price of zero.
 */
package com.torlador.app.view.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.FaceIdentifyUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.order.bean.InvoiceModel;
import com.torlador.app.view.order.bean.OrderModel;
import com.torlador.app.view.pay.Pay;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CardOrderConfirm extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout loginTitle;
    private ImageView loginClose;
    private View line;
    private RelativeLayout innerOrderListBox;
    private LinearLayout leftBox;
    private ImageView orderListItemProdImg;
    private TextView value;
    private LinearLayout orderListItemContent;
    private TextView oTag;
    private TextView orderListItemProdTitle;
    private TextView orderListItemProdSpecification;
    private ImageView weightInstruct;
    private TextView orderListItemProdPrice;
    private TextView orderListItemProdUnitA;
    private View dottedLine;
    private LinearLayout refundBox;
    private TextView refundsBtn;
    private LinearLayout confirmOrderInvoiceBox;
    private TextView confirmOrderIsinvoice;
    private LinearLayout submitLlt;
    private TextView confirmOrderDetailsPayables;
    private TextView confirmOrderDetailsSubmit;
    private TextView card_order_num;
    private TextView isShowRefund;
    ImageView minus_btn;
    ImageView plus_btn;
    /**
     * Locale.US keeps the decimal separator a dot, so submitCardOrder can parse the payable text
     * back with Double.parseDouble; e.g. 12.5 × 3 = 37.5 is shown as "37.50".
     */
    DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
    /**
     * Built up across initData, the quantity buttons and onActivityResult, then serialised as a
     * whole in submitCardOrder.
     */
    private OrderModel orderModel=new OrderModel();
    /**
     * Purchase cap from the product details; it stays 0 until loadData succeeds, and the plus
     * handler treats any non-positive value as no cap.
     */
    private int MaxLimitBuy;
    /**
     * Product id from the intent, -1 when absent; it is read in initData before loadData sends it.
     */
    int cardId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_order_confirm);
        initView();
        initBind();
        initData();
        loadData();
    }

    private void loadData() {
        // On code 0 this parses the "data" object and fills the product views. The total uses the
        // current count, so a quantity passed in the intent is priced once the price arrives; e.g.
        // price 12.5 with count 2 shows "25.00".
        Request.getInstance().getProdDetails(this, String.valueOf(cardId), new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                Log.e("礼品卡",response);
                if (code==0){
                    JSONObject dataObj=new JSONObject(response);
                    JSONObject data=dataObj.getJSONObject("data");
                    // The cover image is loaded only when coverUrl is not empty, leaving the
                    // layout's default image otherwise.
                    if (!data.getString("coverUrl").equals("")&&data.getString("coverUrl")!=null){
                        Picasso.with(CardOrderConfirm.this).load(data.getString("coverUrl")).into(orderListItemProdImg);
                    }
                    orderListItemProdTitle.setText(data.getString("name"));
                    JSONObject property=data.getJSONObject("properties");
                    orderListItemProdSpecification.setText("规格："+property.getString("specification"));
                    orderListItemProdPrice.setText("单价："+data.getString("price")+"/"+data.getString("unit"));
                    // This line shows the quantity reported by the server, not the local count.
                    card_order_num.setText("数量："+data.getString("quantity")+data.getString("unit"));
                    confirmOrderDetailsPayables.setText(df.format(data.getDouble("price")*count));
                    price=data.getDouble("price");
                    // price is already stored at this point, so if getInt throws JSONException the
                    // cap stays 0 and the quantity is uncapped.
                    MaxLimitBuy=data.getInt("MaxLimitBuy");
                    // With a cap of 1 the starting count already meets it, so the plus icon is
                    // disabled at once.
                    if (MaxLimitBuy==1){
                        plus_btn.setImageResource(R.drawable.giftcard_add_disabled);
                    }
                }else {
                    T.showToast(message);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                T.showToast("获取商品详情失败");
            }
        });
    }

    private void initData() {
        // count is written to the label and to the model together, so the display and the
        // submitted quantity start out equal.
        count = getIntent().getIntExtra("quantity", 1);
        value.setText(count+"");
        orderModel.setQuantity(count);
        cardId = getIntent().getIntExtra("cardId", -1);
        // Both ends of the delivery window are set to the same formatted current time; address,
        // delivery mode, balance and the no-goods mode are all 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date day = new Date(System.currentTimeMillis());
        orderModel.setAddress_id(0);
        orderModel.setDeliver_mode(0);
        orderModel.setBalance(0.00);
        orderModel.setProductId(cardId);
        orderModel.setDeliver_fromtime(simpleDateFormat.format(day));
        orderModel.setDeliver_totime(simpleDateFormat.format(day));
        orderModel.setNoGoodsOrderHandleMode(0);
    }

    private void submitCardOrder() {
        // The amount is parsed from the displayed total instead of recomputed, so it equals what
        // the user saw, rounded to two decimals.
        orderModel.setAmount(Double.parseDouble(confirmOrderDetailsPayables.getText()+""));
        Gson gson = new Gson();
        String json = gson.toJson(orderModel);
        Log.e("订单json",""+json);
        Request.getInstance().submitCardOrder(this, json, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                // Each callback re-enables the button that onClick disabled before anything else
                // runs, so a later JSONException still leaves it usable.
                confirmOrderDetailsSubmit.setEnabled(true);
                T.showToast(message);
                Log.e("礼品卡下单",response);
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    int orderid = data.getInt("orderid");
                    // A success code with orderid 0 is still reported as a failed submission, and
                    // the screen stays open.
                    if (orderid == 0) {
                        T.showToast("提交订单失败");
                        return;
                    }
                    // finish only marks this activity for closing, so the Pay intent below is
                    // still started from it.
                    finish();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderid", orderid);
                    // Formatting and then parsing rounds the amount to two decimals; e.g. 37.499
                    // becomes "37.50" and then 37.5.
                    bundle.putDouble("amount", Double.parseDouble(df.format(orderModel.getAmount())));
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(CardOrderConfirm.this, Pay.class);
                    startActivity(intent);
                } else if ((code == -3)) {

                    FaceIdentifyUtils faceIdentifyUtils = new FaceIdentifyUtils(CardOrderConfirm.this) {

                        @Override
                        public void identifySuccess() {

                        }

                        @Override
                        public void identifyFail() {

                        }
                    };

                }
            }
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                confirmOrderDetailsSubmit.setEnabled(true);
                T.showToast("提交订单失败");
            }
        });
    }

    private void initBind() {

        confirmOrderInvoiceBox.setOnClickListener(this);
        loginClose.setOnClickListener(this);
        confirmOrderDetailsSubmit.setOnClickListener(this);
        minus_btn.setOnClickListener(this);
        plus_btn.setOnClickListener(this);
    }

    private void initView() {
        value = (TextView) findViewById(R.id.value);
        minus_btn=(ImageView)findViewById(R.id.minus_btn);
        plus_btn=(ImageView)findViewById(R.id.plus_btn);
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        line = (View) findViewById(R.id.line);
        innerOrderListBox = (RelativeLayout) findViewById(R.id.inner_order_list_box);
        leftBox = (LinearLayout) findViewById(R.id.left_box);
        orderListItemProdImg = (ImageView) findViewById(R.id.order_list_item_prod_img);
        card_order_num = (TextView)findViewById(R.id.card_order_num);
        isShowRefund = (TextView) findViewById(R.id.isShowRefund);
        orderListItemContent = (LinearLayout) findViewById(R.id.order_list_item_content);
        oTag = (TextView) findViewById(R.id.oTag);
        orderListItemProdTitle = (TextView) findViewById(R.id.order_list_item_prod_title);
        orderListItemProdSpecification = (TextView) findViewById(R.id.order_list_item_prod_specification);
        weightInstruct = (ImageView) findViewById(R.id.weight_instruct);
        orderListItemProdPrice = (TextView) findViewById(R.id.order_list_item_prod_price);
        orderListItemProdUnitA = (TextView) findViewById(R.id.order_list_item_prod_unit_a);
        dottedLine = (View) findViewById(R.id.dotted_line);
        refundBox = (LinearLayout) findViewById(R.id.refund_box);
        refundsBtn = (TextView) findViewById(R.id.refunds_btn);
        confirmOrderInvoiceBox = (LinearLayout) findViewById(R.id.confirm_order_invoice_box);
        confirmOrderIsinvoice = (TextView) findViewById(R.id.confirm_order_isinvoice);
        submitLlt = (LinearLayout) findViewById(R.id.submit_llt);
        confirmOrderDetailsPayables = (TextView) findViewById(R.id.confirm_order_details_payables);
        confirmOrderDetailsSubmit = (TextView) findViewById(R.id.confirm_order_details_submit);
    }

    /**
     * Current quantity, shared by the buttons, the total and the model; the minus handler never
     * takes it below 1.
     */
    int count = 1;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_close:
                finish();
                break;
            case R.id.confirm_order_invoice_box:
                Intent invoiceIntent = new Intent();
                if (orderModel.getInvoice() != null) {
                    invoiceIntent.putExtra("invoiceModel", orderModel.getInvoice());
                }
                invoiceIntent.setClass(this, Invoice.class);
                // Request code 0x45 is the only one onActivityResult handles.
                startActivityForResult(invoiceIntent, 0x45);
                break;
            case R.id.confirm_order_details_submit:
                // The button stays disabled until a submit callback runs, so repeated taps cannot
                // send duplicate orders.
                confirmOrderDetailsSubmit.setEnabled(false);
                submitCardOrder();
                break;
            case R.id.plus_btn:
                // The cap applies only when MaxLimitBuy is positive. A count at or above the cap
                // stays unchanged.
                if (MaxLimitBuy>0&&count>=MaxLimitBuy){
                    plus_btn.setImageResource(R.drawable.giftcard_add_disabled);
                    return;
                }
                count++;
                orderModel.setQuantity(count);
                confirmOrderDetailsPayables.setText(df.format(price*count));
                value.setText((count)+"");
                break;
            case R.id.minus_btn:
                // 1 is the floor, so a tap at 1 changes nothing.
                if (count==1){
                    return;
                }
                count--;
                // After a decrement the count is below any cap, so the normal plus icon is
                // restored.
                plus_btn.setImageResource(R.drawable.default_icon_tianjia);
                confirmOrderDetailsPayables.setText(df.format((price*count)));
                orderModel.setQuantity(count);
                value.setText((count)+"");
                break;
        }
    }
    /**
     * Unit price, 0 until loadData succeeds.
     */
    double price;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ad", "sd");
        // Only result code 0x17 from the invoice request is applied. A null invoice clears it from
        // the model and the label shows no invoice.
        if (requestCode == 0x45 && resultCode == 0x17) {
            InvoiceModel invoiceModel = (InvoiceModel) data.getSerializableExtra("invoiceModel");
            orderModel.setInvoice(invoiceModel);
            if (invoiceModel != null) {
                confirmOrderIsinvoice.setText("电子发票");
            }else{
                confirmOrderIsinvoice.setText("不开发票");
            }
        }
    }
}
