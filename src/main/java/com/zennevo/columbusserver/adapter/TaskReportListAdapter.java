/*
 * Shows online report tasks: callers append rows with addListData, and getView binds each one into
 * a recycled item_task_online_report view through a ViewHolder, showing the customer picture,
 * name, deadline and goods name.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.OnlineReportListResult;
import com.zennevo.columbusserver.task.ImageTaskManager;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.ArrayList;

/**
 * 在线预约任务列表Adapter
 */
public class TaskReportListAdapter extends BaseAdapter {

    /**
     * Rows accumulate across addListData calls until clearList empties them.
     */
    private ArrayList<OnlineReportListResult.OnlineReportListData> resultList = new ArrayList<OnlineReportListResult.OnlineReportListData>();
    private Context mContext;

    public TaskReportListAdapter(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Appends and refreshes immediately; a null list would make addAll throw.
     */
    public void addListData(ArrayList<OnlineReportListResult.OnlineReportListData> data) {
        if (resultList != null) {
            resultList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the list, so the display keeps the old rows until data is added or the
     * caller refreshes.
     */
    public void clearList() {
        if (resultList != null) {
            resultList.clear();
        }
    }

    @Override
    public int getCount() {
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public Object getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows are inflated and their views cached in the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_task_online_report, null);
            holder = new ViewHolder();
            holder.imgUser = (RoundedImageView) convertView.findViewById(R.id.online_report_img_user);
            holder.txtUser = (TextView) convertView.findViewById(R.id.online_report_txt_user);
            holder.txtTime = (TextView) convertView.findViewById(R.id.online_report_txt_time);
            holder.txtContent = (TextView) convertView.findViewById(R.id.online_report_txt_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OnlineReportListResult.OnlineReportListData resultData = resultList
                .get(position);
        // Missing customer pictures fall back to the default user icon.
        ImageTaskManager.displayIcon(mContext, holder.imgUser, resultData.customerpic, R.drawable.icon_user_default);
        holder.txtUser.setText(VellanexUtils.null2String(resultData.customername));
        // The deadline is formatted as month and day and followed by "前完成", marking it as the date
        // to finish by.
        holder.txtTime.setText(VellanexUtils.formatDate("MM月dd日", resultData.endtime) + "前完成");
        holder.txtContent.setText(VellanexUtils.null2String(resultData.goodname));
        return convertView;
    }

    static class ViewHolder{
        public RoundedImageView imgUser;
        public TextView txtUser;
        public TextView txtTime;
        public TextView txtContent;
    }



}
