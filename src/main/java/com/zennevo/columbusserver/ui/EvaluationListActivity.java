/*
 * Loads the evaluation categories from the server and lists them; tapping one opens
 * EvaluationList2Activity with that category. onCreate reads the extras, init attaches an empty
 * adapter and the click listener, and loadData starts the request with this activity as the
 * callback. onRequestSuccess stores the returned list in the data field and adds it to the
 * adapter. The click listener reads that same field, so taps are resolved against the loaded list.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.EvaluationListActivityAdapter;
import com.zennevo.columbusserver.bean.response.EvaluationListResponse;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;

import java.util.List;

public class EvaluationListActivity extends BaseFragmentActivity {
	private Context context = this;

	private EvaluationListActivityAdapter adapter;

	private List<EvaluationListResponse.EvaluationCategory> data;

	private ListView listview;

	private int user_id;

	/**
	 * Only used as the prefix of the navpath handed to the next screen.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_list);

		String title = getIntent().getStringExtra("title");
		setTitleBar(true, title, null);

		user_id = getIntent().getIntExtra("user_id", 0);
		type = getIntent().getStringExtra("type");

		init();
		loadData();
	}

	private void init() {
		listview = (ListView) findViewById(R.id.listview);
		if (adapter == null) {
			adapter = new EvaluationListActivityAdapter(context);
		}

		// Attached empty; rows appear when onRequestSuccess adds the loaded categories and
		// notifies the adapter.
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				EvaluationListResponse.EvaluationCategory bean = data.get(position);
				Intent intent = new Intent(context,
						EvaluationList2Activity.class);
				// The whole category is passed as Serializable, so the next screen lists its
				// papers without another request.
				intent.putExtra("data", bean);
				intent.putExtra("title", bean.title);
				intent.putExtra("user_id", user_id);
				// For example, type "a" and category id 3 give "a-3".
				intent.putExtra("navpath", type + "-" + bean.id);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		EvaluationListResponse baseResult = (EvaluationListResponse) responseInfo.baseResult;
		// Needs a non-null response, a result of exactly "success" (case-sensitive) and a
		// non-empty list. Any other non-null response shows the server's msg, and a null response
		// shows nothing.
		if (baseResult != null && baseResult.result.equals("success")
				&& baseResult.data != null && baseResult.data.size() > 0) {
			// Kept so that the click listener resolves positions against the same list the adapter
			// was given.
			data = baseResult.data;

			adapter.addData(data);

			adapter.notifyDataSetChanged();
		} else if (baseResult != null) {
			Toast.makeText(context, baseResult.msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestFailure(HttpException error, String msg,
			ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		// Every failure shows the same fixed message, whatever the error or msg.
		Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
	}

	private void loadData() {
		// The path is LIANGBIAO_LIST with a fixed "/4" segment. The reply comes back through
		// onRequestSuccess or onRequestFailure, because this activity is passed as the listener.
		String url = ServiceMap2.LIANGBIAO_LIST + "/" + 4;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest3(context,
				ServiceMap.LIANGBIAO_LIST, url, token, this, 2);
	}

}
