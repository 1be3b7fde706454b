/*
 * Adapter over scanned WsDevice entries that shows each device's name and MAC address, with a
 * ViewHolder kept as the row tag. getCount and getView read the caller's list afresh on every
 * call. Change that list only on the UI thread and follow each change with notifyDataSetChanged;
 * otherwise the ListView can meet a count that differs from what it last drew.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.WsDevice;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.List;

/**
 * 搜索到的蓝牙设备，显示名称和地址；保留调用者的列表，之后加入的设备刷新即可显示
 */
public class SelsectBluetoothDevicesActivityAdapter extends BaseAdapter {

    private Context mContext;
    private List<WsDevice> mDevices;

    public SelsectBluetoothDevicesActivityAdapter(Context context) {
        this.mContext = context;
    }

    public void addData(List<WsDevice> devices) {
        this.mDevices = devices;
    }

    @Override
    public int getCount() {
        return mDevices == null ? 0 : mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The name and MAC views are looked up once per inflated row and then taken from the tag
        // on reuse.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_bluetooth_device, null);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.item_bluetooth_name);
            holder.txtMac = (TextView) convertView.findViewById(R.id.item_bluetooth_mac);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position comes from the ListView and must be below the size last reported by getCount.
        WsDevice device = mDevices.get(position);
        holder.txtName.setText(VellanexUtils.null2String(device.name));
        holder.txtMac.setText(VellanexUtils.null2String(device.mac));
        return convertView;
    }

    class ViewHolder {
        TextView txtName;
        TextView txtMac;
    }
}
