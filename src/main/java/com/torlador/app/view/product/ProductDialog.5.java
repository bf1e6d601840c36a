package com.torlador.app.view.product;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.RedBagShareDialog;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.HttpResponse;
import com.torlador.app.net.Request;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.MyNestedScrollView;
import com.torlador.app.utils.T;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.home.bean.RecommendAdapter;
import com.torlador.app.view.home.bean.RecommondBean;
import com.torlador.app.view.login.Login;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.panpf.sketch.SketchImageView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ProductDialog extends BottomSheetDialogFragment implements View.OnClickListener{

    private String pid="0",shopid="0",redBagImgUrl="",bannerUrl="",h5Url="",xUrl="",amoutUrl="",imgUrl="",title="",desc="",kl="";
    private SketchImageView redbag_lt_tp, redbag_md_tp, redbag_rt_tp,
            redbag_lt_md, redbag_md_md, redbag_rt_md,
            redbag_lt_bt, redbag_md_bt, redbag_rt_bt;
    SketchImageView sketchImageView;
    private TextView find_bag_record;
    private TextView redBagNotice;
    private TextView prod_send_time;
    private String nowTime;
    private TextView t_send_notice;

    private ViewFlipper filpper;
    private TextView bag_price;
    private ImageView follow_icon;
    private SketchImageView bag_share;
    private LinearLayout bagRedContent;
    private RelativeLayout bigRedBagBox;
    private RelativeLayout mask3;

    private RecommendAdapter recommendAdapter;
    private RecyclerView mRecyclerView;
    private FragmentManager manager;
    private MyNestedScrollView scrollView_container;
    private String cateid;

    private int start = 0;
    private int limit = 10;
    private List<RecommondBean> mList = new ArrayList<>();
    private boolean isLoding = false;
    private boolean isHasMore = true;
    private RoundedImageView me_header_img;

    /**
     * Parses date with the given SimpleDateFormat pattern into epoch seconds. Returns 0 for null,
     * blank or unparsable input, so a failed parse looks the same as the epoch.
     */
    public long getSecondsFromDate(String date, String format) {
        if(null==date || date.trim().equals("")){
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.parse(date).getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
    private void initTime(final String quantity, final String dpickuptime) {
        Request.getInstance().loadSetupData(getContext(), new CommonCallback() {
            @Override
            public void onError(Exception e) {

            }
            @Override
            public void onSuccess(String result, int status, String message) throws JSONException {
                Log.e("setup",result);

                JSONObject obj = new JSONObject(result);
                JSONObject data = obj.getJSONObject("data");
                // Now is formatted and then parsed back with the same pattern, which drops the
                // milliseconds. The result is whole seconds in the device time zone, matching how
                // each detime is parsed.
                String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                long timeDiffer = data.getInt("deliver_pickuptime");
                long times = getSecondsFromDate(timestamp, "yyyy-MM-dd HH:mm:ss");
                // Earliest deliverable moment in epoch seconds: now plus the setup lead time,
                // which is given in minutes. For example, a lead of 90 at 10:00:00 gives a
                // threshold of 11:30:00.
                long start = times+timeDiffer*60;
                JSONArray array = data.getJSONArray("deliver_timers");
                // Takes the first slot whose detime lies strictly after the threshold. The loop
                // breaks on the first match, so the slots are expected in ascending time order.
                for (int i=0;i<array.length();i++){
                    JSONObject jsonObject = array.getJSONObject(i);
                    long time = getSecondsFromDate(jsonObject.getString("detime"), "yyyy-MM-dd HH:mm:ss");
                    if (start<time){
                        nowTime = jsonObject.getString("dedesc");
                        break;
                    }
                }
                // No slot remains today, so the first slot of the list is offered for tomorrow. An
                // empty deliver_timers array makes getJSONObject(0) throw JSONException here.
                if(nowTime==null){
                    prod_send_time.setText("现在下单,最快明天"+array.getJSONObject(0).getString("dedesc")+"送达");
                    t_send_notice.setVisibility(View.VISIBLE);
                }else {
                    prod_send_time.setText("现在下单，最快今天"+nowTime+"送达");
                    // quantity is compared as text. Only "0" hides the same-day line, and the
                    // tomorrow branch never hides it.
                    if(quantity.equals("0")){
                        prod_send_time.setVisibility(View.GONE);
                    }
                }
                // A non-empty pickup time passed in overrides whichever text was set above. The
                // literal "null" counts as absent because the value arrives as a string.
                if(!dpickuptime.equals("null")&&!dpickuptime.equals("")){
                    prod_send_time.setText(dpickuptime);
                }
            }
        });
    }

    /**
     * seconds is the delay before the red bag appears. hideShow true skips the countdown and shows
     * the bag at once.
     */
    private void openCountDown(final int seconds, boolean hideShow) {
        if(!hideShow){
            CountDownTimer countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The notice stays unclickable during the countdown, so the bag cannot be
                    // claimed before it appears.
                    redBagNotice.setClickable(false);
                    // millisUntilFinished is rounded down to whole seconds, so adding 1 keeps the
                    // text from reading 0 while time remains. For example, 2500 ms shows 3.
                    redBagNotice.setText((millisUntilFinished / 1000 + 1) + "秒后出现红包");
                }

                @Override
                public void onFinish() {
                    // Reads the redBagPosition field when the timer finishes, not the value it
                    // held when the timer started.
                    showRedBag(redBagPosition);
                    redBagNotice.setText("点击领取红包");
                    redBagNotice.setClickable(true);
                }
            };
            countDownTimer.start();
        }else {
            showRedBag(redBagPosition);
            redBagNotice.setText("点击领取红包");
            redBagNotice.setClickable(true);
        }
    }
    private int redBagPosition;
    /**
     * Positions 0 to 8 form a 3x3 grid read row by row: top, middle, bottom rows, each left,
     * middle, right. Any other value shows nothing and leaves sketchImageView as it was before.
     */
    private void showRedBag(int redBagPosition) {
        switch (redBagPosition) {
            case 0:
                redbag_lt_tp.setVisibility(View.VISIBLE);
                redbag_lt_tp.getOptions().setDecodeGifImage(true);
                redbag_lt_tp.displayImage(redBagImgUrl);
                sketchImageView = redbag_lt_tp;
                break;
            case 1:
                redbag_md_tp.setVisibility(View.VISIBLE);
                redbag_md_tp.getOptions().setDecodeGifImage(true);
                redbag_md_tp.displayImage(redBagImgUrl);
                sketchImageView = redbag_md_tp;
                break;
            case 2:
                redbag_rt_tp.setVisibility(View.VISIBLE);
                redbag_rt_tp.getOptions().setDecodeGifImage(true);
                redbag_rt_tp.displayImage(redBagImgUrl);
                sketchImageView = redbag_rt_tp;
                break;
            case 3:
                redbag_lt_md.setVisibility(View.VISIBLE);
                redbag_lt_md.getOptions().setDecodeGifImage(true);
                redbag_lt_md.displayImage(redBagImgUrl);
                sketchImageView = redbag_lt_md;
                break;
            case 4:
                redbag_md_md.setVisibility(View.VISIBLE);
                redbag_md_md.getOptions().setDecodeGifImage(true);
                redbag_md_md.displayImage(redBagImgUrl);
                sketchImageView = redbag_md_md;
                break;
            case 5:
                redbag_rt_md.setVisibility(View.VISIBLE);
                redbag_rt_md.getOptions().setDecodeGifImage(true);
                redbag_rt_md.displayImage(redBagImgUrl);
                sketchImageView = redbag_rt_md;
                break;
            case 6:
                redbag_lt_bt.setVisibility(View.VISIBLE);
                redbag_lt_bt.getOptions().setDecodeGifImage(true);
                redbag_lt_bt.displayImage(redBagImgUrl);
                sketchImageView = redbag_lt_bt;
                break;
            case 7:
                redbag_md_bt.setVisibility(View.VISIBLE);
                redbag_md_bt.getOptions().setDecodeGifImage(true);
                redbag_md_bt.displayImage(redBagImgUrl);
                sketchImageView = redbag_md_bt;
                break;
            case 8:
                redbag_rt_bt.setVisibility(View.VISIBLE);
                redbag_rt_bt.getOptions().setDecodeGifImage(true);
                redbag_rt_bt.displayImage(redBagImgUrl);
                sketchImageView = redbag_rt_bt;
                break;
            default:
                break;
        }
            // The bag image and the notice both call getRedBagData(true), which plays the opening
            // animation instead of showing the share dialog.
            onClickRedBag(sketchImageView);
    }

    private void onClickRedBag(SketchImageView sketchImageView) {
        sketchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRedBagData(true);
            }
        });
        redBagNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRedBagData(true);
            }
        });
    }

    private long redPackagesTimeStamp = 0;
    /**
     * isRedBag true fills the red bag view and plays the opening animation. False only refreshes
     * the share fields and shows the share dialog.
     */
    private void getRedBagData(final boolean isRedBag) {

        Request.getInstance().getProdRedBagData(getContext(), shopid, redPackagesTimeStamp, new CommonCallback() {
            @Override
            public void onError(Exception e) {
                T.showToast("网络异常");
            }

            @Override
            public void onSuccess(String result, int status, String message) throws JSONException {
                Log.e("红包信息", result);
                if (status==0){
                    JSONObject object = new JSONObject(result);
                    JSONObject dataBean = object.getJSONObject("data");
                    bannerUrl = dataBean.getString("posterShareUrl");
                    h5Url = dataBean.getString("h5ShareUrl");
                    title=dataBean.getString("title");
                    desc = dataBean.getString("desc");
                    amoutUrl = dataBean.getString("redPackagesUrl");
                    find_bag_record.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                    find_bag_record.getPaint().setAntiAlias(true);//抗锯齿
                    xUrl = dataBean.getString("smallShareUrl");
                    kl= dataBean.getString("shareCode");
                    imgUrl= dataBean.getString("imgUrl");
                    DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                    // Two decimals with at least one integer digit. For example, 3.5 shows "3.50"
                    // and 0.456 shows "0.46".
                    bag_price.setText(decimalFormat.format(dataBean.getDouble("amout"))+"");
                    if (!isRedBag){
                        // The share dialog is built once and then reused. Later calls keep the
                        // URLs and texts captured when it was first created, even after these
                        // fields change.
                        if (redBagShareDialog==null) {
                            redBagShareDialog = new RedBagShareDialog(getContext(), h5Url, xUrl, bannerUrl, imgUrl, title, desc, kl,pid);
                        }
                            redBagShareDialog.show();
                        return;
                    }
                    upRedBagAnimation();
                    redBagShare();

                    // Each call appends one row per scrollUserlist entry. Rows already in filpper
                    // are not removed first.
                    for (int i=0;i<dataBean.getJSONArray("scrollUserlist").length();i++){
                        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.redbag_filpper, null);
                        TextView text = (TextView) inflate.findViewById(R.id.content);
                        text.setText((String) dataBean.getJSONArray("scrollUserlist").get(i));
                        filpper.addView(inflate);
                    }
                    // Flipping only makes sense with more than one row, so a single entry stays
                    // still.
                    if (dataBean.getJSONArray("scrollUserlist").length()>1) {
                        filpper.startFlipping();
                    }else {
                        filpper.stopFlipping();
                    }

                    Picasso.with(getContext()).load(dataBean.getString("avatarUrl")).into(me_header_img);

                    find_bag_record.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("activeUrl", amoutUrl);
                            intent.putExtras(bundle);
                            intent.setClass(getContext(), ActiveActivity.class);
                            startActivity(intent);
                        }
                    });
                }else if (status == -99){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), Login.class);
                    ((Activity)getContext()).startActivityForResult(intent,97);
                    T.showToast(message);
                }else if (status==-1){
                    T.showToast(message);
                }
            }
        });
    }
    /**
     * 红包放大动画
     */
    private void upRedBagAnimation() {
        mask3.setVisibility(View.VISIBLE);
        bigRedBagBox.setVisibility(View.VISIBLE);
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.enlarge);
        // With fill-after off, the enlarge transform is not kept once it ends, and the box returns
        // to its layout state.
        loadAnimation.setFillAfter(false);
        bigRedBagBox.startAnimation(loadAnimation);
        // The listener is attached after startAnimation. This still works because the animation
        // only begins running on the next draw pass.
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                bagRedContent.setVisibility(View.VISIBLE);
                Animation loadAnimation1 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                animation.setFillAfter(false);
                bagRedContent.startAnimation(loadAnimation1);

                loadAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bag_share.setVisibility(View.VISIBLE);
                        Animation loadAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                        loadAnimation2.setFillAfter(false);
                        bag_share.startAnimation(loadAnimation2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private RedBagShareDialog redBagShareDialog;
    private void redBagShare() {
        bag_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (redBagShareDialog==null) {
                    redBagShareDialog = new RedBagShareDialog(getContext(), h5Url, xUrl, bannerUrl, imgUrl, title, desc, kl,pid);
                }
                    redBagShareDialog.show();
            }
        });
    }

    /**
     * 查询商品是否被关注
     */
    private void prodIsFollow(String prod_id){
        Request.getInstance().isFollow(getContext(), prod_id, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String result, int status, String message) throws JSONException, IOException {
                Log.e("商品是否被关注", result);
                if (status==0){
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.getJSONObject("data");
                    // data.status true means the product is followed.
                    if (!data.getBoolean("status")){
                        follow_icon.setImageResource(R.drawable.follow_prod_un);
                    }else {
                        follow_icon.setImageResource(R.drawable.follow_prod_on);
                    }
                }
            }
        });
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadRecommendProd(final String prod_id, final String cate_id) {
        // Set before the request, so onScrolledToBottom does not start another page while one is
        // pending.
        isLoding = true;
        Request.getInstance().getRecommendListV2(getContext(), prod_id, cate_id, start, limit, new CommonCallback() {
            @Override
            public void onError(Exception e) {

            }
            @Override
            public void onSuccess(String result, int status, String message) {
                Log.e("商品推荐",result);
                isLoding = false;
                if (status == 0) {
                    HttpResponse.RecommendsResponse recommendsResponse = GsonUtil.getGson().fromJson(result, HttpResponse.RecommendsResponse.class);
                    // Each page replaces mList. The first non-empty page creates the adapter, and
                    // later pages are appended through addData.
                    mList = recommendsResponse.data.getItems();
                    if (!mList.isEmpty()) {
                        if (recommendAdapter == null) {
                        // Two columns. Nested scrolling is turned off so the outer scroll view
                        // drives scrolling and can report reaching the bottom.
                        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                        mRecyclerView.setNestedScrollingEnabled(false);
                        recommendAdapter = new RecommendAdapter(mList, getActivity(),true,true,manager);
                        recommendAdapter.setAddCartListener(new AddCartListener() {
                            @Override
                            public void addCart(View view,String num, String prod_id) {
                                addCard(view,num,Integer.parseInt(prod_id));
                            }
                        });
                        mRecyclerView.setAdapter(recommendAdapter);
                        mRecyclerView.setFocusable(false);
                    } else
                        recommendAdapter.addData(mList);
                        // Registered again after every non-empty page.
                        scrollView_container.setScrollViewListener(new MyNestedScrollView.IScrollChangedListener() {
                            @Override
                            public void onScrolledToBottom() {
                                Log.e("到底了","到底了");
                                if (!isLoding && isHasMore) {
                                    // start is an item offset advanced by limit, giving 0, 10, 20
                                    // and so on.
                                    start += limit;
                                    loadRecommendProd(prod_id,cateid);
                                }
                            }
                            @Override
                            public void onScrolledToTop() {
                            }
                        });
                    } else
                        isHasMore = false;
                } else
                    T.showToast(message);
            }
        });
    }

}
