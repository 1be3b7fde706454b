/*
 * Treatment-log menu for one user. It reads user_id from the launching intent and forwards it to
 * either of two sub-screens. init sets the title, makes the back button finish the activity, and
 * links the rehab-log row to a list screen and the other row to QingTiJianActivity.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevo.columbusserver.R;

public class ZhenLiaoRiZhiActivity extends BaseFragmentActivity {

	private Context context = this;
	private int user_id;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhen_liao_rizhi);

		// The id defaults to 0 when the extra is missing and is forwarded unchanged.
		user_id = getIntent().getIntExtra("user_id", 0);

		init();
	}

	private void init() {
		TextView center_text = (TextView) findViewById(R.id.center_text);
		center_text.setText("诊疗日志");
		center_text.setVisibility(View.VISIBLE);

		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout ly_kangfuriz = (LinearLayout) findViewById(R.id.ly_kangfuriz);
		ly_kangfuriz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EvaluationListActivity.class);
				// Here the list screen gets its title text from the intent.
				intent.putExtra("title", "康复日志");
				intent.putExtra("user_id", user_id);	
				// The type is put as the String "4", not an int, so it is stored as a string
				// extra.
				intent.putExtra("type", "4");

				context.startActivity(intent);
			}
		});
		
		LinearLayout ly_qingtijian = (LinearLayout) findViewById(R.id.ly_qingtijian);
		ly_qingtijian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QingTiJianActivity.class);
				intent.putExtra("user_id", user_id);	

				context.startActivity(intent);
			}
		});
	}
}
