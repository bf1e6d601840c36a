/*
 * List adapter that shows the key of each search suggestion in a row, reusing row views through a
 * ViewHolder stored as the view's tag. Rows whose suggestion has coordinates are colored by the
 * suggestion's tag: "true" gives dark text and anything else light gray. Rows without coordinates
 * show blank dark text.
 */
package com.torlador.app.view.user;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.torlador.app.R;

import java.util.List;

class LocNearAddressAdapter2 extends BaseAdapter {


    private Context context;
    private List<SuggestionResult.SuggestionInfo> nearList;
    private SpatialRelationUtil spatialRelationUtil;

    /**
     * Keeps the caller's list itself, so changes to it appear after notifyDataSetChanged.
     */
    public LocNearAddressAdapter2(Context context, List<SuggestionResult.SuggestionInfo> nearList) {
        this.context = context;
        this.nearList = nearList;
    }

    @Override
    public int getCount() {
        return nearList.size();
    }

    @Override
    public Object getItem(int position) {
        return nearList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row stores its holder as the tag, so a reused row skips findViewById.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.location_search_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.text_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (nearList.get(position).pt != null) {
            Log.e("latitude", "latitude哈哈哈" +nearList.get(position).pt.latitude);
            new LatLng(nearList.get(position).pt.latitude, nearList.get(position).pt.longitude);
            // Any tag other than the string "true" shows the row in light gray.
            if (!nearList.get(position).getTag().equals("true")) {
                holder.textView.setTextColor(Color.parseColor("#dddddd"));
            } else {
                holder.textView.setTextColor(Color.parseColor("#333333"));
            }
            holder.textView.setText(nearList.get(position).key);

        } else {
            // Color and text are reset here because a reused row may still hold the previous row's
            // values.
            holder.textView.setTextColor(Color.parseColor("#333333"));
            holder.textView.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView textView;

    }
}
