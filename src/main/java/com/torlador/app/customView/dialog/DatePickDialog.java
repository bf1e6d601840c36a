/*
 * A dialog anchored to the bottom of the screen lets the user pick a delivery time slot from one
 * or two days of slots and passes the choice to a subclass through getDate. On creation it binds
 * the views, loads a notice text, then requests setup data. The close_starttime/close_endtime
 * window in that data decides whether the slot list or a closure image is shown. With one day
 * entry it shows a flat TimeAdapter over that day's slots. With two it shows a TwoTimeAdapter over
 * a mixed list of day-header strings and slot beans. Both adapters write the shared fields
 * thisTextView, thisText, freeText, SecondCateClickIndex and isToday, which the confirm button
 * reads afterwards.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.ibooker.ztextviewlib.MarqueeTextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.bean.PickTimeBean;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.view.order.bean.PackageTimeBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply getDate, which the confirm button calls with the picked slot text, a 0/1 day
 * flag and the slot description, just before the dialog dismisses itself.
 */
public abstract class DatePickDialog extends Dialog implements View.OnClickListener {


    Context context;
    ImageView close;
    LinearLayout today_box, nextDay_box;
    Button confirm_btn;
    TextView thisTextView;
    MarqueeTextView notice;
    String thisText = "", imgUrl = "";

    String pickTime;
    TimeAdapter timeAdapter;
    RecyclerView timeItems;

    List<PickTimeBean> pickTimeBeanList = new ArrayList<>();
    List<String> tomorrowTime = new ArrayList<>();
    List<String> toDayTime = new ArrayList<>();
    List<String> optionsIsfullTipsItems = new ArrayList<>();
    List<Boolean> optionsIsfullItems1 = new ArrayList<>();
    List<Boolean> optionsIsfullItems2 = new ArrayList<>();
    TextView today_btn, tomorow_btn;
    TextView fright_notice;
    /**
     * Day flag: 0 is the first day entry and 1 the second. The day buttons and slot clicks set it,
     * and the confirm button flips it when the closure image is showing.
     */
    int isToday = 0;
    /**
     * Adapter position of the last picked slot, -1 until a pick is made; TimeAdapter uses it to
     * clear the previous selection.
     */
    int SecondCateClickIndex = -1;
    String todayDate;
    private List<PackageTimeBean.DataBean.DeliverTimeDatesBean> deliverTimeDatesBeans;
    public static final int NUMFIRST = 1, NUMSECONd = 2, NUMTHIRD = 3;
    int todayItemCount;
    String tip;
    ImageView spring_img;
    private String freeText;
    String tips;
    String tips2;

    List<String> descList;
    List<String> descList2;

    String springImgPath;
    /**
     * st and et are the closure window bounds in epoch seconds, 0 when blank or unparseable. nt is
     * the current time in seconds, and t_nt is nt plus one day.
     */
    long st, et, nt, t_nt;
    boolean isSpring;
    String nextDayDate;
    private List<Object> objectList;

    /**
     * The day list is held by reference and indexed at 0, and at 1 on the two-day path, so it must
     * hold at least one entry.
     */
    public DatePickDialog(Context context, List<PackageTimeBean.DataBean.DeliverTimeDatesBean> deliverTimeDatesBeans) {
        super(context, R.style.BottomDialogStyle);
        this.deliverTimeDatesBeans = deliverTimeDatesBeans;
        this.context = context;
        this.toDayTime = toDayTime;
        this.todayDate = todayDate;
        this.optionsIsfullItems1 = optionsIsfullItems1;
        this.tips = tips;
        this.descList = descList;

        Window window = this.getWindow();
        View decor = window.getDecorView();
        // Zeroing the decor padding together with a full width and bottom gravity makes the dialog
        // span the screen width at the bottom edge.
        decor.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById resolves against it.
        // initView must run before initBind and the requests, since they dereference the views it
        // assigns.
        setContentView(R.layout.time_pick_dialog);

        initView();
        initBind();
        getNotice();
        requestTime(false);
    }


