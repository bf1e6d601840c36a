/*
 * Shows the items of an order split into packages, received through the intent as a list of item
 * lists, one inner list per package, along with the index of the package to show first. The outer
 * RecyclerView binds one card per package, showing its 1-based number and item count. Each card
 * gets a nested RecyclerView whose own adapter lists that package's items with image, tagged name,
 * specification, price, unit and quantity. After a 500 ms delay the outer list scrolls to the
 * chosen package. MyAdapter is a BaseAdapter that binds one item list to the same row layout,
 * caching the row's views in a ViewHolder.
 */
package com.torlador.app.view.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.customView.TagTextView;
import com.torlador.app.view.home.bean.CartBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class ConfirmOrderDtails extends AppCompatActivity {

    private ImageView login_close;
    /**
     * The outer index is the package and the inner list holds its items. It is set in initData
     * before initAdapter wraps it.
     */
    List<List<CartBean.DataBean.SectionsBean.ItemsBean>> allPackageList;
    RecyclerView pack_recyclerView;
    CommonAdapter commonAdapter;
    CommonAdapter detailsAdapter;
    /**
     * Two-decimal price format; e.g. 5 becomes "5.00" and 3.456 becomes "3.46".
     */
    DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Package to scroll to, read from the "packindex" extra with a default of 0 for the first
     * package.
     */
    int packIndex=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order_dtails);
        initView();
        initBind();
        initData();
        initAdapter();
    }

    private void initAdapter() {
        commonAdapter = new CommonAdapter<List<CartBean.DataBean.SectionsBean.ItemsBean>>(this, R.layout.pack_details_item, allPackageList) {
            @Override
            protected void convert(ViewHolder holder, List<CartBean.DataBean.SectionsBean.ItemsBean> itemsBeans, int position) {
                // The position is 0-based, so the first package is labelled 1.
                holder.setText(R.id.packageNo, "包裹" + (position + 1));
                holder.setText(R.id.prodCount, "共" + itemsBeans.size() + "件");
                RecyclerView details_recyclerView = holder.getView(R.id.details_recyclerView);
                // Every bind of a package card creates a new nested adapter, so the detailsAdapter
                // field only refers to the adapter built last.
                initDetailsAdapter(itemsBeans, details_recyclerView);
            }
        };
        pack_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        pack_recyclerView.setAdapter(commonAdapter);
        // The delay lets the list lay out its cards before scrolling. The Handler is created in
        // onCreate on the main thread, so run executes there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("packIndex",packIndex+"");
                pack_recyclerView.scrollToPosition(packIndex );
            }
        },500);
    }

    private void initBind() {
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * This builds a vertical list inside one package card. Each row binds an item's image, with a
     * placeholder while it loads, its name, specification, unit, quantity and two-decimal prices.
     */
    private void initDetailsAdapter(List<CartBean.DataBean.SectionsBean.ItemsBean> itemsBeans, RecyclerView details_recyclerView) {
        detailsAdapter = new CommonAdapter<CartBean.DataBean.SectionsBean.ItemsBean>(this, R.layout.confim_order_details_item, itemsBeans) {
            @Override
            protected void convert(ViewHolder holder, CartBean.DataBean.SectionsBean.ItemsBean itemsBean, int position) {
                Picasso.with(ConfirmOrderDtails.this).load(itemsBean.getCoverUrl()).placeholder(R.drawable.placeholder_pic).into((ImageView) holder.getView(R.id.confirm_order_package_prod_img));
                TagTextView confirm_order_package_prod_name = (TagTextView) holder.getView(R.id.confirm_order_package_prod_name);
                //显示商品名称
                if (itemsBean.getLabels().size() > 0) {
                    confirm_order_package_prod_name.setContentAndTag(itemsBean.getName(), itemsBean.getLabels());
                } else {
                    confirm_order_package_prod_name.setText(itemsBean.getName());
                }
                Log.e("itemsBean.getName()", itemsBean.getName());
                holder.setText(R.id.confirm_order_package_prod_specification, itemsBean.getSpecification());
                holder.setText(R.id.confirm_order_package_prod_price, "¥" + df.format(itemsBean.getPrice()));
                holder.setText(R.id.confirm_order_package_nameUnit, "/" + itemsBean.getUnit());
                holder.setText(R.id.confirm_order_package_quantity, "数量：" + itemsBean.getQuantity());
                holder.setText(R.id.confirm_order_package_nameUnit_b, itemsBean.getUnit());
                holder.setText(R.id.prodi_item_price, "¥" + df.format(itemsBean.getPrice()));
            }
        };
        details_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        details_recyclerView.setAdapter(detailsAdapter);
    }

    private void initData() {
        packIndex = getIntent().getIntExtra("packindex", 0);
        // The package lists come through as a single Serializable extra, which is cast back to the
        // nested list type.
        allPackageList = (List<List<CartBean.DataBean.SectionsBean.ItemsBean>>) getIntent().getSerializableExtra("shoppingProdList");
        Log.e("ada", "asdas" + allPackageList.size());
    }

    private void initView() {
        login_close = (ImageView) findViewById(R.id.login_close);
        pack_recyclerView = (RecyclerView) findViewById(R.id.pack_recyclerView);
    }

    /**
     * A ListView-style adapter over one item list that binds the same row layout and fields as the
     * nested RecyclerView rows, plus an optional tag label.
     */
    class MyAdapter extends BaseAdapter {
        private List<CartBean.DataBean.SectionsBean.ItemsBean> shoppingProdList;
        private Context context;

        public MyAdapter(Context context, List<CartBean.DataBean.SectionsBean.ItemsBean> shoppingProdList) {
            this.context = context;
            this.shoppingProdList = shoppingProdList;
        }

        @Override
        public int getCount() {
            return shoppingProdList.size();
        }

        @Override
        public Object getItem(int position) {
            return shoppingProdList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and its views are looked up only when no recycled view is passed
            // in. Otherwise the holder stored in the view's tag is reused.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.confim_order_details_item, null);
                holder = new ViewHolder();
                holder.confirmOrderPackageBoxSingle = (LinearLayout) convertView.findViewById(R.id.confirm_order_package_box_single);
                holder.confirmOrderPackageProdImg = (ImageView) convertView.findViewById(R.id.confirm_order_package_prod_img);
                holder.confirmOrderPackageProdName = (TextView) convertView.findViewById(R.id.confirm_order_package_prod_name);
                holder.confirmOrderPackageProdSpecification = (TextView) convertView.findViewById(R.id.confirm_order_package_prod_specification);
                holder.confirmOrderPackageProdPrice = (TextView) convertView.findViewById(R.id.confirm_order_package_prod_price);
                holder.confirmOrderPackageNameUnit = (TextView) convertView.findViewById(R.id.confirm_order_package_nameUnit);
                holder.confirmOrderPackageQuantity = (TextView) convertView.findViewById(R.id.confirm_order_package_quantity);
                holder.confirmOrderPackageNameUnitB = (TextView) convertView.findViewById(R.id.confirm_order_package_nameUnit_b);
                holder.machiningTagsContent = (LinearLayout) convertView.findViewById(R.id.machiningTagsContent);
                holder.machiningTagsBox = (TextView) convertView.findViewById(R.id.machiningTagsBox);
                holder.addline = (LinearLayout) convertView.findViewById(R.id.addline);
                holder.mzProd = (RecyclerView) convertView.findViewById(R.id.mz_prod);
                holder.oTag = (TextView) convertView.findViewById(R.id.oTag);
                // bigOTag refers to the same view as oTag, so the tag logic below drives the oTag
                // view.
                holder.bigOTag = holder.oTag;
                holder.prodi_item_price = (TextView) convertView.findViewById(R.id.prodi_item_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CartBean.DataBean.SectionsBean.ItemsBean product = shoppingProdList.get(position);

            DecimalFormat df = new DecimalFormat("######0.00");
            Picasso.with(context).load(product.getCoverUrl()).placeholder(R.drawable.placeholder_pic).into(holder.confirmOrderPackageProdImg);
            holder.confirmOrderPackageProdName.setText(product.getName());
            holder.confirmOrderPackageProdSpecification.setText(product.getSpecification());
            holder.confirmOrderPackageProdPrice.setText("¥" + df.format(product.getPrice()));
            holder.confirmOrderPackageNameUnit.setText("/" + product.getUnit());
            holder.confirmOrderPackageQuantity.setText("数量：" + product.getQuantity());
            holder.confirmOrderPackageNameUnitB.setText(product.getUnit());
            holder.prodi_item_price.setText("¥" + df.format(product.getPrice()));
            // The tag view is shown only for a non-empty tag string and set to GONE otherwise, so
            // a recycled row never keeps an earlier item's tag.
            if (!product.getTagString().equals("")) {
                holder.bigOTag.setVisibility(View.VISIBLE);
                holder.bigOTag.setText(product.getTagString());
            } else {
                holder.bigOTag.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * This caches the child views of one inflated row. It is attached to that row as its tag,
         * so rebinding skips findViewById.
         */
        public class ViewHolder {
            private LinearLayout confirmOrderPackageBoxSingle;
            private ImageView confirmOrderPackageProdImg;
            private TextView confirmOrderPackageProdName;
            private TextView confirmOrderPackageProdSpecification;
            private TextView confirmOrderPackageProdPrice;
            private TextView confirmOrderPackageNameUnit;
            private TextView confirmOrderPackageQuantity;
            private TextView confirmOrderPackageNameUnitB;
            private TextView bigOTag;
            private LinearLayout machiningTagsContent;
            private TextView machiningTagsBox;
            private LinearLayout addline;
            private RecyclerView mzProd;
            private TextView mzConfirmOrderPackageProdName;
            private TextView mzConfirmOrderPackageProdSpecification;
            private ImageView mzConfirmOrderPackageProdImg;
            private TextView mzConfirmOrderPackageNameUnitB;
            private TextView mzConfirmOrderPackageQuantity;
            private TextView oTag;
            private TextView prodi_item_price;
        }
    }
}
