/*
 * Shows one category of coupons in a list, chosen by an integer type: 0 for usable coupons, 1 and
 * 2 for the two inactive kinds. onCreateView inflates the layout, reads the saved font offset and
 * converts the base dp sizes to pixels. onActivityCreated then finds the views, switches between
 * the list and an empty-state panel, and attaches the inner adapter. The adapter styles each row
 * from the fragment's type and fontSize fields. A font-size event on the RxBus re-reads the offset
 * and redraws every row. Tapping a usable coupon opens SearchResultActivity with that coupon's id.
 */
package com.torlador.app.view.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SingleLineZoomTextView;
import com.torlador.app.utils.StringUtils;
import com.torlador.app.view.search.SearchResultActivity;
import com.torlador.app.view.user.bean.CouponModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import rx.functions.Action1;

public class CouponFragment extends RxFragment {

    /**
     * Replaced by the list passed to the two-argument constructor; stays an empty list when the
     * framework uses the no-argument constructor.
     */
    private List<CouponModel> couponModelList = new ArrayList<>();
    private int type;
    private String token;
    private ListView coupon_listview;
    private LinearLayout coupon_empty;
    private TextView coupon_item_name;
    private LinearLayout coupon_item_bg;
    /**
     * Public scratch lists that are cleared and refilled on every tap of a usable coupon, so they
     * only ever hold the ids of the last coupon tapped.
     */
    public List<Integer> thisCateIds = new ArrayList<>();
    public List<Integer> thisShopIds = new ArrayList<>();
    private MyAdaper myAdapter;
    /**
     * fontSize is a pixel offset added to each base size; -1 means no offset, and any value above
     * -1 (0 included) makes getView set the sizes explicitly. The other fields are base sizes
     * converted from dp to pixels.
     */
    private float fontSize,fontSize_14,fontSize_15,fontSize_12,fontSize_18,fontSize_42;
    /**
     * Passes state through a constructor instead of arguments. A fragment the system recreates
     * through the no-argument constructor comes back with type 0 and an empty list, so it shows
     * the empty panel.
     */
    @SuppressLint("ValidFragment")
    public CouponFragment(int type, List<CouponModel> couponModelList) {
        this.type = type;
        this.couponModelList = couponModelList;
    }

