/*
 * Turns fingerprint payment on or off, using the boolean stored under "isOpenFingerCheck" in
 * SPUtils. The flag is read once when the instance is created, and the button's label, colour and
 * action all depend on it. When the flag is on, the button writes false, shows a toast and closes
 * the screen. When it is off, the button opens SetFingerPayDialog and leaves the screen open. The
 * agreement link opens the payment agreement page in ActiveActivity.
 */
package com.torlador.app.view.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlador.app.R;
import com.torlador.app.customView.dialog.SetFingerPayDialog;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.active.ActiveActivity;

public class FingerSetActivity extends AppCompatActivity {

    TextView agreement;
    ImageView login_close;
    Button open;

    /**
     * This field initializer runs before onCreate, and the value is fixed for this instance. A
     * later write to the key is not seen until a new instance is created, and the cast needs the
     * stored value to be a Boolean.
     */
    boolean isOpen = (boolean) SPUtils.getInstance().get("isOpenFingerCheck",false);

    SetFingerPayDialog setFingerPayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_set);

        ActivityManager.getScreenManager().pushActivity(this);
        initView();
        initBind();

        // The button shows the action it will perform: red "关闭" when the flag is on, blue "开通"
        // when it is off.
        if(isOpen){
            open.setText("关闭指纹支付");
            open.setBackgroundColor(Color.parseColor("#ff2e2e"));
        }else{
            open.setBackgroundColor(Color.parseColor("#008fd7"));
            open.setText("同意协议并开通");
        }
    }

    private void initBind() {

        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        finish();
            }
        });

        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                Bundle b = new Bundle();
                // ActiveActivity reads the page address from the "activeUrl" bundle key.
                b.putString("activeUrl", "http://m.shop.example/index.html#/about/payAgreement");
                in.putExtras(b);
                in.setClass(FingerSetActivity.this, ActiveActivity.class);
                startActivity(in);
            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOpen){
                    // Turning off happens directly in this activity, by writing false and then
                    // finishing.
                    SPUtils.getInstance().put("isOpenFingerCheck",false);
                    Toast toast = Toast.makeText(getApplicationContext(), "已关闭指纹支付", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    finish();
                }else{
                    // Turning on is handed to the dialog, and this activity does not write the
                    // flag on this path.
                    setFingerPayDialog = new SetFingerPayDialog(FingerSetActivity.this);
                    setFingerPayDialog.show();
                }

            }
        });

    }

    private void initView() {
        agreement = (TextView)findViewById(R.id.agreement);
        login_close= (ImageView) findViewById(R.id.login_close);
        open =  (Button) findViewById(R.id.open);
    }


}
