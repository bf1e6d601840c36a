/*
 * Binds a gift card from a number and password typed by the user; the number can also be filled by
 * scanning a code with lib_zxing's CaptureActivity. Scanning first checks the camera permission
 * and asks for it if needed, then opens the scanner when the permission is granted. Other buttons
 * open MyCardsActivity or a rules page in CardCommonWebViewActivity. Binding goes through
 * Request.bindGiftCard, and the screen closes only on code 0.
 */
package com.torlador.app.view.user;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.T;

import java.io.IOException;

import org.json.JSONException;

public class BindCardActivity extends AppCompatActivity{

    private RelativeLayout loginTitle;
    private ImageView loginClose;
    private View line;
    private LinearLayout inputBox;
    private EditText cardNum;
    private EditText cardPassword;
    private Button bindBtn;
    /**
     * Request code for starting the scanner; its result arrives in onActivityResult under this
     * code.
     */
    private static final int REQUEST_QRCODE = 0x01;
    /**
     * Used as the request code when asking for the camera permission.
     */
    private static final int REQUEST_QRCODE_AGAIN = 0x02;
    private TextView see;
    private ImageView scan;
    private TextView rule;
    private LinearLayout http;

    @Override
        protected void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bind_card);
            initView();
            initBind();

    }
    //绑定事件
    private void initBind() {
                loginClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                bindBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exchangeCard();
                    }
                });
                see.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // MyCardsActivity receives "orderid" as the string "-1".
                        intent.putExtra("orderid","-1");
                        intent.setClass(BindCardActivity.this,MyCardsActivity.class);
                        startActivity(intent);
                    }
                });
                rule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("url","https://m.giftshop.example/html/giftcard/index.html");
                        // The rules page opens in the web view activity through its "url" extra.
                        intent.setClass(BindCardActivity.this,CardCommonWebViewActivity.class);
                        startActivity(intent);
                    }
                });
                //扫码
         scan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cameraPermissions();
                    }
                });
            }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doOpenCamera();
        } else {
            T.showToast("开启权限后正常使用该功能");
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_QRCODE:
                // A missing result Intent or missing extras leaves the card number unchanged.
                if (data != null) {
                    // 处理扫描结果（在界面上显示）
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    // Only a successful scan writes the decoded text into the number field; the
                    // password still has to be typed.
                    if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                        String result = bundle.getString(CodeUtils.RESULT_STRING);
                        cardNum.setText(result);
                    }
                }
                break;
            case REQUEST_QRCODE_AGAIN:
                // Starting the scanner here depends on an activity result arriving with code 2.
                doOpenCamera();
                break;
        }
    }

    //打开扫码界面
    private void doOpenCamera() {
        Intent intent = new Intent(BindCardActivity.this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_QRCODE);
    }
    //调用扫码
    @TargetApi(Build.VERSION_CODES.M)
    private void cameraPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_QRCODE_AGAIN);
        } else {
            doOpenCamera();
        }
    }
    //兑换卡接口
    private void exchangeCard() {
        // String.valueOf turns the Editable text into a String; the check below rejects only
        // exactly empty text, so spaces alone pass.
        String card_num = String.valueOf(cardNum.getText());
        String card_password = String.valueOf(cardPassword.getText());
        if (card_num.equals("") || card_password.equals("")){
            T.showToast("卡号和卡密不能为空");
        }else {
            Request.getInstance().bindGiftCard(BindCardActivity.this, card_num, card_password, new CommonCallback() {
                @Override
                public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                    // The server's text is shown whether binding succeeded or not. The screen
                    // closes only when code is 0.
                    T.showToast(msg);
                    if (code == 0){
                        finish();
                    }
                }

                @Override
                public void onError(Exception e) throws IOException, JSONException {
                    // Network failures show a fixed message and leave the screen open so the user
                    // can try again.
                    T.showToast("网络异常，请稍后重试");
                }
            });
        }

    }
    //初始化控件
    private void  initView(){
        rule = findViewById(R.id.rule);
        see = findViewById(R.id.see);
        loginTitle = findViewById(R.id.login_title);
        loginClose = findViewById(R.id.login_close);
        line = findViewById(com.vector.update_app.R.id.line);
        inputBox = findViewById(R.id.input_box);
        cardNum = findViewById(R.id.card_num);
        scan = findViewById(R.id.scan);
        cardPassword = findViewById(R.id.card_password);
        http = findViewById(R.id.http);
        bindBtn = findViewById(R.id.bind_btn);

    }
}
