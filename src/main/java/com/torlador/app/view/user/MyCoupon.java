/*
 * Shows the user's coupons in three pages (not used, used, expired) inside a ViewPager, with a
 * TabHost acting only as the tab strip above it. loadCouponList fetches the list from the server,
 * parses each JSON array into CouponModel objects, builds one CouponFragment per list and installs
 * a fresh pager adapter. Listeners in both directions keep the selected tab and the visible page
 * in step. The list is reloaded on create, on restart and whenever a font-size event arrives on
 * the RxBus. Tab labels are sized from a stored pixel offset added to a 14 dp base.
 */
package com.torlador.app.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.user.bean.CouponModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 我的优惠券 详情
 */
public class MyCoupon extends RxAppCompatActivity implements TabHost.TabContentFactory {

    private String token;
    private TabHost mTabHost;
    private ViewPager viewPager;
    private ImageView mycoupon_close;
    private TextView exchange_coupon_btn;
    private List<CouponModel> couponModelList =new ArrayList<CouponModel>();
    /**
     * Each successful load assigns new lists here instead of clearing the old ones, so fragments
     * built from an earlier response keep the lists they were given.
     */
    private List<CouponModel> usedList =new ArrayList<CouponModel>();
    private List<CouponModel> unUseList =new ArrayList<CouponModel>();
    private List<CouponModel> expireList =new ArrayList<CouponModel>();
    /**
     * Pixel offset read from the "fontSizeDy" setting; -1 when nothing is stored, which initVew
     * treats as "keep the layout's text size".
     */
    private float fontSize;
    /**
     * 14为基础字号在此基础上加减偏移量为最终字号
     */
    private float fontSize_14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        token = (String) SPUtils.getInstance().get("token", "");
        mTabHost = (TabHost)findViewById(R.id.tab_hosts);
        mycoupon_close = (ImageView) findViewById(R.id.mycoupon_close);
        exchange_coupon_btn = (TextView) findViewById(R.id.exchange_coupon_btn);
        // A TabHost obtained with findViewById must be set up before any addTab call, or adding a
        // tab fails.
        mTabHost.setup() ;

