/*
 * Lets the user pick a delivery slot for each package in a bottom dialog, returning one
 * DeliverTimes per package through returnData. The constructor copies the dates of the first
 * packageid-0 group into parallel today and tomorrow lists and seeds deliverTimesList with a
 * default slot per package. Each ViewPager page is one package: packageid 0 gets a flat
 * TimeAdapter list with 今日 and 明日 sections, others a date list beside a slot list. Each page
 * fetches a delivery closure window and hides its slots when the checked day falls inside it. Slot
 * taps rewrite the entry at index, which follows the selected page.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.ibooker.ztextviewlib.MarqueeTextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.customView.LazyViewPager;
import com.torlador.app.customView.dialog.bean.PickTimeBean;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ViewPagerSlide;
import com.torlador.app.view.home.bean.CartBean;
import com.torlador.app.view.order.bean.DeliverTimes;
import com.torlador.app.view.order.bean.PackBean;
import com.torlador.app.view.order.bean.PackageTimeBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract so the owner supplies returnData, which receives deliverTimesList when the last page is
 * confirmed, and closeDialog, which runs after the close icon has dismissed the dialog.
 */
public abstract class PackageTimeSelectDialog extends Dialog {

    /**
     * Marquee line at the top of the dialog; getNotice shows it with the server text or hides it.
     */
    MarqueeTextView notice;
    GridView gridview;
    ImageView close_dialog;
    /**
     * One page per package, in allPackageList order; tab clicks, confirm buttons and backOnePage
     * move it with setCurrentItem and keep the selected flags in list in step with it.
     */
    ViewPagerSlide view_pager;
    RecyclerView recycelView, timeItems;
    /**
     * packageSelectRecyclerViewAdapter drives the tab strip only when there are more than four
     * packages. packageDialogProdShowAdapter is replaced each time a page is instantiated, so it
     * refers to whichever page was built last.
     */
    CommonAdapter packageSelectRecyclerViewAdapter, packageDialogProdShowAdapter;
    /**
     * Tab adapter for the GridView, used when there are four or fewer packages.
     */
    com.zhy.adapter.abslistview.CommonAdapter packageSelectAdapter;
    android.widget.Button confirm_btn;
    android.widget.ImageView spring_img;
    int firstItemPosition;
    /**
     * One tab bean per package, in the same order as allPackageList; every selection handler
     * clears all flags before setting one, so one tab is marked at a time.
     */
    List<PackBean> list = new ArrayList<>();
    MyPagerAdapter myPagerAdapter;
    TimeAdapter timeAdapter;
    /**
     * Holds the page most recently inflated by instantiateItem; each new page overwrites it.
     */
    View view = null;
    TextView thisTextView, today_btn, tomorow_btn;
    /**
     * Rows of the packageid-0 page list. Each handleTimeList call replaces it with a new list, and
     * TimeAdapter keeps the reference it was built with, so a new adapter is made after every
     * rebuild.
     */
    List<PickTimeBean> pickTimeBeanList = new ArrayList<>();
    String thisText = "";
    String imgUrl = "", springImgPath;
    /**
     * startSec and endSec bound the closure window in epoch seconds. nowSec is the day being
     * checked: the device time for the packageid-0 page, or midnight of a chosen date on other
     * pages.
     */
    long startSec, endSec, nowSec;
    /**
     * isToday is 0 while the today side is active and 1 for tomorrow; box clicks, slot taps and
     * page building set it, and requestTime and the scroll listener read it.
     */
    int lastItemPosition, isToday = 0;
    /**
     * nowSec plus 86400, recomputed on each setup response and used to test whether tomorrow is
     * closed.
     */
    long tomorrowSec;
    /**
     * Today and tomorrow tap targets on the packageid-0 page; their click listeners are bound only
     * when there are two dates.
     */
    LinearLayout today_box, nextDay_box;
    String starTime, endTime;
    boolean clickAble = false, isSpring;
    /**
     * One entry per package in allPackageList order, seeded by initPackageTimeData and edited by
     * upDateTimeBeanList; this list itself is what returnData receives.
     */
    List<DeliverTimes> deliverTimesList = new ArrayList<>();
    /**
     * Position in deliverTimesList that slot taps edit; starts at the constructor argument and
     * then follows onPageSelected.
     */
    int index = 0;
    List<List<CartBean.DataBean.SectionsBean.ItemsBean>> allPackageList;
    /**
     * Dates of the first group whose first item has packageid 0; stays empty if none does. Its
     * size, 1 or 2, decides which list layout and day buttons the packageid-0 page uses.
     */
    List<PackageTimeBean.DataBean.DeliverTimeDatesBean> commomProdTimeBeanList = new ArrayList<>();
    /**
     * toDayTime, descList and optionsIsfullItems1 are index-aligned for date 0; tomorrowTime,
     * descList2 and optionsIsfullItems2 are index-aligned for date 1.
     */
    List<String> toDayTime = new ArrayList<>();
    List<String> tomorrowTime = new ArrayList<>();
    List<String> descList, descList2;
    List<Boolean> optionsIsfullItems1 = new ArrayList<>();
    List<Boolean> optionsIsfullItems2 = new ArrayList<>();
    Context context;
    ListView right_list;
    String day;
    boolean isTomorrow = false;
    /**
     * Set to the position of the last page instantiated; ViewPager may build pages beside the
     * visible one, so this need not match index.
     */
    private int pageIndex = 0;
    /**
     * Row of the 明日 header in pickTimeBeanList, the scroll target of the tomorrow box; keeps its
     * old value when no such row is built.
     */
    int tindex;
    /**
     * todayCommonProdDate and tomorrowCommonProdDate are the packageid-0 group's date 0 and date 1
     * strings, passed to upDateTimeBeanList when a slot on that page is tapped.
     */
    String todayCommonProdDate, tomorrowCommonProdDate, todayDate, nextDayDate, pickTime;
    /**
     * Row types for TimeAdapter: NUMFIRST is a pickable slot, NUMSECONd a 今日 or 明日 header,
     * NUMTHIRD the 今日配送已截止 row shown when today has no slots.
     */
    public static final int NUMFIRST = 1;
    public static final int NUMSECONd = 2;
    public static final int NUMTHIRD = 3;

