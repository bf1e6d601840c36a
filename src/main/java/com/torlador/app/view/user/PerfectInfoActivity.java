/*
 * Shows and edits the signed-in user's profile, then saves it to the server. onCreate binds the
 * views, builds the birthday picker and requests the profile; only a successful load fills the
 * labels and fields and attaches the click listeners. Nickname, gender, job and place are edited
 * in InfoCommonActivity under request 102, which hands back the field's Sign code as the result
 * code plus a "data" extra. An avatar goes pick, then crop, then decode, then a local JPEG whose
 * path is sent with the save. Save checks the fields, calls personInfoEdit, caches the values in
 * SPUtils and finishes with result 52.
 */
package com.torlador.app.view.user;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.githang.statusbar.StatusBarCompat;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.login.Utils;
import com.torlador.app.view.login.VerifyStatusActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile values live twice, in the String fields and in the TextViews. Save reads the fields,
 * except the nickname, which it reads from its label.
 */
public class PerfectInfoActivity extends AppCompatActivity {

    private RelativeLayout cerBox;
    private RelativeLayout regCompleteTitle;
    private RoundedImageView headerPic;
    private RelativeLayout headBtn;
    private RelativeLayout nicknameBtn;
    private TextView mNickName;
    private RelativeLayout sexBtn;
    private TextView mSex;
    private RelativeLayout birthBtn;
    private TextView birth;
    private RelativeLayout placeBtn;
    private TextView mPlace;
    private RelativeLayout jobBtn;
    private TextView mJob;
    private ImageView inforClose;

    /**
     * Local image paths sent with the save request. Every save tap that passes validation clears
     * the list and then appends imagePath.
     */
    List<String> imgs = new ArrayList<>();

    /**
     * Static, so shared by startPhotoZoom and setImageToView. After startPhotoZoom it holds the
     * file the crop activity is told to write, and setImageToView decodes that file.
     */
    protected static Uri tempUri;
    /**
     * Also the index of the only item in the avatar dialog, so the tapped index is passed straight
     * on as the request code.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;

    private String sex = "1";  //1 = 男    2 = 女
    /**
     * Filled only on save, by copying place, and sent to the server as the location.
     */
    private String city = "";
    private String job = "";
    private String nickname = "";
    private String birthVal = "";
    /**
     * Not read or written by any code in this class.
     */
    private String isFirstReg;
    private String place;

    private String avatarUrl = "";

    private TextView save;

