/*
 * Lists the gift cards returned for the order id from the starting intent, and lets the user view
 * a card's password or bind the card to their own account. loadData fetches the list and parses it
 * with Gson, and initAdapter renders each card, giving status 0 cards blue text and the action
 * buttons. Viewing a password first asks the server whether a second payment password exists, then
 * opens CardCheckActivity if it does and MsgValidateActivity if not. Binding uses the inner dialog
 * in two steps: a type 0 confirmation that calls bindCardSelf, then, after a success, a reload and
 * a type 1 dialog that leads back to MainActivity.
 */
package com.torlador.app.view.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.utils.Log;
import com.torlador.app.MainActivity;
import com.torlador.app.R;
import com.torlador.app.event.HomeShowEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.T;
import com.torlador.app.view.user.bean.CardPswBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardsActivity extends AppCompatActivity {

    private RelativeLayout loginTitle;
    private ImageView loginClose;
    private View line;
    private ListView listView;
    /**
     * Holds the bind dialog shown last; after a successful bind, the confirm dialog replaces it
     * with the success dialog.
     */
    DeleteOrderDialog deleteOrderDialog;
    CommonAdapter<CardPswBean.DataBean> adapter;
    List<CardPswBean.DataBean> dataBeanList;
    /**
     * Two fixed decimal places, so 5 becomes 5.00 and 0.5 becomes 0.50.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Progress dialog used only while the payment password check is pending; both of that
     * request's callbacks dismiss it.
     */
    Loading_view loadding;
    String orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cards);
        loadding = new Loading_view(MyCardsActivity.this, R.style.CustomDialog);
        initView();
        initBind();
        // Must be read before loadData, which passes it with the list request.
        orderid=getIntent().getStringExtra("orderid");
        loadData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super, so coming back from the verification screen (request 72) does
        // not refresh the list.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts from an empty list that the response replaces. Errno 0 with no cards only shows a
     * toast and leaves the list view unchanged. Any other errno shows the server's message, and
     * onError does nothing.
     */
    private void loadData() {
        dataBeanList = new ArrayList<>();
        Request.getInstance().getCardsList(this,orderid, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String response, int errno, String error) throws JSONException, IOException {
                if (errno == 0) {
                    CardPswBean cardPswBean = new Gson().fromJson(response, CardPswBean.class);
                    dataBeanList = cardPswBean.getData();
                    if (dataBeanList.size() == 0) {
                        T.showToast("没有礼品卡记录");
                        return;
                    }
                    initAdapter(dataBeanList);

                } else {
                    T.showToast(error);
                }
            }
        });
    }

    private void initAdapter(List<CardPswBean.DataBean> dataBeanList) {
        if (adapter == null) {
            // Each row shows the amount with two decimals, the card number and the status name.
            // Status 0 rows get blue text plus the divider, button box and copy button, while any
            // other status greys the text and hides them. Both branches set every one of these
            // properties because row views are reused.
            listView.setAdapter(new CommonAdapter<CardPswBean.DataBean>(this, R.layout.card_item, dataBeanList) {
                @Override
                protected void convert(ViewHolder holder, final CardPswBean.DataBean item, final int position) {
                    holder.setText(R.id.price, "¥" + df.format(item.getAmount()));
                    holder.setText(R.id.cardno, "卡号:" + item.getNumber());
                    holder.setText(R.id.cardstatus, item.getStatusName());
                    if (item.getStatus() == 0) {
                        holder.setTextColor(R.id.price, Color.parseColor("#008FD7"));
                        holder.setTextColor(R.id.cardstatus, Color.parseColor("#008FD7"));
                        holder.setVisible(R.id.line, true);
                        holder.setVisible(R.id.btnbox, true);
                        holder.setVisible(R.id.copy_card, true);
                        holder.setOnClickListener(R.id.bind_accoumt, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(MyCardsActivity.this, BindCardActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        holder.setTextColor(R.id.price, Color.parseColor("#666666"));
                        holder.setTextColor(R.id.cardstatus, Color.parseColor("#333333"));
                        holder.setVisible(R.id.line, false);
                        holder.setVisible(R.id.btnbox, false);
                        holder.setVisible(R.id.copy_card, false);
                    }
                    // Set on every row, though only status 0 rows show the button; the card id is
                    // passed on so CardCheckActivity knows which card to show.
                    holder.setOnClickListener(R.id.copy_card, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //查看卡密码判断是否设置了支付密码
                            isSetCardPsw(item.getId());
                        }
                    });
                    // Opens the bind confirmation (type 0) for this card; it is made cancelable so
                    // Back closes it.
                    holder.setOnClickListener(R.id.bind_accoumt, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteOrderDialog = new DeleteOrderDialog(MyCardsActivity.this, R.style.MyDialog, item.getId(), 0, item);
                            deleteOrderDialog.show();
                            deleteOrderDialog.setCancelable(true);
                        }
                    });
                }
            });
        }

    }


    private void initBind() {
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCardsActivity.this.finish();
            }
        });
    }

    private void initView() {
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        line = (View) findViewById(R.id.line);
        listView = (ListView) findViewById(R.id.listView);
    }

    /**
     * Shows the loading dialog until either callback runs. With errno 0, the response's data
     * boolean decides the next screen: true opens CardCheckActivity with the id as cardid, and
     * false opens MsgValidateActivity so a payment password can be set first. getBoolean throws
     * JSONException if data is missing or not a boolean.
     */
    public void isSetCardPsw(final int id) {
        loadding.show();
        Request.getInstance().isExistsSecondsPayPsw(MyCardsActivity.this, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                loadding.dismiss();
            }

            @Override
            public void onSuccess(String response, int errno, String error) throws JSONException, IOException {
                loadding.dismiss();
                if (errno == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean newData = jsonObject.getBoolean("data");

                    if (newData) {
                        //查看卡密码
                        Intent intent = new Intent();
                        intent.putExtra("cardid", id);
                        intent.setClass(MyCardsActivity.this, CardCheckActivity.class);
                        startActivity(intent);
                    } else {
                        startActivityForResult(new Intent(MyCardsActivity.this, MsgValidateActivity.class), 72);
                    }
                } else {
                    T.showToast(error);
                }
            }
        });
    }

    /**
     * Bind dialog with two modes chosen by type. Type 0 shows the card number and amount and asks
     * to continue binding; any other value shows a success title with the amount. cardid is the
     * card sent to bindCardSelf, and item supplies the number and amount.
     */
    public class DeleteOrderDialog extends Dialog {
        int cardid;
        Context context;
        Button backCartBtn;
        Button removeNoProdBtn;
        TextView noProdDialogTitle;
        LinearLayout content;
        TextView cardnum, price;
        CardPswBean.DataBean item;
        /**
         * 0 确认绑定到自己账号，1 绑定成功
         */
        int type;


        public DeleteOrderDialog(Context context, int themeResId, int cardid, int type, CardPswBean.DataBean item) {
            super(context, themeResId);
            this.context = context;
            this.cardid = cardid;
            this.type = type;
            this.item = item;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The views exist only after setContentView, so initView must run after it; this
            // happens when show() first creates the dialog.
            setContentView(R.layout.bind_card_dialog);
            initView();
        }

        private void initView() {
            backCartBtn = (Button) findViewById(R.id.backCartBtn);
            removeNoProdBtn = (Button) findViewById(R.id.removeNoProdBtn);
            noProdDialogTitle = (TextView) findViewById(R.id.noProdDialogTitle);
            cardnum = (TextView) findViewById(R.id.cardnum);
            price = (TextView) findViewById(R.id.price);
            content = (LinearLayout) findViewById(R.id.content);

            if (type == 0) {
                removeNoProdBtn.setText("继续绑定");
                backCartBtn.setText("取消");
                content.setVisibility(View.VISIBLE);
                // The confirmation formats the amount with df, while the success title below uses
                // the raw double.
                price.setText(df.format(item.getAmount()) + "");
                cardnum.setText(item.getNumber() + "");
            } else {
                backCartBtn.setText("关闭");
                removeNoProdBtn.setText("买买买");
                noProdDialogTitle.setText("绑定成功，账户余额" + item.getAmount() + "元");
            }

            backCartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteOrderDialog.this.dismiss();
                }
            });

            removeNoProdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In mode 0, the current dialog is dismissed once the response arrives,
                    // whatever the errno, and also on error. A success also reloads the list and
                    // opens a new mode 1 dialog in its place.
                    if (type == 0) {
                        Request.getInstance().bindCardSelf(MyCardsActivity.this, cardid, new CommonCallback() {
                            @Override
                            public void onError(Exception e) throws IOException, JSONException {
                                DeleteOrderDialog.this.dismiss();
                            }

                            @Override
                            public void onSuccess(String response, int errno, String error) throws JSONException, IOException {
                                Log.e("绑定自己账号response", response);
                                if (errno == 0) {
                                    loadData();
                                    deleteOrderDialog = new DeleteOrderDialog(MyCardsActivity.this, R.style.MyDialog, item.getId(), 1, item);
                                    deleteOrderDialog.show();
                                    deleteOrderDialog.setCancelable(true);
                                } else {
                                    T.showToast(error);
                                }

                                DeleteOrderDialog.this.dismiss();

                            }
                        });
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        // Posts HomeShowEvent(true) on the RxBus before starting MainActivity.
                        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                        // MainActivity in the task, including this screen.
                        RxBus.Companion.getDefault().post(new HomeShowEvent(true));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                }
            });
        }
    }
}
