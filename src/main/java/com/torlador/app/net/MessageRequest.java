/*
 * Deletes one message: the id and a timestamp are signed with Encryption, and the sign is added to
 * the map before posting.
 */
package com.torlador.app.net;

import android.content.Context;

import com.torlador.app.constant.Constant;
import com.torlador.app.utils.Encryption;

import java.util.HashMap;
import java.util.Map;

public class MessageRequest {

    public void removeMsg(Context context,String id,CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        // getSign runs before its own entry is added, so the sign is computed over id and ts only.
        params.put("sign", encryption.getSign());
        // Posted through the shared instance with the saved headers attached.
        MyOkHttpUtils.getInstance(context).request(Constant.REMOVE_MSG, params, true, callback);//删除消息
    }
}
