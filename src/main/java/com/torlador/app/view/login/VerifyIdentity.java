/*
 * Collects a real name, an ID number and two ID card photos, and uploads them through
 * Request.uploadPhoto. On creation it binds views and click handlers, configures the ImagePicker,
 * then asks the server for the current certification. When its State is "0" or "1", the stored
 * photos and text are shown read-only and the upload area is hidden. Each photo box opens
 * ImageGridActivity with its own request code, and onActivityResult stores and previews the
 * returned selection. save validates the input, sends the first path of each list, and on result
 * code 0 pops the activities registered with ActivityManager.
 */
package com.torlador.app.view.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.utils.Log;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.T;
import com.torlador.app.view.user.getPhoto.PicassoImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyIdentity extends AppCompatActivity {

    ImagePicker imagePicker;
    /**
     * Front and back selections from the picker, tied to upBox (request 100) and downBox (request
     * 200). onActivityResult replaces the whole list, and save needs both lists non-empty and
     * reads only element 0.
     */
    ArrayList<ImageItem> images1 = new ArrayList<>();
    ArrayList<ImageItem> images2 = new ArrayList<>();
    ProgressDialog progressDialog;
    ImageView downImg;
    LinearLayout outbox;
    ImageView upImg;
    ImageView login_close;
    LinearLayout upBox;
    LinearLayout downBox;
    Button upload;
    LinearLayout uploadBox;
    EditText inputName;
    EditText inputCer;
    ImageView sy1, sy2;

    /**
     * Start empty. getCerData overwrites both with the server's image URLs, which are loaded into
     * the previews only when State is "0" or "1".
     */
    String idCardImage1="", idCardImage2="";

    /**
     * Stays null until getCerData succeeds, which is why the box handlers compare with the
     * constant first. "0".equals(null) is false, so the picker still opens before the response
     * arrives.
     */
    String state;
    List<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because initBind and the getCerData callback dereference the
        // view fields. pushActivity registers this screen with the ActivityManager stack that save
        // pops after a successful upload.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_identity);
        initView();
        initBind();
        initPhoto();
        getCerData();
        ActivityManager.getScreenManager().pushActivity(this);
    }

    private void initData() {
        idCardImage1 = getIntent().getStringExtra("idCardImage1") == null ? null : getIntent().getStringExtra("idCardImage1");
        idCardImage2 = getIntent().getStringExtra("idCardImage2") == null ? null : getIntent().getStringExtra("idCardImage2");
        state = getIntent().getStringExtra("state");
        if (idCardImage1 != null) {
            Picasso.with(VerifyIdentity.this).load(idCardImage1).into(upImg);
        }
        if (idCardImage2 != null) {
            Picasso.with(VerifyIdentity.this).load(idCardImage2).into(downImg);
        }
        if (state.equals("0")||state.equals("1")) {
            uploadBox.setVisibility(View.GONE);
        }
    }

    /**
     * Settings are applied here, before any box can be tapped. Single mode with a limit of one
     * matches onActivityResult, which previews a selection only when it holds exactly one item.
     */
    void initPhoto() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setMultiMode(false);
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(1200);   //裁剪框的宽度，单位像素
        imagePicker.setFocusHeight(1200);  //裁剪框的高度，单位像素
    }

    /**
     * Reads data.Certification from the person info; a missing key makes getString throw
     * JSONException out of onSuccess. Only states "0" and "1" change the UI: photos, name and ID
     * are filled in, the inputs are disabled, and uploadBox is hidden so save cannot be reached.
     * Any other state leaves the form editable.
     */
    private void getCerData() {
        Request.getInstance().getPersonInfo(this, new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String message) throws JSONException, IOException {
                if (code == 0) {
                    JSONObject data = new JSONObject(result).getJSONObject("data").getJSONObject("Certification");
                    idCardImage1 = data.getString("IDCardImage1");
                    idCardImage2 = data.getString("IDCardImage2");
                    String realname = data.getString("realname");
                    String IDcard = data.getString("IDcard");
                    state = data.getString("State");
                    if (state.equals("0")||state.equals("1")) {
                        Picasso.with(VerifyIdentity.this).load(idCardImage1).into(upImg);
                        Picasso.with(VerifyIdentity.this).load(idCardImage2).into(downImg);
                        inputName.setEnabled(false);
                        inputCer.setEnabled(false);
                        inputName.setText(realname);
                        inputCer.setText(IDcard);
                        uploadBox.setVisibility(View.GONE);
                    }
                } else {
                    // A non-zero code shows the server's message and leaves state unchanged, so
                    // the form stays editable.
                    T.showToast(message);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    private void initView() {
        sy2 = (ImageView) findViewById(R.id.sy2);
        sy1 = (ImageView) findViewById(R.id.sy1);
        outbox = (LinearLayout) findViewById(R.id.outbox);
        upImg = (ImageView) findViewById(R.id.upImg);
        downImg = (ImageView) findViewById(R.id.downImg);
        login_close = (ImageView) findViewById(R.id.login_close);
        upBox = (LinearLayout) findViewById(R.id.upBox);
        downBox = (LinearLayout) findViewById(R.id.downBox);
        upload = (Button) findViewById(R.id.upload);
        uploadBox = (LinearLayout) findViewById(R.id.uploadBox);
        inputName = (EditText) findViewById(R.id.inputName);
        inputCer = (EditText) findViewById(R.id.inputCer);

        // Not cancelable, so the user cannot dismiss it mid-upload; both upload callbacks dismiss
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在上传中，请稍等......");
        progressDialog.setCancelable(false);
    }

    private void initBind() {
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        upBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(state)||"1".equals(state)){
                    return;
                }
                Intent intent = new Intent(VerifyIdentity.this, ImageGridActivity.class);
                // Passes the current selection under "asd". Request code 100 routes the result
                // into images1 and upImg; 200 below routes it into images2 and downImg.
                intent.putExtra("asd", images1);
                startActivityForResult(intent, 100);
            }
        });

        downBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(state)||"1".equals(state)){
                    return;
                }
                Intent intent = new Intent(VerifyIdentity.this, ImageGridActivity.class);
                intent.putExtra("asd", images2);
                startActivityForResult(intent, 200);
            }

        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Checks run in order: name, ID number, photos. The first failure shows a toast and returns
     * without uploading; for example, a filled name with an empty ID number shows the ID prompt
     * and never checks the photos. Empty means exactly "", so whitespace-only input passes.
     */
    private void save() {
        String name = String.valueOf(inputName.getText());
        String cer = String.valueOf(inputCer.getText());

        if (name.equals("")) {
            T.showToast("请输入姓名");
            return;
        }
        if (cer.equals("")) {
            T.showToast("请输入身份证号");
            return;
        }
        if (images1.size() == 0 || images2.size() == 0) {
            T.showToast("请上传身份证照片");
            return;
        }

        // Clearing first keeps the list at exactly two paths, front then back; without it, a retry
        // after a failed upload would send four.
        images.clear();
        images.add(images1.get(0).path);
        images.add(images2.get(0).path);
        progressDialog.show();
        Request.getInstance().uploadPhoto(this, name, cer, images, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                progressDialog.dismiss();
                T.showToast("上传失败，请重试");
            }

            @Override
            public void onSuccess(String result, int code, String message) throws JSONException, IOException {
                Log.e("上传身份证图片", result);
                progressDialog.dismiss();
                // Only code 0 pops the registered activities, while the server message is toasted
                // on every success callback.
                if (code == 0) {
                    ActivityManager.getScreenManager().popAllActivity();
                }
                T.showToast(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                images1 = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images1.size() == 1) {
                    // Non-positive sizes fall back to 800 px; for an item with width 0 and height
                    // 1600, the loader gets 800 x 1600.
                    int w1 = images1.get(0).width <= 0 ? 800 : images1.get(0).width;
                    int h1 = images1.get(0).height <= 0 ? 800 : images1.get(0).height;
                    imagePicker.getImageLoader().displayImage(this, images1.get(0).path, upImg, w1, h1);
                    sy1.setVisibility(View.VISIBLE);
                }
            }
            if (data != null && requestCode == 200) {
                images2 = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images2.size() == 1) {
                    int w1 = images2.get(0).width <= 0 ? 800 : images2.get(0).width;
                    int h1 = images2.get(0).height <= 0 ? 800 : images2.get(0).height;
                    imagePicker.getImageLoader().displayImage(this, images2.get(0).path, downImg, w1, h1);
                    sy2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
