/*
 * Wraps OkHttpUtils for posts to the app's server: form posts with optional headers, a JSON-body
 * post, and a multipart post with files. Each has 30-second connect, read and write timeouts and
 * passes the caller's CommonCallback. getInstance keeps one process-wide instance built from the
 * first Context passed in; later calls reuse it and ignore their argument. getHeader reads saved
 * values from SPUtils on every request, so a changed token or site applies to the next call.
 */
package com.torlador.app.net;

import android.content.Context;
import android.util.Log;

import com.loveplusplus.update.AppUtils;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

public class MyOkHttpUtils {

    private static MyOkHttpUtils instance;
    /**
     * Context from the first getInstance call, kept for the process lifetime and used only to read
     * the app version.
     */
    Context context;
    public MyOkHttpUtils(Context context){
        this.context=context;
    }

    /**
     * Synchronized so concurrent first calls still create one instance.
     */
    public static synchronized MyOkHttpUtils getInstance(Context context){
        if (instance==null){
            instance =new MyOkHttpUtils(context);
        }
        return instance;
    }

    /**
     * isTest true attaches the saved headers, while false sends the form without them; only the
     * parameter names are logged.
     */
    public void request(String url,Map<String,String> params,boolean isTest,final CommonCallback callback){

        PostFormBuilder postFormBuilder=OkHttpUtils.post();
        if (isTest){
            postFormBuilder.headers(getHeader());
        }
        Log.e("params",String.valueOf(params.keySet()));
        postFormBuilder
                .url(url)
                .params(params)
                .build()
                .connTimeOut(30000)
                .readTimeOut(30000)
                .writeTimeOut(30000)
                .execute(callback);
    }
    /**
     * Same as the form post but with no parameters.
     */
    public void request(String url,boolean isTest,final CommonCallback callback){

        PostFormBuilder postFormBuilder=OkHttpUtils.post();
        if (isTest){
            postFormBuilder.headers(getHeader());
        }
        postFormBuilder
                .url(url)
                .build()
                .connTimeOut(30000)
                .readTimeOut(30000)
                .writeTimeOut(30000)
                .execute(callback);
    }
    /**
     * Serializes body with the shared Gson and posts it as UTF-8 JSON; headers are always
     * attached.
     */
    public void request(String url, Object body,final CommonCallback callback){
        OkHttpUtils
                .postString()
                .url(url)
                .content(GsonUtil.getGson().toJson(body))
                .headers(getHeader())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(30000)
                .readTimeOut(30000)
                .writeTimeOut(30000)
                .execute(callback);
    }
    /**
     * POST请求，上传参数和图片文件具体使用
     */
    public void request(String url, Map<String, String> params, boolean isTest, List<String> filePathlist, final CommonCallback callback) {
        // Files become parts named mFile0, mFile1 and so on in list order. If any path doesn't
        // exist, a toast is shown and nothing is sent, so the callback never runs.
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        if (isTest) {
            postFormBuilder.headers(getHeader());
        }
        // An empty list sends a plain form post.
        if (filePathlist.size() > 0) {
            for (int i = 0; i < filePathlist.size(); i++) {

                File file = null;
                file = new File(filePathlist.get(i));

                if (!file.exists()) {
                    T.showToast("文件不存在");
                    return;
                }
                String fileName = file.getName();
                postFormBuilder.addFile("mFile" + i, fileName, file);

            }
        }
        postFormBuilder
                .url(url)
                .params(params)
                .build()
                .connTimeOut(30000)
                .readTimeOut(30000)
                .writeTimeOut(30000)
                .execute(callback);
    }
    /**
     * 封装请求头
     * @return
     */
    private Map<String,String> getHeader(){
        // Missing saved values become empty strings; deviceToken comes from the pushToken key and
        // devicetype is fixed at 0.
        Map<String,String> header =new HashMap<>();
        header.put("token",String.valueOf(SPUtils.getInstance().get("token","")));
        header.put("MapUse",String.valueOf(SPUtils.getInstance().get("MapUse","")));
        header.put("deliverSiteId",String.valueOf(SPUtils.getInstance().get("deliverSiteId","")));
        Log.e("deliverSiteId",String.valueOf(SPUtils.getInstance().get("deliverSiteId","")));
        header.put("deviceToken",String.valueOf(SPUtils.getInstance().get("pushToken","")));
        header.put("version", AppUtils.getVersionName(context));
        header.put("devicetype","0");
        Log.e("mapuse",String.valueOf(SPUtils.getInstance().get("MapUse","")));
        return header;
    }
}
