/*
 * Keeps customer-message records and binds each one to a row with an avatar, customer name, ask
 * time, content and a red dot. Records arrive through addListData, which appends and then notifies
 * the list view. clearList drops every record without notifying, so the view refreshes at the next
 * notification. Each bind asks ImageTaskManager to show the record's picture in the row's rounded
 * image view, passing a default user icon drawable.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.MsgCustomerListResult;
import com.zennevo.columbusserver.task.ImageTaskManager;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.ArrayList;

public class MsgCustomerListAdapter extends BaseAdapter {
    private ArrayList<MsgCustomerListResult.MsgCustomerListData> resultList;
    private Context mContext;

    public MsgCustomerListAdapter(Context context) {
        resultList = new ArrayList<MsgCustomerListResult.MsgCustomerListData>();
        mContext = context;
    }

    public void addListData(ArrayList<MsgCustomerListResult.MsgCustomerListData> list) {
        if (resultList != null) {
            resultList.addAll(list);
        }
        // This call sits outside the null check, so the list view is notified after every call,
        // even when nothing was added.
        notifyDataSetChanged();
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
        // A row is inflated only when no recycled view is given; the ViewHolder in its tag holds
        // the five child views for later binds.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_msg_customer_list, null);
            holder = new ViewHolder();
            holder.mImgUser = (RoundedImageView) convertView.findViewById(R.id.msg_customer_img_user);
            holder.txtUser = (TextView) convertView.findViewById(R.id.msg_customer_txt_user);
            holder.txtTime = (TextView) convertView.findViewById(R.id.msg_customer_txt_time);
            holder.imgRedPoint = (ImageView) convertView.findViewById(R.id.msg_customer_img_red);
            holder.txtContent = (TextView) convertView.findViewById(R.id.msg_customer_txt_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MsgCustomerListResult.MsgCustomerListData resultData = resultList.get(position);
        // The avatar is requested again on every bind, so a reused row is pointed at the current
        // record's picture, not the one it showed before.
        ImageTaskManager.displayIcon(mContext, holder.mImgUser, resultData.customerpic, R.drawable.icon_user_default);
        holder.txtUser.setText(VellanexUtils.null2String(resultData.customername));
        holder.txtTime.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", resultData.asktime));
        // Here isread 0 hides the dot and any other value shows it, the reverse of the mapping in
        // the alert list; both branches set visibility so a recycled row does not keep the old
        // state.
        if (resultData.isread == 0) {
            holder.imgRedPoint.setVisibility(View.GONE);
        } else {
            holder.imgRedPoint.setVisibility(View.VISIBLE);
        }
        holder.txtContent.setText(VellanexUtils.null2String(resultData.content));
        return convertView;
    }

    /**
     * Holds the child views of one inflated row so binds skip findViewById.
     */
    static class ViewHolder {
        public RoundedImageView mImgUser;
        public TextView txtUser;
        public TextView txtTime;
        public ImageView imgRedPoint;
        public TextView txtContent;
    }
}
