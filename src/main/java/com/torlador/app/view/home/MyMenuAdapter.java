package com.torlador.app.view.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.view.home.bean.HomeBean;

import java.util.List;

/**
 * One page of home menu icons: each cell shows the icon image and its name. Clicks are handled by
 * MyPagerAdapter, which reads the icon's content link.
 */
class MyMenuAdapter extends BaseAdapter {
    private Context context;
    private List<HomeBean.DataBean.IconsBean> menus;

    public MyMenuAdapter(Context context, List<HomeBean.DataBean.IconsBean> menus) {
        this.context = context;
        this.menus = menus;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.index_menu3, null);
            holder = new ViewHolder();
            holder.img_icon = (ImageView) view.findViewById(R.id.img_icon);
            holder.txt_icon = (TextView) view.findViewById(R.id.txt_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        HomeBean.DataBean.IconsBean icon = menus.get(position);
        holder.txt_icon.setText(icon.getName());
        // A recycled cell keeps its old image when the icon has no URL, so it is cleared first.
        Picasso.with(context).cancelRequest(holder.img_icon);
        holder.img_icon.setImageDrawable(null);
        if (icon.getIconUrl() != null && !icon.getIconUrl().equals("")) {
            Picasso.with(context).load(icon.getIconUrl()).config(Bitmap.Config.RGB_565).into(holder.img_icon);
        }
        return view;
    }

    static class ViewHolder {
        ImageView img_icon;
        TextView txt_icon;
    }
}
