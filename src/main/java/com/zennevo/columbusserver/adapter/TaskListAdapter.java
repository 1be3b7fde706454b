/*
 * Backs a list of service-order rows: callers append pages of TaskListResultData with addListData,
 * and getView binds each one into a recycled item_task_offline row through a ViewHolder. getView
 * sets the single-versus-package pricing, the current service block, the cash-payment row and the
 * click handlers. It then hands the shared customer fields to setData, which shows the end time
 * and rating only when the adapter was built with state 2. The state given to the constructor is
 * fixed for the adapter's lifetime and applies to every row.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.TaskListResult;
import com.zennevo.columbusserver.task.ImageTaskManager;
import com.zennevo.columbusserver.ui.UpdataServiceTimeActivity;
import com.zennevo.columbusserver.ui.ZhenLiaoRiZhiActivity;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.ArrayList;

/**
 * 现有的任务列表  在线任务，离线任务，已完成任务
 *
 */
public class TaskListAdapter extends BaseAdapter {

    /**
     * Rows in display order; each addListData call appends, so pages accumulate until clearList
     * empties them.
     */
    private ArrayList<TaskListResult.TaskListResultData> resultList = new ArrayList<TaskListResult.TaskListResultData>();
    private Context mContext;
    /**
     * List variant passed in by the caller; setData compares it with 2 to decide whether the end
     * time and star rating are shown.
     */
    private int mState;

    public TaskListAdapter(Context context, int state) {
        super();
        this.mContext = context;
        this.mState = state;
    }

