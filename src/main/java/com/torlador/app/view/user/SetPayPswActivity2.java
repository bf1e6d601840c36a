/*
 * Second payment-password screen: it asks for the six-digit password again, checks it against the
 * first entry, and sends it to the server together with the SMS code. Both values come from the
 * pswOnce and smscode extras set by SetPayPswActivity. As on the first screen, the button is
 * enabled only at exactly six characters. When the response has code 0 and isConfirmOrder is set,
 * it posts two RxBus events. On code 0 it then pops every activity registered with
 * ActivityManager, which closes both password screens together.
 */
package com.torlador.app.view.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.SetSecondPswEvent;
import com.torlador.app.event.SetSwitchEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.Str2MD5;
import com.torlador.app.utils.T;

import java.io.IOException;

import org.json.JSONException;

public class SetPayPswActivity2 extends RxAppCompatActivity {
    private ImageView loginClose;
    private RelativeLayout loginTitle;
    private View line;
    private LinearLayout textWordbox;
    private View line2;
    private EditText passwordview;
    private Button findResetBtn;
    int len = 0;
    boolean isConfirmOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_psw2);
        isConfirmOrder = getIntent().getBooleanExtra("isConfirmOrder", false);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        ActivityManager.getScreenManager().pushActivity(this);
        initView();
        initBind();

        // Runs after initView so that passwordview is already bound. Requesting the keyboard here
        // lets the user type the confirmation without tapping the field first.
        InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(passwordview,0);

    }

    private void initBind() {
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both extras are read at click time. pswOnce must be non-null, because equals is
                // called on it below.
                String smscode = getIntent().getStringExtra("smscode");
                String pswOnce = getIntent().getStringExtra("pswOnce");
                final String psw = String.valueOf(passwordview.getText());
                if(passwordview.getText().length()<6){
                    T.showToast("请输入6位数密码");
                    return;
                }
                // Compared as plain strings after the length check. For example, 123456 against
                // 123465 shows the mismatch toast and sends no request.
                if(!pswOnce.equals(psw)){
                    T.showToast("两次密码不相同");
                    return;
                }

                // The plain password is sent together with the SMS code. In this file, only the
                // RxBus event below carries the password's MD5 form.
                Request.getInstance().msgValidate(SetPayPswActivity2.this, smscode, psw, new CommonCallback() {
                    @Override
                    public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                        // The server message is shown centred for every response before the code
                        // is checked. A non-zero code still shows its text and leaves the screen
                        // open for another try.
                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        if(code==0){
                            // Only for a flow started from order confirmation: SetSecondPswEvent
                            // carries the MD5 of the password, SetSwitchEvent follows, and both
                            // are posted before the activity stack is popped.
                            if(isConfirmOrder){

                                RxBus.Companion.getDefault().post(new SetSecondPswEvent(Str2MD5.md5(psw)));
                                RxBus.Companion.getDefault().post(new SetSwitchEvent());
                            }

                            // Reached only for code 0; any other code keeps the user on this
                            // screen.
                            ActivityManager.getScreenManager().popAllActivity();
                        }
                    }

                    @Override
                    public void onError(Exception e) throws IOException, JSONException {
                        // The entered text is not cleared, so after a network failure the user can
                        // press the button again with the same input.
                        T.showToast("网络异常，请稍后重试");
                    }
                });
            }
        });

        passwordview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the first screen: exactly six characters enables the button, and
                // any other length disables it.
                len = s.length();
                if(len ==6){
                    findResetBtn.setBackgroundResource(R.drawable.login_btn);
                    findResetBtn.setEnabled(true);


                }
                else{
                    findResetBtn.setBackgroundResource(R.drawable.login_btn_un);
                    findResetBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });
    }



    private void initView() {
        loginTitle = (RelativeLayout)findViewById(R.id.login_title);
        loginClose = (ImageView)findViewById(R.id.login_close);
        line = (View)findViewById(R.id.line);
        textWordbox = (LinearLayout)findViewById(R.id.textWordbox);
        line2 = (View)findViewById(R.id.line2);
        passwordview = (EditText)findViewById(R.id.passwordview);
        findResetBtn = (Button)findViewById(R.id.find_reset_btn);
    }
}
