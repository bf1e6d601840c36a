/*
 * Shows one order's full details on a scrolling screen, fetched by the integer order id passed in
 * the launching intent. onCreate binds every view, then loadOrderDetailsData requests the order.
 * Its success callback parses the JSON and shows or hides sections by order status, self-pickup
 * flag, pickup codes, invoice state and gift-card flag, while loadCustomData fetches which contact
 * channels exist. Parsed items go into one list shared by reference with MyDetailsAdapter and with
 * the OrderListModel that buy-again and evaluation read. Swipe-to-refresh, onRestart and the pay
 * dialog's cancel path all rerun the same load, and two bus subscriptions live until the activity
 * is destroyed.
 */
package com.torlador.app.view.order;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.common.CombinedPayment;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.TagTextView;
import com.torlador.app.customView.dialog.ConnectDialog;
import com.torlador.app.customView.dialog.GoPaytDialog;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.UpdateOrderDetailsStatusEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.BottomStyleDialog;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.MyGridView;
import com.torlador.app.utils.MyListView;
import com.torlador.app.utils.NoProdDialog;
import com.torlador.app.utils.NoScrollWebView;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.common.CartActivity;
import com.torlador.app.view.home.bean.CartProdModle;
import com.torlador.app.view.order.bean.OrderAddress;
import com.torlador.app.view.order.bean.OrderItemProdModel;
import com.torlador.app.view.order.bean.OrderListModel;
import com.torlador.app.view.order.bean.SessionCodesBean;
import com.torlador.app.view.product.ProductDialog;
import com.torlador.app.view.product.bean.LabelBean;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import com.torlador.app.view.user.MyCardsActivity;
import com.torlador.app.view.vendingMachine.VendingMachineLocationActivity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * The RxLifecycle activity base supplies bindUntilEvent, which both bus subscriptions use so their
 * handlers stop running once the activity reaches DESTROY.
 */
public class OrderDetails extends RxAppCompatActivity {
    /**
     * Read once from the intent extras in onCreate. Every request, dialog and child screen here
     * uses it rather than an id from the response; the invoice viewer is the exception and passes
     * the response's own id.
     */
    private int orderid;
    /**
     * Overwritten on every successful load from the response key SelfFlg before the panels are
     * chosen.
     */
    private int isSelf;//是否是自提0配送1自提
    private ScrollView scrollView;
    private SwipeRefreshLayout swip;
    private View line1,line2;
    /**
     * Built once in initView over orderItemProdModelList; the font event handler and the item
     * parsing loop call notifyDataSetChanged on it.
     */
    private MyDetailsAdapter myDetailsAdapter;
    private CommonAdapter commonAdapter;
    /**
     * Replaced with a new empty list at the start of each buyAg call and filled only when the
     * server rejects the re-purchase, using the products returned in data.
     */
    public List<CartProdModle> cartProdModleList;
    /**
     * Created once in initView and afterwards only cleared and refilled. The adapter and
     * orderListModel hold this same instance, so assigning a new list here would leave the rows
     * showing the old items.
     */
    private List<OrderItemProdModel> orderItemProdModelList;
    private MyListView myListView,listview;
    private LinearLayout order_details_address_box, order_close_box;
    private LinearLayout order_details_hasinvoice,vending_order_success_box,vending_order_ing_box;
    private RelativeLayout order_details_hasnoinvoice,share_rl;
    private TextView no_invoice_text;
    private Button order_details_invoice_status;
    private TextView order_details_delivery_text, confirm_order_address_name, confirm_order_address_tel,findSet;
    private TextView confirm_order_address_details, order_details_delivery,get_code_view;
    private ImageView order_details_close, take_order_status, order_pre_status, order_send_status, order_complete_status;
    private RelativeLayout card_balance_box,get_code_box;
    private LinearLayout order_status, order_success_box, distrbution_view;
    private Button order_details_connect_btn2, order_details_goto_pingjia;
    private TextView order_details_remove;
    private View take_order_line, order_pre_line, order_send_line;
    private TextView wait_pay, order_details_order_num,freight;
    private TextView order_trade_num, order_details_pay, order_details_order_time, order_details_pay_time;
    private Button order_details_goto_pay,order_details_cancel,order_item_buy_again_btn;
    private TextView order_details_amount;
    private TextView order_card_balance, balance;
    private RelativeLayout balance_box;
    private TextView order_details_company_title;
    private TextView order_details_invoice_dutyParagraph, order_details_invoice_content;
    private TextView order_details_pay_amount, order_details_pay_method;
    private TextView order_details_total, order_details_discount;
    private LinearLayout order_details_connect_btn;
    private RelativeLayout order_details_cart_btn,peisongTel;
    private TextView order_details_cart_num;
    private TextView tradeNoText,payMehtod,orderNoText,payTimeText,payOrderTimeText,invoiceInfo,noInvoiceText,invoiceInfoText,timeText;
    private TextView buyerMsg,connectText,contact,discountAmount,amountText,cardText,frightText,shouldPayText,mark_content,prodTotal;
    private RelativeLayout sendTime;
    private RelativeLayout refundAmount;
    private TextView getCodeBtn;
    private LinearLayout getCodeBtnBox,mark_box;
    private LinearLayout pay_llt;
    private String token;
    private RefundDialog refundDialog;
    private RelativeLayout contact_rl;
    private NoScrollWebView webView;
    public Loading_view loading;
    /**
     * Public field; buyAg dismisses it, when it is non-null, after a successful re-purchase and
     * before opening the cart.
     */
    public  NoProdDialog noProdDialog;
    ImageView self_motion_status_img_view;
    TextView self_motion_status_name_view,self_motion_status_notice_view, self_motion_time_view;
    LinearLayout self_motion_view;
    MyGridView myGridView;
    private CommonAdapter processAdapter;

    /**
     * Formats with at least one integer digit and exactly two decimals: 3 becomes "3.00" and 12.5
     * becomes "12.50". It is used for the freight and the gift-card balance, while the other
     * amounts use OrderList.df.
     */
    DecimalFormat df1 = new DecimalFormat("######0.00");
    ConnectDialog connectDialog;
    /**
     * Rebuilt on every successful load. The evaluate button serializes it, and the buy-again
     * button reads its id, gift-card flag and item list, so both act on the most recent response.
     */
    public OrderListModel orderListModel;
    /**
     * Extra pixels added to every base text size. It is read from the stored "fontSizeDy" with -1
     * as the missing value, so only values above -1 change any size.
     */
    private float fontSize;
    /**
     * Pixel sizes that Common.dip2px returns for the base sizes 12 to 15. They are recomputed on
     * each initFontSize call and also read by the adapter's getView.
     */
    private float fontSize_12;
    private float fontSize_13;
    private float fontSize_14;
    private float fontSize_15;

    /**
     * Reassigned to a new list for each item during parsing, so each item keeps its own label list
     * instead of sharing one.
     */
    List<LabelBean> tags;
    /**
     * Contact channels reported by loadCustomData. Both stay false until that response arrives,
     * and connect ignores taps while both are false.
     */
    boolean isOnline = false;
    boolean isPhone = false;
    /**
     * Pickup-code rows for the session-code list, cleared and refilled in place on each load
     * before initAdapter wraps them in a new adapter.
     */
    private List <SessionCodesBean> sessionCodesBeans=new ArrayList<>();

    /**
     * Timeline rows for the self-pickup panel. Each row is a map with the keys datestr, timestr,
     * currentstatus and statusDetail, and every value is stored as a string.
     */
    private List<Map<String,String>> orderStausList=new ArrayList<>();
    /**
     * Phone number used by both call paths. It stays empty until a response with status 2 supplies
     * the distributor's number, so an earlier tap on the contact view dials "tel:" with no number.
     */
    private String mobileName="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // The loading dialog is shown only here. Every path through loadOrderDetailsData dismisses
        // it, and later refreshes rely on the swipe spinner instead.
        loading = new Loading_view(this, R.style.CustomDialog);
        loading.show();
        // Views must be bound before the loads start, because both callbacks write into them and
        // the error path stops swip.
        initView();
        // getExtras must be non-null here; if the "orderid" key is missing, getInt returns 0 and
        // that id is requested.
        orderid = getIntent().getExtras().getInt("orderid");
        Log.e("orderid",String.valueOf(orderid));
        token = (String) SPUtils.getInstance().get("token", "");
        // The two requests are independent and may complete in either order, since they write to
        // different views and fields.
        loadOrderDetailsData();
        loadCustomData();

