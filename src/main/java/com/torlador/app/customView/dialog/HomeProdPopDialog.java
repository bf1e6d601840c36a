/*
 * A full-width popup that shows a remote image sized to a fraction of the screen width while
 * keeping the ad's aspect ratio, with a close control. The constructor makes the window span the
 * screen. onCreate then computes the image size from the values the constructor stored and loads
 * the image with Picasso. A tap on the image passes the stored url and link type to Common.Link,
 * and the dialog stays open.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.common.Common;

import java.text.DecimalFormat;

public class HomeProdPopDialog extends Dialog {
    private Context context;
    private String url;
    private String imgUrl;
    private int linkType;
    private ImageView bg,prod_img,close;
    private TextView prodName,prodPrice,oPriceView;
    private RelativeLayout box;
    private Button orderBtn,redBagBtn;
    /**
     * Held as doubles so that adHeight / adWidth divides in floating point instead of truncating
     * to an integer.
     */
    private double adWidth,adHeight;
    private double widthScale;
    private int screenWidth;
    private int pid;
    private boolean isHasRedBag;
    private DecimalFormat df = new DecimalFormat("######0.00");

    public HomeProdPopDialog(@NonNull Context context, String url, String imgUrl, int adWidth, int adHeight, int linkType, double scale, int screenWidth) {
        super(context, R.style.custom_dialog2);
        this.context = context;
        this.adWidth = adWidth;
        this.url = url;
        this.adHeight = adHeight;
        this.imgUrl = imgUrl;
        this.linkType = linkType;
        this.widthScale = scale;
        this.screenWidth = screenWidth;

        Window dialogWindow = getWindow();
        View decorView = dialogWindow.getDecorView();
        // Zero decor padding together with MATCH_PARENT width lets the dialog reach both screen
        // edges.
        decorView.setPadding(0,0,0,0);
        final WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_pop_dialog);

        initView();
        initBind();


        int w = (int) (screenWidth * widthScale);
        // Example: screenWidth 1080 and scale 0.8 give w = 864; adWidth 600 and adHeight 800 then
        // give h = (int)(864 * 1.333...) = 1152.
        int h = (int) (w * (adHeight / adWidth));

        bg.setLayoutParams(new RelativeLayout.LayoutParams(w,h));

        // An empty imgUrl leaves bg unloaded but still at its computed size.
        if(!imgUrl.equals("")){
            Picasso.with(context).load(imgUrl).into(bg);
        }

    }

    private void initBind() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.Link(context,url,String.valueOf(linkType));
            }
        });

    }

    private void initView() {
        bg = findViewById(R.id.bg);
        close = findViewById(R.id.close);
    }

}
