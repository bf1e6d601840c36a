/*
 * Routes five rows through a single click handler and, on each resume, reloads the bound phone
 * into tel, which both the code request and the cancel request later send. Cancelling runs as a
 * chain in which each step starts only from the previous step's callback or button: checkCancel, a
 * warning dialog, a code dialog, and then cancelAccount. One countdown timer field is shared by
 * the code dialog and the activity. It is stopped when a new countdown starts, when the code
 * dialog is dismissed in any way, and in onDestroy.
 */
package com.torlador.app.view.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlador.app.MainActivity;
import com.torlador.app.R;
import com.torlador.app.event.CloseService;
import com.torlador.app.event.HomeLocation;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;

/**
 * Account and security (from Set): the bound phone, and the ways to change the login password
 * (EditPswActivity), the bound phone (CertifiedPhoneActivity), the linked WeChat/QQ/Alipay accounts
 * (RelieveBind) and to cancel the account. Cancelling first asks the server whether the account
 * may be cancelled (Request.checkCancel), then confirms with a code sent to the bound phone
 * (getOldPhoneCode) and Request.cancelLation; on success the session is cleared as on logout and
 * the app returns to the main screen.
 */
public class AccountSaveActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView accountClose;
    private TextView accountPhone;
    private View editPswBox, phoneBox, bindBox, cancelBox;
    /**
     * Refreshed in onResume; empty when no phone is stored, which stops the cancel flow at the
     * code dialog.
     */
    private String tel;
    /**
     * At most one countdown lives at a time; the field is null whenever none is running.
     */
    private CountDownTimer codeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_save);
        accountClose = (ImageView) findViewById(R.id.account_close);
        accountPhone = (TextView) findViewById(R.id.account_phone);
        editPswBox = findViewById(R.id.edit_psw_box);
        phoneBox = findViewById(R.id.phone_box);
        bindBox = findViewById(R.id.bind_box);
        cancelBox = findViewById(R.id.cancel_box);
        accountClose.setOnClickListener(this);
        editPswBox.setOnClickListener(this);
        phoneBox.setOnClickListener(this);
        bindBox.setOnClickListener(this);
        cancelBox.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone may have been changed on CertifiedPhoneActivity2 meanwhile.
        tel = (String) SPUtils.getInstance().get("mobilephone", "");
        accountPhone.setText(maskPhone(tel));
    }

    /** 13812345678 is shown as 138****5678; anything shorter is shown as it is. */
    static String maskPhone(String phone) {
        // Null becomes ""; a ten-character value such as 0123456789 comes back unchanged.
        if (phone == null || phone.length() < 11) {
            return phone == null ? "" : phone;
        }
        // Longer input keeps its first three and last four characters with four stars between, so
        // a 13-character 8613812345678 becomes 861****5678.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_close) {
            finish();
        } else if (id == R.id.edit_psw_box) {
            startActivity(new Intent(this, EditPswActivity.class));
        } else if (id == R.id.phone_box) {
            startActivity(new Intent(this, CertifiedPhoneActivity.class));
        } else if (id == R.id.bind_box) {
            startActivity(new Intent(this, RelieveBind.class));
        } else if (id == R.id.cancel_box) {
            checkCancel();
        }
    }

    private void checkCancel() {
        Request.getInstance().checkCancel(this, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) {
                // The reply can arrive after the user has left, and showing a dialog on a
                // finishing activity is skipped.
                if (isFinishing()) {
                    return;
                }
                // Status 0 means the account may be cancelled; any other status shows the server's
                // message, or a fixed text when the message is empty.
                if (code == 0) {
                    confirmCancel();
                } else {
                    // The server says why the account cannot be cancelled now (open orders, balance...).
                    new AlertDialog.Builder(AccountSaveActivity.this)
                            .setTitle("暂时无法注销")
                            .setMessage(TextUtils.isEmpty(msg) ? "当前账号暂不满足注销条件" : msg)
                            .setPositiveButton("知道了", null)
                            .show();
                }
            }

            @Override
            public void onError(Exception e) {
                // Only a toast is shown; tapping the row again repeats the check from the start.
                T.showToast("网络异常，请稍后重试");
            }
        });
    }

    /**
     * Second step: the positive button opens the code dialog, and the negative button only closes
     * this warning.
     */
    private void confirmCancel() {
        new AlertDialog.Builder(this)
                .setTitle("注销账号")
                .setMessage("注销后账号的订单、余额、积分、优惠券等信息将无法找回，确定继续吗?")
                .setPositiveButton("继续注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showCodeDialog();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Asks for the code sent to the bound phone, then cancels the account with it. */
    private void showCodeDialog() {
        // With no bound phone no code can be sent, so the flow ends here with a toast.
        if (TextUtils.isEmpty(tel)) {
            T.showToast("请先绑定手机号");
            return;
        }
        // 20 dp converted to pixels, for example 60 px at density 3.0, with half of that, 30 px,
        // as the top padding.
        int pad = (int) (getResources().getDisplayMetrics().density * 20);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad / 2, pad, 0);
        TextView phone = new TextView(this);
        phone.setText("验证码将发送至 " + maskPhone(tel));
        box.addView(phone);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        final EditText input = new EditText(this);
        input.setHint("请输入验证码");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Width 0 with weight 1 lets the input take all the width the button leaves in the row.
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final Button getCode = new Button(this);
        getCode.setText("获取验证码");
        row.addView(getCode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(row);
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button itself is passed so sendCode can disable it and show the countdown on
                // it.
                sendCode(getCode);
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("身份验证")
                .setView(box)
                .setPositiveButton("确认注销", null)
                .setNegativeButton("取消", null)
                .create();
        // However the dialog closes (cancel, back or success), the countdown is stopped so it no
        // longer updates the removed button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                stopTimer();
            }
        });
        // getButton only returns the button once the dialog is shown, so show must run before the
        // listener below is attached.
        dialog.show();
        // Set here so an empty code keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a code made only of spaces counts as empty.
                String code = input.getText().toString().trim();
                if (code.isEmpty()) {
                    T.showToast("验证码不能为空");
                    return;
                }
                // The dialog is handed on so it is closed only after the server accepts the code;
                // on failure it stays open for another try.
                cancelAccount(code, dialog);
            }
        });
    }

    private void sendCode(final Button getCode) {
        // Disabled before the request so repeated taps cannot send several codes; each failure
        // path below enables it again.
        getCode.setEnabled(false);
        Request.getInstance().getOldPhoneCode(this, tel, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) {
                if (code == 0) {
                    // Any earlier countdown is stopped first, so two timers do not both write to
                    // the button.
                    stopTimer();
                    // 60000 ms with 1000 ms ticks: the label counts whole seconds down from about
                    // 60, and the button stays disabled until onFinish.
                    codeTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            getCode.setText((millisUntilFinished / 1000) + "s");
                        }

                        @Override
                        public void onFinish() {
                            getCode.setEnabled(true);
                            getCode.setText("重新获取");
                        }
                    }.start();
                } else {
                    // The server refused to send; the button is freed at once and the server's
                    // message shown.
                    getCode.setEnabled(true);
                    T.showToast(msg);
                }
            }

            @Override
            public void onError(Exception e) {
                getCode.setEnabled(true);
                T.showToast("验证码发送失败");
            }
        });
    }

    private void cancelAccount(String code, final AlertDialog dialog) {
        // Sends the phone read in onResume together with the typed code.
        Request.getInstance().cancelLation(this, tel, code, new CommonCallback() {
            @Override
            public void onSuccess(String response, int status, String msg) {
                // A non-zero status leaves the code dialog open and the session untouched.
                if (status != 0) {
                    T.showToast(msg);
                    return;
                }
                // Dismissing first also stops the countdown through the dismiss listener before
                // the session is cleared and the screen changes.
                dialog.dismiss();
                T.showToast(TextUtils.isEmpty(msg) ? "账号已注销" : msg);
                clearSession();
                Intent intent = new Intent(AccountSaveActivity.this, MainActivity.class);
                // If MainActivity is already in the task, everything above it, this activity
                // included, is finished and that instance receives the intent instead of a new one
                // being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Exception e) {
                T.showToast("网络异常，请稍后重试");
            }
        });
    }

    /** The same reset as Set's logout. */
    private void clearSession() {
        // Resets the login flag, token, stored location, image path, cart count and delivery site
        // to empty or zero values.
        SPUtils.getInstance().put("LOGIN", false);
        SPUtils.getInstance().put("token", "");
        com.belsatec.app.net.MymSession.clearLoginData();
        SPUtils.getInstance().put("address_name", "");
        SPUtils.getInstance().put("longitude", "");
        SPUtils.getInstance().put("latitude", "");
        SPUtils.getInstance().put("imagePath", "");
        SPUtils.getInstance().put("shoppingcart_count", 0);
        SPUtils.getInstance().put("deliverSiteId", "");
        // Posts HomeLocation(false) and CloseService(true) to the default bus for whatever
        // subscribers listen there.
        RxBus.Companion.getDefault().post(new HomeLocation(false));
        RxBus.Companion.getDefault().post(new CloseService(true));
    }

    /**
     * Can be called any number of times; nulling the field makes later calls do nothing.
     */
    private void stopTimer() {
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick runs against views of a destroyed activity.
        stopTimer();
        super.onDestroy();
    }
}
