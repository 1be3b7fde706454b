/*
 * Backs a list of saved areas in which each row shows its address. updateData swaps in a new list
 * and redraws. While rows are bound, each one's address is compared with the default area, which
 * is stored as JSON under "key_local_areas_default" through DataUtils. Only a matching row shows
 * its secondary text in blue.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennevo.columbusserver.utils.GsonUtils;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.UpdateAreaParam;
import com.zennevo.columbusserver.utils.DataUtils;

import java.util.List;

public class AreaListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Null until updateData is first called, so getCount reports 0 until then. getItem and getView
     * assume the list has been set.
     */
    private List<UpdateAreaParam> areaList;

    public AreaListAdapter(Context context) {
        this.mContext = context;
    }

    public void updateData(List<UpdateAreaParam> data) {
        this.areaList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areaList == null ? 0 : areaList.size();
    }

    @Override
    public Object getItem(int position) {
        return areaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates and looks up views only when there is no recycled row. The holder kept in
            // the tag saves repeated findViewById calls.
            convertView = View.inflate(mContext, R.layout.item_services_child, null);
            holder = new ViewHolder();
            holder.item_service_child_txt = (TextView) convertView.findViewById(R.id.item_service_child_txt);
            holder.item_service_title = (TextView) convertView.findViewById(R.id.item_service_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UpdateAreaParam info = areaList.get(position);
        holder.item_service_title.setText(info.address);
        // mark the row whose address matches the stored default area
        boolean isDefault = false;
        // The stored default is read and parsed again for every row that is bound. A null or empty
        // string leaves the row unmarked.
        String strjson = DataUtils.getString("key_local_areas_default");
        if (strjson != null && strjson.length() > 0) {
            UpdateAreaParam param = GsonUtils.parseJsonString(strjson, UpdateAreaParam.class);
            // Only the address is compared, so all rows sharing the default's address get marked.
            if (param.address.equals(info.address)) {
                isDefault = true;
            } else {
                isDefault = false;
            }
            Log.e("mylog", "" + param.address);
        }
        // Both branches set visibility because a recycled row keeps whatever state its previous
        // item left.
        if (isDefault) {
            holder.item_service_child_txt.setVisibility(View.VISIBLE);
            holder.item_service_child_txt.setTextColor(mContext.getResources().getColor(R.color.app_text_blue));
        } else {
            holder.item_service_child_txt.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView item_service_title;
        TextView item_service_child_txt;
    }
}
