package com.torlador.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.WxLoginEvent;
import com.torlador.app.event.WxShareEvent;

/**
 * WeChat calls this screen back after a sign-in (SendAuth) or a share (SendMessageToWX). It has no
 * view: it hands the result to the waiting screen on the bus and closes at once.
 * Sign-in: WxLoginEvent(1) when granted, (3) when the user cancelled, (2) otherwise; Login, LoginB
 * and RelieveBind show "微信认证失败" for 2. Share: WxShareEvent(1) when the share went through,
 * as the share sheets post it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** The app id the rest of the app registers with WeChat (Pay, Js, RelieveBind). */
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    static final int LOGIN_OK = 1;
    static final int LOGIN_FAILED = 2;
    static final int LOGIN_CANCELLED = 3;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        boolean handled = false;
        try {
            handled = api.handleIntent(intent, this);
        } catch (RuntimeException ignored) {
            // A malformed intent from outside is simply dropped.
        }
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            int code;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                code = LOGIN_OK;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                code = LOGIN_CANCELLED;
            } else {
                code = LOGIN_FAILED;
            }
            RxBus.Companion.getDefault().post(new WxLoginEvent(code));
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                RxBus.Companion.getDefault().post(new WxShareEvent(1));
            }
        }
        finish();
    }
}
