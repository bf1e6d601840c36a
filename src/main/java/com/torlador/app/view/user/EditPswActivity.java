/*
 * The password and payment-security settings screen. It links to the payment password, the account
 * password (FindPsw with isSet), password-free payment and fingerprint setup. isEx asks the server
 * whether a payment password exists and caches the answer in isExSecondPsw. The password-free and
 * fingerprint rows read that flag; when it is false they show a CommonSetDialog leading to
 * MsgValidateActivity. loadData shows the password-free limit, and initData shows the fingerprint
 * row only on capable devices. onRestart repeats the status, isEx and loadData steps so labels
 * update after returning from a sub-screen.
 */
package com.torlador.app.view.user;

import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.dialog.CommonSetDialog;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.login.FindPsw;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row's click listener only starts another activity or shows a dialog. Changes made there are
 * picked up again in onRestart.
 */
public class EditPswActivity extends AppCompatActivity {
    private ImageView close;
    private RelativeLayout payPswBox;
    private RelativeLayout accountPswBox;
    TextView openPswFree;
    TextView isOpenFinger;
    private RelativeLayout pswFreeBox;
    private RelativeLayout fingerBox;
    /**
     * Stays false until isEx's response arrives. A tap before that, or after a failed request,
     * takes the dialog path.
     */
    boolean isExSecondPsw =false;
    /**
     * These initializers run when the activity object is constructed, before onCreate. They read
     * whatever SPUtils instance is already set up at that moment.
     */
    String token=(String) SPUtils.getInstance().get("token","");
    String deliverSiteId =String.valueOf( SPUtils.getInstance().get("deliverSiteId",""));
    private RelativeLayout loginTitle;
    private TextView psw_free_text;
    private View line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_psw);
        initView();
        initBind();
        // isEx and loadData are asynchronous and fill their views when responses arrive. initData
        // runs synchronously right after.
        isEx();
        loadData();
        initData();
    }

    private void initBind() {
        payPswBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               isSet();
            }
        });
        pswFreeBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Relies on the cached flag, unlike the payment password row, which re-queries the
                // server through isSet.
                if(isExSecondPsw)
                {
                    startActivity(new Intent(EditPswActivity.this,OpenFreePswActivity.class));
                }else{
                    new CommonSetDialog(EditPswActivity.this,"开通免密支付请先设置支付密码") {
                        @Override
                        public void confirmCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(EditPswActivity.this, MsgValidateActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void cancelCallBack() {
                            this.dismiss();
                        }

                    }.show();
                }
            }
        });
        accountPswBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(EditPswActivity.this,FindPsw.class);
                // isSet=true tells FindPsw it is opened to set the account password from settings.
                intent.putExtra("isSet",true);
                startActivity(intent);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              finish();
            }
        });
        fingerBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isExSecondPsw)
                {
                    startActivity(new Intent(EditPswActivity.this,FingerSetActivity.class));
                }else{
                    // Uses the same prompt text as the password-free row, because both features
                    // need a payment password first.
                    new CommonSetDialog(EditPswActivity.this,"开通免密支付请先设置支付密码") {
                        @Override
                        public void confirmCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(EditPswActivity.this, MsgValidateActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void cancelCallBack() {
                            this.dismiss();
                        }

                    }.show();
                }
            }
        });
    }
   /**
    * Asks the server on every tap instead of using isExSecondPsw. true opens EditSecondPswActivity
    * with states 0, false goes to MsgValidateActivity. A failed request shows a toast.
    */
   void isSet(){

       Request.getInstance().isExistsSecondsPayPsw(this, new CommonCallback() {
           @Override
           public void onError(Exception e) throws IOException, JSONException {
               T.showToast(Constant.NET_BREAK);
           }

           @Override
           public void onSuccess(String json, int flag, String msg) throws JSONException, IOException {
               JSONObject jsonObject = new JSONObject(json);
               boolean isS = jsonObject.getBoolean("data");
               Intent intent=new Intent();
               if(isS){
                   intent.putExtra("states",0);
                   intent.setClass(EditPswActivity.this, EditSecondPswActivity.class);
                   startActivity(intent);
               }else{
                   intent.setClass(EditPswActivity.this, MsgValidateActivity.class);
                   startActivity(intent);
               }
           }
       });
   }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the stored fingerprint switch, which FingerSetActivity may have changed, then
        // refreshes the payment password flag and the limit.
        String fingerStatus=(boolean)SPUtils.getInstance().get("isOpenFingerCheck",false)?"已开启":"未开启";
        isOpenFinger.setText(fingerStatus);
        isEx();
        loadData();
    }

    private void loadData() {
        Request.getInstance().getFreePswList(this, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                T.showToast(Constant.NET_BREAK);
            }

            @Override
            public void onSuccess(String json, int flag, String msg) throws JSONException, IOException {
                // Non-zero flags leave both labels as they were. A limit of 0 means the feature is
                // off.
                if (flag ==0) {
                    JSONObject jsonObject=new JSONObject(json);
                    double data = jsonObject.getDouble("data") ;
                    if(data==0)
                    {
                        openPswFree.setText("未开启");
                        psw_free_text.setText("您尚未开通免密功能");
                    }else{
                        // The limit is a double, so 200 shows as "≤200.0元/笔".
                        psw_free_text.setText("支付金额≤"+data+   "元/笔时无需输入密码");
                        openPswFree.setText("已开启");
                    }
                }

            }
        });

    }

    private void initData() {
        // Fingerprint APIs exist only from API 23. The row is made visible only if hardware
        // exists, the keyguard is secure and a fingerprint is enrolled; any failed check returns
        // early.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            KeyguardManager keyguardManager = EditPswActivity.this.getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager=EditPswActivity.this.getSystemService(FingerprintManager.class);
            if(fingerprintManager==null){
                return;
            }
            if (!fingerprintManager.isHardwareDetected()) {
                return;
            } else if (!keyguardManager.isKeyguardSecure()) {
              return;
            }
            else if (!fingerprintManager.hasEnrolledFingerprints()) {
                return;
            } else {
                fingerBox.setVisibility(View.VISIBLE);
                // Seeds the key with false on first use, so this and later reads of
                // isOpenFingerCheck find a stored boolean.
                if(!SPUtils.getInstance().contains("isOpenFingerCheck"))
                {
                    SPUtils.getInstance().put("isOpenFingerCheck",false);
                }


                String fingerStatus=(boolean)SPUtils.getInstance().get("isOpenFingerCheck",false)?"已开启":"未开启";
                isOpenFinger.setText(fingerStatus);
            }

        }
    }

    private void initView() {
        psw_free_text=(TextView)findViewById(R.id.psw_free_text);
        pswFreeBox=(RelativeLayout)findViewById(R.id.pswFreeBox);
        openPswFree=(TextView)findViewById(R.id.openPswFree);
        isOpenFinger=(TextView)findViewById(R.id.isOpenFinger);
        fingerBox=(RelativeLayout)findViewById(R.id.fingerBox);
        loginTitle=(RelativeLayout)findViewById(R.id.login_title);
        close =(ImageView) findViewById(R.id.close_x);
        line =(View) findViewById(R.id.line);

        payPswBox=(RelativeLayout)findViewById(R.id.payPswBox);
        accountPswBox=(RelativeLayout)findViewById(R.id.accountPswBox);

    }

    public void isEx(){

        // A failed request is ignored, so isExSecondPsw keeps its previous value. The response's
        // flag is not checked before reading data.
        Request.getInstance().isExistsSecondsPayPsw(this, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String json, int flag, String msg) throws JSONException, IOException {
                JSONObject jsonObject = new JSONObject(json);
                isExSecondPsw = jsonObject.getBoolean("data");

            }
        });
    }
}
