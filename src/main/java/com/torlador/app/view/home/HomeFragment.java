/*
 * Builds the home page once per view, then refills it on each load. onCreateView runs four steps
 * in a fixed order: find the views, attach adapters over the final lists, wire the clicks, and
 * subscribe to RxBus until the view is destroyed. Each reload clears and refills those same lists
 * in place, then notifies their adapters. loadHome is the single reload entry, guarded by
 * loadingHome, and only a good reply starts the follow-up requests. Flags make the notice check,
 * coach-mark post, path link and web address happen once per instance.
 */
package com.torlador.app.view.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.constant.First;
import com.torlador.app.customView.dialog.NoticeDialog;
import com.torlador.app.event.HomeBug;
import com.torlador.app.event.HomeLocation;
import com.torlador.app.event.HomeProdPopEvent;
import com.torlador.app.event.HomeRefreshEvent;
import com.torlador.app.event.MeShowEvent;
import com.torlador.app.event.Pull2BackEvent;
import com.torlador.app.event.Pull2WebEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.ShowNewCateEvent;
import com.torlador.app.event.SplashEvent;
import com.torlador.app.event.WebLoadEvent;
import com.torlador.app.event.fragmentShowEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.CustomViewPager;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.LocationUtil;
import com.torlador.app.utils.MyScrollView;
import com.torlador.app.utils.RefreshLayout2;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.home.bean.CateModel;
import com.torlador.app.view.home.bean.HomeBean;
import com.torlador.app.view.home.bean.PlateItemModel;
import com.torlador.app.view.home.bean.PlateModel;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.msg.MsgList;
import com.torlador.app.view.search.SearchActivity;
import com.torlador.app.view.user.SelectGetAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * The home tab of MainActivity. One request (Request.LoadHomeData, for the stored delivery
 * position) fills the page: the menu-icon pages (MyPagerAdapter, ten icons a page), the plates
 * (MyPlateAdapter), the recommended news cards (MyNewsAdapter), the recommended products
 * (UCommonAdapter) and one tab per top-level category, each a PageFragment whose first page also
 * carries the banners. The limited-time strip (MyAdapter) comes from Request.getLimitProd, the
 * unread-message badge from getMessagesCount, the one-off notice from getHomePop (NoticeDialog;
 * MainActivity is then asked for its product popup with HomeProdPopEvent), and the "member offer"
 * list from getEnjoy.
 *
 * The delivery position is the stored longitude/latitude/address_name; without one, the device's
 * last known position is used and reported with setCurrentPostion. Tapping the address opens
 * SelectGetAddress under request 40 on the activity (MainActivity stores its result 39 and posts
 * HomeLocation/HomeRefreshEvent, which reload this page).
 *
 * Pulling the page down at its top reloads it (RefreshLayout2; the category pager switches the
 * refresh off while it is swiped sideways). Pulling on upwards at the bottom of the page opens the
 * web page behind it (the address from Request.gotoMymH5): Pull2WebEvent hides the tab bar,
 * WebLoadEvent brings it back once the page has loaded, and closing that page posts Pull2BackEvent.
 */
public class HomeFragment extends RxFragment implements PageFragment.OnNetBreakListener {

    /**
     * Argument keys used by newInstance. Only path is read back, in onCreate.
     */
    private static final String ARG_PATH = "path";
    private static final String ARG_SHOPID = "shopid";
    /** MainActivity handles SelectGetAddress's result 39 under this request code. */
    private static final int REQUEST_ADDRESS = 40;
    /** Menu icons per page of the icon pager (two rows of five). */
    private static final int ICONS_PER_PAGE = 10;
    /** setCurrentPostion: 0 for the device's own position, 1 for a position the user chose. */
    private static final int LOCATION_DEVICE = 0;
    private static final int LOCATION_CHOSEN = 1;

    /**
     * Link taken from the arguments. openPath opens it at most once for this fragment instance.
     */
    private String path;

    private View root;
    private View content;
    private View header;
    private TextView addressText, msgCount, netBreak;
    private View msgBox;
    private RefreshLayout2 refresh;
    private MyScrollView scroll;
    private ViewPager menuPager;
    private LinearLayout limitBox, newsBox, recommendBox;
    private RecyclerView limitList, plateList, newsList, recommendList;
    private TabLayout cateTabs;
    private CustomViewPager catePager;
    private View floor;
    private WebView floorWeb;
    private Loading_view loading;

