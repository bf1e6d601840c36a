/*
 * Builds a payment-verification dialog in code and runs it in one of two modes, fingerprint or
 * six-digit password, with one link switching between them. The constructor fixes whether
 * fingerprint may be offered, and onCreate lays out the views and picks the starting mode. A typed
 * password passes from the text watcher to verify, which asks the server and hands the MD5 to
 * deliver. A fingerprint scan is started by startListening, whose callbacks report success,
 * failures and lockout. Every path that reports a result sets the shared delivered flag, so
 * dismiss only reports an empty password when nothing else was reported.
 */
package com.torlador.app.customView.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.Str2MD5;
import com.torlador.app.utils.T;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Payment-password dialog, with fingerprint as the first choice when the caller says it is
 * supported (isSupportFinger > 0) and fewer than MAX_FINGER_TRIES wrong fingers were counted.
 *
 * Password: six digits; when complete they are checked with the server (validateSecondsPsw) and on
 * success getPsw receives their MD5 and the dialog closes; a wrong password clears the field.
 * Closing the dialog without a verified password calls getPsw("").
 * Fingerprint: success calls getFinger(true); each failure raises the count reported through
 * fingerWrongTimes, and at MAX_FINGER_TRIES the dialog calls getFinger(false) and closes.
 */
public abstract class VerPswDialog extends Dialog {
    /**
     * Counts across dialogs, because the constructor starts from the caller's fingerCheckTimes
     * rather than from zero.
     */
    public static final int MAX_FINGER_TRIES = 3;
    /**
     * Alias of the AndroidKeyStore AES key behind the fingerprint CryptoObject; createCipher
     * generates it on first use and reuses it afterwards.
     */
    private static final String KEY_NAME = "ver_psw_finger_key";
    private static final int PSW_LENGTH = 6;

    private final Context context;
    /**
     * Fixed at construction: it needs the caller's support flag, fewer than MAX_FINGER_TRIES
     * earlier failures and API 23, where FingerprintManager exists.
     */
    private final boolean fingerAllowed;
    /**
     * Wrong fingerprint attempts, seeded from the caller and raised on each failure or set to the
     * limit on lockout; once at MAX_FINGER_TRIES the switch link to fingerprint is hidden.
     */
    private int fingerTimes;
    /**
     * True once a result has gone to the subclass; deliver and dismiss test it so no second result
     * follows a real one.
     */
    private boolean delivered;
    /**
     * True while a server check is running, so a second complete entry is ignored until the answer
     * arrives.
     */
    private boolean checking;
    /**
     * Which mode is on screen; the switch link toggles on it.
     */
    private boolean fingerMode;

    private TextView title;
    private TextView hint;
    private EditText pswInput;
    private TextView switchMode;
    /**
     * Non-null only while a fingerprint scan runs; stopListening cancels it and clears it.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Set when this dialog cancels its own scan, so the error callback that the cancel produces is
     * dropped instead of toasting and switching to password.
     */
    private boolean selfCancelled;

