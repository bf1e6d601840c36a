/*
 * Shows a vertical list of plates. Each plate has a banner image above a horizontal row of
 * products, and taps on either part open other screens. onBindViewHolder turns the plate's items
 * into limit-product beans with toLimitProducts, gives them to a new MyAdapter, and sets two click
 * listeners. A product tap opens Product with the item's ids. A banner tap opens ActiveActivity or
 * CategoryDetails, chosen by the banner content. The context must be a FragmentActivity, because
 * binding casts it to get a fragment manager and to start an activity for result.
 */
package com.torlador.app.view.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.categoryDetails.CategoryDetails;
import com.torlador.app.view.home.bean.HomeBean;
import com.torlador.app.view.home.bean.PlateItemModel;
import com.torlador.app.view.home.bean.PlateModel;
import com.torlador.app.view.product.Product;
import com.torlador.app.view.product.bean.ProcessingLabelBean;

import java.util.ArrayList;
import java.util.List;

class MyPlateAdapter extends RecyclerView.Adapter<MyPlateAdapter.ViewHolder> {

    public Context context;
    private List<PlateModel> plateList;
    /**
     * Replaced on every bind, so it holds only the adapter of the row bound last. Each row's click
     * listener is set on its own adapter right after that adapter is created.
     */
    private MyAdapter mAdapter;

    public MyPlateAdapter(Activity context, List<PlateModel> plateList) {
        this.context = context;
        this.plateList = plateList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the layout params declared on index_plate's root are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_plate, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final PlateModel plateItem = plateList.get(position);
        final List<PlateItemModel> plateItemModel = plateList.get(position).getPlateItemModel();
        // A new layout manager and adapter are set on every bind, because a recycled holder would
        // otherwise keep showing the previous plate's products.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        viewHolder.plate_Horizontal_Prod.setLayoutManager(linearLayoutManager);
        mAdapter = new MyAdapter(context, toLimitProducts(plateItemModel), position, ((FragmentActivity) context).getSupportFragmentManager());
        viewHolder.plate_Horizontal_Prod.setAdapter(mAdapter);
        // The banner is decoded as RGB_565, which uses less memory than ARGB_8888. Picasso's
        // memory cache is neither read nor written here, so each bind loads the image again.
        Picasso.with(context).load(plateItem.getBannerUrl()).fit().config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(viewHolder.plate_img);

        mAdapter.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
            // This position is the index within the plate's product row and hides the outer plate
            // position. It indexes plateItemModel directly, which works because toLimitProducts
            // keeps the same order and count.
            public void onItemClick(View view, int position) {
                Intent prdoDetailslIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("pid", String.valueOf(plateItemModel.get(position).getId()));
                bundle.putString("cateid", plateItemModel.get(position).getCateId());
                prdoDetailslIntent.putExtras(bundle);
                prdoDetailslIntent.setClass(context, Product.class);
                context.startActivity(prdoDetailslIntent);
            }
        });


        viewHolder.plate_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Banner content without "xb" is treated as a page URL for ActiveActivity. Content
                // containing it is treated as a category link.
                String thisUrl = plateList.get(position).getBannerContent();
                if (thisUrl.indexOf("xb") == -1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activeName", plateList.get(position).getName());
                    bundle.putString("activeUrl", thisUrl);
                    intent.putExtras(bundle);
                    intent.setClass(context, ActiveActivity.class);
                    context.startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    // the last character of the banner content is taken as the category id
                    String bannerContent = plateList.get(position).getBannerContent();
                    // Only one character is read. Content ending in "7" gives categoryId 7, and
                    // content ending in a non-digit makes parseInt throw NumberFormatException.
                    bundle.putInt("categoryId", Integer.parseInt(bannerContent.substring(bannerContent.length() - 1, bannerContent.length())));
                    bundle.putString("categoryName", plateList.get(position).getName());
                    intent.putExtras(bundle);
                    // The result for request code 16 is delivered to the hosting Activity's
                    // onActivityResult.
                    intent.setClass(context, CategoryDetails.class);
                    ((Activity) context).startActivityForResult(intent, 16);
                }
            }

        });

    }

    /**
     * MyAdapter renders home limit products, so each plate item is copied into one. The plate
     * item's processing labels become its ps (id and name) and its specification its properties;
     * machiningTags are left out, as the buy dialog does not read them.
     */
    private static List<HomeBean.DataBean.LimitBean.LimitProductBean> toLimitProducts(List<PlateItemModel> plateItems) {
        // The output has one bean per plate item, in the same order, which the product click
        // handler relies on. A null input list throws on the loop.
        List<HomeBean.DataBean.LimitBean.LimitProductBean> products = new ArrayList<>();
        for (PlateItemModel item : plateItems) {
            HomeBean.DataBean.LimitBean.LimitProductBean product = new HomeBean.DataBean.LimitBean.LimitProductBean();
            product.setId(item.getId());
            product.setName(item.getName());
            // The cast narrows the value to int, so a fractional weight such as 2.5 becomes 2.
            product.setMaxWeight((int) item.getMaxWeight());
            product.setPriceMax(item.getPriceMax());
            product.setPrice(item.getPrice());
            product.setNameUnit(item.getNameUnit());
            product.setQuantity(item.getQuantity());
            product.setDaySoldOutTitle(item.getDaySoldOutTitle());
            // A null cover URL is replaced with an empty string, so the bean never holds null
            // here.
            product.setCoverUrl(item.getCoverUrl() == null ? "" : item.getCoverUrl());
            product.setTagFloatImgUrl(item.getTagFloatImgUrl());
            product.setUnit(item.getUnit());
            // Only the value 1 maps to true; 0 and any other value give false.
            product.setIsStepByMaxWeight(item.getIsStepByMaxWeight() == 1);
            product.setDefaultMachiningTag(item.getDefaultMachiningTag());
            HomeBean.DataBean.LimitBean.LimitProductBean.PropertiesBean properties = new HomeBean.DataBean.LimitBean.LimitProductBean.PropertiesBean();
            properties.setSpecification(item.getSpecification());
            product.setProperties(properties);
            List<HomeBean.DataBean.LimitBean.LimitProductBean.PsBean> ps = new ArrayList<>();
            // A null label list produces an empty ps list rather than null.
            if (item.getPs() != null) {
                for (ProcessingLabelBean label : item.getPs()) {
                    HomeBean.DataBean.LimitBean.LimitProductBean.PsBean psBean = new HomeBean.DataBean.LimitBean.LimitProductBean.PsBean();
                    psBean.setId(label.getId());
                    psBean.setName(label.getName());
                    ps.add(psBean);
                }
            }
            product.setPs(ps);
            products.add(product);
        }
        return products;
    }

    @Override
    public int getItemCount() {
        // One row per plate, whatever the number of products inside it.
        return plateList.size();
    }

    /**
     * Holds the banner image and the nested horizontal list, so each bind skips repeated
     * findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView plate_img;
        public RecyclerView plate_Horizontal_Prod;


        public ViewHolder(View view) {
            super(view);
            plate_img = (ImageView) view.findViewById(R.id.plate_img);
            plate_Horizontal_Prod = (RecyclerView) view.findViewById(R.id.plate_Horizontal_Prod);

        }
    }
}
