/*
 * Runs the first registration step: phone number, code request and agreement. The send button
 * calls Request.getRegCode for a non-empty phone and, on server code 0, starts a Timer-driven
 * 60-second countdown like LoginB's, with countDown updating the button on the UI thread. The next
 * button is enabled only while both the phone and code fields have text. When it is pressed, it
 * checks phone format, the agreement toggle and the code, then asks the server through
 * checkRegCode. Result 0 opens Registerc with the code and phone in a Bundle, and onDestroy
 * cancels the Timer.
 */
package com.torlador.app.view.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.MobileNumberUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.order.WebViewActivity;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class Registera extends AppCompatActivity implements View.OnClickListener {
    TextView user_agree;

    private EditText username;//用户名
    private ImageView login_close;
    private Button find_get_reg_code;
    private EditText find_reg_code;
    private Button reg_a_btn;//下一步按钮
    private ImageView isAgree;
    /**
     * Agreement toggle flipped by isAgree; it starts false, and only the next button checks it, so
     * a code can be requested without agreeing.
     */
    boolean isSelect = false;
    private String telphone;//手机号
    /**
     * Kept for the activity's lifetime; each countdown is a new TimerTask on it, and onDestroy
     * cancels it.
     */
    private Timer timer = new Timer();//定时器
    /**
     * Placeholder so the first successful request has a task to cancel; it is never scheduled,
     * because the success branch schedules a new task.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            countDown();

        }
    };
    /**
     * Seconds left; countDown decrements before showing it, so the label reads 59 down to 0, and 0
     * or less marks a finished countdown.
     */
    private int time = 60;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registera);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        initView();
        eventBind();
    }

    /**
     * Must run after initView; the send button gets its own listener here, so onClick has no case
     * for it.
     */
    private void eventBind() {
        login_close.setOnClickListener(this);
        reg_a_btn.setOnClickListener(this);
        user_agree.setOnClickListener(this);
        isAgree.setOnClickListener(this);
        //手机号和验证码的监听
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers read the two fields directly and apply one rule: next is enabled
                // only when neither is empty, so a typed phone with an empty code keeps it
                // disabled.
                String regCode = String.valueOf(find_reg_code.getText());//验证码
                String phone = String.valueOf(username.getText());//手机号
                if (regCode.equals("")||phone.equals("")){
                    reg_a_btn.setBackgroundResource(R.drawable.login_btn_un);
                    reg_a_btn.setEnabled(false);
                }else {
                    reg_a_btn.setBackgroundResource(R.drawable.login_btn);
                    reg_a_btn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //获取验证码
        find_get_reg_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = String.valueOf(username.getText());//手机号
                // Only emptiness is checked before sending; the isMobileNO format check runs when
                // the next button is pressed.
                if (phone.equals("")){//判空
                    Toast.makeText(Registera.this,"手机号不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    // After a finished countdown, time and the task are renewed, since a cancelled
                    // TimerTask cannot be scheduled again; a running countdown is left alone until
                    // the server answers.
                    if (time <= 0) {
                        time = 60;
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                countDown();
                            }
                        };
                    }
                    Request.getInstance().getRegCode(Registera.this,phone, new CommonCallback() {
                        @Override
                        public void onSuccess(String data, int code, String msg) throws JSONException, IOException {
                            // A non-zero code shows the server's message and starts no countdown.
                            if (code != 0){
                                Toast.makeText(Registera.this,msg,Toast.LENGTH_SHORT).show();
                            }else {
                                // Any running countdown is stopped and replaced, because a
                                // TimerTask can be scheduled only once.
                                task.cancel();
                                time = 60;
                                task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        countDown();
                                    }
                                };
                                try {
                                    // The first tick comes after time milliseconds (60 ms), then
                                    // one every 1000 ms, so the labels 59 to 0 take about 59
                                    // seconds and the 60th tick re-enables the button.
                                    timer.schedule(task, time, 1000);
                                } catch (IllegalStateException e) {
                                    // 页面已销毁，定时器已取消
                                }
                                Toast.makeText(Registera.this,"验证码发送成功",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Exception e) throws IOException, JSONException {
                            // On network failure only a toast is shown; no countdown starts.
                            Toast.makeText(Registera.this,"网络异常，请重试",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        //监听验证码输入
        find_reg_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String regCode = String.valueOf(find_reg_code.getText());//验证码
                String phone = String.valueOf(username.getText());//手机号
                if (regCode.equals("")||phone.equals("")){
                    reg_a_btn.setBackgroundResource(R.drawable.login_btn_un);
                    reg_a_btn.setEnabled(false);
                }else {
                    reg_a_btn.setBackgroundResource(R.drawable.login_btn);
                    reg_a_btn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //计时器
    private void countDown() {
        // Runs on the Timer thread once a second; runOnUiThread moves the counter and button
        // changes to the main thread, where views must be changed.
        Registera.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                time--;
                find_get_reg_code.setText("已发送(" + time + ")");
                find_get_reg_code.setEnabled(false);
                find_get_reg_code.setBackgroundResource(R.drawable.login_btn_un);
                // At 0 the task is cancelled so the ticks stop, while the Timer stays usable for
                // the next request.
                if (time <= 0) {
                    task.cancel();
                    find_get_reg_code.setEnabled(true);
                    find_get_reg_code.setText("重新获取");
                    find_get_reg_code.setBackgroundResource(R.drawable.login_btn);
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Cancelling drops pending ticks so countDown cannot run after destroy; a later schedule
        // call throws IllegalStateException, which the send callback catches.
        timer.cancel();
        super.onDestroy();
    }

    private void initView() {
        find_get_reg_code = findViewById(R.id.find_get_reg_code);
        find_reg_code = findViewById(R.id.find_reg_code);
        isAgree = findViewById(R.id.isAgree);
        user_agree = findViewById(R.id.user_agree);
        login_close = findViewById(R.id.login_close);
        reg_a_btn = findViewById(R.id.reg_a_btn);
        username = findViewById(R.id.username);//用户名
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.isAgree:
                // Both branches flip isSelect; the image shows the new state, with icon_ychoose
                // when agreed.
                if (isSelect){
                    isAgree.setImageResource(R.drawable.icon_choose);
                    isSelect = !isSelect;
                }else {
                    isAgree.setImageResource(R.drawable.icon_ychoose);
                    isSelect = !isSelect;
                }
                break;
            case R.id.user_agree:
                //用户协议
                Intent intent = new Intent();
                intent.putExtra("url", Constant.M_BASE +"index.html#/about/agreement");
                intent.setClass(this, WebViewActivity.class);
                startActivity(intent);

                break;
            case R.id.login_close:
                finish();
                break;
            // Checks run in order: phone format, agreement, non-empty code, then the server check;
            // each failure stops with a toast and sends nothing.
            case R.id.reg_a_btn:
                telphone = username.getText().toString();
                //校验手机号格式
                if (!MobileNumberUtils.isMobileNO(telphone)) {
                    Toast.makeText(this, "请输入正确的账号格式", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isSelect) {
                        Toast.makeText(this, "请同意用户服务协议", Toast.LENGTH_SHORT).show();
                    } else {
                        // Final copies let the callback pass on to the next screen the exact
                        // values that were sent to checkRegCode.
                        final String code = find_reg_code.getText().toString();
                        final String telephone = username.getText().toString();
                        if (code.equals("")) {
                            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            //下一步
                            //判断验证码是否正确
                            Request.getInstance().checkRegCode(this, telephone, code, new CommonCallback() {
                                @Override
                                public void onSuccess(String data, int resultCode, String msg) throws JSONException, IOException {
                                    // Only result 0 opens Registerc, with the code under
                                    // "reg_code" and the phone under "telephone"; this screen is
                                    // not finished, so back returns here.
                                    if (resultCode == 0) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("reg_code", code);
                                        bundle.putString("telephone", telephone);
                                        //传递信息
                                        intent.putExtras(bundle);
                                        intent.setClass(Registera.this, Registerc.class);
                                        startActivity(intent);
                                    } else {
                                        // Any other result shows the server's message through
                                        // T.showToast.
                                        T.showToast(msg);
                                    }

                                }

                                @Override
                                public void onError(Exception e) throws IOException, JSONException {

                                }
                            });
                        }
                    }
                }
                break;
        }
    }
}
