/*
 * Final registration step: the user types a password twice, and the register button is enabled and
 * recoloured only while both fields hold text. A tap loads the saved location from SPUtils and
 * calls register(). register() checks that the passwords match, reads phone and code from the
 * intent extras and sends everything to the server. On success it stores the returned profile in
 * SPUtils, posts an OpenService event, opens Personal and finishes. A second path runs
 * showContacts, then the permission result, then honeLocation, which starts a Baidu
 * LocationClient. MyLocationListener then fills lat, lng and addname and either calls register()
 * or shows a dialog that loops back to showContacts.
 */
package com.torlador.app.view.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.githang.statusbar.StatusBarCompat;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.event.OpenService;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Registerc extends AppCompatActivity implements View.OnClickListener {
    private EditText
            psw
            ,re_psw
    ;
    private Button
            reg_c_btn
    ;
    private String
            username
            ,reg_code
            ,password
            ,re_password
    ;
    private ImageView
        login_close//关闭
    ;
    /**
     * The location path reads the map from this view; it stays null until initView runs.
     */
    private MapView mMapView = null;
    private LocationClient client;
    private MyLocationListener myLocationListener;
    private BaiduMap baiduMap;
    /**
     * lat, lng and addname hold strings and are sent as-is by register(); onClick fills them from
     * SPUtils and MyLocationListener from a fix.
     */
    private String  lat;
    private String  lng;
    private String  addname;
    private GradientDrawable mGroupDrawable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK must be initialized before setContentView inflates a layout that contains
        // a MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_registerc);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"),true);
        initView();
        eventBind();
    }

    private void eventBind() {
        login_close.setOnClickListener(this);
        reg_c_btn.setOnClickListener(this);
        //监听密码输入
        psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields are re-read on every change, so the button state always reflects the
                // two current values, whichever field changed.
                password = psw.getText().toString();
                re_password = re_psw.getText().toString();
                if(password.equals("") || re_password.equals("")){
                    // The enabled state is also shown by recolouring the button's own background
                    // drawable taken in initView.
                    mGroupDrawable.setColor(getResources().getColor(R.color.colorBccent));
                    reg_c_btn.setEnabled(false);
                }else {
                    reg_c_btn.setEnabled(true);
                    mGroupDrawable.setColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //重复密码
        re_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = psw.getText().toString();
                re_password = re_psw.getText().toString();
                // Same rule as the first field, also shown by recoloring the background drawable.
                if(password.equals("") || re_password.equals("")){
                    mGroupDrawable.setColor(getResources().getColor(R.color.colorBccent));
                    reg_c_btn.setEnabled(false);
                }else {
                    reg_c_btn.setEnabled(true);
                    mGroupDrawable.setColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        psw = findViewById(R.id.psw);
        re_psw = findViewById(R.id.re_psw);
        login_close = findViewById(R.id.login_close);
        reg_c_btn = findViewById(R.id.reg_c_btn);
        // This cast expects the button background in the layout to be a GradientDrawable; the
        // watchers change its colour directly.
        mGroupDrawable = (GradientDrawable) reg_c_btn.getBackground();
        // The button stays disabled until both watchers see non-empty text.
        reg_c_btn.setEnabled(false);
    }
    public void register() {
        // Unlike the watchers, this trims the input, so a field holding only spaces enables the
        // button but then counts as empty here, and the mismatch toast is shown.
        password = psw.getText().toString().trim();
        re_password = re_psw.getText().toString().trim();
        // With no stored token, an empty string is sent.
        String pushToken = (String) SPUtils.getInstance().get("pushToken", "");
        // Equality alone leaves two empty strings passing, so the empty checks are needed; for
        // example "" and "" fail here.
        if (password.equals(re_password) && !password.equals("") && !re_password.equals("")) {
            //接收数据
            Bundle bundle = getIntent().getExtras();
            // Without extras, username and reg_code keep whatever they held before, which is null
            // on the first call.
            if(bundle != null){
               username = bundle.getString("telephone");
               reg_code = bundle.getString("reg_code");
            }

            Request.getInstance().register(this, username
                    , password
                    , reg_code
                    , pushToken
                    , lng
                    , lat
                    , addname
                    , new CommonCallback() {
                @Override
                public void onSuccess(String returnData, int code, String msg) throws JSONException, IOException {
                    Log.e("注册", String.valueOf(code));
                    if (code == 0) {
                        Toast.makeText(Registerc.this, "注册成功", Toast.LENGTH_SHORT).show();
                        // Each getJSONObject, getInt or getString call throws JSONException if its
                        // key is missing, and that stops the remaining saves partway; onSuccess
                        // declares that exception.
                        JSONObject data_info = new JSONObject(returnData).getJSONObject("data");
                        // Runs before the puts, so the values below go into the store opened under
                        // "LOGIN".
                        SPUtils.init(Registerc.this, "LOGIN");
                        SPUtils.getInstance().put("LOGIN", true);
                        com.belsatec.app.net.MymSession.save(data_info);
                        SPUtils.getInstance().put("memberid",  data_info.getInt("memberid"));
                        SPUtils.getInstance().put("nickname",  data_info.getString("nickname"));
                        SPUtils.getInstance().put("mobilephone", data_info.getString("mobilephone"));
                        SPUtils.getInstance().put("token", data_info.getString("token"));
                        SPUtils.getInstance().put("job", data_info.getString("job"));
                        SPUtils.getInstance().put("location", data_info.getString("location"));
                        // gender arrives as an int but is saved as a string.
                        SPUtils.getInstance().put("gender", String.valueOf(data_info.getInt("gender")));
                        SPUtils.getInstance().put("shoppingcart_count", 0);
                        SPUtils.getInstance().put("avatarUrl", data_info.getString("avatarUrl"));
                        JSONObject invite = data_info.getJSONObject("invite");
                        SPUtils.getInstance().put("inviteUrl", invite.getString("url"));
                        SPUtils.getInstance().put("inviteQrCodeUrl", data_info.getString("inviteQrCodeUrl"));
                        SPUtils.getInstance().put("inviteIcon", invite.getString("icon"));
                        SPUtils.getInstance().put("inviteTitle", invite.getString("title"));
                        SPUtils.getInstance().put("birthday", data_info.getString("birthday"));
                        SPUtils.getInstance().put("inviteImage", invite.getString("image"));
                        Intent intent = new Intent();
                        intent.setClass(Registerc.this,Personal.class);
                        // The event is posted before Personal starts; finish() then removes this
                        // screen from the back stack.
                        RxBus.Companion.getDefault().post(new OpenService(true));
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(Registerc.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Exception e) throws IOException, JSONException {
                    T.showToast("数据异常");
                }
            });

        } else {
            Toast.makeText(this, "输入的两次密码要相同", Toast.LENGTH_SHORT).show();
        }
    }

    public void honeLocation(){
        Log.e("定位了吗","定位了");
        baiduMap = mMapView.getMap();
        baiduMap.setMyLocationEnabled(true);//开启定位图层
        LocationClientOption option = new LocationClientOption();
        // Asks for coordinates in the bd09ll system, so lat and lng are Baidu-system values.
        option.setCoorType("bd09ll");
        option.setOpenGps(true);// 打开gps
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        client = new LocationClient(this,option);

        //true是展示详细的地址，false是不展示
        option.setAddrType("all");
        option.setIsNeedAddress(true);

        client.setLocOption(option);

        //注册监听
        myLocationListener = new MyLocationListener();
        // Fixes arrive through MyLocationListener once start() runs.
        client.registerLocationListener(myLocationListener); // 注册监听函数
        client.start();
        baiduMap.setMyLocationEnabled(false);
    }

    /**
     * Turns a fix into lat, lng and addname; a bad fix leads to a retry dialog and a good one to
     * register().
     */
    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                lat = String.valueOf(bdLocation.getLatitude());
                lng = String.valueOf(bdLocation.getLongitude());
                addname = bdLocation.getAddrStr();
            }
            // When bdLocation is null the first test short-circuits, so lat and lng are not
            // dereferenced; otherwise either coordinate matching Constant.WRONG_LOCATION counts as
            // a bad fix.
            if(bdLocation == null || lng .equals(Constant.WRONG_LOCATION) || lat.equals(Constant.WRONG_LOCATION)){
                AlertDialog isOpenGPS= new AlertDialog.Builder(Registerc.this)
                        .setTitle("请开启定位，否则不能注册")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tapping the button re-enters the permission check and can
                                // restart location, so the dialog repeats until a usable fix
                                // arrives.
                                showContacts();
                            }
                        }).create();
                isOpenGPS.show();

            }else {
                register();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and requestCode is ignored; showContacts is the
        // only caller and always uses request code 1.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            honeLocation();
        } else {
            T.showToast("开启权限后正常使用该功能");
        }
    }

    //请求权限
    public void showContacts() {
        // If either permission is missing, both are requested together; if both are already
        // granted, location starts right away.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            honeLocation();
        }
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            //关闭
            case R.id.login_close:
                finish();
                break;
                //注册
            case R.id.reg_c_btn:
                // Location comes from values saved in SPUtils, with "" as the default when none
                // were saved; register() sends whatever is found.
                lat = (String) SPUtils.getInstance().get("latitude", "");
                lng =(String) SPUtils.getInstance().get("longitude","");
                addname =(String) SPUtils.getInstance().get("address_name", "");
                register();
                break;
        }

    }

}
