/*
 * Lets the user enter a phone number, request a verification code for it and confirm that code. On
 * success the number is saved to preferences and every activity on the ActivityManager stack is
 * closed. onCreate builds the views, wires the listeners and asks the server which contact
 * channels exist; the two flags it sets decide what the kefu icon does. One Timer drives a 60-tick
 * countdown on the get-code button through countDown, which shares time and task with the click
 * handler. onDestroy sets destroyed before cancelling the timer, so a late network reply does not
 * schedule on it.
 */
package com.torlador.app.view.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.ConnectDialog;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.utils.ToastUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CertifiedPhoneActivity2 extends AppCompatActivity {


    private ImageView clear_phone;
    private RelativeLayout loginTitle;
    private ImageView loginClose;
    private ImageView kefu;
    private View line;
    private TextView left;
    private EditText phone;
    private EditText input;
    private Button getCode;
    /**
     * Filled by loadConnectData. Both stay false until that reply arrives, so a kefu tap before
     * then takes the direct-call path.
     */
    private boolean isOnline = false;
    private boolean isPhone = false;
    private Button next;
    /**
     * One Timer serves the activity's whole life and every countdown task is scheduled on it. It
     * is cancelled in onDestroy, and after that it cannot schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Set before the timer is cancelled so the code-request callback can tell the timer is no
     * longer usable. Scheduling on a cancelled Timer throws IllegalStateException.
     */
    private boolean destroyed = false;
    /**
     * Seconds left in the countdown. It starts at 60 and is reset to 60 only once a countdown has
     * reached 0. It is also passed as the first-tick delay in milliseconds.
     */
    private int time = 60;

    /**
     * First countdown task; replaced before each new countdown because a scheduled or cancelled
     * task cannot be scheduled again.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            countDown();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certified_phone2);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);

        // Registers this screen on the shared stack, so popAllActivity after a successful check
        // closes it together with the other stacked screens.
        ActivityManager.getScreenManager().pushActivity(this);
        initView();
        initBind();
        loadConnectData();
    }

    /**
     * On code 0 it reads data.online and data.phone into the two flags; otherwise it toasts the
     * server's message. An error leaves both flags as they were.
     */
    private void loadConnectData() {
        Request.getInstance().getKefuData(this, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String result, int code, String info) throws JSONException, IOException {
                Log.e("客服", result);
                if (code == 0) {
                    JSONObject json = new JSONObject(result);
                    json = json.getJSONObject("data");
                    isOnline = json.getBoolean("online");
                    isPhone = json.getBoolean("phone");

                } else {
                    T.showToast(info);
                }
            }
        });
    }

    private void initBind() {
        clear_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone.setText("");
            }
        });
        // Shows the clear icon only while the phone field holds text.
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = String.valueOf(phone.getText());
                if (text.equals("")) {
                    clear_phone.setVisibility(View.GONE);
                } else {
                    clear_phone.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A countdown that has run out is reset here: time goes back to 60 and a fresh
                // task is made, because the finished one was cancelled in countDown. While time is
                // above 0, both are left untouched.
                if (time <= 0) {
                    time = 60;
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            countDown();
                        }
                    };
                }
                // An empty number is rejected locally before any request is sent.
                String phoneText = String.valueOf(phone.getText());
                if (phoneText.equals("")) {
                    ToastUtil.showToast(CertifiedPhoneActivity2.this, "手机号不能为空");
                    return;
                }
                Request.getInstance().getNewPhoneCode(CertifiedPhoneActivity2.this, phoneText, new CommonCallback() {
                    @Override
                    public void onError(Exception e) throws IOException, JSONException {

                    }

                    @Override
                    public void onSuccess(String result, int code, String info) throws JSONException, IOException {
                        Log.e("获取验证码", result);
                        if (code == 0) {
                            // The delay argument is in milliseconds, so the first tick comes
                            // almost at once and later ones every 1000 ms. A TimerTask can be
                            // scheduled only once, so any task from an earlier request is
                            // cancelled and replaced before scheduling.
                            if (destroyed) {
                                return;
                            }
                            task.cancel();
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    countDown();
                                }
                            };
                            timer.schedule(task, time, 1000);
                        } else {
                            ToastUtil.showToast(CertifiedPhoneActivity2.this, info);
                        }

                    }
                });
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phoneText = String.valueOf(phone.getText());
                String code = String.valueOf(input.getText());
                // The code is checked before the number, so when both fields are empty only the
                // missing-code message appears.
                if (code.equals("")) {
                    ToastUtil.showToast(CertifiedPhoneActivity2.this, "验证码不能为空");
                    return;
                }
                if (phoneText.equals("")) {
                    ToastUtil.showToast(CertifiedPhoneActivity2.this, "手机号不能为空");
                    return;
                }
                Request.getInstance().checkNewPhoneCode(CertifiedPhoneActivity2.this, phoneText, code, new CommonCallback() {
                    @Override
                    public void onError(Exception e) throws IOException, JSONException {

                    }

                    @Override
                    public void onSuccess(String result, int code, String info) throws JSONException, IOException {
                        Log.e("验证验证码", result);
                        // The server's message is shown whether or not the check passed.
                        ToastUtil.showToast(CertifiedPhoneActivity2.this, info);
                        if (code == 0) {
                            // The verified number is stored under mobilephone before the stacked
                            // activities are popped, so it is saved before this screen closes.
                            SPUtils.getInstance().put("mobilephone", phoneText);
                            ActivityManager.getScreenManager().popAllActivity();
                        }

                    }
                });
            }
        });
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭当前界面
                finish();
            }
        });
        kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the server reported either channel, the dialog receives both flags. The
                // direct call is used only when both flags are false.
                if (isOnline || isPhone) {
                    new ConnectDialog(CertifiedPhoneActivity2.this, isPhone, isOnline).show();
                } else {
                    //弹出拨号
                    if (ActivityCompat.checkSelfPermission(CertifiedPhoneActivity2.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(CertifiedPhoneActivity2.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        //进入到这里代表，用户允许过权限
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // ACTION_CALL dials at once with no confirmation screen, which is why both
                        // permissions must already be granted.
                        Uri data = Uri.parse("tel:" + "0000-00000000");
                        intent.setData(data);
                        startActivity(intent);
                    } else {
                        //用户不允许过权限
                        Toast.makeText(CertifiedPhoneActivity2.this, "请开启权限，否则会导致功能缺失", Toast.LENGTH_SHORT).show();
                        // Requests both permissions with request code 2. No call is placed on this
                        // tap, so the user has to tap again after granting.
                        ActivityCompat.requestPermissions(CertifiedPhoneActivity2.this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, 2);
                    }
                }
            }
        });
        // Enables next only when both fields are non-empty. The input watcher below applies the
        // same test, so editing either field updates the button.
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String phoneText = String.valueOf(charSequence);
                String inputText = String.valueOf(input.getText());
                if (phoneText.equals("") || inputText.equals("")) {
                    next.setBackgroundResource(R.drawable.login_btn_un);
                    next.setEnabled(false);
                } else {
                    next.setBackgroundResource(R.drawable.login_btn);
                    next.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String inputText = String.valueOf(charSequence);
                String phoneText = String.valueOf(phone.getText());
                if (inputText.equals("") || phoneText.equals("")) {
                    next.setBackgroundResource(R.drawable.login_btn_un);
                    next.setEnabled(false);
                } else {
                    next.setBackgroundResource(R.drawable.login_btn);
                    next.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Each tick posts its work to the UI thread, so time and the button are changed only there, on
     * the same thread as the click handler that resets them. For example, starting from 60, the
     * first tick shows 59 and disables the button. The 60th tick brings time to 0, cancels task
     * and re-enables the button, about 59 seconds after the first tick.
     */
    private void countDown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                time--;
                getCode.setText("重新获取(" + String.valueOf(time) + ")");
                getCode.setEnabled(false);
                getCode.setBackgroundResource(R.drawable.login_btn_unactive);
                if (time <= 0) {
                    // Cancelling the task stops further ticks but leaves the timer usable for the
                    // next task.
                    task.cancel();
                    getCode.setEnabled(true);
                    getCode.setBackgroundResource(R.drawable.login_btn);
                    getCode.setText("重新获取");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Looks up every view once. The listeners in initBind and countDown rely on these fields being
     * set first.
     */
    private void initView() {
        clear_phone = (ImageView) findViewById(R.id.clear_phone);
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        kefu = (ImageView) findViewById(R.id.kefu);
        // This id is taken from the com.vector.update_app library's R class, not the app's own.
        line = (View) findViewById(com.vector.update_app.R.id.line);
        left = (TextView) findViewById(R.id.left);
        phone = (EditText) findViewById(R.id.phone);
        input = (EditText) findViewById(R.id.input);
        getCode = (Button) findViewById(R.id.getCode);
        next = (Button) findViewById(R.id.next);
    }
}
