/*
 * Shows the user's delivery addresses in one of two modes picked by the int extra "linkFrom". Mode
 * 0 loads a flat list into one grid, and tapping an entry opens EditAddress to edit it. Mode 1
 * loads addresses grouped by the server into two grids. Tapping one makes it the default through
 * Request, stores its details in SPUtils, posts RxBus events and finishes with a result code. The
 * adapters hold the same list objects this class fills, so loaders append to them and call
 * notifyDataSetChanged, and onRestart resets them before reloading so entries are not doubled.
 */
package com.torlador.app.view.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlador.app.R;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.CategoryRefresh;
import com.torlador.app.event.HomeLocation;
import com.torlador.app.event.RefreshCateEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.MyGridView;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.user.bean.AddressModel;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address extends AppCompatActivity {

    private ImageView address_close;
    private LinearLayout address_add_btn;
    /**
     * Backs mGridView in mode 0; its indexes match the grid positions used by the item click
     * listener.
     */
    private List<AddressModel> addressModelList;
    private MyGridViewAdapter myGridViewAdapter;
    private MyGridView mGridView;
    private LinearLayout order_address;
    /**
     * isAdapter and noAdapter are built once in initView and keep the isAddressList and
     * noAddressList objects for the life of the activity.
     */
    private MyGridViewAdapter isAdapter;
    private MyGridViewAdapter noAdapter;
    private MyGridView address_is_gridView;
    private MyGridView address_no_gridView;
    private List<AddressModel> isAddressList;
    private List<AddressModel> noAddressList;
    /**
     * Scratch slot reused by every loader and by the add button; each parsed entry gets a fresh
     * instance before it is added to a list.
     */
    private AddressModel addressModel;
    private String token;
    /**
     * Only 0 and 1 are handled; any other value loads nothing and makes grid taps do nothing.
     */
    private int linkFromVal;
    private TextView no_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initView();
        //获取Token
        token = (String) SPUtils.getInstance().get("token", "");
        // Without extras, linkFromVal keeps its default 0 but nothing loads until onRestart runs
        // case 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            linkFromVal = bundle.getInt("linkFrom");
            switch (linkFromVal){
                case 0:
                    order_address.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    loadAddressList(token);
                    break;
                case 1:
                    mGridView.setVisibility(View.GONE);
                    order_address.setVisibility(View.VISIBLE);
                    loadOrderAddresslist();
                    break;

            }
        }
        // The listeners capture the mode as a parameter, so they use the value read just above.
        initEvent(linkFromVal);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        switch (linkFromVal){
            case 0:
                Log.e("linkFromVal",linkFromVal+"");
                mGridView.setVisibility(View.VISIBLE);
                order_address.setVisibility(View.GONE);
                // A new list needs a new adapter because the old adapter still holds the old list;
                // the click listener reads the field, so it sees the new list too.
                addressModelList = new ArrayList<>();
                myGridViewAdapter = new MyGridViewAdapter(Address.this, addressModelList);
                mGridView.setAdapter(myGridViewAdapter);
                loadAddressList(token);
                break;
            case 1:
                Log.e("linkFromVal",linkFromVal+"");
                mGridView.setVisibility(View.GONE);
                order_address.setVisibility(View.VISIBLE);
                // The adapters keep these same list objects, so they are cleared and the grids
                // notified before loadOrderAddresslist appends again.
                noAddressList.clear();
                isAddressList.clear();
                isAdapter.notifyDataSetChanged();
                noAdapter.notifyDataSetChanged();
                loadOrderAddresslist();
                break;

        }

    }

    private void initEvent(final int linkFromVal) {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (linkFromVal){
                    case 0:
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isEdit",true);
                        // position indexes addressModelList, which is the list the grid's adapter
                        // shows, so the tapped entry is what EditAddress receives.
                        intent.putExtra("addressModel", (Serializable) addressModelList.get(position));
                        intent.putExtras(bundle);
                        intent.setClass(Address.this, EditAddress.class);
                        // Request code 21 is shared with the add button; the reload happens in
                        // onRestart, not from a result.
                        startActivityForResult(intent, 21);
                        break;
                    case 1:
                        break;

                }
            }
        });
        address_is_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only grid taps reach here, and position comes from the adapter over
                // isAddressList, so get(position) matches the tapped row.
                Request.getInstance().setDefaultAddress(Address.this, isAddressList.get(position).getId(), new CommonCallback() {
                    @Override
                    public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                        // Any non-zero code leaves the activity open and shows nothing. Network
                        // errors in onError are ignored as well.
                        if (code == 0){
                            Toast.makeText(Address.this,"设置成功",Toast.LENGTH_SHORT).show();
                            JSONObject object = new JSONObject(response);
                            // The response's "data" field holds the delivery site id as a string,
                            // saved under "deliverSiteId" alongside the address name, phone and
                            // coordinates.
                            String deliverSiteID = object.getString("data");
                            SPUtils.getInstance().put("deliverSiteId",deliverSiteID);
                            SPUtils.getInstance().put("address_name",isAddressList.get(position).getName());
                            SPUtils.getInstance().put("mobilephone",isAddressList.get(position).getCnee_mobilephone());
                            SPUtils.getInstance().put("longitude",isAddressList.get(position).getLongitude());
                            SPUtils.getInstance().put("latitude",isAddressList.get(position).getLatitude());
                            // HomeLocation(true) and result 99 mark a choice from the group-0
                            // grid; the other grid posts HomeLocation(false) and returns 65, so
                            // callers can tell the two apart.
                            RxBus.Companion.getDefault().post(new HomeLocation(true));
                            setResult(99);
                            finish();

                        }
                    }
                    @Override
                    public void onError(Exception e) throws IOException, JSONException {

                    }
                });
            }
        });
        address_no_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Addresses in the second grid need confirmation in a dialog before the default is
                // changed; the negative button only closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(Address.this);
                builder.setTitle("配送范围限制");
                builder.setMessage("选择该地址可能需要重新挑选商品");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Request.getInstance().setDefaultAddress(Address.this, noAddressList.get(position).getId(), new CommonCallback() {
                            @Override
                            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                if (code == 0){
                                    JSONObject object = new JSONObject(response);
                                    String deliverSiteID = object.getString("data");
                                    SPUtils.getInstance().put("deliverSiteId",deliverSiteID);
                                    Toast.makeText(Address.this,"设置成功",Toast.LENGTH_SHORT).show();
                                    SPUtils.getInstance().put("address_name",noAddressList.get(position).getName());
                                    SPUtils.getInstance().put("longitude",noAddressList.get(position).getLongitude());
                                    SPUtils.getInstance().put("mobilephone",noAddressList.get(position).getCnee_mobilephone());
                                    SPUtils.getInstance().put("latitude",noAddressList.get(position).getLatitude());
                                    // Besides the location event, this branch also posts cart and
                                    // category refresh events so other screens reload for the new
                                    // address.
                                    RxBus.Companion.getDefault().post(new HomeLocation(false));
                                    RxBus.Companion.getDefault().post(new CartRefresh(true));

                                    RxBus.Companion.getDefault().post(new RefreshCateEvent());
                                    RxBus.Companion.getDefault().post(new CategoryRefresh(true));
                                    setResult(65);
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Exception e) throws IOException, JSONException {

                            }
                        });
                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
        address_add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button sends isEdit false and no model extra, so EditAddress starts with
                // empty fields.
                addressModel = new AddressModel();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isEdit",false); //单纯的增加地址  携带值
                // Passes the current mode on to EditAddress.
                bundle.putInt("linkFromVal",linkFromVal);
                intent.putExtras(bundle);
                intent.setClass(Address.this, EditAddress.class);
                startActivityForResult(intent, 21);
            }
        });
        address_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    private void initView() {
        no_title = findViewById(R.id.no_title);
        address_is_gridView = findViewById(R.id.address_is_gridView);
        address_no_gridView = findViewById(R.id.address_no_gridView);
        order_address = findViewById(R.id.order_address);
        address_close = findViewById(R.id.address_close);
        address_add_btn = findViewById(R.id.address_add_btn);
        mGridView = findViewById(R.id.address_gridView);
        // The three lists are created here together with their adapters; the loaders and onRestart
        // rely on these exact objects.
        addressModelList = new ArrayList<>();
        myGridViewAdapter = new MyGridViewAdapter(Address.this, addressModelList);
        mGridView.setAdapter(myGridViewAdapter);

        isAddressList = new ArrayList<>();
        isAdapter = new MyGridViewAdapter(Address.this, isAddressList);
        address_is_gridView.setAdapter(isAdapter);

        noAddressList = new ArrayList<>();
        noAdapter = new MyGridViewAdapter(Address.this, noAddressList);
        address_no_gridView.setAdapter(noAdapter);
    }
    /**
     * Reads the user's addresses into addressModelList. Each entry must carry every key read
     * below, or getInt/getString throws JSONException out of onSuccess. Any entries already added
     * stay in the list without a notify.
     */
    private void loadAddressList(String token) {
        Request.getInstance().getAddressList(Address.this,new CommonCallback(){
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("我的地址", response);
                if (code == 0){
                    JSONObject object  = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("data");
                    // An empty array skips the notify; the list is already empty at that point
                    // because onRestart replaced it and onCreate starts fresh.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            addressModel = new AddressModel();
                            addressModel.setId(jsonObject.getInt("id"));
                            addressModel.setName(jsonObject.getString("name"));
                            addressModel.setCnee(jsonObject.getString("cnee"));
                            addressModel.setCnee_mobilephone(jsonObject.getString("cnee_mobilephone"));
                            addressModel.setIsdefault(jsonObject.getBoolean("isdefault"));
                            addressModel.setProvince(jsonObject.getString("province"));
                            addressModel.setCity(jsonObject.getString("city"));
                            addressModel.setArea(jsonObject.getString("area"));
                            addressModel.setAddress(jsonObject.getString("address"));
                            addressModel.setLongitude(jsonObject.getDouble("longitude"));
                            addressModel.setLatitude(jsonObject.getDouble("latitude"));
                            // The default address's phone is written under "mobilephone", the same
                            // key the set-default handlers overwrite.
                            if (addressModel.isdefault()){
                                SPUtils.getInstance().put("mobilephone",addressModel.getCnee_mobilephone());

                            }
                            addressModelList.add(addressModel);
                        }
                        myGridViewAdapter.notifyDataSetChanged(); //更新显示数据
                    }
                }else{
                    // A non-zero code shows the server's message instead of a list.
                    Toast.makeText(Address.this,msg,Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }
    /**
     * "data" is an array of groups, each with an "id" and an "items" array. Group id 0 fills
     * isAddressList and every other id fills noAddressList, so two non-zero groups are merged into
     * one grid. Unlike loadAddressList, "area" is not read here.
     */
    private void loadOrderAddresslist() {
        Request.getInstance().loadOrderAddresslist(Address.this,new CommonCallback(){

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                if (code == 0){
                    Log.e("地址列表", response);
                    JSONObject object  = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // no_title's final visibility depends on the last group handled. For
                        // example, [{id:5,items:[C]},{id:0,items:[]}] shows it for group 5 and
                        // then hides it for group 0.
                        if (jsonObject.getInt("id") == 0){
                            no_title.setVisibility(View.GONE);
                            JSONArray array = jsonObject.getJSONArray("items");
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject object1 = array.getJSONObject(j);
                                addressModel = new AddressModel();
                                addressModel.setId(object1.getInt("id"));
                                addressModel.setCnee(object1.getString("cnee"));
                                addressModel.setName(object1.getString("name"));
                                addressModel.setCnee_mobilephone(object1.getString("cnee_mobilephone"));
                                addressModel.setIsdefault(object1.getBoolean("isdefault"));
                                addressModel.setAddress(object1.getString("address"));
                                addressModel.setProvince(object1.getString("province"));
                                addressModel.setCity(object1.getString("city"));
                                addressModel.setLatitude(object1.getDouble("latitude"));
                                addressModel.setLongitude(object1.getDouble("longitude"));
                                isAddressList.add(addressModel);

                            }
                            isAdapter.notifyDataSetChanged(); //更新显示数据
                        }else{
                            JSONArray array = jsonObject.getJSONArray("items");
                            if (array.length() > 0 ) {
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject object1 = array.getJSONObject(j);
                                    addressModel = new AddressModel();
                                    addressModel.setId(object1.getInt("id"));
                                    addressModel.setCnee(object1.getString("cnee"));
                                    addressModel.setName(object1.getString("name"));
                                    addressModel.setCnee_mobilephone(object1.getString("cnee_mobilephone"));
                                    addressModel.setIsdefault(object1.getBoolean("isdefault"));
                                    addressModel.setAddress(object1.getString("address"));
                                    addressModel.setProvince(object1.getString("province"));
                                    addressModel.setCity(object1.getString("city"));
                                    addressModel.setLatitude(object1.getDouble("latitude"));
                                    addressModel.setLongitude(object1.getDouble("longitude"));
                                    noAddressList.add(addressModel);
                                }
                                noAdapter.notifyDataSetChanged(); //更新显示数据
                                // The second grid's heading is shown only when some non-zero group
                                // has items.
                                no_title.setVisibility(View.VISIBLE);
                            }else if (array.length() == 0){
                                no_title.setVisibility(View.GONE);
                            }

                        }
                    }

                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }
}
