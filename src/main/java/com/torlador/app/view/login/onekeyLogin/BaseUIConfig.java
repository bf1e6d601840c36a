package com.torlador.app.view.login.onekeyLogin;

import android.app.Activity;
import android.content.Context;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * The look of the one-key (carrier number) login page shown by the Aliyun auth SDK. A subclass
 * fills the page in configAuthPage; Login and LoginUtils close the page through this class.
 */
public abstract class BaseUIConfig {
    protected Activity mActivity;
    protected Context mContext;
    public PhoneNumberAuthHelper mAuthHelper;

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mAuthHelper = authHelper;
    }

    /**
     * The page style for type. Type 0, full-screen portrait (FullPortConfig), is the only style,
     * so every type gets it.
     */
    public static BaseUIConfig init(int type, Activity activity, PhoneNumberAuthHelper authHelper,
                                    OnOneKeyClickListerner listener) {
        return new FullPortConfig(activity, authHelper, listener);
    }

    /** Sets the SDK page's UI config and custom views; called before the page is opened. */
    public abstract void configAuthPage();

    /** Closes the SDK login page and its loading indicator. */
    public void setLoginPageClose() {
        mAuthHelper.hideLoginLoading();
        mAuthHelper.quitLoginPage();
    }
}
