/*
 * Runs the app's main screen: a bottom bar of four tabs swaps home, category, cart and me
 * fragments inside ly_content by hiding every fragment that exists and showing one. onCreate binds
 * the views and may run a launch ad from a bitmap passed in an ImageBinder, with a countdown and a
 * zoom-fade. It greys the window in mourning mode, asks for remote tab icons, and subscribes to
 * many RxBus events that switch tabs, open dialogs or move the bar, each bound with
 * bindUntilEvent(DESTROY). The fields isHome, isCart and isUseLocalIcons are shared by the tab
 * paths and decide between animated local icons and downloaded drawables, and whether a repeat
 * press posts an event. onActivityResult maps request/result code pairs from child screens to tab
 * switches and follow-up screens.
 */
package com.torlador.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.loveplusplus.update.AppUtils;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.bean.ImageBinder;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.constant.First;
import com.torlador.app.customView.dialog.HomeProdPopDialog;
import com.torlador.app.event.AdFinishEvent;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.CartShowEvent;
import com.torlador.app.event.CartToTopEvent;
import com.torlador.app.event.CloseRedBag;
import com.torlador.app.event.CloseService;
import com.torlador.app.event.HomeBug;
import com.torlador.app.event.HomeLocation;
import com.torlador.app.event.HomeProdPopEvent;
import com.torlador.app.event.HomeRefreshEvent;
import com.torlador.app.event.HomeShowEvent;
import com.torlador.app.event.MeShowEvent;
import com.torlador.app.event.OpenRedBag;
import com.torlador.app.event.OpenService;
import com.torlador.app.event.Pull2BackEvent;
import com.torlador.app.event.Pull2WebEvent;
import com.torlador.app.event.RedBagFloat;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.ShowEvaluateGuideEvent;
import com.torlador.app.event.ShowNewCateEvent;
import com.torlador.app.event.SplashEvent;
import com.torlador.app.event.WebLoadEvent;
import com.torlador.app.event.fragmentShowEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.service.MyService;
import com.torlador.app.utils.AnimationUtil;
import com.torlador.app.utils.MyScrollView;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SplashDialog;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.home.CartFragment;
import com.torlador.app.view.home.HomeFragment;
import com.torlador.app.view.home.MeFragment;
import com.torlador.app.view.home.NewCategoryFragment;
import com.torlador.app.view.msg.MsgDetails;
import com.torlador.app.view.order.OrderList;
import com.torlador.app.view.user.Address;
import com.torlador.app.view.user.MyCoupon;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Extending RxAppCompatActivity supplies bindUntilEvent, which ties each RxBus subscription to the
 * activity lifecycle. As the OnClickListener, it gets the four bar buttons, the floating red-pack
 * button and the red-bag close button, all routed through onClick.
 */
public class MainActivity extends RxAppCompatActivity implements View.OnClickListener {

    /**
     * Screen centre in pixels, [0] = x and [1] = y. It is filled by getScreenCenterXy from
     * initView and read by both red-pack animations, so those animations must not run before
     * initView.
     */
    private int[] center;
    private TextView home, cart, me, category, downCount, footBarCartNum;
    private LinearLayout home_button, cart_button, me_button, category_button, foot_bar;
    private RelativeLayout main;
    private LinearLayout mask;
    private FrameLayout ly_content;
    private FragmentManager fManager;
    /**
     * Each fragment is created lazily the first time its tab is shown and is then reused. Null
     * means that tab has never been shown, which is why hideFragment checks each one.
     */
    public HomeFragment homeFragment;
    public CartFragment cartFragment;
    public NewCategoryFragment newCategoryFragment;
    public MeFragment meFragment;
    /**
     * Holds the transaction most recently begun by an initFragment method or by the
     * ShowNewCateEvent handler. Each of them begins a fresh one and commits it, so a committed
     * transaction is never reused.
     */
    private FragmentTransaction transaction;

    private ImageView close_red_bag, redPackFloatBtn, adImg, redPackFloat, closeEvaluateGuide, evaluate_img;
    private RelativeLayout ad_rl;
    private FrameLayout splash_lt;
    /**
     * Set in redBagAnimationOpen and read again by redBagAnimationClose, so the close animation
     * runs back over the same offsets the open animation used.
     */
    private int left, bottom, height;

    /**
     * True while the home tab is showing. The home button compares against it to tell a switch to
     * home apart from a repeat press, and only the repeat press posts HomeBug.
     */
    private Boolean isHome = false;

    private String path;
    private String shopid;

    /**
     * Message code that WorkThread sends; handler answers it by starting the cart icon animation
     * on the main thread.
     */
    static private final int COMPLETED = 0;
    private Intent intent;
    private Bitmap bitmap;

    private static final int NOTIFYID_1 = 1;
    public static final int REQUEST_READ_PHONE_STATE = 2;
    private final int REQUEST_EXTERNAL_STORAGE = 1;
    private String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * True once the cart is shown and no other tab has been shown since. initFragment3 posts
     * CartToTopEvent when it is already true, and the other tab paths reset it.
     */
    private boolean isCart;
    /**
     * Epoch seconds read and written by isOpenPopularProductDialog to space the popular-product
     * popup at least a day apart.
     */
    private Long lastTimeSeconds;
    private Long nowSeconds;
    Long thisLastTimeSeconds;
    /**
     * Icon URLs from the setup response. Their order in setFootBarIcon's list gives each URL its
     * DownloadImageTask index.
     */
    String homeIconsNormal, homeIconsHighlight, cateIconsNormal, cateIconsHighlight,
            cartIconsNormal, cartIconsHighlight, meIconsNormal, meIconsHighlight;
    /**
     * Filled by index in DownloadImageTask.onPostExecute. Each stays null until its download
     * finishes, and also stays null when the URL was empty or the image failed to load.
     */
    Drawable homeIconsNormalDrawable, homeIconsHighlightDrawable, cateIconsNormalDrawable,
            cateIconsHighlightDrawable, cartIconsNormalDrawable,
            cartIconsHighlightDrawable, meIconsNormalDrawable, meIconsHighlightDrawable;
    /**
     * A new MyApp object made in onCreate, on which init and addActivity(this) are called.
     */
    private MyApp application;
    private HomeProdPopDialog homeProdPopDialog;

