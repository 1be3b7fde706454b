/*
 * Binds customer records to list rows, showing each customer's photo, name, service time and
 * service name. The caller hands in the whole list through addListData and then has to refresh the
 * list view itself, because neither addListData nor clearList calls notifyDataSetChanged. getView
 * inflates a row only when no recycled view is offered and caches that row's child views in a
 * ViewHolder stored as the view's tag.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.CustomerListResult.CustomerListData;
import com.zennevo.columbusserver.task.ImageTaskManager;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的客户列表适配器
 * 
 */
public class MyCustomerListAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list, so the adapter reports zero rows before any data arrives.
	 */
	private List<CustomerListData> resultList = new ArrayList<>();

	private Context mContext;

	public MyCustomerListAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * 添加Data
	 * 
	 * @param list
	 */
	public void addListData(List<CustomerListData> list) {

		// Keeps the caller's list object itself rather than a copy, so a later clearList empties
		// the caller's list too.
		resultList = list;
	}

	/**
	 * 清空数据
	 */
	public void clearList() {
		if (resultList != null) {
			resultList.clear();
		}
	}

	@Override
	public int getCount() {
		// A null list (possible after addListData(null)) is reported as zero rows.
		return resultList == null ? 0 : resultList.size();
	}

	@Override
	public Object getItem(int position) {
		// No null or range check here, so callers may only ask for positions below getCount.
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows already carry their holder in the tag, so lookups by id happen once per
		// inflated row.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_my_customer_list, null);
			holder = new ViewHolder();
			holder.mImgUser = (RoundedImageView) convertView
					.findViewById(R.id.customer_img_user);
			holder.txtUser = (TextView) convertView
					.findViewById(R.id.customer_txt_user);
			holder.txtTime = (TextView) convertView
					.findViewById(R.id.customer_txt_time);
			holder.txtService = (TextView) convertView
					.findViewById(R.id.customer_txt_service);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomerListData resultData = resultList.get(position);
		// Falls back to the default user icon as the placeholder image when the customer has no
		// usable photo.
		ImageTaskManager.displayIcon(mContext, holder.mImgUser,
				resultData.customerphoto,R.drawable.icon_user_default);
		// Name and service name go through null2String, so a null field does not reach setText
		// directly.
		holder.txtUser.setText(VellanexUtils.null2String(resultData.customername));
		holder.txtTime.setText(VellanexUtils.formatDate("", resultData.servicetime));
		holder.txtService.setText(VellanexUtils.null2String(resultData.servicename));
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		public RoundedImageView mImgUser;
		public TextView txtUser;
		public TextView txtTime;
		public TextView txtService;
	}

}
