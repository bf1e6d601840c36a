/*
 * Runs a face verification driven by the server and reports the result through the two abstract
 * methods a subclass supplies. The chain installs the face SDK and reads its device meta info,
 * then asks the server whether verification is needed. If it is, the chain requests a certify id
 * with that meta info, runs the SDK's verify with the id, and then has the server check the id. A
 * server check with code 1 loops back to the status query, so the chain repeats until the server
 * answers with another code, which counts as success.
 */
package com.torlador.app.utils;

import android.content.Context;
import android.util.Log;

import com.alipay.face.api.ZIMCallback;
import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.alipay.face.api.ZIMResponse;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Construction starts the whole flow. A network error on the status query and status codes other
 * than 1 and 2 call neither identifySuccess() nor identifyFail().
 */
public abstract class FaceIdentifyUtils {
    private Context context;
    /**
     * Read once in init and sent with every initFaceVerify request, including requests after a
     * loop.
     */
    String metaInfos;//设备信息




    /**
     * Overwritten on each round; makeFaceVerify and checkFaceVerify both use the current value.
     */
    String certifyId;//本次的验证id


    public FaceIdentifyUtils(Context context) {
        Log.e("进11","jin 44");
        this.context=context;
        init();
    }

    private void init(){
        // install is called before getMetaInfos and before any verify call in this chain.
        ZIMFacade.install(context);

         metaInfos = ZIMFacade.getMetaInfos(context);
        Log.e("metaInfos",metaInfos);


        //请求后台，是否需要做人脸认证
        getMemberFaceAuthStatus();

    }

    /**
     * 是否需要做人脸认证（后台判断）
     */
    private void getMemberFaceAuthStatus(){
        Request.getInstance().getFaceAuthStatus(context, new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String msg) throws JSONException, IOException {

                Log.e("是否需要人脸",result);

                if (code==1 || code==2){
                    //需要做人脸识别
                    faceVerify();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }


    /**
     * 初始化支付宝验证
     */
    private void faceVerify(){
        Request.getInstance().initFaceVerify(context, metaInfos, new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String msg) throws JSONException, IOException {

                Log.e("获取certifyId",result);
                // The data field is taken as the certify id string; if the key is missing,
                // JSONException is thrown before makeFaceVerify runs.
                certifyId=new JSONObject(result).getString("data");
                makeFaceVerify();
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                identifyFail();
            }
        });
    }

    /**
     * 后台刷脸
     */
    private void makeFaceVerify(){
        ZIMFacadeBuilder.create(context).verify(certifyId, true, new ZIMCallback() {
            @Override
            public boolean response(final ZIMResponse zimResponse) {
                Log.e("response",String.valueOf(zimResponse));
                // Only SDK code 1000 counts as passed; a null response or any other code fails at
                // once without asking the server.
                if (zimResponse != null && zimResponse.code == 1000) { //认证成功
                    Request.getInstance().checkFaceVerify(context, certifyId, new CommonCallback() {
                        @Override
                        public void onSuccess(String result, int code, String msg) throws JSONException, IOException {

                            Log.e("校验人脸是否成功",result);
                            T.showToast(msg);
                            if (code==1){
                                //重新请求后台，获取认证状态
                                getMemberFaceAuthStatus();
                            }else {
                                //认证成功
                                identifySuccess();
                            }
                        }

                        @Override
                        public void onError(Exception e) throws IOException, JSONException {
                            identifyFail();
                        }
                    });
                } else {
                    identifyFail();
                    T.showToast("认证失败");
                }


                return true;
            }
        });
    }



    public abstract void identifySuccess();//认证成功
    public abstract void identifyFail();//认证失败

}
