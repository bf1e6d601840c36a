/*
 * Settings screen with two switches for red packets. The first is purely local: its state is read
 * from SPUtils under "openRedPackSwitch" when the screen opens and written back on every click.
 * The second reflects a server-side popup setting: initData reads it with isGet true, and each tap
 * writes the opposite of the last value the server reported. popup_toggle_redpackage is shared by
 * both paths and by the error handler, which restores the switch to that value.
 */
package com.torlador.app.view.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.utils.Log;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SwitchView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RedSetActivity extends AppCompatActivity {
    private SwitchView switchBtn;
    private SwitchView shareSwitchBtn;
    private ImageView loginClose;

    private RelativeLayout address;
    private ImageView meAddressBtn;
    private RelativeLayout loginTitle;
    private View line;

    private RelativeLayout shareRedNoticeBox;
    private ImageView shareRedNotice;
    /**
     * Last share-popup setting confirmed by the server; the toggle request and the error handler
     * both derive from it rather than from the switch's visual state.
     */
    private boolean popup_toggle_redpackage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_set);

        initView();
        initBind();
        initData();
    }


    private void initData(){

        // A missing key falls back to false, so the switch starts closed until the user first
        // turns it on.
        boolean isOpen = (boolean) SPUtils.getInstance().get("openRedPackSwitch", false);

        Log.e("isShareRedPackSwitch",SPUtils.getInstance().get("shareRedPackSwitch", false)+"");

        if (isOpen) {
            switchBtn.setOpened(true);
        } else {
            switchBtn.setOpened(false);
        }
        // isGet true requests the current setting; the success handler then sets both the field
        // and the share switch.
        shareRedBagDialogIsOpen(true,true);
    }

    private void initBind(){

        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores whatever state the switch reports at click time; nothing is sent to the
                // server for this switch.
                if (switchBtn.isOpened()) {
                    SPUtils.getInstance().put("openRedPackSwitch", true);
                } else {
                    SPUtils.getInstance().put("openRedPackSwitch", false);
                }
            }
        });

        shareSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: if the server last reported true, this sends false, and the switch only
                // settles when the response arrives.
                shareRedBagDialogIsOpen(false,!popup_toggle_redpackage);
            }
        });


    }

    private void shareRedBagDialogIsOpen(boolean isGet,boolean isOpen) {

        Request.getInstance().isShareRedBagDialogOpen(this,isGet,isOpen,new CommonCallback() {
            @Override
            public void onSuccess(String respond, int code, String msg) throws JSONException, IOException {
                Log.e("获取是否开启红包弹框", respond);
                // Success is judged by the "code" field inside the response body, not by the
                // callback's code argument; on a nonzero code the field and the switch stay as
                // they were.
                if ( new JSONObject(respond).getInt("code") == 0){
                    JSONObject jsonObject = new JSONObject(respond);
                    popup_toggle_redpackage = jsonObject.getJSONObject("data").getBoolean("popup_toggle_redpackage");
                    if (popup_toggle_redpackage){
                        shareSwitchBtn.setOpened(true);
                    }else {
                        shareSwitchBtn.setOpened(false);
                    }


                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // On failure the switch is put back to the last value the server reported, so its
                // visual state stays in step with popup_toggle_redpackage.
                shareSwitchBtn.setOpened(popup_toggle_redpackage);
            }
        });
    }


    private void initView() {
        loginTitle = findViewById(R.id.login_title);

        loginClose = findViewById(R.id.login_close);
        line = findViewById(R.id.line);

        address = findViewById(R.id.address);
        meAddressBtn = findViewById(R.id.me_address_btn);

        switchBtn = (SwitchView) findViewById(R.id.switchBtn);

        shareRedNoticeBox = (RelativeLayout) findViewById(R.id.share_red_notice_box);
        shareRedNotice = (ImageView) findViewById(R.id.share_red_notice);

        shareSwitchBtn = (SwitchView) findViewById(R.id.shareSwitchBtn);


    }
}
