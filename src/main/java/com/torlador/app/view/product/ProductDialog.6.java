package com.torlador.app.view.product;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.utils.MyNestedScrollView;
import com.torlador.app.utils.RecyclableImageView;
import java.util.ArrayList;
import java.util.List;

/**
 * Lint's ValidFragment check is suppressed for this class. Every control registered in eventBind
 * reports its clicks to this fragment's onClick.
 */
@SuppressLint("ValidFragment")
public class ProductDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private ImageView share_active,prod_close,defaut_img,product_close,close_red_bag,product_pop_close,prod_right_float,close_noStock;
    private RelativeLayout prod_top_cart,prod_cart_below_btn,category_detail_title,get_coupon_box;
    private LinearLayout prod_details_box,category_detail_close,prod_price_down,evaluateBox;
    private LinearLayout noStock_box ;
    private TextView  warn_btn,prod_add_cart_a;
    private RelativeLayout tv,mask,mask2;
    private  MyNestedScrollView scrollView_container;
    private View head_bg;
    private RelativeLayout prod_select_btn;
    private ViewPager details_autoPlay ;
    private List<View> views;
    private List<ImageView> dot_list = new ArrayList<>();
    /**
     * Index 0 is the drawable for an unselected dot and index 1 for the selected one, as used in
     * onPageSelected.
     */
    private int[] index_dot = { R.drawable.white_pt,R.drawable.blue_pt };
    private TextView pagerCount,pagerTotal;
    private LinearLayout recommend_prod_box;
    /**
     * Rebuilt on each handlerProdImg call. The click handlers read the field, so they act on the
     * newest play button.
     */
    ImageView playerBtn;
    private StandardGSYVideoPlayer standardGSYVideoPlayer;
    private TextView tv_select_input,footer_bar_cart,footer_bar_cart2;
    private  String videoUrl;
    private   OrientationUtils orientationUtils;
    private  boolean isVideo;
    private TextView prod_a_tab, prod_b_tab,prod_c_tab,prod_d_tab;
    private Button prod_add_cart_btn;
    private Button arrival_btn;
    private LinearLayout tab;
    private LinearLayout prod_more_btn;
    private RecyclerView coupon_recview;
    private LinearLayout prod_follow;
    RecyclableImageView recyclableImageView;

    /**
     * Holds the last vertical scroll offset reported by the scroll listener.
     */
    private int ttt = 0;
    boolean isPause = false;
    boolean isPlay=true;

    /**
     * Fills the image pager with one page per URL and resets the counter to "1" of the list size.
     * For example, 4 images show "1" and "/4", and an empty list shows "/0". When isVideo is set,
     * page 0 becomes a video page instead of a plain image.
     */
    private void handlerProdImg(List<String> imgs){
        pagerCount.setText("1");
        pagerTotal.setText("/"+imgs.size());
        views = new ArrayList<>();
        dot_list = new ArrayList<>();
        for(int i=0;i<imgs.size();i++){
            if (isVideo && i == 0){
                // Children stack in addView order: player, exit label, cover image, play button.
                // The cover hides the player and the exit label until play is pressed.
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams relativeLayout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                relativeLayout.setGravity(Gravity.CENTER);
                relativeLayout.setLayoutParams(relativeLayout_params);
                standardGSYVideoPlayer = new StandardGSYVideoPlayer(getContext());
                RelativeLayout.LayoutParams standardGSYVideoPlayer_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                standardGSYVideoPlayer.setLayoutParams(standardGSYVideoPlayer_params);
                orientationUtils = new OrientationUtils(getActivity(),standardGSYVideoPlayer);
                // Rotation stays off until the video is prepared, and onPrepared turns it back on.
                orientationUtils.setEnable(false);

                GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
                TextView backText = new TextView(getContext());//设置退出视频
                gsyVideoOption.setIsTouchWiget(true)
                        .setRotateViewAuto(false)
                        .setLockLand(false)
                        .setAutoFullWithSize(true)
                        .setThumbPlay(false)
                        .setDismissControlTime(2500)
                        .setShowFullAnimation(false)
                        .setEnlargeImageRes(R.drawable.fullicon)
                        .setNeedLockFull(true)
                        .setUrl(videoUrl).setCacheWithPlay(false)
                        .setVideoAllCallBack(new GSYSampleCallBack() {
                            @Override
                            public void onPrepared(String url, Object... objects) {
                                super.onPrepared(url, objects);
                                //开始播放了才能旋转和全屏
                                orientationUtils.setEnable(true);
                                isPlay = true;
                            }
                            @Override
                            public void onQuitFullscreen(String url, Object... objects) {
                                super.onQuitFullscreen(url, objects);
                                Debuger.printfError("***** onQuitFullscreen **** " + objects[0]);//title
                                Debuger.printfError("***** onQuitFullscreen **** " + objects[1]);//当前非全屏player
                                if (orientationUtils != null) {
                                    orientationUtils.backToProtVideo();
                                }
                            }
                        }).setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean lock) {
                        if (orientationUtils != null) {
                            // While the screen is locked, rotation is disabled so the lock holds
                            // the current orientation.
                            orientationUtils.setEnable(!lock);
                        }
                    }
                }).build(standardGSYVideoPlayer);

                standardGSYVideoPlayer.setBackgroundResource(R.color.heise);
                // The player's own back button is hidden, and the exit label added below takes its
                // role.
                standardGSYVideoPlayer.getBackButton().setVisibility(View.GONE);
                standardGSYVideoPlayer.getCurrentPlayer().setBackgroundResource(R.color.heise);
                standardGSYVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Orientation is resolved first, then the player switches to fullscreen.
                        orientationUtils.resolveByClick();
                        //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                        standardGSYVideoPlayer.startWindowFullscreen(getContext(), true, true);
                    }
                });
                relativeLayout.addView(standardGSYVideoPlayer);
                RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                textViewParams.setMargins(0,0,20,100);
                backText.setLayoutParams(textViewParams);
                backText.setPadding(8,4,8,4);
                backText.setText("退出视频");
                backText.setTextSize(12f);
                backText.setTextColor(Color.parseColor("#ffffff"));
                backText.setBackgroundResource(R.drawable.radius_10_white);
                backText.setGravity(Gravity.CENTER);
                backText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This reverses the play button's handler: the player is hidden and
                        // paused, the cover and play button return, and the dark icon variants
                        // come back.
                        standardGSYVideoPlayer.setVisibility(View.GONE);
                        standardGSYVideoPlayer.getCurrentPlayer().onVideoPause();
                        recyclableImageView.setVisibility(View.VISIBLE);
                        playerBtn.setVisibility(View.VISIBLE);
                        prod_close.setImageResource(R.drawable.back_black_icon);
                        footer_bar_cart2.setBackgroundResource(R.drawable.cart_unactive);
                    }
                });
                relativeLayout.addView(backText);
                recyclableImageView = new RecyclableImageView(getContext());
                recyclableImageView.setBackgroundResource(R.color.white);
                // The cover shares the player's MATCH_PARENT params, so it covers the whole page.
                recyclableImageView.setLayoutParams(relativeLayout_params);
                Picasso.with(getContext()).load(imgs.get(i)).into(recyclableImageView);
                relativeLayout.addView(recyclableImageView);
                playerBtn = new ImageView(getContext());
                // The play button is 160 by 160 pixels and centred over the cover.
                RelativeLayout.LayoutParams playerBtnLayout_params = new RelativeLayout.LayoutParams(160,160);
                playerBtnLayout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
                playerBtn.setLayoutParams(playerBtnLayout_params);
                playerBtn.setImageResource(R.drawable.playerbtn_icon);
                relativeLayout.addView(playerBtn);
                playerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback starts on the current player. The close and cart icons switch
                        // to white variants over the dark video background.
                        standardGSYVideoPlayer.getCurrentPlayer().startPlayLogic();
                        playerBtn.setVisibility(View.GONE);
                        standardGSYVideoPlayer.setVisibility(View.VISIBLE);
                        recyclableImageView.setVisibility(View.GONE);
                        prod_close.setImageResource(R.drawable.back_white_icon);
                        footer_bar_cart2.setBackgroundResource(R.drawable.cart_white);
                    }
                });
                views.add( relativeLayout);
            }else{
                RecyclableImageView prod_img_view = new RecyclableImageView(getContext());
                Picasso.with(getContext()).load(imgs.get(i)).into(prod_img_view);
                views.add(prod_img_view);
            }
        }
        // Keeps up to two pages on each side alive, so the video page survives while the current
        // page is one or two steps away.
        details_autoPlay.setOffscreenPageLimit(2);
        details_autoPlay.setCurrentItem(0);
        // Marks the first dot as selected when dots exist.
        if (dot_list.size() != 0){
            ImageView default_dot =  dot_list.get(0);
            default_dot.setImageResource(index_dot[1]);
        }

        details_autoPlay.setAdapter(new DetailPageViewAdapter(getContext(),views,imgs));

        details_autoPlay.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                if (dot_list.size() != 0){
                    for (int j =0;j<dot_list.size();j++){
                        ImageView dot = dot_list.get(j);
                        // Only the dot at the selected index gets the selected drawable, and all
                        // others revert.
                        dot.setImageResource(i == j?index_dot[1]:index_dot[0]);
                    }
                    // The default image is hidden only after the first page change, and only when
                    // dots exist.
                    if (defaut_img.getVisibility() == View.VISIBLE){
                        defaut_img.setVisibility(View.INVISIBLE);
                    }
                }
                // The ViewPager index is 0-based, so index 2 shows "3".
                pagerCount.setText((i+1)+"");
                // Any page change pauses the video, including a return to page 0, so playback
                // resumes only from the player's own controls.
                if (isVideo){
                    standardGSYVideoPlayer.getCurrentPlayer().onVideoPause();
                    isPause = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });
    }


    private void eventBind(){
        // Being clickable, the tab bar consumes its own touches, so they don't reach the content
        // below it.
        tab.setClickable(true);
        close_red_bag.setOnClickListener(this);
        prod_follow.setOnClickListener(this);
        prod_price_down.setOnClickListener(this);
        warn_btn.setOnClickListener(this);
        arrival_btn.setOnClickListener(this);
        prod_more_btn.setOnClickListener(this);
        mask2.setOnClickListener(this);
        prod_right_float.setOnClickListener(this);
        close_noStock.setOnClickListener(this);
        tv.setOnClickListener(this);
        noStock_box.setOnClickListener(this);
        category_detail_close.setOnClickListener(this);
        share_active.setOnClickListener(this);
        prod_add_cart_a.setOnClickListener(this);
        prod_add_cart_btn.setOnClickListener(this);
        prod_close.setOnClickListener(this);
        product_close.setOnClickListener(this);
        prod_a_tab.setOnClickListener(this);
        prod_b_tab.setOnClickListener(this);
        prod_c_tab.setOnClickListener(this);
        prod_d_tab.setOnClickListener(this);
        prod_top_cart.setOnClickListener(this);
        prod_cart_below_btn.setOnClickListener(this);
        get_coupon_box.setOnClickListener(this);
        coupon_recview.setOnClickListener(this);
        product_pop_close.setOnClickListener(this);
        mask.setOnClickListener(this);
        prod_select_btn.setOnClickListener(this);

        // mutate() gives each view its own drawable state, so the alpha changes don't affect other
        // views using the same background resource. The later setAlpha calls in the scroll
        // listener act on these mutated instances.
        category_detail_title.getBackground().mutate().setAlpha(0);
        prod_a_tab.getBackground().mutate().setAlpha(0);
        prod_b_tab.getBackground().mutate().setAlpha(0);
        // An alpha of 0 makes the text fully transparent, so the RGB part has no visible effect.
        // The scroll listener later sets the real grey.
        prod_b_tab.setTextColor(Color.argb(0,0,255,0));

        prod_c_tab.getBackground().mutate().setAlpha(0);
        prod_d_tab.getBackground().mutate().setAlpha(0);
        head_bg.getBackground().mutate().setAlpha(0);
        tab.getBackground().mutate().setAlpha(0);
        prod_c_tab.setTextColor(Color.argb(0,0,255,0));
        prod_d_tab.setTextColor(Color.argb(0,0,255,0));
        tv_select_input.setTextColor(Color.argb(0,0,255,0));
        // View.setOnScrollChangeListener exists only from API 23. Below that the header stays
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView_container.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // ttt is updated on every scroll before the early return below.
                    ttt = scrollY;
                    // Header and tabs fade in over the first 200px of scrolling
                    if (scrollY < 200){
                        // Maps 0 to 200px of scroll onto alpha 0 to 255. For example, scrollY 100
                        // gives 127.5, truncated to 127.
                        int alpha = (int) (new Float(scrollY)/new Float(200)*255);
                        // At the top, everything is fully transparent and the tabs stop taking
                        // clicks. The return also skips the tab selection below.
                        if (alpha <= 0){
                            tab.getBackground().setAlpha(0);
                            category_detail_title.getBackground().setAlpha(0);
                            prod_a_tab.getBackground().setAlpha(0);
                            prod_b_tab.getBackground().setAlpha(0);
                            prod_b_tab.setTextColor(Color.argb(0,0x66,0x66,0x66));
                            prod_c_tab.getBackground().setAlpha(0);
                            prod_d_tab.getBackground().setAlpha(0);
                            prod_c_tab.setTextColor(Color.argb(0,0x66,0x66,0x66));
                            prod_d_tab.setTextColor(Color.argb(0,0x66,0x66,0x66));
                            tv_select_input.setTextColor(Color.argb(0,0,0,0));
                            prod_a_tab.setClickable(false);
                            prod_b_tab.setClickable(false);
                            prod_c_tab.setClickable(false);
                            prod_d_tab.setClickable(false);
                            return;
                        }else{
                            // While fading, head_bg stays transparent and the icons use their
                            // "_bg" variants.
                            head_bg.getBackground().setAlpha(0);
                            prod_a_tab.setClickable(true);
                            prod_b_tab.setClickable(true);
                            prod_c_tab.setClickable(true);
                            prod_d_tab.setClickable(true);
                            product_close.setBackgroundResource(R.drawable.product_new_back);
                            footer_bar_cart.setBackgroundResource(R.drawable.product_new_back_bg);
                            share_active.setBackgroundResource(R.drawable.product_new_share_bg);
                        }
                        tab.getBackground().setAlpha(alpha);
                        category_detail_title.getBackground().setAlpha(alpha);
                        prod_a_tab.getBackground().setAlpha(alpha);
                        prod_b_tab.getBackground().setAlpha(alpha);
                        prod_b_tab.setTextColor(Color.argb(alpha,0x66,0x66,0x66));
                        prod_c_tab.getBackground().setAlpha(alpha);
                        prod_c_tab.setTextColor(Color.argb(alpha,0x66,0x66,0x66));
                        prod_d_tab.getBackground().setAlpha(alpha);
                        prod_d_tab.setTextColor(Color.argb(alpha,0x66,0x66,0x66));
                        tv_select_input.setTextColor(Color.argb(alpha,0,0,0));
                    } else {
                        // From 200px down, the header is fully opaque and the icons switch to
                        // their plain variants.
                        product_close.setBackgroundResource(R.drawable.arrow_product_down);
                        footer_bar_cart.setBackgroundResource(R.drawable.product_new_cart);
                        share_active.setBackgroundResource(R.drawable.product_new_share);
                        head_bg.getBackground().setAlpha(255);
                        tab.getBackground().setAlpha(255);
                        category_detail_title.getBackground().setAlpha(255);
                        prod_a_tab.getBackground().setAlpha(255);
                        prod_b_tab.getBackground().setAlpha(255);
                        prod_b_tab.setTextColor(Color.argb(255,0x66,0x66,0x66));
                        prod_c_tab.getBackground().setAlpha(255);
                        prod_c_tab.setTextColor(Color.argb(255,0x66,0x66,0x66));
                        prod_d_tab.getBackground().setAlpha(255);
                        prod_d_tab.setTextColor(Color.argb(255,0x66,0x66,0x66));
                        tv_select_input.setTextColor(Color.argb(255,0,0,0));
                    }

                    // Select the tab whose section is currently near the top of the window
                    int[] a = new int[2];
                    int[] b = new int[2];
                    int[] c = new int[2];
                    // These are window coordinates, so the 400px threshold below is measured from
                    // the top of the window, not the scroll content.
                    prod_details_box.getLocationInWindow(a);
                    recommend_prod_box.getLocationInWindow(b);
                    evaluateBox.getLocationInWindow(c);

                    int x = a[0];
                    int y = a[1];
                    int k1 = b[0];
                    int k2 = b[1];
                    int k3 = c[1];
                    Log.e("y", y+"");
                    Log.e("b", k2+"");
                    Log.e("c", k3+"");
                    // The checks run in order. Evaluations within 400px of the top select tab d.
                    // Evaluations still below 400px select tab a. Once evaluations are at or above
                    // y = 0, the details and recommend boxes decide. If no branch matches, the
                    // previous selection stays.
                    if (k3<= 400 && k3 > 0){
                        prod_a_tab.setSelected(false);
                        prod_b_tab.setSelected(false);
                        prod_c_tab.setSelected(false);
                        prod_d_tab.setSelected(true);
                    } else if(k3 > 400){
                        prod_a_tab.setSelected(true);
                        prod_b_tab.setSelected(false);
                        prod_c_tab.setSelected(false);
                        prod_d_tab.setSelected(false);
                    }else if(y <= 400 && k2 > 400){
                        prod_a_tab.setSelected(false);
                        prod_b_tab.setSelected(true);
                        prod_c_tab.setSelected(false);
                        prod_d_tab.setSelected(false);
                    }else if (k2 <= 400){
                        prod_a_tab.setSelected(false);
                        prod_b_tab.setSelected(false);
                        prod_c_tab.setSelected(true);
                        prod_d_tab.setSelected(false);
                    }
                }
            });
        }
    }
}
