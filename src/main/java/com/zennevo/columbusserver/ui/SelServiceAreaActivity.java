/*
 * Lets the user search places by keyword within the stored city and return the chosen place to the
 * caller. Each edit of the search box starts a Baidu POI city search. The search's result listener
 * then fills the suggestion adapter or shows the no-data view. Tapping a suggestion puts its
 * address (or its name), latitude and longitude into the result intent and finishes the screen.
 * The search object exists only when a city is stored, and it is destroyed with the activity.
 */
package com.zennevo.columbusserver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.AreaSuggestAdapter;
import com.zennevo.columbusserver.utils.DataUtils;

public class SelServiceAreaActivity extends BaseFragmentActivity implements
		TextWatcher, AdapterView.OnItemClickListener {
	/**
	 * These are the extra keys of the result intent; ServiceAreaActivity reads the same three
	 * keys, both for this screen's result and when it returns a saved area.
	 */
	public static final String KEY_SEL_AREA = "key_sel_area";
	public static final String KEY_SEL_LAT = "key_sel_lat";
	public static final String KEY_SEL_LON = "key_sel_lon";
	@ViewInject(R.id.sel_area_edit_suggest)
	private EditText mEditSuggest;
	@ViewInject(R.id.sel_area_list)
	private ListView mListView;
	@ViewInject(R.id.sel_area_txt_nodata)
	private View mViewNodata;
	private AreaSuggestAdapter mAdapter;
	private PoiSearch mPoiSearch;
	private String mCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_service_area);
		setTitleBar(true, "设置服务区域", null);

		mAdapter = new AreaSuggestAdapter(this);
		mListView.setAdapter(mAdapter);
		mEditSuggest.addTextChangedListener(this);
		mListView.setOnItemClickListener(this);

		// Searches are limited to this stored city; with no city stored, mPoiSearch stays null and
		// typing only hides the no-data view.
		mCity = DataUtils.getString("key_city");
		if (!TextUtils.isEmpty(mCity)) {
			// The map SDK is initialized here, before the PoiSearch instance is created and given
			// poiListener.
			SDKInitializer.initialize(getApplicationContext());
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		}
		
		Log.e("mylog", "SelServiceAreaActivity");
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPoiSearch != null)
			mPoiSearch.destroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			mViewNodata.setVisibility(View.GONE);
			// no search is set up when no city is stored
			if (mPoiSearch != null) {
				// Each edit searches the whole current text and asks for the first page (pageNum
				// 0) of up to 20 results; typing "ab" sends one search for "a" and then one for
				// "ab".
				mPoiSearch.searchInCity((new PoiCitySearchOption()).city(mCity)
						.keyword(s.toString()).pageCapacity(20).pageNum(0));
			}
		} else {
			// Clearing the box empties the list and hides the no-data view rather than showing it.
			mViewNodata.setVisibility(View.GONE);
			mAdapter.updateData(null);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only PoiInfo items are accepted; a tap on any other item does nothing and the screen
		// stays open.
		if (parent.getAdapter().getItem(position) != null
				&& parent.getAdapter().getItem(position) instanceof PoiInfo) {
			PoiInfo poi = (PoiInfo) parent.getAdapter().getItem(position);
			Intent intent = getIntent();
			String name = poi.name;
			// The address is returned when it is non-null and non-empty; otherwise the place name
			// is used.
			if (poi.address != null && !poi.address.equals("")) {
				intent.putExtra(KEY_SEL_AREA, poi.address);
			} else {
				intent.putExtra(KEY_SEL_AREA, name);
			}
			// Coordinates are added only when present; the caller then reads the missing ones as
			// 0.
			if (poi.location != null) {
				intent.putExtra(KEY_SEL_LAT, poi.location.latitude);
				intent.putExtra(KEY_SEL_LON, poi.location.longitude);
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Any error code other than NO_ERROR shows the no-data view and clears the list; a success
	 * replaces the list with every POI on the returned page.
	 */
	private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result) {
			if (result.error != SearchResult.ERRORNO.NO_ERROR) {
				mViewNodata.setVisibility(View.VISIBLE);
				mAdapter.updateData(null);
			} else {
				mViewNodata.setVisibility(View.GONE);
				mAdapter.updateData(result.getAllPoi());
			}
			Log.e("mylog", "onGetPoiResult");
		}

		// Detail results are only logged, because this activity issues no detail search.
		public void onGetPoiDetailResult(PoiDetailResult result) {
			Log.e("mylog", "onGetPoiDetailResult");
		}
	};
	

}
