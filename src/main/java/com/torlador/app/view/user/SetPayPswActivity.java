/*
 * First of two screens for setting a six-digit payment password: it takes the first entry and
 * passes it on for confirmation. The button is enabled only while the field holds exactly six
 * characters. Pressing it starts SetPayPswActivity2 with three extras: the entry as pswOnce, this
 * screen's incoming validateCode extra as smscode, and the isConfirmOrder flag unchanged. The
 * activity registers itself with the ActivityManager screen stack, and SetPayPswActivity2 calls
 * popAllActivity on that stack after a successful save.
 */
package com.torlador.app.view.user;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.torlador.app.R;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.T;

public class SetPayPswActivity extends AppCompatActivity {
    private ImageView loginClose;
    private RelativeLayout loginTitle;
    private View line;
    private LinearLayout textWordbox;
    private View line2;
    private EditText passwordview;
    private Button findResetBtn;
    int len = 0;
    TextView forgetPsw;
    boolean isConfirmOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_psw);
        // Defaults to false when the extra is absent. It is only forwarded to the next screen and
        // is not otherwise read here.
        isConfirmOrder = getIntent().getBooleanExtra("isConfirmOrder", false);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        ActivityManager.getScreenManager().pushActivity(this);
        // initView must run before initBind, because initBind attaches listeners to the views that
        // initView looks up; reversing the order would throw a NullPointerException.
        initView();
        initBind();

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

                // Read from this activity's own intent at click time. It is null when the caller
                // supplied no validateCode, and it is then forwarded as a null smscode.
                String sms = getIntent().getStringExtra("validateCode");
                String psw = String.valueOf(passwordview.getText());
                // The watcher below already disables the button unless the length is exactly 6, so
                // this check only guards a click with fewer characters; five digits, for example,
                // shows the toast and stays on this screen.
                if(psw.length()<6){
                    T.showToast("请输入6位数密码");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("pswOnce",psw);
                intent.putExtra("smscode",sms);
                intent.putExtra("isConfirmOrder",isConfirmOrder);
                intent.setClass(SetPayPswActivity.this,SetPayPswActivity2.class);
                startActivity(intent);

            }
        });

        passwordview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Length 6 gives the enabled login_btn background; any other
                // length, such as 5 or 0 after clearing, gives the disabled login_btn_un
                // background.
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

        forgetPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MsgValidateActivity with no extras, so nothing from this screen is carried
                // over, including isConfirmOrder.
                startActivity(new Intent(SetPayPswActivity.this,MsgValidateActivity.class));
            }
        });
    }



    /**
     * Each view is cast to a fixed type, so each id must match the widget class in
     * activity_set_pay_psw or a ClassCastException is thrown at startup.
     */
    private void initView() {
        forgetPsw = (TextView)findViewById(R.id.forgetPsw);
        loginTitle = (RelativeLayout)findViewById(R.id.login_title);
        loginClose = (ImageView)findViewById(R.id.login_close);
        line = (View)findViewById(R.id.line);
        textWordbox = (LinearLayout)findViewById(R.id.textWordbox);
        line2 = (View)findViewById(R.id.line2);
        passwordview = (EditText)findViewById(R.id.passwordview);
        findResetBtn = (Button)findViewById(R.id.find_reset_btn);
    }
}