    public CouponFragment(){}
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with no parent, so layout parameters from the container are not
        // applied to the root.
        View view = inflater.inflate(R.layout.coupon_fragment, null);
        // The subscription ends when the view is destroyed, so the callback never touches the
        // adapter of a destroyed view. Each event re-reads the stored offset and redraws the rows
        // so visible coupons pick up the new size.
        RxBus.Companion.getDefault().toObservable(ControllFontSizeEvent.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
                        myAdapter.notifyDataSetChanged();
                    }
                });
        // Read once here as well, so the first pass of getView uses the stored setting before any
        // event arrives.
        fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
        // Example: on a screen with density 2, and assuming dip2px scales by density, 42dp becomes
        // 84px; with a saved offset of 4 the discount text is set to 88px.
        fontSize_14 = Common.dip2px(getContext(),Float.parseFloat("14"));
        fontSize_15 = Common.dip2px(getContext(),Float.parseFloat("15"));
        fontSize_12 = Common.dip2px(getContext(),Float.parseFloat("12"));
        fontSize_18 = Common.dip2px(getContext(),Float.parseFloat("18"));
        fontSize_42 = Common.dip2px(getContext(),Float.parseFloat("42"));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has returned the view, so getView() is non-null here; these
        // look-ups would fail if done before the view existed.
        coupon_empty = ((LinearLayout) getView().findViewById(R.id.coupon_empty));
        coupon_listview = ((ListView) getView().findViewById(R.id.coupon_listview));
        coupon_item_name = ((TextView) getView().findViewById(R.id.coupon_item_name));
        coupon_item_bg = ((LinearLayout) getView().findViewById(R.id.coupon_item_bg));
        // An empty list hides the ListView and shows the empty panel with a message chosen by
        // type; a type outside 0 to 2 leaves the panel's text as the layout defines it.
        if (couponModelList.size() == 0) {
            coupon_listview.setVisibility(View.GONE);
            coupon_empty.setVisibility(View.VISIBLE);
            switch (type) {
                case 0:
                    coupon_item_name.setText("您还没有未使用的优惠券");
                    break;
                case 1:
                    coupon_item_name.setText("您还没有使用过的优惠券");
                    break;
                case 2:
                    coupon_item_name.setText("您还没有已过期的优惠券");
                    break;
            }
        } else {
            coupon_listview.setVisibility(View.VISIBLE);
            coupon_empty.setVisibility(View.GONE);
        }
        // The adapter is created even for an empty list, so later font events always have a
        // non-null adapter to notify once this method has run.
        myAdapter = new MyAdaper(getContext(), couponModelList, type);
        coupon_listview.setAdapter(myAdapter);
    }

    /**
     * Binds CouponModel rows with the view-holder pattern, so find-view look-ups run only when a
     * row is first inflated. It reads the enclosing fragment's fontSize and writes its id lists.
     */
    class MyAdaper extends BaseAdapter {
        private List<CouponModel> couponModelList;
        private Context context;
        private int type;

        public MyAdaper(Context context, List<CouponModel> couponModelList, int type) {
            this.context = context;
            this.type = type;
            this.couponModelList = couponModelList;
        }

        @Override
        public int getCount() {
            return couponModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return couponModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A null convertView means a new row: inflate it, cache its children in a holder and
            // store that holder as the tag. A recycled row reuses its tag, so everything a row
            // shows must be reset below on each bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.coupon_item, null);
                holder.arrow_icon_view = (ImageView)convertView.findViewById(R.id.arrow_icon_view);
                holder.click_show_details_btn_view = (RelativeLayout)convertView.findViewById(R.id.click_show_details_btn_view);
                holder.coupon_item_bg = (LinearLayout) convertView.findViewById(R.id.coupon_item_bg);
                holder.coupon_item_name = ((TextView) convertView.findViewById(R.id.coupon_item_name));
                holder.coupon_item_discount = ((SingleLineZoomTextView) convertView.findViewById(R.id.coupon_item_discount));
                holder.coupon_item_timer = ((TextView) convertView.findViewById(R.id.coupon_item_timer));
                holder.coupon_item_section = ((TextView) convertView.findViewById(R.id.coupon_item_section));
                holder.coupon_item_use_btn = ((RelativeLayout) convertView.findViewById(R.id.coupon_item_use_btn));
                holder.coupon_item_notice = ((TextView) convertView.findViewById(R.id.coupon_item_notice));
                holder.coupon_item_state = ((ImageView) convertView.findViewById(R.id.coupon_item_state));
                holder.coupon_rule_view = ((TextView) convertView.findViewById(R.id.coupon_rule_view));
                holder.coupon_icon = (LinearLayout) convertView.findViewById(R.id.coupon_icon);
                holder.coupon_use_btn = ((TextView) convertView.findViewById(R.id.coupon_use_btn));
                holder.coupon_item = ((LinearLayout) convertView.findViewById(R.id.coupon_item));
                holder.coupon_item_box = ((LinearLayout) convertView.findViewById(R.id.coupon_item_box));
                holder.coupon_ze_icon = ((TextView) convertView.findViewById(R.id.coupon_ze_icon));
                holder.coupon_rmb_icon = ((TextView) convertView.findViewById(R.id.coupon_rmb_icon));
                holder.coupon_item_condition = ((TextView) convertView.findViewById(R.id.coupon_item_condition));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CouponModel couponModel = couponModelList.get(position);
            // With the default -1 these sizes are left as the layout sets them. Otherwise each
            // size becomes base plus offset, e.g. a 30px name base plus an offset of 2 gives 32px.
            if (fontSize > -1) {
                holder.coupon_rmb_icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_18 + fontSize);
                holder.coupon_item_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_42 + fontSize);
                holder.coupon_item_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
                holder.coupon_item_section.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            }
            // Inactive coupons are greyed out with #d3d3d3, show a state stamp (one image for type
            // 1, another for type 2) and hide the coupon icon. type is fixed per adapter, so
            // recycled rows never mix the two styles.
            if (type == 1 || type == 2) {
                holder.coupon_item_bg.setBackgroundResource(R.drawable.coupons_icon_bj_invalid);
                holder.coupon_item.setBackgroundResource(R.color.a);
                holder.coupon_item_name.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_item_discount.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_item_section.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_item_notice.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_item_section.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_item_condition.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_item_state.setVisibility(View.VISIBLE);
                if (type == 1) {
                    holder.coupon_item_state.setImageResource(R.drawable.coupons_icon_sy);
                } else {
                    holder.coupon_item_state.setImageResource(R.drawable.coupons_icon_gq);
                }
                holder.coupon_ze_icon.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_rmb_icon.setTextColor(Color.parseColor("#d3d3d3"));
                holder.coupon_icon.setVisibility(View.GONE);
            }
            // Only usable coupons get the coloured background, the use button and the day tip
            // text.
            if (type == 0) {
                holder.coupon_item_bg.setBackgroundResource(R.drawable.coupons_icon_bg_bl);
                holder.coupon_use_btn.setVisibility(View.VISIBLE);
                holder.coupon_item_timer.setText(couponModel.getDayTips());
            }

            // An amount of exactly 0.0 switches the row to the amount_scale value with
            // coupon_ze_icon shown. Any other amount is shown with coupon_rmb_icon, and both
            // visibilities are set in each branch so recycled rows don't keep the other state.
            if (couponModel.getAmount() == 0.0) {
                holder.coupon_item_discount.setText(couponModel.getAmount_scale() + "");
                holder.coupon_rmb_icon.setVisibility(View.GONE);
                holder.coupon_ze_icon.setVisibility(View.VISIBLE);
            } else {
                holder.coupon_item_discount.setText(couponModel.getAmount() + "");
                holder.coupon_rmb_icon.setVisibility(View.VISIBLE);
                holder.coupon_ze_icon.setVisibility(View.GONE);
            }
            holder.coupon_item_condition.setText(couponModel.getCondition());
            holder.coupon_item_name.setText(couponModel.getName());
            holder.coupon_item_section.setText(couponModel.getExpireddate());
            // The click listener is set again on every bind, so a recycled row always opens the
            // coupon it now shows; rows of other types get no listener.
            if (type == 0) {
                holder.coupon_item_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing first keeps ids from a previously tapped coupon out of the
                        // lists; an element that throws JSONException is logged and skipped.
                        thisCateIds.clear();
                        thisShopIds.clear();
                        if (couponModel.getCateIds().length() > 0) {
                            for (int i = 0; i < couponModel.getCateIds().length(); i++) {
                                try {
                                    thisCateIds.add((int) couponModel.getCateIds().get(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            StringUtils.listToString2(thisCateIds);
                        }
                        if (couponModel.getShopIds().length() > 0) {
                            for (int i = 0; i < couponModel.getShopIds().length(); i++) {
                                try {
                                    thisShopIds.add((int) couponModel.getShopIds().get(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            StringUtils.listToString2(thisShopIds);
                        }
                        // The search screen receives only the isCoupon flag and the coupon id as a
                        // string; the collected id lists are not put into the intent.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isCoupon", true);
                        bundle.putString("couponid", String.valueOf(couponModel.getId()));
                        intent.putExtras(bundle);
                        intent.setClass(context, SearchResultActivity.class);
                        context.startActivity(intent);
                    }
                });
            }
            // A non-empty rule string is rendered as HTML and its toggle shown. An empty string
            // hides the toggle with INVISIBLE, which keeps its space in the layout, and clears the
            // old text left from a recycled row.
            if(!couponModel.getIntosStr().equals("")){
                holder.click_show_details_btn_view.setVisibility(View.VISIBLE);
                holder.coupon_rule_view.setText(Html.fromHtml(couponModel.getIntosStr()));
            }else{
                holder.click_show_details_btn_view.setVisibility(View.INVISIBLE);
                holder.coupon_rule_view.setText("");
            }
            // Toggles the rule text and flips the arrow image. Any state other than VISIBLE counts
            // as hidden, so the first tap on a row whose rules start GONE or INVISIBLE expands
            // them.
            holder.click_show_details_btn_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(holder.coupon_rule_view.getVisibility() != View.VISIBLE){
                        holder.coupon_rule_view.setVisibility(View.VISIBLE);
                        holder.arrow_icon_view.setImageResource(R.drawable.arrow_up_gray);
                    }else{
                        holder.coupon_rule_view.setVisibility(View.GONE);
                        holder.arrow_icon_view.setImageResource(R.drawable.arrow_dwon);
                    }
                }
            });
            // A summary equal to the literal text "null" is shown as a single space instead of
            // that word.
            if (couponModel.getSummary().equals("null")) {
                holder.coupon_item_notice.setText(" ");
            } else {
                holder.coupon_item_notice.setText(couponModel.getSummary());
            }
            return convertView;
        }

        /**
         * Holds the child views of one inflated row and is stored as its tag, so rebinding a
         * recycled row needs no view look-ups.
         */
        class ViewHolder {
            LinearLayout coupon_item_bg;
            TextView coupon_item_condition;
            TextView coupon_rmb_icon;
            SingleLineZoomTextView coupon_item_discount;
            TextView coupon_item_name;
            TextView coupon_ze_icon;
            TextView coupon_item_timer;
            TextView coupon_item_section;
            RelativeLayout coupon_item_use_btn;
            TextView coupon_item_notice;
            ImageView coupon_item_state;
            TextView coupon_rule_view;
            ImageView arrow_icon_view;
            RelativeLayout click_show_details_btn_view;
            LinearLayout coupon_icon;
            TextView coupon_use_btn;
            LinearLayout coupon_item;
            LinearLayout coupon_item_box;
        }

    }
}
