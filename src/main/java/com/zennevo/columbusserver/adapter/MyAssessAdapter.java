/*
 * Lists the ratings customers left: each MyAssessData row shows the customer's icon and name, the
 * comment or a fallback text when it is empty, the time, the service name, a star score and a
 * price line. addListData keeps the caller's list object rather than a copy, so clearList also
 * empties the caller's list. Neither method notifies, so the caller must call notifyDataSetChanged
 * afterwards.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.MyAssessResult.MyAssessData;
import com.zennevo.columbusserver.task.ImageTaskManager;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.ArrayList;
import java.util.List;

public class MyAssessAdapter extends BaseAdapter {

    private Context mContext;

    public MyAssessAdapter(Context context) {
        super();
        mContext = context;
    }

    private List<MyAssessData> resultList = new ArrayList<MyAssessData>();

    /**
     * 设置评价数据列表
     */
    public void addListData(List<MyAssessData> data) {
        // The list is replaced, not appended to; a null list makes getCount return 0.
        resultList = data;
    }

    /**
     * 清空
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
        // Ids are plain positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The views are found once per inflated row and cached in the tag; recycled rows reuse the
        // holder.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_my_assess, null);
            holder = new ViewHolder();
            holder.mImgUser = (RoundedImageView) convertView
                    .findViewById(R.id.assess_img_user);
            holder.mTxtUser = (TextView) convertView
                    .findViewById(R.id.assess_txt_user);
            holder.mTxtContent = (TextView) convertView
                    .findViewById(R.id.assess_txt_content);
            holder.mTxtTime = (TextView) convertView
                    .findViewById(R.id.assess_txt_time);
            holder.mTxtType = (TextView) convertView
                    .findViewById(R.id.assess_txt_type);
            holder.mStarView = (RatingBar) convertView
                    .findViewById(R.id.assess_view_star);
            holder.price_txt_type = (TextView) convertView
                    .findViewById(R.id.price_txt_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyAssessData resultData = resultList.get(position);
        setData(resultData, holder);
        return convertView;
    }

    private void setData(MyAssessData curTask, ViewHolder holder) {
        ImageTaskManager.displayIcon(mContext, holder.mImgUser,
                curTask.customerpic, R.drawable.icon_user_default);
        holder.mTxtUser
                .setText(VellanexUtils.null2String(curTask.customername));
        // A null or empty comment shows the fixed fallback text instead.
        if (curTask.assessinfo != null && curTask.assessinfo.length() > 0) {
            holder.mTxtContent.setText(VellanexUtils
                    .null2String(curTask.assessinfo));
        } else {
            holder.mTxtContent.setText("这家伙很懒,没有留言。");
        }
        // The pattern gives month and day followed by hours and minutes on a 24-hour clock.
        holder.mTxtTime.setText(VellanexUtils.formatDate("MM月dd日 HH:mm",
                curTask.assesstime));
        holder.mTxtType.setText(VellanexUtils.null2String(curTask.servicename));
        holder.mStarView.setRating(curTask.score);
        String name;
        // A service name containing 套餐 drops the duration, e.g. ordermoney 200 and orderperperson
        // 2 give 200元*2人次; otherwise ssduring 60 is added, giving 200元/60分钟*2人次.
        if(curTask.servicename != null && curTask.servicename.contains("套餐")){
            name=curTask.ordermoney+"元"+"*"+curTask.orderperperson+"人次";
        }else{
            name=curTask.ordermoney+"元"+"/"+curTask.ssduring+"分钟"+"*"+curTask.orderperperson+"人次";
        }
        holder.price_txt_type.setText(name);
    }

    /**
     * Static because it uses nothing from the adapter; the private fields are still reachable from
     * the enclosing class.
     */
    static class ViewHolder {
        private RoundedImageView mImgUser;
        private TextView mTxtUser;
        private TextView mTxtContent;
        private TextView mTxtTime;
        private TextView mTxtType;
        private RatingBar mStarView;
        private TextView price_txt_type;
    }
}
