/*
 * Shows a bottom sheet listing the discounts for one cart entry, with the current one ticked, and
 * sends the user's choice to the server. The constructor marks the selected discount before any
 * view exists. onCreate inflates the layout, binds the close icon and sets a CommonAdapter on the
 * list. Tapping a row calls setDiscount with that row's id and scid, and the sheet closes only
 * when the server accepts.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torlador.app.R;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.constant.Constant;
import com.torlador.app.utils.T;
import com.torlador.app.view.home.bean.CartBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class DiscountSelectDialog extends Dialog {


    Context context;
    private CommonAdapter adapter;
    private ImageView closeDialogBtn;
    private ListView listView;
    List<CartBean.DataBean.SectionsBean.ItemsBean.DiscountBean> discountsBeanList;
    /**
     * Id of the discount currently applied, compared as a string.
     */
    String isSelectDiscount;
    /**
     * Cart entry id sent to changeDiscount together with the chosen discount id.
     */
    private String scid;

    public DiscountSelectDialog(Context context, List<CartBean.DataBean.SectionsBean.ItemsBean.DiscountBean> discountsBeanList, String isSelectDiscount, String scid) {
        super(context, R.style.BottomDialogStyle);

        this.context = context;
        this.discountsBeanList = discountsBeanList;
        this.isSelectDiscount = isSelectDiscount;
        this.scid = scid;
        // Ticks the first discount whose id, turned into a string, equals isSelectDiscount, e.g.
        // id 12 matches "12"; break stops after one match. Flags already set are not cleared, and
        // a null or unmatched value ticks nothing. The flags are set on the caller's beans.
        for(int i=0;i<discountsBeanList.size();i++){
            if (String.valueOf(discountsBeanList.get(i).getId()).equals(isSelectDiscount)){
                discountsBeanList.get(i).setSelected(true);
                break;
            }
        }

        Window window = this.getWindow(); //获取窗口
        window.getDecorView().setPadding(0, 0, 0, 0); //消除边距
        WindowManager.LayoutParams lp = window.getAttributes(); //获取对话框当前的参值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // 紧贴底部并且居于水平中间
        window.setAttributes(lp);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_select_dialog);
        // initView must run before initBind and initAdapter, which use closeDialogBtn and
        // listView.
        initView();
        initBind();
        initAdapter();
    }

    private void initAdapter() {
        if(adapter==null) {
            listView.setAdapter(new CommonAdapter<CartBean.DataBean.SectionsBean.ItemsBean.DiscountBean>(context, R.layout.discount_select_item, discountsBeanList) {
                @Override
                protected void convert(ViewHolder holder, final CartBean.DataBean.SectionsBean.ItemsBean.DiscountBean item, int position) {
                    holder.setText(R.id.discountName, item.getName());

                    // The tick shows only the flags set in the constructor; tapping a row does not
                    // change them locally.
                    if (item.isSelected()) {
                        holder.setImageResource(R.id.choose, R.drawable.default_icon_ychoose);
                    } else {
                        holder.setImageResource(R.id.choose, R.drawable.default_icon_choose);
                    }

                    ((RelativeLayout) holder.getConvertView()
                            .findViewById(R.id.select_box)).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Sends the tapped discount's id; the tick shown stays as it was while
                            // the request runs.
                            setDiscount(String.valueOf(item.getId()));
                        }
                    });
                }
            });
        }
    }

    /**
     * On stateCode 0, CartRefresh is posted and the sheet closes. On any other code it stays open
     * after the server message is toasted. Errors are toasted and the sheet stays open.
     */
    private void setDiscount(String id) {
        // changeDiscount receives scid and the new discount id.
        Request.getInstance().changeDiscount(context, scid, id, new CommonCallback() {
            @Override
            public void onSuccess(String data, int stateCode, String msg) throws JSONException, IOException {
                T.showToast(msg);
                if(stateCode==0){
                    RxBus.Companion.getDefault().post(new CartRefresh(true));
                    DiscountSelectDialog.this.dismiss();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // Network failures show the shared Constant.NET_BREAK text.
                T.showToast(Constant.NET_BREAK);
            }
        });
    }

    private void initBind() {
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves the applied discount as it was.
                DiscountSelectDialog.this.dismiss();
            }
        });
    }

    private void initView() {
        closeDialogBtn = (ImageView) findViewById(R.id.closeDialogBtn);
        listView = (ListView) findViewById(R.id.listView);
    }
}
