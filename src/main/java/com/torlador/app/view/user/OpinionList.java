/*
 * Shows a paged list of feedback entries fetched from the server, and lets the user open one in
 * OpinionDetails or delete it from a row's swipe menu. onCreate finds the views, binds the
 * listeners, attaches the adapter and asks for the first page at offset 0. The activity and the
 * adapter share one list. Each successful page appends to it, and a successful delete replaces its
 * contents with the items in the delete response. The list's size is the offset of the next page,
 * which is requested when the user stops scrolling at the last row, guarded by the isLoading flag.
 */
package com.torlador.app.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loveplusplus.update.AppUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.utils.Log;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.DelFeedBackService;
import com.torlador.app.utils.Encryption;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.user.bean.OpinionListModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

// 意见反馈列表
@SuppressWarnings("ALL")
public class OpinionList extends AppCompatActivity {

    ListView myListView;
    ImageView opinion_list_close;
    MyAdapter myAdapter;
    /**
     * Starts true so that the first scroll to the bottom after the first page may start a load.
     * Both the scroll listener and the request callbacks write it.
     */
    boolean isLoading = true; //是否加载数据
    /**
     * The same list object is handed to MyAdapter, so rows added or cleared through the adapter
     * show up here. Its size is the next page offset and the index used by item clicks.
     */
    List<OpinionListModel> opinionListModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion_list);

        // initView must run first because the binding and adapter steps use the views it finds.
        // initData has to set myAdapter before any page arrives, since the success callback adds
        // rows through it.
        initView();
        initBind();
        initData();

        loadData(0);
    }

    /**
     * Requests one page of feedback starting at the given row offset. The offset is 0 for the
     * first page and the current list size afterwards.
     */
    private void loadData(int start) {
        Request.getInstance().getFeedbackList(this, start, new CommonCallback() {
            @Override
            public void onSuccess(String json, int code, String sMessage) throws JSONException, IOException {
                // A code of 0 means success. Any other code shows the server's message and leaves
                // the list and the scroll listener as they were.
                if (code == 0 ){
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject data = jsonObject.getJSONObject("data");
                    final int start = data.getInt("start");
                    final int limit = data.getInt("limit");
                    final int total = data.getInt("total");
                    JSONArray items = data.getJSONArray("items");

                    // total is the full count on the server, not the page size. The scroll
                    // listener below captures it to decide when no pages remain.
                    if (total > 0){
                        for (int i=0; i < items.length(); i++){
                            OpinionListModel opinionlist = new OpinionListModel();
                            JSONObject itemObj = items.getJSONObject(i);
                            opinionlist.setNickname(itemObj.getString("Nickname"));
                            opinionlist.setId(itemObj.getString("Id"));
                            opinionlist.setAvatarUrl(itemObj.getString("AvatarUrl"));
                            opinionlist.setFeedBackContent(itemObj.getString("FeedBackContent"));
                            opinionlist.setDateCreated(itemObj.getString("DateCreated"));
                            // addItem appends to the shared list and notifies the adapter once per
                            // row.
                            myAdapter.addItem(opinionlist);
                        }
                        Log.e("opinionListModelList",opinionListModelList.size()+"");
                        isLoading = true;
                    }else {
                        // Shown only when the server reports no entries at all. isLoading is not
                        // changed on this path.
                        Toast.makeText(OpinionList.this, "已显示所有商品", Toast.LENGTH_SHORT).show();
                    }


                    // A new scroll listener replaces the old one after every successful page. The
                    // offset it requests next is the number of rows now in the list, so it stays
                    // right after a delete replaces the list. For example, with limit 10 and total
                    // 25, it loads from 10 and then from 20. With 25 rows, 25 >= 25, so it shows
                    // the end toast instead.
                    myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            // Checking only when scrolling settles gives one check per gesture
                            // rather than one per frame.
                            if (scrollState == SCROLL_STATE_IDLE) {
                                // True when the adapter's final row is on screen.
                                if (view.getLastVisiblePosition() == view.getCount()-1) {
                                    // This flag lets only one page load start from scrolling at a
                                    // time. It is cleared here and set again when a page with
                                    // total > 0 arrives or a request fails. If a request returns
                                    // total 0, scrolling stops loading more pages.
                                    if (isLoading) {
                                        isLoading = false;
                                        if (opinionListModelList.size() >= total){
                                            Toast.makeText(OpinionList.this, "已显示所有信息", Toast.LENGTH_SHORT).show();
                                        }else {
                                            loadData(opinionListModelList.size());
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        }
                    });

                }else{
                    T.showToast(sMessage);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // Resetting the flag lets the next scroll to the bottom retry the page that
                // failed.
                isLoading = true;
                Toast.makeText(OpinionList.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The adapter wraps the activity's own list rather than a copy, which keeps both views of the
     * data in step.
     */
    private void initData() {
        myAdapter = new MyAdapter(opinionListModelList, OpinionList.this);
        myListView.setAdapter(myAdapter);
    }

    private void initBind() {

        // 关闭页面
        opinion_list_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The click position indexes the shared list directly to get the entry's id, which
        // OpinionDetails receives as the "id" extra.
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String id = opinionListModelList.get(i).getId();
                Intent intent = new Intent();
                intent.putExtra("id",id);
                intent.setClass(OpinionList.this,OpinionDetails.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        myListView = (ListView) findViewById(R.id.myListView);
        opinion_list_close = (ImageView) findViewById(R.id.opinion_list_close);
    }


    /**
     * Feeds the shared list to the ListView. Each row's tap opens the entry's details, and its
     * swipe button deletes the entry on the server.
     */
    private class MyAdapter extends BaseAdapter {
        Context context;
        List<OpinionListModel> opinionListModelList;

        public MyAdapter(List<OpinionListModel> opinionListModelList,Context context) {
            this.opinionListModelList = opinionListModelList;
            this.context = context;
        }

        /**
         * The adapter is notified after every single add, so a page of n items triggers n
         * refreshes.
         */
        public void addItem(OpinionListModel o){
            opinionListModelList.add(o);
            myAdapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return opinionListModelList.size();
        }

        @Override
        public Object getItem(int i) {
            return opinionListModelList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so code that needs an entry's id reads it from the model
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Child views are inflated and looked up only for new rows. Recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(context,R.layout.opinion_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.item_header = (RoundedImageView) convertView.findViewById(R.id.item_header);
                viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.item_content = (TextView) convertView.findViewById(R.id.item_content);
                viewHolder.item_time = (TextView) convertView.findViewById(R.id.item_time);
                viewHolder.right_view = (Button) convertView.findViewById(R.id.right_view);
                viewHolder.swipe_layout = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_layout);
                viewHolder.content = (LinearLayout) convertView.findViewById(R.id.content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final OpinionListModel opinionListModel = (OpinionListModel) getItem(position);

            // Rows with an empty avatar URL get the bundled default picture, and the rest are
            // loaded by Picasso. Both branches set an image, so a recycled view does not keep the
            // previous row's avatar.
            if (opinionListModel.getAvatarUrl().equals("")){
                viewHolder.item_header.setImageResource(R.drawable.mine_head_touxiang);
            }else {
                Picasso.with(context).load(opinionListModel.getAvatarUrl()).into(viewHolder.item_header);
            }

            // Listeners are set again on every bind, not only on inflation, so a recycled row
            // captures the model of its current position rather than the one it first showed.
            viewHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,OpinionDetails.class).putExtra("id",opinionListModel.getId());
                    startActivity(intent);
                }
            });

            // The anonymous listener needs a final copy of the holder to reach this row's swipe
            // layout.
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.right_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the swipe menu right away, before the delete request returns.
                    finalViewHolder.swipe_layout.quickClose();

                    DelFeedBackService.Param param = new DelFeedBackService.Param();
                    param.setFeedBackId(opinionListModel.getId());
                    param.setTs(Encryption.getTs());
                    // The signature is computed from the parameter map after the id and timestamp
                    // are set, so both are covered. Calling setSign earlier would sign an
                    // incomplete map.
                    Encryption encryption = new Encryption(param.object2Map());
                    param.setSign(encryption.getSign());

                    // The site id and token come from SPUtils, with empty strings as the fallback.
                    // The request runs on the io scheduler, and its result is delivered on the
                    // main thread, where the list can be changed and the adapter notified.
                    RetrofitProvider.getInstance().create(DelFeedBackService.class)
                            .del(param,
                                    (String) SPUtils.getInstance().get("deliverSiteId", ""),
                                    (String) SPUtils.getInstance().get("token", ""),
                                    AppUtils.getVersionName(OpinionList.this),"0")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<DelFeedBackService.StatRes>() {
                                @Override
                                public void call(final DelFeedBackService.StatRes res) {
                                    // A nonzero code leaves the list untouched and shows nothing
                                    // to the user.
                                    if (res.getCode() == 0){
                                        // After a delete, the list is replaced by the items in the
                                        // delete response. The next page offset follows the list
                                        // size.
                                        opinionListModelList.clear();
                                        for (int i=0; i<res.getData().getItems().size(); i++){
                                            DelFeedBackService.StatRes.Data.Item opinionList = res.getData().getItems().get(i);
                                            OpinionListModel opinionListModel = new OpinionListModel();
                                            opinionListModel.setNickname(opinionList.getNickname());
                                            opinionListModel.setId(opinionList.getId());
                                            opinionListModel.setAvatarUrl(opinionList.getAvatarUrl());
                                            opinionListModel.setFeedBackContent(opinionList.getFeedBackContent());
                                            opinionListModel.setDateCreated(opinionList.getDateCreated());
                                            opinionListModelList.add(opinionListModel);
                                        }
                                        myAdapter.notifyDataSetChanged();
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Failures are only printed. The row stays in the list, and
                                    // its swipe menu is already closed.
                                    throwable.printStackTrace();
                                }
                            });

                }
            });

            viewHolder.item_name.setText(opinionListModel.getNickname());
            viewHolder.item_content.setText(opinionListModel.getFeedBackContent());
            viewHolder.item_time.setText(opinionListModel.getDateCreated());

            return convertView;
        }

        /**
         * Holds the child views of one inflated row so getView avoids repeating the findViewById
         * lookups.
         */
        public class ViewHolder {
            RoundedImageView item_header;
            TextView item_name;
            TextView item_content;
            TextView item_time;
            Button right_view;
            SwipeMenuLayout swipe_layout;
            LinearLayout content;
        }
    }

}
