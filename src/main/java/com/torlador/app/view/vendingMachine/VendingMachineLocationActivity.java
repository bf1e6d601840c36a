/*
 * Shows vending machines near the device on a Baidu map and in a grid, and passes a chosen machine
 * to an installed navigation app. The MyLocationListener built in initLocation calls loadData with
 * the coordinates it reports. A reply with Code 0 adds one marker per machine and rebuilds the
 * grid adapter. A tapped grid item records its address and coordinates in fields that the
 * navigation launchers read, and openGaodeNavagition converts them with bd_decrypt first.
 */
package com.torlador.app.view.vendingMachine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.NavagitionDialog;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.MyLocationListener;
import com.torlador.app.utils.T;
import com.torlador.app.view.vendingMachine.bean.VendingAddressBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class VendingMachineLocationActivity extends AppCompatActivity {

    private ImageView loginClose;
    private RelativeLayout loginTitle;
    private View line;
    private MapView bmapView;
    private TextView text1;
    private RelativeLayout locationBox;
    private ImageView icon;
    private TextView locationName, text2;
    private GridView gridview;
    MyLocationListener myLocationListener;
    private double lng, lat;
    private BaiduMap ActivityBaiduMap;
    private List<VendingAddressBean.DataBean> dataBeans = new ArrayList<>();
    private CommonAdapter commonAdapter;
    /**
     * thisLat and thisLng hold the tapped machine's coordinates as received; gg_lon and gg_lat
     * hold them only after bd_decrypt has run for the current target.
     */
    private double thisLng, thisLat, gg_lon, gg_lat;
    private Intent intent;
    private String address;
    /**
     * Created on the first tap that finds both map apps and reused afterwards; its callbacks read
     * the target fields at click time, so they use the latest tapped machine.
     */
    private NavagitionDialog navagitionDialog;
    BitmapDescriptor bitmap2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vending_machine_location);

        initView();
        initBind();
        initLocation();
    }

    private void initLocation() {
        // The map and marker icon are set before the listener is built because loadData's reply
        // draws with both.
        ActivityBaiduMap = bmapView.getMap();
        bitmap2 = BitmapDescriptorFactory.fromResource(R.drawable.icon_end);
        // The machines are asked for once the device's location is known.
        myLocationListener = new MyLocationListener(this, bmapView) {
            @Override
            public void callBack(double newLng, double newLat) {
                // Each callback stores the new coordinates before requesting, since loadData reads
                // lat and lng from the fields rather than from parameters.
                lat = newLat;
                lng = newLng;
                loadData();
            }
        };
    }

    private void loadData() {
        Request.getInstance().getSellerAddressData(this, lat, lng, new CommonCallback() {
            @Override
            public void onSuccess(String result, int Code, String Message) throws JSONException, IOException {
                Log.e("售货机位置", result);
                // Only Code 0 is parsed; any other code shows the server's Message in a toast and
                // leaves the markers and grid as they were.
                if (Code == 0) {
                    VendingAddressBean vendingAddressBean = GsonUtil.getGson().fromJson(result, VendingAddressBean.class);
                    dataBeans = vendingAddressBean.getData();
                    for (int i = 0; i < dataBeans.size(); i++) {
                        // LatLng takes latitude first, so each entry's getLat goes before getLng;
                        // for example, an entry at lat 30.5 and lng 114.3 becomes LatLng(30.5,
                        // 114.3).
                        LatLng point = new LatLng(dataBeans.get(i).getLat(), dataBeans.get(i).getLng());
                        MarkerOptions overlayOptions = new MarkerOptions().position(point).icon(bitmap2);
                        ActivityBaiduMap.addOverlay(overlayOptions);
                    }

                    initAdapter();
                } else {
                    T.showToast(Message);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    private void initAdapter() {
        commonAdapter = new CommonAdapter<VendingAddressBean.DataBean>(VendingMachineLocationActivity.this, R.layout.vending_address_item, dataBeans) {

            @Override
            protected void convert(ViewHolder holder, final VendingAddressBean.DataBean vendingAddress, int position) {

                holder.setText(R.id.address, vendingAddress.getName());
                holder.setText(R.id.distance, vendingAddress.getDistance() + "米");
                holder.setText(R.id.addressDetail, vendingAddress.getAddress());

                holder.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // These three fields are the only input the launchers read, so they must
                        // be set before openNavagition runs.
                        address = vendingAddress.getAddress();
                        thisLat = vendingAddress.getLat();
                        thisLng = vendingAddress.getLng();
                        //打开导航
                        openNavagition();
                    }
                });
            }
        };

        gridview.setAdapter(commonAdapter);
    }

    private void openNavagition() {
        PackageManager packageManager = getPackageManager();
        //获取手机内安装的应用信息(getInstalledPackages)
        List<PackageInfo> infos = packageManager.getInstalledPackages(0);
        //创建一个链表
        List<String> pName = new ArrayList<String>();
        //如果获取到的包不为空
        if (infos != null) {
            //循环遍历
            for (int i = 0; i < infos.size(); i++) {
                //将获取到的包名加入到链表中
                String packageName = infos.get(i).packageName;
                pName.add(packageName);
            }
        }
        // If both apps are present, the chooser dialog is shown; if only the Baidu package is
        // present, it is launched directly; if only com.autonavi.minimap is present,
        // openGaodeNavagition runs. With neither installed, the method ends without starting
        // anything.
        if (pName.contains("com.baidu.BaiduMap") && pName.contains("com.autonavi.minimap")) {
            if (navagitionDialog == null) {
                navagitionDialog = new NavagitionDialog(VendingMachineLocationActivity.this) {
                    @Override
                    public void openBaidu() {
                        openBaiduNavagition();
                    }

                    @Override
                    public void openGaode() {
                        openGaodeNavagition();
                    }
                };
            }

            navagitionDialog.show();
        } else if (pName.contains("com.baidu.BaiduMap")) {
            openBaiduNavagition();
        } else if (pName.contains("com.autonavi.minimap")) {
            openGaodeNavagition();
        }

    }

    private void openBaiduNavagition() {
        try {
            // Intent.getIntent parses this intent: URI into an Intent aimed at com.baidu.BaiduMap.
            // The coordinates go in unconverted, so 30.5 and 114.3 give
            // destination=latlng:30.5,114.3. The address is URL-encoded so that a | or & inside it
            // cannot split the query.
            intent = Intent.getIntent("intent://map/direction?" +
                    "destination=latlng:" + thisLat + "," + thisLng + "|name:" + Uri.encode(address) +        //终点
                    "&mode=driving" +          //导航路线方式
                    "&src=虾笨鲜生#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent); //启动调用
        } catch (URISyntaxException e) {
            // A malformed URI is only logged; startActivity is skipped because it sits inside the
            // try, after the parse.
            Log.e("intent", e.getMessage());
        }

    }

    // 百度坐标(BD-09)转高德坐标(GCJ-02)
    private void bd_decrypt(double bd_lat, double bd_lon) {
        // Returns nothing and writes gg_lon and gg_lat instead, taking latitude first. Traced:
        // bd_lat 30.006 and bd_lon 114.0065 give x 114 and y 30. sin(30π) is 0, so z is about
        // 117.8813. cos(114π) is 1, so theta is atan2(30, 114) minus 0.000003. The outputs come to
        // about gg_lon 114.00009 and gg_lat 29.99966.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI);
        gg_lon = z * Math.cos(theta);
        gg_lat = z * Math.sin(theta);
    }

    private void openGaodeNavagition() {

        // Must run first, since the URI below reads gg_lat and gg_lon, which otherwise hold the
        // previous target's values or 0.0.
        bd_decrypt(thisLat, thisLng);

        StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=").append("amap");
        // The destination uses the converted coordinates and the encoded address; the literal 0
        // values for dev and t are passed through as written.
        stringBuffer.append("&dlat=").append(gg_lat).append("&dlon=").append(gg_lon).append("&dname=").append(Uri.encode(address)).append("&dev=").append(0).append("&t=").append(0);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);

    }

    private void initBind() {
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void initView() {
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        line = (View) findViewById(R.id.line);
        bmapView = (MapView) findViewById(R.id.bmapView);
        text1 = (TextView) findViewById(R.id.text);
        locationBox = (RelativeLayout) findViewById(R.id.location_box);
        icon = (ImageView) findViewById(R.id.icon);
        locationName = (TextView) findViewById(R.id.locationName);
        text2 = (TextView) findViewById(R.id.text2);
        gridview = (GridView) findViewById(R.id.gridview);
    }
}
