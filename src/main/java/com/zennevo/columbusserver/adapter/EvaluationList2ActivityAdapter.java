/*
 * Adapter for the evaluation papers of an EvaluationListResponse, filling the title and
 * description of each row. addData only stores the list reference without notifying, so the owner
 * refreshes the list afterwards. It uses the same item_evaluation layout as
 * EvaluationListActivityAdapter, which hides the description view instead.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.EvaluationListResponse;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.List;

/**
 * 分类下的量表，每行显示标题和说明
 */
public class EvaluationList2ActivityAdapter extends BaseAdapter {

    private Context mContext;
    private List<EvaluationListResponse.EvaluationPaper> mDataList;

    public EvaluationList2ActivityAdapter(Context context) {
        this.mContext = context;
    }

    public void addData(List<EvaluationListResponse.EvaluationPaper> dataList) {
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
        // Recycled rows keep their views. Both text views are rewritten on each bind, so no text
        // from the previous position remains.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_evaluation, null);
        }
        EvaluationListResponse.EvaluationPaper paper = mDataList.get(position);
        ((TextView) convertView.findViewById(R.id.item_evaluation_title)).setText(paper.title);
        ((TextView) convertView.findViewById(R.id.item_evaluation_desc)).setText(VellanexUtils.null2String(paper.description));
        return convertView;
    }
}
