package com.torlador.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlador.app.event.RxBus;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.pay.Pay;

/**
 * WeChat calls this screen back when a WeChat payment ends. It has no view: it posts
 * CheckPayOrder with the trade number of the payment in progress (Pay.tradeNo, or the stored
 * "tradeNo"), so the pay screen asks the server whether the order is paid, and closes. The server
 * is the judge, so the event goes out whatever WeChat reports; a cancel or failure is also shown.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXEntryActivity.WX_APP_ID, false);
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
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(getApplicationContext(), "支付已取消", Toast.LENGTH_SHORT).show();
            } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
            }
            String tradeNo = Pay.tradeNo;
            if (TextUtils.isEmpty(tradeNo)) {
                tradeNo = String.valueOf(SPUtils.getInstance().get("tradeNo", ""));
            }
            RxBus.Companion.getDefault().post(new CheckPayOrder(tradeNo));
        }
        finish();
    }
}
