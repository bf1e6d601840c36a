/*
 * RecyclerView adapter that inflates a share_item row for each entry and fills it with the label
 * from mList and the image from imgs at the same position.
 */
package com.torlador.app.view.product;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {
    private Context mContext;
    private List<String> mList;
    private List<Integer> imgs;

    public ShareAdapter(List<String> list, List<Integer> imgs, Context context) {
        this.mContext = context;
        this.mList = list;
        this.imgs=imgs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.share_item, parent,
                false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each Integer in imgs is unboxed into Picasso's load(int), which takes a resource id.
        // imgs is indexed by the same position as mList, so it must be at least as long.
        Picasso.with(mContext).load(imgs.get(position)).into(holder.img);
        holder.text.setText(mList.get(position));
    }

    @Override
    public int getItemCount() {
        // The item count follows mList alone.
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private LinearLayout main;
        private ImageView img;

        public ViewHolder(View view) {
            super(view);
            main = (LinearLayout) view.findViewById(R.id.main);
            text = (TextView) view.findViewById(R.id.text);
            img = (ImageView) view.findViewById(R.id.img);
        }
    }
}
