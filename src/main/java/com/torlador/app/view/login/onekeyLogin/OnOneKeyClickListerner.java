package com.torlador.app.view.login.onekeyLogin;

/**
 * 一键登录点击事件
 */
public interface OnOneKeyClickListerner {
    /**
     * 微信登录
     */
    void wxLogin();

    /**
     * 支付宝登录
     */
    void zfbLogin();

    /**
     * 账号登录
     */
    void accountLogin();

    /**
     * 密码登录
     */
    void pswLogind();

    /**
     * 返回
     */
    void back();

}
