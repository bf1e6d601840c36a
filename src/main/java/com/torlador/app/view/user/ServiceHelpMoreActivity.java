/*
 * Shows help and service entries grouped into sections, each section being a list row holding a
 * grid of items. loadData requests the data, parses it with Gson into ServiceHelpBean, replaces
 * dataBeans and then builds the outer list adapter. Each time a list row is bound, a new grid
 * adapter is built for that group's items. Tapping an item hands its content and name to
 * Common.Link.
 */
package com.torlador.app.view.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.T;
import com.torlador.app.view.user.bean.ServiceHelpBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ServiceHelpMoreActivity extends AppCompatActivity {
    private ImageView loginClose;
    private RelativeLayout loginTitle;
    /**
     * Starts empty and is replaced, not appended to, when the response arrives.
     */
    private List<ServiceHelpBean.DataBean> dataBeans = new ArrayList<>();

    CommonAdapter commonAdapter;
    private ListView listview;
    /**
     * Overwritten on every outer row bind, so it holds only the adapter of the most recently bound
     * grid.
     */
    CommonAdapter innerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_help_more);
        loadData();
        initView();
        initBind();
    }

    private void initBind() {
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        listview = (ListView) findViewById(R.id.listview);
    }

    private void initOutAdapter() {
        commonAdapter = new CommonAdapter<ServiceHelpBean.DataBean>(this, R.layout.service_more_item,dataBeans) {
            @Override
            protected void convert(ViewHolder holder, ServiceHelpBean.DataBean dataBean, int position) {
                GridView gridview = holder.getView(R.id.gridview);
                holder.setText(R.id.text,dataBean.getGroupName());
                // A new adapter is built on each bind so a recycled row's grid is pointed at the
                // current group's items.
                initInnerAdapter(dataBean.getItems(),gridview);

            }
        };
        listview.setAdapter(commonAdapter);




    }

    private void initInnerAdapter(List<ServiceHelpBean.DataBean.ItemsBean> items, GridView gridView) {
        innerAdapter = new CommonAdapter<ServiceHelpBean.DataBean.ItemsBean>(this, R.layout.index_menu3,items) {
            @Override
            protected void convert(ViewHolder holder, final ServiceHelpBean.DataBean.ItemsBean itemsBean, int position) {
                ImageView imgIcon = (ImageView) holder.getView(R.id.img_icon);
                // An empty icon URL skips the Picasso load, and an empty colour string keeps the
                // layout's default text colour.
                if (!itemsBean.getIconUrl().equals("")) {
                    Picasso.with(ServiceHelpMoreActivity.this).load(itemsBean.getIconUrl()).into(imgIcon);
                }
                holder.setText(R.id.txt_icon, itemsBean.getName());
                holder.setText(R.id.txt_sm_title, itemsBean.getSmallTitle());
                if(!itemsBean.getSmallTitleColor().equals("")){
                    holder.setTextColor(R.id.txt_sm_title, Color.parseColor(itemsBean.getSmallTitleColor()));
                }

                holder.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Navigation is delegated entirely to Common.Link, which receives the
                        // item's content and name.
                        Common.Link(ServiceHelpMoreActivity.this, itemsBean.getContent(), itemsBean.getName());
                    }
                });
            }
        };
        gridView.setAdapter(innerAdapter);
    }


    private void loadData() {
        Request.getInstance().getMoreServiceHelp(this, new CommonCallback() {
            @Override
            public void onSuccess(String bean, int errCode, String msg) {
                Log.e("获取更多服务帮助",bean);
                // A non-zero errCode is only logged, so the list stays empty and no adapter is
                // set.
                if(errCode==0){
                    ServiceHelpBean serviceHelpBean = GsonUtil.getGson().fromJson(bean,ServiceHelpBean.class);
                    dataBeans = serviceHelpBean.getData();
                    initOutAdapter();

                }
            }

            @Override
            public void onError(Exception e) {
                // The failure is logged with its exception and the user sees Constant.NET_BREAK.
                Log.e("获取更多服务帮助", "request failed", e);
                T.showToast(Constant.NET_BREAK);
            }
        });
    }
}
