/*
 * Shows the papers of one evaluation category handed over by the previous screen, and opens
 * ListActivity for whichever paper is tapped. onCreate reads the title, user_id, category and
 * navpath extras and then calls init, which fills the adapter from the category's papers and wires
 * the click handler that forwards the paper plus the unchanged user_id and navpath.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.EvaluationList2ActivityAdapter;
import com.zennevo.columbusserver.bean.response.EvaluationListResponse;

public class EvaluationList2Activity extends BaseFragmentActivity {
	private Context context = this;

	private EvaluationList2ActivityAdapter adapter;

	/**
	 * Received whole as the Serializable "data" extra. Its papers list backs both the adapter rows
	 * and the click lookup, so a row position is also an index into that list.
	 */
	private EvaluationListResponse.EvaluationCategory data;

	private ListView listview;

	private int user_id;
	/**
	 * Built by EvaluationListActivity as type + "-" + category id, and passed on here without
	 * change.
	 */
	private String navpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_list);

		String title = getIntent().getStringExtra("title");
		setTitleBar(true, title, null);

		// Falls back to 0 when the extra is absent.
		user_id = getIntent().getIntExtra("user_id", 0);
		data = (EvaluationListResponse.EvaluationCategory) getIntent().getSerializableExtra(
				"data");
		navpath = getIntent().getStringExtra("navpath");

		init();
	}

	private void init() {

		listview = (ListView) findViewById(R.id.listview);
		if (adapter == null) {
			adapter = new EvaluationList2ActivityAdapter(context);
		}

		// Requires the "data" extra. The adapter is filled once, before it is attached to the
		// list.
		adapter.addData(data.papers);

		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes data.papers directly, which matches the rows because the
				// adapter was filled from the same list.
				EvaluationListResponse.EvaluationPaper bean = data.papers.get(position);
				Intent intent = new Intent(context, ListActivity.class);
				intent.putExtra("id", bean.id);
				intent.putExtra("title", bean.title);
				intent.putExtra("user_id", user_id);
				intent.putExtra("navpath", navpath);
				startActivity(intent);
			}
		});

	}

}
