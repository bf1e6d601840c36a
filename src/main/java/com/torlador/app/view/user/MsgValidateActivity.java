/*
 * Shows the stored phone number partly masked, requests a verification code for it, and counts
 * down before another request is allowed. It then checks the code the user types before opening
 * SetPayPswActivity. onCreate wires the views, then the listeners, then the data, so username is
 * set before the user can tap anything. The send button, a java.util.Timer and countDown share the
 * time counter and the current TimerTask. A successful send schedules the task, each tick runs
 * countDown on the UI thread, and at zero the task is cancelled and the button is enabled again.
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
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MsgValidateActivity extends AppCompatActivity {

    private RelativeLayout loginTitle;
    private ImageView loginClose;
    private View line;
    private LinearLayout loginBox;
    private TextView findUsername;
    private EditText findRegCode;
    private TextView findGetRegCode;
    private Button findResetBtn;

    /**
     * Raw stored phone number, sent unmasked to both the send-code and check-code requests.
     */
    String username;
    /**
     * Seconds left in the resend countdown. It starts at 60, drops by one per timer tick, and is
     * reset to 60 by the send button only once it has reached 0 or below.
     */
    private int time = 60;
    /**
     * One timer for the activity's lifetime; after onDestroy cancels it, scheduling on it throws
     * IllegalStateException.
     */
    private Timer timer = new Timer();
    boolean isConfirmOrder;
    /**
     * Current countdown task. A TimerTask can be scheduled once and never after cancel, so the
     * send button builds a new one whenever a finished countdown is restarted.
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
        setContentView(R.layout.activity_msg_validate);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        isConfirmOrder = getIntent().getBooleanExtra("isConfirmOrder", false);
        ActivityManager.getScreenManager().pushActivity(this);
        initView();
        initBind();
        initData();
    }

    private void initData() {
        String phone = (String) SPUtils.getInstance().get("mobilephone", "");
        // Keeps the first 3 and last 4 characters of an 11-digit number and masks the 4 between
        // them. A number shorter than 7 characters, or none, is shown as it is.
        String show_phone = phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(7, phone.length()) : phone;
        findUsername.setText(show_phone + "");
        // Read again from the same key, so username holds the unmasked number while only the label
        // shows the mask.
        username = (String) SPUtils.getInstance().get("mobilephone", "");
    }

    private void initBind() {
        findRegCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm button is enabled only while the code field holds at least one
                // character; the click handler still checks for an empty code.
                if (String.valueOf(findRegCode.getText()).equals("")) {
                    findResetBtn.setBackgroundResource(R.drawable.login_btn_un);
                    findResetBtn.setEnabled(false);
                } else {
                    findResetBtn.setBackgroundResource(R.drawable.login_btn);
                    findResetBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findGetRegCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A countdown that reached zero has cancelled its task, so the counter and the
                // task are both renewed; while a countdown is still running, the current task is
                // kept.
                if (time <= 0) {
                    time = 60;
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            countDown();
                        }
                    };
                }

                // The countdown starts only when the server answers with errno 0. Any other errno
                // shows the server's message and leaves the button as it is, and onError does
                // nothing.
                Request.getInstance().findPsw(MsgValidateActivity.this, username, new CommonCallback() {
                    @Override
                    public void onError(Exception e) throws IOException, JSONException {
                    }

                    @Override
                    public void onSuccess(String response, int errno, String error) throws JSONException, IOException {
                        if (errno != 0) {
                            Toast.makeText(MsgValidateActivity.this, error, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // The first run comes after a delay of time milliseconds, then one
                                // every 1000 ms; each run counts one second.
                                timer.schedule(task, time, 1000);
                            } catch (IllegalStateException e) {
                                // The countdown is already running, or the screen has been destroyed.
                            }
                            Toast.makeText(MsgValidateActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });

        findResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String validateCode = String.valueOf(findRegCode.getText());
                if (validateCode.equals("")) {
                    T.showToast("验证码不能为空");
                    return;
                }
                // The code is checked against the same raw number. Only errno 0 opens
                // SetPayPswActivity, which receives the accepted code and the isConfirmOrder flag
                // taken from the starting intent.
                Request.getInstance().checkRegCode(MsgValidateActivity.this, username, validateCode, new CommonCallback() {
                    @Override
                    public void onError(Exception e) throws IOException, JSONException {

                    }

                    @Override
                    public void onSuccess(String response, int errno, String error) throws JSONException, IOException {
                        if (errno != 0) {
                            Toast.makeText(MsgValidateActivity.this, error, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("validateCode", validateCode);
                            intent.putExtra("isConfirmOrder", isConfirmOrder);
                            intent.setClass(MsgValidateActivity.this, SetPayPswActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * Called on the timer thread, so the view changes are posted to the UI thread. Starting from
     * 60, the first tick shows 已发送(59) and the sixtieth shows 已发送(0), then cancels the task and
     * re-enables the button as 重新获取.
     */
    private void countDown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                time--;
                findGetRegCode.setText("已发送(" + String.valueOf(time) + ")");
                findGetRegCode.setEnabled(false);
                findGetRegCode.setBackgroundResource(R.drawable.login_btn_un);
                if (time <= 0) {
                    task.cancel();
                    findGetRegCode.setEnabled(true);
                    findGetRegCode.setText("重新获取");
                    findGetRegCode.setBackgroundResource(R.drawable.login_btn);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so that no tick touches the views after the activity is gone.
        timer.cancel();
    }

    private void initView() {
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        line = (View) findViewById(R.id.line);
        loginBox = (LinearLayout) findViewById(R.id.login_box);
        findUsername = (TextView) findViewById(R.id.find_username);
        findRegCode = (EditText) findViewById(R.id.find_reg_code);
        findGetRegCode = (TextView) findViewById(R.id.find_get_reg_code);
        findResetBtn = (Button) findViewById(R.id.find_reset_btn);
    }
}
