/*
 * Lets the user choose a per-payment limit under which gift-card or balance payments need no
 * password, and saves it on the server. onCreate starts two independent requests: isOpenFree
 * stores the current limit in freeAmount, and loadData fetches the selectable tiers and builds the
 * list adapter. Tapping a row marks it as the only selected one and records its value in amount.
 * The open button then calls setFreeAmount either directly or after a password dialog, depending
 * on how amount compares with freeAmount.
 */
package com.torlador.app.view.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.VerPswDialog;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.user.bean.PswFreeBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PswFreeActivity extends AppCompatActivity {

    ImageView login_close;
    RecyclerView recycelView;
    /**
     * Holds the tiers from the server; loadData replaces this reference and passes the same list
     * to the adapter, so the click handler's positions index the rows that are shown.
     */
    List<PswFreeBean.DataBean> pswFreeDataBeanList = new ArrayList<>();
    String token = (String) SPUtils.getInstance().get("token", "");
    String deliverSiteId = String.valueOf(SPUtils.getInstance().get("deliverSiteId", ""));
    CommonAdapter commonAdapter;
    /**
     * Value of the selected tier as text; it stays empty until convert binds a selected row or the
     * user taps one, and the open button refuses to proceed while it is empty.
     */
    String amount = "";
    int fingerCheckTimes = 0;
    /**
     * Current limit from the server; it is 0 until isOpenFree gets a response with code 0, and it
     * stays 0 if that request fails.
     */
    double freeAmount;
    TextView content;
    Button open_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psw_free);
        // isOpenFree and loadData run asynchronously with no order between their responses, so
        // freeAmount may still be 0 when the list first appears.
        isOpenFree();
        initView();
        initBind();
        loadData();

        ActivityManager.getScreenManager().pushActivity(this);
    }


    /**
     * Reads the numeric "data" field of a successful response into freeAmount; on a nonzero code
     * or an error the field keeps its old value.
     */
    private void isOpenFree() {

        Request.getInstance().getFreePswList(this, new CommonCallback() {
            @Override
            public void onSuccess(String respond, int code, String msg) throws JSONException, IOException {
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(respond);
                    freeAmount = jsonObject.getDouble("data");
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    private void initAdapter(List<PswFreeBean.DataBean> data) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycelView.setLayoutManager(layoutManager);
        commonAdapter = new CommonAdapter<PswFreeBean.DataBean>(this, R.layout.psw_free_item, data) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, PswFreeBean.DataBean bean, int position) {
                // Each bind of the selected row rewrites the hint text and amount, so a tier
                // preselected in the server data sets amount with no tap.
                if (bean.isSelected()) {
                    holder.setVisible(R.id.select, true);
                    content.setText("礼品卡、余额支付金额≤" + bean.getValue() + "/笔时无需输入密码");
                    amount = String.valueOf(bean.getValue());
                } else {
                    holder.setVisible(R.id.select, false);
                }

                holder.setText(R.id.text, bean.getValue() + "元/笔");
            }
        };

        recycelView.setAdapter(commonAdapter);


        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Clearing every flag before setting the tapped one keeps at most one row
                // selected; notifyDataSetChanged then rebinds all rows so the tick and the hint
                // text move to the new choice.
                for (int j = 0; j < pswFreeDataBeanList.size(); j++) {
                    pswFreeDataBeanList.get(j).setSelected(false);
                }
                pswFreeDataBeanList.get(position).setSelected(true);
                amount = String.valueOf(pswFreeDataBeanList.get(position).getValue());
                commonAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }

    private void loadData() {
        Request.getInstance().getFreePswAmountList(this, new CommonCallback() {
            @Override
            public void onSuccess(String respond, int code, String msg) throws JSONException, IOException {
                Log.e("获取免密列表", respond);
                if (code == 0) {
                    PswFreeBean pswFreeBean = new Gson().fromJson(respond, PswFreeBean.class);
                    // Gson maps the whole response body onto PswFreeBean, and its data list
                    // becomes the adapter's content.
                    pswFreeDataBeanList = pswFreeBean.getData();
                    initAdapter(pswFreeDataBeanList);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {


            }
        });

    }

    private void initView() {
        login_close = findViewById(R.id.login_close);
        recycelView = findViewById(R.id.recycelView);
        content = findViewById(R.id.content);
        open_btn = findViewById(R.id.open_btn);

    }

    private void initBind() {
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        open_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amount.equals("")) {
                    T.showToast("请设置免密额度");
                    return;
                }
                // Example: with freeAmount 200, choosing 100 saves at once, while choosing 500, or
                // any tier while freeAmount is still 0, opens the password dialog first.
                if (freeAmount == 0 || Double.parseDouble(amount) > freeAmount) {
                    // no free amount set yet, or a higher one chosen: verify the password before setting it
                    VerPswDialog inputPswDialog = new VerPswDialog(PswFreeActivity.this, 0, fingerCheckTimes) {
                        @Override
                        public void getPsw(String psw) {
                            // Only a non-empty password triggers the save; this class does not
                            // send the password itself with setFreeAmount.
                            if (!psw.equals("")) {
                                setFreeAmount();
                            }
                        }

                        @Override
                        public void fingerWrongTimes(int times) {

                        }

                        @Override
                        public void getFinger(boolean isOk) {

                        }
                    };
                    inputPswDialog.setCancelable(true);
                    inputPswDialog.show();

                } else {
                    setFreeAmount();
                }
            }
        });
    }

    /**
     * Sends the current amount to the server; amount is read when the request is built, so the
     * tier chosen at click time is the one saved.
     */
    private void setFreeAmount() {
        Request.getInstance().setFreePsw(this, amount, new CommonCallback() {
            @Override
            public void onSuccess(String respond, int code, String msg) throws JSONException, IOException {
                if (code == 0) {
                    T.showToast("设置成功");
                    // On success this calls popAllActivity on the same screen manager that
                    // onCreate pushed this activity onto.
                    ActivityManager.getScreenManager().popAllActivity();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }
}
