/*
 * Shows the detail records of one health-check entry. onCreate takes the title and the entry id
 * from the bean in the intent, init wires the list and the empty view, and onResume calls
 * loadData, which fetches the entry's groups by id. An empty reply shows the empty view, which
 * reloads on tap. An ECG entry is handed on to ECGDetailsActivity and this screen closes; any
 * other data fills the adapter. Pulling down the list also reloads.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.QingTiJianDataInfoActivityAdapter2;
import com.zennevo.columbusserver.bean.response.MyRecordResponse;
import com.zennevo.columbusserver.bean.response.QingTiJianDataInfoResponse;
import com.zennevo.columbusserver.bean.response.RecordFragmentResponse;
import com.zennevo.columbusserver.task.BaseRequestCallBack2;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.VellanexUtils;
import com.zennevo.columbusserver.view.pullrefresh.ui.PullToRefreshBase;
import com.zennevo.columbusserver.view.pullrefresh.ui.PullToRefreshListView;

public class QingTiJianDataInfoActivity2 extends BaseFragmentActivity {

	private Context context = this;
	private QingTiJianDataInfoActivityAdapter2 adapter;
	private PullToRefreshListView listview;
	private RelativeLayout lyall;
	private LinearLayout ly_data;
	private String title;
	private int datatype;
	/**
	 * Entry id used in the request path; it is set in onCreate before onResume first loads.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qing_ti_jian_datainfo);

		title = getIntent().getStringExtra("title");
		datatype = getIntent().getIntExtra("datatype", 0);

		setTitleBar(true, VellanexUtils.null2String(title), null);
		// datatype 2 means the caller sent a MyRecordData bean; any other value means a
		// RecordData. A missing or wrong bean fails on bean.id.
		if (datatype == 2) {
			MyRecordResponse.MyRecordData bean = (MyRecordResponse.MyRecordData) getIntent().getSerializableExtra("bean");
			id = bean.id;
			init(id);
		} else {
			RecordFragmentResponse.RecordData bean = (RecordFragmentResponse.RecordData) getIntent().getSerializableExtra("bean");
			id = bean.id;
			init(id);
		}
	}

	/**
	 * The id parameter has the same value as the field, so the listeners built here all reload the
	 * same entry.
	 */
	private void init(final int id) {

		ly_data = (LinearLayout) findViewById(R.id.ly_data);

		lyall = (RelativeLayout) findViewById(R.id.lyall);
		lyall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(id);
			}
		});

		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pull-down is enabled, so loading more by pulling up is off; both refresh handlers
		// reload the whole entry anyway.
		listview.setPullLoadEnabled(false);
		listview.setPullRefreshEnabled(true);
		if (adapter == null) {
			adapter = new QingTiJianDataInfoActivityAdapter2(context);
		}
		listview.getRefreshableView().setAdapter(adapter);

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData(id);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData(id);
			}
		});

	}

	private void loadData(int id) {
		// The entry id is appended as a path segment: id 57 gives QING_TI_JIAN_LIST_INFO followed
		// by /57.
		String url = ServiceMap2.QING_TI_JIAN_LIST_INFO + "/" + id;
		TaskManager.getInstance().startRequest(url, null
				, new BaseRequestCallBack2<QingTiJianDataInfoResponse>(context) {
					@Override
					public void onRequestSuccess(QingTiJianDataInfoResponse responseInfo) {

						// A null reply, null data or an empty list all count as no data.
						if (responseInfo == null || responseInfo.data == null
								|| responseInfo.data.size() <= 0) {
							ly_data.setVisibility(View.GONE);
							lyall.setVisibility(View.VISIBLE);
						} else {
							//ECG心电跳转到ECG界面
							QingTiJianDataInfoResponse.SignGroupData signGroup
									= responseInfo.data.get(0);
							// Only the first group's typecode decides the ECG case. The ECG screen
							// gets that one group, and this activity finishes and returns before
							// the adapter is filled.
							if (signGroup.typecode.equals("c_ecg")) {
								Intent intent = new Intent(context, ECGDetailsActivity.class);
								intent.putExtra("bean", signGroup);
								QingTiJianDataInfoActivity2.this.context.startActivity(intent);
								finish();
								return;
							}
							adapter.addData(responseInfo.data);
							lyall.setVisibility(View.GONE);
							ly_data.setVisibility(View.VISIBLE);
						}
						// Stops the pull-to-refresh indicator in both the empty and the filled
						// case.
						listview.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onRequestFailure(HttpException error, String msg) {
						Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
						// The indicator is stopped on failure as well; otherwise the spinner would
						// stay shown.
						listview.onRefreshComplete();
					}
				}, 3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData(id);
	}
}
