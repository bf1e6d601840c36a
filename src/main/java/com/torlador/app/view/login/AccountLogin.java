/*
 * Login screen for signing in with an account name and password. onCreate inflates the layout,
 * registers the activity with the shared ActivityManager screen stack, looks up the views and
 * routes their clicks to the single onClick, which dispatches on view id. The login button hides
 * the soft keyboard, rejects an empty account or password, and hands both to LoginUtils. Close
 * returns result code 20 and finishes, while the find-password and register links open FindPsw and
 * Registera.
 */
package com.torlador.app.view.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.common.LoginUtils;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.Loading_view;

public class AccountLogin extends RxAppCompatActivity implements View.OnClickListener {
  private ImageView login_close;
  private ImageView login_weixin;
  private ImageView login_qq;
  private ImageView login_alipay;
  private String nickname, avatarUrl;
  private String sex;
  private EditText username, psw;
  private Button login_btn;
  private TextView find_psw, reg;
  private Loading_view loadingView;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_login);
    loadingView = new Loading_view(this, R.style.CustomDialog);
    ActivityManager.getScreenManager().pushActivity(this);
    // initView must run before eventBind, because eventBind calls setOnClickListener on the fields
    // that initView assigns and would hit null otherwise.
    initView();
    eventBind();
  }

  private void eventBind() {
    login_close.setOnClickListener(this);
    login_weixin.setOnClickListener(this);
    login_qq.setOnClickListener(this);
    login_alipay.setOnClickListener(this);
    login_btn.setOnClickListener(this);
    find_psw.setOnClickListener(this);
    reg.setOnClickListener(this);
  }

  private void initView() {
    login_close = (ImageView) findViewById(R.id.login_close);
    login_weixin = (ImageView) findViewById(R.id.login_weixin);
    login_qq = (ImageView) findViewById(R.id.login_qq);
    login_alipay = (ImageView) findViewById(R.id.login_alipay);
    login_btn = (Button) findViewById(R.id.login_btn);
    username = (EditText) findViewById(R.id.username);
    psw = (EditText) findViewById(R.id.psw);
    find_psw = (TextView) findViewById(R.id.login_find);
    reg = (TextView) findViewById(R.id.login_reg);
  }
  @Override public void onClick(View v) {
    Intent intent;
    switch (v.getId()){
      case R.id.login_close:
        // Sets result code 20 before finish so the launching activity receives it in
        // onActivityResult.
        setResult(20);
        finish();
        break;
      case R.id.login_btn:
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view holds focus, so it is checked before its
        // window token is read.
        if (imm.isActive() && getCurrentFocus() != null){    //   强制关闭软键盘
          if (getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
          }
        }
        String account = username.getText().toString();
        String password = psw.getText().toString();
        // Only the empty string is rejected here; a value made only of spaces passes on to
        // LoginUtils.
        if (account.equals("")){
          Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
          return;
        } else if(password.equals("")){
          Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
          return;
        }
        // The outcome of the login is handled inside LoginUtils; this screen does nothing more
        // after the call.
        LoginUtils.getInstance().accountLogin(this, account, password, 1);
        break;
      case R.id.login_find:
        intent = new Intent();
        intent.setClass(AccountLogin.this, FindPsw.class);
        startActivity(intent);
        break;
      case R.id.login_reg:
        intent = new Intent();
        intent.setClass(AccountLogin.this, Registera.class);
        startActivity(intent);
        break;
      default:
        break;

    }

  }

}
