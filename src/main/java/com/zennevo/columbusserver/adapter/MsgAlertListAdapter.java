/*
 * Keeps message-alert records in a list and binds each one to a row showing its content, time and
 * a red dot. Pages are added through addListData, which notifies the list view. clearList empties
 * the list without notifying, so the view updates at the next notification, for example the
 * following addListData.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.MsgAlertListResult;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.ArrayList;

public class MsgAlertListAdapter extends BaseAdapter {
    private ArrayList<MsgAlertListResult.MsgAlertListData> resultList;
    private Context mContext;

    public MsgAlertListAdapter(Context context) {
        resultList = new ArrayList<MsgAlertListResult.MsgAlertListData>();
        mContext = context;
    }

    /**
     * Appends in order, so existing rows keep their positions; a null argument makes addAll throw
     * NullPointerException.
     */
    public void addListData(ArrayList<MsgAlertListResult.MsgAlertListData> list) {
        if (resultList != null) {
            resultList.addAll(list);
            notifyDataSetChanged();
        }
    }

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
        // The id is the index, so it identifies a position, not a record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when there is no view to recycle; the holder stored in the tag
        // avoids repeating findViewById on reused rows.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_msg_alert_list, null);
            holder = new ViewHolder();
            holder.txtContent = (TextView) convertView.findViewById(R.id.msg_alert_txt_content);
            holder.imgRedPoint = (ImageView) convertView.findViewById(R.id.msg_alert_img_red);
            holder.txtTime = (TextView) convertView.findViewById(R.id.msg_alert_txt_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MsgAlertListResult.MsgAlertListData resultData = resultList.get(position);
        holder.txtContent.setText(VellanexUtils.null2String(resultData.content));
        // Both branches set visibility because a recycled row may still carry the previous
        // record's dot: isread 0 shows it and any other value hides it.
        if (resultData.isread == 0) {
            holder.imgRedPoint.setVisibility(View.VISIBLE);
        }else {
            holder.imgRedPoint.setVisibility(View.GONE);
        }
        holder.txtTime.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", resultData.addtime));
        return convertView;
    }

    /**
     * Caches one row's child views; each inflated row gets one instance, kept in its tag.
     */
    static class ViewHolder {
        public TextView txtContent;
        public ImageView imgRedPoint;
        public TextView txtTime;
    }
}
