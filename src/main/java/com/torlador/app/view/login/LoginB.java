/*
 * Runs a phone-number login screen. Two TextWatchers keep the send button usable only while the
 * phone field has text, and the login button only while both fields have text. The send button
 * checks the number and calls Request.findPsw. On server code 0 it starts a countdown: the shared
 * Timer runs a TimerTask that calls countDown once a second, and countDown moves to the UI thread
 * to update time and the button. Login hides the keyboard, requires the agreement toggle, then
 * passes both fields to LoginUtils.msgLogin; close, one-key and the back key finish with result
 * 101.
 */
package com.torlador.app.view.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.common.LoginUtils;
import com.torlador.app.constant.Constant;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.WxLoginEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.MobileNumberUtils;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.T;
import com.torlador.app.view.order.WebViewActivity;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import rx.functions.Action1;

/**
 *登录界面2
 */
public class LoginB extends RxAppCompatActivity implements View.OnClickListener {
    private ImageView login_close,login_weixin,login_qq,login_alipay;
    private TextView agreemen1,agreemen2,find_psw,reg,login_psw;
    private ImageView login_one_key,chose_btn;
    private RelativeLayout login_title;
    private EditText username,psw;//用户名
    private Button find_get_reg_code;
    private Button login_btn;
    private String usernameVal;
    private int result;
    private String nickname;
    private String sex;
    private String avatarUrl;
    private Loading_view loadingView;
    /**
     * Placeholder so the first successful send has a task to cancel; it is never scheduled itself,
     * because every schedule call below uses a freshly built task.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            countDown();

        }
    } ;
    /**
     * Seconds left on the send button, reset to 60 before each countdown; countDown decrements
     * before showing it, so the label runs 59, 58, down to 0, and a value of 0 or less marks a
     * finished countdown.
     */
    private int time = 60;
    /**
     * One Timer is kept for the life of the activity and cancelled when it is destroyed. Cancelling
     * a task stops only that task, so the timer can run the next one.
     */
    private Timer timer = new Timer();
    /**
     * Agreement toggle, flipped by chose_btn; it starts false, so login is refused until the user
     * ticks it.
     */
    private boolean ischoseAgreement = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loadingView = new Loading_view(LoginB.this, R.style.CustomDialog);
        //将此活动存入栈中
        ActivityManager.getScreenManager().pushActivity(LoginB.this);
        initView();
        eventBind();