    /**
     * Built by the SplashEvent handler. startAnimation shows it when the ad finishes, but only if
     * it already exists by then.
     */
    private SplashDialog dialog = null;
    /**
     * Set on the last frame of the ad animation. It lets the SplashEvent handler know that the ad
     * is over, so the dialog can be shown at once.
     */
    private boolean agFinish = false;
    private String token;
    /**
     * Formats the current time so getSecondsFromDate can parse it back into seconds. Both use the
     * same pattern, so the round trip keeps whole seconds.
     */
    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Starts true, and setFootBarIcon sets it to false when the setup data carries tarbarIcons.
     * While it is true, a selected tab gets an animated AnimationDrawable background; when it is
     * false, the downloaded highlight drawable is used instead.
     */
    boolean isUseLocalIcons = true;

    /**
     * Created on the activity's thread, so handleMessage runs there even though WorkThread sends
     * from a background thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (m.what == COMPLETED) {
                // getAd casts the background to AnimationDrawable, so the anim drawable must be
                // set as the background before start is called.
                cart.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_gouwuche_anim));
                getAd(cart).start();
            }
        }
    };

    /**
     * Each listener sees every touch through dispatchTouchEvent. The capacity of 10 only sizes the
     * first array and does not limit how many can register.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

    /**
     * 启动机制
     */
    int reclen = 3;//跳过倒计时秒数
    /**
     * A single timer for the ad countdown. Once cancelled, a Timer cannot take new tasks, so
     * countDown can only run on a fresh activity; onDestroy cancels it as well.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews and initView below depend on this layout being set first.
        setContentView(R.layout.activity_main);
        getWindow().setBackgroundDrawable(null); //避免重复绘制window background

        // bindViews must come first: initView reads the bar TextViews and shows the home fragment.
        bindViews();
        initView();

        // The extras are optional; they may carry path, shopid, an ad bitmap and the addressToHome
        // flag.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            path = bundle.getString("path");
            shopid = bundle.getString("shopid");
        }
        // Bundle.getBinder needs API 18 (JELLY_BEAN_MR2), so older devices skip the ad. The
        // countdown and ad view start only when the ImageBinder holds a non-null bitmap.
        if (bundle != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ImageBinder binder = (ImageBinder) bundle.getBinder("bitmap");
            if (binder != null) {
                bitmap = binder.getBitmap();
                if (bitmap != null) {
                    adImg.setClickable(true);
                    countDown();
                    setAd();
                }
            }
        }

        // In mourning mode, a saturation-0 colour matrix on the hardware layer paint turns
        // everything drawn in the decor view to grey.
        if ((int) SPUtils.getInstance().get("isMourning", 0) == 1) {
            View decorView = getWindow().getDecorView();
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }

        // The request is asynchronous; until it answers, isUseLocalIcons stays true and the local
        // icons are used.
        setFootBarIcon();

        application = new MyApp();
        application.init();
        application.addActivity(this);

        // Stores the app's version code as a string under appversion.
        SPUtils.getInstance().put("appversion", String.valueOf(AppUtils.getVersionCode(this)));

        // ImmersionBar sets the status bar colour to R.color.alpha0.
        ImmersionBar.with(this)
                .statusBarColor(R.color.alpha0)
                .init();
        // left is read again in redBagAnimationOpen before it is used.
        left = redPackFloat.getLeft();
        // An empty token means no logged-in user; it decides whether MyService starts at the end
        // of onCreate.
        token = (String) SPUtils.getInstance().get("token", "");
        // Built once and reused by every startService and stopService call, so stopService targets
        // the same MyService.
        intent = new Intent(MainActivity.this, MyService.class);

        // Sets the cart badge from the stored count before any CartCountEvent arrives.
        shopCartNum();

        // Constant.push is a global one-shot flag. It is cleared before MsgDetails opens, so the
        // screen opens once for each time the flag is set.
        if (Constant.push == 1) { //push
            Constant.push = 0;
            startActivity(new Intent(MainActivity.this, MsgDetails.class));
        }

        // addressToHome opens the activity on the cart tab with its icon highlighted; initView has
        // already shown home, so cart replaces it.
        if (bundle != null && bundle.getBoolean("addressToHome")) {
            setSelected();
            if (isUseLocalIcons) {
                cart.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_gouwuche_anim));
                getAd(cart).start();
            } else {
                cart.setBackground(cartIconsHighlightDrawable);
            }
            initFragment3(); //显示购物车
        }

        // Pull2WebEvent hands the foot bar to AnimationUtil.moveToViewBottom with a duration of
        // 1000 and false; Pull2BackEvent and WebLoadEvent make it visible again.
        RxBus.Companion.getDefault().toObservable(Pull2WebEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        AnimationUtil.with().moveToViewBottom(foot_bar, 1000, MainActivity.this, false);
                    }
                });

        // ShowNewCateEvent does what initFragment2 does but stores the event's category id and
        // isClickTabBar false, where a tab press stores "0" and true. Those two stored values are
        // the only difference the category fragment can see.
        RxBus.Companion.getDefault().toObservable(ShowNewCateEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        ShowNewCateEvent showNewCateEvent = (ShowNewCateEvent) o;
                        String showNewCateId = showNewCateEvent.getCateId();
                        //替换到热门分类商品列表
                        isHome = false;
                        isCart = false;
                        transaction = getSupportFragmentManager().beginTransaction();
                        if (newCategoryFragment == null) {
                            newCategoryFragment = new NewCategoryFragment("哈哈");
                            transaction.add(R.id.ly_content, newCategoryFragment);
                        }
                        SPUtils.getInstance().put("currentCateId", showNewCateId);
                        SPUtils.getInstance().put("isClickTabBar", false);
                        hideFragment(transaction);
                        transaction.show(newCategoryFragment);
                        transaction.commitAllowingStateLoss();
                        redPackFloatBtn.setVisibility(View.GONE);

                        setSelected();
                        if (isUseLocalIcons) {
                            category.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_feilei_anim));
                            getAd(category).start();
                        } else {
                            category.setBackground(cateIconsHighlightDrawable);
                        }
                    }
                });

        // Shows the foot bar again at once.
        RxBus.Companion.getDefault().toObservable(Pull2BackEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        foot_bar.setVisibility(View.VISIBLE);
                    }
                });


        // Waits 300 ms on a new thread, then makes the foot bar visible on the main thread,
        // because views may only be changed there.
        RxBus.Companion.getDefault().toObservable(WebLoadEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        Observable.timer(300, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        foot_bar.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                });

        // The popup request is skipped while an earlier one is still in flight; see canRequest.
        RxBus.Companion.getDefault().toObservable(HomeProdPopEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        HomeProdPopupShow();
                    }
                });

        // Places the evaluate guide using the event's position; createGuide uses only y, as a top
        // margin.
        RxBus.Companion.getDefault().toObservable(ShowEvaluateGuideEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        ShowEvaluateGuideEvent showEvaluateGuideEvent = (ShowEvaluateGuideEvent) o;
                        int x = showEvaluateGuideEvent.getPositionX();
                        int y = showEvaluateGuideEvent.getPositionY();
                        createGuide(x, y);
                    }
                });


        // Only isShow true switches to home; false is ignored apart from the log.
        RxBus.Companion.getDefault().toObservable(HomeShowEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        HomeShowEvent homeEvent = (HomeShowEvent) o;
                        Log.e("1231231",
                                "23423432" + homeEvent.isShow());

                        if (homeEvent.isShow()) {
                            setSelected();
                            if (isUseLocalIcons) {
                                home.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_shouye_anim));
                                getAd(home).start();
                            } else {
                                home.setBackground(homeIconsHighlightDrawable);
                            }
                            initFragment1(); //显示首页
                        }
                    }
                });

        // The count is read again from the store rather than taken from the event. For example, a
        // stored 0 hides the badge, and a stored 5 shows "5".
        RxBus.Companion.getDefault().toObservable(CartCountEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        int count = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                        Log.e("更新购物车数量", "更新" + count);
                        if (count == 0) {
                            footBarCartNum.setVisibility(View.GONE);
                        } else {
                            footBarCartNum.setVisibility(View.VISIBLE);
                            footBarCartNum.setText(count + "");
                        }
                    }
                });

        // Switches to the category tab without resetting or highlighting the bar icons.
        RxBus.Companion.getDefault().toObservable(fragmentShowEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        fragmentShowEvent homeEvent = (fragmentShowEvent) o;
                        if (homeEvent.isShow()) initFragment2();
                    }
                });

        RxBus.Companion.getDefault().toObservable(SplashEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The five views come from the event, and SplashDialog is built from them;
                        // the existing note below covers when it is shown.
                        SplashEvent splashEvent = (SplashEvent) o;
                        View splash_lt = splashEvent.getViewTop();
                        View redLt = splashEvent.getViewRight();
                        View splashBarLt = splashEvent.getViewLeft();
                        MyScrollView ms_splash = splashEvent.getScroll();
                        View redLeftLt = splashEvent.getBar();
                        dialog = new SplashDialog(MainActivity.this, splash_lt, redLt, splashBarLt, ms_splash, redLeftLt);
                        // The dialog is shown now when no ad runs or the ad animation has already
                        // finished. Otherwise startAnimation shows it when the ad finishes, so it
                        // is shown once either way.
                        if (agFinish || bitmap == null) dialog.show();

                        First.INSTANCE.setRedpFirst(0); //每次开启压成0不显示
                    }
                });

        // Stops MyService only when the event's isClose is true.
        RxBus.Companion.getDefault().toObservable(CloseService.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (((CloseService) o).isClose()) {
                            stopService(intent);
                        }
                    }
                });

        RxBus.Companion.getDefault().toObservable(OpenService.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                });

        // The same icon and fragment steps as a cart tab press, including CartToTopEvent when the
        // cart is already showing.
        RxBus.Companion.getDefault().toObservable(CartShowEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        CartShowEvent cartEvent = (CartShowEvent) o;
                        if (cartEvent.isShow()) {
                            setSelected();
                            if (isUseLocalIcons) {
                                cart.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_gouwuche_anim));
                                getAd(cart).start();
                            } else {
                                cart.setBackground(cartIconsHighlightDrawable);
                            }
                            initFragment3(); //显示购物车
                        }
                    }
                });

        RxBus.Companion.getDefault().toObservable(RedBagFloat.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                });

        // Switches to the me tab whatever the event carries.
        RxBus.Companion.getDefault().toObservable(MeShowEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        setSelected();
                        if (isUseLocalIcons) {
                            me.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_wode_anim));
                            getAd(me).start();
                        } else {
                            me.setBackground(meIconsHighlightDrawable);
                        }
                        initFragment4(); //显示个人中心
                    }
                });

        RxBus.Companion.getDefault().toObservable(CloseRedBag.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                });
        // Runs the open animation only when isOpen is true.
        RxBus.Companion.getDefault().toObservable(OpenRedBag.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (((OpenRedBag) o).isOpen()) {
                            redBagAnimationOpen();
                        }
                    }
                });

        // Starts MyService for a user with a stored token. The ad countdown and the skip button
        // start it again when LOGIN is stored as true.
        if (!token.equals("")) {
            startService(intent);
        }

    }

    /**
     * Every registered listener sees the event before normal dispatch, in the order they
     * registered. Their return values are ignored, so they observe touches but cannot consume
     * them; super.dispatchTouchEvent always follows.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    /**
     * Duplicates are not checked: a listener registered twice is called twice per event.
     * ArrayList.remove then removes only its first occurrence.
     */
    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.add(myOnTouchListener);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }

    /**
     * Reads the current time and the stored lastTimeSeconds (an empty value counts as 0). If less
     * than 86,400 seconds have passed, it returns false. Otherwise it sets isFirstShowHomePop to
     * false. A user with a token then gets true without the stored time moving. A guest reaches
     * the else branch, since the flag was just set to false, so the guest gets true and the stored
     * time becomes now.
     */
    private boolean isOpenPopularProductDialog() {

        nowSeconds = getSecondsFromDate(sDateFormat.format(new Date()));
        if (SPUtils.getInstance().get("lastTimeSeconds", "").equals("")) {
            thisLastTimeSeconds = 0l;
        } else {
            thisLastTimeSeconds = Long.parseLong((String) SPUtils.getInstance().get("lastTimeSeconds", ""));
        }
        // Example: with a stored 1,000,000, a now of 1,086,399 returns false, while 1,086,400
        // passes the test.
        if (nowSeconds >= thisLastTimeSeconds + 24 * 60 * 60) { //大于一天

            SPUtils.getInstance().put("isFirstShowHomePop", false); //置为false,需要每天重置

            if (SPUtils.getInstance().get("token", "").equals("")) { //未登录
                if ((boolean) SPUtils.getInstance().get("isFirstShowHomePop", false)) {
                    return false;
                } else {
                    SPUtils.getInstance().put("isFirstShowHomePop", true);
                    lastTimeSeconds = getSecondsFromDate(sDateFormat.format(new Date()));
                    SPUtils.getInstance().put("lastTimeSeconds", lastTimeSeconds.toString());
                    return true;
                }
            } else { //已登录 每次都显示
                return true;
            }
        }

        return false;
    }

    /**
     * Shows the guide image, the mask and the close button, with the image's top margin set to y.
     * Closing hides all three and stores evaluateIsGuide as true. The mask's empty click listener
     * makes it clickable, so taps on it are consumed instead of reaching the views beneath.
     */
    private void createGuide(int x, int y) {
        evaluate_img.setVisibility(View.VISIBLE);
        mask.setVisibility(View.VISIBLE);
        closeEvaluateGuide.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, y, 0, 0);
        evaluate_img.setLayoutParams(params);
        closeEvaluateGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                evaluate_img.setVisibility(View.GONE);
                mask.setVisibility(View.GONE);
                closeEvaluateGuide.setVisibility(View.GONE);
                SPUtils.getInstance().put("evaluateIsGuide", true); //只提示一次
            }
        });
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * 将日期转换为秒
     */
    public long getSecondsFromDate(String dateString) {
        if (dateString == null || dateString.trim().equals("")) {
            return 0;
        }
        long timeInSeconds = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(dateString);
            timeInSeconds = date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInSeconds;
    }

    /*倒计时*/
    void countDown() {

        //3秒数倒计时
        downCount.setVisibility(View.VISIBLE);
        // Shows "3跳过", then ticks first after 2000 ms and every 1000 ms after that. Each tick runs
        // on the UI thread, decrements reclen and updates the label. Trace: the ticks at 2 s, 3 s
        // and 4 s give 2, 1 and 0, so the ad ends about 4 s after the call.
        downCount.setText("3跳过");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {      // UI thread
                    @Override
                    public void run() {
                        // reclen changes only on the UI thread, so the skip button and the ticks
                        // read it from the same thread.
                        reclen--;
                        downCount.setText(reclen + "跳过");
                        if (reclen <= 0) {
                            // Cancelling stops further ticks, and setting timer to null lets
                            // onDestroy skip it. The null check covers a timer that onDestroy has
                            // already cleared.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            startAnimation();
                            // The service starts only when the LOGIN key exists and its value is
                            // true.
                            if (SPUtils.getInstance().contains("LOGIN")) {
                                if ((Boolean) SPUtils.getInstance().get("LOGIN", false)) {
                                    startService(intent);
                                }
                            }
                        }
                    }
                });
            }
        };
        // Delay 2000 ms, then a period of 1000 ms; the task runs on the Timer's own thread.
        timer.schedule(task, 2000, 1000);
    }

    private void setFootBarIcon() {
        // Expects data.tarbarIcons with TARGET_ICON_HOME, TARGET_ICON_CATE, TARGET_ICON_CART and
        // TARGET_ICON_MY, each holding normal and highlight. A null tarbarIcons keeps local icons.
        // A missing key throws JSONException from onSuccess before any download starts, and errors
        // are ignored.
        Request.getInstance().loadSetupData(this, new CommonCallback() {
            @Override
            public void onSuccess(String response, int status, String message) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.getJSONObject("data");
                // isNull is true both when the key is missing and when it holds JSON null.
                isUseLocalIcons = data.isNull("tarbarIcons") ? true : false;

                if (!isUseLocalIcons) {
                    final JSONObject tarbarIconsData = data.getJSONObject("tarbarIcons");
                    Log.e("tarbarIconsData", tarbarIconsData.toString());

                    JSONObject iconObjectHome = tarbarIconsData.getJSONObject("TARGET_ICON_HOME");
                    homeIconsNormal = iconObjectHome.getString("normal");
                    homeIconsHighlight = iconObjectHome.getString("highlight");

                    JSONObject iconObjectCate = tarbarIconsData.getJSONObject("TARGET_ICON_CATE");
                    cateIconsNormal = iconObjectCate.getString("normal");
                    cateIconsHighlight = iconObjectCate.getString("highlight");

                    JSONObject iconObjectCart = tarbarIconsData.getJSONObject("TARGET_ICON_CART");
                    cartIconsNormal = iconObjectCart.getString("normal");
                    cartIconsHighlight = iconObjectCart.getString("highlight");

                    JSONObject iconObjectMe = tarbarIconsData.getJSONObject("TARGET_ICON_MY");
                    meIconsNormal = iconObjectMe.getString("normal");
                    meIconsHighlight = iconObjectMe.getString("highlight");

                    // The order here fixes the index: 0/1 home normal/highlight, 2/3 category, 4/5
                    // cart, 6/7 me.
                    List list = new ArrayList<String>();
                    list.add(homeIconsNormal);
                    list.add(homeIconsHighlight);
                    list.add(cateIconsNormal);
                    list.add(cateIconsHighlight);
                    list.add(cartIconsNormal);
                    list.add(cartIconsHighlight);
                    list.add(meIconsNormal);
                    list.add(meIconsHighlight);

                    // Each URL gets its own AsyncTask. The index tells onPostExecute which field
                    // to fill, so the order in which downloads finish does not matter.
                    for (int i = 0; i < list.size(); i++) {
                        new DownloadImageTask(i).execute((String) list.get(i));
                    }
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * A raw AsyncTask: doInBackground receives the URL as objects[0], and onPostExecute gets the
     * Drawable, or null, on the main thread.
     */
    private class DownloadImageTask extends AsyncTask {

        int index;

        public DownloadImageTask(int index) {
            this.index = index;
        }

        @Override
        protected Drawable doInBackground(Object[] objects) {
            //objects是一个Object类型的数组，但是这个数组中只传入了一个字符串URL地址，所以取第0个值
            Drawable drawable = null;
            // An empty URL skips the network and yields null, which leaves that tab's drawable
            // null.
            if (!objects[0].equals("")) {
                drawable = loadImageFromNetwork((String) objects[0]);
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Object o) {

            // Home gets its highlight and the other three tabs get their normal icon as each
            // arrives, matching home as the starting tab. The remaining drawables are only stored,
            // for setSelected and the tab handlers.
            switch (index) {
                case 0:
                    homeIconsNormalDrawable = (Drawable) o;
                    break;
                case 1:
                    homeIconsHighlightDrawable = (Drawable) o;
                    home.setBackground(homeIconsHighlightDrawable);
                    break;
                case 2:
                    cateIconsNormalDrawable = (Drawable) o;
                    category.setBackground(cateIconsNormalDrawable);
                    break;
                case 3:
                    cateIconsHighlightDrawable = (Drawable) o;
                    break;
                case 4:
                    cartIconsNormalDrawable = (Drawable) o;
                    cart.setBackground(cartIconsNormalDrawable);
                    break;
                case 5:
                    cartIconsHighlightDrawable = (Drawable) o;
                    break;
                case 6:
                    meIconsNormalDrawable = (Drawable) o;
                    me.setBackground(meIconsNormalDrawable);
                    break;
                case 7:
                    meIconsHighlightDrawable = (Drawable) o;
                    break;
            }

        }
    }

    /**
     * Runs on the task's background thread. It opens the URL stream, decodes it with
     * Drawable.createFromStream and closes the stream in finally. It returns null on an
     * IOException or when the data cannot be decoded; the close error is ignored.
     */
    private Drawable loadImageFromNetwork(String url) {
        Drawable drawable = null;
        InputStream is = null;
        try {
            is = new URL(url).openStream();
            drawable = Drawable.createFromStream(
                    is, "image.png");
        } catch (IOException e) {
            Log.d("test", e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (drawable == null) {
            Log.d("test", "null drawable");
        } else {
            Log.d("test", "not null drawable");
        }

        return drawable;
    }

    /**
     * Must run after setContentView. It registers this activity as the click listener for the four
     * bar buttons, redPackFloatBtn and close_red_bag, all of which are handled in onClick.
     */
    private void bindViews() {
        closeEvaluateGuide = (ImageView) findViewById(R.id.closeEvaluateGuide);
        evaluate_img = (ImageView) findViewById(R.id.evaluate_img);
        mask = (LinearLayout) findViewById(R.id.mask);
        foot_bar = (LinearLayout) findViewById(R.id.foot_bar);
        redPackFloatBtn = (ImageView) findViewById(R.id.redPackFloatBtn);
        redPackFloat = (ImageView) findViewById(R.id.redPackFloat);
        close_red_bag = (ImageView) findViewById(R.id.close_red_bag);
        footBarCartNum = (TextView) findViewById(R.id.footBarCartNum);

        home = (TextView) findViewById(R.id.footer_bar_home);
        cart = (TextView) findViewById(R.id.footer_bar_cart);

        //for ad page
        downCount = (TextView) findViewById(R.id.downCount);
        adImg = (ImageView) findViewById(R.id.adImg);


        me = (TextView) findViewById(R.id.footer_bar_me);
        category = (TextView) findViewById(R.id.footer_bar_category);
        home_button = (LinearLayout) findViewById(R.id.footer_bar_home_button);
        cart_button = (LinearLayout) findViewById(R.id.footer_bar_cart_button);
        me_button = (LinearLayout) findViewById(R.id.footer_bar_me_button);
        //new 广告
        ad_rl = (RelativeLayout) findViewById(R.id.ad_rl);
        splash_lt = (FrameLayout) findViewById(R.id.splash_lt);

        main = (RelativeLayout) findViewById(R.id.main);

        category_button = (LinearLayout) findViewById(R.id.footer_bar_category_button);
        ly_content = (FrameLayout) findViewById(R.id.ly_content);

        home_button.setOnClickListener(this);
        cart_button.setOnClickListener(this);
        me_button.setOnClickListener(this);
        redPackFloatBtn.setOnClickListener(this);
        category_button.setOnClickListener(this);
        close_red_bag.setOnClickListener(this);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to the Umeng MobclickAgent analytics; onPause sends the matching
        // call.
        MobclickAgent.onResume(this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("不去重新运行onCreate", "a");
        super.onConfigurationChanged(newConfig);
    }

    /*购物车数目控制*/

    private void shopCartNum() {
        // The badge shows only when the LOGIN key exists, its value is true and the count is above
        // 0. For example, LOGIN true with count 3 shows "3", and count 0 or LOGIN false hides it.
        if (SPUtils.getInstance().contains("LOGIN")) {
            if ((boolean) SPUtils.getInstance().get("LOGIN", true)) {
                final int count = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                if (count > 0) {
                    footBarCartNum.setVisibility(View.VISIBLE);
                    footBarCartNum.setText(count + "");
                } else {
                    footBarCartNum.setVisibility(View.GONE);
                }
            } else {
                footBarCartNum.setVisibility(View.GONE);
            }
        } else {
            footBarCartNum.setVisibility(View.GONE);
        }
    }

    /*返回值处理*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("requestCode", String.valueOf(requestCode));
        Log.e("resultCode", String.valueOf(resultCode));
        // Each request/result pair is tested by its own if, with no early return, so all matching
        // blocks run. For 2/1, the me tab is shown and the badge is refreshed.
        if (requestCode == 2 && resultCode == 1) {
            initFragment4();
            shopCartNum();
        }
        // The Me tab's scan (ScanImp) opens the not-found page, and on its retry the scanner, from
        // this activity: their results go back to the Me tab.
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK && meFragment != null && meFragment.isVisible()) {
            meFragment.onActivityResult(requestCode, resultCode, data);
        }

        // 53/1 and 20/3 both refresh the badge and return to the home fragment.
        if (requestCode == 53 && resultCode == 1) {
            initFragment1();
            shopCartNum();
        }

        if (requestCode == 20 && resultCode == 3) {
            //refresh shop cart
            shopCartNum();
            initFragment1();
        }

        // 5/4 refreshes the badge and selects the me tab with its icon highlighted.
        if (requestCode == 5 && resultCode == 4) {
            shopCartNum();
            setSelected();
            if (isUseLocalIcons) {
                me.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_wode_anim));
                getAd(me).start();
            } else {
                me.setBackground(meIconsHighlightDrawable);
            }
            initFragment4(); //显示我的

        }

        // For request 7, a result of 0 returns home and a result of 1 highlights cart here. The
        // CartShowEvent subscriber then sets the icon again and calls initFragment3.
        if (requestCode == 7 && resultCode == 0) {
            homeShow();
        }
        if (requestCode == 7 && resultCode == 1) {
            setSelected();
            if (isUseLocalIcons) {
                cart.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_gouwuche_anim));
                getAd(cart).start();
            } else {
                cart.setBackground(cartIconsHighlightDrawable);
            }
            RxBus.Companion.getDefault().post(new CartShowEvent(true));
        }
        // 16/9 shows the cart fragment without touching the bar icons.
        if (requestCode == 16 && resultCode == 9) {
            initFragment3();
        }
        // 19/1 shows the me tab, then opens Address with linkFrom 0.
        if (requestCode == 19 && resultCode == 1) {
            initFragment4();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("linkFrom", 0);
            intent.putExtras(bundle);
            intent.setClass(MainActivity.this, Address.class);
            startActivity(intent);
        }
        //app签到成功,跳转待评价
        if (requestCode == 32 && resultCode == 1) {
            initFragment4();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("status", -1);
            intent.putExtras(bundle);
            intent.setClass(MainActivity.this, OrderList.class);
            startActivity(intent);
        }
        //sweetCake贺卡留言成功 跳转首页
        if (requestCode == 34 && resultCode == 33) {
            initFragment1();
        }

        //退出登录清除的状态--我的优惠券
        if (requestCode == 38 && resultCode == 1) {
            Intent intent = new Intent(MainActivity.this, MyCoupon.class);
            startActivity(intent);
            initFragment4();
        }

        //退出登录清除的状态--首页全部订单
        if (requestCode == 50 && resultCode == 1) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("status", 3);
            intent.putExtras(bundle);
            intent.setClass(MainActivity.this, OrderList.class);
            startActivity(intent);
            initFragment4();
        }

        //退出登录清除的状态--个人中心
        if (requestCode == 5 && resultCode == 52) {
            initFragment4();
        }

        //地址提交返回的地址
        if (requestCode == 40 && resultCode == 39) {
            token = (String) SPUtils.getInstance().get("token", "");
            Bundle bundle = data.getExtras();
            String lng = bundle.getString("lng"/*参数名*/);
            String lat = bundle.getString("lat");
            Log.e("lng", lng);
            Log.e("lat", lat);

            String name = bundle.getString("name");
            SPUtils.getInstance().put("address_name", name);
            SPUtils.getInstance().put("longitude", lng);
            SPUtils.getInstance().put("latitude", lat);

            if (!token.equals("")) { //不判断这个会导致点击未登录用户首页一直刷，加载动画不消失
                RxBus.Companion.getDefault().post(new HomeLocation(true)); //首页
            } else if (token.equals("")) {
                RxBus.Companion.getDefault().post(new HomeRefreshEvent(lng, lat, token, name, Constant.isFirst));
            }

        }

        //注册
        if (requestCode == 48 && resultCode == 49) {
            //注册、登陆成功
            initFragment2();
            // Category is shown first, then cart, so cart ends up visible and isCart becomes true.
            initFragment3();
        }

        //用在重量挑选的商品评论，购物车刷新
        if (requestCode == 81 && resultCode == 80) {
            // 81/80 asks the cart to reload through CartRefresh.
            RxBus.Companion.getDefault().post(new CartRefresh(true));
        }

        //抢红包页返回，记录红包点击次数
        if (requestCode == 67 && resultCode == 68) {
            // The red-pack button in onClick starts ActiveActivity with request 67. For example, a
            // stored count of 2 becomes 3.
            int clickCount = (int) SPUtils.getInstance().get("redPackClickCount", 0);
            SPUtils.getInstance().put("redPackClickCount", ++clickCount);
        }
    }

    /*首页操作*/
    private void homeShow() {
        // The same steps as a home tab press, but without the analytics event or the HomeBug
        // repeat check.
        setSelected();

        if (isUseLocalIcons) {
            home.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_shouye_anim));
            getAd(home).start();
        } else {
            home.setBackground(homeIconsHighlightDrawable);
        }

        initFragment1(); //显示首页

    }


    /* setContentView之后初始化 */
    private void setAd() {
        // Shows the ad bitmap. A tap on the countdown label cancels the timer and runs
        // startAnimation at once, and starts the service under the same LOGIN rule as the
        // countdown's end.
        adImg.setVisibility(View.VISIBLE);
        if (bitmap == null) {
            Log.e("bitmap", "bitmap不为null");
        }
        adImg.setImageBitmap(bitmap);
        downCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                }
                startAnimation();
                if (SPUtils.getInstance().contains("LOGIN")) {
                    if ((Boolean) SPUtils.getInstance().get("LOGIN", false)) {
                        startService(intent);
                    }
                }
            }
        });
    }

    /**
     * Runs the open animation backwards over 600 ms: scale goes from 5 to 1 and both translations
     * return to 0. It uses the left, bottom and height from the last open, so it must follow
     * redBagAnimationOpen. The mask and close button hide at once, and the float becomes INVISIBLE
     * only when the animation ends.
     */
    private void redBagAnimationClose() {
        ObjectAnimator moveXAnimator = new ObjectAnimator();
        // Example: with center (540, 960), left 900, bottom 1700 and height 1920, x = 540 - 900 -
        // 100 = -460 and y = -(960 - 220) + 50 = -690.
        moveXAnimator = ObjectAnimator.ofFloat(redPackFloat, "translationX", center[0] - left - 100, 0);

        ObjectAnimator moveYAnimator = new ObjectAnimator();
        moveYAnimator = ObjectAnimator.ofFloat(redPackFloat, "translationY", -(center[1] - (height - bottom)) + 50, 0);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(redPackFloat, "scaleX", 5.0f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(redPackFloat, "scaleY", 5.0f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(moveXAnimator, moveYAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(600);
        animatorSet.start();
        mask.setVisibility(View.GONE);
        close_red_bag.setVisibility(View.GONE);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                redPackFloat.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Shows the float and hides the button, then measures the float's left, the button's bottom
     * and the display height. Over 600 ms, the float moves toward the screen centre and scales
     * from 1 to 5 while the mask appears.
     */
    private void redBagAnimationOpen() {
        redPackFloat.setVisibility(View.VISIBLE);
        redPackFloatBtn.setVisibility(View.GONE);
        left = redPackFloat.getLeft();
        bottom = redPackFloatBtn.getBottom();
        height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        ObjectAnimator moveXAnimator = new ObjectAnimator();
        moveXAnimator = ObjectAnimator.ofFloat(redPackFloat, "translationX", 0, center[0] - left - 100);

        ObjectAnimator moveYAnimator = new ObjectAnimator();
        moveYAnimator = ObjectAnimator.ofFloat(redPackFloat, "translationY", 0, -(center[1] - (height - bottom)) + 50);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(redPackFloat, "scaleX", 1.0f, 5.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(redPackFloat, "scaleY", 1.0f, 5.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(moveXAnimator, moveYAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(600);
        animatorSet.start();
        mask.setVisibility(View.VISIBLE);
        // The listener is added after start, but it still gets onAnimationEnd, because the set
        // ends on a later frame.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clicks are wired only after the animation ends. A tap on the float opens
                // ActiveActivity with activeName and activeUrl, and the close button runs
                // redBagAnimationClose.
                close_red_bag.setVisibility(View.VISIBLE);
                redPackFloat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activeName", "抢红包");
                        bundle.putString("activeUrl", Constant.M_BASE + "e20180324");
                        Intent activeIntent = new Intent();
                        activeIntent.putExtras(bundle);
                        activeIntent.setClass(MainActivity.this, ActiveActivity.class);
                        startActivity(activeIntent);
                    }
                });
                close_red_bag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redBagAnimationClose();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Integer halves of the display size. For example, 1080x2160 gives (540, 1080), and a width of
     * 1081 still gives 540.
     */
    private void getScreenCenterXy() {
        center = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int leftRightCenter = width / 2; //x
        int topBottomCenter = height / 2; //y
        center[0] = leftRightCenter;
        center[1] = topBottomCenter;
    }

    private void startAnimation() {

        // The ad zooms from 1.0 to 1.3 over 600 ms while ad_rl fades as (1.3 - scale) / 0.3. For
        // example, scale = 1.0 gives alpha 1, scale = 1.15 gives 0.5, and scale approaching 1.3
        // approaches 0.
        ValueAnimator adAnimator = ValueAnimator.ofObject(new FloatEvaluator(), 1.0f, 1.3f);
        adAnimator.setDuration(600);
        adAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float scale = (Float) animation.getAnimatedValue();
                // Intermediate frames zoom the image and fade the overlay. The end value 1.3f is
                // recognised by exact comparison; that update marks the ad finished, shows any
                // waiting splash dialog and removes the overlay.
                if (scale != 1.3f) {
                    adImg.setScaleX(scale);
                    adImg.setScaleY(scale);
                    // The alpha reaches 0 as scale approaches 1.3, so the overlay has faded out
                    // before it is set to GONE.
                    ad_rl.setAlpha((float) ((1.3 - scale) / 0.3));
                } else {
                    agFinish = true;
                    // The dialog exists here only if SplashEvent arrived during the ad; otherwise
                    // the SplashEvent handler shows it when it arrives, because agFinish is now
                    // true.
                    if (dialog != null) dialog.show();
                    ad_rl.setVisibility(View.GONE);
                }

            }
        });
        // The countdown label is hidden as soon as the zoom begins.
        downCount.setVisibility(View.GONE);
        adAnimator.start();
    }

    /*爆品弹框*/

    private boolean canRequest = true;

    private void HomeProdPopupShow() {
        // Expects data.popupRedPackage. When it is true, AdFinishEvent is posted instead of a
        // popup. When it is false and popupAd is not null, the popup shows with the ad's link,
        // image, size, linkType and widthScale. A status other than 0 does nothing.
        if (!canRequest) return;
        canRequest = false;
        Request.getInstance().getAdsPop(this, new CommonCallback() {
            @Override
            public void onSuccess(String response, int status, String message) throws JSONException {
                Log.e("爆款弹框response", response);
                // The guard is reset before parsing, so a JSONException from a malformed response
                // still frees it.
                canRequest = true;
                if (status == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");

                    boolean popupRedPackage = data.getBoolean("popupRedPackage");
                    if (!popupRedPackage) {
                        if (!data.isNull("popupAd")) {
                            JSONObject popupAd = data.getJSONObject("popupAd");
                            String linkUrl = popupAd.getString("linkUrl");
                            String image = popupAd.getString("image");
                            int width = popupAd.getInt("width");
                            int height = popupAd.getInt("height");
                            int linkType = popupAd.getInt("linkType");
                            double widthScale = popupAd.getDouble("widthScale");
                            //屏幕宽度，用于按比例适配弹框，不变形
                            int androidScreenWidth = Common.getAndroiodScreenProperty(MainActivity.this, "width");

                            // An older dialog is dismissed first, so at most one popup is open.
                            if (homeProdPopDialog != null) {
                                homeProdPopDialog.dismiss();
                                homeProdPopDialog = null;
                            }
                            homeProdPopDialog = new HomeProdPopDialog(MainActivity.this, linkUrl, image, width, height, linkType, widthScale, androidScreenWidth);
                            // Not cancelable: the back key and outside touches do not close it.
                            homeProdPopDialog.setCancelable(false);
                            homeProdPopDialog.show();
                        }
                    } else {
                        RxBus.Companion.getDefault().post(new AdFinishEvent());
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                canRequest = true;
            }
        });
    }

    /**
     * @desc activity中的初始化方法
     */
    private void initView() {
        // Computes center for the red-pack animations, then starts on home with
        // toolbar_icon_shouye10 as its background and the home fragment shown.
        getScreenCenterXy();
        home.setSelected(true);
        home.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_icon_shouye10));
        initFragment1();

    }

    /**
     * Shows home, creating it with HomeFragment.newInstance(path, shopid) on the first call.
     * commitAllowingStateLoss lets this run from RxBus and result callbacks even after state is
     * saved, at the cost of the change being lost if the activity is restored.
     */
    private void initFragment1() {
        isHome = true;
        isCart = false;
        transaction = getSupportFragmentManager().beginTransaction();
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance(path, shopid);
            transaction.add(R.id.ly_content, homeFragment);
        }
        hideFragment(transaction);
        transaction.show(homeFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the category tab, storing currentCateId "0" and isClickTabBar true, and hides the
     * red-pack button.
     */
    private void initFragment2() {
        isHome = false;
        isCart = false;
        transaction = getSupportFragmentManager().beginTransaction();
        if (newCategoryFragment == null) {
            newCategoryFragment = new NewCategoryFragment("哈哈");
            transaction.add(R.id.ly_content, newCategoryFragment);
        }
        SPUtils.getInstance().put("currentCateId", "0");
        SPUtils.getInstance().put("isClickTabBar", true);
        hideFragment(transaction);
        transaction.show(newCategoryFragment);
        transaction.commitAllowingStateLoss();
        redPackFloatBtn.setVisibility(View.GONE);
    }

    /**
     * isCart is not reset at the start, so it records the previous call. Trace: the first cart
     * press sets it to true; a second cart press posts CartToTopEvent; a home press resets it, so
     * the next cart press only shows the cart.
     */
    private void initFragment3() {
        isHome = false;
        transaction = getSupportFragmentManager().beginTransaction();
        if (cartFragment == null) {
            cartFragment = new CartFragment();
            transaction.add(R.id.ly_content, cartFragment);
        }
        hideFragment(transaction);
        transaction.show(cartFragment);
        transaction.commitAllowingStateLoss();
        redPackFloatBtn.setVisibility(View.GONE);
        if (!isCart) {
            //如果按了购物车
            isCart = true;
        } else {
            //已在购物车，回到顶部
            RxBus.Companion.getDefault().post(new CartToTopEvent());
        }

    }

    /**
     * Shows the me tab, creating MeFragment the first time, and hides the red-pack button.
     */
    private void initFragment4() {
        isHome = false;
        isCart = false;
        transaction = getSupportFragmentManager().beginTransaction();
        if (meFragment == null) {
            meFragment = new MeFragment();
            transaction.add(R.id.ly_content, meFragment);
        }
        hideFragment(transaction);
        transaction.show(meFragment);
        transaction.commitAllowingStateLoss();
        redPackFloatBtn.setVisibility(View.GONE);
    }

    /**
     * Hides every fragment that exists, including the one about to be shown. The show added later
     * in the same transaction wins, so exactly that one ends up visible.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (newCategoryFragment != null) {
            transaction.hide(newCategoryFragment);
        }
        if (cartFragment != null) {
            transaction.hide(cartFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
    }

    /* 重置所有文本的选中状态 */
    private void setSelected() {
        // Resets the icons of all four tabs to their normal state. Called on the main thread,
        // runOnUiThread runs at once, so the highlight that callers set next is not overwritten.
        // In remote mode, a drawable that has not arrived is null and clears that tab's
        // background.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isUseLocalIcons) {
                    home.setBackgroundResource(R.drawable.toolbar_icon_shouye);
                    cart.setBackgroundResource(R.drawable.toolbar_icon_gouwuche);
                    category.setBackgroundResource(R.drawable.tab_menu_category);
                    me.setBackgroundResource(R.drawable.toolbar_icon_wode);
                } else {
                    home.setBackground(homeIconsNormalDrawable);
                    category.setBackground(cateIconsNormalDrawable);
                    cart.setBackground(cartIconsNormalDrawable);
                    me.setBackground(meIconsNormalDrawable);
                }

            }
        });


    }

    /**
     * The cast throws ClassCastException when the background is not an AnimationDrawable; callers
     * set an anim drawable just before calling.
     */
    private AnimationDrawable getAd(View v) {
        return (AnimationDrawable) v.getBackground();
    }

    /* TextView的点击事件 */
    @Override
    public void onClick(View v) {
        // Each bar press logs its analytics event, resets the icons, highlights the pressed tab
        // and switches fragments. The red-pack button opens ActiveActivity for request 67.
        switch (v.getId()) {
            case R.id.footer_bar_home_button:
                //统计午市大分类\首页点击次数
                MobclickAgent.onEvent(this, "ShouyeFootBarClick");

                // Captured before initFragment1 sets isHome to true, so a repeat press on home is
                // what posts HomeBug.
                boolean wasHome = isHome;
                setSelected();
                if (isUseLocalIcons) {
                    home.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_shouye_anim));
                    getAd(home).start();
                } else {
                    home.setBackground(homeIconsHighlightDrawable);
                }

                initFragment1(); //显示首页
                if (!wasHome) {
                    //不在首页，返回首页首先第一次切换到comeback这里执行
                    isHome = true;
                } else {
                    //在首页，已经完成了comeback   isTop
                    //根据返回标识符显示回到首页
                    RxBus.Companion.getDefault().post(new HomeBug(true));
                }


                break;
            case R.id.footer_bar_cart_button:
                //统计午市大分类\首页点击次数
                MobclickAgent.onEvent(this, "ShouyeFootBarClick2");
                // The cart animation is started through WorkThread and handler, which run it on
                // the main thread after this reset.
                initFragment3(); //显示购物车
                setSelected();
                if (isUseLocalIcons) {
                    new WorkThread().start();
                } else {
                    cart.setBackground(cartIconsHighlightDrawable);
                }

                break;
            case R.id.footer_bar_category_button:
                //统计午市大分类\首页点击次数
                MobclickAgent.onEvent(this, "ShouyeFootBarClick1");
                initFragment2();//热门分类
                setSelected();
                if (isUseLocalIcons) {
                    category.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_feilei_anim));
                    getAd(category).start();
                } else {
                    category.setBackground(cateIconsHighlightDrawable);
                }

                break;
            case R.id.footer_bar_me_button:
                //统计午市大分类\首页点击次数
                MobclickAgent.onEvent(this, "ShouyeFootBarClick3");
                setSelected();
                if (isUseLocalIcons) {
                    me.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_wode_anim));
                    getAd(me).start();
                } else {
                    me.setBackground(meIconsHighlightDrawable);
                }

                initFragment4(); //显示个人中心
                break;
            case R.id.redPackFloatBtn:
                Bundle bundle = new Bundle();
                bundle.putString("activeName", "抢红包");
                bundle.putString("activeUrl", Constant.M_BASE + "e20180324");
                //只是用于抢红包标识
                bundle.putString("num", "a");
                Intent activeIntent = new Intent();
                activeIntent.putExtras(bundle);
                activeIntent.setClass(MainActivity.this, ActiveActivity.class);
                // The result of request 67 is matched with result 68 in onActivityResult to count
                // red-pack clicks.
                startActivityForResult(activeIntent, 67);
                break;
            default:
                break;

        }
    }


    /**
     * True for the 2 s after a first back press; any message to mHandler clears it.
     */
    private boolean isExit = false;

    /**
     * Sends COMPLETED from a new thread; handler then runs the cart animation on the main thread.
     */
    private class WorkThread extends Thread {
        public void run() {
            Message msg = new Message();
            msg.what = COMPLETED; // 标志消息的标志
            handler.sendMessage(msg);

        }
    }

    /**
     * The delayed message from exit arrives after 2 s and ends the double-press window.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown, so exit decides what happens instead of the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * A first press shows the toast and opens a 2 s window; a second press inside the window ends
     * the process with System.exit(0). For example, presses at 0 s and 1.5 s exit, while presses
     * at 0 s and 2.5 s toast twice.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();

            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            System.exit(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the cart badge each time the activity becomes visible, since child screens may
        // have changed the stored count.
        shopCartNum();
        SPUtils.getInstance().put("isOpenCartGiftDialog", true); //首页fragment显示时，把购物车红包设置为true

    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so no tick posts to a destroyed activity's views.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

}
