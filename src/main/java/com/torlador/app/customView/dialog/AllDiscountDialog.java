/*
 * Bottom sheet that lists a cart item's discounts and lets the user pick one. The constructor
 * makes the window full width and pins it to the bottom. onCreate inflates the layout, finds the
 * close button and list, and binds an adapter over the given beans. Tapping a row sends that
 * discount's id to the server through Request.setDiscount. On code 0 it posts a CartRefresh on the
 * RxBus so the cart reloads, then closes. The rows are not changed locally, so the chosen and
 * unchosen marks come only from each bean's isSelected.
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
import com.torlador.app.utils.T;
import com.torlador.app.view.home.bean.CartBean.DataBean.SectionsBean.ItemsBean.DiscountBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class AllDiscountDialog extends Dialog {
    Context context;
    private ImageView closeDialogBtn;
    String isSelectDiscount;
    private ListView listView;
    List<DiscountBean> sectionsBeans;

    private CommonAdapter adapter;

    public AllDiscountDialog(Context context, List<DiscountBean> sectionsBeans, String isSelectDiscount) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
        this.isSelectDiscount = isSelectDiscount;
        this.sectionsBeans = sectionsBeans;

        //获得dialog的window窗口
        Window window = getWindow();
        //去掉默认背景的Padding值，使窗口能够全屏
        window.getDecorView().setPadding(0, 0, 0, 0);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //窗口置于底部并水平居中
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Applied in the constructor, before the dialog is shown, so the first layout already uses
        // the bottom, full-width placement.
        window.setAttributes(lp);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.discount_select_dialog);

        // Order matters: initView fills listView and closeDialogBtn, and initBind and initAdapter
        // both use them.
        initView();
        initBind();
        initAdapter();
    }

    private void initAdapter() {
        if (adapter == null) {
            listView.setAdapter(
                    new CommonAdapter<DiscountBean>(context, R.layout.discount_select_item, sectionsBeans) {
                        protected void convert(ViewHolder holder, final DiscountBean item, int position) {
                            holder.setText(R.id.discountName, item.getName());
                            if (item.isSelected()) {
                                holder.setImageResource(R.id.choose, R.drawable.default_icon_ychoose);
                            } else {
                                holder.setImageResource(R.id.choose, R.drawable.default_icon_choose);

                            }

                            // The listener is set again each time a row is bound, so a recycled
                            // row always sends the id of the bean it now shows.
                            RelativeLayout selectBox = holder.getConvertView().findViewById(R.id.select_box);
                            selectBox.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The id is sent as text; for example, id 12 becomes "12".
                                    setDiscount(item.getId() + "");
                                }
                            });
                        }
                    });
        }

    }

    private void setDiscount(String id) {
        // The response body is not used; only code and msg decide the result.
        Request.getInstance().setDiscount(context, id, new CommonCallback() {
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                // The server's message is shown for success and for failure alike.
                T.showToast(msg);
                // Only code 0 refreshes the cart and closes; for any other code the dialog stays
                // open so another discount can be picked.
                if (code == 0) {
                    RxBus.Companion.getDefault().post(new CartRefresh(true));
                    dismiss();
                }
            }

            // A request error shows nothing and leaves the dialog open.
            public void onError(Exception e) throws IOException, JSONException {
            }
        });
    }

    private void initBind() {
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView() {
        closeDialogBtn = (ImageView) findViewById(R.id.closeDialogBtn);
        listView = (ListView) findViewById(R.id.listView);
    }
}
