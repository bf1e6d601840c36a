/*
 * Runs a three-step change of the six-digit payment password, relaunching this same activity for
 * each step and choosing the step from the "states" extra. Step 0 has the server check the old
 * password, step 1 takes the new password, and step 2 takes it again, compares the two entries and
 * submits the change. Steps share no fields: each one passes what it has collected (oldPsw, then
 * newPsw) forward in intent extras to the next instance. Every instance registers itself with
 * ActivityManager's screen manager in onCreate, and a successful change calls popAllActivity on
 * that same manager. The submit button is enabled only while the field holds exactly six
 * characters.
 */
package com.torlador.app.view.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.T;

import java.io.IOException;

import org.json.JSONException;

public class EditSecondPswActivity extends AppCompatActivity {

    /**
     * forgetPsw offers the SMS route to a reset, and it stays visible only in step 0.
     */
    TextView word, forgetPsw;
    private RelativeLayout loginTitle;
    private ImageView loginClose;
    private View line;
    private LinearLayout textWordbox;
    private View line2;
    private EditText passwordview;
    private Button findResetBtn;
    /**
     * Holds the old password: step 0 sets it after the server accepts it, and step 1 sets it from
     * its launching intent.
     */
    String oldPsw;
    /**
     * Latest length of the input, updated by the text watcher on every change.
     */
    int len = 0;
    /**
     * Current step (0, 1 or 2) taken from the launching intent, or -1 when the extra is absent.
     */
    int states;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_second_psw);
        //统一修改状态栏颜色
        StatusBarCompat.setStatusBarColor(this,Color.parseColor("#ffffff"),true);

        ActivityManager.getScreenManager().pushActivity(this);
        // initView must run first, because initData and initBind both use the views it looks up.
        initView();
        initData();
        initBind();

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // With the default -1 no case below matches, so the hint is left unchanged and the submit
        // button's switch does nothing.
        states = getIntent().getIntExtra("states",-1);
        switch (states){
            case 0:{
                SpannableString s = new SpannableString("请输入原密码!");
                passwordview.setHint( new SpannedString(s));
                break;
            }
            case 1:{
                // Steps 1 and 2 hide the forgotten-password link, because the old password has
                // already been checked by then.
                forgetPsw.setVisibility(View.GONE);
                SpannableString s = new SpannableString("请输入新密码!");
                passwordview.setHint( new SpannedString(s));
                break;
            }
            case 2:{
                forgetPsw.setVisibility(View.GONE);
                // Only the last step relabels the button, since its press submits the change
                // instead of moving to another screen.
                findResetBtn.setText("确定");
                SpannableString s = new SpannableString("请再次输入新密码!");
                passwordview.setHint( new SpannedString(s));
                break;
            }
        }
    }

    /**
     * 绑定事件
     */
    private void initBind() {
        //进入短信验证获取验证码修改支付密码页面
        forgetPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(EditSecondPswActivity.this,MsgValidateActivity.class);
                startActivity(intent);
            }
        });
        //关闭当前页面
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //通过验证后修改支付密码
        findResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String psw = String.valueOf(passwordview.getText());
                // Input shorter than six characters is rejected with a toast before any step runs.
                if(psw.length() < 6){
                    T.showToast("请输入6位数密码");
                }else{
                    switch (states){
                        case 0:{ //校验原密码
                            // The server callback reports the outcome through status, and msg
                            // carries the text to show on failure.
                            Request.getInstance().validateSecondsPsw(EditSecondPswActivity.this, psw, new CommonCallback() {
                                @Override
                                public void onSuccess(String result, int status, String msg) throws JSONException, IOException {

                                    Log.e("修改支付密码",result);
                                    // Status 0 means the old password was accepted. A new step-1
                                    // instance is then started with the old password, and this
                                    // screen stays underneath it.
                                    if(status == 0){ //校验成功，进入输入新密码页面
                                        oldPsw = psw;
                                        Intent intent = new Intent();
                                        intent.putExtra("states",1);
                                        intent.putExtra("oldPsw",oldPsw);
                                        intent.setClass(EditSecondPswActivity.this, EditSecondPswActivity.class);
                                        startActivity(intent);
                                    }else {
                                        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        // Clearing the field fires the text watcher with length 0,
                                        // which disables the button again.
                                        passwordview.setText("");
                                    }
                                }

                                @Override
                                public void onError(Exception e) throws IOException, JSONException {
                                    T.showToast("网络异常，请稍后重试");
                                }
                            });
                            break;
                        }
                        case 1:{ //输入一次新密码
                            // This instance was started by step 0, so the old password comes from
                            // its intent, and the text just typed becomes newPsw for step 2.
                            oldPsw = getIntent().getStringExtra("oldPsw");
                            Intent intent = new Intent();
                            intent.putExtra("states",2);
                            intent.putExtra("oldPsw",oldPsw);
                            intent.putExtra("newPsw",psw);
                            intent.setClass(EditSecondPswActivity.this, EditSecondPswActivity.class);
                            startActivity(intent);
                            break;
                        }
                        case 2:{ //输入二次新密码，并进行接口的验证
                            // Both values come from the intent that step 1 built, so step 2 holds
                            // the first new entry, the old password and the current entry.
                            String newPsw = getIntent().getStringExtra("newPsw");
                            String oldPsw = getIntent().getStringExtra("oldPsw");
                            // The second entry must match the first exactly. Otherwise nothing is
                            // sent and only a mismatch toast is shown.
                            if(newPsw.equals(psw)){
                                // The server gets the old password from step 0 and the confirmed
                                // new one.
                                Request.getInstance().changeSecondsPsw(EditSecondPswActivity.this, oldPsw, psw, new CommonCallback() {
                                    @Override
                                    public void onSuccess(String result, int status, final String msg) throws JSONException, IOException {
                                        // The server's msg is shown whatever the outcome, and the
                                        // status only decides what happens next.
                                        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        // A nonzero status clears the field so the new password
                                        // can be typed again. Status 0 calls popAllActivity on the
                                        // screen manager that every step registered with.
                                        if(status != 0){
                                            passwordview.setText("");
                                        }else{
                                            ActivityManager.getScreenManager().popAllActivity();
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) throws IOException, JSONException {
                                        T.showToast("网络异常，请稍后重试");
                                    }
                                });
                            }else{
                                Toast toast = Toast.makeText(getApplicationContext(), "两次输入的新密码不一样", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            break;
                        }
                    }

                }
            }
        });

        //密码输满6位后按钮才可点击
        passwordview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                len = s.length();
                // Only exactly six characters enable the button. For example, a length of 5
                // disables it, 6 enables it, and a seventh character disables it again.
                if(len == 6){
                    findResetBtn.setBackgroundResource(R.drawable.login_btn);
                    findResetBtn.setEnabled(true);
                }else{
                    findResetBtn.setBackgroundResource(R.drawable.login_btn_un);
                    findResetBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        word = (TextView)findViewById(R.id.word);
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        // This id comes from the R class of a different package than the other views.
        line = (View) findViewById(com.vector.update_app.R.id.line);
        textWordbox = (LinearLayout) findViewById(R.id.textWordbox);
        line2 = (View) findViewById(R.id.line2);
        passwordview = (EditText) findViewById(R.id.passwordview);
        findResetBtn = (Button) findViewById(R.id.find_reset_btn);
        forgetPsw = (TextView)findViewById(R.id.forgetPsw);
    }
}
