/*
 * A form for creating or editing a delivery address: the user picks a location, types details, a
 * consignee and a phone number, then saves or deletes. initView reads the intent extras and the
 * "LOGIN" preferences to fill the fields and set latitude, longitude, isEdit and isOutSAAdd. Those
 * fields then steer the save and delete listeners built in initBind. A location can arrive two
 * ways: as a LocationActivity result, or as a SendLngLatAddName event on RxBus. Either one
 * overwrites the coordinates and the name label. A successful save or delete may rewrite the
 * stored current address before the screen finishes.
 */
package com.torlador.app.view.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.dialog.EditAddressAskDialog;
import com.torlador.app.event.HomeRefreshEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.SendLngLatAddName;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.MobileNumberUtils;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.user.bean.AddressModel;
import com.torlador.app.view.user.bean.LatLongModel;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Must run as an RxAppCompatActivity, because onCreate uses bindUntilEvent to tie the RxBus
 * subscription to this activity's lifecycle.
 */
public class EditAddress extends RxAppCompatActivity {

    private ImageView edit_address_close;
    private TextView edit_address_save_btn;
    private EditText edit_address_details;
    private EditText edit_address_cnee;
    private TextView edit_address_name;
    private EditText edit_address_tel;
    private TextView edit_address_remove_btn;
    private String token;
    /**
     * Coordinates sent with every save. They start at 0.0 until initView, a location result or a
     * bus event sets them.
     */
    private double latitude;
    private double longitude;
    private int linkFromVal;
    /**
     * Holds "yes" only when the extras carry linkFromVal 1, and "no" for any other value. It stays
     * null when the activity starts without extras.
     */
    private String isOutSAAdd;
    /**
     * Starts as an empty model, so addressModel.getId() can be called in create mode. In edit mode
     * initView replaces it with the model from the intent.
     */
    private AddressModel addressModel = new AddressModel();
    private boolean isEdit;
    private String city="";
    private String province="";
    private LinearLayout edit_address_name2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        // initView must come first: it finds the views and calls SPUtils.init, and initBind
        // attaches listeners to those same views.
        initView();
        initBind();
        // The subscription ends at DESTROY, so later events cannot touch this finished screen's
        // views. Lat and lng arrive as strings, and Double.parseDouble throws
        // NumberFormatException if either is not numeric.
        RxBus.Companion.getDefault().toObservable(SendLngLatAddName.class)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        SendLngLatAddName sendLngLatAddName = (SendLngLatAddName) o;
                        latitude = Double.parseDouble(sendLngLatAddName.getLat());
                        edit_address_name.setText(sendLngLatAddName.getAddName());
                        longitude = Double.parseDouble(sendLngLatAddName.getLng());

                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK //表示按返回键 时的操作
                && event.getRepeatCount() == 0) {  //表示非重复触发
            // A first, non-repeated back press opens EditAddressAskDialog. Nothing in this method
            // calls finish.
            new EditAddressAskDialog(this).show();
            return false;
        }
        return false;
    }

    private void initBind() {
        edit_address_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String address_name = (String) edit_address_name.getText();
                String details = String.valueOf(edit_address_details.getText());
                String cnee = String.valueOf(edit_address_cnee.getText());
                String tel = String.valueOf(edit_address_tel.getText());
                // Details and consignee have spaces removed before the empty check, so "  " counts
                // as blank. The phone is compared untrimmed, so a blank-space number passes this
                // check and is caught by isMobileNO. A name label still showing the literal prompt
                // text counts as not filled in.
                if (address_name.equals("小区/写字楼/学校") || details.replace(" ","").equals("") || cnee.replace(" ","").equals("") || tel.equals("")) {
                    Toast.makeText(EditAddress.this, "请填写完整收货地址", Toast.LENGTH_SHORT).show();
                } else if (!MobileNumberUtils.isMobileNO(tel)) {
                    Toast.makeText(EditAddress.this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // Edit mode updates the existing record by its id. Create mode also sends
                    // isOutSAAdd, which decides how the response is handled below.
                    if (isEdit) {
                        Request.getInstance().editAddress(EditAddress.this, address_name, cnee, tel, details,city,province,  addressModel.getId(), latitude, longitude, new CommonCallback() {
                            @Override
                            public void onError(Exception e) throws IOException, JSONException {

                            }

                            @Override
                            public void onSuccess(String json, int flag, String msg) throws JSONException, IOException {
                                Toast.makeText(EditAddress.this, msg, Toast.LENGTH_SHORT).show();
                                // Only flag 0 closes the form. The server message is shown in
                                // every case, so the user sees why the form stayed open.
                                if (flag == 0) {
                                    EditAddress.this.finish();
                                }
                            }
                        });
                    } else {
                        Request.getInstance().saveAddress(EditAddress.this, address_name, cnee, tel, details,city,province, isOutSAAdd, addressModel.getId(), latitude, longitude, new CommonCallback() {
                            @Override
                            public void onError(Exception e) throws IOException, JSONException {

                            }

                            @Override
                            public void onSuccess(String json, int flag, String msg) throws JSONException, IOException {
                                Toast.makeText(EditAddress.this, msg, Toast.LENGTH_SHORT).show();
                                if (flag == 0) {
                                    JSONObject jsonObject = new JSONObject(json);
                                    JSONObject result = jsonObject.getJSONObject("data");
                                    // getBoolean throws JSONException if the response's data
                                    // object lacks isRefreshAddressName.
                                    boolean isRefreshAddressName=result.getBoolean("isRefreshAddressName");
                                    // When opened with linkFromVal 1, the new address always
                                    // becomes the stored current address, and HomeRefreshEvent is
                                    // posted with token and Constant.isFirst. Otherwise the stored
                                    // address is updated only when the server sets
                                    // isRefreshAddressName, and no event is posted.
                                    if("yes".equals(isOutSAAdd))
                                    {
                                        SPUtils.getInstance().put("address_name",address_name);
                                        SPUtils.getInstance().put("longitude",longitude);
                                        SPUtils.getInstance().put("latitude",latitude);
                                        RxBus.Companion.getDefault().post(new HomeRefreshEvent(String.valueOf(longitude),String.valueOf(latitude),token,address_name, Constant.isFirst));
                                    }else if(isRefreshAddressName){
                                        SPUtils.getInstance().put("address_name",address_name);
                                        SPUtils.getInstance().put("longitude",longitude);
                                        SPUtils.getInstance().put("latitude",latitude);
                                    }
                                    EditAddress.this.finish();
                                }
                            }
                        });
                    }
                }
            }
        });
        edit_address_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditAddressAskDialog(EditAddress.this).show();
            }
        });
        edit_address_remove_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditAddress.this);
                builder.setTitle("提示");
                builder.setMessage("是否确定删除?");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Runs only after the user confirms the dialog's positive button, and
                        // deletes by the id of the model loaded in edit mode.
                        Request.getInstance().removeAddress(EditAddress.this, addressModel.getId(), new CommonCallback() {
                            @Override
                            public void onError(Exception e) throws IOException, JSONException {

                            }

                            @Override
                            public void onSuccess(String json, int flag, String msg) throws JSONException, IOException {
                                Toast.makeText(EditAddress.this, msg, Toast.LENGTH_SHORT).show();

                                if (flag == 0) {

                                    // After a successful delete, the default address is requested
                                    // with -1 for both coordinates. The screen finishes whatever
                                    // flag comes back.
                                    Request.getInstance().getDefaultAddress(-1.,-1.,EditAddress.this, new CommonCallback() {
                                        @Override
                                        public void onError(Exception e) throws IOException, JSONException {

                                        }

                                        @Override
                                        public void onSuccess(String json, int flag, String msg) throws JSONException, IOException {
                                            // Flag -1 clears the stored name and coordinates to
                                            // empty strings. initView's equals("") checks then
                                            // skip parsing them the next time the form opens in
                                            // create mode.
                                            if(flag==-1)
                                            {
                                                SPUtils.getInstance().put("address_name","");
                                                SPUtils.getInstance().put("longitude","");
                                                SPUtils.getInstance().put("latitude","");
                                            }
                                            EditAddress.this.finish();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                builder.show();

            }
        });

        // Both the name label and its container open the same picker with request code 36, which
        // onActivityResult checks for.
        edit_address_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(EditAddress.this, LocationActivity.class);
                startActivityForResult(intent, 36);
            }
        });
        edit_address_name2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(EditAddress.this, LocationActivity.class);
                startActivityForResult(intent, 36);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 36 returning result 35 is handled. Any other result leaves the current name
        // and coordinates unchanged.
        if (requestCode == 36 && resultCode == 35) {
            LatLongModel latLongModel = (LatLongModel) data.getSerializableExtra("latLongModel");
            this.latitude = latLongModel.getLatitude();
            this.longitude = latLongModel.getLongitude();
            edit_address_name.setText(latLongModel.getName());
        }

    }

    private void initView() {

        edit_address_name2 = (LinearLayout)findViewById(R.id.edit_address_name2);
        edit_address_close = (ImageView) findViewById(R.id.edit_address_close);
        edit_address_save_btn = (TextView) findViewById(R.id.edit_address_save_btn);
        edit_address_name = (TextView) findViewById(R.id.edit_address_name);
        edit_address_details = (EditText) findViewById(R.id.edit_address_details);
        edit_address_cnee = (EditText) findViewById(R.id.edit_address_cnee);
        edit_address_tel = (EditText) findViewById(R.id.edit_address_tel);
        edit_address_remove_btn = (TextView) findViewById(R.id.edit_address_remove_btn);
        // Must run before any SPUtils.getInstance call in this activity. Every stored value read
        // below comes from the "LOGIN" preferences.
        SPUtils.init(this, "LOGIN");
        token = (String) SPUtils.getInstance().get("token", "");
        Bundle extras = getIntent().getExtras();
        // With no extras at all, isEdit stays false, nothing is prefilled, the delete button stays
        // visible and isOutSAAdd stays null.
        if (extras != null) {
            this.isEdit = extras.getBoolean("isEdit");
            if (this.isEdit) {

                // Edit mode fills every field and both coordinates from the passed model, so
                // saving unchanged input resends the same values.
                addressModel = (AddressModel) getIntent().getSerializableExtra("addressModel");
                if (addressModel != null) {
                    edit_address_name.setText(addressModel.getName());
                    edit_address_details.setText(addressModel.getAddress());
                    edit_address_cnee.setText(addressModel.getCnee());
                    edit_address_tel.setText(addressModel.getCnee_mobilephone());
                    this.latitude = addressModel.getLatitude();
                    this.longitude = addressModel.getLongitude();

                }
            } else {
                // Create mode has no record to delete, so the delete button is hidden.
                edit_address_remove_btn.setVisibility(View.GONE);
                // The form starts from the stored current address. Each stored value is checked
                // against "" first, so Double.parseDouble never sees an empty string.
                edit_address_name.setText((String)SPUtils.getInstance().get("address_name",""));
                if(!SPUtils.getInstance().get("latitude","").equals(""))
                {
                    latitude =Double.parseDouble((String) SPUtils.getInstance().get("latitude","")) ;
                }
                if(!SPUtils.getInstance().get("mobilephone","").equals(""))
                {
                    edit_address_tel.setText(""+SPUtils.getInstance().get("mobilephone","")) ;
                }
                if(!SPUtils.getInstance().get("longitude","").equals(""))
                {
                    longitude=Double.parseDouble((String) SPUtils.getInstance().get("longitude",""));
                }
            }
            // getInt returns 0 when linkFromVal is absent, which leads to "no".
            this.linkFromVal = extras.getInt("linkFromVal");
            if(linkFromVal == 1)
            {
                this.isOutSAAdd="yes";
            }else{
                this.isOutSAAdd="no";
            }
        }
    }
}
