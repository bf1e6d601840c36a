/*
 * Shows the message center: one grid row per message category with its name, content, icon and
 * unread count, all loaded in a single request. The list is fetched on create, whenever the
 * activity restarts, from the retry button, and whenever a RefreshMsgEvent arrives on RxBus before
 * the activity is destroyed. Each successful response builds a fresh adapter around the received
 * list, so after a success the grid shows exactly that response. Tapping a row opens MsgDetails
 * with the row's id as the "type" extra.
 */
package com.torlador.app.view.msg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.bean.MessageCenterBean;
import com.torlador.app.constant.Constant;
import com.torlador.app.event.RefreshMsgEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.HttpResponse;
import com.torlador.app.net.MessageRequest;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SingleLineZoomTextView;
import com.torlador.app.utils.T;
import com.torlador.app.view.order.bean.OrderItemProdModel;
import com.torlador.app.view.order.bean.OrderListModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import rx.functions.Action1;

public class MsgList extends RxAppCompatActivity {


    /**
     * Initialization information
     */
    GridView myGridview;
    MyMsgAdapter myMsgAdapter;
    RemoveMsg mDialog;
    ImageView msg_close;
    int thisId;
    MessageRequest message;
    int size;
    OrderListModel orderListModel;
    List<OrderItemProdModel> orderItemProdModelList = new ArrayList<>();
    /**
     * Read from SPUtils when the activity is constructed, and read again in initData.
     */
    String token = (String) SPUtils.getInstance().get("token", "");

    int start = 0, limit = 20, pages = 0, total;
    List<MessageCenterBean> msgModelList2 = new ArrayList<>();
    boolean loading = false;
    /**
     * Holds the list from the latest response; after a success it is also the adapter's backing
     * list.
     */
    List<MessageCenterBean> msgModelList;

    Button net_break_re_try_btn;
    RelativeLayout home_net_break;
    TextView no_msg;