    /**
     * Builds the mixed row list for two days and wires the day buttons and the scroll listener.
     * For example, 3 slots today and 2 tomorrow give position 0 "今日", 1 to 3 today's slots, 4 "明日"
     * and 5 to 6 tomorrow's slots. So tomorrow's header sits at today's slot count plus 1.
     */
    private void handleTwoTimeList() {

        // A fresh list is built on each call, so a rebuild after requestTime replaces the rows.
        // The slot beans are the same objects, so their selected flags carry over.
        objectList = new ArrayList<>();

        today_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isToday = 0;


                // Today's rows exist only outside the closure window, so scrolling to the top only
                // makes sense then.
                if (!isSpringDate(st, et, nt)) {
                    timeItems.scrollToPosition(0);

                }

                today_btn.setTextColor(Color.parseColor("#008FD7"));
                tomorow_btn.setTextColor(Color.parseColor("#666666"));


                // The freight tip is taken from the first slot of the day, and only when that day
                // has any slots.
                if (deliverTimeDatesBeans.get(0).getTimes().size() != 0) {

                    tip = deliverTimeDatesBeans.get(0).getTimes().get(0).getTips();

                    if (!tip.isEmpty()) {
                        fright_notice.setVisibility(View.VISIBLE);
                        fright_notice.setText(tip);

                    } else {
                        fright_notice.setVisibility(View.GONE);
                    }
                }

                // Re-requesting setup data recomputes the window and rebuilds the list and
                // visibility for the new isToday.
                requestTime(false);


            }
        });


        tomorow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                isToday = 1;

                today_btn.setTextColor(Color.parseColor("#666666"));
                tomorow_btn.setTextColor(Color.parseColor("#008FD7"));

                if (!isSpringDate(st, et, nt)) {
                    // Position size()+1 is tomorrow's header, as in the worked layout above,
                    // because one header precedes today's slots.
                    timeItems.scrollToPosition(deliverTimeDatesBeans.get(0).getTimes().size() + 1);
                }


                if (deliverTimeDatesBeans.size() != 0 && deliverTimeDatesBeans.get(1).getTimes().size() != 0) {

                    // Tomorrow's tip likewise comes from the first slot of the second day entry.
                    String tips = deliverTimeDatesBeans.get(1).getTimes().get(0).getTips();

                    if (!tips.isEmpty()) {
                        fright_notice.setVisibility(View.VISIBLE);
                        fright_notice.setText(tips);

                    } else {
                        fright_notice.setVisibility(View.GONE);
                    }
                }
                requestTime(false);
            }
        });

        // When the current time falls in the closure window, today's header and slots are left
        // out, so the list starts at "明日".
        if (!isSpringDate(st, et, nt)) {
            //今天
            objectList.add("今日");
            for (int i = 0; i < deliverTimeDatesBeans.get(0).getTimes().size(); i++) {
                deliverTimeDatesBeans.get(0).getTimes().get(i).setToday(true);
                // Each bean is tagged with its day so that clicks and the scroll listener can tell
                // which day a row belongs to.
                objectList.add(deliverTimeDatesBeans.get(0).getTimes().get(i));
            }
        }
        //明天
        objectList.add("明日");
        for (int i = 0; i < deliverTimeDatesBeans.get(1).getTimes().size(); i++) {
            deliverTimeDatesBeans.get(1).getTimes().get(i).setToday(false);
            objectList.add(deliverTimeDatesBeans.get(1).getTimes().get(i));
        }

        timeItems.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                //当前RecyclerView显示出来的第一个的item的position
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!isSpringDate(st, et, nt)) {
                    if (objectList.get(firstItemPosition) instanceof String && objectList.get(firstItemPosition).equals("今日") || objectList.get(firstItemPosition) instanceof PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean && ((PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) objectList.get(firstItemPosition)).isToday()) {

                        tomorow_btn.setTextColor(Color.parseColor("#666666"));
                        today_btn.setTextColor(Color.parseColor("#008FD7"));

                    } else if (objectList.get(firstItemPosition) instanceof String && objectList.get(firstItemPosition).equals("明日") || objectList.get(firstItemPosition) instanceof PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean && !((PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) objectList.get(firstItemPosition)).isToday()) {

                        tomorow_btn.setTextColor(Color.parseColor("#008FD7"));
                        today_btn.setTextColor(Color.parseColor("#666666"));
                    }
                }
            }
        });


        // The adapter keeps a reference to the same objectList, and the scroll listener reads it
        // by position.
        twoTimeAdapter = new TwoTimeAdapter(context, objectList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        timeItems.setLayoutManager(linearLayoutManager);
        timeItems.setAdapter(twoTimeAdapter);
        // After a rebuild with tomorrow chosen, the list is scrolled back to tomorrow's header.
        if (isToday == 1 && !isSpringDate(st, et, nt)) {
            timeItems.scrollToPosition(deliverTimeDatesBeans.get(0).getTimes().size() + 1);
        }
    }

    TwoTimeAdapter twoTimeAdapter;

    /**
     * Single-day path: the tip comes from the first slot, so this needs at least one slot. The
     * adapter works directly on the first day's slot list.
     */
    private void handleTimeList() {
        String tips = deliverTimeDatesBeans.get(0).getTimes().get(0).getTips();
        if (tips.isEmpty()) {
            fright_notice.setVisibility(View.GONE);
        } else {
            fright_notice.setText(tips);
            fright_notice.setVisibility(View.VISIBLE);
        }
        timeAdapter = new TimeAdapter(context, deliverTimeDatesBeans.get(0).getTimes());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        timeItems.setLayoutManager(linearLayoutManager);
        timeItems.setAdapter(timeAdapter);
    }

    private void requestTime(boolean isRefresh) {

        // On success it computes the window, labels the day buttons, wires confirm, switches
        // between list and image and rebuilds the rows. onError does nothing, so the views keep
        // their previous state.
        Request.getInstance().loadSetupData(context, new CommonCallback() {
            @Override
            public void onSuccess(String result, int resultCode, String message) throws JSONException {

                Log.e("初始化", result);
                JSONObject jsonObject = new JSONObject(result);
                JSONObject dataJson = jsonObject.getJSONObject("data");
                // getString throws JSONException if a key is absent, and onSuccess passes that out
                // before any view is touched.
                springImgPath = dataJson.getString("close_imageurl");

                String springStartTime = dataJson.getString("close_starttime");
                String springEndTime = dataJson.getString("close_endtime");
                nt = System.currentTimeMillis() / 1000;

                st = getSecondsFromDate(springStartTime);
                et = getSecondsFromDate(springEndTime);
                // Adding 86400 seconds (one day) lets the second-day check ask whether the same
                // moment tomorrow falls inside the window.
                t_nt = System.currentTimeMillis() / 1000 + 86400;

                Log.e("现在服务器时间秒数", nt + "");
                Log.e("起始时间秒数", st + "");
                Log.e("截止时间秒数", et + "");
                Log.e("明天时间秒数", t_nt + "");

                if (deliverTimeDatesBeans.size() != 0 && deliverTimeDatesBeans.size() > 1) {
                    // The second button is labelled only when a second day entry exists; the first
                    // is labelled unconditionally.
                    tomorow_btn.setText(deliverTimeDatesBeans.get(1).getName());
                }
                today_btn.setText(deliverTimeDatesBeans.get(0).getName());


                // The listener is set again on every successful load, replacing the previous one.
                confirm_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the closure image is visible the flag is flipped before it is
                        // passed on. For example, isToday 0 with the image shown sends 1 to
                        // getDate.
                        if (spring_img.getVisibility() == View.VISIBLE) {

                            if (isToday == 0) {
                                isToday = 1;
                            } else if (isToday == 1) {
                                isToday = 0;

                            }
                        }
                        // If nothing was picked, thisText is still "" and freeText is null.
                        // TimeAdapter picks never set freeText.
                        getDate(thisText, isToday, freeText);
                        dismiss();
                    }
                });

                // The first day is checked against nt and the second against t_nt. A closed day
                // hides the list and shows the image loaded from close_imageurl.
                if (isToday == 0) {
                    //今天
                    if (isSpringDate(st, et, nt)) {
                        //春节
                        timeItems.setVisibility(View.GONE);
                        spring_img.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(springImgPath).into(spring_img);
                    } else {
                        timeItems.setVisibility(View.VISIBLE);
                        spring_img.setVisibility(View.GONE);
                    }
                } else {
                    //明天
                    if (isSpringDate(st, et, t_nt)) {
                        //有春节
                        timeItems.setVisibility(View.GONE);
                        spring_img.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(springImgPath).into(spring_img);
                    } else {
                        timeItems.setVisibility(View.VISIBLE);
                        spring_img.setVisibility(View.GONE);
                    }
                }


                // Any other number of day entries leaves the list as it was.
                if (deliverTimeDatesBeans.size() == 1) {
                    //只有单天
                    handleTimeList();

                } else if (deliverTimeDatesBeans.size() == 2) {
                    //有2天的
                    handleTwoTimeList();
                }
            }


            @Override
            public void onError(Exception e) {

            }
        });

    }


    //传入时间返回秒数
    public long getSecondsFromDate(String springStartTime) {
        // Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch
        // seconds. Null, blank or unparseable input falls through to 0.
        if (springStartTime != null && !springStartTime.trim().equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(springStartTime);
                return date.getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // If both bounds are 0, isSpringDate(0, 0, nt) is false for any positive current time,
        // because et >= nt fails.
        return 0;
    }


    /**
     * today_box and nextDay_box route to onClick, which only acts on the close id. Day switching
     * is done by today_btn and tomorow_btn in handleTwoTimeList.
     */
    private void initBind() {

        today_box.setOnClickListener(this);
        close.setOnClickListener(this);
        nextDay_box.setOnClickListener(this);
    }

    /**
     * The notice marquee is updated only when resultCode is 0. A non-empty data string shows it
     * and an empty one hides it.
     */
    private void getNotice() {
        Request.getInstance().getNotice(context, new CommonCallback() {
            @Override
            public void onSuccess(String result, int resultCode, String message) throws JSONException {
                Log.e("获取时间公告", result);
                if (resultCode == 0) {
                    JSONObject jsonObject = new JSONObject(result);
                    String notice_data = jsonObject.getString("data");
                    if (!notice_data.equals("")) {
                        notice.setVisibility(View.VISIBLE);
                        notice.setText(notice_data);
                    } else {
                        notice.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


    /**
     * Receives the picked slot text, 0 for the first day or 1 for the second, and the picked
     * slot's description.
     */
    public abstract void getDate(String date, int todayOrTomorrow, String freeText);

    private void initView() {

        notice = (MarqueeTextView) findViewById(R.id.notice);
        fright_notice = (TextView) findViewById(R.id.fright_notice);
        spring_img = (ImageView) findViewById(R.id.spring_img);
        close = (ImageView) findViewById(R.id.close);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        today_box = (LinearLayout) findViewById(R.id.today_box);
        nextDay_box = (LinearLayout) findViewById(R.id.nextDay_box);
        timeItems = (RecyclerView) findViewById(R.id.timeItems);
        today_btn = (TextView) findViewById(R.id.today_btn);
        tomorow_btn = (TextView) findViewById(R.id.tomorow_btn);
    }


    /**
     * Only the close icon is handled here; it dismisses without calling getDate.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.close:

                dismiss();
                break;
        }

    }

    /**
     * Both bounds are inclusive. With st=100 and et=200, nt=100 and nt=200 give true, and nt=201
     * gives false.
     */
    private boolean isSpringDate(long st, long et, long nt) {
        if (et >= nt && nt >= st) {
            return true;
        }
        return false;
    }

    /**
     * Renders day-header strings and slot beans in one list. Slot beans use view type 1 and the
     * slot layout; anything else uses type 2 and the header layout.
     */
    class TwoTimeAdapter extends RecyclerView.Adapter<TwoTimeAdapter.ViewHolder> {

        private Context context;
        private List<Object> objectList;


        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView time123, free;
            ImageView icon_choose;
            RelativeLayout t;

            public ViewHolder(View itemView) {
                super(itemView);
                time123 = (TextView) itemView.findViewById(R.id.time123);
                free = (TextView) itemView.findViewById(R.id.free);
                icon_choose = (ImageView) itemView.findViewById(R.id.icon_choose);
                t = (RelativeLayout) itemView.findViewById(R.id.t);
            }
        }

        public TwoTimeAdapter(Context context, List<Object> objectList) {
            this.context = context;
            this.objectList = objectList;
        }

        @Override
        public int getItemViewType(int position) {
            if (objectList.get(position) instanceof PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public DatePickDialog.TwoTimeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            // Both layouts are wrapped by the same ViewHolder, which looks up time123, free,
            // icon_choose and t in either one.
            if (viewType == 1) {
                //子item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_pick_item, null, false);
            } else {
                //头
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_pick_item_head, null, false);

            }

            return new DatePickDialog.TwoTimeAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DatePickDialog.TwoTimeAdapter.ViewHolder holder, final int position) {

            final Object item = objectList.get(position);

            // Header rows only get their text; slot rows also get their description and selection
            // styling.
            if (item instanceof String) {
                holder.time123.setText(item + "");
            }

            if (item instanceof PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) {
                holder.time123.setText(((PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) item).getStime());
                if (!((PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) item).getDesc().isEmpty()) {
                    holder.free.setVisibility(View.VISIBLE);
                    holder.free.setText(((PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) item).getDesc());
                } else {
                    holder.free.setVisibility(View.GONE);
                }
                // The selected slot shows the check icon and both texts in #008FD7; the others are
                // #333333.
                if (((PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) item).isSelected()) {
                    holder.icon_choose.setVisibility(View.VISIBLE);
                    holder.time123.setTextColor(Color.parseColor("#008FD7"));
                    holder.free.setTextColor(Color.parseColor("#008FD7"));
                } else {
                    holder.icon_choose.setVisibility(View.GONE);
                    holder.time123.setTextColor(Color.parseColor("#333333"));
                    holder.free.setTextColor(Color.parseColor("#333333"));
                }
            }
            // Every row gets a click listener, but header strings are ignored inside it.
            holder.t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!(item instanceof String)) {
                        // Full slots and slots with an empty start time cannot be picked.
                        if (!((PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) item).isIsfull() && !((PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) item).getStime().equals("")) {

                            // A non-null thisTextView means an earlier pick exists, so every slot
                            // row is deselected first.
                            if (thisTextView != null) {
                                for (Object o : objectList) {
                                    if (o instanceof PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) {
                                        ((PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) o).setSelected(false);
                                    }
                                }
                            }
                            // Selecting after the loop leaves at most one selected slot across
                            // both days.
                            SecondCateClickIndex = position;
                            ((PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) objectList.get(position)).setSelected(true);


                            // A full rebind redraws every row so the old and new selection styling
                            // both update.
                            twoTimeAdapter.notifyDataSetChanged();
                            // The picked text is read back from the clicked row's time123 view,
                            // which holds the slot's start time.
                            thisTextView = (TextView) view.findViewById(R.id.time123);
                            thisText = (String) thisTextView.getText();
                            freeText = ((PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) objectList.get(position)).getDesc();


                            // The day flag follows the picked slot's day, so confirm reports the
                            // day of the slot rather than of the last button pressed.
                            if (((PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean) item).isToday()) {
                                isToday = 0;
                            } else {
                                isToday = 1;
                            }
                        }
                    }
                }
            });


        }


        @Override
        public int getItemCount() {
            return objectList.size();
        }
    }


    /**
     * Flat single-day list of slot beans, all shown with the slot layout.
     */
    class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.ViewHolder> {


        private Context context;
        private List<PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean> timesBeans;
        private int type;


        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView time123, free;
            ImageView icon_choose;
            RelativeLayout t;

            public ViewHolder(View itemView) {
                super(itemView);


                time123 = (TextView) itemView.findViewById(R.id.time123);
                free = (TextView) itemView.findViewById(R.id.free);
                icon_choose = (ImageView) itemView.findViewById(R.id.icon_choose);
                t = (RelativeLayout) itemView.findViewById(R.id.t);

            }
        }


        public TimeAdapter(Context context, List<PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean> timesBeans) {
            this.context = context;
            this.timesBeans = timesBeans;
        }


        @Override
        public DatePickDialog.TimeAdapter.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_pick_item, null, false);

            return new DatePickDialog.TimeAdapter.ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final DatePickDialog.TimeAdapter.ViewHolder holder, final int position) {

            PackageTimeBean.DataBean.DeliverTimeDatesBean.TimesBean timesBean = timesBeans.get(position);
            holder.time123.setText(timesBean.getStime());
            if (!timesBean.getDesc().isEmpty()) {
                holder.free.setVisibility(View.VISIBLE);
                holder.free.setText(timesBean.getDesc());
            } else {
                holder.free.setVisibility(View.GONE);
            }

            if (timesBeans.get(position).isSelected()) {
                holder.icon_choose.setVisibility(View.VISIBLE);
                holder.time123.setTextColor(Color.parseColor("#008FD7"));
                holder.free.setTextColor(Color.parseColor("#008FD7"));
            } else {
                holder.icon_choose.setVisibility(View.GONE);
                holder.time123.setTextColor(Color.parseColor("#333333"));
                holder.free.setTextColor(Color.parseColor("#333333"));
            }

            holder.t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Only slots that are not full react. The previous pick is cleared by
                    // SecondCateClickIndex, which is valid once thisTextView has been set by an
                    // earlier pick.
                    if (!timesBeans.get(position).isIsfull()) {
                        if (thisTextView != null) {
                            timesBeans.get(SecondCateClickIndex).setSelected(false);
                        }
                        SecondCateClickIndex = position;
                        timesBeans.get(position).setSelected(true);
                        timeAdapter.notifyDataSetChanged();
                        thisTextView = (TextView) view.findViewById(R.id.time123);
                        thisText = (String) thisTextView.getText();
                        // Single-day picks always report the first day and leave freeText
                        // unchanged.
                        isToday = 0;
                    } else {
                        return;
                    }

                }
            });

        }


        @Override
        public int getItemCount() {
            // The count reads the first day entry's slot list, which is the same list
            // handleTimeList passes in as timesBeans.
            return deliverTimeDatesBeans.get(0).getTimes().size();
        }
    }

}