    /**
     * These stay empty until readLocation, an event or a device fix fills them. Empty values are
     * still passed to LoadHomeData as they are, and they make reportPosition skip.
     */
    private String lng = "";
    private String lat = "";
    private String addressName = "";

    /**
     * MyPagerAdapter holds this same list object, so it is cleared and refilled in place, never
     * replaced. The same holds for the other final lists below.
     */
    private final List<List<HomeBean.DataBean.IconsBean>> iconPages = new ArrayList<>();
    private final List<HomeBean.DataBean.LimitBean.LimitProductBean> limitProducts = new ArrayList<>();
    private final List<PlateModel> plates = new ArrayList<>();
    private final List<HomeBean.DataBean.HyhRecommendsBean.ProductsBean> news = new ArrayList<>();
    /**
     * Typed Object to match UCommonAdapter's list. showHome fills it with the shop's items.
     */
    private final List<Object> recommends = new ArrayList<>();
    /**
     * CatePagerAdapter reads its count, titles and ids straight from this list, so the list should
     * change only right before cateAdapter.notifyDataSetChanged.
     */
    private final List<CateModel> cates = new ArrayList<>();
    /**
     * Passed to every category page as an argument. It holds an empty JSON array until the first
     * successful load.
     */
    private String bannersJson = "[]";

    private MyPagerAdapter menuAdapter;
    private MyAdapter limitAdapter;
    private MyPlateAdapter plateAdapter;
    private MyNewsAdapter newsAdapter;
    private UCommonAdapter recommendAdapter;
    private CatePagerAdapter cateAdapter;

    /**
     * True while LoadHomeData is in flight. loadHome ignores calls until the reply or the error
     * clears it, so a pull, a tap or an event cannot stack requests.
     */
    private boolean loadingHome;
    /**
     * Set before getHomePop is sent, so a failed request is not retried during this instance's
     * life.
     */
    private boolean popChecked;
    /**
     * Set when the coach-mark event is scheduled, so later reloads do not post it again.
     */
    private boolean splashPosted;
    private boolean pathOpened;
    /**
     * Null until gotoMymH5 returns an http address. While it is null the pull-up does nothing, and
     * each good home load asks for it again.
     */
    private String floorUrl;
    /**
     * Set by the first onPageFinished. Later openings skip the load and post WebLoadEvent at once.
     */
    private boolean floorLoaded;

    // Pull-up gesture at the bottom of the page.
    private float downY = -1;
    /**
     * True once a move has dragged the page upward. On release it decides whether the touch is
     * consumed and whether the floor may open. A downY of -1 means no start point has been taken
     * yet.
     */
    private boolean pulling;

