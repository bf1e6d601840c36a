/*
 * Hosts the app's five-tab main screen: a bottom bar whose taps, launch intents and restored state
 * all go through selectTab, which repaints the bar and swaps fragments tagged "mym_tab_<index>"
 * inside the page container. The parallel resource arrays are indexed by tab position, and
 * selectedTab is the shared state that the bar, the theme callback and saved state all read. On
 * resume it refreshes the cart badge and the stored delivery site id. Subscriptions and the theme
 * callback taken in onCreate are released in onDestroy.
 */
package com.belsatec.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loveplusplus.update.AppUtils;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.cart.MymCartFragment;
import com.belsatec.app.page.category.NewCategoryFragment;
import com.belsatec.app.page.home.HomeFragment;
import com.belsatec.app.page.store.StoreHomeFragment;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.update.MymAppUpdateChecker;
import com.belsatec.app.update.MymUpdateDownloadManager;
import com.torlador.app.R;
import com.torlador.app.event.HomeRefreshEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.PolygonService;
import com.torlador.app.utils.Encryption;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.home.MeFragment;
import com.torlador.app.view.order.OrderList;
import com.torlador.app.view.user.MyCoupon;

import java.io.IOException;
import java.util.Collections;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra with the tab index to open; read in onCreate for a fresh start and in
     * onNewIntent for a running activity.
     */
    public static final String EXTRA_SELECTED_TAB = "mym_selected_tab";

    private static final String TAG = "MYM_DEBUG";
    private static final String STATE_SELECTED_TAB = "selected_tab";
    /**
     * Tab shown after several activity results; also the last index that showPage maps to a
     * dedicated fragment.
     */
    private static final int PROFILE_TAB_INDEX = 4;
    private static final int TAB_COLOR_NORMAL = Color.parseColor("#666666");
    /**
     * Starts as a fixed color and is replaced by the theme's primary color whenever the theme
     * callback fires.
     */
    private int tabColorSelected = Color.parseColor("#FB1438");

    private int selectedTab;
    /**
     * Set while a delivery-site request is in flight so that onResume and the refresh event can't
     * start overlapping requests; cleared on both success and error.
     */
    private boolean polygonLoading;
    private Subscription locationSubscription;
    private Subscription polygonSubscription;
    private Subscription updateSubscription;
    private MymThemeManager.Callback themeCallback;

    /**
     * Tab views in bar order; index i here matches index i in every array below and the fragment
     * that showPage builds for i.
     */
    private final int[] tabIds = new int[]{
            R.id.tab_home,
            R.id.tab_category,
            R.id.tab_miaoyimiao,
            R.id.tab_cart,
            R.id.tab_profile
    };

    private final int[] iconIds = new int[]{
            R.id.icon_home,
            R.id.icon_category,
            R.id.icon_miaoyimiao,
            R.id.icon_cart,
            R.id.icon_profile
    };

    private final int[] textIds = new int[]{
            R.id.text_home,
            R.id.text_category,
            R.id.text_miaoyimiao,
            R.id.text_cart,
            R.id.text_profile
    };

    private final int[] normalIcons = new int[]{
            R.drawable.tab_home,
            R.drawable.tab_category,
            R.drawable.tab_miaoyimiao,
            R.drawable.tab_cart,
            R.drawable.tab_profile
    };

    private final int[] selectedIcons = new int[]{
            R.drawable.tab_home_selected,
            R.drawable.tab_category_selected,
            R.drawable.tab_miaoyimiao_selected,
            R.drawable.tab_cart_selected,
            R.drawable.tab_profile_selected
    };

    private final int[] pageTitles = new int[]{
            R.string.tab_home,
            R.string.tab_category,
            R.string.tab_miaoyimiao,
            R.string.tab_cart,
            R.string.tab_profile
    };

    private final MymHttpClient mymHttpClient = new MymHttpClient("0");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "MainActivity onCreate");
        setContentView(R.layout.mym_activity_main);
        for (int tabId : tabIds) {
            findViewById(tabId).setOnClickListener(this);
        }
        // A fresh start takes the tab from the launching intent; a recreated activity takes the
        // tab it saved in onSaveInstanceState; either falls back to 0.
        selectedTab = savedInstanceState == null ? getIntent().getIntExtra(EXTRA_SELECTED_TAB, 0) : savedInstanceState.getInt(STATE_SELECTED_TAB, 0);
        // The callback recolors the selected tab and, from Lollipop on, the status bar, then
        // repaints the bar for the current tab.
        themeCallback = new MymThemeManager.Callback() {
            @Override
            public void onThemeChanged(MymThemeManager manager) {
                tabColorSelected = manager.primary();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(manager.primary());
                }
                updateTabBar(selectedTab);
            }
        };
        MymThemeManager.get().load(this, mymHttpClient, themeCallback);
        // Each HomeRefreshEvent posted on the bus triggers a delivery-site refresh on the main
        // thread.
        locationSubscription = RxBus.Companion.getDefault().toObservable(HomeRefreshEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HomeRefreshEvent>() {
                    @Override
                    public void call(HomeRefreshEvent event) {
                        refreshDeliverSiteId();
                    }
                });
        // Select the tab before applying navigation extras, so a category or delivery-type extra
        // can still move to its own tab afterwards.
        selectTab(selectedTab);
        if (savedInstanceState == null) {
            applyNavigationParams(getIntent());
        }
        // Checked only on first creation, so the update check doesn't run again after a
        // configuration change.
        if (savedInstanceState == null) {
            updateSubscription = MymAppUpdateChecker.check(this, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MymUpdateDownloadManager.promptInstallIfReady(this, false);
        refreshCartCount();
        refreshDeliverSiteId();
    }

    private void refreshDeliverSiteId() {
        // While a request is pending, further calls return at once instead of queueing another.
        if (polygonLoading) return;
        polygonLoading = true;
        PolygonService.Param param = new PolygonService.Param();
        param.setLng((String) SPUtils.getInstance().get("longitude", ""));
        param.setLat((String) SPUtils.getInstance().get("latitude", ""));
        param.setTs(Encryption.getTs());
        param.setSign(new Encryption(param.object2Map()).getSign());
        // Sends the stored location, the currently stored site id (empty string if none) and the
        // app version name; the request runs on the io scheduler and the result comes back on the
        // main thread.
        polygonSubscription = RetrofitProvider.getInstance().create(PolygonService.class)
                .send(param, (String) SPUtils.getInstance().get("deliverSiteId", ""), (String) SPUtils.getInstance().get("token", ""), AppUtils.getVersionName(this), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PolygonService.StatRes>() {
                    @Override
                    public void call(PolygonService.StatRes res) {
                        polygonLoading = false;
                        Integer deliverSiteId = res.getData();
                        Log.e("站点id", String.valueOf(deliverSiteId));
                        // The stored id is replaced only for code 0 and a positive id; any other
                        // reply keeps the previous value.
                        if (res.getCode() == 0 && deliverSiteId != null && deliverSiteId > 0) {
                            SPUtils.getInstance().put("deliverSiteId", String.valueOf(deliverSiteId));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        polygonLoading = false;
                    }
                });
    }

    // 是否退出
    private boolean isExit = false;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //父类的方法
            super.handleMessage(msg);
            // Fires 2000 ms after the first back press and ends the window for a second press.
            isExit = false;
        }
    };

    // 判断是否执行 退出程序还是返回
    private void exit() {
        // The first back press only shows a toast and arms the flag; a second press within 2 s
        // ends the process.
        if (!isExit) {
            isExit = true;
            // 提示
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // 延时发送消息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            System.exit(0);
        }
    }


    // 物理按键事件监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 主界面物理返回键操作
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();//按下返回键退出程序
            // super is skipped for the back key, so the default back handling never finishes the
            // activity here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示购物角标
     **/
    private void showCartCount(int num) {
        TextView cartCount = (TextView) findViewById(R.id.mym_main_cart_count);
        if (null == cartCount) {
            return;
        }
        // Examples: 0 or a negative count hides the badge; 5 shows "5"; 150 shows "99+".
        cartCount.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        cartCount.setText(num > 99 ? "99+" : String.valueOf(Math.max(0, num)));
    }

    /**
     * Public entry so hosted pages can push a new badge count.
     */
    public void updateCartBadge(int num) {
        showCartCount(num);
    }

    /**
     * 刷新购物车角标
     **/
    private void refreshCartCount() {
        // A logged-out user always sees the badge hidden and no request is sent.
        if (!MymSession.isLoggedIn()) {
            showCartCount(0);
            return;
        }
        // The open id at request time lets the callback drop a reply that arrives after logout or
        // an account switch.
        final String requestOpenId = MymSession.openId();
        mymHttpClient.getWithoutLoginRedirect("Cart/GetCartCount", Collections.singletonMap("shopBranchId", MymSession.shopBranchId()), false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String result) {
                if (!MymSession.isLoggedIn() || !requestOpenId.equals(MymSession.openId())) {
                    return;
                }
                try {
                    // The count sits under "data", either as a bare number or inside an object;
                    // any other shape leaves it 0, and a parse error leaves the badge unchanged.
                    JsonElement element = new JsonParser().parse(result).getAsJsonObject().get("data");
                    int count = 0;
                    if (element != null && element.isJsonPrimitive()) {
                        count = element.getAsInt();
                    }
                    if (element != null && element.isJsonObject()) {
                        JsonObject object = element.getAsJsonObject();
                        // Keys are tried in this order and the first one holding an int wins; if
                        // none does, the count stays 0.
                        count = firstInt(object, count, "CartCount", "cartCount", "shoppingcart_count", "ShoppingCartCount", "count", "Count", "TotalQuantity", "totalQuantity", "TotalCount", "totalCount");
                    }
                    // Saved count is clamped to 0 or more; the badge clamps on its own.
                    SPUtils.getInstance().put("shoppingcart_count", Math.max(0, count));
                    showCartCount(count);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    /**
     * Returns the value of the first key that exists, isn't JSON null and reads as an int; a key
     * whose value can't be read as an int is skipped, and defaultValue comes back when no key
     * qualifies.
     */
    private static int firstInt(JsonObject object, int defaultValue, String... keys) {
        for (String key : keys) {
            try {
                if (object.has(key) && !object.get(key).isJsonNull()) {
                    return object.get(key).getAsInt();
                }
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the latest intent; a missing tab extra keeps the current
        // tab.
        setIntent(intent);
        selectTab(intent.getIntExtra(EXTRA_SELECTED_TAB, selectedTab));
        applyNavigationParams(intent);
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < tabIds.length; i++) {
            if (view.getId() == tabIds[i]) {
                // Tapping tab 2 resets its delivery types to "0" before showing it.
                if (i == 2) {
                    resetStoreHomeDeliverTypes();
                }
                selectTab(i);
                return;
            }
        }
    }

    private void resetStoreHomeDeliverTypes() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mym_tab_2");
        if (fragment instanceof StoreHomeFragment) {
            ((StoreHomeFragment) fragment).setDeliverTypes("0");
        }
    }

    private void selectTab(int index) {
        // Out-of-range indexes fall back to the first tab, e.g. 7 or -1 become 0.
        if (index < 0 || index >= tabIds.length) {
            index = 0;
        }
        getSupportFragmentManager().executePendingTransactions();
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("mym_tab_" + index);
        // Re-selecting a tab whose fragment is already visible only repaints the bar, so no
        // transaction is committed.
        if (selectedTab == index && currentFragment != null && currentFragment.isVisible()) {
            updateTabBar(index);
            return;
        }
        selectedTab = index;
        Log.e(TAG, "selectTab index=" + index);
        updateTabBar(index);
        showPage(index);
    }

    public void openTab(int index) {
        selectTab(index);
    }

    public void openStoreHome(String deliverTypes) {
        selectTab(2);
        // commit only schedules the transaction; running pending ones makes a newly added fragment
        // findable by tag before it is configured.
        getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mym_tab_2");
        if (fragment instanceof StoreHomeFragment) {
            ((StoreHomeFragment) fragment).setDeliverTypes(deliverTypes);
        }
    }

    public void openCategory(String categoryId) {
        selectTab(1);
        getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mym_tab_1");
        if (fragment instanceof NewCategoryFragment) {
            ((NewCategoryFragment) fragment).selectCategory(categoryId);
        }
    }

    private void applyNavigationParams(Intent intent) {
        if (intent == null) {
            return;
        }
        // A category extra takes priority: when both extras are present, the delivery types are
        // ignored.
        if (intent.hasExtra("mym_category_id")) {
            openCategory(intent.getStringExtra("mym_category_id"));
            return;
        }
        if (intent.hasExtra("mym_deliver_types")) {
            openStoreHome(intent.getStringExtra("mym_deliver_types"));
        }
    }

    private void updateTabBar(int index) {
        for (int i = 0; i < tabIds.length; i++) {
            boolean selected = i == index;
            findViewById(tabIds[i]).setSelected(selected);
            ImageView icon = (ImageView) findViewById(iconIds[i]);
            icon.setImageResource(selected ? selectedIcons[i] : normalIcons[i]);
            // Clears any tint so the drawable chosen above shows with its own colors.
            icon.clearColorFilter();
            ((TextView) findViewById(textIds[i])).setTextColor(selected ? tabColorSelected : TAB_COLOR_NORMAL);
        }
    }

    private void showPage(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = "mym_tab_" + index;
        Fragment selectedFragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        for (Fragment fragment : fragmentManager.getFragments()) {
            transaction.hide(fragment);
        }

        // A tab's fragment is created on first visit and later only shown again, so each page
        // keeps its state between switches.
        if (selectedFragment == null) {
            transaction.add(R.id.page_container, index == 0 ? new HomeFragment() : index == 1 ? new NewCategoryFragment() : index == 2 ? new StoreHomeFragment() : index == 3 ? new MymCartFragment() : index == PROFILE_TAB_INDEX ? new MeFragment() : TabPageFragment.newInstance(getString(pageTitles[index]), getString(R.string.tab_page_ready)), tag);
        } else {
            transaction.show(selectedFragment);
        }
        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key onCreate reads back when the activity is recreated.
        outState.putInt(STATE_SELECTED_TAB, selectedTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
        }
        if (polygonSubscription != null) {
            polygonSubscription.unsubscribe();
        }
        if (updateSubscription != null) {
            updateSubscription.unsubscribe();
        }
        // Unregistering keeps the theme manager from calling back into a destroyed activity.
        if (themeCallback != null) {
            MymThemeManager.get().removeCallback(themeCallback);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With result code 1, request 32 opens the order list with status -1 and request 38 opens
        // the coupon page; both then land on the profile tab.
        if (resultCode == 1) {
            if (requestCode == 32) {
                Intent intent = new Intent(this, OrderList.class);
                intent.putExtra("status", -1);
                intent.putExtra("mymSource", true);
                startActivity(intent);
            } else if (requestCode == 38) {
                startActivity(new Intent(this, MyCoupon.class));
            }
            selectTab(PROFILE_TAB_INDEX);
        } else if (requestCode == 5 && (resultCode == 4 || resultCode == 52)) {
            selectTab(PROFILE_TAB_INDEX);
        } else if (requestCode == 34 && resultCode == 33) {
            selectTab(0);
        }
    }
}
