/*
 * Binds a list of OrderListModel orders into RecyclerView cards and wires each card's actions.
 * onBindViewHolder fills the order number, status, net total and delivery text, then shows or
 * hides buttons by status code and attaches handlers. Cancel goes through a confirm dialog and a
 * Retrofit/RxJava call, buy-again goes through buyAg, delete goes through DeleteOrderDialog, and
 * pay and evaluate start other activities. Outcomes are reported by posting DeleteOrderEvent or
 * OrderCancelEvent on RxBus; nothing here edits the order list. Because of the casts, the context
 * must be an Activity, and a FragmentActivity where inner lists are built.
 */
package com.torlador.app.view.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loveplusplus.update.AppUtils;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.event.DeleteOrderEvent;
import com.torlador.app.event.OrderCancelEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.OrderCanaelService;
import com.torlador.app.utils.Encryption;
import com.torlador.app.utils.MyStringCallback;
import com.torlador.app.utils.NoProdDialog;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.ScrollLinearLayoutManager;
import com.torlador.app.utils.T;
import com.torlador.app.view.common.CartActivity;
import com.torlador.app.view.home.bean.CartBean;
import com.torlador.app.view.order.bean.OrderListModel;
import com.torlador.app.view.pay.Pay;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

class MyOuterAdapter extends RecyclerView.Adapter<MyOuterAdapter.ViewHolder> {
    /**
     * Kept by reference. The row count and every click handler index into this list, using the
     * position captured at bind time.
     */
    private List<OrderListModel> orderListModelList;
    public Context context;
    /**
     * Filled by buyAg with the items the server reports back. Every bind replaces it with a new
     * empty list, so buyAg always works on the list from the latest bind.
     */
    public List<CartBean.DataBean.SectionsBean.ItemsBean> cartProdModleList;
    /**
     * The most recent dialog created by buyAg. A later successful buyAg response dismisses it.
     */
    public NoProdDialog noProdDialog;
    /**
     * Must be set before rows are bound, because onBindViewHolder only attaches the card click
     * listener when this is non-null.
     */
    private OnItemClickListener mOnItemClickListener;

    public MyOuterAdapter(Context context, List<OrderListModel> orderListModelList) {
        this.context = context;
        this.orderListModelList = orderListModelList;

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }



