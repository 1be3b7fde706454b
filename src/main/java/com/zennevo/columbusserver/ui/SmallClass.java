/*
 * Lists classroom entries page by page in a pull-to-refresh list, building each request URL from
 * the consultant id, the page number and PAGE_SIZE. Pull-down and a tap on the error prompt go
 * back to page 1 and replace the rows, while pull-up moves to the next page and appends.
 * mcolumbusBeanList is the state shared by the adapter, the load callbacks and the item click,
 * which reads it by position. onResume starts a pull refresh each time the screen comes back, so
 * that is where the first load happens.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.SmallClassAdapter;
import com.zennevo.columbusserver.bean.response.ClassroomResponse;
import com.zennevo.columbusserver.task.BaseRequestCallBack2;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.view.pullrefresh.ui.PullToRefreshBase;
import com.zennevo.columbusserver.view.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:微课堂
 */
public class SmallClass extends BaseFragmentActivity {

	private Context context = SmallClass.this;

	private SmallClassAdapter adapter;
	private PullToRefreshListView listview;

	private LinearLayout ly_isshow;		//显示内容层
	private LinearLayout prompt_info; 	//为出现错误情况下提醒的文字

	/**
	 * This same list instance is passed to the adapter in init; loadData changes it in place and
	 * then calls notifyDataSetChanged.
	 */
	private List<ClassroomResponse.Classroom> mcolumbusBeanList = new ArrayList<ClassroomResponse.Classroom>();
	/**
	 * The page number starts at 1. Pull-up raises it before loading, and a failed or empty later
	 * page lowers it back.
	 */
	private int mPageNum=1;//数据加载页
	private  int PAGE_SIZE =20;//数据加载显示记录数
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_small_class);
		setTitleBar(true, "微课堂", null);
		init();
	}

	private void init() {
		if (adapter == null) {
			adapter = new SmallClassAdapter(context);
		}
		ly_isshow=(LinearLayout) findViewById(R.id.ly_isshow);
		prompt_info=(LinearLayout) findViewById(R.id.prompt_info);
		// The prompt is shown only when no rows are left, so tapping it restarts from page 1 as a
		// reset.
		prompt_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//刷新重新加载数据
				mPageNum=1;
				loadData(true);

			}
		});
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setPullLoadEnabled(true);
		listview.setPullRefreshEnabled(true);

        // The list is still empty at this point; rows only arrive through loadData.
        adapter.addData(mcolumbusBeanList);
		listview.getRefreshableView().setAdapter(adapter);

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//开刷
				mPageNum=1;
				loadData(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request, so loadData builds its URL with the new
				// number.
				mPageNum++;
				loadData(false);
			}
		});
		listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				//页面跳转标识
				ClassroomResponse.Classroom classList=mcolumbusBeanList.get(position);
				// type==1,进入内容页
				if(classList.type==1){
					Bundle bundle=new Bundle();
					bundle.putSerializable("bean",classList);
                    pStartActivity(SmallClass_ContextActivity.class,bundle);
				}
				//type==2,进入直播页
				else if (classList.type==2){
					Bundle bundle=new Bundle();
					bundle.putSerializable("bean",classList);
					pStartActivity(SmallClass_LiveClass.class,bundle);
				}
			}
		});

	}
	//加载数据
	private void loadData(final boolean isReset) {
		// For example, consultant id 42 on page 3 gives CLASS_LIST + "/42/3/20".
		String loadDataUrl = ServiceMap2.CLASS_LIST + "/"
				+ DataUtils.getInt("key_consultantid") + "/" + mPageNum + "/" + PAGE_SIZE;
		// 带头信息的服务请求
		TaskManager.getInstance().startRequest(loadDataUrl, null,new BaseRequestCallBack2<ClassroomResponse>(context) {
             public void onRequestSuccess(ClassroomResponse responseInfo) {

				// An empty page takes the else branch. On reset the list is cleared; the content is
				// hidden and the prompt shown only when no rows are left. A later page steps back,
				// so the next pull-up asks for it again.
				if (responseInfo.result.equals("success")&& responseInfo.data.size()>0) {
					if (isReset) {
						mcolumbusBeanList.clear();
					}
					if(responseInfo.data.size()>0) {

						mcolumbusBeanList.addAll(responseInfo.data);

					// A page shorter than PAGE_SIZE is treated as the last one: 20 rows keep
					// pull-up on, while 7 rows turn it off.
					if (PAGE_SIZE > responseInfo.data.size()) {
						listview.setPullLoadEnabled(false);
					} else {
						listview.setPullLoadEnabled(true);
					}
					adapter.notifyDataSetChanged();
				}
					ly_isshow.setVisibility(View.VISIBLE);
					prompt_info.setVisibility(View.GONE);
			} else {
					if (mcolumbusBeanList != null) {
						if (isReset) {
							mcolumbusBeanList.clear();
						} else {
							mPageNum--;
						}

						if (mcolumbusBeanList.isEmpty()) {
							ly_isshow.setVisibility(View.GONE);
							prompt_info.setVisibility(View.VISIBLE);
						}
					}

			}
				// The refresh indicator is closed on both branches, and the failure callback
				// closes it as well.
				listview.onRefreshComplete();

				 }

			@Override
			public void onRequestFailure(HttpException error, String msg) {
				Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
				// A failed later page is asked for again by the next pull-up.
				if (!isReset) {
					mPageNum--;
				}
				listview.onRefreshComplete();
			}
		},4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the first, so returning to the screen always
		// reloads page 1.
		listview.doPullRefreshing(true, 500);
	}


	}
