/*
 * Fills a list of online consultation entries, showing each one's customer photo, name, read
 * marker, ask time, question text and star score. addListData appends a page of entries to a list
 * the adapter owns and refreshes the view. clearList empties that list without refreshing, so a
 * following addListData call is what redraws it. Rows are recycled, and their child views are
 * cached in a ViewHolder tag.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.OnlineConsultListResult.OnlineConsultListData;
import com.zennevo.columbusserver.task.ImageTaskManager;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.ArrayList;

public class TaskInfoListAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter: it is created here and never reassigned, and callers' lists are only
	 * copied into it.
	 */
	private ArrayList<OnlineConsultListData> resultList = new ArrayList<>();

	private Context mContext;

	public TaskInfoListAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * 添加Data
	 * 
	 * @param list
	 */
	public void addListData(ArrayList<OnlineConsultListData> list) {
		if (resultList == null) {
			return;
		}
		// addAll appends, so repeated calls build up successive pages, and list itself must be
		// non-null or addAll throws.
		resultList.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * 清空数据
	 */
	public void clearList() {
		// Does not notify, so the view keeps showing stale rows until notifyDataSetChanged runs,
		// for example through the next addListData.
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
		// Inflates only when no recycled view is offered and otherwise reuses the holder from the
		// tag.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_task_online_info, null);
			holder = new ViewHolder();
			holder.imgUser = (RoundedImageView) convertView
					.findViewById(R.id.online_info_img_user);
			holder.txtUser = (TextView) convertView
					.findViewById(R.id.online_info_txt_user);
			holder.imgRedPoint = (ImageView) convertView
					.findViewById(R.id.online_info_img_read);
			holder.txtTime = (TextView) convertView
					.findViewById(R.id.online_info_txt_time);
			holder.txtContent = (TextView) convertView
					.findViewById(R.id.online_info_txt_content);
			holder.starView = (RatingBar) convertView
					.findViewById(R.id.online_info_view_star);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OnlineConsultListData resultData = resultList.get(position);
		ImageTaskManager.displayIcon(mContext, holder.imgUser,
				resultData.customerpic,R.drawable.icon_user_default);

		holder.txtUser.setText(VellanexUtils.null2String(resultData.customername));
		// Only isread equal to 0 hides the red point, and every other value shows it.
		if (resultData.isread == 0) {
			holder.imgRedPoint.setVisibility(View.GONE);
		} else {
			holder.imgRedPoint.setVisibility(View.VISIBLE);
		}
		holder.txtTime
				.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", resultData.asktime));
		holder.txtContent
				.setText(VellanexUtils.null2String(resultData.content));
		// The RatingBar displays score limited to its configured number of stars and step size.
		holder.starView.setRating(resultData.score);
		return convertView;
	}

	static class ViewHolder {
		public RoundedImageView imgUser;
		public ImageView imgRedPoint;
		public TextView txtUser;
		public TextView txtTime;
		public TextView txtContent;
		public RatingBar starView;
	}

}
