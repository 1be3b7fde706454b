/*
 * Adapter over a WsDevice array that shows each device's name in one text row. addData swaps the
 * array without calling notifyDataSetChanged, so the caller refreshes the list or sets the adapter
 * afterwards.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.WsDevice;

/**
 * 设备列表，每行显示设备名称
 */
public class DeviceActivityAdapter extends BaseAdapter {

    private Context mContext;
    private WsDevice[] mDevices;

    public DeviceActivityAdapter(Context context) {
        this.mContext = context;
    }

    public void addData(WsDevice[] devices) {
        this.mDevices = devices;
    }

    @Override
    public int getCount() {
        return mDevices == null ? 0 : mDevices.length;
    }

    @Override
    public Object getItem(int position) {
        return mDevices[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are. The name view is looked up again on every call
        // because no holder is kept.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_device, null);
        }
        ((TextView) convertView.findViewById(R.id.item_device_name)).setText(mDevices[position].name);
        return convertView;
    }
}
