/*
 * Lists the individual service jobs of one order: addData replaces the job list, and getView binds
 * each WorkJobData into an item_service_time row. Each row shows the job's icon, name, price per
 * duration, scheduled time and status label, plus an update or completion time when one is
 * present. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.UpdataServiceTimeResponse;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.List;

public class UpdataServiceTimeActivityAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<UpdataServiceTimeResponse.WorkJobData> mDataList;

    private Context context;

    public UpdataServiceTimeActivityAdapter(Context context) {
        super();
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Empties the previous list object and keeps a reference to the new one without notifying, so
     * the caller must call notifyDataSetChanged to redraw.
     */
    public void addData(List<UpdataServiceTimeResponse.WorkJobData> data) {
        if (mDataList != null) {
            mDataList.clear();
        }
        mDataList = data;

    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Before any addData call there are no rows, so these return null and 0.
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mDataList == null ? 0 : position;
    }
    private int STATUS=5;
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        // A convertView is reused only when it carries a holder; otherwise a fresh row is
        // inflated.
        if (contentView!=null&&contentView.getTag() != null) {
            holder = (ViewHolder) contentView.getTag();
        } else {
            contentView = mInflater.inflate(R.layout.item_service_time, null);
            holder = new ViewHolder();
            holder.ly_my_select_service = (LinearLayout) contentView.findViewById(R.id.ly_my_select_service);
            holder.ly_isok = (LinearLayout) contentView.findViewById(R.id.ly_isok);
            holder.iv_icon = (ImageView) contentView.findViewById(R.id.iv_icon);
            holder.tv_service_name = (TextView) contentView.findViewById(R.id.tv_service_name);
            holder.tv_price = (TextView) contentView.findViewById(R.id.tv_price);
            holder.tv_type = (TextView) contentView.findViewById(R.id.tv_type);
            holder.tv_date = (TextView) contentView.findViewById(R.id.tv_date);
            holder.tv_time=(TextView)contentView.findViewById(R.id.tv_time);
            holder.tv_time_name=(TextView)contentView.findViewById(R.id.tv_time_name);
            holder.view = contentView.findViewById(R.id.view);
            contentView.setTag(holder);
        }
        // The selection block is hidden and the divider colored gray on every bind.
        holder.ly_my_select_service.setVisibility(View.GONE);
        holder.view.setBackgroundResource(R.color.app_text_gray);
        UpdataServiceTimeResponse.WorkJobData bean = mDataList.get(position);
        // A non-empty apply time is shown under the "更新时间" (update time) label; otherwise the time
        // row is hidden.
        if (bean.applytime!=null&&bean.applytime.length()>0) {
            holder.tv_time_name.setText("更新时间:");
            holder.ly_isok.setVisibility(View.VISIBLE);
            holder.tv_time.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", bean.applytime));
        } else {
            holder.ly_isok.setVisibility(View.GONE);
        }
        // Runs after the update-time check so that, for a finished job, the completion time
        // replaces the update time, or the row is hidden when there is no end time even if an
        // apply time was shown.
        if(bean.jobstate==2){
            if (bean.jobendtime!=null&&bean.jobendtime.length()>0) {
                holder.tv_time_name.setText("完成时间:");
                holder.ly_isok.setVisibility(View.VISIBLE);
                holder.tv_time.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", bean.jobendtime));
            } else {
                holder.ly_isok.setVisibility(View.GONE);
            }
        }

        // Status 0 shows as not started in pale green, 1 as started and 2 as finished, both in
        // red; other values leave the recycled label unchanged.
        if (bean.jobstate==0) {
            holder.tv_type.setText("未开始");
            holder.tv_type.setTextColor(context.getResources().getColor(R.color.color_pale_green));
        }else if(bean.jobstate==1){
            holder.tv_type.setText("已开始");
            holder.tv_type.setTextColor(context.getResources().getColor(R.color.color_red));
        }else if(bean.jobstate==2){
            holder.tv_type.setText("已完成");
            holder.tv_type.setTextColor(context.getResources().getColor(R.color.color_red));
        }

        // Jobs without a scheduled time show a "not set" text instead of a date.
        if (bean.jobadvancetime!=null&&bean.jobadvancetime.length()>0) {
            holder.tv_date.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", bean.jobadvancetime));
        }else{
            holder.tv_date.setText("未设置服务时间");
        }

        ImageLoader.getInstance().displayImage(bean.servicepic, holder.iv_icon);
        holder.tv_service_name.setText(bean.servicename);
        // serviceprice 80 and serviceduring 45 display as "80元/45分钟".
        String price = bean.serviceprice + "元/" + bean.serviceduring + "分钟";
        holder.tv_price.setText(price);

        return contentView;
    }

    private class ViewHolder {
        public LinearLayout ly_my_select_service;
        public LinearLayout ly_isok;
        public View view;
        public ImageView iv_icon;
        public TextView tv_price;
        public TextView tv_service_name;
        public TextView tv_date;
        public TextView tv_type;
        public TextView tv_time;
        public TextView tv_time_name;
        private LinearLayout ly_user_button;
        private TextView tv_user;
    }

}