        // Any UpdateOrderDetailsStatusEvent switches the screen to the closed look without
        // reloading. The step bar and the pay and cancel buttons are hidden, and the close box,
        // buy-again and delete are shown.
        RxBus.Companion.getDefault().toObservable(UpdateOrderDetailsStatusEvent.class)
                .compose(this.<UpdateOrderDetailsStatusEvent>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object stringObject) {
                        order_status.setVisibility(View.GONE);
                        order_close_box.setVisibility(View.VISIBLE);
                        order_details_goto_pay.setVisibility(View.GONE);
                        order_details_cancel.setVisibility(View.GONE);
                        order_item_buy_again_btn.setVisibility(View.VISIBLE);
                        order_details_remove.setVisibility(View.VISIBLE);
                    }
                });
        // Called after initView so that every view the size block touches is already bound.
        initFontSize();
    }

    /**
     * Reads the stored offset, recomputes the four base sizes and sets base plus offset, in
     * pixels, on the summary, address, invoice, time and button texts. For example, if dip2px
     * gives 28 for 14 and the offset is 3, prodTotal becomes 31 px. It also subscribes to
     * ControllFontSizeEvent.
     */
    private void initFontSize() {
        // The stored value is cast straight to float, so it must have been saved as a float; the
        // default passed is the float -1.
        fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
        fontSize_14 = Common.dip2px(OrderDetails.this, Float.parseFloat("14"));
        fontSize_13 = Common.dip2px(OrderDetails.this, Float.parseFloat("13"));
        fontSize_15 = Common.dip2px(OrderDetails.this, Float.parseFloat("15"));
        fontSize_12 = Common.dip2px(OrderDetails.this, Float.parseFloat("12"));

        RxBus.Companion.getDefault().toObservable(ControllFontSizeEvent.class)
                .compose(this.<ControllFontSizeEvent>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object order) {
                        // Rerunning initFontSize picks up the new stored offset for the activity's
                        // views; the adapter refresh then redraws the rows, whose getView reads
                        // the same fields.
                        initFontSize();
                        myDetailsAdapter.notifyDataSetChanged();
                    }
                });
        // With the default -1 nothing changes and the layout's sizes stay. An offset of 0 still
        // runs the block and sets each text to its base size exactly.
        if (fontSize > -1) {
            prodTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            discountAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            cardText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_12 + fontSize);
            frightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            shouldPayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            order_details_pay_method.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            order_details_pay_amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            order_details_amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            freight.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            order_card_balance.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            balance.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            order_details_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            order_details_total.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            confirm_order_address_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            confirm_order_address_details.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13 + fontSize);
            confirm_order_address_tel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            connectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            buyerMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            mark_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            order_details_delivery.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            invoiceInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            noInvoiceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            invoiceInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            no_invoice_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            payOrderTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            order_details_order_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            payTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            order_details_pay_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            orderNoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            order_details_order_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            payMehtod.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            order_details_pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            tradeNoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);

            // The action buttons all use the 13 base plus the offset.
            order_details_cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13 + fontSize);
            order_details_goto_pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13 + fontSize);
            order_details_connect_btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13 + fontSize);
            order_item_buy_again_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13 + fontSize);
            order_details_remove.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13 + fontSize);
        }
    }

    /**
     * Fetches the available support channels. On code 0 it stores the booleans data.online and
     * data.phone; any other code only shows the message. A network error is ignored, leaving both
     * flags as they were, which is false before any success.
     */
    private  void loadCustomData(){
        Request.getInstance().getKefuData(OrderDetails.this, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                if(code == 0){
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    isOnline = jsonObject.getBoolean("online");
                    isPhone = jsonObject.getBoolean("phone");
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
     * Binds every view, attaches the handlers that need no response data and creates the item
     * adapter over the shared list. Handlers that depend on the response (pay, cancel, buy again,
     * invoice, share and distributor call) are attached later, inside loadOrderDetailsData.
     */
    private void initView() {
        get_code_box=findViewById(R.id.get_code_box);
        get_code_view=findViewById(R.id.get_code_view);
        self_motion_view=findViewById(R.id.self_motion_view);
        self_motion_time_view=findViewById(R.id.self_motion_time_view);
        distrbution_view= findViewById(R.id.distrbution_view);
        self_motion_status_name_view=findViewById(R.id.self_motion_status_name_view);
        self_motion_status_notice_view=findViewById(R.id.self_motion_status_notice_view);
        self_motion_status_img_view=findViewById(R.id.self_motion_status_img_view);
        myGridView=findViewById(R.id.myGridView);
        prodTotal=findViewById(R.id.prodTotal);
        discountAmount=findViewById(R.id.discountAmount);
        amountText=findViewById(R.id.amountText);
        cardText=findViewById(R.id.cardText);
        frightText=findViewById(R.id.frightText);
        shouldPayText=findViewById(R.id.shouldPayText);

        tradeNoText=findViewById(R.id.tradeNoText);
        payMehtod=findViewById(R.id.payMehtod);
        orderNoText=findViewById(R.id.orderNoText);
        payTimeText=findViewById(R.id.payTimeText);
        payOrderTimeText=findViewById(R.id.payOrderTimeText);
        invoiceInfo=findViewById(R.id.invoiceInfo);
        noInvoiceText=findViewById(R.id.noInvoiceText);
        invoiceInfoText=findViewById(R.id.invoiceInfoText);
        timeText=findViewById(R.id.timeText);
        buyerMsg=findViewById(R.id.buyerMsg);
        connectText=findViewById(R.id.connectText);
        peisongTel=findViewById(R.id.peisongTel);
        vending_order_success_box=findViewById(R.id.vending_order_success_box);
        vending_order_ing_box=findViewById(R.id.vending_order_ing_box);

        no_invoice_text = (TextView) findViewById(R.id.no_invoice_text);
        freight = (TextView) findViewById(R.id.freight);
        balance_box = (RelativeLayout) findViewById(R.id.balance_box);
        card_balance_box = (RelativeLayout) findViewById(R.id.card_balance_box);
        order_details_remove = (TextView) findViewById(R.id.order_details_remove);
        order_details_address_box = (LinearLayout) findViewById(R.id.order_details_address_box);
        order_details_pay_time = (TextView) findViewById(R.id.order_details_pay_time);
        balance = (TextView) findViewById(R.id.balance);
        line1 = (View)findViewById(R.id.line1) ;
        webView =  findViewById(R.id.webView);
        scrollView=findViewById(R.id.scroll);
        swip=findViewById(R.id.swip);

        // The map web view receives the enclosing scroll view and refresh layout before any URL is
        // loaded into it.
        webView.setScroll(scrollView);
        webView.setSwipeRefreshLayout(swip);

        mark_box = (LinearLayout) findViewById(R.id.mark_box);
        mark_content = (TextView) findViewById(R.id.mark_content);
        contact=findViewById(R.id.contact);
        contact_rl=findViewById(R.id.contact_rl);
        order_card_balance = (TextView) findViewById(R.id.order_card_balance);
        line2 = (View)findViewById(R.id.line2);
        order_details_connect_btn = (LinearLayout) findViewById(R.id.order_details_connect_btn);
        order_details_connect_btn2 = (Button) findViewById(R.id.order_details_connect_btn2);

        order_item_buy_again_btn = (Button) findViewById(R.id.order_item_buy_again_btn);
        order_details_cancel = (Button) findViewById(R.id.order_details_cancel);
        order_details_cart_btn = (RelativeLayout) findViewById(R.id.order_details_cart_btn);
        order_details_cart_num = (TextView) findViewById(R.id.order_details_cart_num);
        wait_pay = (TextView) findViewById(R.id.wait_pay);
        listview=findViewById(R.id.listview);
        findSet=findViewById(R.id.findSet);

        order_details_goto_pingjia = (Button) findViewById(R.id.order_details_goto_pingjia);
        getCodeBtn = (TextView) findViewById(R.id.getCodeBtn);
        getCodeBtnBox = (LinearLayout) findViewById(R.id.getCodeBtnBox);
        order_details_goto_pay = (Button) findViewById(R.id.order_details_goto_pay);
        order_details_close = (ImageView) findViewById(R.id.order_details_close);
        order_trade_num = (TextView) findViewById(R.id.order_trade_num);
        order_details_pay = (TextView) findViewById(R.id.order_details_pay);
        order_details_order_num = (TextView) findViewById(R.id.order_details_order_num);
        order_details_order_time = (TextView) findViewById(R.id.order_details_order_time);
        order_details_pay_amount=(TextView) findViewById(R.id.order_details_pay_amount);
        order_details_pay_method=(TextView) findViewById(R.id.order_details_pay_method);
        order_details_amount = (TextView) findViewById(R.id.order_details_amount);
        order_details_discount = (TextView) findViewById(R.id.order_details_discount);
        order_details_total = (TextView) findViewById(R.id.order_details_total);
        order_details_invoice_status = (Button) findViewById(R.id.order_details_invoice_status);
        order_details_invoice_content = (TextView) findViewById(R.id.order_details_invoice_content);
        order_details_invoice_dutyParagraph = (TextView) findViewById(R.id.order_details_invoice_dutyParagraph);
        order_details_company_title = (TextView) findViewById(R.id.order_details_company_title);
        order_details_hasnoinvoice = (RelativeLayout) findViewById(R.id.order_details_hasnoinvoice);

        share_rl =findViewById(R.id.share_rl);

        order_details_hasinvoice = (LinearLayout) findViewById(R.id.order_details_hasinvoice);
        sendTime = (RelativeLayout) findViewById(R.id.sendTime);
        pay_llt = (LinearLayout) findViewById(R.id.pay_llt);
        take_order_status = (ImageView) findViewById(R.id.take_order_status);
        take_order_line=findViewById(R.id.take_order_line);
        order_pre_status = (ImageView) findViewById(R.id.order_pre_status);
        order_pre_line=findViewById(R.id.order_pre_line);
        order_send_status = (ImageView) findViewById(R.id.order_send_status);
        order_send_line=findViewById(R.id.order_send_line);
        order_complete_status = (ImageView) findViewById(R.id.order_complete_status);
        order_status = (LinearLayout) findViewById(R.id.order_status);
        order_close_box = (LinearLayout) findViewById(R.id.order_close_box);
        order_success_box = (LinearLayout) findViewById(R.id.order_success_box);
        order_details_delivery_text = (TextView) findViewById(R.id.order_details_delivery_text);
        confirm_order_address_name = (TextView) findViewById(R.id.confirm_order_address_name);
        confirm_order_address_tel = (TextView) findViewById(R.id.confirm_order_address_tel);
        confirm_order_address_details = (TextView) findViewById(R.id.confirm_order_address_details);
        order_details_delivery = (TextView) findViewById(R.id.order_details_delivery);
        myListView = (MyListView) findViewById(R.id.order_details_item);

        // Pull-to-refresh reruns the full load; each outcome of that load stops the spinner.
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrderDetailsData();
            }
        });

        // The only place the item list is created; later loads clear and refill this instance.
        orderItemProdModelList = new ArrayList<OrderItemProdModel>();


        myDetailsAdapter = new MyDetailsAdapter(OrderDetails.this, orderItemProdModelList);
        myListView.setAdapter(myDetailsAdapter);

        order_details_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetails.this.finish();
            }
        });

        // Passes the current orderListModel, from the last successful load, to Evaluate with
        // request code 41. On return, onRestart reloads the details.
        order_details_goto_pingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderListMode", orderListModel);
                intent.putExtras(bundle);
                intent.setClass(OrderDetails.this, Evaluate.class);
                startActivityForResult(intent, 41);
            }
        });

        // Both contact buttons go through connect, which checks the channel flags first.
        order_details_connect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });

        order_details_connect_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });

        // Dials the stored distributor number through jurisdiction, which checks the phone
        // permissions before calling.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jurisdiction("tel:"+mobileName);

            }
        });

        order_details_cart_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(OrderDetails.this, CartActivity.class);
                startActivity(intent);
            }
        });

        // The delete dialog receives the order id and, on success, finishes this screen.
        order_details_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int orderId = orderid;
                DeleteOrderDialog deleteOrderDialog = new DeleteOrderDialog(OrderDetails.this, R.style.MyDialog,orderId);
                deleteOrderDialog.show();
                deleteOrderDialog.setCancelable(true);
            }
        });

    }



    /**
     * Does nothing while neither channel is available. Otherwise it opens a new ConnectDialog with
     * the phone and online flags and stores it in connectDialog, replacing any earlier one.
     */
    private void connect() {
        if(isOnline== false && isPhone == false){
            return;
        }

        connectDialog = new ConnectDialog(this,isPhone,isOnline);
        connectDialog.show();
    }

    /**
     * Asks the server to put an order's products back in the cart. Code 0 dismisses noProdDialog
     * when it is set and opens CartActivity. Any other code parses data as an array of id, name
     * and coverUrl into cartProdModleList and shows msg. A network error only shows the connection
     * toast.
     */
    private void buyAg(int orderId , int type){
        cartProdModleList = new ArrayList<CartProdModle >();
        Request.getInstance().buyAgain(OrderDetails.this, orderId, type, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("再次购买",response);
                if(code == 0){
                    if(noProdDialog!= null){
                        noProdDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.setClass(OrderDetails.this,CartActivity.class);
                    startActivity(intent);
                }else{
                    // On a non-zero code the response's data must be an array; an object or
                    // missing key makes getJSONArray throw JSONException out of onSuccess.
                    JSONArray shopCartPorductList = new JSONObject(response).getJSONArray("data");
                    for (int i = 0 ; i< shopCartPorductList.length();i++){
                        CartProdModle cartProdModle = new CartProdModle();
                        JSONObject cartObj = shopCartPorductList.getJSONObject(i);
                        cartProdModle.setId(cartObj.getInt("id"));
                        cartProdModle.setName(cartObj.getString("name"));
                        cartProdModle.setCoverUrl(cartObj.getString("coverUrl"));
                        cartProdModleList.add(cartProdModle);
                    }
                    T.showToast(msg);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                Toast.makeText(OrderDetails.this, Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Back finishes the activity directly and returns false; every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes the cart badge each time the screen comes to the front, from the count stored
     * under "shoppingcart_count": above zero the number is shown, while zero or less hides the
     * badge.
     */
    @Override
    public void onResume() {
        super.onResume();
        int shoppingcart_count = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
        if (shoppingcart_count > 0) {
            order_details_cart_num.setVisibility(View.VISIBLE);
            order_details_cart_num.setText(shoppingcart_count+"");
        }else{
            order_details_cart_num.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the order by orderid and rebuilds the screen from the response. Every path through
     * both callbacks dismisses the loading dialog and stops the swipe spinner, so refreshes never
     * leave an indicator running.
     */
    private void loadOrderDetailsData() {
        Request.getInstance().getOrderDetails(OrderDetails.this, orderid, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                Toast.makeText(OrderDetails.this, Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
                loading.dismiss();
                swip.setRefreshing(false);

            }


            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("订单详情response",response);
                if (code == 0) {
                    // Declared final so the pay, cancel and invoice listeners created below can
                    // read amount, refundAmount and id from this same response when they are
                    // tapped.
                    final JSONObject data = new JSONObject(response).getJSONObject("data");
                    String content = data.getString("content");
                    JSONArray jsonArray = data.getJSONArray("shops");
                    JSONArray sessionCodesArray = data.getJSONArray("sessionCodes");
                    int status = data.getInt("status");
                    isSelf=data.getInt("SelfFlg");
                    if(isSelf==1){
                        // Cleared before refilling so a refresh does not append a second copy of
                        // the timeline.
                        if(orderStausList.size()>0){
                            orderStausList.clear();
                        }
                        self_motion_view.setVisibility(View.VISIBLE);
                        distrbution_view.setVisibility(View.GONE);
                        String status_name=data.getString("descriptionTitle");
                        String status_notice=data.getString("remark");
                        String status_img=data.getString("orderStatusImg");
                        String get_code=data.getString("PickUpCode");
                        String time=data.getString("delivery");
                        self_motion_status_name_view.setText(status_name);
                        self_motion_status_notice_view.setText(status_notice);
                        self_motion_time_view.setText(time);
                        get_code_view.setText(get_code);

                        // The pickup-code box shows only when PickUpCode has text and is not the
                        // literal "null".
                        if(get_code.equals("")||get_code.equals("null")||get_code==null){
                            get_code_box.setVisibility(View.GONE);

                        }else{
                            get_code_box.setVisibility(View.VISIBLE);
                        }


                        // Picasso loads the status image from the URL in orderStatusImg straight
                        // into the status image view.
                        Picasso.with(OrderDetails.this).
                                load(status_img).
                                into(
                                        self_motion_status_img_view);
                        // Each orderStausList entry becomes a string map, with currentstatus
                        // converted from an int. For example, {"currentstatus":1,...} stores "1",
                        // which initProcessAdapter parses back to highlight that row.
                        if(data.getJSONArray("orderStausList").length()>0){
                            myGridView.setVisibility(View.VISIBLE);
                            for(int j=0;j<data.getJSONArray("orderStausList").length();j++){
                                JSONObject object=data.getJSONArray("orderStausList").getJSONObject(j);
                                Map<String,String> map=new HashMap<>();
                                map.put("datestr",object.getString("datestr"));
                                map.put("timestr",object.getString("timestr"));
                                map.put("currentstatus",String.valueOf(object.getInt("currentstatus")));
                                map.put("statusDetail",object.getString("statusDetail"));
                                orderStausList.add(map);
                            }

                            // A new timeline adapter is set on each load, bound to the refilled
                            // list.
                            initProcessAdapter();


                        }else{
                            myGridView.setVisibility(View.GONE);
                        }




                    }else{

                        self_motion_view.setVisibility(View.GONE);
                        distrbution_view.setVisibility(View.VISIBLE);

                    }

                    // A non-empty sessionCodes array switches to the pickup-code layout: the step
                    // bar is hidden, and the code list and machine-locator link are shown. Status
                    // 2 picks the in-progress box over the success box. An empty array restores
                    // the step bar and hides all of these.
                    if(sessionCodesArray.length()>0) {

                        order_status.setVisibility(View.GONE);
                        // Cleared before refilling so repeated loads do not duplicate codes.
                        if(sessionCodesBeans.size()>0){
                            sessionCodesBeans.clear();
                        }
                        findSet.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.VISIBLE);
                        for(int i=0;i<sessionCodesArray.length();i++){
                            SessionCodesBean bean=new SessionCodesBean();
                            bean.setSessionCode( sessionCodesArray.getJSONObject(i).getString("SessionCode"));
                            bean.setStatus( sessionCodesArray.getJSONObject(i).getString("Status"));
                            bean.setShopId( sessionCodesArray.getJSONObject(i).getInt("ShopId"));
                            sessionCodesBeans.add(bean);

                        }

                        if(status==2){
                            vending_order_ing_box.setVisibility(View.VISIBLE);
                            vending_order_success_box.setVisibility(View.GONE);
                        }else{
                            vending_order_ing_box.setVisibility(View.GONE);
                            vending_order_success_box.setVisibility(View.VISIBLE);
                        }


                        // Built after the list is filled, so the new adapter renders every code.
                        initAdapter();



                        // Opens the vending machine location screen without passing any order
                        // data.
                        findSet.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(OrderDetails.this, VendingMachineLocationActivity.class));
                            }
                        });



                    }else{
                        order_status.setVisibility(View.VISIBLE);
                        vending_order_ing_box.setVisibility(View.GONE);
                        vending_order_success_box.setVisibility(View.GONE);
                        findSet.setVisibility(View.GONE);
                        listview.setVisibility(View.GONE);
                    }


                    // Reset first because only toBeEvaluated turns the evaluate button back on;
                    // without this, a refresh after a status change could leave it visible.
                    order_details_goto_pingjia.setVisibility(View.GONE);
                    // Status codes 0 to 5 each call one helper that sets the step icons and
                    // panels; any other value calls none of them.
                    if (status == 0) {
                        pendingPayment();
                    } else if (status == 1) {
                        pendingDistribution();
                    } else if (status == 2) {
                        distribution();
                    } else if (status==3){
                        toBeEvaluated();
                    }else if (status==4){
                        orderSuccess();
                    }else if(status== 5){
                        orderClose();
                    }
                    // Only status 2 reads data.distributor.mobileName and shows the call row. Its
                    // listener checks both phone permissions before dialing, the same way
                    // jurisdiction does.
                    if(status== 2){
                        mobileName=data.getJSONObject("distributor").getString("mobileName");
                        peisongTel.setVisibility(View.VISIBLE);
                        peisongTel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ActivityCompat.checkSelfPermission(OrderDetails.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(OrderDetails.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileName));
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(OrderDetails.this, "请开启权限，否则会导致功能缺失", Toast.LENGTH_SHORT).show();
                                    ActivityCompat.requestPermissions(OrderDetails.this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, 2);
                                }

                            }
                        });

                    }else{
                        peisongTel.setVisibility(View.GONE);
                    }
                    // The pay button shows only for status 0; its listener is attached further
                    // down.
                    if(status == 0){
                        order_details_goto_pay.setVisibility(View.VISIBLE);
                    }else {
                        order_details_goto_pay.setVisibility(View.GONE);
                    }

                    // Statuses 3, 4 and 5 show buy-again. Delete follows the same rule just below,
                    // but the gift-card block further down hides it again.
                    if(status == 3 || status == 4 || status == 5 ){
                        order_item_buy_again_btn.setVisibility(View.VISIBLE);
                    }else{
                        order_item_buy_again_btn.setVisibility(View.GONE);
                    }

                    // orderListModel is assigned later in this same callback, before any tap can
                    // run, so a click sees this load's model. Gift-card orders open
                    // CardOrderConfirm with the first item's id and quantity; other orders call
                    // buyAg with type 0.
                    order_item_buy_again_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(orderListModel.isGiftCard()){
                                Intent intent = new Intent();
                                intent.putExtra("cardId", orderListModel.getOrderItemProdModelList().get(0).getId());
                                intent.putExtra("quantity", orderListModel.getOrderItemProdModelList().get(0).getQuantity());
                                intent.setClass(OrderDetails.this, CardOrderConfirm.class);
                                startActivity(intent);
                            }else{
                                buyAg(orderListModel.getId(),0);
                            }
                        }
                    });

                    if(status == 3 || status == 4 || status == 5 ){
                        order_details_remove.setVisibility(View.VISIBLE);
                    }else{
                        order_details_remove.setVisibility(View.GONE);
                    }

                    // The remark box and both divider lines are shown only when content is not an
                    // empty string.
                    if (!content.equals("")) {
                        mark_box.setVisibility(View.VISIBLE);
                        mark_content.setText(content);
                        line1.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                    }
                    // Runs after the status helpers, so canRefundAll, not the status, finally
                    // decides whether cancel shows; the visibility that pendingPayment and
                    // pendingDistribution set is overridden here.
                    boolean canRefundAll = data.getBoolean("canRefundAll");
                    if (canRefundAll){
                        order_details_cancel.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        order_details_cancel.setVisibility(View.GONE);
                    }
                    // Freight uses df1, so a deliveryFee of 5 shows as "5.00".
                    freight.setText(df1.format(data.getDouble("deliveryFee")));
                    // Tapping cancel hands the order id, amount, refundAmount and status to
                    // CombinedPayment.isCombineCancel; a JSON error while reading them is only
                    // printed.
                    order_details_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                new CombinedPayment(OrderDetails.this,orderid,data.getDouble("amount")).isCombineCancel(data.getDouble("refundAmount"), status);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The same delivery string fills both the header delivery text and the
                    // delivery-time row.
                    order_details_delivery_text.setText(data.getString("delivery"));
                    confirm_order_address_name.setText("收货人："+data.getJSONObject("address").getString("cnee"));
                    confirm_order_address_tel.setText(data.getJSONObject("address").getString("cneeMobilePhone"));
                    JSONObject addressObj = data.getJSONObject("address");
                    confirm_order_address_details.setText(addressObj.getString("name"));
                    order_details_delivery.setText(data.getString("delivery"));
                    // A non-zero gift-card balance shows the card row as a deduction, so 20
                    // becomes "-¥20.00". A zero balance leaves the row as it already was.
                    if(data.getDouble("giftcardbalance") !=0){
                        card_balance_box.setVisibility(View.VISIBLE);
                        order_card_balance.setText("-¥" + df1.format(data.getDouble("giftcardbalance")));
                    }
                    // The pending-payment banner puts descriptionClose on a second line under the
                    // fixed heading.
                    wait_pay.setText("订单待付款\n" + data.getString("descriptionClose"));
                    //网页配送地址模式
                    if(data.getInt("showMap")==1){

                        webView.setVisibility(View.VISIBLE);
                        // The page URL is Constant.M_BASE plus the map path, carrying this order
                        // id and mini=1. JavaScript is enabled on the view, and releasing a touch
                        // on it opens MapActivity with the order id under "id".
                        webView.loadUrl(Constant.M_BASE+"/Delivery/map?orderid="+orderid+"&mini=1");
                        webView.setClickable(true);
                        webView.getSettings().setJavaScriptEnabled(true);
                        // Only the release callback acts; touch-down is ignored.
                        webView.setOnTouchScreenListener(new NoScrollWebView.OnTouchScreenListener() {
                            @Override
                            public void onTouchScreen() {
                            }

                            @Override
                            public void onReleaseScreen() {
                                startActivity(new Intent(OrderDetails.this,MapActivity.class).
                                        putExtra("id",orderid));
                            }
                        });
                    }else{
                        webView.setVisibility(View.GONE);
                    }

                    // Invoice status 0 shows the no-invoice row. Any other value shows the invoice
                    // block with title, tax id and content, each filled only when present, and
                    // then picks the button. Status 1 with order status 3 or 4 offers applying,
                    // and 1 with any other order status hides the block's parts and sets the
                    // unsupported text. Status 2 shows a disabled in-progress label, and any other
                    // value opens the issued invoices.
                    final JSONObject invoice = data.getJSONObject("invoice");
                    if (invoice.getInt("status")==0){
                        order_details_hasnoinvoice.setVisibility(View.VISIBLE);
                    }else {
                        order_details_hasinvoice.setVisibility(View.VISIBLE);
                        if (!invoice.getString("companyname").equals("")){
                            order_details_company_title.setVisibility(View.VISIBLE);
                            order_details_company_title.setText("发票抬头："+invoice.getString("companyname"));
                        }
                        // The tax id is tested against the literal "null" rather than empty,
                        // because org.json's getString returns "null" for a JSON null value.
                        if (!invoice.getString("taxid").equals("null")){
                            Log.e("adasd","sasdfsdf");
                            order_details_invoice_dutyParagraph.setVisibility(View.VISIBLE);
                            order_details_invoice_dutyParagraph.setText("发票税号："+invoice.getString("taxid"));
                        }
                        if (!invoice.getString("propertyname").equals("")){
                            order_details_invoice_content.setVisibility(View.VISIBLE);
                            order_details_invoice_content.setText("发票内容："+invoice.getString("propertyname"));
                        }
                        order_details_invoice_status.setVisibility(View.VISIBLE);
                        if (invoice.getInt("status") == 1 && (status == 3 || status == 4)){
                            order_details_invoice_status.setText("申请开票");
                            order_details_invoice_status.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The callback re-parses code and msg from the raw response
                                    // instead of using its arguments and shows msg. On code 0 it
                                    // relabels and disables the button so the same order cannot be
                                    // applied for twice.
                                    Request.getInstance().applyInvoice(OrderDetails.this, orderid, new CommonCallback() {
                                        @Override
                                        public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                            int code2 = new JSONObject(response).getInt("code");
                                            String msg2 = new JSONObject(response).getString("msg");
                                            Toast.makeText(OrderDetails.this,msg2,Toast.LENGTH_SHORT).show();
                                            if(code2 == 0){
                                                order_details_invoice_status.setText("开票中");
                                                order_details_invoice_status.setEnabled(false);
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) throws IOException, JSONException {
                                            Toast.makeText(OrderDetails.this, Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
                                        }


                                    });


                                }
                            });
                        }else if(invoice.getInt("status")==1 && status!=3 && status!=4){
                            order_details_hasnoinvoice.setVisibility(View.GONE);
                            order_details_company_title.setVisibility(View.GONE);
                            order_details_invoice_content.setVisibility(View.GONE);
                            order_details_invoice_dutyParagraph.setVisibility(View.GONE);
                            order_details_invoice_status.setVisibility(View.GONE);
                            no_invoice_text.setText("暂不支持开具发票");
                        }else if(invoice.getInt("status")==2){
                            order_details_invoice_status.setText("开票中");
                            order_details_invoice_status.setEnabled(false);
                        }else{
                            order_details_invoice_status.setText("查看发票");
                            // Collects every invoiceurls entry as a string. The click passes them,
                            // with the response's id as a string, to InvoiceDetails.
                            final List invoiceurls = new ArrayList<String>();
                            for (int j = 0;j<data.getJSONObject("invoice").getJSONArray("invoiceurls").length();j++){
                                invoiceurls.add( String.valueOf(data.getJSONObject("invoice").getJSONArray("invoiceurls").get(j)));
                            }

                            order_details_invoice_status.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.e("asdas","asda");
                                    Intent intent= new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("invoiceurls", (ArrayList<String>) invoiceurls);

                                    try {
                                        bundle.putString("orderid",data.getString("id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    intent.putExtras(bundle);
                                    intent.setClass(OrderDetails.this, InvoiceDetails.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                    // Summary amounts use OrderList.df. The balance row shows only when balance is
                    // non-zero and is then written as a deduction.
                    order_details_total.setText("¥"+OrderList.df.format(data.getDouble("originalAmount")));
                    if(data.getDouble("balance") !=0.00){
                        balance_box.setVisibility(View.VISIBLE);
                        balance.setText("- ¥"+OrderList.df.format(data.getDouble("balance")));
                    }

                    order_details_discount.setText("- ¥"+OrderList.df.format(data.getDouble("discountAmount")));
                    order_details_amount.setText("¥"+OrderList.df.format(data.getDouble("amount")));
                    // The payment method is paytype followed by a fixed suffix, and it is written
                    // into two views.
                    order_details_pay_method.setText(data.getString("paytype")+"支付");
                    order_details_pay_amount.setText("¥"+OrderList.df.format(data.getDouble("amount")));

                    order_details_order_time.setText(data.getString("datecreated"));

                    order_details_order_num.setText(data.getString("orderId"));
                    order_details_pay.setText(data.getString("paytype")+"支付");
                    order_trade_num.setText(data.getString("outTradeNo"));

                    // Paying first asks canGotoPay. Code 0 hands the order id, amount and status
                    // to CombinedPayment.isHasCombinePay. Any other code shows msg and a
                    // GoPaytDialog, whose confirm re-buys the order's items through buyAg and
                    // whose cancel reloads this screen.
                    order_details_goto_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Request.getInstance().canGotoPay(OrderDetails.this, orderid, new CommonCallback() {
                                @Override
                                public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                    if(code == 0){
                                        new CombinedPayment(OrderDetails.this,orderid,data.getDouble("amount")).isHasCombinePay(status);
                                    }else{
                                        T.showToast(msg);
                                        new GoPaytDialog(OrderDetails.this){
                                            @Override
                                            public void confirmCallBack() {
                                                buyAg(orderid,0);
                                            }
                                            @Override
                                            public void cancelCallBack() {
                                                loadOrderDetailsData();

                                            }
                                        }.show();
                                    }
                                }

                                @Override
                                public void onError(Exception e) throws IOException, JSONException {
                                    Toast.makeText(OrderDetails.this, Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });

                    // Gift-card orders hide the address, contact, delete and delivery-time parts
                    // after the status rules above have run, so these hides win. For status 3 or 4
                    // the step bar gives way to the success box and a button that opens
                    // MyCardsActivity with the order id as a string.
                    if(data.getBoolean("isGiftCard")){
                        order_details_address_box.setVisibility(View.GONE);
                        order_details_connect_btn.setVisibility(View.GONE);
                        order_details_remove.setVisibility(View.GONE);
                        sendTime.setVisibility(View.GONE);
                        if(status == 3 || status == 4){
                            order_status.setVisibility(View.GONE);
                            order_success_box.setVisibility(View.VISIBLE);
                            getCodeBtnBox.setVisibility(View.VISIBLE);
                            getCodeBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("orderid",String.valueOf(orderid));
                                    intent.setClass(OrderDetails.this,MyCardsActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    }



                    // A new model per load mirrors the response fields that other screens need,
                    // including id, amounts, trade number and gift-card flag.
                    orderListModel = new OrderListModel();
                    OrderAddress addressModel = new OrderAddress();
                    orderListModel.setId(data.getInt("id"));
                    orderListModel.setId(data.getInt("id"));
                    orderListModel.setStatusName(data.getString("statusName"));
                    addressModel.setName(data.getJSONObject("address").getString("name"));
                    addressModel.setCnee(data.getJSONObject("address").getString("cnee"));
                    addressModel.setCneeMobilePhone(data.getJSONObject("address").getString("cneeMobilePhone"));
                    orderListModel.setOriginalAmount(data.getDouble("originalAmount"));
                    orderListModel.setAmount(data.getDouble("amount"));
                    orderListModel.setDiscountAmount(data.getDouble("discountAmount"));
                    orderListModel.setDiffAmount(data.getDouble("diffAmount"));
                    orderListModel.setDatecreated(data.getString("datecreated"));
                    orderListModel.setTradeNo(data.getString("tradeNo"));
                    orderListModel.setDelivery(data.getString("delivery"));
                    orderListModel.setGiftCard(data.getBoolean("isGiftCard"));


                    // Cleared in place rather than replaced, because the adapter and the model
                    // share this list.
                    orderItemProdModelList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject shopObj = jsonArray.getJSONObject(i);
                        OrderItemProdModel orderItemProdModel = new OrderItemProdModel();
                        orderItemProdModel.setId(shopObj.getInt("id"));
                        orderItemProdModel.setName(shopObj.getString("name"));
                        orderItemProdModel.setCoverUrl(shopObj.getString("coverUrl"));
                        orderItemProdModel.setOriginalPrice(shopObj.getDouble("originalPrice"));
                        orderItemProdModel.setPrice(shopObj.getDouble("price"));
                        orderItemProdModel.setOriginalAmount(shopObj.getDouble("originalAmount"));
                        orderItemProdModel.setAmount(shopObj.getDouble("amount"));
                        orderItemProdModel.setUnit(shopObj.getString("unit"));
                        orderItemProdModel.setCancelStatusString(shopObj.getString("cancelStatusString"));
                        orderItemProdModel.setCancelStatus(shopObj.getInt("cancelStatus"));
                        orderItemProdModel.setSpecification(shopObj.getString("specification"));
                        orderItemProdModel.setIsStepByMaxWeight(shopObj.getInt("isStepByMaxWeight"));
                        orderItemProdModel.setQuantity(shopObj.getInt("quantity"));
                        orderItemProdModel.setDiffAmount(shopObj.getDouble("diffAmount"));
                        orderItemProdModel.setCancelAmount(shopObj.getDouble("cancelAmount"));
                        orderItemProdModel.setDiffStatus(shopObj.getInt("diffStatus"));
                        orderItemProdModel.setShowDiffAmount(shopObj.getBoolean("showDiffAmount"));
                        orderItemProdModel.setWeight(shopObj.getDouble("weight"));
                        orderItemProdModel.setMaxWeight(shopObj.getDouble("maxWeight"));
                        orderItemProdModel.setTag(shopObj.getString("tag"));
                        orderItemProdModel.setMachiningTags(shopObj.getString("machiningTags"));
                        orderItemProdModel.setCanRefund(shopObj.getBoolean("canRefund"));
                        orderItemProdModel.setRealamount(shopObj.getDouble("realamount"));
                        orderItemProdModel.setRefundQuantity(shopObj.getInt("refundQuantity"));
                        orderItemProdModel.setOrderdetailid(shopObj.getInt("orderdetailid"));
                        orderItemProdModel.setIsRefund(shopObj.getInt("isRefund"));
                        orderItemProdModel.setRefundStatus(shopObj.getInt("refundStatus"));//0为可退款1有退款
                        // Each item's labels array is converted to LabelBean objects in array
                        // order; an empty array yields an empty list, and getView then shows the
                        // plain title.
                        tags = new ArrayList<>();
                        for (int j = 0; j < shopObj.getJSONArray("labels").length(); j++) {
                            JSONObject tagItem = shopObj.getJSONArray("labels").getJSONObject(j);
                            LabelBean item = new LabelBean();
                            item.setFaceColor(tagItem.getString("faceColor"));
                            item.setColor(tagItem.getString("color"));
                            item.setName(tagItem.getString("name"));
                            item.setSolid(tagItem.getBoolean("solid"));
                            tags.add(item);
                        }

                        // isNull is true for a missing ps key as well as a JSON null. Items
                        // without a processing service therefore keep a null ps, which getView
                        // uses to hide the service box.
                        if(!shopObj.isNull("ps")){
                            ProcessingLabelBean processingLabelBean = new ProcessingLabelBean();
                            processingLabelBean.setIs_default(shopObj.getJSONObject("ps").getBoolean("is_default"));
                            processingLabelBean.setId(shopObj.getJSONObject("ps").getInt("id"));
                            processingLabelBean.setQuantity(shopObj.getJSONObject("ps").getInt("quantity"));
                            processingLabelBean.setPrice(shopObj.getJSONObject("ps").getString("price"));
                            processingLabelBean.setUnit(shopObj.getJSONObject("ps").getString("unit"));
                            processingLabelBean.setName(shopObj.getJSONObject("ps").getString("name"));
                            processingLabelBean.setAmount(shopObj.getJSONObject("ps").getString("amount"));
                            processingLabelBean.setCoverUrl(shopObj.getJSONObject("ps").getString("coverUrl"));
                            orderItemProdModel.setPs(processingLabelBean);
                        }


                        orderItemProdModel.setLabelBeen(tags);
                        orderItemProdModelList.add(orderItemProdModel);
                        // Notifying after each add redraws the list progressively; the final state
                        // matches one notify after the loop.
                        myDetailsAdapter.notifyDataSetChanged();
                    }
                    // The model receives the shared list itself, so its items are exactly what the
                    // rows show.
                    orderListModel.setOrderItemProdModelList(orderItemProdModelList);
                    // A row tap opens ProductDialog for the tapped item's product id, with "0" as
                    // the second argument; position indexes the shared list directly.
                    myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ProductDialog productDialog = new ProductDialog(String.valueOf(orderItemProdModelList.get(position).getId()), "0");
                            productDialog.show(getSupportFragmentManager(),"dialog");
                        }
                    });
                    loading.dismiss();
                    swip.setRefreshing(false);

                } else {
                    Toast.makeText(OrderDetails.this, msg, Toast.LENGTH_SHORT).show();
                    loading.dismiss();
                    swip.setRefreshing(false);

                }

            }

        });
    }


    /**
     * Renders one row per order item from the list it was given, which is the activity's shared
     * list. It reads the activity's font fields and, for refund and difference taps, starts
     * activities or dialogs from the context passed in.
     */
    class MyDetailsAdapter extends BaseAdapter {
        private Context context;
        private List<OrderItemProdModel> orderItemProdModelList;

        /**
         * Keeps the reference it was given, not a copy, so changes made by the activity show after
         * notifyDataSetChanged.
         */
        public MyDetailsAdapter(Context context, List<OrderItemProdModel> orderItemProdModelList) {
            this.context = context;
            this.orderItemProdModelList = orderItemProdModelList;
        }

        @Override
        public int getCount() {
            // Reads the live size, so clearing and refilling the shared list followed by a notify
            // is enough to resize the list.
            return orderItemProdModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderItemProdModelList.get(position);
        }

        /**
         * Every row reports id 0; the row click handler uses position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row only when no recycled view is offered and keeps its views in a holder
         * stored as the tag; recycled rows reuse that holder. ViewHolder here resolves to the
         * nested class below, not the imported list-adapter holder, because the member class hides
         * the import inside this adapter.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.order_list_item_prod2, null);
                holder = new ViewHolder();
                holder.order_list_item_prod_title = (TagTextView) convertView.findViewById(R.id.order_list_item_prod_title);
                holder.order_list_item_prod_specification = (TextView) convertView.findViewById(R.id.order_list_item_prod_specification);
                holder.order_list_item_prod_price = (TextView) convertView.findViewById(R.id.order_list_item_prod_price);
                holder.order_list_item_prod_unit_a = (TextView) convertView.findViewById(R.id.order_list_item_prod_unit_a);
                holder.order_list_item_prod_quantity = (TextView) convertView.findViewById(R.id.order_list_item_prod_quantity);
                holder.order_list_item_prod_unit_b = (TextView) convertView.findViewById(R.id.order_list_item_prod_unit_b);
                holder.order_list_item_prod_amount = (TextView) convertView.findViewById(R.id.order_list_item_prod_amount);
                holder.refunds_btn = (TextView) convertView.findViewById(R.id.refunds_btn);
                holder.refund_box = (LinearLayout) convertView.findViewById(R.id.refund_box);
                holder.RealPayment=convertView.findViewById(R.id.RealPayment);
                holder.machiningTagBox = (LinearLayout) convertView.findViewById(R.id.machining_tag_box);
                holder.machiningOrderListItemProdImg = (ImageView) convertView.findViewById(R.id.machining_order_list_item_prod_img);
                holder.machiningOrderListItemProdTitle = (TextView) convertView.findViewById(R.id.machining_order_list_item_prod_title);
                holder.machiningOrderListItemProdPrice = (TextView) convertView.findViewById(R.id.machining_order_list_item_prod_price);
                holder.machiningOrderListItemProdQuantity = (TextView) convertView.findViewById(R.id.machining_order_list_item_prod_quantity);
                holder.machiningOrderListItemProdAmount = (TextView) convertView.findViewById(R.id.machining_order_list_item_prod_amount);
                holder.machiningOrderListItemProdOriginalAmount = (TextView) convertView.findViewById(R.id.machining_order_list_item_prod_originalAmount);
                holder.machiningOrderListItemDiffAmount = (TextView) convertView.findViewById(R.id.machining_order_list_item_diffAmount);
                holder.dotted_line = convertView.findViewById(R.id.dotted_line);
                holder.order_list_item_diffAmount = (TextView) convertView.findViewById(R.id.order_list_item_diffAmount);
                holder.order_list_item_weight = (TextView) convertView.findViewById(R.id.order_list_item_weight);
                holder.machiningTagsBox = (TextView) convertView.findViewById(R.id.machiningTagsBox);
                holder.line=convertView.findViewById(R.id.line);
                holder.isShowRefund=convertView.findViewById(R.id.isShowRefund);
                holder.order_list_item_prod_originalAmount = (TextView) convertView.findViewById(R.id.order_list_item_prod_originalAmount);
                holder.order_list_item_prod_img = (ImageView) convertView.findViewById(R.id.order_list_item_prod_img);
                holder.order_list_item_refundAmount = (TextView) convertView.findViewById(R.id.order_list_item_refundAmount);
                holder.weight_instruct =  convertView.findViewById(R.id.weight_instruct);
                holder.machiningTagsContent = (LinearLayout) convertView.findViewById(R.id.machiningTagsContent);
                holder.order_list_item_refund_prod_quantity = (TextView) convertView.findViewById(R.id.order_list_item_refund_prod_quantity);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // Final so the refund button listener created below keeps this row's item.
            final OrderItemProdModel orderItemProdModel = orderItemProdModelList.get(position);
            // The cover loads only for a non-empty URL, resized to a 120 dp square and
            // center-cropped.
            if (!orderItemProdModel.getCoverUrl().equals("")) {
                Picasso.with(context)
                        .load(orderItemProdModel.getCoverUrl())
                        .resize(Common.dip2px(context, 120), Common.dip2px(context, 120))
                        .centerCrop()
                        .into(holder.order_list_item_prod_img);
            }

            // Uses the activity's current offset, so the font event's notifyDataSetChanged resizes
            // titles on the next bind.
            if(fontSize > -1){
                holder.order_list_item_prod_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13 + fontSize);
                holder.machiningOrderListItemProdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            }

            // Items with labels go through TagTextView.setContentAndTag to draw the tags with the
            // name; items without labels get plain text.
            if (orderItemProdModel.getLabelBeen().size() > 0) {
                holder.order_list_item_prod_title.setContentAndTag(orderItemProdModel.getName(), orderItemProdModel.getLabelBeen());
            }else {
                holder.order_list_item_prod_title.setText(orderItemProdModel.getName());
            }
            holder.order_list_item_prod_specification.setText("规格："+orderItemProdModel.getSpecification());
            holder.order_list_item_prod_price.setText("单价：¥"+OrderList.df.format(orderItemProdModel.getPrice()));
            holder.RealPayment.setText("¥"+OrderList.df.format(orderItemProdModel.getRealamount()));
               // The list amount is shown, struck through, only when the paid amount differs from
               // it; exact equality hides it. For example, realamount 18.00 and amount 20.00 show
               // "¥20.00" crossed out beside the paid "¥18.00".
               if(orderItemProdModel.getRealamount() == orderItemProdModel.getAmount()){
                   holder.order_list_item_prod_amount.setVisibility(View.GONE);
               }else{
                   holder.order_list_item_prod_amount.setVisibility(View.VISIBLE);
                   holder.order_list_item_prod_amount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
               }

            // Weight-stepped items show the total in grams. The cast applies to maxWeight only,
            // and the multiplication runs before the string join, so maxWeight 250.0 and quantity
            // 2 display 500 with unit g and a per-500g price unit.
            if (orderItemProdModel.getIsStepByMaxWeight() == 1){
                holder.order_list_item_prod_quantity.setText("数量："+(int)orderItemProdModel.getMaxWeight() *  orderItemProdModel.getQuantity());
                holder.order_list_item_prod_unit_b.setText("g");
                holder.order_list_item_prod_amount.setText("¥"+OrderList.df.format(orderItemProdModel.getAmount()));
                holder.order_list_item_prod_unit_a.setText("/500g");
            }else{
                holder.order_list_item_prod_quantity.setText("数量："+orderItemProdModel.getQuantity());
                holder.order_list_item_prod_unit_a.setText("/"+ orderItemProdModel.getUnit());
                holder.order_list_item_prod_unit_b.setText(""+ orderItemProdModel.getUnit());
                holder.order_list_item_prod_amount.setText("¥"+OrderList.df.format(orderItemProdModel.getAmount()));
            }
            // cancelStatus 3 shows the refund marker on the row; every other value hides it.
            if(orderItemProdModel.getCancelStatus() ==3){
                holder.isShowRefund.setVisibility(View.VISIBLE);
            }else{
                holder.isShowRefund.setVisibility(View.GONE);
            }

            // refundStatus -1 hides the refund box, 0 labels the button for applying, and any
            // other value labels it for viewing.
            if (orderItemProdModel.getRefundStatus() == -1){
                holder.refund_box.setVisibility(View.GONE);
            }else if (orderItemProdModel.getRefundStatus() == 0){
                holder.refund_box.setVisibility(View.VISIBLE);
                holder.refunds_btn.setText("申请退款");
            }else {
                holder.refund_box.setVisibility(View.VISIBLE);
                holder.refunds_btn.setText("查看退款");
            }

            // Status 0 opens RefundApplication with refundAmount set to amount minus diffAmount
            // (30.00 - 2.50 gives 27.50), plus the item, isAll false and the order-detail id as
            // "orderid". Status 1 opens RefundDetails with the same id, item and flag.
            holder.refunds_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (orderItemProdModel.getRefundStatus() == 0) {
                        intent.setClass(context, RefundApplication.class);
                        intent.putExtra("refundAmount",(orderItemProdModel.getAmount() - orderItemProdModel.getDiffAmount()));

                        intent.putExtra("orderItemProdModel", orderItemProdModel);
                        intent.putExtra("isAll",false);
                        intent.putExtra("orderid", orderItemProdModel.getOrderdetailid());
                    } else if (orderItemProdModel.getRefundStatus() == 1){
                        intent.setClass(context, RefundDetails.class);
                        intent.putExtra("orderid", orderItemProdModel.getOrderdetailid());
                        intent.putExtra("orderItemProdModel", orderItemProdModel);
                        intent.putExtra("isAll",false);
                    }
                    context.startActivity(intent);
                }
            });
            holder.order_list_item_prod_amount.setText("¥"+OrderList.df.format(orderItemProdModel.getAmount()));
            // A non-null ps shows the processing-service box with its own cover at 80 dp. RGB_565
            // stores two bytes per pixel, half the default ARGB_8888 memory.
            if(orderItemProdModel.getPs() != null){
                holder.dotted_line.setVisibility(View.VISIBLE);
                holder.machiningTagBox.setVisibility(View.VISIBLE);
                if (!orderItemProdModel.getPs().getCoverUrl().equals("")) {
                    Picasso.with(context)
                            .load(orderItemProdModel.getPs().getCoverUrl())
                            .resize(Common.dip2px(context, 80), Common.dip2px(context, 80))
                            .centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.machiningOrderListItemProdImg);
                }
                holder.machiningOrderListItemProdTitle.setText("加工服务："+orderItemProdModel.getPs().getName());
                // The service amount is the raw string from the response, while the unit price and
                // quantity shown are the parent item's.
                holder.machiningOrderListItemProdAmount.setText("¥"+orderItemProdModel.getPs().getAmount());
                holder.machiningOrderListItemProdPrice.setText("单价：¥"+orderItemProdModel.getPrice());
                holder.machiningOrderListItemProdQuantity.setText("数量："+orderItemProdModel.getQuantity());
            }else{
                holder.machiningTagBox.setVisibility(View.GONE);
            }
            // A zero diffAmount hides the difference line whatever its status; non-zero amounts
            // are labelled by diffStatus.
            if(orderItemProdModel.getDiffAmount() != 0){
                if(orderItemProdModel.getDiffStatus() ==0){//取常规0
                    holder.order_list_item_diffAmount.setVisibility(View.GONE);
                }else if(orderItemProdModel.getDiffStatus() ==1 || orderItemProdModel.getDiffStatus() ==2){//退差处理中12
                    holder.order_list_item_diffAmount.setVisibility(View.VISIBLE);
                    holder.order_list_item_diffAmount.setText("退差中" + " ¥ " + OrderList.df.format(orderItemProdModel.getDiffAmount()));
                }else if(orderItemProdModel.getDiffStatus() ==3){//退差成功3
                    holder.order_list_item_diffAmount.setVisibility(View.VISIBLE);
                    holder.order_list_item_diffAmount.setText("已退差" + " ¥ " + OrderList.df.format(orderItemProdModel.getDiffAmount()));
                }else if(orderItemProdModel.getDiffStatus() ==4){//退差失败
                    holder.order_list_item_diffAmount.setVisibility(View.VISIBLE);
                    holder.order_list_item_diffAmount.setText("退差失败");
                }

            }else{
                holder.order_list_item_diffAmount.setVisibility(View.GONE);
            }
            // A non-zero refundQuantity shows the refunded count followed directly by the item
            // unit, struck through; for example, 2 with unit kg ends in "2kg". setFlags replaces
            // the text paint's other flags with strike-through alone.
            if(orderItemProdModel.getRefundQuantity() == 0){
                holder.order_list_item_refund_prod_quantity.setVisibility(View.GONE);
            } else{
                holder.order_list_item_refund_prod_quantity.setText("退"+orderItemProdModel.getRefundQuantity() +  orderItemProdModel.getUnit());
                holder.order_list_item_refund_prod_quantity.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.order_list_item_refund_prod_quantity.setVisibility(View.VISIBLE);
            }
            // A non-zero maxWeight marks a weighed item: it shows the measured weight in grams,
            // and the check below shows the weight info icon.
            if(orderItemProdModel.getMaxWeight() != 0){
                holder.order_list_item_weight.setVisibility(View.VISIBLE);
                holder.order_list_item_weight.setText("实称称重：" + orderItemProdModel.getWeight() +"g");
            }else{
                holder.order_list_item_weight.setVisibility(View.GONE);
            }

            if(orderItemProdModel.getMaxWeight() !=0){
                holder.weight_instruct.setVisibility(View.VISIBLE);
            }else{
                holder.weight_instruct.setVisibility(View.GONE);
            }
            // Each tap on the difference line creates a new RefundDialog and stores it in the
            // activity's refundDialog field.
            holder.order_list_item_diffAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refundDialog = new RefundDialog(OrderDetails.this, R.style.MyDialog);
                    refundDialog.show();
                    refundDialog.setCancelable(true);
                }
            });
            // The weight info icon shows the dialog returned by BottomStyleDialog.getInstance for
            // this context.
            holder.weight_instruct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomStyleDialog dialog = BottomStyleDialog.getInstance(context);
                    dialog.show();
                }
            });
            return convertView;
        }

        /**
         * Holds the views of one inflated row so getView looks them up only once per row view.
         */
        public class ViewHolder {
            TagTextView order_list_item_prod_title;
            TextView order_list_item_prod_specification;
            TextView order_list_item_prod_price;
            TextView order_list_item_prod_unit_a;
            TextView order_list_item_prod_quantity;
            TextView order_list_item_prod_unit_b;
            TextView order_list_item_prod_amount,isShowRefund;
            TextView order_list_item_prod_originalAmount;
            TextView RealPayment;
            ImageView order_list_item_prod_img,weight_instruct;
            TextView refunds_btn;
            LinearLayout refund_box;
            TextView order_list_item_refundAmount;
            private TextView machiningOrderListItemProdTitle;
            private TextView machiningOrderListItemProdPrice,machiningOrderListItemDiffAmount;
            private TextView machiningOrderListItemProdQuantity,machiningOrderListItemProdAmount;
            private TextView machiningOrderListItemProdUnitB,machiningOrderListItemProdOriginalAmount;
            private ImageView machiningOrderListItemProdImg;
            TextView order_list_item_diffAmount,order_list_item_weight,machiningTagsBox;
            LinearLayout machiningTagsContent;
            private LinearLayout machiningOrderListItemContent,machiningTagBox;
            View dotted_line ;
            private View machiningLine;
            View line;
            private LinearLayout machiningLeftBox;
            private RelativeLayout innerMachiningOrderListBox;
            TextView order_list_item_refund_prod_quantity;
        }
    }

    /**
     * Info dialog about price differences. onCreate inflates refund_dialog and sets the
     * instruction icon, and the confirm button only dismisses it.
     */
    public  class RefundDialog extends Dialog {
        Context context;
        TextView confirm_btn;
        ImageView instruction_icon;
        public RefundDialog(Context context, int themeResId) {
            super(context, themeResId);
            this.context =  context;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.refund_dialog);
            initView();
        }
        private void initView() {
            confirm_btn = (TextView) findViewById(R.id.confirm_btn);
            instruction_icon = (ImageView) findViewById(R.id.instruction_icon);
            instruction_icon.setImageResource(R.drawable.instruction_icon_tc);
            confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dismiss();
                }
            });
        }
    }

    /**
     * Confirms deletion of the order whose id it was given. Cancel only dismisses. Confirm calls
     * deleteOrder: code 0 finishes the activity behind the dialog, and any other code shows a
     * failure toast. The dialog is dismissed on every outcome, including network errors, which
     * show no message.
     */
    public  class DeleteOrderDialog extends Dialog {
        Context context;
        Button backCartBtn,removeNoProdBtn;
        int  orderId;
        public DeleteOrderDialog(Context context, int themeResId , int orderId) {
            super(context, themeResId);
            this.context =  context;
            this.orderId = orderId;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.delete_order_dialog);
            initView();
        }
        private void initView() {
            backCartBtn = (Button) findViewById(R.id.backCartBtn);
            removeNoProdBtn = (Button) findViewById(R.id.removeNoProdBtn);
            backCartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            removeNoProdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Request.getInstance().deleteOrder(OrderDetails.this, orderId, new CommonCallback() {
                        @Override
                        public void onError(Exception e) throws IOException, JSONException {
                            dismiss();
                        }

                        @Override
                        public void onSuccess(String response, int code, String msg) throws JSONException, IOException {

                            Log.e("删除订单response",response);
                            if(code == 0){
                                finish();
                            }else{
                                T.showToast("删除失败");
                            }
                            dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * The closed look: the pay button and step bar are hidden and the close box is shown.
     */
    private void orderClose() {
        order_details_goto_pay.setVisibility(View.GONE);
        order_status.setVisibility(View.GONE);
        order_close_box.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the share row and swaps the step bar for the success box. The share tap passes the
     * item list to ShareActivity as "list"; the cast to Serializable holds because the list is the
     * ArrayList created in initView.
     */
    private void orderSuccess() {

        share_rl.setVisibility(View.VISIBLE);
        share_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetails.this, ShareActivity.class);
                intent.putExtra("list", (Serializable) orderItemProdModelList);
                startActivity(intent);
            }
        });
        order_status.setVisibility(View.GONE);
        order_success_box.setVisibility(View.VISIBLE);
    }

    /**
     * All four step icons and the three lines between them turn solid, and the evaluate button,
     * hidden before the status switch, is shown again.
     */
    private void toBeEvaluated() {
        order_details_goto_pingjia.setVisibility(View.VISIBLE);
        take_order_status.setImageResource(R.drawable.order_icon_soild);
        take_order_line.setBackgroundResource(R.drawable.solid);
        order_pre_status.setImageResource(R.drawable.order_icon_soild);
        order_pre_line.setBackgroundResource(R.drawable.solid);
        order_send_status.setImageResource(R.drawable.order_icon_soild);
        order_send_line.setBackgroundResource(R.drawable.solid);
        order_complete_status.setImageResource(R.drawable.order_icon_soild);
    }

    /**
     * The first two step icons and the line between them turn solid. Cancel is shown here, though
     * canRefundAll decides its final visibility afterwards.
     */
    private void pendingDistribution() {
        order_details_cancel.setVisibility(View.VISIBLE);
        take_order_status.setImageResource(R.drawable.order_icon_soild);
        take_order_line.setBackgroundResource(R.drawable.solid);
        order_pre_status.setImageResource(R.drawable.order_icon_soild);
    }
    /**
     * Builds a timeline adapter over orderStausList and attaches it to the grid. ViewHolder here
     * is the imported list-adapter holder, not MyDetailsAdapter's nested one.
     */
    private void initProcessAdapter() {
        processAdapter = new CommonAdapter<Map<String,String>>(this, R.layout.order_process_item, orderStausList) {
            @Override
            protected void convert(ViewHolder viewHolder, Map<String,String>orderStausBean, int position) {

               // timestr is trimmed before display; the date and status text are shown as
               // received.
               viewHolder.setText(R.id.time_view,orderStausBean.get("timestr").trim());
                viewHolder.setText(R.id.today_view,orderStausBean.get("datestr"));
                viewHolder.setText(R.id.status_view,orderStausBean.get("statusDetail"));
                // Hides the connector line under the last entry: with three entries, position 2
                // gives 3, which equals the size, so its line is hidden.
                if((position+1) ==orderStausList.size()){
                    viewHolder.setVisible(R.id.line_view,false);

                }else
                {
                    viewHolder.setVisible(R.id.line_view,true);

                }


                // A currentstatus of "1" marks a step with dark text and the filled dot, and any
                // other value uses grey text and the empty dot. parseInt never sees non-numeric
                // text here, because the map stores String.valueOf of an int.
                if(Integer.parseInt(orderStausBean.get("currentstatus")) ==1){
                    viewHolder.setTextColor(R.id.time_view, Color.parseColor("#333333"));
                    viewHolder.setTextColor(R.id.today_view, Color.parseColor("#333333"));
                    viewHolder.setTextColor(R.id.status_view, Color.parseColor("#333333"));
                    viewHolder.setBackgroundRes(R.id.point_view,R.mipmap.order_point_on);
                }else
                {
                    viewHolder.setTextColor(R.id.time_view, Color.parseColor("#969696"));
                    viewHolder.setTextColor(R.id.today_view, Color.parseColor("#969696"));
                    viewHolder.setTextColor(R.id.status_view, Color.parseColor("#969696"));
                    viewHolder.setBackgroundRes(R.id.point_view,R.mipmap.order_point_un);
                }




            }
        };
        myGridView.setAdapter(processAdapter);

    }
    /**
     * Renders each pickup code with a prefix and its status text. Exactly one status string gets
     * the blue accent colour, and every other status is black.
     */
    private void initAdapter() {
        commonAdapter = new CommonAdapter<SessionCodesBean>(this, R.layout.code_item, sessionCodesBeans) {
            @Override
            protected void convert(ViewHolder viewHolder, SessionCodesBean docBean, int position) {

                viewHolder.setText(R.id.id_item_content_name,"提货码："+docBean.getSessionCode());
                TextView status = (TextView) viewHolder.getView(R.id.status);
                status.setText(docBean.getStatus());
                if(docBean.getStatus().equals("待提货")){
                    status.setTextColor(Color.parseColor("#008fd7"));
                }else{
                    status.setTextColor(Color.parseColor("#000000"));
                }



            }
        };
        listview.setAdapter(commonAdapter);

    }
    /**
     * Shows the payment panel and the cancel button and fills only the first step icon.
     */
    private void pendingPayment() {
        pay_llt.setVisibility(View.VISIBLE);
        order_details_cancel.setVisibility(View.VISIBLE);
        take_order_status.setImageResource(R.drawable.order_icon_soild);
    }

    /**
     * The first three step icons and the two lines between them turn solid.
     */
    private void distribution() {
        take_order_status.setImageResource(R.drawable.order_icon_soild);
        take_order_line.setBackgroundResource(R.drawable.solid);
        order_pre_status.setImageResource(R.drawable.order_icon_soild);
        order_pre_line.setBackgroundResource(R.drawable.solid);
        order_send_status.setImageResource(R.drawable.order_icon_soild);
    }


    /**
     * Dials telUri at once only when both CALL_PHONE and READ_PHONE_STATE are granted. Otherwise
     * it shows a toast and requests both with request code 2; the call is not retried here, so the
     * user taps again after granting.
     */
    private void jurisdiction(final String telUri) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(telUri));
            startActivity(intent);
        } else {
            Toast.makeText(OrderDetails.this, "请开启权限，否则会导致功能缺失", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(OrderDetails.this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, 2);
        }
    }

    /**
     * Reloads whenever the activity comes back from the background or from a screen it started, so
     * changes made there, such as a refund or an evaluation, show without a manual refresh.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadOrderDetailsData();
    }
}
