/*
 * Asks for a fingerprint while the dialog is visible and, on success, opens CardCheckActivity with
 * flags marking a fingerprint confirmation, then dismisses. onCreate first checks for hardware and
 * enrolled fingerprints. It then creates an AES key in the Android keystore that requires user
 * authentication and builds an encrypting cipher from it; without support it only shows a toast
 * and leaves mCipher null. onStart hands that cipher to FingerprintManager.authenticate, onStop
 * cancels through the shared CancellationSignal, and isSelfCancelled tells the error callback
 * whether that cancel came from this dialog.
 */
package com.torlador.app.customView.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.widget.Button;
import android.widget.Toast;

import com.torlador.app.R;
import com.torlador.app.utils.T;
import com.torlador.app.view.user.CardCheckActivity;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SetFingerPayDialog extends Dialog {
    Context context;
    Button confirm;
    private FingerprintManager fingerprintManager;

    private static final String DEFAULT_KEY_NAME = "default_key";
    KeyStore keyStore;

    /**
     * Null until initCipher succeeds, which happens only when fingerprints are supported and
     * enrolled; onStart listens only when this is set.
     */
    Cipher mCipher;
    private CancellationSignal mCancellationSignal;//指纹识别软件取消信号

    /**
     * True after stopListening cancels, and false again when listening starts; it lets the error
     * callback skip the toast for a cancel this dialog made itself.
     */
    private boolean isSelfCancelled;


    public SetFingerPayDialog(Context context) {
        super(context);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finger_pay_set_dialog);
        setCancelable(true);
        // These fingerprint and keystore calls need API level 23.
        fingerprintManager = context.getSystemService(FingerprintManager.class);

        if (fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints()) {
            initKey();
            initCipher();
        } else {
            T.showToast("设备不支持指纹或未录入指纹");
        }
        initView();
        initBind();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each show starts a fresh authentication when a cipher is ready, and onStop cancels it,
        // so listening never outlives the visible dialog.
        if (mCipher != null) {
            startListening(mCipher);//调用开始识别指纹方法
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        stopListening();
    }

    //调用取消收听
    private void stopListening() {
        // Only cancels an authentication that is running; the signal is then dropped, so a second
        // stop does nothing.
        if (mCancellationSignal != null) {//如果mCancellationSignal不为空
            mCancellationSignal.cancel();
            mCancellationSignal = null;//赋值为空
            isSelfCancelled = true;//isSelfCancelled赋值为true
        }
    }

    /**
     * 初始化密钥生成器
     */

    @TargetApi(Build.VERSION_CODES.M)
    private void initKey() {
        try {
            //获取密钥库
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            //初始化
            keyStore.load(null);
            // Every onCreate generates a key under the same fixed alias, so a stored key with that
            // name is replaced by the new one.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            //初始化构造者
            keyGenerator.init(new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME, KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)//需要用户的授权
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();//生成密钥
        } catch (Exception e) {
            // Any keystore or generator failure is rethrown unchecked, so it propagates out of
            // onCreate.
            throw new RuntimeException(e);
        }
    }

    /**
     * 初始化, 就是把生成的密钥创建一个对象进行加密
     */

    @TargetApi(Build.VERSION_CODES.M)
    private void initCipher() {
        try {
            // Reads back the key just generated; the cipher is initialised for encryption only,
            // and startListening wraps it in a CryptoObject so the fingerprint check is tied to
            // this key.
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            mCipher = cipher;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 开始监听指纹识别
     */

    @TargetApi(Build.VERSION_CODES.M)
    private void startListening(Cipher cipher) {
        // Resets the flag before making a new signal, so errors from this session are shown again.
        isSelfCancelled = false;
        mCancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher),
                mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                    //回调方法AuthenticationCallback
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Errors after this dialog's own cancel are ignored; other errors are
                        // toasted, and a lockout gets a second toast with the same text.
                        if (!isSelfCancelled) {
                            T.showToast(String.valueOf(errString));
                            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                                Toast.makeText(context, errString, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        T.showToast(String.valueOf(helpString));

                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        // Both extras, finger and isConfirmOrder, are true; dismiss then triggers
                        // onStop, which cancels the finished session.
                        Toast.makeText(context, "指纹认证成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("finger", true);
                        intent.putExtra("isConfirmOrder", true);
                        intent.setClass(context, CardCheckActivity.class);
                        context.startActivity(intent);
                        dismiss();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        T.showToast("指纹认证失败");
                    }
                }, null);
    }

    private void initBind() {
        // Confirm only closes the dialog; closing stops listening through onStop.
        confirm.setOnClickListener(v -> {
            dismiss();
        });
    }

    private void initView() {
        confirm = (Button) findViewById(R.id.confirm);
    }
}
