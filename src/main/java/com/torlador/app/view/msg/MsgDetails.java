/*
 * Shows the messages of one category as a paged grid, where the category id arrives in the "type"
 * intent extra. onCreate finds the views, attaches the listeners, reads the type and requests the
 * first page. Each successful response appends its rows to one list held by the adapter, and the
 * scroll listener asks for the next page while the loading flag keeps requests from overlapping.
 * start, limit and total are shared by the request callback and the scroll listener to decide
 * whether more pages exist. Tapping a row marks it read on the server, opens its link and posts a
 * ReadMessageEvent; the delete button clears the category and reloads from offset zero.
 */
package com.torlador.app.view.msg;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.bean.MessageDetailBean;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.event.ReadMessageEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.HttpResponse;
import com.torlador.app.net.Request;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.T;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class MsgDetails extends AppCompatActivity {

    /**
     * Null until the first successful response; initAdapter uses that null check to choose between
     * building the adapter and appending to its list.
     */
    private MyMsgAdapter myMsgAdapter;
    /**
     * messageDetailBeans holds only the rows of the latest page. messageDetailBeans2 is the list
     * the adapter was built on; it grows with each page, and click positions index into it.
     */
    private List<MessageDetailBean> messageDetailBeans, messageDetailBeans2;

    /**
     * type is the category id from the intent, or -1 when the extra is missing. start is the row
     * offset sent with each request and is overwritten by the offset the server sends back. limit
     * is the page size of 10, and total is the server's row count, used to stop paging.
     */
    private int type, start = 0, limit = 10, total = 0;


    /**
     * View initialization
     */
    private RelativeLayout msgTitle, homeNetBreak;
    private ImageView msgClose;
    private TextView orderListTitle, msgDelete, noMsg;
    private GridView myGridview;
    private LinearLayout cartEmpty;
    private Button netBreakReTryBtn;


    /**
     * The order matters: views must be found before listeners are attached to them, and type must
     * be read before the first request sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_details);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        initView();
        initBind();
        initData();
        getRequestData();
    }

    /**
     * Keeps scroll events from starting a second page request while one is in flight. It is set
     * when a request starts and cleared when that request finishes.
     */
    private boolean loading = false;

    /**
     * Requests one page for the current type, start and limit. A failure swaps the grid for the
     * retry panel, whose button calls this method again with the same start.
     */
    private void getRequestData() {
        loading = true;
        Request.getInstance().getMessageDetails(MsgDetails.this, type,
                start, limit, new CommonCallback() {
                    @Override
                    public void onError(Exception e) throws IOException, JSONException {
                        T.showToast(Constant.NET_BREAK);
                        homeNetBreak.setVisibility(View.VISIBLE);
                        myGridview.setVisibility(View.GONE);
                        // The flag is cleared on every outcome so a later scroll or retry is not
                        // blocked.
                        loading = false;
                    }

                    @Override
                    public void onSuccess(String msg, int status, String message) throws JSONException, IOException {
                        Log.e("消息详情", msg);
                        // Status 0 is the only success case; any other status leaves the list as
                        // it was and only clears the loading flag.
                        if (status == 0) {
                            HttpResponse.MessagesDetailsResponse response = GsonUtil.getGson().fromJson(msg, HttpResponse.MessagesDetailsResponse.class);
                            messageDetailBeans = response.data.getRows();
                            // The offset is taken from the response rather than kept from the
                            // request, so start follows the page just received.
                            start = response.data.getStart();
                            total = response.data.getTotal();
                            homeNetBreak.setVisibility(View.GONE);
                            // An empty page hides the grid and the delete button and shows the
                            // empty-state text instead.
                            if (messageDetailBeans.size() > 0) {
                                myGridview.setVisibility(View.VISIBLE);
                                noMsg.setVisibility(View.GONE);
                            } else {
                                myGridview.setVisibility(View.GONE);
                                noMsg.setVisibility(View.VISIBLE);
                                msgDelete.setVisibility(View.GONE);
                            }
                            loading = false;
                            initAdapter(messageDetailBeans);
                        } else {
                            loading = false;
                            T.showToast(message);
                        }
                    }
                });
    }

    /**
     * On the first call the given list itself becomes the adapter's backing list. Later calls copy
     * each row into that same list and notify the adapter, so the grid grows page by page; for
     * example, two pages of 10 rows leave 20 rows in messageDetailBeans2.
     */
    void initAdapter(List<MessageDetailBean> messageDetailBeanList) {

        if (myMsgAdapter == null) {
            messageDetailBeans2 = messageDetailBeanList;
            myMsgAdapter = new MyMsgAdapter(this, messageDetailBeans2);
            myGridview.setAdapter(myMsgAdapter);
        } else {
            for (int i = 0; i < messageDetailBeanList.size(); i++) {
                messageDetailBeans2.add(messageDetailBeanList.get(i));
            }
            myMsgAdapter.notifyDataSetChanged();
        }
    }


    private void initData() {
        // Defaults to -1 when the caller passed no "type" extra.
        type = getIntent().getIntExtra("type", -1);
        Log.e("type", type + "");
    }

    private void initBind() {
        msgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Retry reuses the current start, so it repeats the page that failed.
        netBreakReTryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRequestData();
            }
        });

        // Asks for confirmation before deleting every message of this type on the server.
        msgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MsgDetails.this)
                        .setTitle("提示")
                        .setMessage("是否要清空消息?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Request.getInstance().deleteMessages(MsgDetails.this, type, new CommonCallback() {
                                    @Override
                                    public void onError(Exception e) throws IOException, JSONException {
                                        T.showToast(Constant.NET_BREAK);
                                    }

                                    @Override
                                    public void onSuccess(String msg, int status, String message) throws JSONException, IOException {
                                        Log.e("清空", msg);
                                        T.showToast(message);
                                        // The offset is reset to 0 and the first page requested
                                        // again only after a successful delete; on failure the
                                        // list stays as it is.
                                        if (status == 0) {
                                            start = 0;
                                            msgDelete.setVisibility(View.GONE);
                                            getRequestData();
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击“关闭”后的操作,这里不设置没有任何操作
                            }
                        }).show();
            }
        });

        // Loads the next page when the user scrolls near the end of the grid.
        myGridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Skips while a page request is in flight, since onScroll fires many times during
                // one scroll.
                if (loading) {
                    return;
                }

                // Passes when exactly two items remain below the last visible one. For example,
                // with 10 items, firstVisibleItem 0 and visibleItemCount 8, 0 + 8 equals 10 - 2.
                if (firstVisibleItem + visibleItemCount == totalItemCount - 2) {
                    // No further page is requested when the next offset would reach the total.
                    // With start 0, limit 10 and total 10, 0 + 10 >= 10 so nothing is sent; with
                    // total 25 the next request uses start 10.
                    if (start + limit >= total) {
                        T.showToast("已加载所有数据");
                    } else {
                        start = start + limit;
                        getRequestData();
                        loading = true;
                    }
                }
            }
        });

        myGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


                // The id is read before the request so the success callback can find the row by
                // id.
                final int msgId = messageDetailBeans2.get(position).getId();

                Request.getInstance().readMessages(MsgDetails.this, msgId, new CommonCallback() {
                    @Override
                    public void onError(Exception e) throws IOException, JSONException {
                        T.showToast(Constant.NET_BREAK);
                    }

                    @Override
                    public void onSuccess(String msg, int status, String message) throws JSONException, IOException {
                        Log.e("阅读", msg);
                        if (status == 0) {

                            // Finds the row by id, marks it read and refreshes the grid so its
                            // unread dot is hidden; the loop stops at the first match.
                            for (int i = 0; i < messageDetailBeans2.size(); i++) {
                                if (messageDetailBeans2.get(i).getId() == msgId) {
                                    messageDetailBeans2.get(i).setHasRead(true);
                                    myMsgAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }

                            // The link is opened only after the server accepts the read, so a
                            // failed request leaves the row unread and does not navigate.
                            String link = messageDetailBeans2.get(position).getLinkUrl();
                            String title = messageDetailBeans2.get(position).getTitle();
                            Common.Link(MsgDetails.this, link, title);


                            // Posts a ReadMessageEvent on the shared RxBus for any subscriber that
                            // tracks read state.
                            RxBus.Companion.getDefault().post(new ReadMessageEvent());
                        } else {
                            T.showToast(message);
                        }
                    }

                });


            }
        });


    }

    /**
     * Looks up each view by id; this must run before initBind, which attaches listeners to these
     * fields.
     */
    private void initView() {
        msgTitle = (RelativeLayout) findViewById(R.id.msg_title);
        msgClose = (ImageView) findViewById(R.id.msg_close);
        orderListTitle = (TextView) findViewById(R.id.order_list_title);
        msgDelete = (TextView) findViewById(R.id.msg_delete);
        myGridview = (GridView) findViewById(R.id.myGridview);
        homeNetBreak = (RelativeLayout) findViewById(R.id.home_net_break);
        cartEmpty = (LinearLayout) findViewById(R.id.cart_empty);
        netBreakReTryBtn = (Button) findViewById(R.id.net_break_re_try_btn);
        noMsg = (TextView) findViewById(R.id.no_msg);
    }


    /**
     * Grid adapter over the shared message list. It keeps the reference it was given, so rows
     * appended to messageDetailBeans2 appear after notifyDataSetChanged.
     */
    private class MyMsgAdapter extends BaseAdapter {
        Context context;
        List<MessageDetailBean> msgModelList;


        public MyMsgAdapter(Context context, List<MessageDetailBean> msgModelList) {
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
         * A new row is inflated only when no recycled view is passed in, and its child views are
         * cached in the tag so recycled rows skip the lookups.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewHolder myViewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.msg_details_item, null);
                myViewHolder = new MyViewHolder();

                myViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                myViewHolder.title = (TextView) convertView.findViewById(R.id.title);
                myViewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                myViewHolder.content = (TextView) convertView.findViewById(R.id.content);
                myViewHolder.time = (TextView) convertView.findViewById(R.id.time);
                myViewHolder.dot = convertView.findViewById(R.id.dot);

                convertView.setTag(myViewHolder);
            } else {
                //有convertView从convertView身上找holder
                myViewHolder = (MyViewHolder) convertView.getTag();
            }

            MessageDetailBean msgModel = msgModelList.get(position);

            // An empty image URL hides the picture so a recycled row does not keep space for one;
            // otherwise the view is shown and Picasso loads the URL into it.
            if (!msgModel.getImageUrl().equals("")) {
                myViewHolder.img.setVisibility(View.VISIBLE);
                Picasso.with(context).load(msgModel.getImageUrl()).into(myViewHolder.img);
            } else {
                myViewHolder.img.setVisibility(View.GONE);
            }

            // The tag value is used as an image URL for the icon and is loaded only when it is
            // non-empty.
            if (!msgModel.getTag().equals("")) {
                Picasso.with(context).load(msgModel.getTag()).into(myViewHolder.icon);
            }

            // The dot marks unread rows and is set in both branches because rows are recycled.
            if (msgModel.isHasRead() == false) {
                myViewHolder.dot.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.dot.setVisibility(View.GONE);
            }

            // Concatenating with an empty string turns each value into text before setText.
            myViewHolder.title.setText(msgModel.getTitle() + "");
            myViewHolder.content.setText(msgModel.getContent() + "");
            myViewHolder.time.setText(msgModel.getDateCreated() + "");

            return convertView;
        }


        /**
         * Caches the child views of one row so getView looks them up once per inflated view.
         */
        public class MyViewHolder {
            //图标
            private ImageView icon;
            private ImageView img;

            private View dot;

            private TextView title;
            private TextView content;
            private TextView time;
        }
    }
}