    /**
     * Negative counts become 0. For example, isSupportFinger 1 and fingerCheckTimes 2 on API 23 or
     * later allow fingerprint, while fingerCheckTimes 3 does not.
     */
    public VerPswDialog(Context context, int isSupportFinger, int fingerCheckTimes) {
        super(context);
        this.context = context;
        this.fingerTimes = Math.max(0, fingerCheckTimes);
        this.fingerAllowed = isSupportFinger > 0 && fingerTimes < MAX_FINGER_TRIES
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** The verified payment password as its MD5 hex, or "" when the dialog closed without one. */
    public abstract void getPsw(String psw);

    /** Wrong fingerprint attempts so far (including earlier dialogs). */
    public abstract void fingerWrongTimes(int times);

    /** Fingerprint verified (true) or given up after too many failures (false). */
    public abstract void getFinger(boolean success);

    /**
     * Title, hint and switch texts are left empty here; whichever of showFinger or showPassword
     * runs at the end fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, which follows later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts dp sizes to pixels: on a density 2 screen the 20 dp padding becomes 40 px.
        float d = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (20 * d);
        root.setPadding(pad, pad, pad, pad);
        // The window's own background is replaced with an empty drawable below, so this rounded
        // white card is the only visible frame.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * d);
        root.setBackground(bg);

        title = new TextView(context);
        title.setTextColor(Color.rgb(51, 51, 51));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        root.addView(title, wrap());

        hint = new TextView(context);
        hint.setTextColor(Color.rgb(153, 153, 153));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams hintParams = wrap();
        hintParams.topMargin = (int) (8 * d);
        root.addView(hint, hintParams);

        pswInput = new EditText(context);
        pswInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The cap keeps the text from ever passing PSW_LENGTH, so the watcher's equality test
        // fires exactly when the last digit is typed.
        pswInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PSW_LENGTH)});
        pswInput.setGravity(Gravity.CENTER);
        pswInput.setLetterSpacing(0.6f);
        pswInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // the hint at 14sp: at the digits' 20sp and spacing it is cut to "请 输 入 6 位 支 付"
        SpannableString pswHint = new SpannableString("请输入6位支付密码");
        pswHint.setSpan(new AbsoluteSizeSpan(14, true), 0, pswHint.length(), 0);
        pswInput.setHint(pswHint);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputParams.topMargin = (int) (16 * d);
        root.addView(pswInput, inputParams);
        pswInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field after a failed check leaves length 0, so resetting the text
                // never starts a new check.
                if (s.length() == PSW_LENGTH) {
                    verify(s.toString());
                }
            }
        });

        switchMode = new TextView(context);
        switchMode.setTextColor(Color.rgb(251, 20, 56));
        switchMode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams switchParams = wrap();
        switchParams.topMargin = (int) (16 * d);
        root.addView(switchMode, switchParams);
        switchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fingerMode) {
                    showPassword();
                } else {
                    showFinger();
                }
            }
        });

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(Color.rgb(102, 102, 102));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams cancelParams = wrap();
        cancelParams.topMargin = (int) (12 * d);
        root.addView(cancel, cancelParams);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden dismiss, which reports getPsw("") when no result was
                // given.
                dismiss();
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new GradientDrawable());
            // Width is 80% of the screen: a 1080 px wide display gives an 864 px dialog.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A fingerprint start that fails inside showFinger still falls back to password mode.
        if (fingerAllowed) {
            showFinger();
        } else {
            showPassword();
        }
    }

    /**
     * Returns new params on each call because the callers then set their own top margins on them.
     */
    private static LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Stops any running scan first, so fingerprint callbacks cannot fire while the password is
     * typed, and clears any half-typed digits.
     */
    private void showPassword() {
        fingerMode = false;
        stopListening();
        title.setText("请输入支付密码");
        hint.setText("输入支付密码，完成身份验证");
        pswInput.setVisibility(View.VISIBLE);
        pswInput.setText("");
        pswInput.requestFocus();
        // After a lockout sets fingerTimes to MAX_FINGER_TRIES, this hides the link, so the user
        // cannot switch back to fingerprint.
        switchMode.setVisibility(fingerAllowed && fingerTimes < MAX_FINGER_TRIES ? View.VISIBLE : View.GONE);
        switchMode.setText("使用指纹支付");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(pswInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Texts are switched before the scan starts; if startListening returns false, for example with
     * no enrolled fingerprints, a toast explains and password mode replaces them.
     */
    private void showFinger() {
        fingerMode = true;
        title.setText("指纹支付");
        hint.setText("请验证已有指纹");
        pswInput.setVisibility(View.GONE);
        switchMode.setVisibility(View.VISIBLE);
        switchMode.setText("使用密码支付");
        if (!startListening()) {
            T.showToast("指纹暂不可用，请输入支付密码");
            showPassword();
        }
    }

    /**
     * Sends the raw digits to validateSecondsPsw. Only code 0 counts as success and delivers the
     * MD5 of the digits; any other code shows the server's msg and clears the field, and a network
     * error clears it too.
     */
    private void verify(final String psw) {
        if (checking) {
            return;
        }
        checking = true;
        Request.getInstance().validateSecondsPsw(context, psw, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) {
                // Reset first on every answer so the user can type again after a failure.
                checking = false;
                if (code == 0) {
                    deliver(Str2MD5.md5(psw));
                } else {
                    T.showToast(msg);
                    if (pswInput != null) {
                        pswInput.setText("");
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                checking = false;
                T.showToast("网络异常，请稍后重试");
                if (pswInput != null) {
                    pswInput.setText("");
                }
            }
        });
    }

    /**
     * Runs at most once per dialog; the closing dismiss then sees delivered and sends no empty
     * password.
     */
    private void deliver(String md5Psw) {
        if (delivered) {
            return;
        }
        delivered = true;
        getPsw(md5Psw);
        dismiss();
    }

    /**
     * Releases the sensor and the keyboard before closing. isShowing is read before super.dismiss
     * changes it, so getPsw("") goes out only when the dialog was really open and nothing was
     * delivered; a second dismiss sends nothing.
     */
    @Override
    public void dismiss() {
        stopListening();
        if (pswInput != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(pswInput.getWindowToken(), 0);
            }
        }
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && !delivered) {
            delivered = true;
            getPsw("");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also ends the scan when the dialog stops without going through dismiss.
        stopListening();
    }

    private void stopListening() {
        if (cancellationSignal != null) {
            // Must be set before cancel, because the cancel produces the error callback that tests
            // this flag.
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /** Starts fingerprint authentication; false when the device cannot do it now. */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean startListening() {
        // Returns false without starting anything when the API is below 23, there is no manager,
        // hardware or enrolled fingerprint, or key and cipher setup throws; showFinger then
        // switches to password.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        if (manager == null) {
            return false;
        }
        Cipher cipher;
        try {
            if (!manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
                return false;
            }
            cipher = createCipher();
        } catch (Exception e) {
            return false;
        }
        // Ends any earlier scan so only one runs at a time, then clears the flag that
        // stopListening just set so this scan's real errors are handled.
        stopListening();
        selfCancelled = false;
        // Kept final so the callback checks its own signal, not whatever the field holds later.
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        // The CryptoObject ties the scan to the keystore key that needs user authentication.
        manager.authenticate(new FingerprintManager.CryptoObject(cipher), signal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Drops the error that cancelling this scan produces, whether the dialog
                        // or the system cancelled it.
                        if (selfCancelled || signal.isCanceled()) {
                            return;
                        }
                        cancellationSignal = null;
                        T.showToast(String.valueOf(errString));
                        // On lockout the count jumps to the limit and is reported, so the caller
                        // can keep later dialogs off fingerprint; showPassword then hides the
                        // switch link.
                        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                            fingerTimes = MAX_FINGER_TRIES;
                            fingerWrongTimes(fingerTimes);
                        }
                        // Views are only switched while the dialog is still open.
                        if (isShowing()) {
                            showPassword();
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        T.showToast(String.valueOf(helpString));
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        cancellationSignal = null;
                        // Set before dismiss so dismiss does not also send getPsw("").
                        delivered = true;
                        getFinger(true);
                        dismiss();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // Starting from 1, two failures reach 3, which ends the dialog with
                        // getFinger(false); below the limit the scan keeps running.
                        fingerTimes++;
                        fingerWrongTimes(fingerTimes);
                        if (fingerTimes >= MAX_FINGER_TRIES) {
                            T.showToast("指纹验证失败次数过多，请使用支付密码");
                            // Same ordering as on success: the result is marked before dismiss
                            // runs.
                            delivered = true;
                            getFinger(false);
                            dismiss();
                        } else {
                            T.showToast("指纹认证失败，请重试");
                        }
                    }
                }, null);
        return true;
    }

    /**
     * Generates the key on first use as AES/CBC/PKCS7, usable only after user authentication, then
     * sets up an encrypting cipher with it. If Android reports the key permanently invalidated,
     * the entry is deleted and the method calls itself to build a fresh key.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static Cipher createCipher() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore has to be loaded, with null parameters, before aliases can be queried.
        keyStore.load(null);
        if (!keyStore.containsAlias(KEY_NAME)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            generator.generateKey();
        }
        SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            keyStore.deleteEntry(KEY_NAME);
            return createCipher();
        }
        return cipher;
    }
}