    /**
     * Status text from the server's "StateMsg", shown in statusView.
     */
    private String stateMsg;
    private TextView statusView;
    /**
     * Server "State" value. When it is 1, the gender and birthday rows ignore taps.
     */
    private int status;
    /**
     * Stays "" until a cropped avatar is written to disk. While it is "", save sends an empty
     * image list.
     */
    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"),true);
        // Order matters here. initData uses no views, but loadPersonInfo's callback writes to
        // views that initView has bound, and the birthday listener needs pvTime from initData.
        initView();
        initData();
        loadPersonInfo();
    }


    /**
     * Opens the avatar dialog only once external storage write access is held; otherwise it asks
     * for it with request code 1 and onRequestPermissionsResult takes over.
     */
    public void showContacts() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            ActivityCompat.requestPermissions(this, perms, 1);
        }else {
            showChoosePicDialog();
        }
    }

    /**
     * 处理权限申请的回调。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks only the first result and ignores requestCode, so any granted request opens the
        // avatar dialog.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showChoosePicDialog();
        } else {
            T.showToast("开启权限后正常使用该功能");
        }
    }

    private void showChoosePicDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置头像");
        String[] items = { "选择本地照片" };
        builder.setNegativeButton("取消", null);
        // Only one item is offered, so which is always 0. The chosen image comes back to
        // onActivityResult as CHOOSE_PICTURE.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CHOOSE_PICTURE:
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, CHOOSE_PICTURE);
                        break;

                }
            }
        });
        builder.create().show();

    }

    /**
     * On code 0, reads data.Certification into the fields and labels and then attaches the
     * listeners. Any other code only shows the server message, and a network error only shows the
     * offline toast. Either way the rows stay without click handlers.
     */
    private void loadPersonInfo() {
        Request.getInstance().getPersonInfo(this, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("个人信息",response);
                if (code == 0) {
                    // getString/getInt throw JSONException if any of these keys is missing, so a
                    // partial response stops before the labels or listeners are set.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data").getJSONObject("Certification");
                    birthVal = jsonObject.getString("birthday");
                    sex = jsonObject.getString("gender");
                    nickname = jsonObject.getString("nickname");
                    place = jsonObject.getString("location");
                    avatarUrl = jsonObject.getString("avatarUrl");
                    job = jsonObject.getString("job");
                    status = jsonObject.getInt("State");
                    stateMsg = jsonObject.getString("StateMsg");
                    statusView.setText(stateMsg);


                    // Picasso shows the placeholder while loading and only runs when the server
                    // sent a real URL, not "" or the text "null".
                    if(!avatarUrl.equals("") && avatarUrl != null && !avatarUrl.equals("null")){
                        Picasso.with(PerfectInfoActivity.this).load(avatarUrl).placeholder(R.drawable.mine_head_touxiang).into(headerPic);
                    }

                    // The server may send the literal text "null". Both that and "" are reset to
                    // "" so the save check treats the field as unfilled, while the label shows the
                    // "请填写" placeholder.
                    if ( !job.equals("") && !job.equals("null") && job != null) {
                        mJob.setText(job);
                    } else {
                        job = "";
                        mJob.setText("请填写");
                    }

                    if (!birthVal.equals("") && !birthVal.equals("null") && birthVal != null) {
                        birth.setText(birthVal);
                    } else {
                        birthVal = "";
                        birth.setText("请填写");
                    }
                    if (!place.equals("") && !place.equals("null") && place != null) {
                        mPlace.setText(place);
                    } else {
                        place = "";
                        mPlace.setText("请填写");
                    }
                    // Normalises the server gender: "0" and "2" both become "2" (女) and "1" stays
                    // male. Any other value is kept as is, and the label keeps its layout text.
                    if (sex.equals("0") || sex.equals("2")) {
                        sex = "2";
                        mSex.setText("女");
                    } else if (sex.equals("1")) {
                        sex = "1";
                        mSex.setText("男");
                    }


                    mNickName.setText(nickname);
                    // Listeners are attached only here, after a successful load, so the rows
                    // cannot edit fields that are still being filled.
                    initBind();

                } else {
                    T.showToast(msg);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                T.showToast(Constant.NET_BREAK);
            }
        });
    }

    /**
     * Each editor row starts InfoCommonActivity with the current value in "data" and its Sign code
     * in "sign", all under request 102. onActivityResult tells them apart by result code.
     */
    private void initBind() {
        headBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        nicknameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(PerfectInfoActivity.this,InfoCommonActivity.class);

                intent.putExtra("data",nickname);
                intent.putExtra("sign", Constant.Sign.NICKNAME.getCode());
                startActivityForResult(intent,102);
            }
        });
        sexBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A status of 1 locks the gender.
                if(status == 1){
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(PerfectInfoActivity.this,InfoCommonActivity.class);

                intent.putExtra("data",sex);
                intent.putExtra("sign", Constant.Sign.SEX.getCode());
                startActivityForResult(intent,102);
            }
        });

        inforClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        birthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A status of 1 locks the birthday. pvTime was built in initData before this
                // listener could exist.
                if(status == 1){
                    return;
                }
                pvTime.show();
            }
        });
        jobBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(PerfectInfoActivity.this,InfoCommonActivity.class);

                Log.e("job",job);
                intent.putExtra("data",job);
                intent.putExtra("sign", Constant.Sign.JOB.getCode());
                startActivityForResult(intent,102);
            }
        });
        placeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(PerfectInfoActivity.this,InfoCommonActivity.class);

                intent.putExtra("data",place);
                intent.putExtra("sign", Constant.Sign.PLACE.getCode());
                startActivityForResult(intent,102);
            }
        });
        cerBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(PerfectInfoActivity.this, VerifyStatusActivity.class);
                startActivity(intent);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Job, place and birthday come from the fields, which stay "" while their label
                // shows the "请填写" placeholder, so an unfilled one fails the completeness check.
                nickname = mNickName.getText().toString();
                // The place is saved as city.
                city = place;
                // Example: job "" because the server sent "null" gives the toast and no request;
                // all five non-empty sends the request.
                if (sex.equals("") || nickname.equals("") || job.equals("") || city.equals("") || birthVal.equals("")) {
                    Toast.makeText(PerfectInfoActivity.this, "请完整填写个人资料", Toast.LENGTH_SHORT).show();
                } else {

                    // Clearing first keeps repeated taps from sending the same path twice.
                    imgs.clear();
                    if(!imagePath.equals("")){
                        imgs.add(imagePath);

                    }

                    // Sends the current values plus at most one image path. On code 0 the returned
                    // avatar URL and the sent values are cached.
                    Request.getInstance().personInfoEdit(PerfectInfoActivity.this, nickname, job, city, birthVal, sex, imgs, new CommonCallback() {
                        @Override
                        public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                            if (code == 0) {
                                Toast.makeText(PerfectInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                                JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                                // The cached avatar comes from the response, not from imagePath,
                                // so it is the server's copy of any new image.
                                SPUtils.getInstance().put("avatarUrl", jsonObject.getString("avatarUrl"));
                                SPUtils.getInstance().put("nickname", nickname);
                                SPUtils.getInstance().put("job", job);
                                SPUtils.getInstance().put("birthday", birthVal);
                                SPUtils.getInstance().put("location", city);
                                SPUtils.getInstance().put("gender", sex);
                                Log.e("gender",""+sex);
                                // Result 52 tells the caller the profile was saved before this
                                // screen closes.
                                setResult(52);
                                finish();
                            } else {
                                T.showToast(msg);
                            }
                        }

                        @Override
                        public void onError(Exception e) throws IOException, JSONException {
                            T.showToast("保存失败，请检查网络");
                        }
                    });
                }
            }
        });

    }

    TimePickerView pvTime;

    /**
     * Builds the birthday picker once. It updates birthVal and the label directly and makes no
     * request until save.
     */
    private void initData() {
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picked date is kept and shown as yyyy-MM-dd, e.g. 1990-03-07.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                birthVal = format.format(date);
                birth.setText(birthVal);
            }
        }).isDialog(true).build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the avatar chain: a picked image is sent to crop, and the crop result is decoded
        // and shown. Other result codes skip this block.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    startPhotoZoom(data.getData());
                    break;
                case TAKE_PICTURE:
                    startPhotoZoom(tempUri); // 开始对图片进行裁剪处理
                    break;
                case CROP_SMALL_PICTURE:
                    if (data != null) {
                        try {
                            setImageToView(data); // 让刚才选择裁剪得到的图片显示在界面上
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

        // Runs apart from the RESULT_OK block, because InfoCommonActivity reports which field
        // changed through resultCode itself.
        if (requestCode == 102 && data != null) {
            String string = data.getExtras().getString("data");
            Log.e("resultCode",""+resultCode);
            Log.e("string",""+string);
            if(resultCode == Constant.Sign.JOB.getCode()){
                mJob.setText(string);
                job = string;
            }else if(resultCode == Constant.Sign.SEX.getCode()){
                sex = string;
                // Any value other than "1" is labelled 女.
                if(string.equals("1")) {
                    mSex.setText("男");
                }else {
                    mSex.setText("女");
                }
            }else if(resultCode == Constant.Sign.PLACE.getCode()){
                place = string;
                mPlace.setText(string);
            }else if(resultCode == Constant.Sign.NICKNAME.getCode()){
                nickname = string;
                mNickName.setText(string);
            }
        }

    }

    /**
     * Asks the system crop activity for a 1:1, 150×150 JPEG. The result is written to small.jpg in
     * external storage rather than returned in the intent.
     */
    protected void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        // This first value is overwritten a few lines down by the output file location, which
        // setImageToView later reads.
        tempUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        tempUri =  Uri.parse("file:///"+Environment.getExternalStorageDirectory().getPath()+"/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * Decodes the crop output from tempUri rather than from the result extras. It then shows the
     * bitmap and stores it for the next save.
     */
    protected void setImageToView(Intent data) throws FileNotFoundException {
        Bundle extras = data.getExtras();
        InputStream in = getContentResolver().openInputStream(tempUri);
        Bitmap photo;
        try {
            photo = BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        headerPic.setImageBitmap(photo);
        // Only writes the bitmap to a local file. The file reaches the server only when save sends
        // imagePath.
        uploadPic(photo);
    }

    private void uploadPic(Bitmap bitmap) {
        // The current time in milliseconds is the file name, so each crop gets a new file, and the
        // returned path replaces any earlier imagePath.
        imagePath = Utils.savePhoto(bitmap, Environment
                        .getExternalStorageDirectory().getAbsolutePath(),
                String.valueOf(System.currentTimeMillis()));

        Log.e("imagePath",imagePath);
    }

    private void initView() {
        statusView = (TextView) findViewById(R.id.statusView);
        save = (TextView) findViewById(R.id.save);
        regCompleteTitle = (RelativeLayout) findViewById(R.id.reg_complete_title);
        inforClose = (ImageView) findViewById(R.id.infor_close);
        headBtn = (RelativeLayout) findViewById(R.id.head_btn);
        headerPic = (RoundedImageView) findViewById(R.id.header_pic);
        nicknameBtn = (RelativeLayout) findViewById(R.id.nickname_btn);
        mNickName = (TextView) findViewById(R.id.nickname);
        sexBtn = (RelativeLayout) findViewById(R.id.sex_btn);
        mSex = (TextView) findViewById(R.id.sex);
        birthBtn = (RelativeLayout) findViewById(R.id.birth_btn);
        birth = (TextView) findViewById(R.id.birth);
        jobBtn = (RelativeLayout) findViewById(R.id.job_btn);
        mJob = (TextView) findViewById(R.id.job);
        placeBtn = (RelativeLayout) findViewById(R.id.place_btn);
        mPlace = (TextView) findViewById(R.id.place);
        cerBox = (RelativeLayout) findViewById(R.id.cerBox);
    }
}
