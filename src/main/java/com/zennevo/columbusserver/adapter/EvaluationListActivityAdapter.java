/*
 * Adapter for evaluation categories that puts one title per row in the shared item_evaluation
 * layout. addData stores the list without calling notifyDataSetChanged, so the owner must refresh
 * the list itself.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.EvaluationListResponse;

import java.util.List;

/**
 * 量表分类列表，每行显示分类标题
 */
public class EvaluationListActivityAdapter extends BaseAdapter {

    private Context mContext;
    private List<EvaluationListResponse.EvaluationCategory> mDataList;

    public EvaluationListActivityAdapter(Context context) {
        this.mContext = context;
    }

    public void addData(List<EvaluationListResponse.EvaluationCategory> dataList) {
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The description view is hidden only when a row is first inflated. Rows this adapter
            // recycles were inflated here, so the view stays gone for them.
            convertView = View.inflate(mContext, R.layout.item_evaluation, null);
            convertView.findViewById(R.id.item_evaluation_desc).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.item_evaluation_title)).setText(mDataList.get(position).title);
        return convertView;
    }
}
