/*
 * Offers two exits: the profile button opens PerfectInfoActivity with isFirstReg set to "yes",
 * while the home button and the back key both bring MainActivity forward with
 * FLAG_ACTIVITY_CLEAR_TOP and then post HomeShowEvent(true) on RxBus.
 */
package com.torlador.app.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.torlador.app.MainActivity;
import com.torlador.app.R;
import com.torlador.app.event.HomeShowEvent;
import com.torlador.app.event.RxBus;

public class Personal extends AppCompatActivity implements View.OnClickListener {
    private Button personal_button,toHome_button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        initView();
        eventBind();

    }

    private void eventBind() {
        personal_button.setOnClickListener(this);
        toHome_button.setOnClickListener(this);
    }

    private void initView() {
        personal_button = findViewById(R.id.personal_button);
        toHome_button = findViewById(R.id.toHome_button);
    }

    @Override
    public void onClick(View v) {
        // One Intent variable serves both branches, and each branch builds a new Intent before
        // using it.
        Intent intent;
        switch (v.getId()){
            case R.id.personal_button:
                intent = new Intent();
                intent.putExtra("isFirstReg","yes");//第一次注册标记
                intent.setClass(this,com.torlador.app.view.user.PerfectInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.toHome_button:
                intent = new Intent();
                intent.setClass(this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除其上的活动
                startActivity(intent);
                //显示首页
                RxBus.Companion.getDefault().post(new HomeShowEvent(true));
                break;
        }
    }

    /**
     * Back repeats the home button instead of closing only this screen; returning false without
     * calling super means this activity is not finished here, and it leaves the stack only if
     * CLEAR_TOP removes it from above an existing MainActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            intent.setClass(this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除其上的活动
            startActivity(intent);
            //显示首页
            RxBus.Companion.getDefault().post(new HomeShowEvent(true));
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
