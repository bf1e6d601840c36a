/*
 * Screen for the password-free payment setting. On create it asks the server for the current
 * per-payment limit: a limit of 0 means the feature is off and the button opens PswFreeActivity to
 * turn it on; any other value shows the limit box, turns the button red and makes it switch the
 * feature off. Switching off sends a limit of "0" and closes the screen on success. The screen is
 * registered with ActivityManager's stack, and a link row opens the agreement page in
 * ActiveActivity.
 */
package com.torlador.app.view.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.active.ActiveActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenFreePswActivity extends AppCompatActivity {

    TextView psw_free_amount,psw_free_amount_text;
    RelativeLayout pswFreeBox;
    Button open;
    LinearLayout agreement;
    ImageView close;

    /**
     * Field initializers run when the activity object is built, before onCreate, so these hold the
     * values saved at that moment. String.valueOf turns whatever type was stored into text.
     */
    String token = (String) SPUtils.getInstance().get("token","");
    String deliverSiteId = String.valueOf(SPUtils.getInstance().get("deliverSiteId",""));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_free_psw);
        // Views must be looked up before listeners can be attached to them.
        initView();
        initBind();

        loadData();
        ActivityManager.getScreenManager().pushActivity(this);
    }

    private void initBind() {
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                Bundle bundle=new Bundle();
                bundle.putString("activeUrl", "http://m.shop.example/index.html#/about/secretAgreement");
                intent.putExtras(bundle);
                intent.setClass(OpenFreePswActivity.this, ActiveActivity.class);
                startActivity(intent);

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        psw_free_amount = findViewById(R.id.psw_free_amount);
        psw_free_amount_text = findViewById(R.id.psw_free_amount_text);
        pswFreeBox = findViewById(R.id.pswFreeBox);
        open = findViewById(R.id.open);
        agreement=(LinearLayout) findViewById(R.id.agreement);
        close=(ImageView) findViewById(R.id.close);
    }
    /**
     * Sends "0" as the new limit; on code 0 it closes this screen and then shows the success
     * toast, otherwise it shows the server's message.
     */
    private void closeFreePsw() {

        Request.getInstance().setFreePsw(OpenFreePswActivity.this,"0", new CommonCallback(){
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {

                if(code ==0){
                    finish();
                    T.showToast("设置成功");
                }else{
                    T.showToast(msg);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    private void loadData() {

        Request.getInstance().getFreePswList(OpenFreePswActivity.this, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {

                if(code == 0){
                    JSONObject jsonObject = new JSONObject(response);
                    // Reads "data" as a number; getDouble throws JSONException if it is missing,
                    // and then no button listener is set.
                    double data = jsonObject.getDouble("data");
                    if(data ==0){
                        open.setText("立即开启");
                    }else{
                        pswFreeBox.setVisibility(View.VISIBLE);

                        open.setBackgroundColor(Color.parseColor("#ff0000"));
                        open.setText("关闭免密");
                        // Example: a limit of 200 arrives as 200.0, so the label reads "200.0元/笔".
                        psw_free_amount.setText(data+"元/笔");
                        psw_free_amount_text.setText("礼品卡、余额支付金额≤"+data+"元/笔时无需输入密码");

                        pswFreeBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(OpenFreePswActivity.this,PswFreeActivity.class));
                            }
                        });
                    }

                    // The button does nothing until a successful load sets this listener; data is
                    // captured here, so a later change on PswFreeActivity takes effect only after
                    // this screen loads again.
                    open.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(data == 0){
                                startActivity(new Intent(OpenFreePswActivity.this,PswFreeActivity.class));
                            }else{
                                closeFreePsw();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // Any network failure only shows a generic retry message.
                T.showToast("网络错误，请稍后重试");
            }
        });
    }
}
