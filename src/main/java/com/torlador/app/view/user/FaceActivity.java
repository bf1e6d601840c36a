/*
 * Runs a face-verification round that moves between the server and the face SDK. It installs the
 * SDK, reads its meta info, and asks the server for the member's face-auth status. Status 1 or 2
 * leads to a certifyId request, then to the SDK's verify call, and then to a server check of that
 * certifyId. Any other status, and any failed request, finishes the activity. metaInfos and
 * certifyId are the state the steps share, so each step has to set its field before the next one
 * reads it.
 */
package com.torlador.app.view.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.alipay.face.api.ZIMCallback;
import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.alipay.face.api.ZIMResponse;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.T;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceActivity extends AppCompatActivity {
    String metaInfos;
    String certifyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        // install is called before getMetaInfos, so the SDK is set up before its meta info is read
        // and sent to the server.
        ZIMFacade.install(FaceActivity.this);
        metaInfos = ZIMFacade.getMetaInfos(FaceActivity.this);
        Log.e("metaInfos",metaInfos);
        getMemberFaceAuthStatus();
    }

    private void getMemberFaceAuthStatus() {
        Request.getInstance().getFaceAuthStatus(FaceActivity.this, new CommonCallback() {
            @Override
            public void onSuccess(String  result, int status, final String msg) throws JSONException, IOException {
                // Only statuses 1 and 2 start a verification. Any other status closes the screen
                // without one.
                if(status == 1 ||  status == 2){
                    faceVerify();
                }else{
                    finish();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                T.showToast("请求失败");
                finish();
            }
        });
    }

    private void faceVerify() {
        // The server receives the SDK meta info and returns the certifyId that the SDK verify call
        // needs.
        Request.getInstance().initFaceVerify(FaceActivity.this, metaInfos, new CommonCallback() {
            @Override
            public void onSuccess(String result,int status, String msg) throws JSONException, IOException {
                Log.e("获取certifyId",result);
                JSONObject jsonObject = new JSONObject(result);
                // A null "data" ends the flow here, so makeFaceVerify never runs without a
                // certifyId.
                if (jsonObject.isNull("data")) {
                    T.showToast("请求失败");
                    finish();
                    return;
                }
                certifyId = jsonObject.getString("data");
                makeFaceVerify();
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                T.showToast("请求失败");
                finish();
            }
        });
    }

    private void makeFaceVerify() {
        ZIMFacadeBuilder.create(FaceActivity.this).verify(certifyId, true, new ZIMCallback() {
            @Override
            public boolean response(ZIMResponse response) {
                // A null response is tested first so the failure toast can be built without
                // dereferencing it. Only code 1000 counts as success.
                if(response != null && 1000 == response.code){
                    Toast.makeText(getApplicationContext(), "认证成功\ncode: " + response.code + "\nreason: " + response.reason, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), response == null ? "认证失败" : "认证失败\ncode: " + response.code + "\nreason: " + response.reason, Toast.LENGTH_LONG).show();
                }
                // The server check runs whatever result the SDK reported, so the toasts above only
                // inform the user, and the server's status decides the next step.
                Request.getInstance().checkFaceVerify(FaceActivity.this, certifyId, new CommonCallback() {
                    @Override
                    public void onSuccess(String  result,int status, final String msg) throws JSONException, IOException {
                        Log.e("校验人脸是否成功",result);
                        T.showToast(msg);
                        // Statuses 1 and -1 go back to the status query, which can start another
                        // full round. Any other status finishes the activity.
                        if(status == 1 || status == -1){
                            getMemberFaceAuthStatus();
                        }else {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Exception e) throws IOException, JSONException {

                    }
                });
                return true;
            }
        });

    }


}