    /**
     * Appends the page and refreshes the list at once; data must not be null, since addAll would
     * throw.
     */
    public void addListData(ArrayList<TaskListResult.TaskListResultData> data) {
        if (resultList != null) {
            resultList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the rows without calling notifyDataSetChanged, so the list is only redrawn once the
     * caller adds data or notifies on its own.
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
        // The row position doubles as its id, so ids do not follow a row across clearList and
        // re-adding.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only for a new row; recycled rows reuse the holder
        // stored in the tag, so every visibility below must be set again on each bind.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_task_offline, null);
            holder = new ViewHolder();
            holder.mImgUser = (RoundedImageView) convertView.findViewById(R.id.offline_cur_img_user);
            holder.mTxtUser = (TextView) convertView.findViewById(R.id.offline_cur_txt_user);
            holder.mTxtPhone = (TextView) convertView.findViewById(R.id.offline_cur_txt_phone);
            holder.mBtnDial = (Button) convertView.findViewById(R.id.offline_cur_btn_dial);
            holder.bt_remember = (Button) convertView.findViewById(R.id.bt_remember);
            holder.mTxtAddress = (TextView) convertView.findViewById(R.id.offline_cur_txt_adress);
            holder.mTxtTime = (TextView) convertView.findViewById(R.id.offline_cur_txt_time);
            holder.mTxtType = (TextView) convertView.findViewById(R.id.offline_cur_txt_type);
            holder.mgoodid = (TextView) convertView.findViewById(R.id.offline_cur_txt_goodsid);
            holder.mTxtCost = (TextView) convertView.findViewById(R.id.offline_cur_txt_cost);
            holder.mTxtTotal = (TextView) convertView.findViewById(R.id.offline_cur_txt_total);
            holder.mremarks = (TextView) convertView.findViewById(R.id.offline_cur_txt_remarks);
            holder.xianjinzhifu = (TextView) convertView.findViewById(R.id.xianjinzhifu);
            holder.ly_xianjinzhifu = (LinearLayout) convertView.findViewById(R.id.ly_xianjinzhifu);

            holder.tv_first_time_name = (TextView) convertView.findViewById(R.id.tv_first_time_name);
            holder.ly_after_service_time = (LinearLayout) convertView.findViewById(R.id.ly_after_service_time);
            holder.tv_after_service_time = (TextView) convertView.findViewById(R.id.tv_after_service_time);

            holder.ly_show_package = (LinearLayout) convertView.findViewById(R.id.ly_show_package);
            holder.tv_package_time = (TextView) convertView.findViewById(R.id.tv_package_time);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_more_service = (TextView) convertView.findViewById(R.id.tv_more_service);
            holder.tv_service_name = (TextView) convertView.findViewById(R.id.tv_service_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);


            //已服务的完成时间初始化
            holder.mEndtime = convertView.findViewById(R.id.offline_cur_ll_endtime);
            holder.mTxtEndtime = (TextView) convertView.findViewById(R.id.offline_cur_txt_endtime);
            holder.mStarView = (RatingBar) convertView.findViewById(R.id.offline_cur_view_star);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These two views are hidden on every bind, and nothing in this adapter shows them again.
        holder.tv_type.setVisibility(View.GONE);
        holder.tv_date.setVisibility(View.GONE);

        // Declared final so the click listeners created below can capture this row's data.
        final TaskListResult.TaskListResultData resultData = resultList.get(position);

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(resultData.currentservicepic, holder.iv_icon);
        // Only 0 and 1 change the record button; any other value keeps whatever visibility the
        // recycled view last had.
        if(resultData.contentfile==0){
            holder.bt_remember.setVisibility(View.GONE);
        }else if(resultData.contentfile==1){
            holder.bt_remember.setVisibility(View.VISIBLE);
        }
        String money = "";
        // Single orders show a per-minute rate and packages a flat price, both times the number of
        // sessions: ordermoney 100, ssduring 60, orderperperson 2 gives "100元/60分钟*2人次" for
        // ispackage 0 and "100元*2人次" for ispackage 1. Package rows also reveal the package block
        // and the later-service-time row, and relabel the first time field.
        if (resultData.ispackage == 0) {
            holder.ly_show_package.setVisibility(View.GONE);
            holder.tv_first_time_name.setText("预约时间:");
            money = resultData.ordermoney + "元/" + resultData.ssduring + "分钟" + "*" + resultData.orderperperson + "人次";
            holder.ly_after_service_time.setVisibility(View.GONE);
        } else if (resultData.ispackage == 1) {
            holder.ly_show_package.setVisibility(View.VISIBLE);
            holder.tv_first_time_name.setText("首次服务时间:");
            money = resultData.ordermoney + "元" + "*" + resultData.orderperperson + "人次";
            holder.ly_after_service_time.setVisibility(View.VISIBLE);
        }
        String time = "";
        // Maps the period code to a label: 0 is unrestricted, 1 morning, 2 afternoon, and every
        // other value falls through to evening.
        if (resultData.otherservicetimeperiod == 0) {
            time = "不限";
        } else if (resultData.otherservicetimeperiod == 1) {
            time = "上午";
        } else if (resultData.otherservicetimeperiod == 2) {
            time = "下午";
        } else {
            time = "晚上";
        }
        holder.tv_after_service_time.setText(time);
        holder.mTxtCost.setText(money);

        holder.tv_package_time.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", resultData.currentadvancetime));

        // Listeners are set again on every bind so they act on this row's data rather than on the
        // row the recycled view showed before. This one opens the service-time screen for the
        // order, with the "bool" extra set to true.
        holder.tv_more_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UpdataServiceTimeActivity.class);
                intent.putExtra("ordernum", resultData.ordernum);
                intent.putExtra("bool", true);
                mContext.startActivity(intent);
            }
        });
        holder.tv_service_name.setText(resultData.currentservicename);
        String name = resultData.currentserviceprice + "元/" + resultData.currentserviceduring + "分钟";
        holder.tv_price.setText(name);

        // The cash-payment row is hidden for paytype 0 and shown for paytype 1 only when the
        // amount is above zero; other combinations keep the recycled visibility, while the amount
        // text is written in every case.
        if (resultData.paytype == 0) {
            holder.ly_xianjinzhifu.setVisibility(View.GONE);
        } else if (resultData.paytype == 1 && resultData.topayoffline > 0) {
            holder.ly_xianjinzhifu.setVisibility(View.VISIBLE);
        }
        holder.xianjinzhifu.setText(resultData.topayoffline + "元");
        setData(resultData, holder);
        // Dialing is skipped when the phone is null or empty.
        holder.mBtnDial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(resultData.phone)) {
                    VellanexUtils.startDialActivity(mContext, resultData.phone);
                }
            }
        });
        // Opens the log screen for this row's customer, passed as the "user_id" extra.
        holder.bt_remember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, ZhenLiaoRiZhiActivity.class);
                intent.putExtra("user_id",resultData.customerid);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }


    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        private RoundedImageView mImgUser;
        private TextView mTxtUser;
        private TextView mTxtPhone;
        private Button mBtnDial;
        private Button bt_remember;
        private TextView mTxtAddress;
        private TextView mTxtTime;
        private TextView mTxtType;
        private TextView mgoodid;
        private TextView mTxtCost;
        private TextView mTxtTotal;
        private TextView mremarks;
        private TextView xianjinzhifu;
        private LinearLayout ly_xianjinzhifu;

        //已服务完成的时间
        private View mEndtime;
        private TextView mTxtEndtime;
        private RatingBar mStarView;

        public LinearLayout ly_show_package;

        public LinearLayout ly_after_service_time;
        public TextView tv_after_service_time;
        public TextView tv_first_time_name;
        public TextView tv_package_time;
        public ImageView iv_icon;
        public TextView tv_service_name;
        public TextView tv_more_service;
        public TextView tv_price;
        public TextView tv_type;
        public TextView tv_date;
    }

    /**
     * 为item的View赋值
     *
     * @param curTask   当前的任务
     * @param holder :viewholder
     */
    private void setData(TaskListResult.TaskListResultData curTask, ViewHolder holder) {
        // Falls back to the default user icon for the customer photo; text fields go through
        // null2String, while ordernum and memo are set as they are.
        ImageTaskManager.displayIcon(mContext, holder.mImgUser, curTask.customerphoto, R.drawable.icon_user_default);
        holder.mTxtUser.setText(VellanexUtils.null2String(curTask.customername));
        holder.mTxtPhone.setText(VellanexUtils.null2String(curTask.phone));
        holder.mTxtAddress.setText(VellanexUtils.null2String(curTask.address));
        holder.mTxtTime.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", curTask.advancetime));
        holder.mTxtType.setText(VellanexUtils.null2String(curTask.ssname));
        holder.mgoodid.setText(curTask.ordernum);
        holder.mremarks.setText(curTask.memo);
        // Multiplication binds before the string concatenation, so ordermoney 100 with
        // orderperperson 2 shows "200元".
        holder.mTxtTotal.setText(curTask.ordermoney * curTask.orderperperson + "元");
        // Only state 2 shows the completion time and the score as a star rating; for any other
        // state the block is hidden.
        if (mState == 2) {
            holder.mEndtime.setVisibility(View.VISIBLE);
            holder.mTxtEndtime.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", curTask.serviceendtime));
            holder.mStarView.setRating(curTask.score);
        } else {
            holder.mEndtime.setVisibility(View.GONE);
        }
    }

}