        // true asks the callback to build the tabs once the first successful response arrives, so
        // no tabs exist until then.
        loadCouponList(true);
        viewPager= (ViewPager) findViewById(R.id.my_coupon_view_pager);
        mycoupon_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        exchange_coupon_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyCoupon.this,ExCouponActivity.class));
            }
        });
        // bindUntilEvent(DESTROY) ends this subscription when the activity is destroyed, so later
        // font events do not reach a dead screen.
        RxBus.Companion.getDefault().toObservable(ControllFontSizeEvent.class)
                .compose(this.< ControllFontSizeEvent >bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<ControllFontSizeEvent>() {
                    @Override
                    public void call(ControllFontSizeEvent event) {
                        MyCoupon.this.fontSize=(float)SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));

                        // Reloads the pages without building tabs, then rebuilds the tabs here
                        // with the new size; clearing first keeps the three tabs from being added
                        // a second time.
                        loadCouponList(false);
                        mTabHost.clearAllTabs();
                        initVew();
                    }
                });
        fontSize=(float)SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
        fontSize_14 = Common.dip2px(this, Float.parseFloat("14"));
    }
    /**
     * Adds the three tabs in the same order as the fragment indexes 0, 1 and 2, so tab position
     * and page position match; each title is also the tab's tag.
     */
    private void initVew(){
        String[] titles = {"未使用","已使用","已过期"};
        int[] iconRes = {R.drawable.main_tab_icon_home,R.drawable.main_tab_icon_me,R.drawable.main_tab_icon_message};
        for (int i = 0; i < titles.length; i++) {
            View view=getLayoutInflater().inflate(R.layout.main_tab_layout,null,false);
            TextView tv = (TextView)view.findViewById(R.id.main_tab_txt);
            view.findViewById(R.id.tab_bg);
            tv.setText(titles[i]);
            tv.setBackgroundResource(iconRes[i]);
            // Example: if fontSize_14 is 28 px and the stored offset is 4, the label is set to 32
            // px; with the default -1 the layout size stays.
            if(this.fontSize>-1){
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+this.fontSize);
            }
            // setContent(this) makes the TabHost call createTabContent for each tab.
            mTabHost.addTab(mTabHost.newTabSpec(titles[i]).setIndicator(view).setContent(this)) ;
        }
    }
    @Override
    protected void onRestart() {
        // Coming back to this screen, such as from the exchange screen opened by
        // exchange_coupon_btn, fetches the list again so the pages show its current state.
        super.onRestart();
        loadCouponList(false);
    }

    /**
     * isInitTab is true only for the first call from onCreate; later calls replace just the pages.
     * Network errors reach onError, which leaves the current pages as they are.
     */
    private void loadCouponList(final boolean isInitTab) {
        Request.getInstance().getCouponList(this, new CommonCallback() {
            @Override
            public void onSuccess(final String response, int code, String msg)
                throws JSONException {
                // Code 0 means success; any other code only shows the server's message.
                if(code==0){
                    Log.e("response",response);
                    JSONObject jsonObject=new JSONObject(response);
                    // Expects "data" to hold the arrays "used", "notused" and "expire".
                    // getJSONObject and getJSONArray throw JSONException when a key is missing,
                    // which ends this callback before any page is built.
                    jsonObject=jsonObject.getJSONObject("data");
                    JSONArray used=jsonObject.getJSONArray("used");
                    JSONArray notused=jsonObject.getJSONArray("notused");
                    JSONArray expire=jsonObject.getJSONArray("expire");
                    usedList=new ArrayList<CouponModel>();
                    unUseList=new ArrayList<CouponModel>();
                    expireList=new ArrayList<CouponModel>();
                    // Each of the three loops fills the same CouponModel fields from one array;
                    // only the target list differs.
                    for(int i=0;i<used.length();i++){
                        CouponModel  couponModel=new CouponModel();
                        JSONObject couponObject=used.getJSONObject(i);
                        couponModel.setId(couponObject.getInt("id"));
                        couponModel.setCondition(couponObject.getString("condition"));
                        couponModel.setRemark(couponObject.getString("remark"));
                        couponModel.setDays(couponObject.getInt("days"));
                        couponModel.setExpireddate(couponObject.getString("expireddate"));
                        couponModel.setName(couponObject.getString("name"));
                        couponModel.setAmount_scale(couponObject.getString("amount_scale"));
                        couponModel.setAmount(couponObject.getDouble("amount"));
                        couponModel.setStartdate(couponObject.getString("startdate"));
                        couponModel.setEnddate(couponObject.getString("enddate"));
                        couponModel.setSummary(couponObject.getString("summary"));
                        couponModel.setCateIds(couponObject.getJSONArray("cateIds"));
                        couponModel.setShopIds(couponObject.getJSONArray("shopIds"));
                        couponModel.setDayTips(couponObject.getString("dayTips"));
                        couponModel.setIntos(couponObject.getJSONArray("intros"));
                        // Numbers each intro line and joins the lines with "<br>", trimming the
                        // trailing four characters after the last entry. Example: ["a","b"] gives
                        // "1.a<br>2.b"; an empty array gives "".
                        String intros="";
                        for(int j=0;j<couponModel.getIntos().length();j++){
                            intros+=(j+1)+"."+couponModel.getIntos().get(j)+"<br>";
                            if(j==couponModel.getIntos().length()-1){
                                intros=intros.substring(0,intros.length()-4);
                            }
                        }
                        couponModel.setIntosStr(intros);
                        usedList.add(couponModel);
                    }
                    for(int i=0;i<notused.length();i++){
                        CouponModel  couponModel=new CouponModel();
                        JSONObject couponObject=notused.getJSONObject(i);
                        couponModel.setId(couponObject.getInt("id"));
                        couponModel.setCondition(couponObject.getString("condition"));
                        couponModel.setRemark(couponObject.getString("remark"));
                        couponModel.setDays(couponObject.getInt("days"));
                        couponModel.setName(couponObject.getString("name"));
                        couponModel.setAmount_scale(couponObject.getString("amount_scale"));
                        couponModel.setAmount(couponObject.getDouble("amount"));
                        couponModel.setStartdate(couponObject.getString("startdate"));
                        couponModel.setEnddate(couponObject.getString("enddate"));
                        couponModel.setExpireddate(couponObject.getString("expireddate"));
                        couponModel.setSummary(couponObject.getString("summary"));
                        couponModel.setCateIds(couponObject.getJSONArray("cateIds"));
                        couponModel.setShopIds(couponObject.getJSONArray("shopIds"));
                        couponModel.setDayTips(couponObject.getString("dayTips"));
                        couponModel.setIntos(couponObject.getJSONArray("intros"));
                        String intros="";
                        for(int j=0;j<couponModel.getIntos().length();j++){
                            intros+=(j+1)+"."+couponModel.getIntos().get(j)+"<br>";
                            if(j==couponModel.getIntos().length()-1){
                                intros=intros.substring(0,intros.length()-4);
                            }
                        }
                        couponModel.setIntosStr(intros);
                        unUseList.add(couponModel);
                    }
                    for(int i=0;i<expire.length();i++){
                        CouponModel  couponModel=new CouponModel();
                        JSONObject couponObject=expire.getJSONObject(i);
                        couponModel.setId(couponObject.getInt("id"));
                        couponModel.setName(couponObject.getString("name"));
                        couponModel.setCondition(couponObject.getString("condition"));
                        couponModel.setRemark(couponObject.getString("remark"));
                        couponModel.setDays(couponObject.getInt("days"));
                        couponModel.setAmount_scale(couponObject.getString("amount_scale"));
                        couponModel.setAmount(couponObject.getDouble("amount"));
                        couponModel.setExpireddate(couponObject.getString("expireddate"));
                        couponModel.setStartdate(couponObject.getString("startdate"));
                        couponModel.setEnddate(couponObject.getString("enddate"));
                        couponModel.setSummary(couponObject.getString("summary"));
                        couponModel.setCateIds(couponObject.getJSONArray("cateIds"));
                        couponModel.setDayTips(couponObject.getString("dayTips"));
                        couponModel.setShopIds(couponObject.getJSONArray("shopIds"));
                        couponModel.setIntos(couponObject.getJSONArray("intros"));
                        String intros="";
                        for(int j=0;j<couponModel.getIntos().length();j++){
                            intros+=(j+1)+"."+couponModel.getIntos().get(j)+"<br>";
                            if(j==couponModel.getIntos().length()-1){
                                intros=intros.substring(0,intros.length()-4);
                            }
                        }
                        couponModel.setIntosStr(intros);
                        expireList.add(couponModel);
                    }


                    // Index 0 holds the not-used list to match the first tab, then used, then
                    // expired.
                    CouponFragment couponFragments[] = new CouponFragment[3];
                    couponFragments[0] = new CouponFragment(0, unUseList);
                    couponFragments[1] = new CouponFragment(1, usedList);
                    couponFragments[2] = new CouponFragment(2, expireList);

                    final Fragment[] fragments = couponFragments;
                    // Tabs are built here, after the fragments, only on the first load; later
                    // loads keep the existing tabs.
                    if(isInitTab){
                        initVew();
                    }
                    // A new adapter on every successful load replaces all three pages with
                    // fragments made from the fresh lists.
                    viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                        @Override
                        public Fragment getItem(int position) {
                            return fragments[position];
                        }

                        @Override
                        public int getCount() {
                            return fragments.length;
                        }
                    });
                    // Moves the tab strip to follow a swiped page.
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            if(mTabHost!=null){
                                mTabHost.setCurrentTab(position);
                            }
                        }
                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                                                   int positionOffsetPixels) {
                        }
                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                    // Moves the pager to follow a tapped tab; setting this listener replaces the
                    // one from any earlier load.
                    mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                        @Override
                        public void onTabChanged(String tabId) {
                            if(mTabHost!=null){
                                int position=mTabHost.getCurrentTab();
                                viewPager.setCurrentItem(position);
                            }
                        }
                    });

                }
                else{
                    Toast.makeText(MyCoupon.this,msg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    public View createTabContent(String tag) {
        View view = new View(this);
        view.setMinimumHeight(0);
        view.setMinimumWidth(0);
        return view;
    }
}
