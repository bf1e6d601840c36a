/*
 * Shows the list of items for one exchange or gift activity and lets the user select or cancel
 * each one against the server. Intent extras set the activity ids, the mode ("HG" or another type)
 * and whether the activity's condition is met. loadData fetches the list, counts the selected
 * entries and rebuilds the adapter. A tap on a row's button goes through setSelect, which sends a
 * signed request and reloads the list on success. The isFlag field blocks a second request while
 * one is pending, and the cart badge mirrors a count kept in SPUtils. Two bus events, bound until
 * destroy, trigger a reload and a font-size refresh.
 */
package com.torlador.app.view.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.utils.Log;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.event.PurchaseRefreshEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.AniManager;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.CartAnim;
import com.torlador.app.utils.Encryption;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.common.bean.PurchaseBean;
import com.torlador.app.view.product.ProductDialog;
import com.torlador.app.view.search.SearchResultActivity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.functions.Action1;

/*
 * 换购界面
 * */

public class ChangePurchase extends RxAppCompatActivity {
    private RelativeLayout loginTitle;
    private TextView title;
    private ImageView loginClose;
    private Button pieceTogether;

    private RelativeLayout prodTopCart;
    private TextView footerBarCart;
    private TextView activeName;
    private TextView prodCartNum;
    private TextView unsatisfyText;
    private View line;
    private RelativeLayout satisfyBox;
    private TextView selectProdNum;
    private TextView selectProdTotal;
    private ListView purchaseList;
    private LinearLayout unsatisfyBox;
    String shpids;
    String shopCateIds;
    /**
     * Activity ids from the intent, -1 when the extra is absent. They are sent with the list and
     * add requests and passed to the buy-detail dialog.
     */
    int id;
    int dcid;
    /**
     * "HG" selects the priced row layout, the list title and the cart-count updates; any other
     * value uses the spec-only layout.
     */
    private String type;
    /**
     * Shown as the denominator after the selected count, for example "/3".
     */
    int limitedNumber;
    /**
     * Whether the activity condition is met; only then can rows be selected.
     */
    boolean isAccord;
    String name;
    String requireAmountTips;
    CommonAdapter<PurchaseBean.DataBean> adapter;
    private List<PurchaseBean.DataBean> dataBeanList;
    /**
     * Rebuilt on every select or cancel request, then signed.
     */
    Map<String, String> params;
    /**
     * Local copy of the stored "shoppingcart_count" value that drives the badge.
     */
    int cartNum;

    /**
     * Add or cancel endpoint, chosen per tap in setSelect.
     */
    String url;
    String cateids;

