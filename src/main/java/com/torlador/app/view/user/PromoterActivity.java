/*
 * Shows the promoter screen: it looks up the views, loads invite statistics and share links from
 * the server, pages in recommended products, then wires the buttons. initData fills the String
 * fields (title, icon, URLs) and creates the QR dialog, and the click handlers read those fields
 * later, so until the first successful load they hold their empty or null defaults. A successful
 * share of the invite link to WeChat Moments asks the server whether this user has already shared;
 * on a 0 answer it requests an invite reward and opens a red-packet dialog that shows the amount.
 * Product paging shares start, limit, isLoding, isHasMore and mAdapter between initRecommend, the
 * scroll listener and the pull-to-refresh handler.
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

/**
 * Apart from closeShareSub, which onDestroy releases, the Rx subscriptions made here are not kept
 * in fields.
 */
public class PromoterActivity extends RxAppCompatActivity {
    ImageView imgView_top;
    ImageView imgView_mid;
    ImageView shareImg;
    ImageView share_active;
    Button share_btn;
    LinearLayout getCash;
    LinearLayout createBanner;
    LinearLayout scanInvite;
    QcodeDialog qcodeDialog;
    /**
     * Invite share data, filled by initData from the server response; they start empty, so a share
     * before the first load logs and passes empty strings rather than null.
     */
    String inviteTitle = "";
    String inviteIcon = "";
    String inviteUrl = "";
    String BannerUrl = "";
    String qcodeUrl = "";
    /**
     * Both getCash and getPriceBtn open this page once initData has bound them.
     */
    String getCachUrl = "";
    /**
     * Has no initializer, so ruleBtn passes null as activeUrl if it is tapped before initData
     * succeeds.
     */
    String popularizeRuleUrl;
    RelativeLayout ruleBtn;
    ImageView login_close;
    RefreshLayout srfView;
    LinearLayout getPriceBtn;
    ViewFlipper filpper;
    TextView un_order_num,order_num,share_num,fugou_num,money_num,invite_num,yaoqing_num;
    ImageView recommend_img;
    public RecommendAdapter mAdapter;
    MyRecyclerView recyclerView;
    /**
     * Holds only the most recent page returned by initRecommend, not the accumulated list; each
     * page is handed to the adapter.
     */
    public List<RecommondBean> mList = new ArrayList<>();
    /**
     * Offset of the next recommendation page; it grows by limit on each bottom-scroll load and
     * goes back to 0 on refresh.
     */
    private int start = 0;
    private int limit = 20;
    /**
     * True while a recommendation request is outstanding, so scrolling to the bottom cannot start
     * a second one.
     */
    private boolean isLoding= false;
    /**
     * Becomes false once a page comes back empty; only pull-to-refresh sets it true again.
     */
    private boolean isHasMore = true;
    private MyScrollView scroll;
    /**
     * Subscription to CloseShareImg events on the RxBus, kept so onDestroy can release it.
     */
    private Subscription closeShareSub;
    @Override
    protected void onDestroy() {
        // The subscription is made at the end of onCreate, so it can still be null if onCreate did
        // not finish.
        if (closeShareSub != null) {
            closeShareSub.unsubscribe();
        }
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promoter);
        // initView must run first because initData and initBind use the views it looks up.
        initView();
        initData();
        initBind();
        // Other code can post CloseShareImg through RxBus; when its flag is set the poster preview
        // is hidden, and events whose flag is false are ignored.
        closeShareSub = RxBus.Companion.getDefault().toObservable(CloseShareImg.class).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                CloseShareImg closeShareImg = (CloseShareImg) o;
                if (closeShareImg.isClose()){
                    shareImg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Opens the one-key share panel for a single image URL.
     */
    private void share(String imgUrl) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // Appends ?<current millis>. For share_active the argument is BannerUrl, which initData
        // already ends with ?<millis>, so the URL passed on carries two such suffixes, e.g.
        // poster.png?111?222.
        String currentTime = "?"+String.valueOf(System.currentTimeMillis());
        imgUrl = imgUrl + currentTime;
        oks.setImageUrl(imgUrl);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only the platform whose id is 5 posts WxShareEvent(1) to RxBus; a success on any
                // platform still shows the success toast.
                if (platform.getId() == 5){
                    RxBus.Companion.getDefault().post(new WxShareEvent(1));
                }
                T.showToast("分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                T.showToast("分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e("index","index"+i);
                T.showToast("分享取消");
            }
        });
        oks.show(this);
    }
    /**
     * Installs the click and refresh handlers; getCash and getPriceBtn are bound later in
     * initData, once their URL is known.
     */
    private void initBind(){
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing requires a non-empty token from SPUtils; an empty one shows the login
                // prompt instead.
                if (!((String)SPUtils.getInstance().get("token","")).equals("")){
                    Log.e("inviteTitle",inviteTitle);
                    Log.e("inviteIcon",inviteIcon);
                    Log.e("inviteUrl",inviteUrl);
                    shareToFreind(inviteTitle,inviteIcon,inviteUrl);
                }else {
                    T.showToast("请登录");
                }

            }
        });

        createBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PromoterActivity.this,CreateBannerActivity.class);
                startActivity(intent);
            }
        });
        share_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(BannerUrl);
            }
        });
        scanInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // qcodeDialog is created only when initData gets a code-0 response, so taps before
                // that do nothing.
                if (qcodeDialog == null) {
                    return;
                }
                qcodeDialog.show();
                qcodeDialog.setCancelable(true);
            }
        });
        srfView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh resets paging to its initial state; clearing mAdapter makes the
                // next successful page build a fresh adapter instead of appending to the old list.
                start = 0;
                limit = 20;
                isLoding = false;
                isHasMore = true;
                mAdapter = null;
                initData();
                // Called as soon as initData returns, not from the request callbacks, so the
                // refresh indicator closes regardless of the responses.
                frame.refreshComplete();
            }
        });

        ruleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("activeName","");
                bundle.putString("activeUrl",popularizeRuleUrl);
                intent.putExtras(bundle);
                intent.setClass(PromoterActivity.this, ActiveActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Sets all four margins and requests a layout, but only when the view already has
     * margin-capable layout params; otherwise it does nothing. The FrameLayout params used in
     * showRedp qualify.
     */
    public void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Builds a full-screen red-packet dialog in code by stacking views in one FrameLayout: the
     * packet image with a prompt, an open button and a close icon, plus an animation, a burst
     * image and a price text that start hidden. Tapping the open button plays the animation and
     * then shows price. Any exception while building is caught and printed, leaving whatever part
     * of the dialog was already shown.
     */
    private void showRedp(String price){
        try {
            FrameLayout frameLayout;
            final ImageView imageView,redpAnim;
            final TextView textView,openText;
            final AlertDialog dialog;
            dialog = new AlertDialog.Builder(this,R.style.DialogTheme).create();
            // Not cancelable, so back presses and outside taps do not dismiss it; the close icon
            // is the only way out.
            dialog.setCancelable(false);
            // Shown first so that AlertDialog installs its own content when it is created; the
            // later window.setContentView then replaces that with redpacket_dialog3.
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.redpacket_dialog3);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // MATCH_PARENT in both directions makes the window fill the screen; each child is
            // centred by its own gravity.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            frameLayout = (FrameLayout) window.getDecorView().findViewById(R.id.redpacked_lt);
            imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.content);
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(imageParams);
            frameLayout.addView(imageView);

            textView = new TextView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            textView.setLayoutParams(params);
            textView.setText("您有一个红包\n待领取");
            textView.setTextSize(22);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.content));
            frameLayout.addView(textView);

            openText = new TextView(this);
            FrameLayout.LayoutParams openparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            openparams.gravity = Gravity.CENTER;
            openText.setLayoutParams(openparams);
            openText.setText("立即领取");
            openText.setTextSize(18);
            openText.setGravity(Gravity.CENTER);
            openText.setBackgroundResource(R.drawable.redp_btn);
            openText.setTextColor(getResources().getColor(R.color.red));
            openText.getPaint().setFakeBoldText(true);
            frameLayout.addView(openText);

            // Close icon; its place below the packet comes from the top margin set further down.
            final ImageView showImage = new ImageView(this);
            FrameLayout.LayoutParams paramsClose = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
            paramsClose.gravity = Gravity.CENTER;
            showImage.setLayoutParams(paramsClose);
            showImage.setImageResource(R.drawable.close);
            frameLayout.addView(showImage);

            // The animation frames and the burst image start hidden; only the open button reveals
            // them.
            redpAnim = new ImageView(this);
            redpAnim.setImageResource(R.drawable.redp_anim);
            redpAnim.setVisibility(View.GONE);
            FrameLayout.LayoutParams redpLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            redpAnim.setLayoutParams(redpLp);
            frameLayout.addView(redpAnim);



            final ImageView fireImg = new ImageView(this);
            fireImg.setImageResource(R.drawable.redp_d);
            fireImg.setVisibility(View.GONE);
            FrameLayout.LayoutParams cashParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            cashParam.gravity = Gravity.CENTER;
            fireImg.setLayoutParams(cashParam);
            frameLayout.addView(fireImg);

            final TextView priceTv = new TextView(this);
            FrameLayout.LayoutParams pricePar = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            pricePar.gravity = Gravity.CENTER;
            priceTv.setLayoutParams(pricePar);
            priceTv.setTextSize(24);
            priceTv.setVisibility(View.GONE);
            priceTv.setGravity(Gravity.CENTER);
            priceTv.setTextColor(getResources().getColor(R.color.red));
            frameLayout.addView(priceTv);

            // Measuring with 0,0 (UNSPECIFIED specs) gives the packet drawable's natural width,
            // and the height is fixed at 1.35 times that, e.g. width 400 gives heightT 540 and
            // height 540.
            imageView.measure(0,0);
            final int width = imageView.getMeasuredWidth();
            double heightT = width*1.35;
            final int height = (int)(heightT);
            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(width,height);
            rlp.gravity = Gravity.CENTER;
            // The same rlp object is given to both imageView and redpAnim, so the animation fills
            // exactly the packet's box, and a change to one's params also changes the other's.
            imageView.setLayoutParams(rlp);
            redpAnim.setLayoutParams(rlp);

            // A top margin on a centred FrameLayout child pushes it down from the centre by that
            // amount: with heightT 540 the prompt moves 54, the open button 180 and the close icon
            // 300 (540/1.8).
            setMargins(textView,0,(int)(heightT/10),0,0);
            setMargins(openText,0,(int)(heightT/3),0,0);
            setMargins(showImage,0,(int)(heightT/1.8),0,0);



            showImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Open button: hides the closed packet, the prompt and itself, then shows the
            // animation view and starts its frames.
            openText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    openText.setVisibility(View.GONE);
                    redpAnim.setVisibility(View.VISIBLE);
                    final AnimationDrawable frameAnim = (AnimationDrawable)redpAnim.getDrawable();
                    // A bottom margin lifts the price above the centre: width 400 gives 540/3.2 =
                    // 168.75, cast to 168 pixels.
                    setMargins(priceTv, 0, 0, 0, (int) ((width*1.35)/3.2));
                    frameAnim.start();
                    // play the opening animation for about a second, then reveal the amount
                    Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .take(2)
                            .subscribe(new Action1<Long>() {
                                // interval(0, 1000) emits at 0 ms and 1000 ms and take(2) then
                                // completes, so the reveal in onCompleted runs about one second
                                // after the tap; the ticks themselves are ignored.
                                @Override
                                public void call(Long aLong) {
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // On error only the animation stops; the price stays hidden.
                                    frameAnim.stop();
                                }
                            }, new Action0() {
                                @Override
                                public void call() {
                                    // If the animation is still running it is stopped and the view
                                    // is frozen on its last frame, so the opened packet stays
                                    // visible behind the price.
                                    if (frameAnim.isRunning()){
                                        frameAnim.stop();
                                        redpAnim.setImageDrawable(frameAnim.getFrame(frameAnim.getNumberOfFrames()-1));
                                    }
                                    priceTv.setVisibility(View.VISIBLE);
                                    priceTv.setText(price);
                                    fireImg.setVisibility(View.VISIBLE);
                                }
                            });
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Encodes the bitmap as lossless PNG first; if that is larger than imgSize bytes it retries as
     * JPEG at quality 100, 90 and so on down to 20, stopping at the first that fits. The loop ends
     * when options reaches 10, so at most nine JPEG passes run and the result can still be larger
     * than imgSize.
     */
    private byte[] bitmap2Bytes(Bitmap bm,int imgSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length > imgSize && options != 10 ) {
            // reset discards the previous encoding so each pass measures only its own output.
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options = options - 10;
        }
        return baos.toByteArray();
    }

    /**
     * Shares the invite page as a web link to WeChat Moments through ShareSDK directly, without
     * the one-key panel. On success it asks ShareService whether a share is already recorded and,
     * only when the answer is 0, fetches the reward and shows it with showRedp.
     */
    private void shareToFreind(String inviteTitle,String inviteIcon,String inviteUrl) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // web page share type
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // The app name is set as text here and again below; the second call writes the same value.
        sp.setText(getString(R.string.app_name));

        String currentTime = "?"+String.valueOf(System.currentTimeMillis());
        sp.setUrl(inviteUrl);
        sp.setTitle(inviteTitle);
        sp.setImageUrl(inviteIcon);
        sp.setText(getString(R.string.app_name));
        sp.setTitleUrl(inviteUrl);//设置网页地址
        Platform weChat = ShareSDK.getPlatform(WechatMoments.NAME);
        weChat.share(sp);
        weChat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                T.showToast("分享成功");
                // isShared is queried on the IO scheduler with the stored deliverSiteId, token,
                // app version name and "0"; the result is handled on the main thread, where the
                // reward dialog may be shown.
                RetrofitProvider.getInstance()
                        .create(ShareService.class)
                        .isShared((String) SPUtils.getInstance().get("deliverSiteId",""),
                                (String) SPUtils.getInstance().get("token",""),
                                AppUtils.getVersionName(PromoterActivity.this),"0")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ShareService.ShareRes>() {
                            @Override
                            public void call(ShareService.ShareRes shareRes) {
                                int isShared = shareRes.getData();
                                // Only data 0 triggers inviteShare; any other value ends the flow
                                // after the success toast.
                                if (isShared == 0){
                                    Request.getInstance().inviteShare(PromoterActivity.this, new CommonCallback() {
                                        @Override
                                        public void onError(Exception e) throws IOException, JSONException {

                                        }

                                        @Override
                                        public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                                            android.util.Log.d("HomeFragment", response);
                                            JSONObject jsonObject = new JSONObject(response);
                                            // The reward amount is read as the string under "data"
                                            // and shown unchanged in the dialog.
                                            String redp = jsonObject.getString("data");
                                            showRedp(redp);
                                        }
                                    });
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed isShared call is only printed; the user has already
                                // seen the success toast.
                                throwable.printStackTrace();
                            }
                        });

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Matched by simple class name, so the missing-WeChat exception is recognised
                // without importing its class; every other error gets the generic message.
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
     * Loads the header image from a URL stored in preferences and requests the promoter data. It
     * then starts the first recommendation page right away, without waiting for that response.
     */
    private void initData() {
        String iconUrl = (String) SPUtils.getInstance().get("b2bPromoterIconUrl","");
        Picasso.with(this).load(iconUrl).into(imgView_top);
        Request.getInstance().getMeInviteData(this, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                Log.e("推广员数据",response);
                // Only code 0 is parsed; any other code shows the server message and leaves
                // fields, counts and the QR dialog as they were.
                if (code == 0){
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    JSONObject keData = jsonObject.getJSONObject("popularize");
                    // Each count is shown with the 人 suffix, e.g. noCount 3 becomes "3人".
                    String noCount = keData.getInt("noCount")+"人";
                    String firstCount = keData.getInt("firstCount")+"人";
                    String secondCount = keData.getInt("secondCount")+"人";
                    String allCount = keData.getInt("allCount")+"人";
                    inviteTitle = jsonObject.getString("title");
                    popularizeRuleUrl = jsonObject.getString("popularizeRuleUrl");
                    inviteIcon = jsonObject.getString("icon");
                    inviteUrl = jsonObject.getString("url");
                    // The current-millis query makes the poster URL differ on every load, so
                    // Picasso fetches it again instead of reusing a cached image.
                    BannerUrl = jsonObject.getString("posterImageUrl") + "?"+String.valueOf(System.currentTimeMillis());
                    Picasso.with(PromoterActivity.this).load(BannerUrl).into(shareImg);
                    qcodeUrl = jsonObject.getString("inviteCodeUrl");
                    getCachUrl = jsonObject.getString("popularizeUrl");
                    JSONArray array = jsonObject.getJSONArray("records");
                    // Cleared first so each reload replaces the rotating records instead of
                    // appending duplicates; each record must be a JSON string because of the cast
                    // below.
                    filpper.removeAllViews();
                    for (int i = 0; i < array.length(); i++) {
                        TextView textView = new TextView(PromoterActivity.this);
                        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                        textView.setTextSize(13);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.parseColor("#c69965"));
                        textView.setText((String) array.get(i));
                        filpper.addView(textView);
                    }
                    un_order_num.setText(noCount);
                    order_num.setText(firstCount);
                    fugou_num.setText(secondCount);
                    yaoqing_num.setText(allCount);
                    // A new dialog is created on every successful load, so a refresh picks up a
                    // changed inviteCodeUrl; its image loads when the dialog is first shown.
                    qcodeDialog = new QcodeDialog(PromoterActivity.this,qcodeUrl);
                    // getCash and getPriceBtn open the same page; they are bound here because
                    // getCachUrl is only set just above.
                    getCash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("activeName","");
                            bundle.putString("activeUrl",getCachUrl);
                            intent.putExtras(bundle);
                            intent.setClass(PromoterActivity.this, ActiveActivity.class);
                            startActivity(intent);
                        }
                    });
                    getPriceBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("activeName","");
                            bundle.putString("activeUrl",getCachUrl);
                            intent.putExtras(bundle);
                            intent.setClass(PromoterActivity.this, ActiveActivity.class);
                            startActivity(intent);
                        }
                    });
                }else {
                    T.showToast(message);
                }
            }

        });
        initRecommend();
    }

    /**
     * Requests one page of recommendations at offset start with page size limit, passing the fixed
     * argument 3.
     */
    private void initRecommend() {
        // Set before the request so the bottom-scroll listener cannot start another page in the
        // meantime; both callbacks clear it.
        isLoding = true;
        Request.getInstance().getProductRecommendListV2(this, 3, start, limit,new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                isLoding = false;
            }
            @Override
            public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                isLoding = false;
                android.util.Log.e("推荐商品",response);
                if (code == 0){
                    HttpResponse.RecommendsResponse recommendsResponse = GsonUtil.getGson().fromJson(response, HttpResponse.RecommendsResponse.class);
                    // mList is replaced by this page alone; an empty page stops further paging and
                    // leaves the list views as they were.
                    mList = recommendsResponse.data.getItems();
                    if (mList.isEmpty()){
                        isHasMore = false;
                    }else {
                        recommend_img.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A null adapter means a first load or a refresh, so a new two-column grid
                        // and adapter are installed; otherwise the page is appended with addData.
                        if (mAdapter == null){
                            recyclerView.setLayoutManager(new GridLayoutManager(PromoterActivity.this,2));
                            recyclerView.setNestedScrollingEnabled(false);
                            mAdapter = new RecommendAdapter(mList,PromoterActivity.this,true,true,getSupportFragmentManager());
                            recyclerView.setAdapter(mAdapter);
                            recyclerView.setFocusable(false);
                        }else {
                            mAdapter.addData(mList);
                        }
                        // The listener is installed again after every non-empty page. It drives
                        // the next load, so paging can only begin once a first page has arrived.
                        scroll.setScrollViewListener(new MyScrollView.IScrollChangedListener() {
                            @Override
                            public void onScrolledToBottom() {
                                android.util.Log.e("到底了","到底了");
                                // The offset advances by limit (0, 20, 40 …) only when a
                                // request is issued, that is when none is in flight and the
                                // previous page was not empty.
                                if (!isLoding && isHasMore){
                                    start += limit;
                                    initRecommend();
                                }
                            }

                            @Override
                            public void onScrolledToTop() {

                            }
                        });
                    }
                }else {
                    T.showToast(message);
                }
            }
        });
    }

    /**
     * Dialog that shows the invite QR code image loaded from a URL.
     */
    private class QcodeDialog extends Dialog {

        Context context;
        String qcodeUrl;

        /**
         * The only constructor that stores context and qcodeUrl; the other two leave them null,
         * and onCreate passes both to Picasso.
         */
        public QcodeDialog(Context context, String qcodeUrl) {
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
            // Dialog.onCreate runs on the first show, so the QR image is requested then rather
            // than when the dialog is constructed.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.qcode_dialog);
            ImageView imageView = (ImageView) findViewById(R.id.qcode);
            Picasso.with(context).load(qcodeUrl).into(imageView);
        }
    }

    /**
     * Looks up every view by id and prepares the recommendation grid.
     */
    private void initView(){
        scroll = (MyScrollView)findViewById(R.id.scroll);
        un_order_num = (TextView)findViewById(R.id.un_order_num);
        fugou_num = (TextView)findViewById(R.id.fugou_num);
        yaoqing_num = (TextView)findViewById(R.id.yaoqing_num);
        getPriceBtn = (LinearLayout)findViewById(R.id.getPriceBtn);
        recyclerView = (MyRecyclerView)findViewById(R.id.recyclerView);
        shareImg = (ImageView)findViewById(R.id.shareImg);
        recommend_img = (ImageView)findViewById(R.id.recommend_img);
        ruleBtn = (RelativeLayout)findViewById(R.id.ruleBtn);
        srfView = (RefreshLayout)findViewById(R.id.srfView);
        getCash = (LinearLayout)findViewById(R.id.getCash);
        createBanner = (LinearLayout)findViewById(R.id.createBanner);
        scanInvite = (LinearLayout)findViewById(R.id.scanInvite);
        imgView_top = (ImageView)findViewById(R.id.imgView_top);
        login_close = (ImageView)findViewById(R.id.invite_close);
        imgView_mid = (ImageView)findViewById(R.id.imgView_mid);
        filpper = (ViewFlipper)findViewById(R.id.filpper);
        invite_num = (TextView)findViewById(R.id.invite_num);
        share_btn = (Button)findViewById(R.id.share_btn);
        order_num = (TextView)findViewById(R.id.order_num);
        share_active = (ImageView)findViewById(R.id.share_active);
        share_num = (TextView)findViewById(R.id.share_num);
        money_num = (TextView)findViewById(R.id.money_num);
        // Two-column grid with item spacing; mAdapter is still null here, so the grid stays empty
        // until initRecommend builds an adapter and sets a new layout manager.
        GridLayoutItemDecoration gridLayoutItemDecoration = new GridLayoutItemDecoration(2);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        recyclerView.addItemDecoration(gridLayoutItemDecoration);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setFocusable(false);
    }
}