    /**
     * Only this factory sets the arguments. A fragment the system recreates gets them back from
     * its saved Bundle.
     */
    public static HomeFragment newInstance(String path, String shopid) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_SHOPID, shopid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Null when the key is absent, which openPath treats as nothing to open.
            path = args.getString(ARG_PATH);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_home, container, false);
        // Built once per view. loadHome shows and dismisses it, and onDestroyView dismisses it as
        // well.
        loading = new Loading_view(getContext(), R.style.CustomDialog);
        // Order matters: bindViews must run first, because initLists, initBind and the subscribe
        // handlers all use the views it finds.
        bindViews();
        initLists();
        initBind();
        subscribe();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before loadHome so the request carries the stored position. With none stored,
        // loadHome goes out with empty coordinates. The device fix only stores and reports the
        // position; it does not reload the page.
        readLocation();
        if (TextUtils.isEmpty(lng) || TextUtils.isEmpty(lat)) {
            locateDevice();
        }
        loadHome();
        // Runs after loadHome has been started; the link opens on top of the page.
        openPath();
    }

    private void bindViews() {
        content = root.findViewById(R.id.home_content);
        header = root.findViewById(R.id.home_header);
        addressText = (TextView) root.findViewById(R.id.home_address);
        msgBox = root.findViewById(R.id.home_msg);
        msgCount = (TextView) root.findViewById(R.id.home_msg_count);
        netBreak = (TextView) root.findViewById(R.id.home_net_break);
        refresh = (RefreshLayout2) root.findViewById(R.id.home_refresh);
        scroll = (MyScrollView) root.findViewById(R.id.home_scroll);
        menuPager = (ViewPager) root.findViewById(R.id.home_menu_pager);
        limitBox = (LinearLayout) root.findViewById(R.id.home_limit_box);
        limitList = (RecyclerView) root.findViewById(R.id.home_limit_list);
        plateList = (RecyclerView) root.findViewById(R.id.home_plate_list);
        newsBox = (LinearLayout) root.findViewById(R.id.home_news_box);
        newsList = (RecyclerView) root.findViewById(R.id.home_news_list);
        recommendBox = (LinearLayout) root.findViewById(R.id.home_recommend_box);
        recommendList = (RecyclerView) root.findViewById(R.id.home_recommend_list);
        cateTabs = (TabLayout) root.findViewById(R.id.home_cate_tabs);
        catePager = (CustomViewPager) root.findViewById(R.id.home_cate_pager);
        floor = root.findViewById(R.id.home_floor);
        floorWeb = (WebView) root.findViewById(R.id.home_floor_web);
    }

    private void initLists() {
        Activity activity = getActivity();
        menuAdapter = new MyPagerAdapter(activity, iconPages);
        menuPager.setAdapter(menuAdapter);

        // A horizontal strip of limited-time products.
        limitList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        limitAdapter = new MyAdapter(activity, limitProducts, 0, getChildFragmentManager());
        limitList.setAdapter(limitAdapter);

        plateList.setLayoutManager(new LinearLayoutManager(activity));
        plateAdapter = new MyPlateAdapter(activity, plates);
        plateList.setAdapter(plateAdapter);

        // Two columns; the recommended products below use the same grid.
        newsList.setLayoutManager(new GridLayoutManager(activity, 2));
        newsAdapter = new MyNewsAdapter(activity, news);
        newsList.setAdapter(newsAdapter);

        recommendList.setLayoutManager(new GridLayoutManager(activity, 2));
        recommendAdapter = new UCommonAdapter(activity, R.layout.home_cate_prod_item, recommends, getChildFragmentManager());
        recommendList.setAdapter(recommendAdapter);

        // Starts with zero pages, because the adapter counts cates directly and the list is empty
        // until showHome fills it.
        cateAdapter = new CatePagerAdapter();
        catePager.setAdapter(cateAdapter);
        // The pager turns the refresh off while it is swiped; it comes back at the page top.
        catePager.setParentView(refresh);
        // Builds one tab per page from getPageTitle, and builds them again whenever the adapter
        // reports a change.
        cateTabs.setupWithViewPager(catePager);
        catePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager is as tall as its tallest page; measure again for the new one.
                catePager.requestLayout();
            }
        });
    }

    private void initBind() {
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started on the activity: MainActivity handles result 39 of request 40.
                getActivity().startActivityForResult(new Intent(getActivity(), SelectGetAddress.class), REQUEST_ADDRESS);
            }
        });
        root.findViewById(R.id.home_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        msgBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored, non-empty token counts as logged in; otherwise the login screen opens
                // instead.
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), MsgList.class));
                } else {
                    startActivity(new Intent(getActivity(), Login.class));
                }
            }
        });
        root.findViewById(R.id.home_category_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only posted on RxBus here; whatever listens decides what is shown.
                RxBus.Companion.getDefault().post(new fragmentShowEvent(true));
            }
        });
        root.findViewById(R.id.home_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.Companion.getDefault().post(new MeShowEvent());
            }
        });
        root.findViewById(R.id.home_cate_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category tab on the category shown here.
                int index = catePager.getCurrentItem();
                // Falls back to "0" when the index is past the list. Before the first load, for
                // example, the index is 0 and cates.size() is 0, so "0" is sent.
                String cateId = index < cates.size() ? String.valueOf(cates.get(index).getId()) : "0";
                RxBus.Companion.getDefault().post(new ShowNewCateEvent(cateId));
            }
        });
        netBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries after a failed load. The notice is hidden again only once a reply
                // arrives.
                loadHome();
            }
        });
        root.findViewById(R.id.home_floor_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloor();
            }
        });
        refresh.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadHome skips its dialog here because the refresh spinner is already showing;
                // the reply or the error stops the spinner.
                loadHome();
            }
        });
        scroll.setOnScrollChanged(new MyScrollView.OnScrollChanged() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // Pull-down refresh works only while the scroll sits at its very top; t is the new
                // vertical offset.
                refresh.setEnabled(t == 0);
            }
        });
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The return value decides whether the touch is consumed. It is true only while a
                // pull-up is dragged or released, so ordinary scrolling stays with MyScrollView.
                return onPullUp(event);
            }
        });
    }

    private void subscribe() {
        // A new delivery position or login: reload for the position carried by the event.
        RxBus.Companion.getDefault().toObservable(HomeRefreshEvent.class)
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The cast is needed because the stream is composed as Object.
                        HomeRefreshEvent event = (HomeRefreshEvent) o;
                        // Only an event that carries both coordinates replaces the position.
                        // Otherwise the current position is kept, but the page still reloads with
                        // the event's first-start flag.
                        if (!TextUtils.isEmpty(event.getLng()) && !TextUtils.isEmpty(event.getLat())) {
                            lng = event.getLng();
                            lat = event.getLat();
                            addressName = event.getName() == null ? "" : event.getName();
                            reportPosition(LOCATION_CHOSEN);
                        }
                        // Constant.isFirst is global, so it goes with every later LoadHomeData
                        // call, not only this one.
                        Constant.isFirst = event.isFirst();
                        showAddress();
                        loadHome();
                    }
                });
        // The stored position changed (address chosen, login) or was reset (logout).
        RxBus.Companion.getDefault().toObservable(HomeLocation.class)
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Re-reads the stored keys instead of taking values from the event. After
                        // a reset, lng and lat may come back empty.
                        readLocation();
                        if (((HomeLocation) o).getChanged()) {
                            reportPosition(LOCATION_CHOSEN);
                        }
                        loadHome();
                    }
                });
        // The home tab was tapped while already shown: back to the top.
        RxBus.Companion.getDefault().toObservable(HomeBug.class)
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        scroll.smoothScrollTo(0, 0);
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The fragment is visible again, so the badge is refreshed; it may have changed while the
        // fragment was hidden.
        if (!hidden) {
            loadMessageCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMessageCount();
    }

    /** PageFragment's net-break notice was tapped. */
    @Override
    public void netOkListenerCallBack() {
        loadHome();
    }

    // ---------------------------------------------------------------- position

    private static boolean isLogin() {
        // This is the only login test in this class: a non-empty stored token.
        return !TextUtils.isEmpty((String) SPUtils.getInstance().get("token", ""));
    }

    /** Longitude and latitude are stored as strings or as doubles, depending on who stored them. */
    private void readLocation() {
        // stored() turns either form into text; a Double 113.5 becomes "113.5".
        lng = stored("longitude");
        lat = stored("latitude");
        addressName = stored("address_name");
        showAddress();
    }

    private static String stored(String key) {
        Object value = SPUtils.getInstance().get(key, "");
        // String.valueOf works whatever type is stored, where a cast to String would fail for a
        // Float or a Double.
        return value == null ? "" : String.valueOf(value);
    }

    private void showAddress() {
        // An empty name shows a fixed prompt instead of a blank label.
        addressText.setText(TextUtils.isEmpty(addressName) ? "选择收货地址" : addressName);
    }

    /** Without a stored position the device's last known one is used and kept. */
    private void locateDevice() {
        // The instance is not kept. Its getAndroidLocation override is the only place the fix is
        // handled.
        new LocationUtil(getContext()) {
            @Override
            public void getAndroidLocation(double longitude, double latitude) {
                // A longitude whose text matches Constant.WRONG_LOCATION is dropped: nothing is
                // stored or reported.
                if (String.valueOf(longitude).equals(Constant.WRONG_LOCATION)) {
                    return;
                }
                lng = String.valueOf(longitude);
                lat = String.valueOf(latitude);
                // Stored as strings, one of the two forms readLocation accepts. address_name is
                // not written, so the label keeps whatever it showed.
                SPUtils.getInstance().put("longitude", lng);
                SPUtils.getInstance().put("latitude", lat);
                reportPosition(LOCATION_DEVICE);
            }
        };
    }

    /** Tells the server where the user is now, for a logged-in user. */
    private void reportPosition(int type) {
        // Nothing is sent for a guest, or without both coordinates.
        if (!isLogin() || TextUtils.isEmpty(lng) || TextUtils.isEmpty(lat)) {
            return;
        }
        // type is LOCATION_DEVICE (0) or LOCATION_CHOSEN (1). The reply is only logged, and errors
        // are ignored.
        Request.getInstance().setCurrentPostion(getContext(), lng, lat, addressName, type, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) {
                Log.e("setCurrentPostion", response);
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * A path handed to MainActivity (e.g. from a push) is opened once, as a link. No caller sets
     * path or shopid today; shopid is kept with the arguments only.
     */
    private void openPath() {
        if (pathOpened || TextUtils.isEmpty(path)) {
            return;
        }
        // Marked before the link opens, so a second onViewCreated on this instance does not open
        // it again.
        pathOpened = true;
        Common.Link(getActivity(), path, "");
    }

    // ---------------------------------------------------------------- home data

    private void loadHome() {
        // getContext() is null once the fragment is detached, and the request needs a context.
        if (loadingHome || getContext() == null) {
            return;
        }
        loadingHome = true;
        // A pull already shows the refresh spinner, so the dialog appears only for the other
        // triggers.
        if (!refresh.isRefreshing()) {
            loading.show();
        }
        // lng and lat may be empty strings here if no position is known yet.
        Request.getInstance().LoadHomeData(getContext(), lng, lat, Constant.isFirst, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException {
                // All three are reset before the isAdded check, so the flag, the dialog and the
                // spinner are cleared even after the fragment has been detached.
                loadingHome = false;
                loading.dismiss();
                refresh.setRefreshing(false);
                if (!isAdded()) {
                    return;
                }
                Log.e("首页数据", response);
                netBreak.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                // A non-zero code keeps the current content on screen; only the server's message,
                // if there is one, is shown.
                if (code != 0) {
                    if (!TextUtils.isEmpty(msg)) {
                        com.torlador.app.utils.T.showToast(msg);
                    }
                    return;
                }
                // The follow-up requests start only after a good reply, each with its own
                // callback. loadPop and postSplash act once; loadFloorUrl stops asking once it has
                // an address.
                showHome(response);
                loadLimit();
                loadEnjoy();
                loadMessageCount();
                loadPop();
                loadFloorUrl();
                postSplash();
            }

            @Override
            public void onError(Exception e) {
                loadingHome = false;
                loading.dismiss();
                refresh.setRefreshing(false);
                if (isAdded()) {
                    netBreak.setText(Constant.NET_BREAK);
                    netBreak.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showHome(String response) throws JSONException {
        // The reply is parsed twice: Gson reads the typed parts, and org.json reads plates and
        // cates by hand. If either parse gives null, every list is left as it was.
        HomeBean bean = GsonUtil.getGson().fromJson(response, HomeBean.class);
        HomeBean.DataBean data = bean == null ? null : bean.getData();
        // Malformed JSON throws JSONException here, which leaves onSuccess before any list has
        // been touched.
        JSONObject raw = new JSONObject(response).optJSONObject("data");
        if (data == null || raw == null) {
            return;
        }

        // Menu icons, ten a page.
        iconPages.clear();
        List<HomeBean.DataBean.IconsBean> icons = data.getIcons();
        if (icons != null) {
            // Steps of ten: 23 icons give pages 0-9, 10-19 and 20-22, and Math.min keeps the last
            // sub-list inside the list.
            for (int i = 0; i < icons.size(); i += ICONS_PER_PAGE) {
                // Copied because subList is only a view onto icons.
                iconPages.add(new ArrayList<>(icons.subList(i, Math.min(i + ICONS_PER_PAGE, icons.size()))));
            }
        }
        menuAdapter.notifyDataSetChanged();
        // With no icons the pager is hidden instead of shown empty.
        menuPager.setVisibility(iconPages.isEmpty() ? View.GONE : View.VISIBLE);

        // The limit strip starts with the home data; getLimitProd then refreshes it.
        showLimit(data.getLimit());

        // Plates: a banner with its link and a row of products each.
        plates.clear();
        // readPlates returns an empty list for a missing array, so clear and addAll always leave a
        // valid list.
        plates.addAll(readPlates(raw.optJSONArray("plates")));
        plateAdapter.notifyDataSetChanged();

        news.clear();
        // Either level may be missing; a null at either one leaves the section empty and hidden.
        if (data.getHyhRecommends() != null && data.getHyhRecommends().getProducts() != null) {
            news.addAll(data.getHyhRecommends().getProducts());
        }
        newsAdapter.notifyDataSetChanged();
        newsBox.setVisibility(news.isEmpty() ? View.GONE : View.VISIBLE);

        recommends.clear();
        if (data.getShop() != null && data.getShop().getItems() != null) {
            recommends.addAll(data.getShop().getItems());
        }
        recommendAdapter.notifyDataSetChanged();
        recommendBox.setVisibility(recommends.isEmpty() ? View.GONE : View.VISIBLE);

        // The banners ride on the first category page.
        bannersJson = new Gson().toJson(data.getBanners() == null
                ? new ArrayList<HomeBean.DataBean.BannersBean>() : data.getBanners());

        cates.clear();
        cates.addAll(readCates(raw.optJSONArray("cates")));
        // The category screens and Js read the top-level categories from here.
        Constant.cateModels = new ArrayList<>(cates);
        // Constant.cateModels was copied before the placeholder is added, so other screens see an
        // empty list rather than the placeholder.
        if (cates.isEmpty()) {
            // Without categories the first page still shows the banners and recommended products.
            CateModel recommend = new CateModel();
            // Id 0 becomes the single page's cateId argument.
            recommend.setId(0);
            recommend.setName("推荐");
            cates.add(recommend);
        }
        // getItemPosition returns POSITION_NONE, so this rebuilds every page with the new lng, lat
        // and banners.
        cateAdapter.notifyDataSetChanged();
        // Jumps back to the first tab, which carries the banners, without animating.
        catePager.setCurrentItem(0, false);
    }

    /** "plates": [{name, bannerUrl, bannerContent, products: [product card]}]. */
    private static List<PlateModel> readPlates(JSONArray array) {
        List<PlateModel> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        Gson gson = GsonUtil.getGson();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            PlateModel plate = new PlateModel();
            // optString gives "" for a missing key, so a plate never gets null text from these
            // fields.
            plate.setName(item.optString("name"));
            plate.setBannerUrl(item.optString("bannerUrl"));
            plate.setBannerContent(item.optString("bannerContent"));
            JSONArray products = item.optJSONArray("products");
            // The array is turned back into text and handed to Gson for typed items. A missing
            // array becomes an empty list, so the adapter never sees null.
            List<PlateItemModel> items = products == null ? null
                    : gson.<List<PlateItemModel>>fromJson(products.toString(), new TypeToken<List<PlateItemModel>>() {
                    }.getType());
            plate.setPlateItemModel(items == null ? new ArrayList<PlateItemModel>() : items);
            list.add(plate);
        }
        return list;
    }

    /** "cates": [{id, name, iconUrl, content, smallTitle}]. */
    private static List<CateModel> readCates(JSONArray array) {
        List<CateModel> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            CateModel cate = new CateModel();
            // optInt gives 0 for a missing or non-numeric id.
            cate.setId(item.optInt("id"));
            cate.setName(item.optString("name"));
            cate.setIconUrl(item.optString("iconUrl"));
            // Both spellings of the key are accepted; the lower-case one wins when both are
            // present.
            cate.setContent(item.optString("content", item.optString("Content")));
            cate.setSmallTitle(item.optString("smallTitle"));
            list.add(cate);
        }
        return list;
    }

    private void showLimit(HomeBean.DataBean.LimitBean limit) {
        limitProducts.clear();
        if (limit != null && limit.getLimitProduct() != null) {
            limitProducts.addAll(limit.getLimitProduct());
        }
        limitAdapter.notifyDataSetChanged();
        limitBox.setVisibility(limitProducts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The limited-time products, with their current stock. */
    private void loadLimit() {
        // Refreshes the strip that the home reply drew. On any failure the strip keeps what the
        // home reply showed.
        Request.getInstance().getLimitProd(getContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) {
                if (code != 0 || !isAdded()) {
                    return;
                }
                // RuntimeException is caught as well, because Gson reports bad JSON with unchecked
                // exceptions.
                try {
                    JSONObject data = new JSONObject(response).optJSONObject("data");
                    if (data != null) {
                        // Gson maps the data object onto LimitBean, and showLimit replaces the
                        // strip and sets its visibility.
                        showLimit(GsonUtil.getGson().fromJson(data.toString(), HomeBean.DataBean.LimitBean.class));
                    }
                } catch (JSONException | RuntimeException e) {
                    Log.e("限量抢购", String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * The member-offer ("enjoy") products; their list (JSON array) is kept under "enjoyProds" for
     * the add-to-cart check.
     */
    private void loadEnjoy() {
        Request.getInstance().getEnjoy(getContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) {
                // There is no isAdded check here, because the result goes to storage rather than
                // to views.
                if (code != 0) {
                    return;
                }
                try {
                    JSONArray data = new JSONObject(response).optJSONArray("data");
                    // A missing array is stored as "[]", so whatever reads the key always gets
                    // parseable JSON.
                    SPUtils.getInstance().put("enjoyProds", data == null ? "[]" : data.toString());
                } catch (JSONException e) {
                    Log.e("enjoy", String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /** The unread-message badge, for a logged-in user. */
    private void loadMessageCount() {
        // Also called from onResume and onHiddenChanged, where the view may not exist yet or the
        // fragment may be detached.
        if (msgCount == null || getContext() == null) {
            return;
        }
        if (!isLogin()) {
            msgCount.setVisibility(View.GONE);
            return;
        }
        Request.getInstance().getMessagesCount(getContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) {
                if (code != 0 || !isAdded()) {
                    return;
                }
                int count = 0;
                try {
                    JSONObject json = new JSONObject(response);
                    Object data = json.opt("data");
                    if (data instanceof JSONObject) {
                        // data may be an object with count, falling back to total, or a bare
                        // number. Anything else counts as 0.
                        count = ((JSONObject) data).optInt("count", ((JSONObject) data).optInt("total"));
                    } else {
                        count = json.optInt("data");
                    }
                } catch (JSONException e) {
                    Log.e("消息数", String.valueOf(e.getMessage()));
                }
                if (count > 0) {
                    // The display is capped: 150 shows as "99+", and 7 shows as "7".
                    msgCount.setText(count > 99 ? "99+" : String.valueOf(count));
                    msgCount.setVisibility(View.VISIBLE);
                } else {
                    msgCount.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Once per start: a notice from the server is shown in a NoticeDialog, and MainActivity is asked
     * for its product popup.
     */
    private void loadPop() {
        if (popChecked) {
            return;
        }
        // Set before the request is sent, so neither a failure nor a later reload asks again.
        popChecked = true;
        Request.getInstance().getHomePop(getContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) {
                if (!isAdded()) {
                    return;
                }
                if (code == 0) {
                    String notice = "";
                    try {
                        JSONObject json = new JSONObject(response);
                        Object data = json.opt("data");
                        if (data instanceof JSONObject) {
                            // content is preferred, with notice as the fallback.
                            notice = ((JSONObject) data).optString("content", ((JSONObject) data).optString("notice"));
                        } else if (data instanceof String) {
                            notice = (String) data;
                        }
                    } catch (JSONException e) {
                        Log.e("首页弹窗", String.valueOf(e.getMessage()));
                    }
                    // A JSON null read through optString comes back as the text "null", so that
                    // text is skipped as well.
                    if (!TextUtils.isEmpty(notice) && !"null".equals(notice)) {
                        new NoticeDialog(getActivity(), notice).show();
                    }
                }
                // Posted on every reply received while attached, whether or not a notice was
                // shown, and also on error.
                RxBus.Companion.getDefault().post(new HomeProdPopEvent());
            }

            @Override
            public void onError(Exception e) {
                RxBus.Companion.getDefault().post(new HomeProdPopEvent());
            }
        });
    }

    /** First start after install: MainActivity lays the coach marks over these views. */
    private void postSplash() {
        // Runs only while the first-start flag is 1; splashPosted stops repeats on later reloads.
        if (splashPosted || First.INSTANCE.getRedpFirst() != 1) {
            return;
        }
        splashPosted = true;
        // Posted after layout, so the views have their places on screen.
        root.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached before the posted runnable runs.
                if (isAdded()) {
                    RxBus.Companion.getDefault().post(new SplashEvent(addressText, msgBox, menuPager, scroll, header));
                }
            }
        });
    }

    // ---------------------------------------------------------------- second floor

    private void loadFloorUrl() {
        // Once known, the address is kept for this instance's life. A failure leaves it null, so
        // the next home load tries again.
        if (floorUrl != null) {
            return;
        }
        Request.getInstance().gotoMymH5(getContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) {
                if (code != 0) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    Object data = json.opt("data");
                    // data is either an object holding url, or the address given as plain text.
                    String url = data instanceof JSONObject ? ((JSONObject) data).optString("url") : json.optString("data");
                    // Only addresses starting with "http" are kept; anything else leaves the
                    // pull-up switched off.
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        floorUrl = url;
                    }
                } catch (JSONException e) {
                    Log.e("gotoMymH5", String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Pull-up at the bottom of the page: the page follows the finger at 40%; released past a sixth
     * of the screen it opens the web page behind the home page (when there is one). Lifting the
     * finger also gives the pull-down refresh back at the top.
     */
    private boolean onPullUp(MotionEvent event) {
        // Threshold in pixels; on a screen 1920 pixels tall it is 320.
        float openAt = getResources().getDisplayMetrics().heightPixels / 6f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that starts above the bottom keeps downY at -1. A later MOVE sets it
                // once the bottom is reached.
                downY = atBottom() ? event.getRawY() : -1;
                pulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (floorUrl == null) {
                    return false;
                }
                if (downY < 0) {
                    if (atBottom()) {
                        downY = event.getRawY();
                    }
                    return false;
                }
                // A negative dy is an upward drag from the start point.
                float dy = event.getRawY() - downY;
                if (dy < 0 && atBottom()) {
                    pulling = true;
                    // The page follows at 40%: a 500-pixel drag moves it 200 pixels. openAt is
                    // compared with this moved distance, so on a 1920-pixel screen the finger must
                    // travel more than 800 pixels.
                    scroll.setTranslationY(dy * 0.4f);
                    return true;
                }
                // The drag reversed or the page left the bottom: snap back and hand the touch to
                // normal scrolling.
                if (pulling) {
                    pulling = false;
                    scroll.setTranslationY(0);
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // Gives the pull-down refresh back only when the page is at its top.
                refresh.setEnabled(scroll.getScrollY() == 0);
                if (!pulling) {
                    return false;
                }
                pulling = false;
                // Read before the animation below resets the translation, so the pulled distance
                // is not lost.
                float pulled = -scroll.getTranslationY();
                scroll.animate().translationY(0).setDuration(200).start();
                // A CANCEL only snaps the page back; the floor opens only on a real release.
                if (event.getAction() == MotionEvent.ACTION_UP && pulled > openAt && floorUrl != null) {
                    openFloor();
                }
                return true;
            default:
                return false;
        }
    }

    private boolean atBottom() {
        // True when the scroll view cannot move any further down.
        return !scroll.canScrollVertically(1);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void openFloor() {
        // Posted first, so the tab bar hides while the page loads or is shown.
        RxBus.Companion.getDefault().post(new Pull2WebEvent());
        floor.setVisibility(View.VISIBLE);
        if (floorLoaded) {
            RxBus.Companion.getDefault().post(new WebLoadEvent());
            return;
        }
        // Settings and client are set once per view, on the first opening only.
        WebSettings settings = floorWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        floorWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once for one load, so only the first call
                // posts WebLoadEvent.
                if (!floorLoaded) {
                    floorLoaded = true;
                    RxBus.Companion.getDefault().post(new WebLoadEvent());
                }
            }
        });
        Map<String, String> headers = new HashMap<>();
        // The headers go only with this first request; pages opened from inside the WebView are
        // loaded without them.
        headers.put("token", (String) SPUtils.getInstance().get("token", ""));
        // String.valueOf accepts whatever type is stored under deliverSiteId.
        headers.put("deliverSiteId", String.valueOf(SPUtils.getInstance().get("deliverSiteId", "")));
        floorWeb.loadUrl(floorUrl, headers);
    }

    private void closeFloor() {
        floor.setVisibility(View.GONE);
        RxBus.Companion.getDefault().post(new Pull2BackEvent());
    }

    @Override
    public void onDestroyView() {
        if (floorWeb != null) {
            // The WebView is released together with the view that holds it.
            floorWeb.stopLoading();
            floorWeb.destroy();
        }
        if (loading != null) {
            loading.dismiss();
        }
        super.onDestroyView();
    }

    // ---------------------------------------------------------------- category pages

    /** One PageFragment a category; the first one also shows the banners. */
    private class CatePagerAdapter extends FragmentStatePagerAdapter {

        CatePagerAdapter() {
            // The child manager makes the pages live and die with this fragment.
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Each page copies the position into its arguments when it is created, so a later
            // change reaches the pages only through the rebuild in showHome.
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt("cateId", cates.get(position).getId());
            args.putString("fragmentLng", lng);
            args.putString("fragmentLat", lat);
            args.putInt("position", position);
            args.putString("banners", bannersJson);
            fragment.setArguments(args);
            // Set on the instance rather than in the arguments; only pages built by this method
            // carry it.
            fragment.setNetBreakListener(HomeFragment.this);
            return fragment;
        }

        @Override
        public int getCount() {
            // Never 0 after a load, because showHome adds a placeholder when no categories arrive.
            return cates.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return cates.get(position).getName();
        }

        /** A reload rebuilds every page for the new position. */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