    /**
     * Gate for select and cancel taps. It is cleared while a request is in flight and set again on
     * error, on a non-zero ret, or when a reload succeeds.
     */
    boolean isFlag = true;
    /**
     * Number of entries the server marks as selected, counted on each load.
     */
    int joinCount;
    /**
     * User font offset in pixels, added to each base size; -1 means no offset is stored.
     */
    private float fontSize;
    private float fontSize_14;
    private float fontSize_13;
    private float fontSize_15;
    private float fontSize_12;
    private float fontSize_16;
    private float fontSize_18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_purchase);
        // Views must be bound first because every later step reads or writes them.
        initView();
        initBind();
        initData();
        loadData();
        getCartNum();
        // A PurchaseRefreshEvent reloads the list. The subscription ends when the activity is
        // destroyed.
        RxBus.Companion.getDefault().toObservable(PurchaseRefreshEvent.class).compose(this.<PurchaseRefreshEvent>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                loadData();
            }
        });
        initFontSize();
    }

    private void initFontSize() {
        // The stored value is read as a float with -1 as the default, so -1 stands for "no custom
        // size".
        fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
        // Base sizes converted from dp to px once, so each later offset is simply added to them.
        fontSize_14 = Common.dip2px(this, Float.parseFloat("14"));
        fontSize_13 = Common.dip2px(this, Float.parseFloat("13"));
        fontSize_15 = Common.dip2px(this, Float.parseFloat("15"));
        fontSize_12 = Common.dip2px(this, Float.parseFloat("12"));
        fontSize_16 = Common.dip2px(this, Float.parseFloat("16"));
        fontSize_18 = Common.dip2px(this, Float.parseFloat("18"));
        // On a font-size change the offset is read again and the list is redrawn, so that convert
        // applies the new fontSize to each row.
        RxBus.Companion.getDefault().toObservable(ControllFontSizeEvent.class)
                .compose(this.<ControllFontSizeEvent>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                setFontSize();
                if (purchaseList.getAdapter() instanceof BaseAdapter) {
                    ((BaseAdapter) purchaseList.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        // Applies any stored offset to the header views right away.
        setFontSize();
    }

    private void setFontSize() {
        fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
        // For example, if fontSize_14 came out as 28 px and the stored offset is 4, the header
        // texts get 32 px. With -1, the layout sizes stay.
        if (fontSize > -1) {
            activeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            unsatisfyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            pieceTogether.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_16 + fontSize);
        }
    }


    private void loadData() {
        // The counter and list are reset before the request, so the count always comes from the
        // latest response.
        joinCount = 0;
        dataBeanList = new ArrayList<>();
        Request.getInstance().getChangePurchaseList(this, id, dcid, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String response, int ret, String msg) throws JSONException, IOException {
                Log.e("换购列表", response);
                if (ret == 0) {
                    // A successful load unlocks select and cancel taps again, including the reload
                    // that follows a successful toggle.
                    isFlag = true;
                    //换购列表
                    PurchaseBean bean =
                            new Gson().fromJson(response, PurchaseBean.class);
                    dataBeanList = bean.getData();
                    // Counts the entries flagged selected. For example, flags true, false, true
                    // give joinCount 2.
                    for (int i = 0; i < dataBeanList.size(); i++) {
                        if (dataBeanList.get(i).isSelected()) {
                            joinCount++;
                        }
                    }
                    selectProdNum.setText("已选择" + joinCount);
                    // Rows are rendered from the freshly parsed list.
                    initAdapter(dataBeanList);
                } else {
                    T.showToast(msg);
                }
            }
        });
    }


    /**
     * Row rendering: each row's look and button state depend on type, isAccord, the item's
     * disabled flag and its sold-out title.
     */
    private void initAdapter(List<PurchaseBean.DataBean> dataBeanList) {
        if (adapter == null) {
            purchaseList.setAdapter(new CommonAdapter<PurchaseBean.DataBean>(this, R.layout.purchase_list_item, dataBeanList) {
                @Override
                protected void convert(ViewHolder holder, final PurchaseBean.DataBean item, int position) {

                    //设置促销信息（名称）
                    if (item.getDiscountTypeName().equals("")) {
                        // Rows are recycled, so the discount label is both hidden and emptied when
                        // the item has no discount name. unSoldOutUiChange later reads that text's
                        // length.
                        holder.setVisible(R.id.discountName, false);
                        holder.setText(R.id.discountName, "");
                    } else {
                        holder.setVisible(R.id.discountName, true);
                        holder.setText(R.id.discountName, item.getDiscountTypeName());
                    }
                    //商品信息
                    holder.setText(R.id.itemTitle, item.getShopName());
                    // Cover images load only for a non-empty URL.
                    if (!item.getCoverUrl().equals("")) {
                        Picasso.with(ChangePurchase.this).load(item.getCoverUrl()).into((ImageView) holder.getView(R.id.itemImg));
                    }
                    // "HG" rows show price, unit and original price; other rows show only
                    // specification and quantity.
                    if (type.equals("HG")) {
                        holder.setVisible(R.id.price_box, true);
                        //规格，数量
                        holder.setText(R.id.itemRule1, "规格:" + item.getSpecification());
                        holder.setText(R.id.itemNum1, "数量:1" + item.getUnit());
                        //价格
                        holder.setText(R.id.itemPrice, "¥" + item.getPrice());
                        holder.setText(R.id.itemUnit, "/" + item.getUnit());
                        holder.setText(R.id.itemOPrice, "¥" + item.getOriPrice());

                        TextView TextOPrice = holder.getConvertView().findViewById(R.id.itemOPrice);
                        LinearLayout linear = holder.getConvertView().findViewById(R.id.box);

                        // Strike-through is added to the existing paint flags, which are kept.
                        TextOPrice.getPaint().setFlags(TextOPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线
                    } else {
                        holder.setVisible(R.id.spe_box, true);
                        //规格，数量
                        holder.setText(R.id.itemRule, "规格:" + item.getSpecification());
                        holder.setText(R.id.itemNum, "数量:1" + item.getUnit());
                    }

                    // Handle to the select button, which every branch below restyles.
                    final TextView selectBtn = holder.getConvertView().findViewById(R.id.itemSelectBtn);

                    // Tapping the image opens a product dialog for the item's shop id.
                    holder.setOnClickListener(R.id.itemImg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ProductDialog(
                                    String.valueOf(item.getShopId()),
                                    "0").show(getSupportFragmentManager(), "dialog");
                        }
                    });
                    TextView itemTitleTemp =  holder.getView(R.id.itemTitle);

                    // The offset is added to this row's title and button sizes only when one is
                    // stored.
                    if (fontSize > -1) {
                        itemTitleTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
                        selectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
                    }
                    //满足活动条件时
                    if (isAccord) {
                        // Enabled items get the normal look and a working toggle. The title color
                        // is set after unSoldOutUiChange so that its grey is overridden.
                        if (!item.isDisabled()) {
                            //无售罄改变UI
                            unSoldOutUiChange(holder);
                            //动态改变内部
                            holder.setTextColor(R.id.itemTitle, Color.parseColor("#333333"));
                            //选项、取消选择
                            if (!item.isSelected()) {
                                selectBtn.setText("选择");
                                selectBtn.setBackgroundResource(R.drawable.btn_border_blue_radius_120);
                                selectBtn.setTextColor(Color.parseColor("#008FD7"));
                            } else {
                                selectBtn.setText("取消选择");
                                selectBtn.setBackgroundResource(R.drawable.btn_border_grey_radius_120);
                                selectBtn.setTextColor(Color.parseColor("#999999"));
                            }
                            // Clickability is set again here because a recycled row may have been
                            // made non-clickable for another item.
                            selectBtn.setClickable(true);
                            selectBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {//点击选项或取消选择
                                    // The item's current selected flag decides whether setSelect
                                    // adds or cancels.
                                    setSelect(item.isSelected(), item, holder);
                                }

                            });
                        } else { //商品不可选
                            // Disabled items still show their selection state as text, but the
                            // button cannot be tapped.
                            if (!item.isSelected()) {
                                selectBtn.setText("选择");
                            } else {
                                selectBtn.setText("取消选择");
                            }
                            // An empty sold-out title means the item is disabled for another
                            // reason, so it is greyed without the sold-out tag.
                            if (item.getDaySoldOutTitle().equals("")) {
                                unSoldOutUiChange(holder);
                                selectBtn.setClickable(false);
                                selectBtn.setBackgroundResource(R.drawable.btn_border_lightgrey_radius_120);
                                selectBtn.setTextColor(Color.parseColor("#dddddd"));
                            } else {
                                // A non-empty title means sold out for the day, so the tag shows
                                // that title.
                                soldOutUiChange(item.getDaySoldOutTitle(), holder);
                                selectBtn.setClickable(false);
                            }
                        }
                    } else {//未满足活动条件时
                        //日售罄
                        if (item.getDaySoldOutTitle().equals("")) {
                            // When the condition is not met, no row can be toggled: the button is
                            // greyed and made non-clickable.
                            unSoldOutUiChange(holder);
                            selectBtn.setTextColor(Color.parseColor("#dddddd"));
                            holder.setTextColor(R.id.itemTitle, Color.parseColor("#333333"));
                            selectBtn.setClickable(false);
                            selectBtn.setBackgroundResource(R.drawable.btn_border_lightgrey_radius_120);
                            selectBtn.setTextColor(Color.parseColor("#999999"));
                        } else {
                            // Sold-out rows take the sold-out styling whether the condition is met
                            // or not.
                            soldOutUiChange(item.getDaySoldOutTitle(), holder);
                        }
                    }
                }
            });
        }
    }

    /**
     * Marks a row as sold out: the image is dimmed to half alpha, the tag shows the given title,
     * the discount label is hidden and all texts turn light grey.
     */
    private void soldOutUiChange(String title, ViewHolder holder) {
        holder.setAlpha(R.id.itemImg, 0.5f);
        holder.setVisible(R.id.soldoutText, true);
        holder.setVisible(R.id.tag_bg, true);
        holder.setText(R.id.soldoutText, title);
        holder.setVisible(R.id.discountName, false);
        holder.setTextColor(R.id.itemTitle, Color.parseColor("#dddddd"));
        // Only the view pair used by the current type is recolored.
        if (type.equals("HG")) {
            holder.setTextColor(R.id.itemRule1, Color.parseColor("#dddddd"));
            holder.setTextColor(R.id.itemNum1, Color.parseColor("#dddddd"));
        } else {
            holder.setTextColor(R.id.itemRule, Color.parseColor("#dddddd"));
            holder.setTextColor(R.id.itemNum, Color.parseColor("#dddddd"));
        }
        holder.setTextColor(R.id.hgtext, Color.parseColor("#dddddd"));
        holder.setTextColor(R.id.itemPrice, Color.parseColor("#dddddd"));
        holder.setTextColor(R.id.itemUnit, Color.parseColor("#dddddd"));
        holder.setTextColor(R.id.itemOPrice, Color.parseColor("#dddddd"));
        holder.setTextColor(R.id.itemSelectBtn, Color.parseColor("#dddddd"));
        // The button background is set through the view because the holder helpers used here cover
        // text, alpha and visibility only.
        TextView selectBtn = holder.getConvertView().findViewById(R.id.itemSelectBtn);
        selectBtn.setBackgroundResource(R.drawable.btn_border_lightgrey_radius_120);
    }

    /**
     * Resets a recycled row from sold-out styling to the normal look.
     */
    private void unSoldOutUiChange(ViewHolder holder) {
        holder.setAlpha(R.id.itemImg, 1f);
        holder.setVisible(R.id.soldoutText, false);
        holder.setVisible(R.id.tag_bg, false);
        // The discount label reappears only if convert set non-empty text on it earlier in this
        // same pass, so the order of those calls matters.
        holder.setVisible(R.id.discountName, ((TextView) holder.getView(R.id.discountName)).length() > 0);
        if (type.equals("HG")) {
            holder.setTextColor(R.id.itemRule1, Color.parseColor("#999999"));
            holder.setTextColor(R.id.itemNum1, Color.parseColor("#999999"));
        } else {
            holder.setTextColor(R.id.itemRule, Color.parseColor("#999999"));
            holder.setTextColor(R.id.itemNum, Color.parseColor("#999999"));
        }
        holder.setTextColor(R.id.itemTitle, Color.parseColor("#999999"));
        holder.setTextColor(R.id.hgtext, Color.parseColor("#999999"));
        holder.setTextColor(R.id.itemPrice, Color.parseColor("#999999"));
        holder.setTextColor(R.id.itemUnit, Color.parseColor("#999999"));
        holder.setTextColor(R.id.itemOPrice, Color.parseColor("#999999"));

    }

    /**
     * Sends the add or cancel request for one row. isSelected is the item's state before the tap,
     * so false means add and true means cancel.
     */
    private void setSelect(boolean isSelected, final PurchaseBean.DataBean item, final ViewHolder holder) {
        // Taps while a request is pending are ignored.
        if (isFlag) {
            if (!isSelected) {
                url = Constant.ADD_CHANGE_PUCHASE;
            } else {
                url = Constant.CANCEL_CHANGE_PUCHASE;
            }
            if (!isSelected) {
                //有加工选项时弹出购买详情
                if (item.getPs().size() != 0) { // 商品信息生成
                    // Items with a non-empty ps list go to the buy-detail dialog instead. Quantity
                    // 1 and the activity ids are passed, and no request is sent here.
                    BuyDetailDg.CommonData commonData = BuyDetailDg.INSTANCE.getCommonData(item.getProductId(), 1, item.getMaxWeight(), item.getPrice(), item.getCoverUrl(), item.getUnit(), item.getSpecification(), item.getMachiningTags(), item.getIsStepByMaxWeight(), item.getDefaultMachiningTag(), 1, String.valueOf(id), String.valueOf(dcid), item.getPs());
                    BuyDetailDg.INSTANCE.showBuyDetailDialog(this, commonData);
                    // Returns before isFlag is cleared, so the list stays tappable while the
                    // dialog is open.
                    return;
                }
                // Locks further taps until the request finishes.
                isFlag = false;
                params = new HashMap<>();
                //换购活动id
                params.put("id", String.valueOf(id));
                params.put("dcid", String.valueOf(dcid));
                //商品id
                params.put("productId", String.valueOf(item.getProductId()));
                // The add request carries an empty processing tag.
                params.put("machiningTag", "");
                params.put("ts", Encryption.getTs());//时间戳
                Encryption encryption = new Encryption(params);
                // The sign is put in after the Encryption is built from the other entries,
                // including the ts timestamp.
                params.put("sign", encryption.getSign());//签名
            } else {
                // Cancel is keyed by the item's scid alone, plus ts and sign.
                isFlag = false;
                params = new HashMap<>();
                //scid
                params.put("scid", String.valueOf(item.getScid()));
                params.put("ts", Encryption.getTs());
                Encryption encryption = new Encryption(params);
                params.put("sign", encryption.getSign());
            }
            // The same callback serves both add and cancel, and branches on the isSelected value
            // captured from the tap.
            Request.getInstance().changePuchase(this, url, params, new CommonCallback() {
                @Override
                public void onError(Exception e) throws IOException, JSONException {
                    // A failed request unlocks taps without reloading.
                    isFlag = true;
                }

                @Override
                public void onSuccess(String response, int ret, String msg) throws JSONException, IOException {
                    // The server message is shown for both success and failure.
                    T.showToast(msg);
                    Log.e("加入换购列表", response);
                    if (ret == 0) {
                        if (!isSelected) {//加入时播放购物车动画
                            // On add, the cart animation runs from the row's button to the footer
                            // cart. The stored count goes up when the animation begins.
                            CartAnim.INSTANCE.getAnim(ChangePurchase.this, holder.getView(R.id.itemSelectBtn), findViewById(R.id.footer_bar_cart), new AccelerateInterpolator()).setOnAnimListener(new AniManager.AnimListener() {
                                @Override
                                public void setAnimEnd(AniManager animator) {
                                }

                                @Override
                                public void setAnimBegin(AniManager animator) {
                                    // The stored cart count changes only in "HG" mode. For
                                    // example, 5 becomes 6 on add and back to 5 on cancel, and the
                                    // badge is refreshed each time.
                                    if (type.equals("HG")) {
                                        cartNum = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                                        cartNum = cartNum + 1;
                                        SPUtils.getInstance().put("shoppingcart_count", cartNum);
                                        getCartNum();
                                    }
                                }
                            });
                        } else {
                            if (type.equals("HG")) {
                                cartNum = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                                cartNum = cartNum - 1;
                                SPUtils.getInstance().put("shoppingcart_count", cartNum);
                                getCartNum();
                            }
                        }
                        // The reload takes the new selected flags from the server and sets isFlag
                        // back to true.
                        loadData();
                    } else {
                        // A non-zero ret unlocks taps without reloading.
                        isFlag = true;
                    }
                }
            });
        }
    }

    /**
     * The badge is hidden at a count of 0 and shows the number otherwise.
     */
    private void getCartNum() {
        cartNum = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
        Log.e("cartNum", "" + cartNum);
        if (cartNum == 0) {
            prodCartNum.setVisibility(View.GONE);//设置不可见
        } else {
            prodCartNum.setText("" + cartNum);
            prodCartNum.setVisibility(View.VISIBLE);//设置可见
        }
    }

    private void initData() {
        shpids = getIntent().getStringExtra("shopIds");
        shopCateIds = getIntent().getStringExtra("shopCateIds");
        type = getIntent().getStringExtra("type");
        // The id and dcid extras default to -1 when they are missing.
        id = getIntent().getIntExtra("id", -1);
        dcid = getIntent().getIntExtra("dcid", -1);

        Log.e("asda", "asda" + id);
        Log.e("asda", "asda" + dcid);
        limitedNumber = getIntent().getIntExtra("limitedNumber", -1);
        isAccord = getIntent().getBooleanExtra("isAccord", false);
        name = getIntent().getStringExtra("name");
        // The limit is written once here, and loadData later fills in the selected count beside
        // it.
        selectProdTotal.setText("/" + limitedNumber);
        requireAmountTips = getIntent().getStringExtra("requireAmountTips");
        // type is read without a default, so callers must supply the "type" extra.
        if (type.equals("HG")) {
            title.setText("换购清单");
        } else {
            title.setText("赠品清单");
        }
        // If the condition is met, the activity name is shown and the unmet-condition box is
        // hidden.
        if (isAccord) {
            activeName.setText(name);
            unsatisfyBox.setVisibility(View.GONE);
        } else {
            // Otherwise the missing amount is colored through HTML font markup and shown in both
            // header texts, and the divider is hidden.
            String failtips = "还差<font color= '#f74100'>" + requireAmountTips + "</font>才可参加活动";
            unsatisfyText.setText(Html.fromHtml(failtips));
            activeName.setText(Html.fromHtml(failtips));
            line.setVisibility(View.GONE);
        }

    }


    /**
     * Close, the top cart and the back key all finish with result code 80, which the caller can
     * check.
     */
    private void initBind() {
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(80);
                finish();
            }
        });
        prodTopCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(80);
                finish();
            }
        });

        // Opens the search screen for this activity, passing the activity id as discountId, the
        // name and isCoupon false.
        pieceTogether.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isCoupon", false);
                bundle.putString("discountId", String.valueOf(id));
                bundle.putString("name", name);
                intent.putExtras(bundle);
                intent.setClass(ChangePurchase.this, SearchResultActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through the same result-80 finish as the close button; other keys keep their
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(80);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Binds the header, footer and list views from the layout.
     */
    private void initView() {

        title = (TextView) findViewById(R.id.title);
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        pieceTogether = (Button) findViewById(R.id.pieceTogether);
        prodTopCart = (RelativeLayout) findViewById(R.id.prod_top_cart);
        footerBarCart = (TextView) findViewById(R.id.footer_bar_cart);
        activeName = (TextView) findViewById(R.id.active_name);
        prodCartNum = (TextView) findViewById(R.id.prod_cart_num);
        unsatisfyText = (TextView) findViewById(R.id.unsatisfy_text);
        line = (View) findViewById(com.vector.update_app.R.id.line);
        satisfyBox = (RelativeLayout) findViewById(R.id.satisfy_box);
        selectProdNum = (TextView) findViewById(R.id.select_prod_num);
        selectProdTotal = (TextView) findViewById(R.id.select_prod_total);
        purchaseList = (ListView) findViewById(R.id.purchase_list);
        unsatisfyBox = (LinearLayout) findViewById(R.id.unsatisfy_box);

    }
}
