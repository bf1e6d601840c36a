/*
 * Shows a product's reviews in a GridView and loads more pages as the user scrolls. onCreate wires
 * the views, reads shopid, prodimg and prodname from the launching Intent, requests the first page
 * and builds the list adapter. Each successful response appends its items to itemsBeanList2, the
 * list behind the adapter. The scroll listener requests the next page near the end of the list,
 * with isLoading keeping requests from overlapping, and stops once start + limit exceeds total.
 * Tapping a review photo opens ViewPagerActivity at that image with a scene transition animation.
 */
package com.torlador.app.view.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.torlador.app.BaseApplication;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.view.product.bean.ProdEvaluteBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class EvaluateProdActivty extends AppCompatActivity {
    /**
     * Application context, used for image loading, the adapters and the photo Intent; it is not
     * tied to this activity's lifecycle.
     */
    private Context context = BaseApplication.Companion.getContext().getApplicationContext();
    private RelativeLayout loginTitle;
    private ImageView close;
    private ImageView search;
    private RelativeLayout head;
    private RoundedImageView prodImg;
    private TextView prodName;
    private String shopid;
    private String prodimg;
    private String prodname;
    private GridView gridview;
    //下拉刷新的相关参数
    private int start = 0;
    /**
     * Page size sent with each request and added to start to work out the next offset.
     */
    private int limit = 10;
    private int startIndex = 0;
    private CommonAdapter commonAdapter, photeAdapter;
    /**
     * itemsBeanList1 holds only the most recent page; itemsBeanList2 accumulates every page and is
     * the list the adapter displays.
     */
    private List<ProdEvaluteBean.DataBean.ItemsBean> itemsBeanList1 = new ArrayList<>();
    private List<ProdEvaluteBean.DataBean.ItemsBean> itemsBeanList2 = new ArrayList<>();
    /**
     * isLoading stays true from the start of a request until either callback runs, so repeated
     * onScroll calls do not start parallel requests; isTouchFooter latches true once every review
     * is shown, which stops further loads and repeated toasts.
     */
    private boolean isLoading = false;
    private boolean isTouchFooter = false;
    /**
     * Total review count from the latest response; it stays 0 until the first response arrives.
     */
    private int total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_prod_activty);
        initView();
        initData();
        // The success callback calls commonAdapter.notifyDataSetChanged, so initAdapter must have
        // assigned the adapter before that callback runs.
        loadData();
        initAdapter();
    }

    private void initAdapter() {
        commonAdapter = new CommonAdapter<ProdEvaluteBean.DataBean.ItemsBean>(context, R.layout.prod_evalute_item, itemsBeanList2) {
            @Override
            protected void convert(final ViewHolder holder, final ProdEvaluteBean.DataBean.ItemsBean itemsBean, int position) {
                // The avatar is loaded only for a non-empty URL; the equals call expects a
                // non-null string.
                if (!itemsBean.getAvatarUrl().equals("")) {
                    Picasso.with(context).load(itemsBean.getAvatarUrl()).into(((ImageView) holder.getView(R.id.evaluateImg)));
                }
                holder.setText(R.id.evaluateName, itemsBean.getNickname());
                // Exactly 1 picks the laugh icon; any other score, including 0, picks the cry
                // icon.
                if (itemsBean.getScore() == 1) {
                    holder.setBackgroundRes(R.id.evaluateIcon, R.drawable.laughicon);
                } else {
                    holder.setBackgroundRes(R.id.evaluateIcon, R.drawable.cryicon);
                }
                holder.setText(R.id.evaluate, itemsBean.getScoreContent());
                holder.setText(R.id.evaluateWord, itemsBean.getContent());
                holder.setText(R.id.evaluateDate, itemsBean.getDateCreated());
                // Both branches set the visibility, so a recycled row never keeps the reply block
                // of a review it showed earlier; the reply text is shown behind a fixed prefix.
                if (!itemsBean.getReplyContent().equals("")) {
                    holder.setVisible(R.id.CustomerReply, true);
                    holder.setText(R.id.CustomerReplyContent, "客服回复：" + itemsBean.getReplyContent());
                } else {
                    holder.setVisible(R.id.CustomerReply, false);
                }
                // Each bound row builds its own photo adapter, so the photeAdapter field only ever
                // holds the one for the row bound most recently.
                final List<String> imgs = itemsBean.getImages2();
                if (imgs.size() > 0) {
                    holder.setVisible(R.id.gridview, true);
                    photeAdapter = new CommonAdapter<String>(context, R.layout.prod_evalute_photo_item, imgs) {
                        @Override
                        protected void convert(ViewHolder holder, String url, int position) {
                            Picasso.with(context).load(url).into(((ImageView) holder.getView(R.id.photo)));
                        }
                    };
                    // This local gridview is the row's photo grid and shadows the activity's
                    // review-list field of the same name.
                    GridView gridview = (GridView) holder.getView(R.id.gridview);
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(context, ViewPagerActivity.class);
                            // The cast requires imgs to be an ArrayList at runtime. The Intent
                            // carries the whole image list plus the tapped index so the viewer can
                            // open at that photo.
                            intent.putStringArrayListExtra("urls", (ArrayList<String>) imgs);
                            intent.putExtra("position", position);
                            //创建转场动画
                            ActivityOptionsCompat options = ActivityOptionsCompat
                                    .makeSceneTransitionAnimation(EvaluateProdActivty.this);
                            startActivity(intent, options.toBundle());
                        }
                    });
                    gridview.setAdapter(photeAdapter);
                } else {
                    holder.setVisible(R.id.gridview, false);
                }
            }
        };

        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible item is within two positions of the end, e.g. last
                // visible position 8 with 10 items, since 8 + 2 >= 10.
                if (view.getLastVisiblePosition() + 2 >= totalItemCount && !isLoading && !isTouchFooter) {
                    // Trace with total 25: start 0 gives 10 <= 25, so offset 10 is requested;
                    // start 10 gives offset 20; start 20 gives 30 > 25, so paging ends and the
                    // all-loaded toast shows once.
                    if ((start + limit) <= total) {
                        startIndex = start + limit;
                        loadData();
                    } else {
                        isTouchFooter = true;
                        com.torlador.app.utils.T.showToast("已显示所有评论");
                    }
                }
            }
        });

        gridview.setAdapter(commonAdapter);
    }

    private void loadData() {
        // Reset so this field only ever holds the page currently being fetched.
        itemsBeanList1 = new ArrayList<>();
        // Set before the request so that onScroll skips loading until a callback clears the flag;
        // the error path clears it as well, so a later scroll can retry.
        isLoading=true;
        Request.getInstance().getProdEvalutes(context, shopid, startIndex, limit, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                isLoading=false;
                Log.e("评论列表", "load failed", e);
                com.torlador.app.utils.T.showToast("评论加载失败");
            }

            @Override
            public void onSuccess(String body, int code, String msg) throws JSONException, IOException {
                isLoading=false;
                // A non-zero code clears isLoading but changes nothing else, so the next scroll
                // near the end retries the same offset.
                if (code == 0) {
                    Log.e("评论列表", body);
                    ProdEvaluteBean prodEvaluteBean = GsonUtil.getGson().fromJson(body, ProdEvaluteBean.class);
                    itemsBeanList1 = prodEvaluteBean.getData().getItems();
                    // start comes from the response, and onScroll adds limit to it to get the next
                    // offset.
                    start = prodEvaluteBean.getData().getStart();
                    total = prodEvaluteBean.getData().getTotal();
                    // Items are appended in place because the adapter was built with this same
                    // list object; assigning a new list here would leave the adapter showing the
                    // old one.
                    itemsBeanList2.addAll(itemsBeanList1);
                    commonAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        prodimg = intent.getStringExtra("prodimg");
        prodname = intent.getStringExtra("prodname");
        // The views must already be looked up when this runs, which is why onCreate calls initView
        // first.
        Picasso.with(context).load(prodimg).into(prodImg);
        prodName.setText(prodname);
    }

    private void initView() {
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        close = (ImageView) findViewById(R.id.close);
        search = (ImageView) findViewById(R.id.search);
        head = (RelativeLayout) findViewById(R.id.head);
        prodImg = (RoundedImageView) findViewById(R.id.prodImg);
        prodName = (TextView) findViewById(R.id.prodName);
        gridview = (GridView) findViewById(R.id.gridview);
        // Only close gets a listener, and it ends the activity.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
