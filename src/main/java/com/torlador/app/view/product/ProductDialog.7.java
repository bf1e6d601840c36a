package com.torlador.app.view.product;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.CouponDialog;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.MyNestedScrollView;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SingleLineZoomTextView;
import com.torlador.app.utils.T;
import com.torlador.app.utils.ToastUtil;
import com.torlador.app.view.common.CartActivity;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.product.bean.GetCouponBean;
import com.torlador.app.view.product.bean.ProductModel;
import com.torlador.app.view.search.SearchResultActivity;
import com.torlador.app.view.user.PriceDown;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.panpf.sketch.SketchImageView;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ProductDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private LinearLayout bagRedContent;
    private SketchImageView bag_share;
    private RelativeLayout bigRedBagBox;
    private LinearLayout category_detail_close;
    private String cateid;
    private ImageView close_noStock;
    private ImageView close_red_bag;
    private LinearLayout countDownBox;
    CouponDialog couponDialog;
    private LinearLayout evaluateBox;
    private ImageView follow_icon;
    private RelativeLayout get_coupon_box;
    private boolean isCountDown;
    private int isRemind;
    private RelativeLayout mask;
    private RelativeLayout mask2;
    private RelativeLayout mask3;
    private ProductModel model;
    private Animation myAnimation_Translate;
    private RelativeLayout noStock_box;
    private int num;
    private TextView prod_a_tab;
    private TextView prod_add_cart_a;
    private Button prod_add_cart_btn;
    private TextView prod_b_tab;
    private SingleLineZoomTextView prod_buy_num;
    private TextView prod_c_tab;
    private RelativeLayout prod_cart_below_btn;
    private TextView prod_cart_num;
    private TextView prod_cart_num2;
    private ImageView prod_close;
    private TextView prod_d_tab;
    private LinearLayout prod_details_box;
    private LinearLayout prod_more_btn;
    private LinearLayout prod_price_down;
    private ImageView prod_right_float;
    private RelativeLayout prod_select_btn;
    private RelativeLayout prod_top_cart;
    private ImageView product_close;
    private LinearLayout recommend_prod_box;
    private RelativeLayout redBagBox;
    private int redBagSeconds;
    private int screenWidth;
    private MyNestedScrollView scrollView_container;
    private TextView select_pro_num;
    private TextView select_prod_stock;
    private TextView select_prod_unit_b;
    private ImageView share_active;
    private ImageView share_active_grey;
    private String shopids;
    private RelativeLayout tv;
    private TextView warn_btn;
    private String pid = "0";
    private List<GetCouponBean.DataBean.Item1Bean> unGetCouponList = new ArrayList<>();
    private List<GetCouponBean.DataBean.Item2Bean> getCouponList = new ArrayList<>();
    private String shopid = "0";
    private boolean thisActivityOn = false;
    private double prodPrice = 0.0;
    private int start = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //商品详情到购物车
        if (requestCode == 17 && resultCode == 1) {
            thisActivityOn = false;
            Intent intent = new Intent();
            intent.setClass(getContext(), CartActivity.class);
            getContext().startActivity(intent);
        }
        if (requestCode == 86 && resultCode == 1) {
            //添加关注
            prodFollow(shopids, prodPrice);
        }
        if (requestCode == 88 && resultCode == 1) {
            // Code 88 reloads the product with the current pid and shopid.
            loadProdData(pid, shopid);
        }
        //活动礼品盒
        if (requestCode == 97 && resultCode == 1) {
            // The isCountDown check keeps a second result from starting another countdown. The
            // gift box stops taking clicks while the countdown runs.
            if (isCountDown == false) {
                redBagBox.setClickable(false);
                countDownBox.setVisibility(View.VISIBLE);
                openCountDown(redBagSeconds, isCountDown);
            }
        }
    }

    public void animSmaller() {
        //构建ObjectAnimator对象//平移动画
        ObjectAnimator translationX = new ObjectAnimator();
        // Integer division: with screenWidth 1080 the box moves 440 px right and 180 px down while
        // scaling to 0. animBiger plays the same path in reverse.
        translationX = ObjectAnimator.ofFloat(noStock_box, "translationX", 0, screenWidth / 2 - 100);
        //平移动画
        ObjectAnimator translationY = new ObjectAnimator();
        translationY = ObjectAnimator.ofFloat(noStock_box, "translationY", 0, 180);
        //x轴方向拉伸
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(noStock_box, "scaleX", 1, 0);
        //y轴方向拉伸
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(noStock_box, "scaleY", 1, 0);
        //动画集
        AnimatorSet ani2 = new AnimatorSet();
        ani2.playTogether(translationX, translationY, scaleX, scaleY);
        ani2.setDuration(600);
        ani2.start();
        // The mask is hidden at once, without waiting 600 ms for the animation to end.
        mask2.setVisibility(View.GONE);
        // The listener is added after start(), but it still gets the end callback, which comes 600
        // ms later on this thread.
        ani2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At scale 0 the box is invisible but still laid out. Setting GONE removes it from
                // touch handling.
                noStock_box.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void animBiger() {
        // The box must be VISIBLE before the animation starts, or the growth would not be seen.
        noStock_box.setVisibility(View.VISIBLE);
        //构建ObjectAnimator对象//平移动画
        ObjectAnimator translationX = new ObjectAnimator();
        translationX = ObjectAnimator.ofFloat(noStock_box, "translationX", screenWidth / 2 - 100, 0);
        //平移动画
        ObjectAnimator translationY = new ObjectAnimator();
        translationY = ObjectAnimator.ofFloat(noStock_box, "translationY", 180, 0);
        //x轴方向拉伸
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(noStock_box, "scaleX", 0, 1);
        //y轴方向拉伸
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(noStock_box, "scaleY", 0, 1);
        //动画集
        AnimatorSet ani2 = new AnimatorSet();
        ani2.playTogether(translationX, translationY, scaleX, scaleY);
        ani2.setDuration(600);
        ani2.start();
        mask2.setVisibility(View.VISIBLE);
    }


    /**
     * 设置商品到货提醒
     */
    private void setProdArrive() {
        // isRemind is sent as it is now, and the server answer decides the new state. Any
        // errorCode other than 0 leaves the labels and isRemind unchanged.
        Request.getInstance().setProdRemind(getContext(), pid, isRemind, new CommonCallback() {
            @Override
            public void onSuccess(String response, int errorCode, String errorMsg) throws JSONException, IOException {
                if (errorCode == 0) {
                    JSONObject json = new JSONObject(response);
                    int result = json.getInt("data");
                    // The toast shows for both results, not only when a reminder is set.
                    T.showToast("设置成功");
                    // A data value of 1 means the reminder is now set. isRemind becomes 0, so the
                    // next tap sends the opposite request. Every other value is treated as unset.
                    if (result == 1) {
                        isRemind = 0;
                        warn_btn.setText("已设置到货提醒");
                        prod_add_cart_btn.setText("已设置到货提醒");
                    } else {
                        isRemind = 1;
                        warn_btn.setText("到货提醒");
                        prod_add_cart_btn.setText("到货提醒");
                    }
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    /**
     * 商品添加关注
     */
    private void prodFollow(String shopids, double prodPrice) {
        Request.getInstance().addFollowsForProd(getContext(), shopids, prodPrice, new CommonCallback() {
            @Override
            public void onSuccess(String response, int errorCode, String errorMsg) throws JSONException, IOException {
                Log.e("添加关注", response);
                if (errorCode == 0) {
                    JSONObject json = new JSONObject(response);
                    boolean result = json.getJSONObject("data").getBoolean("status");
                    ToastUtil.showToast(getContext(), errorMsg);
                    if (result) {
                        follow_icon.setImageResource(R.drawable.follow_prod_on);
                    } else {
                        follow_icon.setImageResource(R.drawable.follow_prod_un);
                    }
                } else if (errorCode == -99) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), Login.class);
                    getActivity().startActivityForResult(intent, 86);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prod_cart_below_btn:
            case R.id.prod_top_cart:
                // This is cleared before every screen that leaves the dialog.
                thisActivityOn = false;
                // A missing LOGIN key and a false LOGIN value both go to Login with code 17. The
                // default true is never read, because contains() has already been checked.
                if (SPUtils.getInstance().contains("LOGIN")) {
                    if ((boolean) SPUtils.getInstance().get("LOGIN", true)) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), CartActivity.class);
                        getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), Login.class);
                        getActivity().startActivityForResult(intent, 17);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), Login.class);
                    getActivity().startActivityForResult(intent, 17);
                }
                break;
            //点击右侧浮窗
            case R.id.prod_right_float:
                animBiger();
                break;
            //取消无货弹框
            case R.id.close_noStock:
            case R.id.mask2:
                animSmaller();
                break;
            //点击活动礼品盒
            case R.id.share_active:
                // The coloured and grey gift icons make the same call.
                getRedBagData(false);
                break;
            case R.id.share_active_grey:
                getRedBagData(false);
                break;
            case R.id.close_red_bag:
                bigRedBagBox.setVisibility(View.GONE);
                mask3.setVisibility(View.GONE);
                bagRedContent.setVisibility(View.GONE);
                bag_share.setVisibility(View.GONE);
                break;
            case R.id.prod_select_btn:
                tv.setVisibility(View.VISIBLE);
                // This slides the panel up from one parent height below its place to its place,
                // over 400 ms. tv must be VISIBLE first for the slide to be seen.
                myAnimation_Translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                myAnimation_Translate.setDuration(400);
                myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));
                // Only one of the two add-to-cart controls takes clicks at a time. The panel
                // button is active while the panel is open. The mask and cancel cases swap this
                // back.
                prod_add_cart_a.setClickable(false);
                prod_add_cart_btn.setClickable(true);
                tv.startAnimation(myAnimation_Translate);
                mask.setVisibility(View.VISIBLE);
                break;
            case R.id.warn_btn:
                Log.e("isRemind", "avxc" + isRemind);
                setProdArrive();
                break;
            case R.id.get_coupon_box:
                couponDialog = new CouponDialog(getContext(), getCouponList, unGetCouponList);
                couponDialog.show();
                break;
            case R.id.category_detail_close:
            case R.id.prod_close:
            case R.id.product_close:
                // Result code 49 is set on the host activity before the sheet closes.
                getActivity().setResult(49);
                dismiss();
                break;
            case R.id.prod_price_down:
                // An empty token opens Login without a request code, so nothing here reacts when
                // it returns.
                if (SPUtils.getInstance().get("token", "").equals("")) {
                    startActivity(new Intent(getContext(), Login.class));
                } else {
                    Intent intent = new Intent(getContext(), PriceDown.class);
                    intent.putExtra("price", prodPrice);
                    // parseInt throws NumberFormatException if shopids is null or not a plain
                    // integer.
                    intent.putExtra("shopid", Integer.parseInt(shopids));
                    startActivity(intent);
                }
                break;
            case R.id.prod_more_btn:
                thisActivityOn = false;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("cateid", cateid);
                intent.putExtras(bundle);
                intent.setClass(getContext(), SearchResultActivity.class);
                startActivity(intent);
                break;
            case R.id.mask:
                myAnimation_Translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f);
                myAnimation_Translate.setDuration(1000);
                myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));
                tv.startAnimation(myAnimation_Translate);
                // tv is set GONE right after the slide-down starts. The mask stays 300 ms longer,
                // so taps during the exit still land on it.
                tv.setVisibility(View.GONE);
                prod_add_cart_a.setClickable(true);
                prod_add_cart_btn.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mask.setVisibility(View.GONE);
                    }
                }, 300);
                break;
            case R.id.prod_buy_select_cancel:
                tv.setVisibility(View.GONE);
                myAnimation_Translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f);
                myAnimation_Translate.setDuration(1000);
                myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));
                tv.startAnimation(myAnimation_Translate);
                tv.setVisibility(View.GONE);
                prod_add_cart_a.setClickable(true);
                prod_add_cart_btn.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mask.setVisibility(View.GONE);
                        // 重置购买数量
                        num = 1;
                        if (model.getIsStepByMaxWeight() == 1) {
                            // In weight mode, stock is quantity × maxWeight grams. For example, 5
                            // × 500 shows "库存：2500g".
                            select_prod_stock.setText("库存：" + model.getQuantity() * model.getMaxWeight() + "g");
                            select_prod_unit_b.setText("购买数量：(g)");
                            if (model.getQuantity() <= 0) {
                                select_pro_num.setText("已选：0 g");
                                // The factor 0 always yields "0g" when out of stock. In stock, one
                                // step is maxWeight grams, for example "500g".
                                prod_buy_num.setText((int) (num * model.getMaxWeight()) * 0 + "g");
                            } else {
                                prod_buy_num.setText((int) (num * model.getMaxWeight()) * 1 + "g");
                                select_pro_num.setText("已选：" + (int) (model.getMaxWeight() * 1.0) + "g");
                            }
                        } else {
                            select_prod_stock.setText("库存：" + model.getQuantity() + model.getUnit());
                            select_prod_unit_b.setText("购买数量：(" + model.getUnit() + ")");
                            // In unit mode, the count is 0 when out of stock and 1 otherwise, with
                            // the product unit appended.
                            if (model.getQuantity() <= 0) {
                                select_pro_num.setText("已选：0" + model.getUnit());
                                prod_buy_num.setText("0");
                            } else {
                                select_pro_num.setText("已选：1" + model.getUnit());
                                prod_buy_num.setText("1");
                            }
                        }
                    }
                }, 300);
                break;
            case R.id.prod_a_tab:
                // Posting delays the scroll until the view has laid out, so getTop() values are
                // current.
                scrollView_container.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView_container.scrollTo(0, 1);
                    }
                });
                break;
            case R.id.prod_b_tab:
                scrollView_container.post(new Runnable() {
                    @Override
                    public void run() {
                        // The 250 px offset keeps the target section below the area above it
                        // rather than at the very top.
                        scrollView_container.scrollTo(0, prod_details_box.getTop() - 250);
                    }
                });
                break;
            case R.id.prod_c_tab:
                scrollView_container.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView_container.scrollTo(0, recommend_prod_box.getTop() - 250);
                    }
                });
                break;
            case R.id.prod_d_tab:
                scrollView_container.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView_container.scrollTo(0, evaluateBox.getTop() - 250);
                    }
                });
                break;
        }
    }

    private void addCartNum() {
        prod_cart_num2.setVisibility(View.VISIBLE);
        prod_cart_num.setVisibility(View.VISIBLE);
        // Both badges show the same stored count, which defaults to 0. Both are made visible even
        // when the count is 0.
        prod_cart_num2.setText("" + SPUtils.getInstance().get("shoppingcart_count", 0));
        prod_cart_num.setText("" + SPUtils.getInstance().get("shoppingcart_count", 0));
    }
}
