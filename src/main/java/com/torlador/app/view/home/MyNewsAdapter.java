/*
 * Shows recommended products as cards with a cover image, name and price, and opens ActiveActivity
 * with the product's name and detail URL when a card is tapped.
 */
package com.torlador.app.view.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlador.app.R;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.home.bean.HomeBean;

import java.util.List;

class MyNewsAdapter extends RecyclerView.Adapter<MyNewsAdapter.ViewHolder> {

    private List<HomeBean.DataBean.HyhRecommendsBean.ProductsBean> mList;
    private Context context;

    public MyNewsAdapter(Context context, List<HomeBean.DataBean.HyhRecommendsBean.ProductsBean> myNews) {
        // Logs the list as passed; it is kept by reference and must not be null for getItemCount.
        Log.d("MyNewsAdapter", "mList:" + myNews);
        this.mList = myNews;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent without attaching, so the card gets layout params from the
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.news_grid, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final HomeBean.DataBean.HyhRecommendsBean.ProductsBean data = mList.get(position);

        Glide.with(context)
                .load(data.getCoverUrl())
                .into(holder.img);

        holder.text.setText(data.getName());
        // The price is appended as returned, with no two-decimal formatting.
        holder.price.setText("¥" + data.getPrice());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ActiveActivity receives the name under activeName and the detail URL under
                // activeUrl, and is started from the adapter's context.
                Intent intent = new Intent();
                Bundle mbundle = new Bundle();
                mbundle.putString("activeName", data.getName());
                mbundle.putString("activeUrl", data.getDetailUrl());
                intent.putExtras(mbundle);
                intent.setClass(context, ActiveActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView text;
        TextView price;
        CardView cardView;

        ViewHolder(View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(R.id.card1Img);
            price = (TextView) itemView.findViewById(R.id.card1Price);
            text = (TextView) itemView.findViewById(R.id.card1Text);
            cardView = (CardView) itemView.findViewById(R.id.cardView1);

        }
    }
}
