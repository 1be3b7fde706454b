/*
 * Round avatar that shows the stored photo URL and opens SettingActivity when tapped. The URL is
 * read once, in a field initialiser that runs before the constructor body. A stored photo that
 * changes later therefore appears only in newly created views. With an empty URL, the image comes
 * only from the view's attributes.
 */
package com.zennevo.columbusserver.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.makeramen.RoundedImageView;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.task.ImageTaskManager;
import com.zennevo.columbusserver.ui.SettingActivity;
import com.zennevo.columbusserver.utils.DataUtils;

public class TitleUserView extends RoundedImageView {

	private String photoUrl = DataUtils.getString("key_photo");

	public TitleUserView(Context context) {
		this(context, null);
	}

	public TitleUserView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!TextUtils.isEmpty(photoUrl)) {
			// icon_user_default is the placeholder given to ImageTaskManager for this load.
			ImageTaskManager.displayIcon(context, this, photoUrl, R.drawable.icon_user_default);
		}

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intentToActivity = new Intent(getContext(),SettingActivity.class);
		        getContext().startActivity(intentToActivity);
			}
		});

	}
}
