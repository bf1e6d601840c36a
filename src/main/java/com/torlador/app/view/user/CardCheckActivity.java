/*
 * Asks for a six-digit payment password in a grid input and checks it with the server as soon as
 * the sixth digit is typed. Two intent extras choose what happens. With isConfirmOrder, the
 * password goes to validateSecondsPsw. On success it either turns on the fingerprint flag in
 * SPUtils and pops the screen stack, or hands the MD5 of the password back to the caller with
 * result code 85. Otherwise the password and the card id go to getCardPsw, and the returned data
 * string is copied to the clipboard before the screen finishes with result code 73. Any rejection
 * or network error clears the grid so the user can type again.
 */
package com.torlador.app.view.user;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jungly.gridpasswordview.GridPasswordView;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.Str2MD5;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CardCheckActivity extends AppCompatActivity {

    private RelativeLayout loginTitle;
    private ImageView loginClose;
    private View line;
    private TextView box;
    private View line2;
    private GridPasswordView passwordview;
    /**
     * Card id read from the "cardid" extra in initView; it is -1 when the extra is absent and is
     * sent as-is to getCardPsw.
     */
    int cardid;
    Loading_view loadding;
    /**
     * isConfirmOrder picks the branch in getCardPsw. finger only matters inside the isConfirmOrder
     * branch, where it decides between enabling fingerprint payment and returning the hash.
     */
    boolean isConfirmOrder;
    boolean finger;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_check);
        // Registers with the shared screen stack, so popAllActivity in the fingerprint branch
        // closes this screen together with the others.
        ActivityManager.getScreenManager().pushActivity(this);
        loadding = new Loading_view(this, R.style.CustomDialog);
        isConfirmOrder=getIntent().getBooleanExtra("isConfirmOrder",false);
        finger=getIntent().getBooleanExtra("finger",false);
        // initView must run before initBind, since the listeners are attached to the views it
        // looks up.
        initView();
        initBind();
    }

    private void initBind() {
        passwordview.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Fires on every edit, but the check is sent only when the length is exactly 6.
                // Typing the sixth digit sends one request, while an empty grid (length 0) never
                // does.
                if(psw.length()==6){
                    getCardPsw(psw);
                }
            }

            @Override
            public void onInputFinish(String psw) {

            }
        });
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        line = (View) findViewById(R.id.line);
        box = (TextView) findViewById(R.id.box);
        line2 = (View) findViewById(R.id.line2);
        passwordview = (GridPasswordView) findViewById(R.id.passwordview);
        box.setText(Html.fromHtml("<div>输入<b>支付密码</b>,完成身份验证</div>"));
        cardid=getIntent().getIntExtra("cardid",-1);
    }

    /**
     * Called with the full six-digit entry; the request used depends only on isConfirmOrder from
     * the launching intent.
     */
    public void getCardPsw(String psw){
        if(isConfirmOrder){
           Request.getInstance().validateSecondsPsw(this, psw, new CommonCallback() {
               @Override
               public void onSuccess(String s, int code, String msg) throws JSONException, IOException {
                   if(code==0){
                       // Fingerprint enable flow: the flag is stored before popAllActivity closes
                       // the stacked screens.
                       if(finger){
                           SPUtils.getInstance().put("isOpenFingerCheck",true);
                           Toast toast = Toast.makeText(getApplicationContext(), "已开启指纹支付", Toast.LENGTH_SHORT);
                           toast.setGravity(Gravity.CENTER, 0, 0);
                           toast.show();
                           ActivityManager.getScreenManager().popAllActivity();
                       }else {
                           Intent intent=new Intent();
                           // Only the MD5 hash of the password goes back to the caller, not the
                           // typed digits.
                           intent.putExtra("psw", Str2MD5.md5(psw));
                           setResult(85,intent);
                       }
                       finish();
                   }else {
                       Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                       toast.setGravity(Gravity.CENTER, 0, 0);
                       toast.show();
                       // Clearing the grid lets the user retype; reaching six digits again sends a
                       // fresh request.
                       passwordview.setPassword("");
                   }
               }

               @Override
               public void onError(Exception e) throws IOException, JSONException {
                   Toast toast = Toast.makeText(getApplicationContext(), "网络异常,请重试", Toast.LENGTH_SHORT);
                   toast.setGravity(Gravity.CENTER, 0, 0);
                   toast.show();
                   passwordview.setPassword("");
               }
           });
        }else {
            // The loading dialog is shown only in this branch and is dismissed at the start of
            // both callbacks.
            loadding.show();
            Request.getInstance().getCardPsw(this, cardid, psw, new CommonCallback() {
                @Override
                public void onError(Exception e) throws IOException, JSONException {
                    loadding.dismiss();
                    Toast toast = Toast.makeText(getApplicationContext(), "网络异常,请重试", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    passwordview.setPassword("");
                }

                @Override
                public void onSuccess(String s, int code, String msg) throws JSONException, IOException {
                    loadding.dismiss();
                    if (code == 0) {
                        // The response body is parsed again here to take its "data" string, which
                        // is the text placed on the clipboard.
                        JSONObject object = new JSONObject(s);
                        String data = object.getString("data");
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(data);
                        Toast toast = Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        setResult(73);
                        finish();
                        loadding.dismiss();
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        passwordview.setPassword("");
                    }
                }
            });
        }
    }
}
