package com.torlador.app.view.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.torlador.app.R;
import com.torlador.app.customView.CountDownView;
import com.torlador.app.customView.TagTextView;
import com.torlador.app.utils.MyListView;
import com.torlador.app.utils.MyNestedScrollView;
import com.torlador.app.utils.SingleLineZoomTextView;

import me.panpf.sketch.SketchImageView;

/**
 * 商品详情
 */


@SuppressLint("ValidFragment")
public class ProductDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Every view reference below is filled in onCreateView. They are null before that runs, and
     * findViewById also leaves a field null when its id is missing from the inflated layout.
     */
    private Button arrival_btn;
    private LinearLayout bagRedContent;
    private LinearLayout bag_amount;
    private TextView bag_price;
    private SketchImageView bag_share;
    private RelativeLayout bigRedBagBox;
    private View blank4;
    private View blank5;
    private TextView brand;
    private TextView brandText;
    private View brand_line;
    private LinearLayout brand_lt;
    private LinearLayout category_detail_close;
    private RelativeLayout category_detail_title;
    private ImageView close_noStock;
    private ImageView close_red_bag;
    private LinearLayout countDownBox;
    private CountDownView countDownView;
    private RecyclerView coupon_recview;
    private ImageView defaut_img;
    private ViewPager details_autoPlay;
    MyListView dicount_listview;
    private ViewGroup dot_Box;
    private TextView evaluate;
    private LinearLayout evaluateBox;
    private Button evaluateBtn;
    private TextView evaluateCount;
    private TextView evaluateDate;
    private ImageView evaluateIcon;
    private RoundedImageView evaluateImg;
    private TextView evaluateName;
    private TextView evaluateWord;
    private ViewFlipper filpper;
    private TextView find_bag_record;
    private ImageView follow_icon;
    private TextView footer_bar_cart;
    private TextView footer_bar_cart2;
    private RelativeLayout get_coupon_box;
    private View head_bg;
    private TextView left;
    private View line0;
    private RecyclerView mRecyclerView;
    private LinearLayout machining_llt;
    private RelativeLayout mask;
    private RelativeLayout mask2;
    private RelativeLayout mask3;
    private RoundedImageView me_header_img;
    private TextView minus_btn;
    private ImageView nervers;
    Button net_break_re_try_btn;
    RelativeLayout net_break_view;
    private RelativeLayout noStock_box;
    private LinearLayout offline;
    private LinearLayout other_discount_box;
    private TextView packageStyle;
    private View packageStyle_line;
    private LinearLayout packageStyle_lt;
    private TextView pagerCount;
    private TextView pagerTotal;
    private TextView placeOfProduction;
    private TextView placeText;
    private TextView plus_btn;
    private ImageView pop_img;
    private TextView prod_Specifications;
    private TextView prod_a_tab;
    private TextView prod_add_cart_a;
    private Button prod_add_cart_btn;
    private TextView prod_b_tab;
    private ImageView prod_break_close;
    private SingleLineZoomTextView prod_buy_num;
    private TextView prod_c_tab;
    private RelativeLayout prod_cart_below_btn;
    private TextView prod_cart_num;
    private TextView prod_cart_num2;
    private ImageView prod_close;
    private TextView prod_d_tab;
    private WebView prod_details;
    private LinearLayout prod_details_box;
    private LinearLayout prod_discount_box;
    private LinearLayout prod_follow;
    private LinearLayout prod_more_btn;
    private TagTextView prod_name;
    private TextView prod_old_price;
    private TextView prod_price;
    private LinearLayout prod_price_box;
    private LinearLayout prod_price_down;
    private ImageView prod_right_float;
    private RelativeLayout prod_select_btn;
    private TextView prod_send_time;
    private TextView prod_specification;
    private TextView prod_summary;
    private RelativeLayout prod_top_cart;
    private TextView prod_unit;
    private ImageView product_close;
    private ImageView product_pop_close;
    private RecyclerView rec_recView;
    private LinearLayout recipesBox;
    private RecyclerView recipesRecView;
    private TextView recommendMenuText;
    private LinearLayout recommend_prod_box;
    private RecyclerView recyelerview;
    private RelativeLayout redBagBox;
    private TextView redBagNotice;
    private SketchImageView redbag_lt_bt;
    private SketchImageView redbag_lt_md;
    private SketchImageView redbag_lt_tp;
    private SketchImageView redbag_md_bt;
    private SketchImageView redbag_md_md;
    private SketchImageView redbag_md_tp;
    private SketchImageView redbag_rt_bt;
    private SketchImageView redbag_rt_md;
    private SketchImageView redbag_rt_tp;
    private RelativeLayout redbagcontainer;
    private LinearLayout reminder;
    private TextView reminderContent;
    private TextView reserve;
    private TextView ruleDetailText;
    private TextView sRuleText;
    /**
     * Both sizes are in pixels and are set at the end of onCreateView. They stay 0 until then.
     */
    private int screenHeight;
    private int screenWidth;
    private MyNestedScrollView scrollView_container;
    private GridView selectListView;
    private LinearLayout select_box;
    private TextView select_pro_num;
    private ImageView select_prod_img;
    private TextView select_prod_price;
    private TextView select_prod_stock;
    private TextView select_prod_unit;
    private TextView select_prod_unit3;
    private TextView select_prod_unit_b;
    private ImageView share_active;
    private ImageView share_active_grey;
    private ImageView smallAd;
    private TextView storeStyle;
    private View storeStyle_line;
    private LinearLayout storeStyle_lt;
    private TextView t_send_notice;
    private LinearLayout tab;
    private LinearLayout tip_icon_box;
    private RelativeLayout top_container;
    private RelativeLayout tv;

    /**
     * Builds the bottom-sheet view, then wires its listeners, starts the product load, records the
     * screen size and sets font sizes. Steps that run before the screen size is stored see
     * screenWidth and screenHeight as 0 on first creation, and view_pop is not yet assigned then
     * either.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. Attaching it here as well would give the view two parents, and the
        // framework would throw.
        View root = inflater.inflate(R.layout.activity_product, container, false);
        Log.e("ProductDialog", "onCreateView");
        countDownView = (CountDownView) root.findViewById(R.id.countdownProgress);
        prod_follow = (LinearLayout) root.findViewById(R.id.prod_follow);
        bigRedBagBox = (RelativeLayout) root.findViewById(R.id.bigRedBagBox);

        filpper = (ViewFlipper) root.findViewById(R.id.filpper);
        mask3 = (RelativeLayout) root.findViewById(R.id.mask3);
        head_bg = root.findViewById(R.id.head_bg);
        smallAd = (ImageView) root.findViewById(R.id.smallAd);
        share_active_grey = (ImageView) root.findViewById(R.id.share_active_grey);
        prod_price_down = (LinearLayout) root.findViewById(R.id.prod_price_down);
        follow_icon = (ImageView) root.findViewById(R.id.follow_icon);
        redBagBox = (RelativeLayout) root.findViewById(R.id.redBagBox);
        close_red_bag = (ImageView) root.findViewById(R.id.close_red_bag);
        recommendMenuText = (TextView) root.findViewById(R.id.recommendMenuText);
        countDownBox = (LinearLayout) root.findViewById(R.id.countDownBox);
        defaut_img = (ImageView) root.findViewById(R.id.defaut_img);
        prod_name = (TagTextView) root.findViewById(R.id.prod_name);
        brandText = (TextView) root.findViewById(R.id.brandText);
        sRuleText = (TextView) root.findViewById(R.id.sRuleText);
        placeText = (TextView) root.findViewById(R.id.placeText);
        bag_amount = (LinearLayout) root.findViewById(R.id.bag_amount);
        bag_share = (SketchImageView) root.findViewById(R.id.bag_share);
        vip_box = (RelativeLayout) root.findViewById(R.id.vip_box);
        prod_d_tab = (TextView) root.findViewById(R.id.prod_d_tab);
        bagRedContent = (LinearLayout) root.findViewById(R.id.bagRedContent);
        redbagcontainer = (RelativeLayout) root.findViewById(R.id.redbagcontainer);
        redBagNotice = (TextView) root.findViewById(R.id.redBagNotice);
        redbag_lt_bt = (SketchImageView) root.findViewById(R.id.redbag_lt_bt);
        redbag_md_bt = (SketchImageView) root.findViewById(R.id.redbag_md_bt);
        redbag_rt_bt = (SketchImageView) root.findViewById(R.id.redbag_rt_bt);
        redbag_lt_tp = (SketchImageView) root.findViewById(R.id.redbag_lt_tp);
        redbag_md_tp = (SketchImageView) root.findViewById(R.id.redbag_md_tp);
        redbag_rt_tp = (SketchImageView) root.findViewById(R.id.redbag_rt_tp);
        redbag_lt_md = (SketchImageView) root.findViewById(R.id.redbag_lt_md);
        redbag_md_md = (SketchImageView) root.findViewById(R.id.redbag_md_md);
        redbag_rt_md = (SketchImageView) root.findViewById(R.id.redbag_rt_md);
        evaluateBox = (LinearLayout) root.findViewById(R.id.evaluateBox);
        evaluateCount = (TextView) root.findViewById(R.id.evaluateCount);
        evaluateName = (TextView) root.findViewById(R.id.evaluateName);
        evaluate = (TextView) root.findViewById(R.id.evaluate);
        evaluateWord = (TextView) root.findViewById(R.id.evaluateWord);
        evaluateDate = (TextView) root.findViewById(R.id.evaluateDate);
        evaluateImg = (RoundedImageView) root.findViewById(R.id.evaluateImg);
        evaluateIcon = (ImageView) root.findViewById(R.id.evaluateIcon);
        evaluateBtn = (Button) root.findViewById(R.id.evaluateBtn);
        reserve = (TextView) root.findViewById(R.id.reserve);
        tip_icon_box = (LinearLayout) root.findViewById(R.id.tip_icon_box);
        dicount_listview = (MyListView) root.findViewById(R.id.dicount_listview);
        other_discount_box = (LinearLayout) root.findViewById(R.id.other_discount_box);
        left = (TextView) root.findViewById(R.id.left);
        coupon_recview = (RecyclerView) root.findViewById(R.id.coupon_recview);
        recipesBox = (LinearLayout) root.findViewById(R.id.recipesBox);
        recipesRecView = (RecyclerView) root.findViewById(R.id.recipesRecView);
        selectListView = (GridView) root.findViewById(R.id.selectListView);
        select_box = (LinearLayout) root.findViewById(R.id.select_box);
        warn_btn = (TextView) root.findViewById(R.id.warn_btn);
        arrival_btn = (Button) root.findViewById(R.id.arrival_btn);
        pagerCount = (TextView) root.findViewById(R.id.pagerCount);
        pagerTotal = (TextView) root.findViewById(R.id.pagerTotal);
        prod_more_btn = (LinearLayout) root.findViewById(R.id.prod_more_btn);
        mask2 = (RelativeLayout) root.findViewById(R.id.mask2);
        blank5 = root.findViewById(R.id.blank5);
        prod_right_float = (ImageView) root.findViewById(R.id.prod_right_float);
        close_noStock = (ImageView) root.findViewById(R.id.close_noStock);
        nervers = (ImageView) root.findViewById(R.id.nervers);
        rec_recView = (RecyclerView) root.findViewById(R.id.rec_recView);
        noStock_box = (RelativeLayout) root.findViewById(R.id.noStock_box);
        blank4 = root.findViewById(R.id.blank4);
        reminderContent = (TextView) root.findViewById(R.id.reminderContent);
        reminder = (LinearLayout) root.findViewById(R.id.reminder);
        category_detail_close = (LinearLayout) root.findViewById(R.id.category_detail_close);
        weight_btn = (TextView) root.findViewById(R.id.weight_btn);
        packageStyle = (TextView) root.findViewById(R.id.packageStyle);
        storeStyle = (TextView) root.findViewById(R.id.storeStyle);
        brand = (TextView) root.findViewById(R.id.brand);
        weight_instruct = (ImageView) root.findViewById(R.id.weight_instruct);
        t_send_notice = (TextView) root.findViewById(R.id.t_send_notice);
        line0 = root.findViewById(R.id.line0);
        storeStyle_line = root.findViewById(R.id.storeStyle_line);
        brand_line = root.findViewById(R.id.brand_line);
        packageStyle_line = root.findViewById(R.id.packageStyle_line);
        recyelerview = (RecyclerView) root.findViewById(R.id.recyelerview);
        weigh_instruct = (LinearLayout) root.findViewById(R.id.weigh_instruct);
        brand_lt = (LinearLayout) root.findViewById(R.id.brand_lt);
        storeStyle_lt = (LinearLayout) root.findViewById(R.id.storeStyle_lt);
        packageStyle_lt = (LinearLayout) root.findViewById(R.id.packageStyle_lt);
        machining_llt = (LinearLayout) root.findViewById(R.id.machining_llt);
        prod_discount_box = (LinearLayout) root.findViewById(R.id.prod_discount_box);
        offline = (LinearLayout) root.findViewById(R.id.offline);
        prod_price_box = (LinearLayout) root.findViewById(R.id.prod_price_box);
        prod_add_cart_btn = (Button) root.findViewById(R.id.prod_add_cart_btn);
        prod_cart_num = (TextView) root.findViewById(R.id.prod_cart_num);
        prod_cart_num2 = (TextView) root.findViewById(R.id.prod_cart_num2);
        prod_top_cart = (RelativeLayout) root.findViewById(R.id.prod_top_cart);
        prod_cart_below_btn = (RelativeLayout) root.findViewById(R.id.prod_cart_below_btn);
        prod_close = (ImageView) root.findViewById(R.id.prod_close);
        product_close = (ImageView) root.findViewById(R.id.product_close);
        recommend_prod_box = (LinearLayout) root.findViewById(R.id.recommend_prod_box);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recommend_prod);
        prod_details_box = (LinearLayout) root.findViewById(R.id.prod_details_box);
        category_detail_title = (RelativeLayout) root.findViewById(R.id.category_detail_title);
        prod_cart_num = (TextView) root.findViewById(R.id.prod_cart_num);
        footer_bar_cart = (TextView) root.findViewById(R.id.footer_bar_cart);
        footer_bar_cart2 = (TextView) root.findViewById(R.id.footer_bar_cart2);
        share_active = (ImageView) root.findViewById(R.id.share_active);
        tv_select_input = (TextView) root.findViewById(R.id.tv_select_input);
        tab = (LinearLayout) root.findViewById(R.id.tab);
        // Several ids differ from their field names (pro_plus, pro_minus, pro_buy_num,
        // recommend_prod, index_dot_layout), so search the layout by id, not by field name.
        plus_btn = (TextView) root.findViewById(R.id.pro_plus);
        minus_btn = (TextView) root.findViewById(R.id.pro_minus);
        prod_buy_num = (SingleLineZoomTextView) root.findViewById(R.id.pro_buy_num);
        select_prod_price = (TextView) root.findViewById(R.id.select_prod_price);
        select_prod_img = (ImageView) root.findViewById(R.id.select_prod_img);
        select_prod_stock = (TextView) root.findViewById(R.id.select_prod_stock);
        select_pro_num = (TextView) root.findViewById(R.id.select_pro_num);
        select_prod_unit3 = (TextView) root.findViewById(R.id.select_prod_unit3);
        select_prod_unit = (TextView) root.findViewById(R.id.select_prod_unit);
        mask = (RelativeLayout) root.findViewById(R.id.mask);
        product_pop_close = (ImageView) root.findViewById(R.id.product_pop_close);
        select_prod_unit_b = (TextView) root.findViewById(R.id.select_prod_unit_b);
        prod_add_cart_a = (TextView) root.findViewById(R.id.prod_add_cart_a);
        // The layout must give mask a background, or getBackground() returns null and this line
        // throws. Alpha runs from 0 to 255, so 100 makes it about 39% opaque (100 / 255 ≈ 0.39).
        mask.getBackground().setAlpha(100);
        tv = (RelativeLayout) root.findViewById(R.id.tv);
        prod_select_btn = (RelativeLayout) root.findViewById(R.id.prod_select_btn);
        prod_details = (WebView) root.findViewById(R.id.prod_details);
        placeOfProduction = (TextView) root.findViewById(R.id.placeOfProduction);
        prod_Specifications = (TextView) root.findViewById(R.id.prod_Specifications);
        prod_specification = (TextView) root.findViewById(R.id.prod_specification);
        prod_send_time = (TextView) root.findViewById(R.id.prod_send_time);
        prod_old_price = (TextView) root.findViewById(R.id.prod_old_price);
        prod_unit = (TextView) root.findViewById(R.id.prod_unit);
        prod_summary = (TextView) root.findViewById(R.id.prod_summary);
        dot_Box = (ViewGroup) root.findViewById(R.id.index_dot_layout);
        prod_a_tab = (TextView) root.findViewById(R.id.prod_a_tab);
        prod_b_tab = (TextView) root.findViewById(R.id.prod_b_tab);
        prod_c_tab = (TextView) root.findViewById(R.id.prod_c_tab);
        details_autoPlay = (ViewPager) root.findViewById(R.id.details_autoPlay);
        scrollView_container = (MyNestedScrollView) root.findViewById(R.id.scrollView_container);
        top_container = (RelativeLayout) root.findViewById(R.id.top_container);
        // Tab a starts as the selected one and the other three start unselected. Views read the
        // selected state to pick their selected look, so exactly one of these starts selected.
        prod_a_tab.setSelected(true);
        prod_b_tab.setSelected(false);
        prod_c_tab.setSelected(false);
        me_header_img = (RoundedImageView) root.findViewById(R.id.me_header_img);
        find_bag_record = (TextView) root.findViewById(R.id.find_bag_record);
        bag_price = (TextView) root.findViewById(R.id.bag_price);
        prod_price = (TextView) root.findViewById(R.id.prod_price);

        net_break_re_try_btn = (Button) root.findViewById(R.id.net_break_re_try_btn);
        net_break_view = (RelativeLayout) root.findViewById(R.id.net_break_view);
        prod_break_close = (ImageView) root.findViewById(R.id.prod_break_close);

        get_coupon_box = (RelativeLayout) root.findViewById(R.id.get_coupon_box);
        ruleDetailText = (TextView) root.findViewById(R.id.ruleDetailText);
        // A clickable view consumes the touches it receives, so taps on mask3 do not reach the
        // views beneath it.
        mask3.setClickable(true);
        eventBind();
        // All views from the main layout have been looked up by this point, so both calls can use
        // those fields. view_pop, pop_img and the screen sizes are assigned only after these
        // calls, so nothing reached from here on first creation can rely on them.
        loadProdData(pid, shopid);

        net_break_re_try_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reloads with the same pid and shopid as the first attempt.
                loadProdData(pid, shopid);
            }
        });
        prod_break_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from the network-error view dismisses the whole sheet rather than only
                // hiding that view.
                dismiss();
            }
        });
        // getContext() is non-null here because onCreateView runs only while the fragment is
        // attached.
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This view is separate from root and is not attached to anything here. With a null
        // parent, the layout_* attributes on its top element are not applied.
        view_pop = layoutInflater.inflate(R.layout.product_select, null);
        // This ImageView lives in view_pop. The select_prod_img looked up from root earlier is a
        // different view that shares the same id.
        pop_img = (ImageView) view_pop.findViewById(R.id.select_prod_img);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;  /*窗口的宽度*/
        screenHeight = dm.heightPixels;/*窗口的高度*/
        // This runs after screenWidth and screenHeight are stored, so it can read them.
        initFontSize();
        return root;
    }
}