    /**
     * Each inner list of allPackageList is one package, and its first item carries the packageid
     * and delivery dates read throughout. index picks the entry slot taps edit until the first
     * page change.
     */
    public PackageTimeSelectDialog(@NonNull Context context, List<List<CartBean.DataBean.SectionsBean.ItemsBean>> allPackageList, int index) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
        this.allPackageList = allPackageList;
        this.index = index;
        // Zero decor padding, full width and bottom gravity make the dialog a sheet across the
        // bottom of the screen.
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        // Runs before onCreate, so deliverTimesList already holds a default per package if the
        // user confirms without tapping a slot.
        initPackageTimeData();
    }

    public void initPackageTimeData() {
        descList = new ArrayList<>();
        descList2 = new ArrayList<>();
        // Needs at least one package with at least one item; an empty allPackageList throws here.
        Log.e("allPackageList", allPackageList.get(0).get(0).getPackageid() + "");
        // Only the first group with packageid 0 is read; the break skips any later one.
        for (int i = 0; i < allPackageList.size(); i++) {
            if (allPackageList.get(i).get(0).getPackageid() == 0) {
                commomProdTimeBeanList = allPackageList.get(i).get(0).getDataBean().getDeliverTimeDates();
                break;
            }

        }
        Log.e("commomProdTimeBeanList", commomProdTimeBeanList.size() + "");
        // Two dates fill both the today and tomorrow lists, one date fills only today's; any other
        // count leaves all six lists empty.
        if (commomProdTimeBeanList.size() == 2) {
            for (int i = 0; i < commomProdTimeBeanList.get(0).getTimes().size(); i++) {
                optionsIsfullItems1.add(commomProdTimeBeanList.get(0).getTimes().get(i).isIsfull());
                toDayTime.add(commomProdTimeBeanList.get(0).getTimes().get(i).getStime());
                descList.add(commomProdTimeBeanList.get(0).getTimes().get(i).getDesc());
            }

            for (int i = 0; i < commomProdTimeBeanList.get(1).getTimes().size(); i++) {
                optionsIsfullItems2.add(commomProdTimeBeanList.get(1).getTimes().get(i).isIsfull());
                tomorrowTime.add(commomProdTimeBeanList.get(1).getTimes().get(i).getStime());
                descList2.add(commomProdTimeBeanList.get(1).getTimes().get(i).getDesc());
            }
        } else if (commomProdTimeBeanList.size() == 1) {
            for (int i = 0; i < commomProdTimeBeanList.get(0).getTimes().size(); i++) {
                optionsIsfullItems1.add(commomProdTimeBeanList.get(0).getTimes().get(i).isIsfull());
                toDayTime.add(commomProdTimeBeanList.get(0).getTimes().get(i).getStime());
                descList.add(commomProdTimeBeanList.get(0).getTimes().get(i).getDesc());
            }
        }
        // Seeds each package's entry from its first slot, using date 1 instead when the first slot
        // time of date 0 is empty.
        for (int i = 0; i < allPackageList.size(); i++) {
            CartBean.DataBean.SectionsBean.ItemsBean itemsBean = allPackageList.get(i).get(0);
            // Needs date 0 to have at least one slot; when its time is empty, date 1 must exist
            // too.
            day = ((itemsBean.getDataBean().getDeliverTimeDates().get(0)).getTimes().get(0)).getStime();
            if (day.equals("")) {
                String date = itemsBean.getDataBean().getDeliverTimeDates().get(1).getDate();
                if ((itemsBean.getDataBean().getDeliverTimeDates().get(1)).getTimes().size() != 0) {
                    // The slot text is cut by position: for date D and "09:00 - 11:00",
                    // substring(0, 5) gives "09:00" and substring(8) gives "11:00", so starTime is
                    // "D 09:00" and endTime "D 11:00".
                    starTime = date + " " + ((itemsBean.getDataBean().getDeliverTimeDates().get(1)).getTimes().get(0)).getStime().substring(0, 5);
                    endTime = date + " " + ((itemsBean.getDataBean().getDeliverTimeDates().get(1)).getTimes().get(0)).getStime().substring(8).trim();
                }
            } else {
                String date = itemsBean.getDataBean().getDeliverTimeDates().get(0).getDate();
                if ((itemsBean.getDataBean().getDeliverTimeDates().get(0)).getTimes().size() != 0) {
                    String startTime = ((itemsBean.getDataBean().getDeliverTimeDates().get(0)).getTimes().get(0)).getStime();
                    starTime = date + " " + startTime.substring(0, 5);
                    endTime = date + " " + startTime.substring(8).trim();
                }
            }
            // Remembers the packageid-0 group's dates for slot taps on its page; with one date
            // only todayCommonProdDate is set.
            if (itemsBean.getPackageid() == 0) {
                if (commomProdTimeBeanList.size() == 2) {
                    tomorrowCommonProdDate = itemsBean.getDataBean().getDeliverTimeDates().get(1).getDate();
                    todayCommonProdDate = itemsBean.getDataBean().getDeliverTimeDates().get(0).getDate();
                } else {
                    todayCommonProdDate = itemsBean.getDataBean().getDeliverTimeDates().get(0).getDate();
                }

            }

            DeliverTimes deliverTimes = new DeliverTimes();
            deliverTimes.setPackageid(allPackageList.get(i).get(0).getPackageid());
            deliverTimes.setDeliver_fromtime(starTime);
            deliverTimes.setDeliver_totime(endTime);
            // Takes the name of the same date the slot came from: date 1 when day is empty, else
            // date 0.
            deliverTimes.setName(allPackageList.get(i).get(0).getDataBean().getDeliverTimeDates().get(day.equals("") ? 1 : 0).getName());
            deliverTimesList.add(deliverTimes);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initBind and initData attach listeners and adapters to them;
        // getNotice fills the notice later, when its response arrives.
        setContentView(R.layout.package_dialog);
        initView();
        initBind();
        initData();
        getNotice();
    }

    /**
     * Returns the pager and tabs to the first package so the next show of this dialog starts
     * there; it refreshes whichever tab adapter initData chose by the same four-package threshold.
     */
    private void backOnePage() {
        view_pager.setCurrentItem(0, false);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(false);
        }
        list.get(0).setSelected(true);
        if (list.size() <= 4) {
            packageSelectAdapter.notifyDataSetChanged();
        } else {
            packageSelectRecyclerViewAdapter.notifyDataSetChanged();
            recycelView.smoothScrollToPosition(0);
        }
    }

    private void initBind() {
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs first, then tabs and pager reset, then the owner's closeDialog
                // callback.
                dismiss();
                backOnePage();
                closeDialog();
            }
        });

        view_pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves every touch to the pager's own handling.
                return false;
            }
        });
        view_pager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps index on the visible package, so slot taps edit that package's
                // deliverTimesList entry.
                index = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Builds the combined list: a 今日 header, today's slots or the closed row, then a 明日 header and
     * tomorrow's slots. With two slots today, three tomorrow and tomorrow open it yields seven
     * rows, with the 明日 header at position 3.
     */
    private void handleTimeList(List<String> timelist, List<String> timelist2) {
        pickTimeBeanList = new ArrayList<>();
        if (timelist.size() > 0) {
            // A single slot and several slots give the same shape; one slot makes two rows, the
            // header and that slot.
            if (timelist.size() == 1) {
                for (int i = 0; i < 2; i++) {
                    PickTimeBean pickTimeBean = new PickTimeBean();
                    if (i == 0) {
                        pickTimeBean.setType(NUMSECONd);
                        pickTimeBean.setSelected(false);
                        pickTimeBean.setTime("今日");
                        pickTimeBean.setTodayFlag(true);
                    } else {
                        pickTimeBean.setType(NUMFIRST);
                        pickTimeBean.setSelected(false);
                        pickTimeBean.setTodayFlag(true);
                        pickTimeBean.setDesc(descList.get(i - 1));
                        pickTimeBean.setTime(timelist.get(i - 1));
                        pickTimeBean.setIsfull(optionsIsfullItems1.get(i - 1));
                    }
                    pickTimeBeanList.add(pickTimeBean);
                }
            } else if (timelist.size() > 1) {
                for (int i = 0; i < timelist.size() + 1; i++) {
                    PickTimeBean pickTimeBean = new PickTimeBean();
                    if (i == 0) {
                        pickTimeBean.setType(NUMSECONd);
                        pickTimeBean.setSelected(false);
                        pickTimeBean.setTime("今日");
                        pickTimeBean.setTodayFlag(true);
                    } else {
                        pickTimeBean.setType(NUMFIRST);
                        pickTimeBean.setSelected(false);
                        pickTimeBean.setTodayFlag(true);
                        pickTimeBean.setDesc(descList.get(i - 1));
                        pickTimeBean.setTime(timelist.get(i - 1));
                        pickTimeBean.setIsfull(optionsIsfullItems1.get(i - 1));
                    }
                    pickTimeBeanList.add(pickTimeBean);
                }
            }
            for (int i = 0; i < timelist2.size() + 1; i++) {
                // The check reads fields that do not change inside the loop, so when tomorrow is
                // closed the break happens at i == 0 and no tomorrow rows, header included, are
                // added.
                if (isSpringDate(startSec, endSec, tomorrowSec)) {
                    //如果明日处于配送关停期间，不添加明日的时间
                    break;
                }
                PickTimeBean pickTimeBean = new PickTimeBean();
                if (i == 0) {
                    pickTimeBean.setType(NUMSECONd);
                    pickTimeBean.setSelected(false);
                    pickTimeBean.setTodayFlag(false);
                    pickTimeBean.setTime("明日");
                } else {
                    pickTimeBean.setType(NUMFIRST);
                    pickTimeBean.setSelected(false);
                    pickTimeBean.setTodayFlag(false);
                    pickTimeBean.setDesc(descList2.get(i - 1));
                    pickTimeBean.setTime(timelist2.get(i - 1));
                    pickTimeBean.setIsfull(optionsIsfullItems2.get(i - 1));
                }
                pickTimeBeanList.add(pickTimeBean);
            }
        } else {
            // With no slots today the section is a header plus a NUMTHIRD row, which tap handling
            // ignores.
            for (int i = 0; i < 2; i++) {
                PickTimeBean pickTimeBean = new PickTimeBean();
                if (i == 0) {
                    pickTimeBean.setType(NUMSECONd);
                    pickTimeBean.setSelected(false);
                    pickTimeBean.setTime("今日");
                    pickTimeBean.setTodayFlag(true);
                }

                if (i == 1) {
                    pickTimeBean.setType(NUMTHIRD);
                    pickTimeBean.setTodayFlag(true);
                    pickTimeBean.setSelected(false);
                    pickTimeBean.setTime("今日配送已截止");
                }
                pickTimeBeanList.add(pickTimeBean);
            }

            for (int i = 0; i < timelist2.size() + 1; i++) {
                if (isSpringDate(startSec, endSec, tomorrowSec)) {
                    //如果明日处于配送关停期间，不添加明日的时间
                    break;
                }
                PickTimeBean pickTimeBean = new PickTimeBean();
                if (i == 0) {
                    pickTimeBean.setType(NUMSECONd);
                    pickTimeBean.setSelected(false);
                    pickTimeBean.setTodayFlag(false);
                    pickTimeBean.setTime("明日");
                } else {
                    pickTimeBean.setType(NUMFIRST);
                    pickTimeBean.setSelected(false);
                    pickTimeBean.setTodayFlag(false);
                    pickTimeBean.setDesc(descList2.get(i - 1));
                    pickTimeBean.setTime(timelist2.get(i - 1));
                    pickTimeBean.setIsfull(optionsIsfullItems2.get(i - 1));
                }
                pickTimeBeanList.add(pickTimeBean);
            }
        }


        // Records the first 明日 row for the tomorrow box to scroll to.
        for (int i = 0; i < pickTimeBeanList.size(); i++) {
            if (pickTimeBeanList.get(i).getTime().equals("明日")) {
                tindex = i;
                break;
            }
        }
        // Headers and full slots are skipped; if every slot is full, nothing is preselected. This
        // preselection changes only the row flags, not deliverTimesList.
        for (int i = 0; i < pickTimeBeanList.size(); i++) {
//                遍历可点击的，默认一个select 为 true
            if (!(pickTimeBeanList.get(i).getTime().equals("今日") || pickTimeBeanList.get(i).getTime().equals("明日") || pickTimeBeanList.get(i).getTime().equals("今日配送已截止")) && !pickTimeBeanList.get(i).isfull()) {
                pickTimeBeanList.get(i).setSelected(true);
                break;
            }
        }
        // A fresh adapter and layout manager are attached because pickTimeBeanList was just
        // replaced.
        timeAdapter = new TimeAdapter(context, pickTimeBeanList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        timeItems.setLayoutManager(linearLayoutManager);
        timeItems.setAdapter(timeAdapter);
    }

    /**
     * Cuts the time the same way as initPackageTimeData: time "14:00 - 16:00" with date D gives
     * start "D 14:00" and end "D 16:00", written into the entry at index.
     */
    private void upDateTimeBeanList(String date, String time) {
        //获取日期之后使用
        String start = date + " " + time.substring(0, 5);
        String end = date + " " + time.substring(8).trim();
        deliverTimesList.get(index).setDeliver_fromtime(start);
        deliverTimesList.get(index).setDeliver_totime(end);
        // The picked day's name ("明天") goes with the slot, as the first day's was set at start.
        for (PackageTimeBean.DataBean.DeliverTimeDatesBean d : allPackageList.get(index).get(0).getDataBean().getDeliverTimeDates()) {
            if (date.equals(d.getDate())) deliverTimesList.get(index).setName(d.getName());
        }
    }

    /**
     * 只显示单日的时间列表
     */
    private void handleTimeList(List<String> timelist) {

        // Shows one day only. With two dates, timelist is tomorrow's list and gets a "明日" header
        // plus the descList2 and optionsIsfullItems2 values. With one date, timelist is today's
        // list and has no header.
        pickTimeBeanList = new ArrayList<>();
        if (commomProdTimeBeanList.size() == 2) {
            for (int i = 0; i < timelist.size() + 1; i++) {
                PickTimeBean pickTimeBean = new PickTimeBean();
                if (i == 0) {
                    pickTimeBean.setType(NUMSECONd);
                    pickTimeBean.setSelected(false);
                    pickTimeBean.setTime("明日");
                    pickTimeBean.setTodayFlag(false);
                } else {
                    pickTimeBean.setType(NUMFIRST);
                    pickTimeBean.setSelected(false);
                    pickTimeBean.setTodayFlag(false);
                    pickTimeBean.setDesc(descList2.get(i - 1));
                    pickTimeBean.setTime(timelist.get(i - 1));
                    pickTimeBean.setIsfull(optionsIsfullItems2.get(i - 1));
                }
                pickTimeBeanList.add(pickTimeBean);
            }
        } else {
            for (int i = 0; i < timelist.size(); i++) {
                PickTimeBean pickTimeBean = new PickTimeBean();
                pickTimeBean.setType(NUMFIRST);
                pickTimeBean.setSelected(false);
                pickTimeBean.setTodayFlag(true);
                pickTimeBean.setDesc(descList.get(i));
                pickTimeBean.setTime(timelist.get(i));
                pickTimeBean.setIsfull(optionsIsfullItems1.get(i));
                pickTimeBeanList.add(pickTimeBean);
            }
        }


        // In the two-date case row 0 is the header, which TimeAdapter never draws as selected. An
        // empty timelist in the one-date case makes this get(0) throw.
        pickTimeBeanList.get(0).setSelected(true);

        timeAdapter = new TimeAdapter(context, pickTimeBeanList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        timeItems.setLayoutManager(linearLayoutManager);
        timeItems.setAdapter(timeAdapter);
    }

    /**
     * flag asks for tomorrow's list only and is set by the tomorrow box. tag 0 means the
     * packageid-0 page, whose list is recyclerView; tag 1 means another page, whose list is
     * right_list.
     */
    private void requestTime(boolean flag, int tag, ImageView spring_img, RecyclerView recyclerView, ListView right_list) {
        Request.getInstance().loadSetupData(context, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException {
                Log.e("获取配送结束时间", response);
                JSONObject jsonObject = new JSONObject(response);
                // The response needs a data object with close_imageurl, close_starttime and
                // close_endtime, or getString throws JSONException and nothing below runs.
                JSONObject dataJson = jsonObject.getJSONObject("data");
                springImgPath = dataJson.getString("close_imageurl");
                String close_starttime = dataJson.getString("close_starttime");
                String close_endtime = dataJson.getString("close_endtime");
                // For tag 1 nowSec keeps the midnight the caller set for the chosen date.
                if (tag == 0) {
                    nowSec = System.currentTimeMillis() / 1000;
                }
                startSec = getSecondsFromDate(close_starttime);
                endSec = getSecondsFromDate(close_endtime);
                tomorrowSec = nowSec + 24 * 60 * 60;
                Log.e("现在服务器时间秒数", nowSec + "");
                Log.e("起始时间秒数", startSec + "");
                Log.e("截止时间秒数", endSec + "");
                Log.e("明天时间秒数", tomorrowSec + "");
                // Installed anew on each response, replacing the previous listener. It colors the
                // day buttons by the todayFlag of the first visible row, but shows today as active
                // while isToday is 0, whatever is scrolled into view.
                if (timeItems != null)
                    timeItems.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            // Indexes the shared pickTimeBeanList by the first visible adapter
                            // position.
                            if (!pickTimeBeanList.get(firstVisibleItem).isTodayFlag() && isToday != 0) {
                                today_btn.setTextColor(Color.parseColor("#666666"));
                                tomorow_btn.setTextColor(Color.parseColor("#008FD7"));
                            } else {
                                today_btn.setTextColor(Color.parseColor("#008FD7"));
                                tomorow_btn.setTextColor(Color.parseColor("#666666"));
                            }
                        }
                    });
                // Which day is tested: with isToday 0 both tags test nowSec; with isToday 1 the
                // packageid-0 page tests tomorrowSec and other pages nowSec. A day inside the
                // window hides the list, loads the closure image and returns before any rows are
                // built.
                if (isToday == 0) {
                    if (isSpringDate(startSec, endSec, nowSec)) {
                        if (tag == 0) {
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            right_list.setVisibility(View.GONE);
                        }
                        spring_img.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(springImgPath).into(spring_img);
                        return;
                    } else {
                        if (tag == 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            right_list.setVisibility(View.VISIBLE);

                        }
                        spring_img.setVisibility(View.GONE);
                    }
                } else {
                    if (tag == 0) {
                        if (isSpringDate(startSec, endSec, tomorrowSec)) {
                            recyclerView.setVisibility(View.GONE);
                            spring_img.setVisibility(View.VISIBLE);
                            Picasso.with(context).load(springImgPath).into(spring_img);
                            return;
                        } else {

                            recyclerView.setVisibility(View.VISIBLE);
                            spring_img.setVisibility(View.GONE);
                        }
                    } else {
                        if (isSpringDate(startSec, endSec, nowSec)) {
                            right_list.setVisibility(View.GONE);
                            spring_img.setVisibility(View.VISIBLE);
                            Picasso.with(context).load(springImgPath).into(spring_img);
                            return;
                        } else {
                            right_list.setVisibility(View.VISIBLE);
                            spring_img.setVisibility(View.GONE);
                        }
                    }


                }
                // Other pages keep the slot list built by initRightTimeUi, so only the packageid-0
                // page rebuilds rows here.
                if (tag > 0) {
                    return;
                }
                // Two dates: flag true gives tomorrow alone, false the combined list. Any other
                // count builds today's slots alone.
                if (commomProdTimeBeanList.size() == 2) {
                    if (flag) {
                        handleTimeList(tomorrowTime);
                    } else {
                        handleTimeList(toDayTime, tomorrowTime);
                    }
                } else {
                    handleTimeList(toDayTime);
                }


            }

            // Failures are ignored: no visibility changes and, on the packageid-0 page, no rows
            // built for this request.
            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone into epoch seconds; null,
     * blank or unparsable text yields 0. With both bounds 0 the window is [0, 0], which no current
     * time falls inside.
     */
    public long getSecondsFromDate(String str) {
        if (str == null || str.trim().equals("")) {
            return 0;
        }
        long second = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = sdf.parse(str);
            second = date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return second;
    }

    private void initData() {
        //页签添加
        for (int m = 0; m < allPackageList.size(); m++) {
            // Tab labels are 包裹 plus the 1-based position, so the third package reads 包裹3.
            PackBean packBean = new PackBean();
            packBean.setName("包裹" + (m + 1));
            list.add(packBean);
        }
        // Needs at least one package; the first tab starts selected to match pager page 0.
        list.get(0).setSelected(true);

        // Up to four tabs share one GridView row; five or more go in a horizontal RecyclerView
        // that can scroll.
        if (list.size() > 4) {
            initPackageSelectAdapterForRecyclerView();

        } else {
            initPackageSelectAdapter();
        }

        myPagerAdapter = new MyPagerAdapter(context, allPackageList);
        view_pager.setAdapter(myPagerAdapter);
    }

    /**
     * Public way to select tab i and page i together. It refreshes the grid adapter, the one
     * initData builds for four or fewer packages.
     */
    public void move(int i) {
        if (view_pager != null) {
            //设置所有页签的属性
            for (int m = 0; m < list.size(); m++) {
                list.get(m).setSelected(false);
            }
        }
        //设置选中页签属性
        list.get(i).setSelected(true);
        packageSelectAdapter.notifyDataSetChanged();
        //选中页切换
        view_pager.setCurrentItem(i);
    }


    private void initPackageSelectAdapterForRecyclerView() {
        recycelView.setVisibility(View.VISIBLE);
        // Built once; later calls only refresh the existing adapter.
        if (packageSelectRecyclerViewAdapter == null) {
            packageSelectRecyclerViewAdapter = new CommonAdapter<PackBean>(context, R.layout.package_name2, list) {
                @Override
                protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, PackBean packBean, int position) {
                    holder.setText(R.id.packageName, packBean.getName());
                    // The selected tab is white with blue text, the others grey with dark text,
                    // the same scheme the grid tabs use.
                    if (packBean.isSelected()) {
                        holder.setBackgroundColor(R.id.packageName, Color.parseColor("#ffffff"));
                        holder.setTextColor(R.id.packageName, Color.parseColor("#008FD7"));
                    } else {
                        holder.setBackgroundColor(R.id.packageName, Color.parseColor("#eeeeee"));
                        holder.setTextColor(R.id.packageName, Color.parseColor("#333333"));
                    }
                }
            };
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recycelView.setLayoutManager(linearLayoutManager);
            packageSelectRecyclerViewAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelected(false);
                    }
                    list.get(position).setSelected(true);
                    packageSelectRecyclerViewAdapter.notifyDataSetChanged();
                    view_pager.setCurrentItem(position, true);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recycelView.getLayoutManager();
                    // Keeps the neighbour of the tapped tab in view: with tabs 1 to 4 visible,
                    // tapping 4 scrolls to 5 and tapping 1 scrolls to 0. Position 0 is scrolled to
                    // directly.
                    lastItemPosition = layoutManager.findLastVisibleItemPosition();
                    firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (position == lastItemPosition) {
                        recycelView.smoothScrollToPosition(position + 1);
                    }
                    if (position == firstItemPosition) {
                        if (position > 0) {
                            Log.e("firstItemPosition", firstItemPosition + "");
                            recycelView.smoothScrollToPosition(firstItemPosition - 1);
                        }
                    }

                    if (position == 0) {
                        recycelView.smoothScrollToPosition(0);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });

            recycelView.setAdapter(packageSelectRecyclerViewAdapter);
        } else {
            packageSelectRecyclerViewAdapter.notifyDataSetChanged();


        }
    }

    private void getNotice() {
        Request.getInstance().getNotice(context, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("获取时间公告", response);
                // Only code 0 changes the notice; any other code leaves it as the layout set it.
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    String noticeText = jsonObject.getString("data");
                    if (!noticeText.equals("")) {
                        notice.setVisibility(View.VISIBLE);
                        notice.setText(noticeText);
                    } else {
                        notice.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {


            }
        });
    }

    private void initView() {
        // Only views of package_dialog are found here; page views are looked up in instantiateItem
        // as each page is built.
        notice = findViewById(R.id.notice);
        gridview = findViewById(R.id.gridview);
        close_dialog = findViewById(R.id.close_dialog);
        view_pager = findViewById(R.id.view_pager);
        recycelView = findViewById(R.id.recycelView);
    }

    private void initPackageSelectAdapter() {
        gridview.setVisibility(View.VISIBLE);
        if (packageSelectAdapter == null) {
            packageSelectAdapter = new com.zhy.adapter.abslistview.CommonAdapter<PackBean>(context, R.layout.package_name, list) {
                @Override
                protected void convert(com.zhy.adapter.abslistview.ViewHolder viewHolder, PackBean packBean, int i) {
                    viewHolder.setText(R.id.packageName, packBean.getName());
                    if (packBean.isSelected()) {
                        viewHolder.setBackgroundColor(R.id.packageName, Color.parseColor("#ffffff"));
                        viewHolder.setTextColor(R.id.packageName, Color.parseColor("#008FD7"));
                    } else {
                        viewHolder.setBackgroundColor(R.id.packageName, Color.parseColor("#eeeeee"));
                        viewHolder.setTextColor(R.id.packageName, Color.parseColor("#333333"));
                    }
                }
            };
            // The transparent selector removes the grid's default press highlight; one column per
            // tab keeps all tabs in one row.
            gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridview.setNumColumns(list.size());
            gridview.setAdapter(packageSelectAdapter);

        } else {
            packageSelectAdapter.notifyDataSetChanged();

        }
        // Set on every call, replacing the previous listener.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (int m = 0; m < list.size(); m++) {
                    list.get(m).setSelected(false);
                }
                list.get(i).setSelected(true);

                packageSelectAdapter.notifyDataSetChanged();
                //选中页切换
                view_pager.setCurrentItem(i, true);
            }
        });
    }


    /**
     * Receives deliverTimesList itself, one entry per package in tab order.
     */
    public abstract void returnData(List<DeliverTimes> deliverTimes);

    //关闭时间选择框的回调
    public abstract void closeDialog();


    /**
     * Renders rows by type and handles slot taps for the packageid-0 page. It holds the list
     * passed in, not the field, so a replaced field needs a new adapter.
     */
    class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.ViewHolder> {
        private int type;
        private Context context;
        private List<PickTimeBean> pickTimeBeanList;

        public TimeAdapter(Context context, List<PickTimeBean> pickTimeBeanList) {
            this.context = context;
            this.pickTimeBeanList = pickTimeBeanList;
        }

        @Override
        public int getItemViewType(int position) {
            // Any type other than NUMFIRST or NUMSECONd is drawn as the closed row.
            if (pickTimeBeanList.get(position).getType() == NUMFIRST) {
                return NUMFIRST;
            } else if (pickTimeBeanList.get(position).getType() == NUMSECONd) {
                return NUMSECONd;
            } else {
                return NUMTHIRD;
            }

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row type has its own layout; all three must contain the views ViewHolder looks
            // up.
            if (viewType == NUMFIRST) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_pick_item, null, false);
                return new ViewHolder(root);
            } else if (viewType == NUMSECONd) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_pick_item_head, null, false);
                return new ViewHolder(root);

            } else if (viewType == NUMTHIRD) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_pick_item_stop, null, false);
                return new ViewHolder(root);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            PickTimeBean pickTimeBean = pickTimeBeanList.get(position);
            if (getItemViewType(position) == NUMFIRST) {
                //只有时间段条目需要设置文字和选中状态
                holder.time123.setText(pickTimeBean.getTime());
                if (!pickTimeBean.getDesc().isEmpty()) {
                    holder.free.setVisibility(View.VISIBLE);
                    holder.free.setText(pickTimeBean.getDesc());
                } else {
                    holder.free.setVisibility(View.GONE);
                }
                if (pickTimeBean.isSelected()) {
                    holder.icon_choose.setVisibility(View.VISIBLE);
                    holder.time123.setTextColor(Color.parseColor("#008FD7"));
                    holder.free.setTextColor(Color.parseColor("#008FD7"));
                } else {
                    holder.icon_choose.setVisibility(View.GONE);
                    holder.time123.setTextColor(Color.parseColor("#333333"));
                    holder.free.setTextColor(Color.parseColor("#333333"));
                }


            }

            // The listener is on every row, but only non-full NUMFIRST rows act on a tap.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
