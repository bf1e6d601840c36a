/*
 * Screen for resetting or changing a password using a phone number, an SMS code and the new
 * password typed twice. The boolean extra "isSet" switches it to change mode, which fills in the
 * stored phone and locks that field. Text watchers on all four fields enable the reset button only
 * while every field is non-empty. The get-code button checks the phone, calls Request.findPsw and,
 * on status 0, starts a once-per-second countdown on the shared Timer that disables the button;
 * onClick, the request callback and countDown coordinate through the time and task fields. The
 * reset button validates the input, calls changePsw and closes on status 0.
 */
package com.torlador.app.view.login;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.MobileNumberUtils;
import com.torlador.app.utils.SPUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class FindPsw extends AppCompatActivity implements View.OnClickListener {
  private ImageView login_close, clear_phone;
  private EditText userNameEdit, codeEdit, pswEdit, rePswEdit;
  private String code, psw, rePsw, username;
  private TextView getCodeBtn, title;
  private Button resetPsw;
  /**
   * One Timer serves the whole screen. onDestroy cancels it, and after that any schedule call
   * throws IllegalStateException.
   */
  private Timer timer = new Timer();
  /**
   * Seconds left in the code countdown. countDown decrements before it displays, so the first
   * label shows 59, and a value of 0 or less means a new countdown may start.
   */
  private int time = 60;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_find_psw);
    initView();
    StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
    eventBind();
    // With the extra absent the default false applies, so the screen opens in find-password mode.
    boolean isSet = getIntent().getBooleanExtra("isSet", false);
    if (isSet){
      title.setText("修改密码");
      // Appending "" turns whatever SPUtils returns into a String for setText.
      userNameEdit.setText(SPUtils.getInstance().get("mobilephone", "")+"");
      userNameEdit.setEnabled(false);
      // Hidden after setText on purpose, because setText fires the username watcher added in
      // eventBind, and that watcher would otherwise leave the clear icon visible.
      clear_phone.setVisibility(View.GONE);
    } else {
      title.setText("找回密码");
    }
  }
  @Override protected void onDestroy() {
    // Stops pending ticks so countDown no longer runs once the activity is destroyed.
    timer.cancel();
    super.onDestroy();
  }
  private void eventBind() {
    getCodeBtn.setOnClickListener(this);
    resetPsw.setOnClickListener(this);
    login_close.setOnClickListener(this);
    clear_phone.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        userNameEdit.setText("");
      }
    });
    // Besides the shared button check, this watcher also shows the clear icon only while the phone
    // field holds text.
    userNameEdit.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(String.valueOf(userNameEdit.getText()).equals("")){
          clear_phone.setVisibility(View.GONE);
        } else {
          clear_phone.setVisibility(View.VISIBLE);
        }
        String userNameText = String.valueOf(userNameEdit.getText());
        String codeText = String.valueOf(codeEdit.getText());
        String pswText = String.valueOf(pswEdit.getText());
        String rePswText = String.valueOf(rePswEdit.getText());
        // The reset button is enabled only when all four fields are non-empty. Each watcher
        // repeats this check, so editing any field recomputes the button state.
        if (!userNameText.equals("") && !codeText.equals("") && !pswText.equals("") &&
                !rePswText.equals("")){
          resetPsw.setBackgroundResource(R.drawable.login_btn);
          resetPsw.setEnabled(true);
        } else {
          resetPsw.setBackgroundResource(R.drawable.login_btn_un);
          resetPsw.setEnabled(false);
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void afterTextChanged(Editable editable) {

      }
    });
    codeEdit.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        String userNameText = String.valueOf(userNameEdit.getText());
        String codeText = String.valueOf(codeEdit.getText());
        String pswText = String.valueOf(pswEdit.getText());
        String rePswText = String.valueOf(rePswEdit.getText());
        if (!userNameText.equals("") && !codeText.equals("") && !pswText.equals("") &&
                !rePswText.equals("")){
          resetPsw.setBackgroundResource(R.drawable.login_btn);
          resetPsw.setEnabled(true);
        } else {
          resetPsw.setBackgroundResource(R.drawable.login_btn_un);
          resetPsw.setEnabled(false);
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void afterTextChanged(Editable editable) {

      }
    });
    pswEdit.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        String userNameText = String.valueOf(userNameEdit.getText());
        String codeText = String.valueOf(codeEdit.getText());
        String pswText = String.valueOf(pswEdit.getText());
        String rePswText = String.valueOf(rePswEdit.getText());
        if (!userNameText.equals("") && !codeText.equals("") && !pswText.equals("") &&
                !rePswText.equals("")){
          resetPsw.setBackgroundResource(R.drawable.login_btn);
          resetPsw.setEnabled(true);
        } else {
          resetPsw.setBackgroundResource(R.drawable.login_btn_un);
          resetPsw.setEnabled(false);
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void afterTextChanged(Editable editable) {

      }
    });
    rePswEdit.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        String userNameText = String.valueOf(userNameEdit.getText());
        String codeText = String.valueOf(codeEdit.getText());
        String pswText = String.valueOf(pswEdit.getText());
        String rePswText = String.valueOf(rePswEdit.getText());
        if (!userNameText.equals("") && !codeText.equals("") && !pswText.equals("") &&
                !rePswText.equals("")){
          resetPsw.setBackgroundResource(R.drawable.login_btn);
          resetPsw.setEnabled(true);
        } else {
          resetPsw.setBackgroundResource(R.drawable.login_btn_un);
          resetPsw.setEnabled(false);
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void afterTextChanged(Editable editable) {

      }
    });

  }
  private void initView() {
    clear_phone = (ImageView) findViewById(R.id.clear_phone);
    userNameEdit = (EditText) findViewById(R.id.find_username);
    codeEdit = (EditText) findViewById(R.id.find_reg_code);
    pswEdit = (EditText) findViewById(R.id.find_psw);
    rePswEdit = (EditText) findViewById(R.id.find_re_psw);
    getCodeBtn = (TextView) findViewById(R.id.find_get_reg_code);
    resetPsw = (Button) findViewById(R.id.find_reset_btn);
    login_close = (ImageView) findViewById(R.id.login_close);
    title = (TextView) findViewById(R.id.title);
  }
  /**
   * A TimerTask can be scheduled only once, so this first instance is replaced with a new one
   * before each countdown is scheduled.
   */
  TimerTask task = new TimerTask() {
    @Override public void run() {
      countDown();
    }
  };
  private void countDown() {
    // Timer tasks run on the Timer's background thread, so the whole tick is posted to the UI
    // thread. That is where the views may be touched and where onClick also changes time.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        time--;
        getCodeBtn.setText("已发送("+String.valueOf(time)+")");
        getCodeBtn.setEnabled(false);
        getCodeBtn.setBackgroundResource(R.drawable.login_btn_un);
        // Reaching 0 cancels this task and re-enables the button. From time 60, the 60th tick
        // shows 0 and then switches the label to the retry text.
        if (time <= 0){
          task.cancel();
          getCodeBtn.setEnabled(true);
          getCodeBtn.setText("重新获取");
          getCodeBtn.setBackgroundResource(R.drawable.login_btn);
        }
      }
    });
  }
  @Override public void onClick(View view) {
    switch (view.getId()){
      case R.id.login_close:
        finish();
        break;
      case R.id.find_get_reg_code:
        // After a finished countdown, time is put back to 60. Without this, the next tick would
        // move 0 to -1 and end the countdown at once.
        if (time <= 0) {
          time = 60;
          task = new TimerTask() {
            @Override public void run() {
              countDown();
            }
          };
        }
        username = userNameEdit.getText().toString();
        // The request is sent only for numbers that MobileNumberUtils accepts; otherwise a toast
        // is shown and nothing is scheduled.
        if (!MobileNumberUtils.isMobileNO(username)){
          Toast.makeText(FindPsw.this, "请输入正确的手机号码", Toast.LENGTH_SHORT)
                  .show();
          return;
        }
        Request.getInstance().findPsw(this, username, new CommonCallback() {
          @Override
          public void onSuccess(String data, int status, String message) throws JSONException,
                  IOException {
            // Only status 0 starts the countdown; any other status just shows the server's
            // message.
            if(status == 0) {
              // Cancelling the current task keeps two tasks from ticking and decrementing time
              // together.
              task.cancel();
              task = new TimerTask() {
                @Override public void run() {
                  countDown();
                }
              };
              try {
                // The first tick comes after time milliseconds (60 after a reset), then one tick
                // every 1000 ms.
                timer.schedule(task, time, 1000);
              } catch (IllegalStateException e) {
                // The timer is cancelled once the screen is destroyed.
              }
              Toast.makeText(FindPsw.this, "验证码发送成功", Toast.LENGTH_SHORT)
                      .show();
            } else {
              Toast.makeText(FindPsw.this, message, Toast.LENGTH_SHORT)
                      .show();
            }

          }

          @Override public void onError(Exception ex) throws IOException, JSONException {
            // The failure toast is posted through runOnUiThread so it is shown on the UI thread.
            runOnUiThread(new Runnable() {
              @Override public void run() {
                Toast.makeText(FindPsw.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
              }
            });
          }
        });
        break;
      case R.id.find_reset_btn:
        code = codeEdit.getText().toString();
        psw = pswEdit.getText().toString();
        rePsw = rePswEdit.getText().toString();
        username = userNameEdit.getText().toString();
        // Checks run in order: phone, code, mismatch, then empty. Two empty passwords are equal,
        // so they pass the mismatch check and get the empty-password toast; "abc" with an empty
        // retype gets the mismatch toast first.
        if (!MobileNumberUtils.isMobileNO(username)){
          Toast.makeText(FindPsw.this, "请输入正确的手机号码", Toast.LENGTH_SHORT)
                  .show();
          return;
        } else if (code.equals("")){
          Toast.makeText(FindPsw.this, "验证码不能为空", Toast.LENGTH_SHORT)
                  .show();
          return;
        } else if (!rePsw.equals(psw)) {
          Toast.makeText(FindPsw.this, "两次输入的密码不相同", Toast.LENGTH_SHORT)
                  .show();
          return;
        } else if (rePsw.equals("") || psw.equals("")) {
          Toast.makeText(FindPsw.this, "密码不能为空", Toast.LENGTH_SHORT)
                  .show();
          return;
        }
        Request.getInstance().changePsw(this, username, code, psw, new CommonCallback() {
          @Override
          public void onSuccess(String data, int status, String message) throws JSONException,
                  IOException {
            // The server's message is shown for every status, but the screen closes only on status
            // 0.
            Toast.makeText(FindPsw.this, message, Toast.LENGTH_SHORT)
                    .show();
            if (status == 0)
              finish();
          }

          @Override public void onError(Exception ex) throws IOException, JSONException {
            runOnUiThread(new Runnable() {
              @Override public void run() {
                Toast.makeText(FindPsw.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
              }
            });
          }
        });
        break;
      default:
        break;
    }
  }
}
