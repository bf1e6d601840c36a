/*
 * Customer-contact dialog that offers an online-service row and a phone row, each shown only when
 * its constructor flag is true. initView looks up the views, shows a tip text read from SPUtils
 * and hides rows; initBind then attaches the click handlers, so it must run after initView. The
 * online row passes the saved user location to Common.getCustomerService, and the phone row dials
 * a fixed number once the call permissions are granted.
 */
package com.torlador.app.customView.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.utils.SPUtils;

public class ConnectDialog extends Dialog {
    private TextView service;
    ImageView close;
    LinearLayout kefuOnlineBox;
    LinearLayout phoneBox;

    View line;
    //业务
    Context context;
    boolean isPhone;
    boolean isOnline;

    public ConnectDialog(Context context, boolean isPhone, boolean isOnline) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.isPhone = isPhone;
        this.isOnline = isOnline;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_dialog);
        initView();
        initBind();
    }


    private void initBind() {
        kefuOnlineBox.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing location defaults to an empty string, which is passed on unchanged.
                String city = (String) SPUtils.getInstance().get("userLocation", "");
                Common.getCustomerService(city,context);
                dismiss();
            }
        });

        phoneBox.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both CALL_PHONE and READ_PHONE_STATE must be granted. If either is missing, the
                // dialog stays open and requests both with request code 2, whose result goes to
                // the hosting Activity, so context must be an Activity.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context,"请开启权限，否则会导致功能缺失",Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE},2);
                }else {
                    dismiss();
                    // ACTION_CALL places the call directly instead of opening the dialer, which is
                    // why the permission check comes first.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + "0000-00000000");
                    intent.setData(data);
                    context.startActivity(intent);
                }
            }
        });

        close.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView() {
        kefuOnlineBox = (LinearLayout) findViewById(R.id.kefuOnlineBox);
        phoneBox = (LinearLayout) findViewById(R.id.phoneBox);
        line = (View) findViewById(R.id.line);
        close = (ImageView) findViewById(R.id.close);
        service = (TextView) findViewById(R.id.service);
        // Stored tip text defaults to an empty string, which leaves the label blank.
        String data = (String) SPUtils.getInstance().get("tipsCS", "");
        service.setText(data);

        if (!isPhone) {
            phoneBox.setVisibility(View.GONE);
        }

        // Hiding the online row also hides the divider line; hiding only the phone row keeps the
        // line.
        if (!isOnline) {
            line.setVisibility(View.GONE);
            kefuOnlineBox.setVisibility(View.GONE);
        }

    }


}
