/*
 * Lays out one cell per time slot from a comma-separated flag string. Each cell's label comes from
 * DateFormatUtils.getTimeName for its position. A "1" flag draws the cell in the highlighted style
 * and makes it non-clickable, while any other flag draws it gray and clickable. For id 0, set
 * slots that have already passed, or that fall too close to the current time, are treated as
 * unset.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.utils.DateFormatUtils;

/**
 * 设定常规工作时间Adapter
 *
 */
public class TimeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private String[] strTimes;
    private int id;
    /**
     * times is a comma-separated list with one flag per slot, in the slot order of
     * DateFormatUtils.getTimeName. "1" marks a slot as set. id 0 additionally expires slots that have
     * already passed today.
     */
    public TimeAdapter(Context context, int id, String times) {
        super();
        mInflater = LayoutInflater.from(context);
        this.context = context;
        strTimes = times.split(",");
        this.id = id;
    }

    @Override
    public int getCount() {
        // One cell per flag, so the flag string decides how many slots appear.
        return strTimes.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            contentView = mInflater.inflate(R.layout.item_time, null);
            holder = new ViewHolder();
            holder.tv_time = (TextView) contentView.findViewById(R.id.tv_time);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }


        String str = strTimes[position];
        String strTime= DateFormatUtils.getTimeName(position);
        // Slot and current times are both read as a two-digit hour, one separator character, then
        // minutes, so getTimeName and getDateString3 must produce that layout for parseInt to
        // succeed.
        if(id==0){
            if(str.equals("1")){
                long date= System.currentTimeMillis();
                String currentTime=DateFormatUtils.getDateString3(date);
                String slotHourText=strTime.substring(0,2);
                String slotMinuteText=strTime.substring(3);

                int slotHour= Integer.parseInt(slotHourText);
                int slotMinute= Integer.parseInt(slotMinuteText);

                String nowHourText=currentTime.substring(0,2);
                String nowMinuteText=currentTime.substring(3);

                int nowHour= Integer.parseInt(nowHourText);
                int nowMinute= Integer.parseInt(nowMinuteText);
                // A slot expires when its hour is earlier than or equal to the current hour, or
                // when it is in the next hour and the current minute is past the slot's minute. At
                // 14:20, slots 14:45 and 15:00 expire while 15:30 and 16:00 stay set.
                if(slotHour<nowHour){
                    str="0";
                }else if(slotHour == nowHour){
                    str="0";
                }else if(slotHour==nowHour+1){
                    if(nowMinute>slotMinute){
                        str="0";
                    }
                }

            }
        }


        // Only a "1" flag that survives the check is highlighted; the flag array itself is never
        // changed, so the check runs again on every bind.
        if ("1".equals(str)) {
            holder.tv_time.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.tv_time.setText(strTime);
            holder.tv_time.setBackgroundResource(R.drawable.tv_shape);
            contentView.setClickable(false);
        } else {
            contentView.setClickable(true);
            holder.tv_time.setText(strTime);
            holder.tv_time.setTextColor(context.getResources().getColor(R.color.app_text_normal1));
            holder.tv_time.setBackgroundResource(R.drawable.tv_shape_g);
        }
        return contentView;
    }

    class ViewHolder {
        TextView tv_time;

    }

}
