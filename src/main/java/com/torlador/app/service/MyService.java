/*
 * Decides once a second whether the red-bag popup may show, and broadcasts each decision over
 * RxBus. onCreate fetches the server's display window (datestart/dateend as epoch seconds in
 * startTime/endTime) and starts a Timer. The Timer thread only posts GET_RED_BAG to mhandler,
 * whose handleMessage runs getRedBag on the thread that built the service. getRedBag reads flags
 * from SPUtils, posts a CloseRedBag event, resets daily state when the day rolls over, and calls
 * redBagShow when the current second lies strictly inside the window and "isFirstShow" is set.
 * redBagShow clears that flag and canShow, so the popup fires at most once until the next daily
 * reset.
 */
package com.torlador.app.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.utils.Log;
import com.torlador.app.event.CloseRedBag;
import com.torlador.app.event.OpenRedBag;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : 红包服务
 */

public class MyService extends Service {
    private static final String TAG = "MyService";

    int count;

    boolean canLoad;
    /**
     * Cleared by redBagShow and set true again in onCreate and on the day rollover in getRedBag;
     * getRedBag stops early while it is false.
     */
    boolean canShow;//是否允许显示红包弹窗
    /**
     * Runs on the Timer's own background thread, so it does no work itself and only hands a
     * message to mhandler.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = GET_RED_BAG;
            mhandler.sendMessage(message);
        }
    };

    boolean isAtHome;//是否在首页面

    public static final int GET_RED_BAG = 0x1;//获取红包


    long todaySeconds;//当前的秒数
    long todayEndSeconds;//当天结束的秒数
    long todayEightSeconds;
    /**
     * Both stay 0 until getRedBagSection succeeds or when a date fails to parse. With endTime 0
     * the strict test todaySeconds<endTime in getRedBag is false, so nothing shows.
     */
    long startTime;//红包区间开始秒数
    long endTime;//红包区间结束秒数

    String datestart;
    String dateend;

    long nowTime;//现在的秒数

    boolean isShowFirst;//是否应该显示红包
    /**
     * 0 means no tick has run yet, and the rollover check skips that case; after each tick it
     * holds today's 23:59:59 plus one second.
     */
    long lastSeconds=0;//下一天开始的秒数

    /**
     * 定时器
     */
    Timer timer = new Timer();



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG,"ExampleService-onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        count=3;
        canShow=true;

        if (canShow){
            getRedBagSection();
        }

