/*
 * Shows a membership page. On create it fetches membership data from the server, flattens the
 * privilege groups into one list, and builds a two-column product grid whose header holds the
 * privilege menus, the exclusive offers and the buy button. Control runs onCreate, then initView,
 * initBind and initData, then loadData; loadData's success callback fills the fields that
 * initAdapter and initHeader read, so the grid is only built after that callback. The "token" and
 * "shoppingcart_count" entries in SPUtils decide login redirects and the cart badge. Scrolling the
 * grid fades in the title background.
 */
package com.torlador.app.view.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.gyf.barlibrary.ImmersionBar;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.common.CartActivity;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.order.VipOrderActivity;
import com.torlador.app.view.product.ProductDialog;
import com.torlador.app.view.user.bean.VipBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VipActivity extends AppCompatActivity implements View.OnClickListener {



    /**
     * Title bar; onCreate gives it a top margin equal to the status bar height.
     */
    private RelativeLayout title;
    /**
     * Its background alpha goes from 0 to 255 as the grid scrolls. initView starts it at 0.
     */
    private RelativeLayout title_bg;

    private ImageView inviteClose;
    private RelativeLayout prodCartBelowBtn;
    private TextView footerBarCart2;
    /**
     * Cart badge showing the locally stored cart count. It is hidden while no token is stored.
     */
    private TextView cateCartNum;

    /**
     * Wraps outAdapter so the header view appears above the products inside the same grid.
     */
    HeaderAndFooterWrapper mHeaderAndFooterWrapper;



    CommonAdapter outAdapter;

    /**
     * Holds whichever menu adapter initVipMenuAdapter created last. Each call reassigns it,
     * including the calls made for each category row.
     */
    CommonAdapter vipMenuAdapter;
    CommonAdapter vipMenuCateAdapter;
    CommonAdapter vipActiveAdapter;

    private RecyclerView recyclerView;

    /**
     * Stays 0 when the platform exposes no status bar height resource.
     */
    private int statusBarHeight = 0;

    /**
     * True while the header shows the grouped category list instead of the flat menu grid.
     * initHeader resets it for each new header.
     */
    private boolean isOpen = false;

    /**
     * All items of all privilege groups in group order. The same list instance is cleared and
     * refilled on each successful load.
     */
    private List<VipBean.DataBean.PrivilegeBean.ItemsBean> itemsBeanList = new ArrayList<>();


    /**
     * This list and the lists below stay null until the first response with code 0 arrives.
     */
    private List<VipBean.DataBean.PrivilegeBean> privilegeBeanList;


    private List<VipBean.DataBean.ProductsBean> productsBeanList;
    private List<VipBean.DataBean.ExclusiveBean> exclusiveBeanList;


    /**
     * Value inserted into the header's HTML benefit line.
     */
    private String vipText;

    private String treatyUrl;
    private String vipDetailUrl;
    /**
     * First read from the launching intent, then overwritten by the server response.
     */
    private boolean isVip;

    /**
     * Kept as a string and shown with a per-year suffix, e.g. "99" becomes "99元/年".
     */
    private String vipAmount;
    /**
     * Passed unchanged to the order screen as the "vipConfigId" extra.
     */
    private int  vipConfigId;


    private VipBean vipBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);


        // ImmersionBar and StatusBarCompat are both asked for a transparent status bar, so the
        // header image can sit under it.
        ImmersionBar.with(this)
                .statusBarColor(R.color.alpha0)
                .init();


        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#00000000"), false);




        // Views must be found before initBind and initData use them. loadData is asynchronous, so
        // every view exists before its callback runs.
        initView();

        initBind();

        initData();


        loadData();



        // Push the title bar below the status bar
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist; in that case the title keeps
        // its layout position.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);

            // Copying the current params keeps width and height, so only the top margin changes.
            // For example, a 72px status bar gives a 72px top margin.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(title.getLayoutParams());
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            title.setLayoutParams(layoutParams);
        }


    }



    /**
     * Builds the grid header from fields that loadData sets. Calling it before a successful load
     * would read null lists. It is inflated with no parent because the wrapper attaches it.
     */
    private View initHeader() {
        View view = getLayoutInflater().inflate(R.layout.vip_header, null);
        TextView vip_text = view.findViewById(R.id.vip_text);

        LinearLayout notifyBtn = view.findViewById(R.id.vip_ui_notify_btn);
        TextView notifyText = view.findViewById(R.id.vip_ui_notify_text);
        ImageView notify_icon = view.findViewById(R.id.vip_ui_notify_icon);

        RecyclerView vipMenuRecyclerView = view.findViewById(R.id.vipMenuRecyclerView);
        RecyclerView vipMenuCateRecyclerView = view.findViewById(R.id.vipMenuCateRecyclerView);
        RecyclerView vipActiveRecyclerView = view.findViewById(R.id.vipActiveRecyclerView);

        LinearLayout activeBox = view.findViewById(R.id.active_box);

        LinearLayout buyVipBtn = view.findViewById(R.id.buy_vip_btn);

        TextView vip_price = view.findViewById(R.id.vip_price);
        TextView buy_vip_btn_text = view.findViewById(R.id.buy_vip_btn_text);
        TextView buy_vip_notice = view.findViewById(R.id.buy_vip_notice);


        // Html.fromHtml colours the value part of the line. The same text view opens vipDetailUrl
        // when tapped.
        vip_text.setText(Html.fromHtml("开通每年享价值约：<font color= '#fae4a8'>￥" + vipText + "权益</font>         查看详情>"));
        buy_vip_notice.setText(Html.fromHtml("购买即同意  <font color= '#5b4536'>《虾笨X会员服务协议》</font>"));

        vip_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.Link(VipActivity.this, vipDetailUrl, "");
            }
        });

        buy_vip_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.Link(VipActivity.this, treatyUrl, "");
            }
        });

        // Members see a renewal label and price; others see the join label and the bare yearly
        // price.
        if (isVip) {
            buy_vip_btn_text.setText("已开通虾笨X会员");
            vip_price.setText("立即续费 " + vipAmount +"元/年");
        }else {
            buy_vip_btn_text.setText("开通虾笨X会员");
            vip_price.setText(vipAmount +"元/年");
        }


        // The flat menu shows every item across all groups. The category list shows each group
        // with its own nested grid built from that group's items.
        initVipMenuAdapter(vipMenuRecyclerView, itemsBeanList);
        initVipMenuCateAdapter(vipMenuCateRecyclerView);
        initVipActiveAdapter(vipActiveRecyclerView);

        // Hides the whole offers box when the server sends no exclusive offers.
        if (exclusiveBeanList.size() == 0) {
            activeBox.setVisibility(View.GONE);
        }

        buyVipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipActivity.this, VipOrderActivity.class);
                // The order screen receives the config id and the agreement link under these keys.
                intent.putExtra("vipConfigId", vipConfigId);
                intent.putExtra("treatyUrl", treatyUrl);
                startActivity(intent);
            }
        });

        // The reset keeps the flag in step with the new header, so the first tap always switches
        // to the category list.
        isOpen = false;
        notifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap swaps which of the two menus is visible, along with the button text and
                // the arrow icon. The flag flips only after the views are updated.
                if (!isOpen) {
                    vipMenuRecyclerView.setVisibility(View.GONE);
                    vipMenuCateRecyclerView.setVisibility(View.VISIBLE);

                    notifyText.setText("收起");
                    notify_icon.setImageResource(R.mipmap.back_icon_yellow_up);

                } else {
                    vipMenuRecyclerView.setVisibility(View.VISIBLE);
                    vipMenuCateRecyclerView.setVisibility(View.GONE);

                    notifyText.setText("查看所有权益");
                    notify_icon.setImageResource(R.mipmap.back_icon_yellow_down);
                }

                isOpen = !isOpen;
            }
        });

        return view;
    }


    /**
     * Shows the exclusive offers in a horizontal strip. An offer image is requested only when its
     * URL is non-empty. The get button opens the offer's link through Common.Link.
     */
    private void initVipActiveAdapter(RecyclerView vipActiveRecyclerView) {
        vipActiveAdapter = new CommonAdapter<VipBean.DataBean.ExclusiveBean>(this, R.layout.vip_active_item, exclusiveBeanList) {
            @Override
            protected void convert(ViewHolder holder, final VipBean.DataBean.ExclusiveBean exclusiveBean, int position) {

                ImageView image = holder.getView(R.id.image);
                if (exclusiveBean.getImgUrl() != null && !exclusiveBean.getImgUrl().equals("")) {
                    Picasso.with(VipActivity.this).load(exclusiveBean.getImgUrl()).into(image);
                }

                holder.setText(R.id.name, exclusiveBean.getTitle());

                holder.setOnClickListener(R.id.getBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.Link(VipActivity.this, exclusiveBean.getLinkUrl(), "");
                    }
                });

            }

        };

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vipActiveRecyclerView.setLayoutManager(linearLayoutManager);
        vipActiveRecyclerView.setAdapter(vipActiveAdapter);

    }

    /**
     * One row per privilege group. Each bind creates a fresh five-column nested grid for that
     * group's items and reassigns vipMenuAdapter.
     */
    private void initVipMenuCateAdapter(RecyclerView vipMenuCateRecyclerView) {


        vipMenuCateAdapter = new CommonAdapter<VipBean.DataBean.PrivilegeBean>(this, R.layout.vip_cate_item, privilegeBeanList) {
            @Override
            protected void convert(ViewHolder holder, final VipBean.DataBean.PrivilegeBean showListBean, final int position) {

                holder.setText(R.id.title, showListBean.getGroupName());

                RecyclerView recyclerView  = (RecyclerView)holder.getView(R.id.recyclerView);

                // privilegeBeanList.get(position) is the same element as showListBean, so the
                // nested grid lists the bound group's items.
                initVipMenuAdapter(recyclerView, privilegeBeanList.get(position).getItems());

            }
        };
        vipMenuCateRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        vipMenuCateRecyclerView.setAdapter(vipMenuCateAdapter);



    }

    /**
     * The parameter shadows the field of the same name, so each call lists only the items it is
     * given. With five columns, 12 items fill rows of 5, 5 and 2.
     */
    private void initVipMenuAdapter(RecyclerView vipMenuRecyclerView, List<VipBean.DataBean.PrivilegeBean.ItemsBean> itemsBeanList) {


        vipMenuAdapter = new CommonAdapter<VipBean.DataBean.PrivilegeBean.ItemsBean>(this, R.layout.vip_default_item, itemsBeanList) {
            @Override
            protected void convert(ViewHolder holder, final VipBean.DataBean.PrivilegeBean.ItemsBean itemsBean, int position) {

                ImageView menu_img = (ImageView)holder.getView(R.id.menu_img);
                ImageView iconIsNew = (ImageView)holder.getView(R.id.float_icon);
                // The icon is always requested. The overlay badge is loaded only when its URL is
                // non-empty.
                Picasso.with(VipActivity.this).load(itemsBean.getIconUrl()).into(menu_img);
                if (itemsBean.getIsNewImgUrl() != null && !itemsBean.getIsNewImgUrl().equals("")) {
                    Picasso.with(VipActivity.this).load(itemsBean.getIsNewImgUrl()).into(iconIsNew);
                }

                holder.setText(R.id.name, itemsBean.getTitle());

                holder.setText(R.id.sub_name, itemsBean.getSmallTitle());

                holder.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.Link(VipActivity.this, itemsBean.getLinkUrl(), "");
                    }
                });


            }
        };

        vipMenuRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        vipMenuRecyclerView.setAdapter(vipMenuAdapter);

    }



    /**
     * Requests membership data asynchronously. Only code 0 is parsed; other codes and errors leave
     * the page as it was.
     */
    private void loadData() {

        Request.getInstance().getVipData(this, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) {

                Log.e("VIP",response);

                if (code == 0) {
                 // The whole response body is parsed into VipBean with the shared Gson instance.
                 vipBean  = GsonUtil.getGson().fromJson(response, VipBean.class);

                 privilegeBeanList  = vipBean.getData().getPrivilege();

                 // The list is cleared before flattening so a reload does not duplicate entries.
                 // For example, groups of 3 and 2 items give a list of 5.
                 itemsBeanList.clear();
                 for (int i = 0; i < privilegeBeanList.size(); i++) {
                     for (int j = 0; j < privilegeBeanList.get(i).getItems().size(); j++) {
                         itemsBeanList.add(privilegeBeanList.get(i).getItems().get(j));
                     }
                 }

                 productsBeanList  = vipBean.getData().getProducts();
                 exclusiveBeanList  = vipBean.getData().getExclusive();

                 vipText = vipBean.getData().getWords();
                 treatyUrl = vipBean.getData().getTreatyUrl();
                 vipDetailUrl = vipBean.getData().getVipDetailUrl();
                 vipConfigId = vipBean.getData().getVipConfigId();
                 isVip = vipBean.getData().isIsVIP();
                 vipAmount = vipBean.getData().getAmount();

                    // Every call builds new adapters and a new header from the fields just set.
                    initAdapter();
                }

            }

            @Override
            public void onError(Exception e) {

            }
        });

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the login screen
        if ( requestCode == 98 && resultCode == 1) {

            // After login, membership state and products are fetched again, and the badge is
            // refreshed from the stored count.
            loadData();
            initCart();
        }
    }


    /**
     * Appends one discount tag to the box. Margins and padding are in pixels, while setTextSize(8)
     * is in sp.
     */
    private void addViewByJava(LinearLayout viewGroup, String tip) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 10, 0);
        textView.setLayoutParams(lp);
        textView.setText(tip);
        textView.setPadding(10, 2, 10, 2);
        textView.setTextColor(Color.parseColor("#f74100"));
        textView.setTextSize(8);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.limit_tag);
        viewGroup.addView(textView);
    }


    /**
     * Builds the product adapter, attaches the scroll fade and installs the wrapper with the
     * header. It runs from the load callback after every field is set.
     */
    private void initAdapter() {

        outAdapter = new CommonAdapter<VipBean.DataBean.ProductsBean>(this, R.layout.vip_product_item, productsBeanList) {
            @Override
            protected void convert(ViewHolder holder, final VipBean.DataBean.ProductsBean productsBean, int position) {

                ImageView image = (ImageView)holder.getView(R.id.image);
                // With no cover URL, the pending Picasso load for this recycled view is cancelled
                // so an earlier request cannot fill it. The view then shows a gray placeholder.
                if (productsBean.getCoverUrl() != null && !productsBean.getCoverUrl().equals("")) {
                    Picasso.with(VipActivity.this).load(productsBean.getCoverUrl()).into(image);
                } else {
                    Picasso.with(VipActivity.this).cancelRequest(image);
                    image.setImageResource(android.R.color.darker_gray);
                }

                holder.setText(R.id.name, productsBean.getName());

                // The member words line is shown only when the text is non-empty.
                if (!productsBean.getVipWords().equals("")) {
                    holder.setVisible(R.id.vip_words, true);
                    holder.setText(R.id.vip_words, productsBean.getVipWords());
                } else {
                    holder.setVisible(R.id.vip_words, false);
                }

                LinearLayout discount_box = (LinearLayout)holder.getView(R.id.discount_box);

                // Old tags are removed first because rows are recycled. An empty list makes the
                // box INVISIBLE, so it keeps its space and the cards stay the same height.
                if (productsBean.getDiscounts().size() != 0) {
                    discount_box.setVisibility(View.VISIBLE);
                    discount_box.removeAllViews();
                    for (int i = 0; i < productsBean.getDiscounts().size(); i++) {
                        addViewByJava(discount_box, productsBean.getDiscounts().get(i).getDiscounttypename());
                    }
                } else {
                    discount_box.setVisibility(View.INVISIBLE);
                }


                TextView oPrice = (TextView)holder.getView(R.id.oPrice);

                // Always shows two decimals, e.g. 5 becomes "5.00" and 0.5 becomes "0.50".
                DecimalFormat df = new DecimalFormat("######0.00");
                // The struck-through original price appears only when it differs from the member
                // price.
                if (productsBean.getOriginalPrice() != productsBean.getVipPrice()) {
                    oPrice.setVisibility(View.VISIBLE);
                    oPrice.setText("¥" + df.format(productsBean.getOriginalPrice()));
                    oPrice.setPaintFlags(oPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    oPrice.setVisibility(View.GONE);
                }

                holder.setText(R.id.sPrice, df.format(productsBean.getVipPrice()));

                holder.setText(R.id.nameUnit, "/" + productsBean.getNameUnit());

                holder.setOnClickListener(R.id.center, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the card body opens the product dialog with the id as a string
                        // and "0" as its second argument.
                        new ProductDialog(String.valueOf(productsBean.getId()), "0").show(getSupportFragmentManager(), "dialog");
                    }
                });

                holder.setOnClickListener(R.id.cartBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no stored token, the cart button opens login with request code 98.
                        // onActivityResult treats that code as the return from login.
                        String token = (String) SPUtils.getInstance().get("token","");

                        if (token.isEmpty()) {

                            Intent intent = new Intent();
                            intent.setClass(VipActivity.this, Login.class);
                            startActivityForResult(intent, 98);

                        } else {

                            // Products with an empty ps list are added directly. Others open the
                            // purchase detail dialog built from the product's fields.
                            if(productsBean.getPs().size() == 0){
                                Request.getInstance().addShoppingCart(VipActivity.this, productsBean.getId(), 0, new CommonCallback() {
                                    @Override
                                    public void onSuccess(String response, int code, String msg) {
                                        Toast.makeText(VipActivity.this, msg, Toast.LENGTH_SHORT).show();

                                        if (code == 0) {
                                            // On code 0 the local count goes up by one and the
                                            // badge is redrawn from it; the server is not asked
                                            // for the count.
                                            int carSize = (int)SPUtils.getInstance().get("shoppingcart_count",0);
                                            SPUtils.getInstance().put("shoppingcart_count", carSize+1);
                                            initCart();

                                        } else if (code == -99) {
                                            Intent intent = new Intent();
                                            intent.setClass(VipActivity.this, Login.class);
                                            startActivityForResult(intent, 98);
                                        } else if (code == 10){
                                            CartSoonFullDialog dog = new CartSoonFullDialog(VipActivity.this);
                                            dog.show();

                                        } else if (code == -10) {
                                            CartFullDialog dog = new CartFullDialog(VipActivity.this);
                                            dog.show();

                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        Toast.makeText(VipActivity.this, "添加购物车失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else {
                                // Collects quantity, weight, price, unit, specification and
                                // machining tags from the product for the detail dialog.
                                BuyDetailDg.CommonData data = BuyDetailDg.INSTANCE.getCommonData(productsBean.getId(),
                                        productsBean.getQuantity(),
                                        productsBean.getMaxWeight(),
                                        productsBean.getPrice(),
                                        productsBean.getCoverUrl(),
                                        productsBean.getUnit(),
                                        productsBean.getProperties().getSpecification(),
                                        productsBean.getMachiningTags(),
                                        productsBean.getIsStepByMaxWeight(),
                                        productsBean.getDefaultMachiningTag(),
                                        0,
                                        productsBean.getPs());

                                BuyDetailDg.INSTANCE.showBuyDetailDialog(VipActivity.this, data);
                            }


                        }


                    }


                });

            }
        };

        // Fade the title bar in over the first 200px of scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // The offset is summed from each dy, so it belongs to this listener instance and
            // restarts at 0 for every new listener.
            int mmRvScrollY = 0;
            int height;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mmRvScrollY += dy;
                height = 200;


                // Alpha is proportional to the offset over 200px. A 50px offset gives 63
                // (50/200*255 = 63.75, truncated) and 100px gives 127.
                int alpha = (int) ((mmRvScrollY / (float) height) * 255);
                // At the top, or above it, both status bar and title are transparent. Between the
                // top and 200px, the status bar turns solid and the title fades in. From 200px on,
                // the title is opaque and the status bar keeps its last colour.
                if (mmRvScrollY < height) {
                    if (alpha <= 0) {
                        StatusBarCompat.setStatusBarColor(VipActivity.this, Color.parseColor("#00000000"), false);
                        title_bg.getBackground().mutate().setAlpha(0);

                    } else {
                        StatusBarCompat.setStatusBarColor(VipActivity.this, Color.parseColor("#142a39"), false);
                        title_bg.getBackground().mutate().setAlpha(alpha);
                    }
                } else {

                    title_bg.getBackground().mutate().setAlpha(255);

                }

            }
        });


        // The header is added before the wrapper is attached, so it sits at position 0 above the
        // first product.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(outAdapter);
        mHeaderAndFooterWrapper.addHeaderView(initHeader());

        // The layout manager is set before the adapter, so the two-column grid is in place when
        // the adapter attaches.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(mHeaderAndFooterWrapper);

    }

    /**
     * The intent's isVip flag is a default until the server response replaces it. The badge is
     * drawn from stored values without waiting for the network.
     */
    private void initData() {
        isVip = getIntent().getBooleanExtra("isVip", false);
        initCart();
    }


    /**
     * Shows the stored cart count only when a token exists. A count never stored shows 0.
     */
    private void initCart() {
        String token = (String) SPUtils.getInstance().get("token","");
        if (token.isEmpty()) {
            cateCartNum.setVisibility(View.GONE);

        } else {
            cateCartNum.setVisibility(View.VISIBLE);

            int carSize = (int)SPUtils.getInstance().get("shoppingcart_count",0);
            cateCartNum.setText(carSize + "");
        }

    }


    /**
     * Both views are handled by onClick below, which switches on the view id.
     */
    private void initBind() {
        prodCartBelowBtn.setOnClickListener(this);
        inviteClose.setOnClickListener(this);

    }

    private void initView() {

        title_bg = findViewById(R.id.title_bg);
        title = findViewById(R.id.title);
        inviteClose = findViewById(R.id.invite_close);
        prodCartBelowBtn = findViewById(R.id.prod_cart_below_btn);
        footerBarCart2 = findViewById(R.id.footer_bar_cart2);
        cateCartNum = findViewById(R.id.cateCartNum);
        recyclerView = findViewById(R.id.recyclerView);

        // mutate() keeps this alpha change off other views that share the same drawable resource.
        title_bg.getBackground().mutate().setAlpha(0);
    }


    /**
     * The close button finishes the screen. The cart button needs a stored token; without one it
     * opens login with request code 98.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invite_close:
                finish();
                break;
            case R.id.prod_cart_below_btn:
                String token = (String) SPUtils.getInstance().get("token","");

                if (token.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(VipActivity.this, Login.class);
                    startActivityForResult(intent, 98);

                } else {
                    Intent intent = new Intent();
                    intent.setClass(VipActivity.this, CartActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }



}