    /**
     * initView runs first because initData starts the request whose callbacks change these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);

        initView();
        initData();
        initBind();

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);


        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so the
        // handler does not run on a finished screen.
        RxBus.Companion.getDefault()
                .toObservable(RefreshMsgEvent.class)
                .compose(this.<RefreshMsgEvent>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Both lists are emptied and then replaced by getMsgList, which assigns
                        // new lists and, on success, a new adapter.
                        msgModelList2.clear();
                        msgModelList.clear();
                        getMsgList();
                    }
                });
    }

    /**
     * Initialize binding listeners
     */
    private void initBind() {

        // Retry refetches the whole list; on success the retry panel is hidden again.
        net_break_re_try_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMsgList();
            }
        });

        myGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list held by the current adapter, which is what the
                // grid shows. Its id is passed under the "type" extra that MsgDetails reads.
                int msgId = ((MessageCenterBean) myMsgAdapter.getItem(position)).getId();

                Intent intent = new Intent(MsgList.this, MsgDetails.class);
                intent.putExtra("type", msgId);
                startActivity(intent);
            }
        });

        msg_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Builds a new adapter on every call rather than updating the old one, so the grid's rows come
     * only from the list passed in.
     */
    void initAdapter(List<MessageCenterBean> messageCenterBeanList) {
        myMsgAdapter = new MyMsgAdapter(this, messageCenterBeanList);
        myGridview.setAdapter(myMsgAdapter);
    }

    /**
     * Initialize data and load the message list
     */
    private void initData() {
        // Created here so the list exists before the first response arrives.
        msgModelList = new ArrayList<MessageCenterBean>();
        token = (String) SPUtils.getInstance().get("token", "");
        getMsgList();
    }

    /**
     * Initialize view binding
     */
    private void initView() {
        net_break_re_try_btn = (Button) findViewById(R.id.net_break_re_try_btn);
        home_net_break = (RelativeLayout) findViewById(R.id.home_net_break);
        no_msg = (TextView) findViewById(R.id.no_msg);
        myGridview = (GridView) findViewById(R.id.myGridview);
        msg_close = (ImageView) findViewById(R.id.msg_close);

    }


    /**
     * Refetches when the activity comes back into view, for instance after returning from
     * MsgDetails, so the unread counts are current.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getMsgList();
    }

    /**
     * Requests all categories at once, with no paging. On failure the grid is replaced by the
     * retry panel. On status 0 the response is parsed, an empty list shows the empty-state text,
     * and the list is put into a new adapter; any other status keeps the current grid.
     */
    private void getMsgList() {
        msgModelList = new ArrayList<>();
        msgModelList2 = new ArrayList<>();
        Request.getInstance().getMsgList(MsgList.this, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

                T.showToast(Constant.NET_BREAK);
                home_net_break.setVisibility(View.VISIBLE);
                myGridview.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(String msg, int status, String message) throws JSONException, IOException {

                if (status == 0) {
                    Log.e("消息中心", msg);
                    home_net_break.setVisibility(View.GONE);
                    HttpResponse.MessagesResponse response = new Gson().fromJson(msg, HttpResponse.MessagesResponse.class);
                    // response.data is the whole category list.
                    msgModelList = response.data;

                    if (msgModelList.size() > 0) {
                        myGridview.setVisibility(View.VISIBLE);
                        no_msg.setVisibility(View.GONE);
                    } else {
                        myGridview.setVisibility(View.GONE);
                        no_msg.setVisibility(View.VISIBLE);
                    }

                    initAdapter(msgModelList);

                } else {
                    T.showToast(message);
                }
            }

        });
    }

    /**
     * Grid adapter over one response's list; it is replaced rather than updated when new data
     * arrives.
     */
    private class MyMsgAdapter extends BaseAdapter {
        Context context;
        List<MessageCenterBean> msgModelList;


        public MyMsgAdapter(Context context, List<MessageCenterBean> msgModelList) {
            this.context = context;
            this.msgModelList = msgModelList;
        }

        @Override
        public int getCount() {
            return msgModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return msgModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Row views are inflated once and their children are cached in the tag, so recycled rows
         * reuse them.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewHolder myViewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.msg_list_item, null);
                myViewHolder = new MyViewHolder();
                myViewHolder.msgIcon = (ImageView) convertView.findViewById(R.id.msg_icon);
                myViewHolder.msgTypeName = (TextView) convertView.findViewById(R.id.msg_type_name);
                myViewHolder.msgContent = (TextView) convertView.findViewById(R.id.msg_content);
                myViewHolder.footBarCartNum = (SingleLineZoomTextView) convertView.findViewById(R.id.footBarCartNum);
                convertView.setTag(myViewHolder);
            } else {
                //有convertView从convertView身上找holder
                myViewHolder = (MyViewHolder) convertView.getTag();
            }

            MessageCenterBean msgModel = msgModelList.get(position);

            // With no URL, any pending Picasso load into the recycled icon is cancelled and the
            // image cleared, so the row does not keep or later receive another row's icon.
            if (!msgModel.getImageUrl().equals("")) {
                Picasso.with(context).load(msgModel.getImageUrl()).into(myViewHolder.msgIcon);
            } else {
                Picasso.with(context).cancelRequest(myViewHolder.msgIcon);
                myViewHolder.msgIcon.setImageDrawable(null);
            }

            myViewHolder.msgTypeName.setText(msgModel.getName() + "");
            myViewHolder.msgContent.setText(msgModel.getContent() + "");

            // The badge is hidden for a zero count and otherwise shows the number; for example, a
            // count of 3 displays "3".
            if (msgModel.getMessageCount() == 0){
                myViewHolder.footBarCartNum.setVisibility(View.GONE);
            }else {
                myViewHolder.footBarCartNum.setVisibility(View.VISIBLE);
                myViewHolder.footBarCartNum.setText(msgModel.getMessageCount()+"");

            }


            return convertView;
        }


        public class MyViewHolder {
            //图标
            private ImageView msgIcon;
            private TextView msgTypeName;
            private TextView msgContent;

            private SingleLineZoomTextView footBarCartNum;


        }
    }


    /**
     * A dialog created with a theme and a message id that shows the remove_msg layout.
     */
    public class RemoveMsg extends Dialog {

        Context context;

        int msgId;

        /**
         * Stores the id of the message this dialog was created for.
         */
        public RemoveMsg(Context context, int theme, int msgId) {
            super(context, theme);
            this.msgId = msgId;
            this.context = context;
        }

        /**
         * setContentView must run before initView, since findViewById on a dialog only finds views
         * in the layout already set.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.remove_msg);

            initView();

        }


        private void initView() {

            FrameLayout remove_btn = (FrameLayout) findViewById(R.id.remove_btn);

        }
    }

}
