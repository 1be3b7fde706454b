/*
 * Adapter for Baidu map POI search results, inflating one two-line row per PoiInfo. The caller
 * replaces the whole list through updateData, which also triggers a redraw. Each row reuses its
 * views through a ViewHolder kept as the row's tag.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.List;

/**
 * 地点搜索结果，显示名称和地址
 */
public class AreaSuggestAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the caller's list by reference. Changes the caller makes to it show only after
     * notifyDataSetChanged.
     */
    private List<PoiInfo> poiList;

    public AreaSuggestAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 传入null时清空列表
     */
    public void updateData(List<PoiInfo> data) {
        this.poiList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return poiList == null ? 0 : poiList.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below getCount(), which is 0 while the list is null.
        return poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The two TextViews are looked up once, when a row view is first inflated. Recycled views
        // take the holder from their tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_area_suggest, null);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.item_area_suggest_name);
            holder.txtAddress = (TextView) convertView.findViewById(R.id.item_area_suggest_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiInfo info = poiList.get(position);
        holder.txtName.setText(VellanexUtils.null2String(info.name));
        holder.txtAddress.setText(VellanexUtils.null2String(info.address));
        return convertView;
    }

    class ViewHolder {
        TextView txtName;
        TextView txtAddress;
    }
}
