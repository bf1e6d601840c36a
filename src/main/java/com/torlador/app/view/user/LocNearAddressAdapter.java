package com.torlador.app.view.user;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.torlador.app.R;

import java.util.List;

/**
 * The places around a map point (reverse geocode POIs), one name per row. LocationActivity reuses
 * each POI's pano flag as "inside a delivery area"; rows outside every area are greyed. The list
 * is kept by reference, so notifyDataSetChanged follows changes made to it.
 */
class LocNearAddressAdapter extends BaseAdapter {
    private Context context;
    private List<PoiInfo> nearList;

    public LocNearAddressAdapter(Context context, List<PoiInfo> nearList) {
        this.context = context;
        this.nearList = nearList;
    }

    /** Whether the place is drawn as deliverable. */
    protected boolean inArea(PoiInfo poiInfo) {
        return poiInfo.isPano();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.location_search_item, null);
            textView = (TextView) convertView.findViewById(R.id.text_name);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        PoiInfo poiInfo = nearList.get(position);
        textView.setText(poiInfo.name);
        textView.setTextColor(Color.parseColor(inArea(poiInfo) ? "#333333" : "#dddddd"));
        return convertView;
    }
}
