/*
 * Screen with one switch for the notification status. On open, getNoticeStutas(0) reads the
 * current status from the server, and each tap on the switch calls it with type 1. Both calls
 * share the same callback, which sets the switch from data.status in the reply.
 */
package com.torlador.app.view.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.githang.statusbar.StatusBarCompat;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SwitchView;
import com.torlador.app.utils.T;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgNoticeActivity extends AppCompatActivity {

    ImageView login_close;
    SwitchView shareSwitchBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        setContentView(R.layout.activity_msg_notice);
        shareSwitchBtn = (SwitchView)findViewById(R.id.shareSwitchBtn);
        login_close = (ImageView) findViewById(R.id.login_close);
        // Type 0 reads the status without a toast, so the switch starts at the server's value.
        getNoticeStutas(0);
        shareSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap flips the switch; the server reply then sets its shown state, and a
                // failed request flips it back.
                getNoticeStutas(1);
            }
        });
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * type selects the request: 0 for the initial read, 1 for a tap. Only type 1 shows the server
     * message or reverts the switch on error.
     */
    private void getNoticeStutas(final int type){
        Request.getInstance().getNoticeStutas(this, type, new CommonCallback() {
            @Override
            public void onSuccess(String response, int errorCode, String msg) throws JSONException, IOException {
                Log.e("设置获取通知状态",response);
                // The toast is limited to taps so that the initial read stays silent.
                if(type==1)
                T.showToast(msg);
                JSONObject jsonObject = new JSONObject(response);
                JSONObject jsonObjectD = jsonObject.getJSONObject("data");
                boolean status = jsonObjectD.getBoolean("status");
                // The switch always mirrors the status returned by the server.
                shareSwitchBtn.setOpened(status);
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // Only tap requests revert the switch; a failed initial read leaves it unchanged.
                if (type == 1) shareSwitchBtn.setOpened(!shareSwitchBtn.isOpened());
            }
        });
    }
}
