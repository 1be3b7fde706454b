/*
 * Feeds an expandable list in which each group is a service category and its children are that
 * category's entries from servicelist. Group rows show the category name in 【】 brackets. Child
 * rows show one line combining name and price, plus a per-minute duration unless the name contains
 * 套餐. The whole list is replaced through updateData, and the caller must refresh the view. Both
 * row types cache a single TextView directly in the view tag instead of using a holder class.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.MyServicesResult;
import com.zennevo.columbusserver.bean.response.MyServicesResult.MyServicesData;

import java.util.ArrayList;

/**
 * 我的服务列表适配器
 * 
 */
public class ServicesListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private ArrayList<MyServicesData> listData;

	public ServicesListAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * 更新数据
	 * 
	 * @param list
	 */
	public void updateData(ArrayList<MyServicesData> list) {
		// Stores the caller's list by reference and does not notify the list view.
		listData = list;
	}

	@Override
	public int getGroupCount() {
		// Only the group count is null-safe, and the other group and child methods index listData
		// directly, so they rely on the list only asking for rows below this count.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listData.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they cannot be stable across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView txt = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_services_group,
					null);
			txt = (TextView) convertView
					.findViewById(R.id.item_service_gourp_txt);

			convertView.setTag(txt);
		} else {
			txt = (TextView) convertView.getTag();
		}
		MyServicesData serviceData = listData.get(groupPosition);
		// A category named "体检" is shown as "【体检】".
		txt.setText("【" + serviceData.name + "】");
		convertView.setClickable(true);
		convertView.setEnabled(true);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null servicelist counts as a group with no children.
		return listData.get(groupPosition).servicelist == null ? 0 : listData
				.get(groupPosition).servicelist.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listData.get(groupPosition).servicelist.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView txt = null;
		if (convertView == null) {
			convertView = View
					.inflate(mContext, R.layout.item_services_child, null);
			txt =  (TextView) convertView
					.findViewById(R.id.item_service_title2);
			// These visibility changes are made only at inflation. A recycled child view keeps
			// them because every child view comes from this same setup.
			convertView.findViewById(R.id.item_service_child_txt).setVisibility(View.GONE);
			convertView.findViewById(R.id.ly_all).setVisibility(View.GONE);
			convertView.findViewById(R.id.ly_all2).setVisibility(View.VISIBLE);
			convertView.setTag(txt);
		} else {
			 txt = (TextView) convertView.getTag();
		}
		MyServicesResult.ServiceListData serviceData = listData.get(groupPosition).servicelist
				.get(childPosition);
		String name = "";
		
		// name must be non-null. For example, "A套餐" priced 99 gives "A套餐       99元", while "推拿"
		// priced 50 with during 30 gives "推拿       50元/30分钟".
		if(serviceData.name.contains("套餐")){
			name = serviceData.name+"       "+ serviceData.price + "元";
		}else {
			
			name = serviceData.name+"       "+ serviceData.price + "元/"+serviceData.during+"分钟";
		}
		txt.setText(name);
		convertView.setClickable(true);
		return convertView;
	}

}