//                  只有未满的时间段可以选中：先将所有的select 都变false，再将当前设置为选中
                    if (pickTimeBeanList.get(position).getType() == NUMFIRST && !pickTimeBeanList.get(position).isfull()) {
                        // The tapped row's day becomes the active one: 0 for today, 1 for
                        // tomorrow.
                        isToday = pickTimeBeanList.get(position).isTodayFlag() ? 0 : 1;
                        for (int i = 0; i < pickTimeBeanList.size(); i++) {
                            pickTimeBeanList.get(i).setSelected(false);
                        }
                        pickTimeBeanList.get(position).setSelected(true);

                        // Refreshes through the dialog's timeAdapter field, the adapter most
                        // recently created.
                        timeAdapter.notifyDataSetChanged();
                        // Reads the slot text from the tapped row's view, which holds getTime as
                        // bound.
                        thisTextView = view.findViewById(R.id.time123);
                        thisText = (String) thisTextView.getText();
                        // With two dates the date follows the row's day; with one date every slot
                        // belongs to todayCommonProdDate. Tapping "14:00 - 16:00" under 明日 with
                        // date D2 sets the entry to "D2 14:00" through "D2 16:00".
                        if (commomProdTimeBeanList.size() == 2) {
                            if (isToday == 0) {
                                upDateTimeBeanList(todayCommonProdDate, thisText);
                            } else {

                                upDateTimeBeanList(tomorrowCommonProdDate, thisText);
                            }
                        } else {
                            upDateTimeBeanList(todayCommonProdDate, thisText);
                        }

                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return pickTimeBeanList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView time123, free;
            ImageView icon_choose;
            RelativeLayout itemLayout;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                time123 = itemView.findViewById(R.id.time123);
                free = itemView.findViewById(R.id.free);
                icon_choose = itemView.findViewById(R.id.icon_choose);
                itemLayout = itemView.findViewById(R.id.t);
            }
        }
    }


    /**
     * One page per package; the page's layout depends on whether that package's first item has
     * packageid 0.
     */
    public class MyPagerAdapter extends PagerAdapter {
        com.zhy.adapter.abslistview.CommonAdapter leftDateAdapter, rightDateAdapter;
        private String dayStr = "";
        List<List<CartBean.DataBean.SectionsBean.ItemsBean>> allPackageList;
        private Context mContext;

        public MyPagerAdapter(Context context, List<List<CartBean.DataBean.SectionsBean.ItemsBean>> allPackageList) {
            this.mContext = context;
            this.allPackageList = allPackageList;
        }

        @Override
        public int getCount() {

            return allPackageList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Logs and records the page being built, which may not be the one on screen.
            pageIndex = position;
            Log.e("这是第", pageIndex + "页");
            if (allPackageList.get(position).get(0).getPackageid() != 0) {
                view = View.inflate(mContext, R.layout.other_package_time_pick, null);

                TextView fright_notice = view.findViewById(R.id.fright_notice);
                // Local views of this page; right_list is also stored in the dialog field,
                // overwritten by each such page built.
                android.widget.Button confirm_btn = view.findViewById(R.id.confirm_btn);
                right_list = view.findViewById(R.id.timeItems);
                ImageView spring_img = view.findViewById(R.id.spring_img);
                ListView left_date = view.findViewById(R.id.left_date);
                RecyclerView recview = view.findViewById(R.id.recview);
                initPackageClickBind(confirm_btn, position);
                // The labels double as state: initPackageClickBind advances on 下一个 and completes
                // on anything else, so the last page shows 完成.
                if (position == allPackageList.size() - 1) {
                    confirm_btn.setText("完成");
                } else {
                    confirm_btn.setText("下一个");
                }

                // Tips of date 0's first slot; this page needs date 0 to have at least one slot.
                if (!allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(0).getTimes().get(0).getTips().isEmpty()) {
                    fright_notice.setVisibility(View.VISIBLE);
                    fright_notice.setText(allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(0).getTimes().get(0).getTips());
                } else {
                    fright_notice.setVisibility(View.GONE);
                }
                // Midnight of date 0 becomes nowSec, so the closure check runs against that day:
                // date D gives "D 00:00:00".
                nowSec = getSecondsFromDate(allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(0).getDate() + " 00:00:00");
                Log.e("date", nowSec + "");
                initHorizontalProdUi(recview, allPackageList.get(position));
                // Selection flags live on the shared date and slot beans, so a page built again
                // keeps an earlier choice; only when no date is flagged are date 0 and its first
                // slot marked.
                boolean hasFlag = false;
                for (int i = 0; i < allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().size(); i++) {
                    if (allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(i).isSelected()) {
                        hasFlag = true;
                        break;
                    }
                }
                if (!hasFlag) {
                    allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(0).setSelected(true);
                    allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(0).getTimes().get(0).setSelected(true);
                }
                initLeftTimeUi(left_date, allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates(), fright_notice, position, spring_img, right_list);
                // Tag 1: the response updates the closure fields and switches between right_list
                // and the closure image, but builds no rows.
                requestTime(false, 1, spring_img, null, right_list);
                initRightTimeUi(right_list, allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(0).getTimes());
            } else {
                // The packageid-0 page reassigns the dialog fields today_btn, tomorow_btn,
                // timeItems, spring_img and both boxes, so these point at the page of that kind
                // built last.
                view = View.inflate(mContext, R.layout.package_time_pick, null);
                RecyclerView recview = view.findViewById(R.id.recview);
                today_btn = view.findViewById(R.id.today_btn);
                tomorow_btn = view.findViewById(R.id.tomorow_btn);
                timeItems = view.findViewById(R.id.timeItems);
                android.widget.Button confirm_btn = view.findViewById(R.id.confirm_btn);
                TextView fright_notice = view.findViewById(R.id.fright_notice);
                spring_img = view.findViewById(R.id.spring_img);
                today_box = view.findViewById(R.id.today_box);
                nextDay_box = view.findViewById(R.id.nextDay_box);
                initHorizontalProdUi(recview, allPackageList.get(position));
                // Day switching exists only when the group has two dates.
                if (commomProdTimeBeanList.size() == 2) {
                    initCommonProdClickBind(position, fright_notice, timeItems, spring_img);
                }
                // With no slots on date 0 the tips line keeps the visibility set in its layout.
                if (allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(0).getTimes().size() > 0)
                    if (!allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(0).getTimes().get(0).getTips().isEmpty()) {
                        fright_notice.setVisibility(View.VISIBLE);
                        fright_notice.setText(allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(0).getTimes().get(0).getTips());
                    } else {
                        fright_notice.setVisibility(View.GONE);
                    }

                if (isTomorrow) {
                    today_btn.setTextColor(Color.parseColor("#666666"));
                    tomorow_btn.setTextColor(Color.parseColor("#008FD7"));
                }
                if (position == allPackageList.size() - 1) {
                    confirm_btn.setText("完成");

                } else {
                    confirm_btn.setText("下一个");
                }
                if (commomProdTimeBeanList.size() == 2) {
                    today_btn.setText(commomProdTimeBeanList.get(0).getName());
                    tomorow_btn.setText(commomProdTimeBeanList.get(1).getName());
                }
                // Date 0's name is shown on the today button whether there are one or two dates.
                today_btn.setText(commomProdTimeBeanList.get(0).getName());
                // This flag is set on the source bean; TimeAdapter rows carry their own selection
                // on PickTimeBean.
                if (commomProdTimeBeanList.size() == 1) {
                    if (commomProdTimeBeanList.get(0).getTimes().size() > 0) {
                        commomProdTimeBeanList.get(0).getTimes().get(0).setSelected(true);
                    }
                }
                // Clearing the rows and resetting isToday makes the pending response build the
                // today view.
                pickTimeBeanList = new ArrayList<>();
                isToday = 0;
                requestTime(false, 0, spring_img, timeItems, null);
                initPackageClickBind(confirm_btn, position);

            }

            container.addView(view);
            return view;
        }

        /**
         * Passes the list to the owner, closes the dialog and resets tabs and pager for a later
         * show.
         */
        private void completeSelectTime() {
            returnData(deliverTimesList);
            dismiss();
            backOnePage();
        }

        /**
         * The today box reattaches the current rows and requests the combined list; the tomorrow
         * box scrolls to the 明日 row and requests tomorrow's slots alone.
         */
        private void initCommonProdClickBind(int position, TextView fright_notice, RecyclerView timeItems, ImageView spring_img) {
            today_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isToday = 0;
                    if (allPackageList.size() != 0) {
                        if (allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().size() != 0)
                            if ((allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(0)).getTimes().size() != 0) {
                                if (!allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(0).getTimes().get(0).getTips().isEmpty()) {
                                    fright_notice.setVisibility(View.VISIBLE);
                                    fright_notice.setText(allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(0).getTimes().get(0).getTips());
                                } else {
                                    fright_notice.setVisibility(View.GONE);
                                }
                            }
                    }
                    today_btn.setTextColor(Color.parseColor("#008FD7"));
                    tomorow_btn.setTextColor(Color.parseColor("#666666"));
                    // Rebinding the current rows shows them at once, before the request rebuilds
                    // the list.
                    timeAdapter = new TimeAdapter(context, pickTimeBeanList);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    PackageTimeSelectDialog.this.timeItems.setLayoutManager(linearLayoutManager);
                    PackageTimeSelectDialog.this.timeItems.setAdapter(timeAdapter);

                    requestTime(false, 0, spring_img, timeItems, null);
                }
            });

            nextDay_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isToday = 1;

                    if (allPackageList.size() != 0) {
                        if (allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().size() != 0) {
                            if ((allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(1)).getTimes().size() != 0) {
                                if (!allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(1).getTimes().get(0).getTips().isEmpty()) {
                                    fright_notice.setVisibility(View.VISIBLE);
                                    fright_notice.setText(allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(1).getTimes().get(0).getTips());
                                } else {
                                    fright_notice.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    today_btn.setTextColor(Color.parseColor("#666666"));
                    tomorow_btn.setTextColor(Color.parseColor("#008FD7"));
                    // Scrolls within the rows already shown, before the async response replaces
                    // them; when tomorrow is closed no 明日 row was built to scroll to.
                    if (!isSpringDate(startSec, endSec, tomorrowSec)) {
                        PackageTimeSelectDialog.this.timeItems.scrollToPosition(tindex);
                    }
                    // flag true makes the response build tomorrow's slots alone, unless the
                    // closure check returns first.
                    requestTime(true, 0, spring_img, timeItems, null);
                }
            });
        }

        /**
         * The adapter works directly on the date's TimesBean list, so selection flags are stored
         * on those beans. The adapter and the click listener go to the given list, its page's own.
         */
        private void initRightTimeUi(ListView right_list, List<PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean> times) {
            Log.e("阿斯顿", times.size() + "");

            rightDateAdapter = new com.zhy.adapter.abslistview.CommonAdapter<PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean>(context, R.layout.time_pick_item, times) {

                @Override
                protected void convert(com.zhy.adapter.abslistview.ViewHolder viewHolder, PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean times, int b) {
                    viewHolder.setText(R.id.time123, times.getStime());
                    if (!times.getDesc().isEmpty()) {
                        viewHolder.setVisible(R.id.free, true);
                        viewHolder.setText(R.id.free, times.getDesc());
                    } else {
                        viewHolder.setVisible(R.id.free, false);
                    }
                    if (times.isSelected()) {
                        viewHolder.setTextColor(R.id.time123, Color.parseColor("#008FD7"));
                        viewHolder.setTextColor(R.id.free, Color.parseColor("#008FD7"));
                        viewHolder.setVisible(R.id.icon_choose, true);
                    } else {
                        viewHolder.setVisible(R.id.icon_choose, false);
                        viewHolder.setTextColor(R.id.free, Color.parseColor("#333333"));
                        viewHolder.setTextColor(R.id.time123, Color.parseColor("#333333"));
                    }

                }
            };
            right_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // Single selection: all slot flags are cleared, the tapped one set, and the
                    // list's own adapter refreshed.
                    for (int m = 0; m < times.size(); m++) {
                        times.get(m).setSelected(false);
                    }
                    times.get(i).setSelected(true);

                    ((com.zhy.adapter.abslistview.CommonAdapter) parent.getAdapter()).notifyDataSetChanged();
                    // The date comes from the slot's getDay, not from a stored date as on the
                    // packageid-0 page.
                    upDateTimeBeanList(times.get(i).getDay(), times.get(i).getStime());
                }
            });
            right_list.setAdapter(rightDateAdapter);
        }

        /**
         * Left column of dates for a non-zero page; a tap selects the date, swaps the right list
         * to its slots, updates the tips and rechecks closure for that date's midnight.
         */
        private void initLeftTimeUi(ListView left_date, List<PackageTimeBean.DataBean.DeliverTimeDatesBean> dataBean, TextView fright_notice, int position, ImageView spring_img, ListView right_list) {
            leftDateAdapter = new com.zhy.adapter.abslistview.CommonAdapter<PackageTimeBean.DataBean.DeliverTimeDatesBean>(context, R.layout.left_date_item, dataBean) {

                @Override
                protected void convert(com.zhy.adapter.abslistview.ViewHolder viewHolder, PackageTimeBean.DataBean.DeliverTimeDatesBean packageTimeBean, int b) {
                    // The selected date is blue, the others grey.
                    viewHolder.setText(R.id.datename, packageTimeBean.getName());
                    if (packageTimeBean.isSelected()) {
                        viewHolder.setTextColor(R.id.datename, Color.parseColor("#008FD7"));
                    } else {
                        viewHolder.setTextColor(R.id.datename, Color.parseColor("#999999"));
                    }

                }
            };
            left_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    for (int m = 0; m < dataBean.size(); m++) {
                        dataBean.get(m).setSelected(false);
                    }
                    dataBean.get(i).setSelected(true);

                    ((com.zhy.adapter.abslistview.CommonAdapter) parent.getAdapter()).notifyDataSetChanged();
                    // A new right adapter over the tapped date's slot beans, whose flags keep any
                    // earlier choice on that date.
                    initRightTimeUi(right_list, dataBean.get(i).getTimes());
                    // Needs the tapped date to have at least one slot.
                    if (!allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(i).getTimes().get(0).getTips().isEmpty()) {
                        fright_notice.setVisibility(View.VISIBLE);
                        fright_notice.setText(allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(i).getTimes().get(0).getTips());
                    } else {
                        fright_notice.setVisibility(View.GONE);
                    }
                    // Sets nowSec to the tapped date's midnight before requestTime reads it for
                    // tag 1.
                    nowSec = getSecondsFromDate(allPackageList.get(position).get(0).getDataBean().getDeliverTimeDates().get(i).getDate() + " 00:00:00");
                    requestTime(false, 1, spring_img, null, right_list);
                }
            });
            left_date.setAdapter(leftDateAdapter);
        }

        /**
         * The button's current text decides the action, so the label set in instantiateItem is its
         * state.
         */
        private void initPackageClickBind(android.widget.Button confirm_btn, int position) {

            confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (confirm_btn.getText().equals("下一个")) {
                        // Moves to the next page; onPageSelected then updates index.
                        view_pager.setCurrentItem(position + 1, true);
                        //选中页签换色
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setSelected(false);
                        }
                        list.get(position + 1).setSelected(true);
                        //处理横向滚动
                        if (list.size() <= 4) {
                            packageSelectAdapter.notifyDataSetChanged();
                        } else {
                            packageSelectRecyclerViewAdapter.notifyDataSetChanged();
                            // Scrolls to the current tab, then on to the next one when it is at or
                            // past the last visible position: from position 2 with tabs 0 to 3
                            // visible, 3 >= 3, so the strip scrolls to 3.
                            recycelView.smoothScrollToPosition(position);
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recycelView.getLayoutManager();
                            lastItemPosition = layoutManager.findLastVisibleItemPosition();
                            if (position + 1 >= lastItemPosition) {
                                recycelView.smoothScrollToPosition(position + 1);
                            }
                        }

                    } else {
                        completeSelectTime();
                    }
                }
            });
        }

        /**
         * The list parameter is this package's products and shadows the dialog's tab list; the
         * adapter shows each name and cover in a horizontal strip.
         */
        private void initHorizontalProdUi(RecyclerView view, List<CartBean.DataBean.SectionsBean.ItemsBean> list) {
            packageDialogProdShowAdapter = new CommonAdapter<CartBean.DataBean.SectionsBean.ItemsBean>(context, R.layout.package_horizontal_prod_item, list) {
                @Override
                protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, CartBean.DataBean.SectionsBean.ItemsBean bean, int position) {
                    holder.setText(R.id.prodName, bean.getName());
                    Picasso.with(context).load(bean.getCoverUrl()).into((ImageView) holder.getConvertView().findViewById(R.id.cover));
                }
            };
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            view.setLayoutManager(linearLayoutManager);
            view.setAdapter(packageDialogProdShowAdapter);
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // instantiateItem returns the page view itself, which isViewFromObject compares
            // against, so removing that object removes the page.
            container.removeView((View) object);
        }
    }

    /**
     * Inclusive at both ends: with start 100 and end 200, times 100 and 200 are inside and 201 is
     * not.
     */
    private boolean isSpringDate(long senconds_start, long senconds_end, long senetime) {
        if (senconds_end >= senetime && senetime >= senconds_start) {
            return true;
        } else {
            return false;
        }
    }

}
