/*
 * Shows the user's verification status and lets them start a new submission. onCreate binds views,
 * loads the avatar URL saved under "avatarUrl" into the header image, wires the close button, then
 * fetches the person info. On success it stores name and ID number, shows the icon and audit
 * reason when present, and calls initUi with State. initUi sets the icon and texts for that state
 * and installs the box handler, which opens VerifyIdentity unless State is "0" or "1".
 */
package com.torlador.app.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyStatusActivity extends AppCompatActivity {

    private RelativeLayout loginTitle;
    private ImageView loginClose;
    private View line;
    private RoundedImageView meHeaderImg;
    private TextView statusText;
    private TextView cerName;
    private TextView cerNum;
    private TextView verStatusText;
    private ImageView cerStatusIcon;
    private ImageView cer_icon;
    private RelativeLayout box;
    private RoundedImageView roundedImageView;
    private TextView notice;
    /**
     * Filled by getCerData before initUi runs, so states "0" and "1" can show them.
     */
    private String realname;
    private String IDcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_status);
        initView();
        initData();
        initBind();
        getCerData();
        ActivityManager.getScreenManager().pushActivity(this);
    }

    private void getCerData() {
        Request.getInstance().getPersonInfo(this, new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String message) throws JSONException, IOException {
                if (code == 0) {
                    JSONObject data = new JSONObject(result).getJSONObject("data").getJSONObject("Certification");
                    realname = data.getString("realname");
                    IDcard = data.getString("IDcard");
                    String AuditReason = data.getString("AuditReason");
                    String InIcon = data.getString("InIcon");
                    // Empty strings mean the value is absent: the icon is not loaded, and notice
                    // keeps its laid-out visibility.
                    if (!InIcon.equals("")) {
                        Picasso.with(VerifyStatusActivity.this).load(InIcon).into(cer_icon);
                    }
                    if (!AuditReason.equals("")){
                        notice.setVisibility(View.VISIBLE);
                        notice.setText(AuditReason);
                    }
                    String state = data.getString("State");
                    initUi(state);
                } else {
                    // On a non-zero code initUi is never called, so box gets no click handler and
                    // the texts stay as laid out.
                    T.showToast(message);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // As with a non-zero code, box gets no handler here.
                T.showToast("网络错误，请稍后重试");
            }
        });

    }

    /**
     * State values other than the four cases match nothing and leave the texts as laid out, but
     * the box handler is still installed. For example, "2" shows the cer_img_null icon and failure
     * text without name or number, and tapping box opens VerifyIdentity. With "1", name and number
     * are filled and tapping box does nothing.
     */
    private void initUi(final String state) {
        switch (state) {
            case "-1"://未认证
                cerStatusIcon.setImageResource(R.drawable.cer_img_null);
                statusText.setText("未提交实名认证");
                verStatusText.setText("未提交实名认证");
                break;
            case "0"://审核中
                cerNum.setText(IDcard);
                cerName.setText(realname);
                cerStatusIcon.setImageResource(R.drawable.cer_img_img);
                statusText.setText("正在审核中");
                verStatusText.setText("正在审核中");
                break;
            case "1"://成功
                cerNum.setText(IDcard);
                cerName.setText(realname);
                cerStatusIcon.setImageResource(R.drawable.cer_img_suc);
                statusText.setText("审核成功");
                verStatusText.setText("审核成功");
                break;
            case "2": //失败
                cerStatusIcon.setImageResource(R.drawable.cer_img_null);
                statusText.setText("审核失败");
                verStatusText.setText("审核失败");
                break;
        }

        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // state is the final parameter captured here, so the check uses the value from
                // this fetch.
                if (state.equals("0")||state.equals("1")){
                    return;
                }
                startActivity(new Intent(VerifyStatusActivity.this, VerifyIdentity.class));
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
    }

    private void initData() {
        // The default "" stands for no saved avatar, in which case the layout's image stays.
        String head = (String) SPUtils.getInstance().get("avatarUrl", "");
        if (!head.equals("")) {
            Picasso.with(this).load(head).into(roundedImageView);
        }
    }

    private void initView() {
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        line = findViewById(com.vector.update_app.R.id.line);
        meHeaderImg = (RoundedImageView) findViewById(R.id.me_header_img);
        statusText = (TextView) findViewById(R.id.statusText);
        cerName = (TextView) findViewById(R.id.cerName);
        cerNum = (TextView) findViewById(R.id.cerNum);
        verStatusText = (TextView) findViewById(R.id.verStatusText);
        cerStatusIcon = (ImageView) findViewById(R.id.cerStatusIcon);
        cer_icon = (ImageView) findViewById(R.id.cer_icon);
        box = (RelativeLayout) findViewById(R.id.box);
        // Same id as meHeaderImg, so both fields point to the same view; initData loads the avatar
        // through this one.
        roundedImageView = (RoundedImageView) findViewById(R.id.me_header_img);
        notice = (TextView) findViewById(R.id.notice);
    }
}
