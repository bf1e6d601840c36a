/*
 * Shows the coupons handed in through the launching intent, split into a usable tab and an
 * unusable tab, and lets the user pick usable coupons before returning their ids to the caller.
 * onCreate runs initView, then initData, then initBind, and that order is needed: initData writes
 * to the views initView looks up, and the listeners use the lists initData loads. Each tap on a
 * usable coupon toggles its id in couponIds and sends that id list to one of three server
 * requests, picked by isFreight and isOffLine. The reply refills canUseList in place and refreshes
 * the shared adapter. The field type records which tab is showing, and both the click handler and
 * the adapter read it; confirming sends back every coupon whose select flag is set.
 */
package com.torlador.app.view.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.MyListView;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SingleLineZoomTextView;
import com.torlador.app.utils.StringUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.order.bean.CouponModel2;
import com.torlador.app.view.search.SearchResultActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseCoupon extends AppCompatActivity {

    ImageView usecoupon_close;
    MyListView myListView;
    LinearLayout canbox;
    Button confirm_use_coupon_btn;
    TextView cantext1, cantext2, canttext1, canttext2;
    LinearLayout cantbox;
    LinearLayout coupon_empty;
    /**
     * Ids of the coupons currently requested. initData replaces this list with the "couponids"
     * intent extra, item taps add or remove ids, and the confirm button rebuilds it from the
     * select flags.
     */
    List<String> couponIds = new ArrayList<>();
    /**
     * The unusable coupon that was tapped last; the item click handler assigns it before it builds
     * the search intent.
     */
    CouponModel2 couponModel = new CouponModel2();
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_coupon);

        initView();
        initData();
        initBind();
    }

    int couponId;
    private TextView title;
    /**
     * Chooses the freight request over the discount requests, sets the title text and is sent back
     * with the result.
     */
    private boolean isFreight;
    /**
     * initData replaces both lists with the intent extras, so these empty lists only stand until
     * then.
     */
    List<CouponModel2> canUseList = new ArrayList<>();
    List<CouponModel2> cantUseList = new ArrayList<>();
    /**
     * Reused scratch list: each parsed coupon gets a fresh list holding its "intros" entries.
     */
    List<String> intros;
    /**
     * The adapter currently set on the list; the tab handlers create a new one and the request
     * callbacks notify it after they refill canUseList.
     */
    MyAdapter myAdapter;
    String token;
    int type = 0;//0：可用优惠券 1：不可用优惠券
    /**
     * When true and isFreight is false, the offline request is used, and it sends amount instead
     * of a phone number.
     */
    private boolean isOffLine;
    /**
     * Order amount from the "amount" extra; only the offline coupon request sends it.
     */
    private String amount = "";
    DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Taken from the "deliverTimesStr" extra; a missing extra becomes "", so the freight request
     * never gets null.
     */
    private String deliverTimesStr = "";//包邮时间需求

    /**
     * Wires the tab switches, confirm, close and list-item taps; it must run after initData
     * because the handlers use the loaded lists.
     */
    private void initBind() {
        canbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canSelected sets type before changeState builds the new adapter, because getView
                // reads type when it decides whether to show the select mark.
                canSelected();
                changeState();
            }
        });
        cantbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cantSelected();
                changeState2();
            }
        });
        //确定，返回所选优惠券
       confirm_use_coupon_btn.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               // The ids are rebuilt from the select flags, which the last server reply set,
               // rather than from the ids toggled by taps; so a coupon the server did not mark as
               // selected is not returned.
               couponIds.clear();
               Intent intent=new Intent();
               for (int i = 0; i <canUseList.size() ; i++) {
                   if (canUseList.get(i).isSelect()) {
                       couponIds.add(String.valueOf(canUseList.get(i).getId()));
                   }
               }
                intent.putExtra("isFreight",isFreight);
                intent.putStringArrayListExtra("couponids", (ArrayList<String>) couponIds);
                setResult(54,intent);
                finish();
           }
       });
        usecoupon_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The position i indexes whichever list the adapter shows: canUseList when type is 0 and
        // cantUseList when type is 1.
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (type == 0) {
                    int canUsed = canUseList.get(i).getCanUsed();
                    // Only coupons with canUsed 1 react to a tap; taps on other usable-tab rows do
                    // nothing at all.
                    if (canUsed == 1) {   //判断优惠券可用状态
                        if (canUseList.size() > 0){
                            // Toggles the tapped id. Example: with couponIds ["7","9"], tapping
                            // selected coupon 7 leaves ["9"], while tapping unselected coupon 5
                            // gives ["7","9","5"]; the contains check keeps an id from being added
                            // twice.
                            if(canUseList.get(i).isSelect()){
                                //(如果优惠券是匹配状态，再点击则言之为 未匹配，并 在优惠券IDS 里面 删除)
                                couponIds.remove(String.valueOf(canUseList.get(i).getId()));
                            }else if (!couponIds.contains(String.valueOf(canUseList.get(i).getId()))){
                                //如果优惠券是未匹配状态
                                couponIds.add(String.valueOf(canUseList.get(i).getId()));
                             }
                        }
                        // The loading dialog is dismissed in both onError and onSuccess of
                        // whichever request follows.
                        loading.show();
                        //普通优惠券：去计算所用优惠券
                        if (!isFreight) {
                            if (!isOffLine) {
                            // The online request identifies the user by the phone number kept in
                            // shared preferences, with "" when none is stored.
                            String sl_telephone=  (String) SPUtils.getInstance().get("mobilephone", "");
                                Request.getInstance().getCoupon(UseCoupon.this, couponIds,sl_telephone, new CommonCallback() { //获取优惠金额
                                    @Override
                                    public void onError(Exception e) throws IOException, JSONException {
                                        T.showToast(Constant.NET_BREAK);
                                        loading.dismiss();
                                    }
                                    @Override
                                    public void onSuccess(String s, int code, String message) throws JSONException, IOException {
                                        loading.dismiss();
                                        Log.e("获取优惠券", "a"+s);
                                        // Codes 0 and 1 both count as success; any other code only
                                        // dismisses the loading dialog and leaves the list
                                        // unchanged.
                                        if (code == 0||code ==1) {
                                            // Cleared in place rather than replaced, because the
                                            // adapter holds this same list object.
                                            canUseList.clear();
                                            if (!message.equals("")) {
                                                T.showToast(message);
                                            }
                                            JSONObject object = new JSONObject(s);
                                            JSONObject data = object.getJSONObject("data");
                                            JSONArray canJsonArray = data.getJSONArray("can");
                                            // Stores the total discount the server computed for
                                            // the requested ids.
                                            cheapAmount = data.getDouble("sumCheapAmount");  //共优惠
                                            // Each "can" entry becomes a new model, and its select
                                            // flag comes from the server; a missing key makes a
                                            // getX call throw JSONException out of onSuccess.
                                            for (int i2 = 0; i2 < canJsonArray.length(); i2++) {
                                                 intros=new ArrayList();
                                                CouponModel2 couponModel = new CouponModel2();
                                                JSONObject couponJson = canJsonArray.getJSONObject(i2);
                                                couponModel.setAmount(couponJson.getDouble("amount")); //amount
                                                couponModel.setDiscountId(couponJson.getString("discountId"));  //discountId
                                                couponModel.setCommonUse(couponJson.getBoolean("isCommonUse"));  //isCommonUse
                                                couponModel.setId(couponJson.getInt("id"));
                                                couponModel.setSummary(couponJson.getString("summary"));
                                                couponModel.setLimitIntro(couponJson.getString("limitIntro"));
                                                couponModel.setSelect(couponJson.getBoolean("isSelect"));
                                                couponModel.setCanUsed(couponJson.getInt("canUsed"));

                                                couponModel.setExpireddate(couponJson.getString("expireddate"));
                                                couponModel.setDays(couponJson.getInt("days"));
                                                couponModel.setRemark(couponJson.getString("remark"));
                                                couponModel.setCondition(couponJson.getString("condition"));
                                                couponModel.setStartdate(couponJson.getString("startdate"));
                                                couponModel.setEnddate(couponJson.getString("enddate"));
                                                couponModel.setName(couponJson.getString("name"));
                                                couponModel.setAmount_scale(couponJson.getString("amount_scale"));

                                                JSONArray jsonArray = couponJson.getJSONArray("intros");
                                                for (int j = 0; j <jsonArray.length() ; j++) {
                                                    Object js= couponJson.getJSONArray("intros").get(j);
                                                    intros.add(String.valueOf(js));
                                                }
                                                //拼接使用规则，每条一行，去掉末尾的<br>
                                                String intosStr="";
                                                // Example: intros ["A","B"] gives "1.A<br>2.B<br>",
                                                // and the last pass cuts the final four characters,
                                                // leaving "1.A<br>2.B"; no intros leaves "".
                                                for (int k = 0; k <intros.size() ; k++) {
                                                    intosStr=intosStr+(k+1)+"."+intros.get(k)+"<br>"  ;
                                                    if (k==intros.size()-1){
                                                        intosStr=intosStr.substring(0,intosStr.length()-4);
                                                    }
                                                }
                                                couponModel.setIntosStr(intosStr);
                                                canUseList.add(couponModel);
                                            }
                                            // Only the usable list is refreshed; cantUseList and
                                            // the tab counts stay as initData set them.
                                            myAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });

                            } else {
                                //线下输入金额
                                Request.getInstance().getOfflineCoupon(UseCoupon.this, couponIds, amount, new CommonCallback() {
                                    @Override
                                    public void onError(Exception e) throws IOException, JSONException {
                                        T.showToast(Constant.NET_BREAK);
                                        loading.dismiss();
                                    }

                                    @Override
                                    public void onSuccess(String s, int code, String message) throws JSONException, IOException {
                                        loading.dismiss();
                                        Log.e("获取优惠券", "a"+s);
                                        if (code == 0 || code == 1) {
                                            canUseList.clear();
                                            if (!message.equals("")) {
                                                T.showToast(message);
                                            }
                                            JSONObject object = new JSONObject(s);
                                            JSONObject data = object.getJSONObject("data");
                                            JSONArray canJsonArray = data.getJSONArray("can");
                                            cheapAmount = data.getDouble("sumCheapAmount");

                                            for (int i2 = 0; i2 < canJsonArray.length(); i2++) {
                                                intros=new ArrayList();
                                                CouponModel2 couponModel = new CouponModel2();
                                                JSONObject couponJson = canJsonArray.getJSONObject(i2);
                                                couponModel.setAmount(couponJson.getDouble("amount")); //amount
                                                couponModel.setDiscountId(couponJson.getString("discountId"));  //discountId
                                                couponModel.setCommonUse(couponJson.getBoolean("isCommonUse"));  //isCommonUse
                                                couponModel.setId(couponJson.getInt("id"));
                                                couponModel.setSummary(couponJson.getString("summary"));
                                                couponModel.setLimitIntro(couponJson.getString("limitIntro"));
                                                couponModel.setSelect(couponJson.getBoolean("isSelect"));
                                                couponModel.setCanUsed(couponJson.getInt("canUsed"));

                                                couponModel.setExpireddate(couponJson.getString("expireddate"));
                                                couponModel.setDays(couponJson.getInt("days"));
                                                couponModel.setRemark(couponJson.getString("remark"));
                                                couponModel.setCondition(couponJson.getString("condition"));
                                                couponModel.setStartdate(couponJson.getString("startdate"));
                                                couponModel.setEnddate(couponJson.getString("enddate"));
                                                couponModel.setName(couponJson.getString("name"));
                                                couponModel.setAmount_scale(couponJson.getString("amount_scale"));

                                                JSONArray jsonArray = couponJson.getJSONArray("intros");
                                                for (int j = 0; j <jsonArray.length() ; j++) {
                                                    Object js= couponJson.getJSONArray("intros").get(j);
                                                    intros.add(String.valueOf(js));
                                                }
                                                String intosStr="";
                                                for (int k = 0; k <intros.size() ; k++) {
                                                    intosStr=intosStr+(k+1)+"."+intros.get(k)+"<br>"  ;
                                                    if (k==intros.size()-1){
                                                        intosStr=intosStr.substring(0,intosStr.length()-4);
                                                    }
                                                }
                                                couponModel.setIntosStr(intosStr);
                                                canUseList.add(couponModel);
                                            }
                                            myAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                        } else if (isFreight) {  //获取运费，支付优惠券

                          // Freight coupons skip the phone number and send the delivery-time
                          // string instead. The reply's sumCheapAmount is not read, so cheapAmount
                          // keeps its earlier value.
                          Log.e("couponIds",StringUtils.listToString(couponIds));
                            //使用运费券，优惠券 需传入包邮时间集合
                            Request.getInstance().getFreight(UseCoupon.this,couponIds,deliverTimesStr, new CommonCallback() {
                                @Override
                                public void onError(Exception e) throws IOException, JSONException {
                                    T.showToast(Constant.NET_BREAK);
                                    loading.dismiss();
                                }

                                @Override
                                public void onSuccess(String s, int code, String message) throws JSONException, IOException {
                                    loading.dismiss();
                                    Log.e("获取运费券", "a" + s);
                                    if (code == 0 || code == 1) {
                                        // Same in-place refill as the discount branches, so the
                                        // adapter only needs a notify.
                                        canUseList.clear();
                                        if (!message.equals("")) {
                                            T.showToast(message);
                                        }
                                        JSONObject object = new JSONObject(s);
                                        JSONObject data = object.getJSONObject("data");
                                        JSONArray canJsonArray = data.getJSONArray("can");
                                        for (int i2 = 0; i2 < canJsonArray.length(); i2++) {
                                            intros=new ArrayList();
                                            CouponModel2 couponModel = new CouponModel2();
                                            JSONObject couponJson = canJsonArray.getJSONObject(i2);

                                            couponModel.setAmount(couponJson.getDouble("amount")); //amount
                                            couponModel.setDiscountId(couponJson.getString("discountId"));  //discountId
                                            couponModel.setCommonUse(couponJson.getBoolean("isCommonUse"));  //isCommonUse
                                            couponModel.setId(couponJson.getInt("id"));
                                            couponModel.setSummary(couponJson.getString("summary"));
                                            couponModel.setLimitIntro(couponJson.getString("limitIntro"));
                                            couponModel.setSelect(couponJson.getBoolean("isSelect"));
                                            couponModel.setCanUsed(couponJson.getInt("canUsed"));

                                            couponModel.setExpireddate(couponJson.getString("expireddate"));
                                            couponModel.setDays(couponJson.getInt("days"));
                                            couponModel.setRemark(couponJson.getString("remark"));
                                            couponModel.setCondition(couponJson.getString("condition"));
                                            couponModel.setStartdate(couponJson.getString("startdate"));
                                            couponModel.setEnddate(couponJson.getString("enddate"));
                                            couponModel.setName(couponJson.getString("name"));
                                            couponModel.setAmount_scale(couponJson.getString("amount_scale"));

                                            JSONArray jsonArray = couponJson.getJSONArray("intros");
                                            for (int j = 0; j <jsonArray.length() ; j++) {
                                                Object js= couponJson.getJSONArray("intros").get(j);
                                                intros.add(String.valueOf(js));
                                            }
                                            String intosStr="";
                                            for (int k = 0; k <intros.size() ; k++) {

                                                intosStr=intosStr+(k+1)+"."+intros.get(k)+"<br>"  ;
                                                if (k==intros.size()-1){
                                                    intosStr=intosStr.substring(0,intosStr.length()-4);
                                                }
                                            }
                                            couponModel.setIntosStr(intosStr);
                                            canUseList.add(couponModel);
                                        }
                                        myAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        }

                    }
                } else {
                    //不可用优惠券，点击跳转到该券的商品搜索结果
                    if (!isFreight) {
                        // Unusable coupons react only outside freight mode; the tapped coupon
                        // opens a search for the goods it applies to.
                        couponModel = cantUseList.get(i);//点击得到的列表中的对象
                        // Cleared first so the category and shop ids of an earlier tap do not pile
                        // up.
                        thisCateIds.clear();
                        thisShopIds.clear();
                        if (couponModel.getCateIds().size() > 0) {
                            for (int k = 0; k < couponModel.getCateIds().size(); k++) {
                                thisCateIds.add(couponModel.getCateIds().get(k));
                            }
                           StringUtils.listToString(thisCateIds);
                        }
                        if (couponModel.getShopIds().size() > 0) {
                            for (int n = 0; n < couponModel.getShopIds().size(); n++) {
                                thisShopIds.add(couponModel.getShopIds().get(n));
                            }
                          StringUtils.listToString(thisShopIds);
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The search screen receives the coupon's name, an isCoupon flag set to
                        // true and its id as a string.
                        bundle.putString("name", couponModel.getName());
                        bundle.putBoolean("isCoupon",true);
                        bundle.putString("couponid",String.valueOf(couponModel.getId()));
                        intent.putExtras(bundle);
                        intent.setClass(UseCoupon.this, SearchResultActivity.class);
                        startActivity(intent);

                    }
                }
            }
        });
    }
    /**
     * Shows canUseList with a new adapter, or the empty view when that list has no items; a new
     * adapter is needed because the same list view serves both tabs.
     */
    private void changeState() {
        if (canUseList.size()>0){
            coupon_empty.setVisibility(View.GONE);
            myListView.setVisibility(View.VISIBLE);
            myAdapter = new MyAdapter(UseCoupon.this, canUseList);
            myListView.setAdapter(myAdapter);
        }else{
           myListView.setVisibility(View.GONE);
            coupon_empty.setVisibility(View.VISIBLE);

        }

    }
    /**
     * Same as changeState but for cantUseList, shown when the unusable tab is picked.
     */
    private void changeState2() {
        if (cantUseList.size()>0){
            coupon_empty.setVisibility(View.GONE);
            myListView.setVisibility(View.VISIBLE);
            myAdapter = new MyAdapter(UseCoupon.this, cantUseList);
            myListView.setAdapter(myAdapter);
        }else{
            myListView.setVisibility(View.GONE);
            coupon_empty.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Marks the usable tab: type 0, the tab selected and its texts in blue, the other tab's texts
     * in grey.
     */
    private void canSelected() {
        type = 0;
        canbox.setSelected(true);
        cantbox.setSelected(false);
        cantext1.setTextColor(Color.parseColor("#008FD7"));
        cantext2.setTextColor(Color.parseColor("#008FD7"));
        canttext1.setTextColor(Color.parseColor("#666666"));
        canttext2.setTextColor(Color.parseColor("#666666"));
    }
    /**
     * Mirror of canSelected for the unusable tab, with type 1.
     */
    private void cantSelected() {//点击不可用优惠券
        type = 1;
        canbox.setSelected(false);
        cantbox.setSelected(true);
        cantext1.setTextColor(Color.parseColor("#666666"));
        cantext2.setTextColor(Color.parseColor("#666666"));
        canttext1.setTextColor(Color.parseColor("#008FD7"));
        canttext2.setTextColor(Color.parseColor("#008FD7"));
    }
    /**
     * Reads the intent extras. The canUseList, cantUseList and couponids extras must be present,
     * because their size() calls and the loop below would throw NullPointerException on a missing
     * one.
     */
    private void initData() {


        deliverTimesStr=getIntent().getStringExtra("deliverTimesStr")==null?"":getIntent().getStringExtra("deliverTimesStr");
        canUseList = (List<CouponModel2>) getIntent().getSerializableExtra("canUseList");
        cantUseList = (List<CouponModel2>) getIntent().getSerializableExtra("cantUseList");
        loading = new Loading_view(this, R.style.CustomDialog);
        token = (String) SPUtils.getInstance().get("token", "");
        isFreight = getIntent().getBooleanExtra("isFreight", false);
        isOffLine = getIntent().getBooleanExtra("isOffLine", false);
        // Unlike deliverTimesStr, this extra is not defaulted, so amount is null when the caller
        // does not pass it.
        amount = getIntent().getStringExtra("amount");
        couponIds = getIntent().getStringArrayListExtra("couponids");
        Log.e("couponIds","阿达"+couponIds);
        cantext1.setTextColor(Color.parseColor("#008FD7"));
        cantext2.setTextColor(Color.parseColor("#008FD7"));

        // The tab labels show the counts from the intent, for example "(3)"; they are not updated
        // after server replies.
        cantext2.setText("(" + canUseList.size() + ")");
        canttext2.setText("(" + cantUseList.size() + ")");
        canbox.setSelected(true);

        // Marks the coupons passed in as already chosen. Example: couponIds ["3"] against list ids
        // 1 and 3 sets the second coupon selected; the break stops the search after the first
        // match.
        for (int i = 0; i < couponIds.size(); i++) {
            for (int j = 0; j <canUseList.size() ; j++) {
               if ( couponIds.get(i).equals(String.valueOf(canUseList.get(j).getId()))){
                   canUseList.get(j).setSelect(true);
                   break;
               }
            }
        }
        Log.e("canUseList",canUseList.toString());
        // With no usable coupons there is nothing to confirm, so the button is hidden.
        if (canUseList.size()!=0){
            confirm_use_coupon_btn.setVisibility(View.VISIBLE);
        }else{
            confirm_use_coupon_btn.setVisibility(View.GONE);
        }
        if (isFreight){
            title.setText("使用运费券");
        }else {
            title.setText("使用优惠券券");
        }
        // Opens on the usable tab; the highlight is set above without canSelected, and type is
        // still 0 from its initializer.
        changeState();

    }


    /**
     * Must run before initData, which writes text and colors to these views.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.title);
        usecoupon_close = (ImageView) findViewById(R.id.usecoupon_close);
        myListView = (MyListView) findViewById(R.id.coupon_list);
        canbox = (LinearLayout) findViewById(R.id.canbox);
        confirm_use_coupon_btn = (Button) findViewById(R.id.confirm_use_coupon_btn);

        cantext1 = (TextView) findViewById(R.id.cantext1);
        cantext2 = (TextView) findViewById(R.id.cantext2);
        canttext1 = (TextView) findViewById(R.id.canttext1);
        canttext2 = (TextView) findViewById(R.id.canttext2);
        cantbox = (LinearLayout) findViewById(R.id.cantbox);
        coupon_empty = (LinearLayout) findViewById(R.id.coupon_empty);
    }

    /**
     * Total discount from the last non-freight reply.
     */
    double cheapAmount;
    /**
     * Created in initData, so a tap can only show it after initData has run.
     */
    private Loading_view loading;
    /**
     * Category and shop ids copied from the last tapped unusable coupon.
     */
    public List<String> thisCateIds =new ArrayList<>();
    public List<String> thisShopIds =new ArrayList<>();
    /**
     * Renders one coupon row per entry. It keeps a reference to the list rather than a copy, so
     * in-place refills followed by notifyDataSetChanged show up, and it reads the outer type
     * field.
     */
    public class MyAdapter extends BaseAdapter {
        Context context;
        List<CouponModel2> couponList;

        public MyAdapter(Context ct, List<CouponModel2> lst) {
            this.context = ct;
            this.couponList = lst;
        }

        @Override
        public int getCount() {
            return couponList.size();
        }

        @Override
        public Object getItem(int i) {
            return couponList.get(i);
        }

        /**
         * Every row reports id 0; the click handler works from the position only.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a row only when no recycled view is passed in, and stores its views in a holder
         * on the view's tag so later binds skip the lookups.
         */
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.usecoupon_item, null);
                holder = new ViewHolder();
                holder.coupon_item_name = (TextView) view.findViewById(R.id.coupon_item_name);
                holder.click_show_details_btn_view = (RelativeLayout) view.findViewById(R.id.click_show_details_btn_view);
                holder.coupon_rule_view = (TextView) view.findViewById(R.id.coupon_rule_view);
                holder.coupon_item_discount = (SingleLineZoomTextView) view.findViewById(R.id.coupon_item_discount);
                holder.chose_right = (ImageView) view.findViewById(R.id.chose_right);
                holder.arrow_icon_view = (ImageView) view.findViewById(R.id.arrow_icon_view);
                holder.coupon_item_bg = (LinearLayout) view.findViewById(R.id.coupon_item_bg);
                holder.coupon_item_section = (TextView) view.findViewById(R.id.coupon_item_section);
                holder.coupon_item_use_btn = (RelativeLayout) view.findViewById(R.id.coupon_item_use_btn);
                holder.coupon_item_notice = (TextView) view.findViewById(R.id.coupon_item_notice);
                holder.phone_notice_view = (TextView) view.findViewById(R.id.phone_notice_view);
                holder.coupon_item = (LinearLayout) view.findViewById(R.id.coupon_item);
                holder.coupon_item_box = (LinearLayout) view.findViewById(R.id.coupon_item_box);
                holder.coupon_item_state = (ImageView) findViewById(R.id.coupon_item_state);
                holder.coupon_ze_icon = (TextView) view.findViewById(R.id.coupon_ze_icon);
                holder.coupon_rmb_icon = (TextView) view.findViewById(R.id.coupon_rmb_icon);
                holder.coupon_item_condition = (TextView) view.findViewById(R.id.coupon_item_condition);


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();

            }
            final CouponModel2 couponModel = couponList.get(i);
            // The canUsed branch below sets this visibility again for both of its cases, so that
            // later setting is the one shown.
            if (type == 1) {//不可用
                holder.chose_right.setVisibility(View.GONE);
            } else {
                holder.chose_right.setVisibility(View.VISIBLE);
            }
            // Each branch sets every color and background, because a recycled row still carries
            // the styling of the coupon it showed before.
            if (couponModel.getCanUsed() == 0) {
                holder.chose_right.setVisibility(View.GONE);
                holder.coupon_item_bg.setBackgroundResource(R.drawable.coupons_icon_bj_invalid);
                holder.coupon_item.setBackgroundResource(R.color.a);
                holder.coupon_item_name.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_item_discount.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_item_section.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_item_notice.setTextColor(Color.parseColor("#d3d3d3"));
                holder.phone_notice_view.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_item_section.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_item_condition.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_ze_icon.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_rmb_icon.setTextColor(Color.parseColor("#d3d3d3"));

            } else {
                holder.chose_right.setVisibility(View.VISIBLE);
                holder.coupon_item_bg.setBackgroundResource(R.drawable.coupons_icon_bg_bl);
                holder.coupon_item.setBackgroundResource(R.color.white);
                holder.coupon_item_name.setTextColor(Color.parseColor("#333333"));
                holder.phone_notice_view.setTextColor(Color.parseColor("#008FD7"));
                holder.coupon_item_discount.setTextColor(Color.parseColor("#ffffff"));
                holder.coupon_item_section.setTextColor(Color.parseColor("#999999"));
                holder.coupon_item_notice.setTextColor(Color.parseColor("#999999"));
                holder.coupon_item_section.setTextColor(Color.parseColor("#999999"));
                holder.coupon_item_condition.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_ze_icon.setTextColor(Color.parseColor("#999999"));
                holder.coupon_rmb_icon.setTextColor(Color.parseColor("#ffffff"));
            }

            holder.phone_notice_view.setText(couponModel.getLimitIntro());
            // An amount of 0 shows the amount_scale text with the ze icon; otherwise the amount is
            // shown with the rmb icon.
            if (couponModel.getAmount()==0){
                holder.coupon_item_discount.setText(""+couponModel.getAmount_scale());
                holder.coupon_rmb_icon.setVisibility(View.GONE);
                holder.coupon_ze_icon.setVisibility(View.VISIBLE);
            }else{
                holder.coupon_item_discount.setText(""+couponModel.getAmount());
                holder.coupon_rmb_icon.setVisibility(View.VISIBLE);
                holder.coupon_ze_icon.setVisibility(View.GONE);
            }


            // The checked or unchecked mark reflects the model's select flag, which initData or
            // the last server reply set.
            if (couponModel.isSelect()) {
                holder.chose_right.setBackgroundResource(R.drawable.default_icon_ychoose);
            } else {
                holder.chose_right.setBackgroundResource(R.drawable.default_icon_choose);
            }
            holder.coupon_item_condition.setText(couponModel.getCondition());
            holder.coupon_item_name.setText(couponModel.getName());
            holder.coupon_item_section.setText(couponModel.getExpireddate());
           // The rules string holds <br> separators, so Html.fromHtml turns them into line breaks;
           // INVISIBLE rather than GONE keeps the row height for rows without rules.
           if (couponModel.getIntosStr()!=null&&!couponModel.getIntosStr().equals("")){
                holder.click_show_details_btn_view.setVisibility(View.VISIBLE);
                holder.coupon_rule_view.setText(Html.fromHtml(couponModel.getIntosStr()));
            }else{
                holder.click_show_details_btn_view.setVisibility(View.INVISIBLE);
               holder.coupon_rule_view.setText("");
            }

            // A new listener is set on every bind so it acts on this row's current holder; each
            // tap shows or hides the rules and flips the arrow.
            holder.click_show_details_btn_view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (holder.coupon_rule_view.getVisibility() != View.VISIBLE) {
                        holder.coupon_rule_view.setVisibility(View.VISIBLE);
                        holder.arrow_icon_view.setImageResource(R.drawable.arrow_up_gray);

                    } else {
                        holder.coupon_rule_view.setVisibility(View.GONE);
                        holder.arrow_icon_view.setImageResource(R.drawable.arrow_dwon);

                    }
                }
            });

             // A summary that is the literal text "null" shows as a single space.
             if ("null".equals(couponModel.getSummary())){
                 holder.coupon_item_notice.setText(" ");
             }else {
                holder.coupon_item_notice.setText(couponModel.getSummary());
             }
            return view;
        }

        /**
         * Caches one row's child views so getView can bind without calling findViewById again.
         */
        class ViewHolder {
            TextView coupon_item_name, coupon_rule_view, coupon_item_section, coupon_item_notice, phone_notice_view, coupon_item_condition;

            SingleLineZoomTextView coupon_item_discount;
            ImageView chose_right, coupon_item_state, arrow_icon_view;
            LinearLayout coupon_item_box, coupon_item, coupon_item_bg;
            TextView coupen_use_btn;
            RelativeLayout coupon_item_use_btn, click_show_details_btn_view;
            LinearLayout coupon_icon, coupen_use_box;
            TextView coupon_rmb_icon, coupon_ze_icon;
        }

    }


}
