/*
 * Shows a vending machine's product list as a two-column grid under a tappable header that opens
 * VendingMachineLocationActivity. onCreate binds the views first, then the close button, and only
 * then starts the product request, because initBind and the later adapter both use views found by
 * initView. The request callback replaces dataBeans with the parsed list and only then calls
 * initAdapter, which wraps a CommonAdapter in a HeaderAndFooterWrapper and installs it. Each
 * card's buy button opens a SellerBuyDialog filled from that card's product.
 */
package com.torlador.app.view.vendingMachine;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.SellerBuyDialog;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.MyLocationListener;
import com.torlador.app.view.vendingMachine.bean.VendingMachineProdBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;

public class VendingMachineActivity extends AppCompatActivity {

    private MapView mMapView;
    private ImageView loginClose;
    private RelativeLayout loginTitle;
    MyLocationListener myLocationListener;
    private double lng, lat;
    private View line;
    private RecyclerView recyclerView;
    /**
     * Starts empty and is swapped, not filled, by the request callback; initAdapter binds whatever
     * list this field holds when it runs.
     */
    private List<VendingMachineProdBean.DataBean> dataBeans = new ArrayList<>();
    HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    CommonAdapter commonAdapter;
    /**
     * Overwritten on every buy tap, so it always refers to the most recently opened dialog.
     */
    SellerBuyDialog sellerBuyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vending_machine);

        initView();
        initBind();
        loadData();
    }

    /**
     * The response code is not checked before parsing. If the request fails, a short message is
     * shown and no adapter is set.
     */
    private void loadData() {

        // initAdapter is reached only from onSuccess, so the grid stays without an adapter until a
        // reply has been parsed.
        Request.getInstance().getSellerProdData(this, new CommonCallback() {
            @Override
            public void onSuccess(String result, int Code, String Message) {
                Log.e("售货机商品列表", result);
                VendingMachineProdBean vendingMachineProdBean = GsonUtil.getGson().fromJson(result, VendingMachineProdBean.class);
                // The list from getData replaces the field; it is not merged with any earlier
                // contents.
                dataBeans = vendingMachineProdBean.getData();

                initAdapter();
            }

            @Override
            public void onError(Exception e) {
                Log.e("售货机商品列表", "request failed", e);
                Toast.makeText(VendingMachineActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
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

        mMapView = (MapView) findViewById(R.id.bmapView);
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        line = (View) findViewById(R.id.line);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

    }

    private View initHeader() {
        // A tap anywhere on the header's main layout starts VendingMachineLocationActivity through
        // an explicit Intent that carries no extras.
        View inflate = getLayoutInflater().inflate(R.layout.seller_header_item, null);

        RelativeLayout main = (RelativeLayout) inflate.findViewById(R.id.main);
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(VendingMachineActivity.this, VendingMachineLocationActivity.class);
                startActivity(intent);
            }
        });

        return inflate;
    }

    /**
     * Builds a new adapter over the current dataBeans each time it is called, so it must run after
     * the list is assigned. The header added through the wrapper sits at position 0, ahead of the
     * products.
     */
    void initAdapter() {

        commonAdapter = new CommonAdapter<VendingMachineProdBean.DataBean>(this, R.layout.vending_machine_prod_item, dataBeans) {
            @Override
            protected void convert(ViewHolder holder, final VendingMachineProdBean.DataBean vendingMachineProdBean, int position) {
                // An empty cover URL skips Picasso and leaves the ImageView untouched for that
                // row.
                if (!vendingMachineProdBean.getCoverUrl().equals("")) {
                    Picasso.with(VendingMachineActivity.this).load(vendingMachineProdBean.getCoverUrl()).into((ImageView) holder.getView(R.id.prodImg));
                }

                holder.setText(R.id.primeName, vendingMachineProdBean.getName());
                holder.setText(R.id.secondName, vendingMachineProdBean.getSummary());
                // The original price gets a yen-sign prefix and a strikethrough, and the current
                // price below gets the same prefix, so a price of 9.9 shows as ¥9.9 next to the
                // struck-out original.
                holder.setText(R.id.oPrice, "¥" + vendingMachineProdBean.getOriginalPrice());
                //添加中划线
                TextView oPrice = holder.getView(R.id.oPrice);
                oPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                holder.setText(R.id.price, "¥" + vendingMachineProdBean.getPrice());
                // A slash goes in front of the unit, so a unit of bottle reads /bottle after the
                // price.
                holder.setText(R.id.countNumber, "/" + vendingMachineProdBean.getUnit());

                holder.setOnClickListener(R.id.buyBtn, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The dialog gets this card's name, summary, specification (from the
                        // product's properties), price, unit, cover URL and id; the final modifier
                        // on the bound product lets this listener read it.
                        sellerBuyDialog = new SellerBuyDialog(VendingMachineActivity.this, vendingMachineProdBean.getName(), vendingMachineProdBean.getSummary(), vendingMachineProdBean.getProperties().getSpecification(), vendingMachineProdBean.getPrice(), vendingMachineProdBean.getUnit(), vendingMachineProdBean.getCoverUrl(), vendingMachineProdBean.getId());
                        sellerBuyDialog.show();
                    }
                });

            }
        };

        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(commonAdapter);
        mHeaderAndFooterWrapper.addHeaderView(initHeader());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(mHeaderAndFooterWrapper);
    }
}
