/*
 * Shows the locally saved service areas and returns a tapped area to the caller. The user can add
 * an area through SelServiceAreaActivity, or long-press one to make it the default or delete it.
 * The list lives in mListArea and is saved as ServiceAreaResult JSON under key_local_areas after
 * each change, while the default area is a separate UpdateAreaParam JSON under key_area. Adding
 * starts the search screen with REQUEST_CODE_SEL_LOC, and onActivityResult appends the result
 * unless its address is already listed.
 */
package com.zennevo.columbusserver.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.utils.GsonUtils;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.AreaListAdapter;
import com.zennevo.columbusserver.bean.request.UpdateAreaParam;
import com.zennevo.columbusserver.bean.response.ServiceAreaResult;
import com.zennevo.columbusserver.utils.DataUtils;

import java.util.ArrayList;

public class ServiceAreaActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * This request code is matched in onActivityResult to recognise the search screen's result.
	 */
	private static final int REQUEST_CODE_SEL_LOC = 1;
	@ViewInject(R.id.service_area_btn_submit)
	private View mViewSubmit;
	@ViewInject(R.id.service_area_listview)
	private ListView mListView;
	private ArrayList<UpdateAreaParam> mListArea;
	private AreaListAdapter mAdapter;
	private UpdateAreaParam mDefaultArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_area);
		setTitleBar(true, "服务位置列表", null);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mViewSubmit.setOnClickListener(this);
		
		// A stored default that fails to parse, or parses to another type, leaves mDefaultArea
		// null.
		String strArea = DataUtils.getString("key_area");
		if(!TextUtils.isEmpty(strArea)){
			Object objArea = GsonUtils.parseJsonString(strArea, UpdateAreaParam.class);
			if(objArea!=null && objArea instanceof UpdateAreaParam){
				mDefaultArea = (UpdateAreaParam) objArea;
			}
		}
		String strAreas = DataUtils.getString("key_local_areas");
		// The list starts empty so that adding and clicking work when nothing is stored; a parsed
		// result replaces it with result.data.
		mListArea = new ArrayList<UpdateAreaParam>();
		if(!TextUtils.isEmpty(strAreas)){
			Object objAreas = GsonUtils.parseJsonString(strAreas, ServiceAreaResult.class);
			if(objAreas!=null && objAreas instanceof ServiceAreaResult){
				ServiceAreaResult result = (ServiceAreaResult) objAreas;
				mListArea = result.data;
			}
		}
		mAdapter = new AreaListAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.updateData(mListArea);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_area_btn_submit:
			this.pStartActivityForResult(SelServiceAreaActivity.class,
					REQUEST_CODE_SEL_LOC);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position indexes mListArea, the same list passed to mAdapter.updateData.
		UpdateAreaParam area = mListArea.get(position);
		if (area != null) {
			backActivity(area);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		final UpdateAreaParam area = mListArea.get(position);
		// A long press opens a dialog with three actions: make default, delete and cancel;
		// returning true marks the long press as handled.
		View root = View.inflate(this, R.layout.layout_area, null);
		final Dialog dialog = new Dialog(this, R.style.Transparent);
		dialog.setContentView(root);
		dialog.show();
		root.findViewById(R.id.area_set_default).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Making an area the default moves it to index 0; with [A, B, C] and B
						// pressed, the list becomes [B, A, C], and then both the list and B alone
						// are saved.
						mListArea.remove(position);
						mListArea.add(0, area);
						
						ServiceAreaResult result = new ServiceAreaResult();
						result.data = mListArea;
						String str = GsonUtils.toJsonString(area);
						String str2 = GsonUtils.toJsonString(result);
						DataUtils.saveString("key_local_areas", str2);
						DataUtils.saveString("key_area", str);
						// The default is saved under two keys: key_area, which onCreate reads, and
						// key_local_areas_default, which the delete action compares against.
						DataUtils.saveString("key_local_areas_default", str);
						dialog.dismiss();
						mAdapter.notifyDataSetChanged();
					}
				});
		root.findViewById(R.id.area_set_del).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletion is by object, not by position, and the remaining list is saved
						// right away.
						mListArea.remove(area);
						mAdapter.updateData(mListArea);
						
						ServiceAreaResult result = new ServiceAreaResult();
						result.data = mListArea;
						String str = GsonUtils.toJsonString(result);
						DataUtils.saveString("key_local_areas", str);
						String defstr = DataUtils.getString("key_local_areas_default");
						if(str.equals(defstr)){
							DataUtils.saveString("key_local_areas", "");
						}
						dialog.dismiss();
					}
				});
		root.findViewById(R.id.area_set_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so closing the search screen without a pick changes
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SEL_LOC:
				String newloc = data
						.getStringExtra(SelServiceAreaActivity.KEY_SEL_AREA);
				// Coordinates missing from the result come back as 0.
				double newLat = data.getDoubleExtra(
						SelServiceAreaActivity.KEY_SEL_LAT, 0);
				double newLon = data.getDoubleExtra(
						SelServiceAreaActivity.KEY_SEL_LON, 0);
				UpdateAreaParam param = new UpdateAreaParam();
				param.address = newloc;
				param.latitude = newLat;
				param.longitude = newLon;
				// an address already in the list is not added again
				for (UpdateAreaParam area : mListArea) {
					// Matching is by exact address text; a second pick with the same address but
					// other coordinates returns here without adding or saving anything.
					if (area.address.equals(newloc)) {
						
						return;
					}
				}
				if(!mListArea.contains(param)){
					mListArea.add(param);
					mAdapter.updateData(mListArea);
					ServiceAreaResult result = new ServiceAreaResult();
					result.data = mListArea;
					String newAreas = GsonUtils.toJsonString(result);
					// The list is saved only when serialization yields a string.
					if(newAreas!=null){
						DataUtils.saveString("key_local_areas", newAreas);
					}
					
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * This uses the same keys as SelServiceAreaActivity, so a saved area comes back to the
	 * starting screen in the same form as a fresh search result.
	 */
	private void backActivity(UpdateAreaParam area) {
		Intent intent = getIntent();
		intent.putExtra(SelServiceAreaActivity.KEY_SEL_AREA, area.address);
		intent.putExtra(SelServiceAreaActivity.KEY_SEL_LAT, area.latitude);
		intent.putExtra(SelServiceAreaActivity.KEY_SEL_LON, area.longitude);
		setResult(RESULT_OK, intent);
		finish();
	}

}
