/*
 * Shows a bottom sheet with two coupon lists: coupons the user can still claim and coupons already
 * held. Each list is drawn by its own CommonAdapter into a MyListView. onCreate finds the views
 * and binds the close icon, then builds adapters only for non-empty lists. It then reads the
 * stored font offset and subscribes to ControllFontSizeEvent so header and row text sizes follow
 * that offset. Claiming goes through getCoupon, which on success flips the item's isSelect flag
 * and redraws the claimable list, so that row's button becomes a link into SearchResultActivity.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.MyListView;
import com.torlador.app.utils.RxB;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SingleLineZoomTextView;
import com.torlador.app.utils.T;
import com.torlador.app.view.product.bean.GetCouponBean;
import com.torlador.app.view.search.SearchResultActivity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class CouponDialog extends Dialog {

    ImageView close_dialog;
    View blank;
    LinearLayout canBox,noUnCoupon,gotBox;
    MyListView canGetCouponListView,gotCouponListView;
    CommonAdapter unGetCouponAdapter,gotCouponAdapter;
    Context context;
    /**
     * Claimed coupons, shown in gotBox; must be non-null because initData calls size() on it.
     */
    List<GetCouponBean.DataBean.Item2Bean> getCouponList;
    /**
     * Claimable coupons, shown in canBox; getCoupon marks these items claimed.
     */
    List<GetCouponBean.DataBean.Item1Bean> unGetCouponList;
    private TextView finger_check_title,couponCantUseText,couponText,recommendMenuText;
    /**
     * fontSize holds the stored "fontSizeDy" offset, -1 when unset; the numbered fields hold
     * Common.dip2px results for base sizes, and each shown size is base plus offset, applied as
     * pixels.
     */
    private float fontSize,fontSize_12,fontSize_13,fontSize_14,fontSize_15,fontSize_16,fontSize_18;
    /**
     * Font-change subscription; it is live between initFontSize and onStop.
     */
    private Disposable mRxBus;

    public CouponDialog(Context context,List<GetCouponBean.DataBean.Item2Bean> getCouponList,List<GetCouponBean.DataBean.Item1Bean> unGetCouponList) {
        // BottomDialogStyle together with the full width and bottom gravity below turns the dialog
        // into a bottom sheet.
        super(context, R.style.BottomDialogStyle);

        // The lists are kept by reference, so the isSelect changes made by getCoupon land on the
        // caller's item objects.
        this.context=context;
        this.getCouponList=getCouponList;
        this.unGetCouponList=unGetCouponList;

        Window window = this.getWindow(); //获取窗口
        window.getDecorView().setPadding(0, 0, 0, 0); //消除边距
        WindowManager.LayoutParams lp = window.getAttributes(); //获取对话框当前的参值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // 紧贴底部并且居于水平中间
        window.setAttributes(lp);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the back key cancel the dialog.
        this.setCancelable(true);
        setContentView(R.layout.coupon_inner_dialog);
        // initView must run first: initBind, initData and initFontSize all use the view fields it
        // fills.
        initView();
        initBind();
        initData();

        initFontSize();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first onStart after onCreate finds a live subscription and does nothing; only after
        // onStop has disposed it does this re-run initFontSize, re-reading the offset and
        // subscribing again.
        if (mRxBus != null && mRxBus.isDisposed()) {
            initFontSize();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRxBus != null) {
            // Stops font events reaching the views while the dialog is stopped; onStart checks
            // isDisposed to know it must resubscribe.
            mRxBus.dispose();
        }
    }

    private void initFontSize() {
        // The stored value comes back as an Object and is cast to float; -1 is returned when the
        // key was never stored.
        fontSize= (float) SPUtils.getInstance().get("fontSizeDy",Float.parseFloat("-1"));


        // Base sizes in pixels, recomputed on each subscription; setFontSize and the row binders
        // add the offset to these.
        fontSize_14 = Common.dip2px(context,Float.parseFloat("14"));
        fontSize_13 = Common.dip2px(context,Float.parseFloat("13"));
        fontSize_15 = Common.dip2px(context,Float.parseFloat("15"));
        fontSize_12 = Common.dip2px(context,Float.parseFloat("12"));
        fontSize_16 = Common.dip2px(context,Float.parseFloat("16"));
        fontSize_18 = Common.dip2px(context,Float.parseFloat("18"));

        // Events are observed on the main thread, so the handler can change views directly.
        mRxBus = RxB.getDefault().toObservable(ControllFontSizeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ControllFontSizeEvent>() {
                    @Override
                    public void accept(@NonNull ControllFontSizeEvent event) {
                        // Re-reads the offset and resizes the headers, then redraws the rows so
                        // each convert call applies the new offset.
                        setFontSize();
                        // 列表为空时对应的适配器未创建
                        if (gotCouponAdapter != null) {
                            gotCouponAdapter.notifyDataSetChanged();
                        }
                        if (unGetCouponAdapter != null) {
                            unGetCouponAdapter.notifyDataSetChanged();
                        }
                    }
                });

        // Applies the current offset once without waiting for an event.
        setFontSize();
    }

    private void setFontSize() {

        fontSize= (float) SPUtils.getInstance().get("fontSizeDy",Float.parseFloat("-1"));

        // An unset offset of -1 leaves the layout sizes alone; 0 or more sets each header to base
        // plus offset, e.g. a fontSize_16 of 48 px with an offset of 4 gives a 52 px title.
        if(fontSize>-1){
            finger_check_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_16+fontSize);
            couponCantUseText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_15+fontSize);
            couponText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_15+fontSize);
        }
    }

    private void initData() {

        // An empty claimable list hides its box and shows the noUnCoupon message and the blank
        // spacer; no adapter is made in that case, which is why the font handler checks for null.
        if(unGetCouponList.size()==0){
            canBox.setVisibility(View.GONE);
            noUnCoupon.setVisibility(View.VISIBLE);
            blank.setVisibility(View.VISIBLE);
        }else {
            initUnGetCouponAdapter(unGetCouponList);
        }

        // An empty claimed list only hides its section.
        if(getCouponList.size()==0){
            gotBox.setVisibility(View.GONE);
        }else {
            initGotCouponAdapter(getCouponList);
        }
    }

    private void initGotCouponAdapter(List<GetCouponBean.DataBean.Item2Bean> getCouponList) {
        // Rows use prod_coupon_item; each bind fills the background image, amount, condition,
        // name, date range and summary from the item.
        gotCouponAdapter = new CommonAdapter<GetCouponBean.DataBean.Item2Bean>(context, R.layout.prod_coupon_item, getCouponList) {
            @Override
            protected void convert(ViewHolder holder, final GetCouponBean.DataBean.Item2Bean getItemList, final int position) {
                Picasso.with(context).load(getItemList.getColorImg()).into((ImageView) holder.getView(R.id.prod_coupon_bg));
                holder.setText(R.id.coupon_item_discount,""+ getItemList.getDiscountAmount());
                // Amount text containing 折 hides the currency icon, and any other text shows it;
                // both branches set visibility because row views are reused.
                if(getItemList.getDiscountAmount().contains("折")){
                    holder.setVisible(R.id.coupon_rmb_icon,false);
                }else {
                    holder.setVisible(R.id.coupon_rmb_icon,true);
                }
                holder.setText(R.id.coupon_item_condition,""+ getItemList.getCondition());
                holder.setText(R.id.coupon_item_name, getItemList.getName());

                // A non-empty discount type name shows the badge and fills its background with
                // colorValue; otherwise the badge is hidden.
                if(!getItemList.getDiscountTypeName().equals("")){
                    holder.setVisible(R.id.coupon_discount_name,true);
                    holder.setText(R.id.coupon_discount_name, getItemList.getDiscountTypeName());
                    GradientDrawable myGrad_circle = (GradientDrawable) ((TextView) holder.getView(R.id.coupon_discount_name)).getBackground();
                    // colorValue must be a string Color.parseColor accepts, such as "#RRGGBB", or
                    // binding this row throws IllegalArgumentException.
                    myGrad_circle.setColor(Color.parseColor(getItemList.getColorValue()));
                }else {
                    holder.setVisible(R.id.coupon_discount_name,false);
                }

                SingleLineZoomTextView coupon_item_discount = (SingleLineZoomTextView) holder.getView(R.id.coupon_item_discount);
                SingleLineZoomTextView coupon_item_condition = (SingleLineZoomTextView)holder.getView(R.id.coupon_item_condition);
                TextView coupon_item_name = (TextView)holder.getView(R.id.coupon_item_name);
                TextView coupon_item_section = (TextView)holder.getView(R.id.coupon_item_section);
                // Same rule as the headers: the amount gets 42 dp in pixels plus the offset, and
                // condition, name and dates get their base size plus the offset.
                if(fontSize>-1) {
                    coupon_item_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.dip2px(context,Float.parseFloat("42"))+fontSize);
                    coupon_item_condition.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13+fontSize);
                    coupon_item_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15+fontSize);
                    coupon_item_section.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13+fontSize);
                }

                // Dates are joined as "start - end" exactly as the item returns them.
                holder.setText(R.id.coupon_item_section, getItemList.getDateStart()+ " - "+ getItemList.getDateEnd());

                Button coupon_use_btn = (Button) holder.getView(R.id.coupon_use_btn);
                // Outlined button: the text and a 1 px stroke both take colorValue.
                coupon_use_btn.setTextColor(Color.parseColor(getItemList.getColorValue()));
                GradientDrawable myGrad_circle_0 = (GradientDrawable) coupon_use_btn.getBackground();
                myGrad_circle_0.setStroke(1,Color.parseColor(getItemList.getColorValue()));

                holder.setText(R.id.coupon_item_notice, getItemList.getSummary());
                // Opens SearchResultActivity filtered by this coupon's id and name; this dialog
                // stays open behind it.
                holder.setOnClickListener(R.id.coupon_use_btn, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        Bundle bundle= new Bundle();
                        bundle.putBoolean("isCoupon",true);
                        // position indexes the same list the adapter holds, so this reads the
                        // bound item.
                        bundle.putString("couponid",String.valueOf(getCouponList.get(position).getCouponid()));
                        bundle.putString("name",getCouponList.get(position).getName());

                        intent.putExtras(bundle);
                        intent.setClass(context, SearchResultActivity.class);
                        context.startActivity(intent);
                    }
                });
            }
        };

        gotCouponListView.setAdapter(gotCouponAdapter);
    }

    private void initUnGetCouponAdapter(List<GetCouponBean.DataBean.Item1Bean> unGetCouponList) {

        // Built once; later calls, such as the one from getCoupon after a claim, only notify the
        // adapter so the existing rows rebind with the new isSelect state.
        if (unGetCouponAdapter == null) {
            // Rows use prod_coupon_item2; the button's look and action depend on item.isSelect().
            unGetCouponAdapter = new CommonAdapter<GetCouponBean.DataBean.Item1Bean>(context, R.layout.prod_coupon_item2, unGetCouponList) {
                @Override
                protected void convert(ViewHolder holder, final GetCouponBean.DataBean.Item1Bean item, final int position) {

                    Picasso.with(context).load(item.getColorImg()).into((ImageView) holder.getView(R.id.prod_coupon_bg));

                    // Same currency-icon rule as the claimed list.
                    if(item.getDiscountAmount().contains("折")){
                        holder.setVisible(R.id.coupon_rmb_icon,false);
                    }else {
                        holder.setVisible(R.id.coupon_rmb_icon,true);
                    }

                    SingleLineZoomTextView coupon_item_discount = (SingleLineZoomTextView) holder.getView(R.id.coupon_item_discount);
                    SingleLineZoomTextView coupon_item_condition = (SingleLineZoomTextView)holder.getView(R.id.coupon_item_condition);
                    TextView coupon_item_name = (TextView)holder.getView(R.id.coupon_item_name);
                    TextView coupon_item_section = (TextView)holder.getView(R.id.coupon_item_section);
                    // Same size rule as the claimed rows.
                    if(fontSize>-1) {
                        coupon_item_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.dip2px(context,Float.parseFloat("42"))+fontSize);
                        coupon_item_condition.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13+fontSize);
                        coupon_item_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15+fontSize);
                        coupon_item_section.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13+fontSize);
                    }


                    holder.setText(R.id.coupon_item_discount,""+ item.getDiscountAmount());
                    holder.setText(R.id.coupon_item_condition,""+ item.getCondition());

                    TextView coupon_discount_name = (TextView) holder.getView(R.id.coupon_discount_name);
                    holder.setText(R.id.coupon_item_name, item.getName());
                    // The badge shows only for a non-empty type name, filled with colorValue.
                    if(!item.getDiscountTypeName().equals("")){
                        holder.setVisible(R.id.coupon_discount_name,true);
                        holder.setText(R.id.coupon_discount_name, item.getDiscountTypeName());
                        GradientDrawable myGrad_circle = (GradientDrawable) coupon_discount_name.getBackground();
                        myGrad_circle.setColor(Color.parseColor(item.getColorValue()));
                    }else {
                        holder.setVisible(R.id.coupon_discount_name,false);
                    }

                    holder.setText(R.id.coupon_item_section, item.getDateStart()+" - "+item.getDateEnd());
                    Button coupon_use_btn = (Button) holder.getView(R.id.coupon_use_btn);
                    // On the first bind of each row view, the button's layout text and colors are
                    // saved as tags, so an unclaimed row can restore them after the view was
                    // reused for a claimed one.
                    if (coupon_use_btn.getTag(R.id.coupon_use_btn) == null) {
                        coupon_use_btn.setTag(R.id.coupon_use_btn, coupon_use_btn.getText());
                        coupon_use_btn.setTag(R.id.mark, coupon_use_btn.getTextColors());
                    }
                    GradientDrawable myGrad_circle_0 = (GradientDrawable) coupon_use_btn.getBackground();
                    // Unclaimed look: the button is filled with colorValue; a claimed row
                    // overwrites this with white below.
                    myGrad_circle_0.setColor(Color.parseColor(item.getColorValue()));

                    holder.setText(R.id.coupon_item_notice, item.getSummary());


                    holder.setOnClickListener(R.id.coupon_use_btn, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Unclaimed: request the claim by discount id. Claimed: close the
                            // dialog, then open SearchResultActivity filtered by coupon template
                            // id and name.
                            if(!item.isSelect()){
                                int id = unGetCouponList.get(position).getDiscountid();
                                getCoupon(id,position);
                            }else{
                                Intent intent=new Intent();
                                Bundle bundle= new Bundle();
                                bundle.putBoolean("isCoupon",true);
                                bundle.putInt("couponTemplateId",unGetCouponList.get(position).getCouponTemplateId());
                                bundle.putString("name",unGetCouponList.get(position).getName());

                                intent.putExtras(bundle);
                                intent.setClass(context, SearchResultActivity.class);
                                CouponDialog.this.dismiss();
                                context.startActivity(intent);
                            }

                        }
                    });

                    // Claimed style: "可用商品" text, the mark shown, a white fill with a 1 px
                    // colorValue stroke, and text in colorValue.
                    if(item.isSelect()){
                        Button button = holder.getView(R.id.coupon_use_btn);
                        button.setText("可用商品");
                        holder.setVisible(R.id.mark,true);
                        GradientDrawable myGrad = (GradientDrawable) button.getBackground();
                        myGrad.setColor(Color.parseColor("#ffffff"));
                        myGrad.setStroke(1,Color.parseColor(item.getColorValue()));
                        button.setTextColor(Color.parseColor(item.getColorValue()));

                    }else {
                        // Unclaimed style: restore the saved text and colors, hide the mark and
                        // clear any stroke left from an earlier claimed bind of this view.
                        coupon_use_btn.setText((CharSequence) coupon_use_btn.getTag(R.id.coupon_use_btn));
                        holder.setVisible(R.id.mark,false);
                        myGrad_circle_0.setStroke(0, Color.TRANSPARENT);
                        coupon_use_btn.setTextColor((ColorStateList) coupon_use_btn.getTag(R.id.mark));
                    }
                }
            };
            canGetCouponListView.setAdapter(unGetCouponAdapter);
        }else {
            unGetCouponAdapter.notifyDataSetChanged();
        }


    }

    private void initBind() {
        // The close icon dismisses without other effect.
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponDialog.this.dismiss();
            }
        });
    }

    private void initView() {
        // Ids come from coupon_inner_dialog; an id missing there leaves its field null and fails
        // on first use.
        finger_check_title = (TextView)findViewById(R.id.finger_check_title);
        couponText = (TextView)findViewById(R.id.couponText);
        couponCantUseText = (TextView)findViewById(R.id.couponCantUseText);
        blank = (View) findViewById(R.id.blank);
        close_dialog = (ImageView) findViewById(R.id.close_dialog);
        canBox = (LinearLayout) findViewById(R.id.canBox);
        noUnCoupon = (LinearLayout) findViewById(R.id.noUnCoupon);
        gotBox = (LinearLayout) findViewById(R.id.gotBox);
        canGetCouponListView = (MyListView) findViewById(R.id.canGetCouponListView);
        gotCouponListView = (MyListView) findViewById(R.id.gotCouponListView);
    }

    /**
     * Claims the coupon with this id through the server; the server message is toasted for every
     * reply.
     */
    public void getCoupon(int id, final int position) {
        Request.getInstance().getProdDetailsCoupon(context, id, new CommonCallback() {
            @Override
            public void onSuccess(String data, int stateCode, String msg) throws JSONException, IOException {
                T.showToast(msg);
                // Only stateCode 0 counts as success: the item at position is marked claimed and
                // initUnGetCouponAdapter refreshes the list, turning that row's button into the
                // product link.
                if (stateCode == 0) {
                    unGetCouponList.get(position).setSelect(true);
                    initUnGetCouponAdapter(unGetCouponList);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }
}
