/*
 * Shows cash-out history rows. Each row shows the amount with a currency suffix and the formatted
 * creation time of one SalaryHistoryBean. The list comes in through addListData and is read by the
 * standard BaseAdapter callbacks.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.SalaryHistoryResult;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.ArrayList;
import java.util.List;

public class CashHistoryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty rather than null, but addListData can put null here. getCount treats null as an
     * empty list.
     */
    private List<SalaryHistoryResult.SalaryHistoryBean> resultList = new ArrayList<>();

    public CashHistoryAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the whole list reference rather than appending to it. Passing null makes the
     * adapter report zero rows.
     */
    public void addListData(List<SalaryHistoryResult.SalaryHistoryBean> data) {
        resultList = data;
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
        ViewHolder holder;
        // The holder stores five views, but only the money and time views are filled further down.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_cashout_history, null);
            holder = new ViewHolder();
            holder.txtMoney = (TextView) convertView.findViewById(R.id.cashout_txt_money);
            holder.txtState = (TextView) convertView.findViewById(R.id.cashout_txt_state);
            holder.txtCard = (TextView) convertView.findViewById(R.id.cashout_txt_card);
            holder.txtBank = (TextView) convertView.findViewById(R.id.cashout_txt_bank);
            holder.txtTime = (TextView) convertView.findViewById(R.id.cashout_txt_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SalaryHistoryResult.SalaryHistoryBean resultData = resultList.get(position);
        // The price is concatenated as it is with a "元" suffix, so a price of 50 shows as "50元".
        holder.txtMoney.setText(resultData.price + "元");
        // The raw createtime value is handed to VellanexUtils.formatDate5 for display.
        holder.txtTime.setText(VellanexUtils.formatDate5(resultData.createtime));

        return convertView;
    }

    static class ViewHolder {
        public TextView txtMoney;
        public TextView txtState;
        public TextView txtCard;
        public TextView txtBank;
        public TextView txtTime;
    }

    /**
     * Maps state 0 and state 1 to their two status labels. Any other value falls through the
     * switch and yields an empty string.
     */
    private String getStrState(int state) {
        String strState = "";
        switch (state) {
            case 0:
                strState = "未处理";
                break;
            case 1:
                strState = "已处理";
                break;
        }
        return strState;
    }
}
