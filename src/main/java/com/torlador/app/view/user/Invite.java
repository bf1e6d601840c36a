/*
 * Shows the signed-in user's invite statistics, share actions and a paged grid of recommended
 * products. initView binds the views and installs an initial empty adapter. initData fills the
 * header from stored image URLs and the getMeInviteData response, then starts initRecommend.
 * initBind wires the buttons and pull-to-refresh, which resets paging and calls initData again.
 * The invite fields (title, icon, URLs) stay empty until the invite request succeeds. A moments
 * share that completes asks the server whether the share counted, and when it returns 0 requests a
 * reward and shows it in a red-packet dialog built in code.
 */
package com.torlador.app.view.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loveplusplus.update.AppUtils;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.utils.Log;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.event.CloseShareImg;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.WxShareEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.HttpResponse;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.ShareService;
import com.torlador.app.utils.GridLayoutItemDecoration;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.MyRecyclerView;
import com.torlador.app.utils.MyScrollView;
import com.torlador.app.utils.RefreshLayout;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.home.bean.RecommendAdapter;
import com.torlador.app.view.home.bean.RecommondBean;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class Invite extends RxAppCompatActivity {
    ImageView imgView_top;
    ImageView login_close;
    ImageView imgView_mid;
    ViewFlipper filpper;
    TextView invite_num;
    ImageView share_active;
    TextView share_num;
    TextView money_num;
    LinearLayout getCash;
    LinearLayout scanInvite;
    /**
     * Null until getMeInviteData succeeds; a new dialog is created on each successful load, so a
     * refresh replaces it with one for the latest qcodeUrl.
     */
    QcodeDialog qcodeDialog;
    LinearLayout createBanner;
    /**
     * The string fields below start empty and are overwritten only by a successful invite
     * response, so any share or open clicked before that uses empty values.
     */
    String inviteTitle = "";
    String inviteIcon = "";
    String inviteUrl = "";
    String BannerUrl = "";
    String qcodeUrl = "";
    String getCachUrl = "";
    Button share_btn;
    TextView order_num;
    ImageView shareImg;
    /**
     * Replaced, not appended to, by each page in initRecommend; it holds only the most recent
     * page's items.
     */
    public List<RecommondBean> mList = new ArrayList<>();
    MyRecyclerView recyclerView;
    RefreshLayout srfView;
    /**
     * initView creates this adapter with its third flag false; a refresh sets it to null, so the
     * next page builds a fresh adapter with that flag true.
     */
    public RecommendAdapter mAdapter;
    /**
     * Offset of the next recommendation page; it grows by limit on each bottom scroll and returns
     * to 0 on refresh.
     */
    private int start = 0;
    private int limit = 20;
    /**
     * True while a recommendation request is in flight; the scroll listener checks it so reaching
     * the bottom twice does not start overlapping requests.
     */
    private boolean isLoding = false;
    /**
     * Set false once a page comes back empty, which stops further paging until a pull-to-refresh
     * sets it true again.
     */
    private boolean isHasMore = true;
    MyScrollView scroll;
    ImageView recommend_img;
    RelativeLayout ruleBtn;
    LinearLayout getPriceBtn;
    /**
     * Kept so onDestroy can unsubscribe; otherwise the bus would keep calling into this activity
     * after it is gone.
     */
    private Subscription closeShareSub;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initView();
        initData();
        initBind();
        // Subscribed after initView, because the handler touches shareImg, which is null before
        // the views are bound.
        closeShareSub = RxBus.Companion.getDefault().toObservable(CloseShareImg.class).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The subscriber is typed Object, so the event is cast back; only events whose
                // isClose() is true hide the poster image, and nothing here shows it again.
                CloseShareImg event = (CloseShareImg) o;
                if (event.isClose()) {
                    shareImg.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null only if onCreate failed before the subscription was made.
        if (closeShareSub != null) {
            closeShareSub.unsubscribe();
        }
        super.onDestroy();
    }
    private void share(String url) {
        OnekeyShare oks = new OnekeyShare();
//关闭sso授权
        oks.disableSSOWhenAuthorize();
        // Appends the current millisecond count, so the image URL differs on every call, e.g.
        // "poster.png" becomes "poster.png?" followed by that count.
        String params = '?' + String.valueOf(System.currentTimeMillis());
        oks.setImageUrl(url + params);
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // Only the platform whose id is 5 triggers the WxShareEvent(1) bus post; every
                // platform gets the success toast.
                if (platform.getId() == 5) {
                    RxBus.Companion.getDefault().post(new WxShareEvent(1));
                }
                T.showToast("分享成功");
            }

            @Override
            public void onError(Platform platform, int errorCode, Throwable throwable) {
                T.showToast("分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                // Logs the action code of the cancelled share before showing the cancel toast.
                Log.e("index", "index" + i);
                T.showToast("分享取消");
            }
        });
        oks.show(this);
    }
    private void initBind() {
        // Closing finishes the activity; onDestroy then releases the bus subscription.
        this.login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Invite.this.finish();
            }
        });
        this.share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored token that is non-empty counts as signed in; the default "" means no
                // token, so the user is only shown a sign-in toast.
                if (!(SPUtils.getInstance().get("token","").equals(""))) {
                    Log.e("inviteTitle",inviteTitle);
                    Log.e("inviteIcon",inviteIcon);
                    Log.e("inviteUrl",inviteUrl);
                    // Passes whatever the last invite load stored; before it succeeds all three
                    // are empty strings.
                    shareToFreind(inviteTitle,inviteIcon,inviteUrl);
                }else {
                    T.showToast("请登录");
                }
            }
        });
        this.createBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Invite.this, CreateBannerActivity.class);
                startActivity(intent);
            }
        });
        this.share_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BannerUrl already ends in a timestamp from initData, and share adds another
                // query suffix to it.
                share(BannerUrl);
            }
        });
        this.scanInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog exists only after the invite data has loaded, so taps before that do
                // nothing.
                if (Invite.this.qcodeDialog != null) {
                    Invite.this.qcodeDialog.show();
                    // Set after show, so the dialog can be dismissed by back or an outside touch.
                    Invite.this.qcodeDialog.setCancelable(true);
                }
            }
        });
        // Pull-to-refresh resets all paging state and reloads both the header data and the first
        // product page through initData.
        srfView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                start = 0;
                limit = 20;
                isLoding = false;
                isHasMore = true;
                // With no adapter, the next successful page takes the branch that builds and sets
                // a new adapter, so the old items are dropped instead of having the new page
                // appended.
                Invite.this.mAdapter = null;
                initData();
            }
        });
        ruleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            Intent intent = new Intent();
            final Bundle bd=new Bundle();
            bd.putString("activeName","赚钱攻略");
            // The rules page address is built from Constant.M_BASE plus a fixed path and opened in
            // ActiveActivity with a fixed title.
            String urlContent = Constant.M_BASE+"html/rules/invite/index.html";
            bd.putString("activeUrl",urlContent);
            intent.putExtras(bd);
            intent.setClass(Invite.this,ActiveActivity.class);
            startActivity(intent);
            }
        });
    }

    /**
     * Changes margins only when the view's layout params are MarginLayoutParams; FrameLayout
     * params used in the dialog qualify, while other kinds are silently left unchanged.
     */
    public void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    /**
     * Builds a full-screen red-packet dialog in code that first shows a closed packet, then after
     * tapping open plays an animation and reveals price.
     */
    private void showRedp(final String price) {
        try {
            final AlertDialog dialog = new AlertDialog.Builder(Invite.this, R.style.DialogTheme).create();
            // Not cancelable, so only the close image dismisses it.
            dialog.setCancelable(false);
            // show comes first because AlertDialog installs its own layout when it is first shown;
            // setting the window content afterwards keeps that from replacing redpacket_dialog3.
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.redpacket_dialog3);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            // Views are added to this FrameLayout in drawing order, so later children sit on top:
            // packet, text, open button, close, then the hidden animation, result image and price.
            FrameLayout frameLayout = (FrameLayout) window.getDecorView().findViewById(R.id.redpacked_lt);
            final ImageView image = new ImageView(Invite.this);
            image.setImageResource(R.drawable.content);
            image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            frameLayout.addView(image);
            final TextView textView = new TextView(Invite.this);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.CENTER;
            textView.setLayoutParams(params1);
            textView.setText("您有一个红包\n待领取");
            textView.setTextSize(22);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.content));
            frameLayout.addView(textView);
            final TextView openTv = new TextView(Invite.this);
            FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params3.gravity = Gravity.CENTER;
            openTv.setLayoutParams(params3);
            openTv.setText("立即领取");
            openTv.setTextSize(18);
            openTv.setGravity(Gravity.CENTER);
            openTv.setBackgroundResource(R.drawable.redp_btn);
            openTv.setTextColor(getResources().getColor(R.color.red));
            openTv.getPaint().setFakeBoldText(true);
            frameLayout.addView(openTv);

            final ImageView close = new ImageView(Invite.this);
            FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params4.gravity = Gravity.CENTER;
            close.setLayoutParams(params4);
            close.setImageResource(R.drawable.close);
            frameLayout.addView(close);
            final ImageView imageView = new ImageView(Invite.this);
            imageView.setImageResource(R.drawable.redp_anim);
            imageView.setVisibility(View.GONE);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            frameLayout.addView(imageView);
            final ImageView img = new ImageView(Invite.this);
            img.setImageResource(R.drawable.redp_d);
            img.setVisibility(View.GONE);
            FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params5.gravity = Gravity.CENTER;
            img.setLayoutParams(params5);
            frameLayout.addView(img);
            final TextView priceTv = new TextView(Invite.this);
            FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params6.gravity = Gravity.CENTER;
            priceTv.setLayoutParams(params6);
            priceTv.setTextSize(24);
            priceTv.setVisibility(View.GONE);
            priceTv.setGravity(Gravity.CENTER);
            priceTv.setTextColor(getResources().getColor(R.color.red));
            frameLayout.addView(priceTv);
            // measure(0, 0) uses unspecified specs, so the width comes from the drawable's own
            // size. For width 600 the height is 810, giving top margins of 81 for the text, 270
            // for the open button and 450 for the close image.
            image.measure(0, 0);
            final int width = image.getMeasuredWidth();
            final double height = width * 1.35;
            FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams(width, (int) height);
            params7.gravity = Gravity.CENTER;
            image.setLayoutParams(params7);
            // Both images share the same params object, so the animation frame is laid out at
            // exactly the packet's size.
            imageView.setLayoutParams(params7);
            setMargins(textView, 0, (int) (height / 10), 0, 0);
            setMargins(openTv, 0, (int) (height / 3), 0, 0);
            setMargins(close, 0, (int) (height / 1.8), 0, 0);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opening hides the closed-packet views and swaps in the animation; the close image
            // stays visible.
            openTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    openTv.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // The cast requires redp_anim to be an animation-list drawable; this runs in
                    // the click handler, outside the try block around the dialog setup.
                    final AnimationDrawable ad = (AnimationDrawable) imageView.getDrawable();
                    // Places the price above the bottom edge, e.g. 810 / 3.2 gives a bottom margin
                    // of 253 after the cast to int.
                    setMargins(priceTv, 0, 0, 0, (int) (height / 3.2));
                    ad.start();
                    // Used only as a timer: interval emits at 0 and about 1000 ms, take(2) then
                    // completes, so the completion action runs roughly one second after the tap,
                    // while onNext does nothing.
                    Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .take(2)
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {

                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // On an error the animation is stopped and the price is never
                                    // shown.
                                    ad.stop();
                                }
                            }, new Action0() {
                                @Override
                                public void call() {
                                    // If the animation is still running it is stopped and pinned
                                    // to its last frame, so the image rests on the opened state
                                    // rather than wherever it stopped.
                                    if (ad.isRunning()) {
                                        ad.stop();
                                        imageView.setImageDrawable(ad.getFrame(ad.getNumberOfFrames() - 1));
                                    }
                                    priceTv.setVisibility(View.VISIBLE);
                                    priceTv.setText(price);
                                    img.setVisibility(View.VISIBLE);
                                }
                            });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts with a lossless PNG, where the quality value has no effect; while the result exceeds
     * size it re-encodes as JPEG at 100, 90 and so on down to 20. The loop ends once quality
     * reaches 10, so at most nine JPEG passes run and the last bytes may still exceed size.
     */
    private byte[] bitmap2Bytes(Bitmap bm, int size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int quality = 100;
        while (baos.toByteArray().length > size && quality != 10) {
            //循环判断压缩后图片是否大于size,大于继续压缩
            baos.reset();//重置baos即清空baos
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;//每次都减少10
        }
        return baos.toByteArray();
    }
    /**
     * Shares a webpage card to the WechatMoments platform; a completed share then checks with the
     * server whether a reward is due.
     */
    private void shareToFreind(String title, String icon, String url){
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setText(getString(R.string.app_name));
        String params = '?' + String.valueOf(System.currentTimeMillis());



        // The link is used as both the page URL and the title URL, and the icon URL is passed
        // without a timestamp suffix.
        sp.setUrl(url);
        sp.setTitle(title);
        sp.setImageUrl(icon);

        sp.setText(getString(R.string.app_name));
        sp.setTitleUrl(url);
        Platform wm = ShareSDK.getPlatform(WechatMoments.NAME);

        wm.share(sp);
        // The listener is attached to the platform object returned by ShareSDK.getPlatform and
        // reports the outcome of the share call above.
        wm.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                T.showToast("分享成功");
                // Sends the stored deliverSiteId and token, the app version name and the fixed
                // value "0"; a request failure is only printed.
                RetrofitProvider.getInstance().create(ShareService.class)
                        .isShared((String) SPUtils.getInstance().get("deliverSiteId", ""),(String) SPUtils.getInstance().get("token", ""), AppUtils.getVersionName(Invite.this),"0")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ShareService.ShareRes>() {
                            @Override
                            public void call(ShareService.ShareRes shareRes) {
                                // Only a data value of 0 leads to the reward request; any other
                                // value ends the flow silently after the success toast.
                                if (shareRes.getData().intValue() == 0) {
                                    Request.getInstance().inviteShare(Invite.this, new CommonCallback() {
                                        @Override
                                        public void onSuccess(String body, int code, String message) throws JSONException, IOException {
                                            android.util.Log.d("HomeFragment", body);
                                            JSONObject jsonObject = new JSONObject(body);
                                            // The response's "data" field is passed as text
                                            // straight into the dialog's price label; a body
                                            // without it throws JSONException before any dialog is
                                            // shown.
                                            showRedp(jsonObject.getString("data"));
                                        }

                                        @Override
                                        public void onError(Exception e) throws IOException, JSONException {

                                        }
                                    });
                                }

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Matches the exception by its simple class name, so the missing-client case gets
                // its own toast without referencing that exception class.
                if ("WechatClientNotExistException".equals(throwable.getClass().getSimpleName())) {
                    T.showToast("请安装最新版微信");
                }else {
                    T.showToast("分享异常，请稍后再试");
                }
            }
            @Override
            public void onCancel(Platform platform, int i) {
                T.showToast("分享取消");
            }
        });
    }
    /**
     * Loads the header from stored image URLs and the invite request, then requests the first
     * product page; it runs both from onCreate and on every pull-to-refresh.
     */
    private void initData(){
        String imgView_topUrl = (String)SPUtils.getInstance().get("inviteIconUrl","");
        String imgView_midUrl = (String)SPUtils.getInstance().get("inviteGiftIconUrl","");
        // Stored URLs default to ""; an empty value skips loading and leaves whatever the layout
        // shows.
        if (!imgView_topUrl.equals("")) {
            Picasso.with(this).load(imgView_topUrl).into(imgView_top);
        }
        if (!imgView_midUrl.equals("")) {
            Picasso.with(this).load(imgView_midUrl).into(imgView_mid);
        }
        // Ends the refresh indicator after a fixed 500 ms, whether or not the requests below have
        // finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //refresh complete
                srfView.refreshComplete();

            }
        }, 500);
        Request.getInstance().getMeInviteData(this, new CommonCallback() {
            @Override
            public void onSuccess(String body, int code, String message) throws JSONException {
                // Only code 0 is treated as success; any other code just shows the server message
                // and leaves the fields and views as they were.
                if (code == 0) {
                    JSONObject dataJO = new JSONObject(body);
                    JSONObject rsJO = dataJO.getJSONObject("data");
                    // Counts become labels with a unit suffix, e.g. inviteCount 3 gives "3人"; the
                    // amount goes through getDouble, so 12 becomes "12.0元".
                    String i_invite_num = rsJO.getInt("inviteCount")+"人";
                    String i_order_num = rsJO.getInt("orderCount")+"人";
                    String i_share_num = rsJO.getInt("sharedCount")+"次";
                    String i_money_num = rsJO.getDouble("amount")+"元";
                    inviteTitle = rsJO.getString("title");
                    inviteIcon = rsJO.getString("icon");
                    inviteUrl = rsJO.getString("url");


                    // The poster URL gets a timestamp query so each load uses a new address; the
                    // same stamped URL is later what the share_active button shares.
                    BannerUrl = rsJO.getString("posterImageUrl")+'?'+String.valueOf(System.currentTimeMillis());
                    Picasso.with(Invite.this).load(BannerUrl).into(shareImg);
                    qcodeUrl = rsJO.getString("inviteCodeUrl");
                    getCachUrl = rsJO.getString("redpackageUrl");
                    JSONArray records = rsJO.getJSONArray("records");
                    // Cleared first so a refresh does not stack the previous records under the new
                    // ones.
                    filpper.removeAllViews();
                    for (int i = 0; i < records.length(); i++) {
                        TextView txt = new TextView(Invite.this);
                        txt.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT
                                )
                        );
                        txt.setTextSize(13);
                        txt.setGravity(Gravity.CENTER);
                        txt.setTextColor(Color.parseColor("#c69965"));
                        // Each record must be a JSON string; any other type fails this cast with
                        // ClassCastException.
                        txt.setText((String) records.get(i));
                        filpper.addView(txt);
                    }
                    // Started even with zero or one record.
                    filpper.startFlipping();
                    invite_num.setText(i_invite_num);
                    order_num.setText(i_order_num);
                    share_num.setText(i_share_num);
                    money_num.setText(i_money_num);
                     qcodeDialog = new QcodeDialog(Invite.this,qcodeUrl);
                    // Both listeners are attached only after a successful load and open the same
                    // redpackageUrl page, differing only in the title passed to ActiveActivity.
                    getCash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            final Bundle bd=new Bundle();
                            bd.putString("activeName","红包提现");
                            bd.putString("activeUrl",getCachUrl);
                            intent.putExtras(bd);
                            intent.setClass(Invite.this,ActiveActivity.class);
                            startActivity(intent);
                        }
                    });
                    getPriceBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            final Bundle bd=new Bundle();
                            bd.putString("activeName","获得奖励");
                            bd.putString("activeUrl",getCachUrl);
                            intent.putExtras(bd);
                            intent.setClass(Invite.this,ActiveActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    T.showToast(message);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        // Runs on every initData call, so a refresh reloads the product list as well as the
        // header.
        initRecommend();
    }

    /**
     * Requests one page from offset start with size limit; isLoding is set before the call and
     * cleared in both callbacks.
     */
    private void initRecommend() {
        isLoding = true;
        Request.getInstance().getProductRecommendListV2(this,3, start, limit, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                isLoding = false;
            }

            @Override
            public void onSuccess(String body, int code, String message) throws JSONException, IOException {
                isLoding = false;
                android.util.Log.e("推荐商品", body);
                if (code == 0) {
                    // A non-empty page is either shown in a newly built adapter (after a refresh
                    // set mAdapter to null) or appended to the existing one, including the one
                    // made in initView.
                    HttpResponse.RecommendsResponse response = GsonUtil.getGson().fromJson(body, HttpResponse.RecommendsResponse.class);
                    mList = response.data.getItems();
                    // An empty page leaves the list and its header image in their current
                    // visibility and marks the end of paging.
                    if (!mList.isEmpty()) {
                        recommend_img.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        if (mAdapter == null) {
                            recyclerView.setLayoutManager(new GridLayoutManager(Invite.this, 2));
                            recyclerView.setNestedScrollingEnabled(false);
                            mAdapter = new RecommendAdapter(mList, Invite.this,true, true, getSupportFragmentManager());
                            recyclerView.setAdapter(mAdapter);
                            recyclerView.setFocusable(false);
                        } else {
                            mAdapter.addData(mList);
                        }
                        // Re-registered after every non-empty page, replacing the previous
                        // listener; no listener exists until the first non-empty page arrives.
                        scroll.setScrollViewListener(new MyScrollView.IScrollChangedListener() {
                            @Override
                            public void onScrolledToBottom() {
                                android.util.Log.e("到底了","到底了");

                                if (isLoding == false) {
                                    if (isHasMore == true) {
                                        // Advances one page, e.g. offsets go 0, 20, 40 with the
                                        // default limit of 20.
                                        start = start + limit;
                                        initRecommend();
                                    }
                                }

                            }

                            @Override
                            public void onScrolledToTop() {
                            }
                        });

                    } else {

                        isHasMore = false;

                    }

                } else {
                    T.showToast(message);
                }
            }
        });
    }
    /**
     * Binds every view field; it must run before initData and initBind, which use these fields
     * without null checks.
     */
    private void initView(){
        getPriceBtn = findViewById(R.id.getPriceBtn);
        recyclerView = findViewById(R.id.id_recyclerview_pdts);
        shareImg = findViewById(R.id.shareImg);
        scroll = findViewById(R.id.scroll);
        recommend_img = findViewById(R.id.recommend_img);
        ruleBtn = findViewById(R.id.ruleBtn);
        srfView = findViewById(R.id.srfView);
        getCash = findViewById(R.id.getCash);
        createBanner = findViewById(R.id.createBanner);
        scanInvite = findViewById(R.id.scanInvite);
        imgView_top = findViewById(R.id.imgView_top);
        login_close = findViewById(R.id.invite_close);
        imgView_mid = findViewById(R.id.imgView_mid);
        filpper = findViewById(R.id.filpper);
        invite_num = findViewById(R.id.invite_num);
        share_btn = findViewById(R.id.share_btn);
        order_num = findViewById(R.id.order_num);
        share_active = findViewById(R.id.share_active);
        share_num = findViewById(R.id.share_num);
        money_num = findViewById(R.id.money_num);
        //设置item之间的间隔
        GridLayoutItemDecoration spaceItermDecoration = new GridLayoutItemDecoration(2);
        recyclerView.setLayoutManager(new GridLayoutManager(Invite.this, 2));
        recyclerView.addItemDecoration(spaceItermDecoration);
        recyclerView.setNestedScrollingEnabled(false);
        // Installs an empty adapter at once, so the grid has an adapter before any page arrives;
        // the first page is appended to it.
        mAdapter = new RecommendAdapter(mList, Invite.this,false, true, getSupportFragmentManager());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setFocusable(false);
    }

    /**
     * Shows the invite QR code image from qcodeUrl in a plain dialog.
     */
    private class QcodeDialog extends Dialog {
        Context context = null;
        String qcodeUrl;
        /**
         * Only this constructor sets context and qcodeUrl; the other two leave both null.
         */
        public QcodeDialog(Context context, String qcodeUrl){
            super(context);
            this.context = context;
            this.qcodeUrl = qcodeUrl;
        }

        public QcodeDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        protected QcodeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.qcode_dialog);
            ImageView imageView = (ImageView) findViewById(R.id.qcode);
            // onCreate runs once per dialog instance, on its first show, so the image is loaded
            // then and later shows reuse it.
            Picasso.with(context).load(qcodeUrl).into(imageView);

        }
    }

}
