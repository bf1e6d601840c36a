/*
 * Verifies the user's current phone number by SMS code before moving on to
 * CertifiedPhoneActivity2. The number comes from SPUtils under "mobilephone" and is shown masked
 * in the prompt. The get-code button asks the server to send a code; once that succeeds, a Timer
 * task calls countDown every second and keeps the button disabled for 60 seconds. The next button
 * sends the typed code to checkOldPhoneCode. The customer-service icon opens ConnectDialog when
 * the help data loaded at start reports online or phone contact, and otherwise places a call after
 * checking permissions.
 */
package com.torlador.app.view.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.ConnectDialog;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.utils.ToastUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CertifiedPhoneActivity extends AppCompatActivity {

    private RelativeLayout loginTitle;
    private ImageView loginClose,kefu;
    private View line;
    private TextView text;
    private EditText input;
    private Button next,getCode;
    /**
     * Phone number from SPUtils, used for the masked prompt and for both code requests.
     */
    private String tel="";
    /**
     * timer and task are shared by the get-code handler, countDown and onDestroy. task is replaced
     * rather than reused, because a TimerTask that has been scheduled or cancelled cannot be
     * scheduled again.
     */
    private Timer timer = new Timer();
    /**
     * Set in onDestroy so that a code response arriving after the screen is gone does not start
     * the countdown.
     */
    private boolean destroyed = false;
    /**
     * Filled by loadConnectData. Both stay false until a successful response arrives, and while
     * they are false a kefu tap goes to the direct-call path.
     */
    private boolean isOnline=false,isPhone=false;
    /**
     * Seconds left in the countdown. It starts at 60, is decremented by countDown on the UI
     * thread, and is reset to 60 by the next get-code tap once it has reached 0.
     */
    private int time = 60;
    /**
     * Initial task. The success handler cancels and replaces it before scheduling, so this
     * instance is never run.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            countDown();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certified_phone);
        ActivityManager.getScreenManager().pushActivity(this);
        tel = (String) SPUtils.getInstance().get("mobilephone","");
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        initView();
        initBind();
        loadConnectData();
        // Masks the middle digits: for 12345678901 the prompt shows 123****8901. A number shorter
        // than 11 characters leaves the layout's own text.
        if (tel != null && tel.length() >= 11) {
            text.setText("请输入"+tel.substring(0,3)+"****"+tel.substring(7,11)+"收到的短信验证码");
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so any late callback sees it, and cancelling both task and timer
        // stops the Timer thread from touching views after destruction.
        destroyed = true;
        task.cancel();
        timer.cancel();
        super.onDestroy();
    }

    private void loadConnectData() {
        Request.getInstance().getKefuData(this, new CommonCallback() {
            @Override
            public void onSuccess(String s, int code, String msg) throws JSONException, IOException {
                Log.e("客服",s);
                if (code == 0) {
                    // Reads the online and phone booleans from the "data" object; a non-zero code
                    // only shows the message and leaves both false.
                    JSONObject jsonObject=new JSONObject(s).getJSONObject("data");
                    isOnline=jsonObject.getBoolean("online");
                    isPhone=jsonObject.getBoolean("phone");
                }else {
                    T.showToast(msg);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    private void initBind() {
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When either contact option is available the dialog takes over and the call path
                // below is skipped.
                if(isOnline||isPhone){
                    new ConnectDialog(CertifiedPhoneActivity.this,isPhone,isOnline).show();
                    return;
                }
                if (ContextCompat.checkSelfPermission(CertifiedPhoneActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(CertifiedPhoneActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    //执行拨打电话操作
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + "0000-12345678"));
                    startActivity(intent);

                } else {
                    Toast.makeText(CertifiedPhoneActivity.this, "请开启权限，否则会导致功能缺失", Toast.LENGTH_SHORT).show();
                    // Asks for both permissions with request code 2. The call itself is placed
                    // only on a later tap made while both permissions are granted.
                    ActivityCompat.requestPermissions(CertifiedPhoneActivity.this,new String[]{Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE},2);
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only while the field holds at least one character, so deleting
                // the last digit disables it again.
                if (String.valueOf(s).equals("")) {
                    next.setBackgroundResource(R.drawable.login_btn_un);
                    next.setEnabled(false);
                } else {
                    next.setBackgroundResource(R.drawable.login_btn);
                    next.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a finished countdown (time 0) the counter is reset to 60 and a fresh task
                // is made, so the next countdown starts from 60 again.
                if (time <= 0) {
                    time = 60;
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            countDown();
                        }
                    };
                }
                Request.getInstance().getOldPhoneCode(CertifiedPhoneActivity.this, tel, new CommonCallback() {
                    @Override
                    public void onSuccess(String s, int code, String msg) throws JSONException, IOException {
                        Log.e("获取验证码",s);
                        if (code == 0) {
                            // Skips starting the timer if the activity was destroyed while the
                            // request was pending.
                            if (destroyed) {
                                return;
                            }
                            // The current task is cancelled and replaced because it cannot be
                            // scheduled a second time; the new task then fires every 1000 ms.
                            task.cancel();
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    countDown();
                                }
                            };
                            timer.schedule(task, time, 1000);
                        }else {
                            ToastUtil.showToast(CertifiedPhoneActivity.this,msg);
                        }
                    }

                    @Override
                    public void onError(Exception e) throws IOException, JSONException {

                    }
                });
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the empty check from the text watcher as a guard before sending the
                // request.
                if(String.valueOf(input.getText()).equals("")){
                    ToastUtil.showToast(CertifiedPhoneActivity.this,"验证码不能为空");
                    return;
                }
                Request.getInstance().checkOldPhoneCode(CertifiedPhoneActivity.this, tel,String.valueOf(input.getText()), new CommonCallback() {
                    @Override
                    public void onSuccess(String s, int code, String msg) throws JSONException, IOException {
                        Log.e("验证验证码",s);
                        if(code == 0){
                            // This screen is not finished here, so it stays on the stack under
                            // CertifiedPhoneActivity2.
                            startActivity(new Intent(CertifiedPhoneActivity.this,CertifiedPhoneActivity2.class));
                        }else {
                            ToastUtil.showToast(CertifiedPhoneActivity.this,msg);
                        }
                    }

                    @Override
                    public void onError(Exception e) throws IOException, JSONException {

                    }
                });
            }
        });
    }
    /**
     * Runs on the Timer thread, so every view change is posted to the UI thread. Each tick shows
     * the remaining seconds; at 0 it cancels the task and re-enables the button. Starting from 60,
     * the first tick shows 59 and the sixtieth tick reaches 0.
     */
    private void countDown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                time--;
                getCode.setText("重新获取(" + String.valueOf(time) + ")");
                getCode.setEnabled(false);
                getCode.setBackgroundResource(R.drawable.login_btn_un);
                if (time <= 0) {
                    task.cancel();
                    getCode.setEnabled(true);
                    getCode.setBackgroundResource(R.drawable.login_btn);
                    getCode.setText("重新获取");
                }
            }
        });
    }


    private void initView() {
        getCode = (Button) findViewById(R.id.getCode);
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        kefu = (ImageView) findViewById(R.id.kefu);
        line = (View) findViewById(R.id.line);
        text = (TextView) findViewById(R.id.text);
        input = (EditText) findViewById(R.id.input);
        next = (Button) findViewById(R.id.next);
    }
}
