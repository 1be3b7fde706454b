/*
 * Adapter over DataBeanParam attachments. Each row shows a title and a thumbnail loaded
 * asynchronously by Universal Image Loader. Tapping a thumbnail opens PhotoViewActivity with the
 * full image URL in the "url" extra and the thumbnail URL in "url_small". addData stores the list
 * without notifying, so the owner refreshes the list itself.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.DataBeanParam;
import com.zennevo.columbusserver.ui.PhotoViewActivity;

import java.util.List;

/**
 * 档案附件，显示缩略图和标题，点击缩略图查看大图
 */
public class RecordContextActivityAdapter extends BaseAdapter {

    private Context mContext;
    private List<DataBeanParam> mDataList;

    public RecordContextActivityAdapter(Context context) {
        this.mContext = context;
    }

    public void addData(List<DataBeanParam> dataList) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_record_attachment, null);
            holder = new ViewHolder();
            holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.item_record_thumbnail);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.item_record_title);
            // The listener is set once per inflated row and reads the item from the image view's
            // tag when tapped. A recycled row therefore opens the item it currently shows, not the
            // one it was created for.
            holder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataBeanParam tag = (DataBeanParam) v.getTag();
                    Intent intent = new Intent(mContext, PhotoViewActivity.class);
                    intent.putExtra("url", tag.url);
                    intent.putExtra("url_small", tag.thumbnail);
                    // Started without FLAG_ACTIVITY_NEW_TASK, so mContext is expected to be an
                    // Activity.
                    mContext.startActivity(intent);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DataBeanParam param = mDataList.get(position);
        // The tag is updated on every bind, so the click listener above always sees this
        // position's item.
        holder.ivThumbnail.setTag(param);
        holder.txtTitle.setText(param.title);
        // Loads asynchronously into the possibly reused ImageView. This relies on the ImageLoader
        // initialization done in VellanexApp.onCreate.
        ImageLoader.getInstance().displayImage(param.thumbnail, holder.ivThumbnail);
        return convertView;
    }

    class ViewHolder {
        ImageView ivThumbnail;
        TextView txtTitle;
    }
}
