/*
 * Shows a screen with two product lists, one nested inside the other, filtered by three fields
 * that are sent to the server. loadData passes type, isdiscount and isstock to
 * Request.getOftenListData and, on code 0, stores the two lists from the response and rebuilds the
 * adapters through initAdapter. initAdapter puts the often-bought list (initHeader) as the header
 * of a two-column grid of recommended shops. initBind's filter buttons change those fields, show
 * the refresh spinner, then call loadData again after one second. Adding an item to the cart
 * updates the count saved in SPUtils, the badge and, through RxBus, other listeners.
 */
package com.torlador.app.view.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.HttpResponse;
import com.torlador.app.net.Request;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.common.CartActivity;
import com.torlador.app.view.home.bean.RecommendAdapter;
import com.torlador.app.view.home.bean.RecommondBean;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.product.ProductDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;

public class OftenOrderListAcitivity extends AppCompatActivity {

    private LinearLayout select;
    private ImageView more_buy_gou;
    private ImageView near_buy_gou;
    private RelativeLayout loginTitle;
    private ImageView loginClose;
    private RelativeLayout cateCartBtn;
    private TextView footerBarCart;
    private TextView cateCartNum;
    private RecyclerView recyelerView;
    private LinearLayout header;
    private TextView selectOne;
    private TextView selectTwo;
    private TextView selectThree;
    private RelativeLayout more_buy_btn;
    private RelativeLayout near_buy_btn;
    private View mask;
    private ImageView sanjiao_icon;
    private RelativeLayout select_btn_one;
    /**
     * Sort field sent to the server: 0 is set by more_buy_btn and 1 by near_buy_btn; it starts at
     * 0, matching more_buy_gou being the marked choice.
     */
    private int type = 0;
    /**
     * Toggled by selectTwo between -1 (off, black text) and 0 (on, blue text); it starts at -1.
     */
    private int isdiscount = -1;
    /**
     * Toggled by selectThree with the same -1/0 scheme as isdiscount, but it starts at 0, so the
     * first tap sets it to -1 and paints the text black.
     */
    private  int isstock = 0;
    private SwipeRefreshLayout swip;
    /**
     * Filled only by a successful loadData and read by initHeader; it stays null until the first
     * response with code 0 arrives.
     */
    private List<RecommondBean> oftenBuyShops;
    /**
     * Backing list for the grid's RecommendAdapter, replaced on every successful load.
     */
    private List<RecommondBean> recommendShops;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_often_order_list_acitivity);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        // initView must run first because initBind attaches listeners to the views it looks up;
        // loadData comes last so the first request uses the default filter values.
        initView();
        initBind();
        loadData();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The badge is rebuilt from the saved count on every resume, so items added on other
        // screens, such as CartActivity or a dialog, show up when the user returns. A count of 0
        // hides the badge instead of showing "0".
        int shoppingcart_count = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
        if (shoppingcart_count != 0){
            cateCartNum.setVisibility(View.VISIBLE);
            cateCartNum.setText(shoppingcart_count + "");
        }else{
            cateCartNum.setVisibility(View.GONE);
        }
    }


    private void addCartNum() {
        // Posts the saved cart count and a refresh flag on the shared RxBus so other subscribers
        // can update their own badges and cart views after this screen adds an item.
        RxBus.Companion.getDefault().post(new CartCountEvent((int) SPUtils.getInstance().get("shoppingcart_count", 0),false,-1));
        RxBus.Companion.getDefault().post(new CartRefresh(true));

    }
    /**
     * Adapter of the header's inner list. It is rebuilt on each call to initHeader, so it always
     * holds the oftenBuyShops list current at that time.
     */
    CommonAdapter commonAdapter;


    private View initHeader() {
        // Always prints two decimals with at least one integer digit, e.g. 12.3 becomes "12.30"
        // and 0.5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("######0.00");
        View view = getLayoutInflater().inflate(R.layout.often_list_header_layout, null);
        // Found on the inflated header view, not on the activity, so it is the header's own inner
        // list even though the outer grid uses the same id.
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recyelerView);
        commonAdapter = new CommonAdapter<RecommondBean>(this, R.layout.rank_item, oftenBuyShops) {

            @Override
            protected void convert(ViewHolder holder, final RecommondBean recommondBean, int position) {
                RoundedImageView roundedImageView = (RoundedImageView) holder.getView(R.id.roundedImageView);
                // The image is requested only for a non-empty cover URL; with an empty URL the
                // view is left as it is.
                if (!recommondBean.getCoverUrl().equals("")){
                    Picasso.with(OftenOrderListAcitivity.this).load(recommondBean.getCoverUrl()).into(roundedImageView);

                }
                holder.setVisible(R.id.icon,false);
                holder.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ProductDialog(String.valueOf(recommondBean.getId()),"0").show(getSupportFragmentManager(),"dialog");
                    }
                });
                holder.setText(R.id.title,recommondBean.getName());
                holder.setText(R.id.member,recommondBean.getBuyCount());
                holder.setText(R.id.price, "" + df.format(recommondBean.getPrice()));
                // 有原价 即 有折扣
                if (recommondBean.getPrice() != recommondBean.getOriginalPrice()) {
                    TextView oPrice = (TextView) holder.getView(R.id.oPrice);
                    oPrice.setPaintFlags(oPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.setText(R.id.oPrice, "¥" + df.format(recommondBean.getOriginalPrice()));
                } else {
                    holder.setText(R.id.oPrice, "");
                }
                holder.setOnClickListener(R.id.cart, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int shopId = recommondBean.getId();
                        String token = (String) SPUtils.getInstance().get("token", "");
                        boolean isLogined = (boolean) SPUtils.getInstance().get("LOGIN", false);
                        if (isLogined) {
                            // With an empty ps list the item goes straight into the cart with
                            // quantity "1". Otherwise the BuyDetailDg dialog is shown so the user
                            // can choose first.
                            if (recommondBean.getPs().size() == 0) {
                                Request.getInstance().addShoppingCart(mContext, shopId, "1", new CommonCallback() {
                                    @Override
                                    public void onSuccess(String result, int code, String msg) throws JSONException, IOException {
                                        // The server message is shown for every result code; the
                                        // branches below add actions only for codes 0, 10, -10 and
                                        // -99, and any other code just shows the message.
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                        if (code == 0) {
                                            // The count is kept on the device, not read back from
                                            // the server. For example, a saved 3 becomes 4, is
                                            // written back, and the badge shows "4" before
                                            // addCartNum tells other listeners.
                                            int shoppingcart_count = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                                            shoppingcart_count++;
                                            SPUtils.getInstance().put("shoppingcart_count", shoppingcart_count);
                                            cateCartNum.setVisibility(View.VISIBLE);
                                            cateCartNum.setText(shoppingcart_count + "");
                                            addCartNum();
                                        } else if (code == 10) {
                                            new CartSoonFullDialog(mContext).show();
                                        } else if (code == -10) {
                                            new CartFullDialog(mContext).show();
                                        } else if (code == -99) {
                                            Intent intent = new Intent();
                                            // mContext comes from the adapter, which was built
                                            // with this activity, so the cast to Activity holds.
                                            // Login is started with request code 2 here and with 8
                                            // when the user is not logged in at all.
                                            intent.setClass(mContext, Login.class);
                                            ((Activity) mContext).startActivityForResult(intent, 2);
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) throws IOException, JSONException {
                                        Toast.makeText(mContext, "加入购物车失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // Packs the item's fields, a fixed 0 and its ps list into
                                // BuyDetailDg.CommonData for the dialog; the argument order must
                                // match getCommonData's parameters.
                                BuyDetailDg.CommonData data = BuyDetailDg.INSTANCE.getCommonData(
                                        recommondBean.getId(),
                                        recommondBean.getQuantity(),
                                        recommondBean.getMaxWeight(),
                                        recommondBean.getPrice(),
                                        recommondBean.getCoverUrl(),
                                        recommondBean.getUnit(),
                                        recommondBean.getProperties().getSpecification(),
                                        recommondBean.getMachiningTags(),
                                        recommondBean.getIsStepByMaxWeight(),
                                        recommondBean.getDefaultMachiningTag(), 0,recommondBean.getPs());
                                BuyDetailDg.INSTANCE.showBuyDetailDialog(mContext, data);
                            }
                        } else {
                            // Without the LOGIN flag no cart request is sent; the user is sent to
                            // Login instead.
                            Intent intent = new Intent();
                            intent.setClass(mContext, Login.class);
                            ((Activity) mContext).startActivityForResult(intent, 8);
                        }
                    }
                });
            }

        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(commonAdapter);

        return view;
    }
    RecommendAdapter mAdapter;
    HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    private void initAdapter(){
        // Built from recommendShops as loaded, so this must run only after loadData has set both
        // lists; loadData calls it inside its code 0 branch.
        mAdapter = new RecommendAdapter(recommendShops,this,true,false,getSupportFragmentManager());
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(mAdapter);
        // initHeader is called here, so each reload also builds a new inner adapter from the
        // current oftenBuyShops.
        mHeaderAndFooterWrapper.addHeaderView(initHeader());
        // Two columns for the recommended items; the header row comes from HeaderAndFooterWrapper,
        // which adds it ahead of the wrapped items.
        recyelerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyelerView.setAdapter(mHeaderAndFooterWrapper);
    }

    private void loadData() {
        // The current type, isdiscount and isstock are read at call time, so a filter tap must
        // change its field before the delayed loadData runs.
        Request.getInstance().getOftenListData(this, type, isdiscount,isstock, new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String msg) throws JSONException, IOException {
                Log.e("获取常购清单",result);
                // Lists and adapters are replaced only on code 0; other codes and errors keep
                // whatever the screen already shows.
                if (code == 0) {
                    HttpResponse.OftenListResponse listResponse = GsonUtil.getGson().fromJson(result, HttpResponse.OftenListResponse.class);
                    oftenBuyShops = listResponse.data.getOftenBuyShops();
                    recommendShops = listResponse.data.getRecommendShops();
                    // Each successful load sets new adapters on recyelerView instead of updating
                    // the old ones, so the scroll position starts over after a reload.
                    initAdapter();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    private void initBind() {

        swip.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swip.setRefreshing(false);
                        loadData();
                    }
                }, 1000);


            }
        });


        select_btn_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // select and mask are always shown or hidden together. The sanjiao_icon image
                // switches between cate_active_sanjiao_01 when the panel is open and
                // cate_active_sanjiao_03 when it is closed.
                if (select.getVisibility() == View.GONE) {
                    select.setVisibility(View.VISIBLE);
                    mask.setVisibility(View.VISIBLE);
                    sanjiao_icon.setImageResource(R.drawable.cate_active_sanjiao_01);
                } else {
                    select.setVisibility(View.GONE);
                    mask.setVisibility(View.GONE);
                    sanjiao_icon.setImageResource(R.drawable.cate_active_sanjiao_03);
                }
            }
        });

        more_buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking an option closes the panel the same way the mask tap does, then marks
                // more_buy_gou as the chosen one and clears near_buy_gou.
                select.setVisibility(View.GONE);
                mask.setVisibility(View.GONE);
                sanjiao_icon.setImageResource(R.drawable.cate_active_sanjiao_03);
                more_buy_gou.setVisibility(View.VISIBLE);
                near_buy_gou.setVisibility(View.GONE);
                selectOne.setText("最多购买");
                type = 0;
                // Showing the spinner by code, and reloading one second later, gives the same
                // visible effect as a manual pull-to-refresh.
                swip.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swip.setRefreshing(false);
                        loadData();
                    }
                }, 1000);

            }
        });
        near_buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select.setVisibility(View.GONE);
                mask.setVisibility(View.GONE);
                sanjiao_icon.setImageResource(R.drawable.cate_active_sanjiao_03);
                more_buy_gou.setVisibility(View.GONE);
                near_buy_gou.setVisibility(View.VISIBLE);
                selectOne.setText("最近购买");
                // Same steps as more_buy_btn but with the marks swapped and type 1.
                type = 1;
                swip.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swip.setRefreshing(false);
                        loadData();
                    }
                }, 1000);
            }
        });


        // The mask covers the content behind the open panel, and tapping it closes the panel
        // without changing any filter.
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select.setVisibility(View.GONE);
                mask.setVisibility(View.GONE);
                sanjiao_icon.setImageResource(R.drawable.cate_active_sanjiao_03);
            }
        });
        cateCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OftenOrderListAcitivity.this,CartActivity.class));
            }
        });

        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        selectTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select.setVisibility(View.GONE);
                mask.setVisibility(View.GONE);
                sanjiao_icon.setImageResource(R.drawable.cate_active_sanjiao_03);
                // Each tap flips the discount filter. From -1 it becomes 0 and blue, and from 0 it
                // becomes -1 and black. The new value is sent on the reload one second later.
                if (isdiscount == -1){
                    isdiscount = 0;
                    selectTwo.setTextColor(Color.parseColor("#008FD7"));

                }else{
                    isdiscount = -1;
                    selectTwo.setTextColor(Color.parseColor("#000000"));

                }
                swip.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swip.setRefreshing(false);
                        loadData();
                    }
                }, 1000);
            }
        });
        selectThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select.setVisibility(View.GONE);
                mask.setVisibility(View.GONE);
                sanjiao_icon.setImageResource(R.drawable.cate_active_sanjiao_03);
                // Works like selectTwo but for isstock. Since isstock starts at 0, the first tap
                // turns it to -1 and black, not to blue.
                if (isstock == -1){
                    isstock = 0;
                    selectThree.setTextColor(Color.parseColor("#008FD7"));
                }else{
                    isstock = -1;
                    selectThree.setTextColor(Color.parseColor("#000000"));
                }
                swip.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swip.setRefreshing(false);
                        loadData();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Only looks up views from the activity layout; all behavior is attached later in initBind,
     * and footerBarCart, header and loginTitle are stored but not used elsewhere in this class.
     */
    private void initView() {
        sanjiao_icon = (ImageView) findViewById(R.id.sanjiao_icon);
        more_buy_btn = (RelativeLayout) findViewById(R.id.more_buy_btn);
        near_buy_btn = (RelativeLayout) findViewById(R.id.near_buy_btn);
        mask = (View) findViewById(R.id.mask);
        select = (LinearLayout) findViewById(R.id.select);
        more_buy_gou = (ImageView) findViewById(R.id.more_buy_gou);
        near_buy_gou = (ImageView) findViewById(R.id.near_buy_gou);
        select_btn_one = (RelativeLayout) findViewById(R.id.select_btn_one);
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        cateCartBtn = (RelativeLayout) findViewById(R.id.cate_cart_btn);
        footerBarCart = (TextView) findViewById(R.id.footer_bar_cart);
        cateCartNum = (TextView) findViewById(R.id.cate_cart_num);
        header = (LinearLayout) findViewById(R.id.header);
        selectOne = (TextView) findViewById(R.id.select_one);
        selectTwo = (TextView) findViewById(R.id.select_two);
        selectThree = (TextView) findViewById(R.id.select_three);
        swip = (SwipeRefreshLayout) findViewById(R.id.swip);
        recyelerView = (RecyclerView) findViewById(R.id.recyelerView);


    }




}