    @Override
    public MyOuterAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.order_item_outer, viewGroup, false);
        return new MyOuterAdapter.ViewHolder(view);
    }


    /**
     * Posts orderid and alwaysAdd to BUY_AG, together with ts and sign. A response code of 0
     * dismisses any open dialog and opens CartActivity. Any other code turns the data array into
     * items and shows a NoProdDialog, and its removeNoProdItem repeats the request for the same
     * order with alwaysAdd set to 1.
     */
    private void buyAg(int orderId, int alwaysAdd) {
        // Cleared first so that items from an earlier failed attempt do not show up in the new
        // dialog.
        cartProdModleList.clear();


        Map<String, String> params = new HashMap<>();
        params.put("orderid", String.valueOf(orderId));
        params.put("alwaysAdd", String.valueOf(alwaysAdd));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        // getSign runs before sign is put into the map, so the sign entry cannot feed into its own
        // value.
        params.put("sign", encryption.getSign());


        ((PostFormBuilder) OkHttpUtils
                .post()//
                .url(Constant.BUY_AG))
                .params(params)//
                .addHeader("token", (String) SPUtils.getInstance().get("token", ""))
                .addHeader("deliverSiteId", String.valueOf(SPUtils.getInstance().get("deliverSiteId", "")))
                .build()//
                .execute(new MyStringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure only a message is shown; the list and any open
                        // dialog stay as they are.
                        T.showToast(Constant.NET_BREAK);

                    }


                    @Override
                    public void onResponse(String response, int id) {

                        Log.e("再次购买", "再次购买" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Code 0 is the only path that leaves for the cart; every other code
                            // is treated as a list of items that could not be added.
                            if (code == 0) {
                                if (null != noProdDialog) {
                                    noProdDialog.dismiss();
                                }

                                Intent intent = new Intent();
                                intent.setClass(context, CartActivity.class);
                                context.startActivity(intent);
                            } else {
                                // Each entry must have id, name and coverUrl. A missing field
                                // makes getInt or getString throw, and that lands in the catch
                                // below.
                                JSONArray data = new JSONObject(response).getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    CartBean.DataBean.SectionsBean.ItemsBean cartPrdoModel = new CartBean.DataBean.SectionsBean.ItemsBean();
                                    JSONObject jsonobject = data.getJSONObject(i);
                                    cartPrdoModel.setId(jsonobject.getInt("id"));
                                    cartPrdoModel.setName(jsonobject.getString("name"));
                                    cartPrdoModel.setCoverUrl(jsonobject.getString("coverUrl"));

                                    cartProdModleList.add(cartPrdoModel);
                                }

                                // The dialog's retry runs buyAg again with alwaysAdd 1. When that
                                // succeeds, the code-0 branch dismisses this dialog through the
                                // noProdDialog field.
                                noProdDialog = new NoProdDialog(context, cartProdModleList, R.style.MyDialog, "orderlist") {
                                    @Override
                                    public void removeNoProdItem() {
                                        buyAg(orderId, 1);
                                    }
                                };
                                noProdDialog.show();
                                // Set as not cancelable, so the dialog can only be closed through
                                // its own buttons.
                                noProdDialog.setCancelable(false);

                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a missing field in any data entry, ends up here
                            // with a failure toast.
                            e.printStackTrace();
                            T.showToast("失败");
                        }
                    }

                });
    }


    @Override
    public void onBindViewHolder(MyOuterAdapter.ViewHolder viewHolder, final int position) {
        // Replaces the list that buyAg fills, so each bind starts it empty.
        cartProdModleList = new ArrayList<>();
        final OrderListModel orderListModelItem = orderListModelList.get(position);
        viewHolder.order_item_no.setText("订单号：" + orderListModelItem.getOrderNo());
        viewHolder.order_item_status.setText(orderListModelItem.getStatusName());
        // The total shown is amount minus diffAmount. For example, amount 100 and diffAmount 12.5
        // give 87.5, which is then formatted by OrderList.df.
        viewHolder.order_item_total.setText("¥" + OrderList.df.format(orderListModelItem.getAmount() - orderListModelItem.getDiffAmount()));
        viewHolder.order_item_delivery.setText(orderListModelItem.getDelivery());
        // Pay, evaluate and cancel buttons are hidden first and shown again only for matching
        // statuses, since holders are reused across rows.
        viewHolder.order_item_pay_btn.setVisibility(View.GONE);
        viewHolder.order_item_pingjia_btn.setVisibility(View.GONE);
        viewHolder.order_item_cancel_btn.setVisibility(View.GONE);
        // A non-zero difference shows both the amount text and its container; zero hides both.
        if (orderListModelItem.getDiffAmount() != 0) {
            viewHolder.order_item_diffAmount.setText("¥" + OrderList.df.format(orderListModelItem.getDiffAmount()));
            viewHolder.order_item_diffAmount.setVisibility(View.VISIBLE);
            viewHolder.order_item_diffAmount_llt.setVisibility(View.VISIBLE);

        } else {
            viewHolder.order_item_diffAmount.setVisibility(View.GONE);
            viewHolder.order_item_diffAmount_llt.setVisibility(View.GONE);
        }

        // Status 0 shows pay and cancel, and status 3 shows evaluate. These three were hidden just
        // above, so any other status leaves them hidden.
        if (orderListModelItem.getStatus() == 0) {
            viewHolder.order_item_pay_btn.setVisibility(View.VISIBLE);
            viewHolder.order_item_cancel_btn.setVisibility(View.VISIBLE);
        } else if (orderListModelItem.getStatus() == 3) {
            viewHolder.order_item_pingjia_btn.setVisibility(View.VISIBLE);
        }
        // Buy-again appears for statuses 3, 4 and 5 and is hidden in every other case, because the
        // holder may be reused.
        if (orderListModelItem.getStatus() == 3 || orderListModelItem.getStatus() == 4 || orderListModelItem.getStatus() == 5) {
            viewHolder.order_item_buy_again_btn.setVisibility(View.VISIBLE);
        } else {
            viewHolder.order_item_buy_again_btn.setVisibility(View.GONE);
        }
        // Delete appears for statuses 1, 4 and 5 and is hidden otherwise.
        if (orderListModelItem.getStatus() == 1 || orderListModelItem.getStatus() == 4 || orderListModelItem.getStatus() == 5) {
            viewHolder.order_delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.order_delete.setVisibility(View.GONE);
        }

        // The inner adapter's listener has its own parameter named position, which hides this one,
        // so the order's position is copied here under another name.
        final int position1=position;
        /**
         * 取消订单
         */
        viewHolder.order_item_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("取消订单")
                        .setMessage("是否取消该订单")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                OrderCanaelService.Params params = new OrderCanaelService.Params();
                                // Reads the order id when the user confirms, using the position
                                // captured when the row was bound.
                                params.setOrderid(orderListModelList.get(position).getId());
                                params.setTs(Encryption.getTs());
                                Encryption encryption = new Encryption(params.object2Map());
                                params.setSign(encryption.getSign());
                                // Besides the signed params, the call passes deliverSiteId and
                                // token from SPUtils, the app version name and the literal "0". It
                                // runs on the io scheduler and delivers its result on the main
                                // thread.
                                RetrofitProvider.getInstance().create(OrderCanaelService.class)
                                        .cancelOrder(params, SPUtils.getInstance().get("deliverSiteId", "").toString(), SPUtils.getInstance().get("token", "").toString(), AppUtils.getVersionName(context), "0")
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<OrderCanaelService.CartRes>() {
                                            @Override
                                            public void call(OrderCanaelService.CartRes cartRes) {
                                                // On success this only posts events; the adapter's
                                                // list and its rows are left untouched here.
                                                if (cartRes.getCode() == 0) {

                                                    RxBus.Companion.getDefault().post(new DeleteOrderEvent());
                                                    // OrderCancelEvent is posted only if the list is
                                                    // empty at that moment, in addition to
                                                    // DeleteOrderEvent.
                                                    if(orderListModelList.size()==0){
                                                        RxBus.Companion.getDefault().post(new OrderCancelEvent());
                                                    }
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                // Any error in the call, including a network
                                                // failure, prints the trace and shows NET_BREAK.
                                                throwable.printStackTrace();
                                                T.showToast(Constant.NET_BREAK);
                                            }
                                        });

                            }
                        }).setNegativeButton("取消", null).create().show();
            }
        });

        /**
         * 再次购买
         */

        viewHolder.order_item_buy_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts with alwaysAdd 0; the value 1 is only sent from the retry in the
                // not-available dialog.
                buyAg(orderListModelItem.getId(), 0);
            }
        });

        /**
         * 删除订单
         */

        viewHolder.order_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order id is passed in when the dialog is built; the dialog sends the delete
                // request itself.
                DeleteOrderDialog deleteOrderDialog = new DeleteOrderDialog(context, R.style.MyDialog, orderListModelList.get(position).getId());
                deleteOrderDialog.show();
                deleteOrderDialog.setCancelable(true);
            }
        });
        /**
         * 付款
         */
        viewHolder.order_item_pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
                Intent toOrderDetailsIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("orderid", orderListModelList.get(position).getId());
                bundle.putDouble("amount", orderListModelList.get(position).getAmount());
                toOrderDetailsIntent.putExtras(bundle);
                toOrderDetailsIntent.setClass(context, Pay.class);
                context.startActivity(toOrderDetailsIntent);
            }
        });

        /**
         * 评价
         */
        viewHolder.order_item_pingjia_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The cast needs OrderListModel to be Serializable, or a ClassCastException is
                // thrown here.
                bundle.putSerializable("orderListMode", (Serializable) orderListModelList.get(position));
                intent.putExtras(bundle);
                // Started for a result with request code 41, so the result goes to the hosting
                // activity's onActivityResult.
                intent.setClass(context, Evaluate.class);
                ((Activity) context).startActivityForResult(intent, 41);
            }
        });




        /**
         * 订单中的产品列表
         * **/
        if (orderListModelItem.getOrderItemProdModelList().size() > 1) {
            viewHolder.order_list_package_box.setVisibility(View.VISIBLE);
            viewHolder.confirm_order_package_num.setText("共" + orderListModelItem.getOrderItemProdModelList().size() + "种");
            // The new adapter is stored in the static OrderList.myInnerAdapter, which every bind
            // overwrites. The listener set below reads that field, so it must be set after this
            // assignment.
            OrderList.myInnerAdapter = new MyInnerAdapter(context, orderListModelItem.getOrderItemProdModelList(), 1, ((FragmentActivity) context).getSupportFragmentManager());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
            viewHolder.confirm_order_package.setLayoutManager(linearLayoutManager);
            viewHolder.confirm_order_package.setAdapter(OrderList.myInnerAdapter);
        } else {
            viewHolder.order_list_package_box.setVisibility(View.GONE);
            OrderList.myInnerAdapter = new MyInnerAdapter(context, orderListModelItem.getOrderItemProdModelList(), 0, ((FragmentActivity) context).getSupportFragmentManager());
            ScrollLinearLayoutManager scrollLinearLayoutManager = new ScrollLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            scrollLinearLayoutManager.setScrollEnable(false);
            viewHolder.order_item_inner.setLayoutManager(scrollLinearLayoutManager);
            viewHolder.order_item_inner.setAdapter(OrderList.myInnerAdapter);
        }
        // A tap on any product in the inner list opens OrderDetails for this row's order; the
        // inner position is ignored.
        OrderList.myInnerAdapter.setOnItemClickListener(new MyInnerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent toOrderDetailsIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("orderid", orderListModelList.get(position1).getId());
                toOrderDetailsIntent.putExtras(bundle);
                toOrderDetailsIntent.setClass(context, OrderDetails.class);
                context.startActivity(toOrderDetailsIntent);

            }

        });

        // Rows bound while no listener was set never get a card click handler, even if one is set
        // later.
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read at click time, so a row that has moved since it
                    // was bound still reports where it is now.
                    int position = viewHolder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(viewHolder.itemView, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return orderListModelList.size();
    }


    /**
     * Looks up the fifteen views of a card once, when the card is inflated, so that binding does
     * not search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView confirm_order_package_num;
        public TextView order_item_no;
        public Button order_item_buy_again_btn;
        public TextView order_item_status;
        public TextView order_item_total;
        public TextView order_item_diffAmount;
        public TextView order_item_delivery;
        public ImageView order_delete;
        public Button order_item_pay_btn;
        public Button order_item_pingjia_btn;
        public Button order_item_cancel_btn;
        public RecyclerView order_item_inner;
        public LinearLayout order_item_diffAmount_llt;
        public RecyclerView confirm_order_package;
        public LinearLayout order_list_package_box;
        public ViewHolder(View view) {
            super(view);

            confirm_order_package_num = (TextView) view.findViewById(R.id.confirm_order_package_num);
            order_item_no = (TextView) view.findViewById(R.id.order_item_no);
            order_item_buy_again_btn = (Button) view.findViewById(R.id.order_item_buy_again_btn);
            order_item_status = (TextView) view.findViewById(R.id.order_item_status);
            order_item_total = (TextView) view.findViewById(R.id.order_item_total);
            order_item_diffAmount= (TextView) view.findViewById(R.id.order_item_diffAmount);
            order_item_delivery = (TextView) view.findViewById(R.id.order_item_delivery);
            order_delete= (ImageView)view.findViewById(R.id.order_delete);
            order_item_pay_btn = (Button) view.findViewById(R.id.order_item_pay_btn);
            order_item_pingjia_btn = (Button) view.findViewById(R.id.order_item_pingjia_btn);
            order_item_cancel_btn= (Button)view.findViewById(R.id.order_item_cancel_btn);
            order_item_inner = (RecyclerView) view.findViewById(R.id.order_item_inner);
            order_item_diffAmount_llt = (LinearLayout) view.findViewById(R.id.order_item_diffAmount_llt);
            confirm_order_package = (RecyclerView) view.findViewById(R.id.confirm_order_package);
            order_list_package_box = (LinearLayout) view.findViewById(R.id.order_list_package_box);

        }
    }

    /**
     * Inner confirmation dialog for deleting one order, using the delete_order_dialog layout.
     * backCartBtn only closes it, and removeNoProdBtn sends a signed delete request for the order
     * id given to the constructor.
     */
    public class DeleteOrderDialog extends Dialog {

        Button backCartBtn, removeNoProdBtn;
        Context context;
        int orderId;

        public DeleteOrderDialog(Context context, int theme, int orderId) {
            super(context, theme);
            this.context = context;
            this.orderId = orderId;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The content view must be set before initView, because initView looks its buttons up
            // in that layout.
            this.setContentView(R.layout.delete_order_dialog);
            initView();
        }

        private void initView() {
            backCartBtn = (Button) findViewById(R.id.backCartBtn);
            removeNoProdBtn = (Button) findViewById(R.id.removeNoProdBtn);


            backCartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });
            removeNoProdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    params.put("orderid", String.valueOf(orderId));
                    params.put("ts", Encryption.getTs());
                    Encryption encryption = new Encryption(params);
                    // Signed the same way as in buyAg: ts is added before signing, and sign is
                    // added after getSign returns.
                    params.put("sign", encryption.getSign());
                    ((PostFormBuilder) OkHttpUtils
                            .post()//
                            .url(Constant.DELETE_ORDER))
                            .params(params)//
                            .addHeader("token", (String) SPUtils.getInstance().get("token", ""))
                            .build()//
                            .execute(new MyStringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // A network error leaves the dialog open, so the user can try
                                    // again or close it.
                                    T.showToast(Constant.NET_BREAK);
                                }

                                @Override
                                public void onResponse(String response, int id) {

                                    try {
                                        Log.e("删除订单response", response);
                                        JSONObject jsonObject = new JSONObject(response);
                                        int state = jsonObject.getInt("code");
                                        // Code 0 posts DeleteOrderEvent, and any other code shows
                                        // a failure toast. The dialog is closed in both cases, but
                                        // a JSON error skips the dismiss and leaves it open.
                                        if (state == 0) {
                                            RxBus.Companion.getDefault().post(new DeleteOrderEvent());
                                        } else {
                                            T.showToast("失败");
                                        }
                                        dismiss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                }
            });

        }

    }

    /**
     * Receives the card view and its current layout position when a whole order card is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