        // The true flag is StatusBarCompat's light-status-bar option, giving dark status-bar icons
        // on the white bar.
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"),true);
        //订阅微信登录事件
        RxBus.Companion.getDefault().toObservable(WxLoginEvent.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                WxLoginEvent event = (WxLoginEvent)o;
                // Only code 2 is handled here, as a failure toast; other codes are ignored by this
                // screen.
                if (event.getCode() == 2){
                    Toast.makeText(getApplicationContext(),"微信认证失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Reads both fields from the views rather than the callback arguments, because the login
        // button depends on the other field too; for example, phone field "1" with an empty second
        // field enables the send button but keeps login disabled.
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String usernameVal = username.getText().toString();//用户名
                String pswval = psw.getText().toString();
                if (usernameVal.equals("")){
                    find_get_reg_code.setEnabled(false);
                    find_get_reg_code.setBackgroundResource(R.drawable.login_btn_un);
                }else {
                    find_get_reg_code.setEnabled(true);
                    find_get_reg_code.setBackgroundResource(R.drawable.login_btn);
                }
                if (usernameVal.equals("")||pswval.equals("")){
                    login_btn.setEnabled(false);
                    login_btn.setBackgroundResource(R.drawable.login_btn_un);
                }else {
                    login_btn.setEnabled(true);
                    login_btn.setBackgroundResource(R.drawable.login_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Touches only the login button, since the send button depends on the phone field alone.
        psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String usernameVal = username.getText().toString();//用户名
                String pswval = psw.getText().toString();
                if (usernameVal.equals("")||pswval.equals("")){
                    login_btn.setEnabled(false);
                    login_btn.setBackgroundResource(R.drawable.login_btn_un);
                }else {
                    login_btn.setEnabled(true);
                    login_btn.setBackgroundResource(R.drawable.login_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Routes every tappable view to onClick, which switches on the view id; it must run after
     * initView has filled these fields.
     */
    private void eventBind() {
        chose_btn.setOnClickListener(this);
        agreemen1.setOnClickListener(this);
        agreemen2.setOnClickListener(this);
        login_close.setOnClickListener(this);
        login_weixin.setOnClickListener(this);
        login_qq.setOnClickListener(this);
        login_alipay.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        find_psw.setOnClickListener(this);
        reg.setOnClickListener(this);
        login_one_key.setOnClickListener(this);
        find_get_reg_code.setOnClickListener(this);
        login_psw.setOnClickListener(this);
    }

    /**
     * agreemen2 is bound to R.id.agreement2, which is the id that onClick matches for it.
     */
    private void initView() {
        login_psw = findViewById(R.id.login_psw);
        chose_btn = findViewById(R.id.chose_btn);
        agreemen1 = findViewById(R.id.agreemen1);
        agreemen2 = findViewById(R.id.agreement2);
        login_title = findViewById(R.id.login_title);
        login_one_key = findViewById(R.id.login_one_key);
        login_close = findViewById(R.id.login_close);
        login_weixin = findViewById(R.id.login_weixin);
        login_qq = findViewById(R.id.login_qq);
        login_alipay = findViewById(R.id.login_alipay);
        login_btn = findViewById(R.id.login_btn);
        username = findViewById(R.id.username);//用户名
        psw = findViewById(R.id.psw);
        find_psw = findViewById(R.id.login_find);
        reg = findViewById(R.id.login_reg);
        find_get_reg_code = findViewById(R.id.find_get_reg_code);

    }
    //计时器
    private void countDown() {
        // Called on the Timer's background thread once a second; runOnUiThread moves the counter
        // and button changes to the main thread, where views must be changed.
        LoginB.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                time--;
                find_get_reg_code.setText("已发送(" + time + ")");
                find_get_reg_code.setEnabled(false);
                find_get_reg_code.setBackgroundResource(R.drawable.login_btn_un);
                // After the 60th tick time is 0, so the task is cancelled, no more ticks arrive,
                // and the button is enabled again with the retry label, while the Timer stays
                // alive for the next send.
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.chose_btn:
                // Each tap flips the flag; the image shows icon_ychoose when agreed and
                // icon_choose when not.
                ischoseAgreement = !ischoseAgreement;
                if (ischoseAgreement){
                    chose_btn.setImageResource(R.drawable.icon_ychoose);
                }else {
                    chose_btn.setImageResource(R.drawable.icon_choose);
                }
                break;
            case R.id.agreemen1:
                //用户协议
                Intent intent = new Intent();
                // The URL is Constant.M_BASE plus the agreement route, passed to WebViewActivity
                // in the "url" extra; both agreement links open the same page.
                intent.putExtra("url", Constant.M_BASE +"index.html#/about/agreement");
                intent.setClass(this, WebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.agreement2:
                //用户协议
                Intent intent2 = new Intent();
                intent2.putExtra("url", Constant.M_BASE +"index.html#/about/agreement");
                intent2.setClass(this, WebViewActivity.class);
                startActivity(intent2);
                break;
            case R.id.login_close:
                // The one-key button and the back key return the same result code 101, so the
                // caller sees one result for all three exits.
                setResult(101);//发送标志
                finish();
                break;
            case R.id.login_weixin:
                LoginUtils.getInstance().wxLogin();
                break;
            case R.id.login_qq:
                LoginUtils.getInstance().wxLogin();
                break;
            case R.id.login_alipay:
                LoginUtils.getInstance().aLiLogin(1);
                break;
            case R.id.login_one_key:
                setResult(101);//发送标志
                finish();
                break;
            case R.id.login_btn:
                // The keyboard is hidden only when the input method is active and a focused view
                // still has a window token; the two null checks keep hideSoftInputFromWindow from
                // receiving null.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()&&getCurrentFocus()!=null){
                    if (getCurrentFocus().getWindowToken()!=null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // The agreement check comes after the keyboard is hidden but before any field is
                // read, so a refused login sends nothing.
                if (!ischoseAgreement){
                    T.showToast("请同意服务协议和隐私政策");
                    return;
                }
                String usernameText = username.getText().toString();
                String pswvel = psw.getText().toString();
                // No format check is done here; the watchers are what keep this button enabled
                // only while both fields have text.
                LoginUtils.getInstance().msgLogin(this,usernameText,pswvel);
                break;
            case R.id.login_find:
                // Find-password, register and account-login screens open on top of this one
                // without finishing it, so back returns here.
                Intent intent1 = new Intent();
                intent1.setClass(this,FindPsw.class);
                startActivity(intent1);
                break;
            case R.id.login_reg:
                Intent intent3 = new Intent();
                intent3.setClass(this,Registera.class);
                startActivity(intent3);
                break;
            case R.id.login_psw:
                Intent intent4 = new Intent();
                intent4.setClass(this,AccountLogin.class);
                startActivity(intent4);
                break;
            case R.id.find_get_reg_code:
                //获取验证码
                if (time <= 0) {
                    // Reached only after a countdown has finished: time and the task are renewed,
                    // since a cancelled TimerTask cannot be scheduled again, while a running
                    // countdown is left alone until the server answers.
                    time = 60;
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            countDown();

                        }
                    };
                }
                usernameVal = username.getText().toString();
                // Only numbers accepted by MobileNumberUtils.isMobileNO are sent; otherwise a
                // toast is shown and no request or countdown starts.
                if (!MobileNumberUtils.isMobileNO(usernameVal)) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }else {
                    Request.getInstance().findPsw(this, usernameVal, new CommonCallback() {
                        @Override
                        public void onSuccess(String data, int code, String msg) throws JSONException, IOException {
                            // For a non-zero code the server's own message is shown, and the
                            // button and timer stay as they were.
                            if (code != 0) {
                                Toast.makeText(LoginB.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                // The countdown starts only when the server reports success (code
                                // 0). The first tick waits time milliseconds and then repeats
                                // every 1000 ms.
                                // A running countdown is stopped and replaced, because a task can be scheduled only once.
                                task.cancel();
                                time = 60;
                                task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        countDown();

                                    }
                                };
                                try {
                                    timer.schedule(task, time, 1000);
                                } catch (IllegalStateException e) {
                                    // The timer is cancelled once the screen is destroyed.
                                }
                                Toast.makeText(LoginB.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Exception e) throws IOException, JSONException {
                            // A network failure only shows a toast and starts no countdown for
                            // this attempt.
                            Toast.makeText(LoginB.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;



        }

    }


    @Override
    protected void onDestroy() {
        // Cancelling the Timer drops its pending ticks, so countDown cannot touch views after
        // destroy; any later schedule call throws IllegalStateException, which the send callback
        // catches.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is handled here without calling super, ending the screen with result 101 like the
        // close button.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setResult(101);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