        // The first tick comes after 1000 ms, then one every 1000 ms until onDestroy cancels the
        // Timer.
        timer.schedule(task, 1000, 1000);// 延时1秒，每隔1秒执行一次task

    }

    //获取红包时间区间
    private void getRedBagSection(){
        Request.getInstance().getRedSection(MyService.this, new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String msg) throws JSONException, IOException {
                if (code==0){
                    // A missing data object or key throws JSONException out of onSuccess before
                    // startTime and endTime are changed.
                    JSONObject jsonObject=new JSONObject(result).getJSONObject("data");

                    datestart=jsonObject.getString("datestart");
                    dateend=jsonObject.getString("dateend");

                    startTime=getSecondsFromDate(datestart);
                    endTime=getSecondsFromDate(dateend);

                    SimpleDateFormat nowformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String timeStr = nowformat.format(new Date());

                    // The current time is formatted and reparsed with the same pattern, so it
                    // drops milliseconds exactly like startTime and endTime and compares on whole
                    // seconds.
                    nowTime=getSecondsFromDate(timeStr);




                    //缓存数据
                    if (nowTime<endTime && nowTime>startTime){
                        //是该显示时间
                        SPUtils.getInstance().put("isFirstShow",true);
                    }else {
                        // Both bounds are exclusive: at exactly startTime or endTime the flag is
                        // stored as false.
                        SPUtils.getInstance().put("isFirstShow",false);
                    }

                }

            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    /**
     * 传入日期获取秒数
     * @param dateText
     * @return
     */
    public long getSecondsFromDate(String dateText){

        // Null, empty or blank text returns 0, the same value an unparseable string gives.
        if (dateText == null || dateText.trim().equals("")) {
            return 0;
        }

        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Parsed in the device's default time zone; dividing by 1000 truncates, e.g.
            // 1700000000999 ms becomes 1700000000 s.
            return simple.parse(dateText).getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e(TAG, "--------->onStart: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "--------->onStartCommand: ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "--------->onDestroy: ");
        // Cancelling stops new ticks, and removing queued GET_RED_BAG messages keeps ticks already
        // posted from running getRedBag after destroy.
        timer.cancel();
        mhandler.removeMessages(GET_RED_BAG);

        super.onDestroy();
    }


    /**
     * 判断是否是晚间时间
     * @return
     */
    private boolean isOnTimer(){
        SimpleDateFormat nowformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String timeStr = nowformat.format(new Date());
        String time = formatter.format(new Date())+" 22:00:00";
        String timeBeign = formatter.format(new Date())+" 19:00:00";
        long nowTimeSeconds=getSecondsFromDate(timeStr);
        long endSeconds=getSecondsFromDate(time);
        long beginSeconds=getSecondsFromDate(timeBeign);

        // Today's 19:00:00 and 22:00:00 both count because both tests are inclusive; e.g. 21:30:00
        // gives true and 22:00:01 gives false.
        if (nowTimeSeconds>=beginSeconds && nowTimeSeconds<=endSeconds){
            return true;
        }else {
            return false;
        }
    }

    public void getRedBag(){
        // These are reread from SPUtils on every tick, so values stored elsewhere change the next
        // decision; the defaults apply when a key was never stored.
        isAtHome= (boolean)   SPUtils.getInstance().get("isAtHome", true);
        int redPackClickCount= (int)   SPUtils.getInstance().get("redPackClickCount", 0);

        boolean openRedPackSwitch=(boolean) SPUtils.getInstance().get("openRedPackSwitch",true);


        //是否在首页
        if (isAtHome){
            // Order of the decision: not at home gives false; between 19:00 and 22:00 gives true;
            // otherwise switch off gives false, else true while fewer than 3 clicks (count 2 gives
            // true, 3 gives false).
            if (isOnTimer()){
                //是晚间时间
                RxBus.Companion.getDefault().post(new CloseRedBag(true));
            }else {
                if (openRedPackSwitch) {
                    //开关打开
                    if (redPackClickCount < 3) {
                        RxBus.Companion.getDefault().post(new CloseRedBag(true));
                    } else {
                        //超过最大次数
                        RxBus.Companion.getDefault().post(new CloseRedBag(false));
                    }
                } else {
                    //开关关闭
                    RxBus.Companion.getDefault().post(new CloseRedBag(false));
                }
            }
        }else {
            RxBus.Companion.getDefault().post(new CloseRedBag(false));
        }



        SimpleDateFormat nowformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String timeStr = nowformat.format(new Date());
        String time = formatter.format(new Date())+" 23:59:59";

        todaySeconds=getSecondsFromDate(timeStr);
        todayEndSeconds=getSecondsFromDate(time);


        // Matches on the first tick at or after the first second of the next day. It then
        // re-enables showing, clears the click count and refetches the interval.
        if (lastSeconds!=0 && todaySeconds>=lastSeconds){
            //时间重置了
            Log.e("哈哈asdas","重置了");
            canShow=true;
            SPUtils.getInstance().put("redPackClickCount", 0);
            getRedBagSection();
        }

        // Stored after the rollover check so that each check compares against the previous tick's
        // day end; a tick at 23:59:59 stores 23:59:59 plus one, and a tick at 00:00:00 meets it.
        lastSeconds=todayEndSeconds+1;

        // After redBagShow has run, everything below is skipped until a rollover or a new service
        // sets canShow again.
        if(!canShow){
            return;
        }

        // Sets the flag again on every tick inside the window, even when the fetch earlier stored
        // false.
        if (todaySeconds<endTime && todaySeconds>startTime){
            //是该显示时间
            SPUtils.getInstance().put("isFirstShow",true);
        }

        isShowFirst=(boolean)   SPUtils.getInstance().get("isFirstShow", false);//防止崩了，默认给false

        //处于红包区间内且应该显示，执行弹红包操作
        if (todaySeconds<endTime && todaySeconds>startTime && isShowFirst && canShow){
             redBagShow();
        }




    }

    private void redBagShow(){
        Log.e("弹出来","弹出来");
        // Both flags are cleared before the request, so later ticks don't fire again even if the
        // request fails or the coordinates are empty.
        if (isShowFirst){
            SPUtils.getInstance().put("isFirstShow",false);
            canShow=false;

            String longitude= (String)   SPUtils.getInstance().get("longitude", "");
            String latitude= (String)   SPUtils.getInstance().get("latitude", "");

            // Empty strings are the defaults when no coordinates were stored; in that case no
            // request and no event are sent.
            if (!longitude.equals("") && !latitude.equals("")){
                RxBus.Companion.getDefault().post(new CloseRedBag(true));
                Request.getInstance().isSendAre(MyService.this,longitude,latitude, new CommonCallback() {
                    @Override
                    public void onSuccess(String result, int code, String msg) throws JSONException, IOException {
                        if (code==0){
                            //领取成功
                            RxBus.Companion.getDefault().post(new OpenRedBag(true));
                        }
                    }

                    @Override
                    public void onError(Exception e) throws IOException, JSONException {

                    }
                });
            }


        }

    }


    /**
     * Built during field initialisation, so it uses the looper of the thread that created the
     * service; getRedBag and redBagShow therefore run one at a time there.
     */
    @SuppressLint("HandlerLeak")
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

                case GET_RED_BAG:
                    getRedBag();
                    break;


            }
        }
    };





}
