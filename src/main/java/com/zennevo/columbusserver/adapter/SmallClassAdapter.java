/*
 * Turns a list of classrooms into rows built from one layout that holds two alternative blocks,
 * and shows one block or the other by the classroom's type. Type 1 fills the second block with
 * title, online count over capacity and a small image. Type 2 fills the first block with title, a
 * status taken from the classroom's first small class, the creation date and the same image.
 * Images load through the Universal Image Loader singleton, and data arrives by reference through
 * addData.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.ClassroomResponse.Classroom;
import com.zennevo.columbusserver.bean.response.ClassroomResponse.Smallclasses;
import com.zennevo.columbusserver.utils.DateFormatUtils;

import java.util.List;

public class SmallClassAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Classroom> mDataList;
	
	private Context context;
	public SmallClassAdapter(Context context2) {
		mInflater = LayoutInflater.from(context2);
		context = context2;
	}

	public void addData(List<Classroom> dataList) {
		// Only stores the reference, so the caller must call notifyDataSetChanged after it.
		mDataList = dataList;

	}
	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.get(position );
	}

	@Override
	public long getItemId(int position) {
		return mDataList == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a tag is treated like no view, so the cast below always finds a
		// holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_small_class, null);

			holder = new ViewHolder();
			holder.ll_classess = (LinearLayout) convertView.findViewById(R.id.ll_classess);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			
			holder.ll_smallclass = (LinearLayout) convertView.findViewById(R.id.ll_smallclass);
			holder.title2 = (TextView) convertView.findViewById(R.id.title2);
			holder.time2 = (TextView) convertView.findViewById(R.id.time2);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Classroom classroom = mDataList.get(position);
		Smallclasses smallclass = null;
		// smallclasses must be non-null, and an empty list leaves smallclass null so the status
		// stays at its default.
		if(classroom.smallclasses.size()>0){
			smallclass	= classroom.smallclasses.get(0);
		}
		
			// The ImageLoader singleton has to be initialized with a configuration elsewhere
			// before displayImage is used.
			ImageLoader	mImageLoader = ImageLoader.getInstance();
			
		// Types other than 1 and 2 change neither visibility nor text, so such a row keeps
		// whatever its inflated or recycled view last showed.
		if(classroom.type == 1){
			holder.ll_classess.setVisibility(View.GONE);
			holder.ll_smallclass.setVisibility(View.VISIBLE);
			
		holder.title2.setText(classroom.title);
		// With 3 online and capacity 20 this reads "在线3/20".
		holder.time2.setText("在线"+classroom.onlinenumber+"/"+classroom.capacity);
		mImageLoader.displayImage(classroom.imagesmall, holder.image2);
		}else if(classroom.type == 2){
			holder.ll_classess.setVisibility(View.VISIBLE);
			holder.ll_smallclass.setVisibility(View.GONE);
			holder.title.setText(classroom.title);
			
			String  statusStr = "未开始";
			
			// Status 0 means not started, 1 means live and any other value means ended, and a
			// classroom with no small class shows not started.
			if(smallclass!=null){
			if(smallclass.status==0)
				statusStr = "未开始";
			else if(smallclass.status==1)
				statusStr = "直播中";
			else 
				statusStr = "已结束";
			}
			holder.tv_status.setText(statusStr);
			holder.time.setText(DateFormatUtils.getDateString(classroom.createtime));
			mImageLoader.displayImage(classroom.imagesmall, holder.image);
		}
		
		return convertView;
	}

	/**
	 * Holds the views of both blocks, because one inflated row serves either type.
	 */
	private class ViewHolder {
		public TextView title,tv_status,title2;
		public TextView time,time2;
		public ImageView image,image2;
		public LinearLayout ll_classess,ll_smallclass;
	}
}
