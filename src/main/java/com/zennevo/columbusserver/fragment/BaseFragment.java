/*
 * Gives the app's fragments a shared base. It keeps an argument Bundle that survives recreation,
 * wires the loading, failure and no-data views once the activity exists, and turns taps on the
 * failure and no-data views into a reload() call for subclasses to override. As a network callback
 * it asks TaskManager to drop this fragment's tasks when a request ends. It also offers helpers
 * that start activities and switch between the state views. The state views are found only if the
 * subclass layout contains them, so the code that uses them checks them for null.
 */
package com.zennevo.columbusserver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.Injector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.task.IRequestCallBack;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;

public class BaseFragment extends Fragment implements IRequestCallBack,View.OnClickListener{
	/**
	 * Holds either the saved state or the arguments and is never null after onCreate.
	 * onSaveInstanceState copies it into outState, so the same keys come back as
	 * savedInstanceState after recreation.
	 */
	protected Bundle mBundle;
	protected String mPageName;
	
	@ViewInject(R.id.net_loading_view)
	private View mViewLoading;
	@ViewInject(R.id.net_fail_view)
	private View mViewFail;
	@ViewInject(R.id.no_data_view)
	private View mViewNoData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over arguments, because onSaveInstanceState has already merged mBundle,
		// and so the earlier arguments, into it.
		mBundle = (savedInstanceState == null ? getArguments() : savedInstanceState);
		if (mBundle == null) {
			mBundle = new Bundle();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Injection runs here, not in onCreate, because the annotated views live in the layout
		// returned by onCreateView. Subclasses must call super before touching their own injected
		// fields.
		Injector.inject(this);
		// The failure and no-data views are optional in a layout, so each listener is set only
		// when injection found the view.
		if(mViewFail != null){
			mViewFail.setOnClickListener(this);
		}
		if(mViewNoData != null){
			mViewNoData.setOnClickListener(this);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fires when a fragment transaction hides or shows this fragment and forwards the change
		// to the onHide and onShow hooks.
		if(hidden){
			onHide();
		}else {
			onShow();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // Only the change to visible is forwarded; losing visibility calls no hook.
	    if (isVisibleToUser) {
	    	setUserVisibleHint();
	    }
	}
	
	
	
	/**
	 * Hook for subclasses, run each time the fragment becomes visible to the user; it is empty
	 * here.
	 */
	protected void setUserVisibleHint(){
		
	}
	
	protected void onHide(){
		
	}
	
	protected void onShow(){
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mBundle != null) {
			// Merging before super keeps mBundle's keys in the state that onCreate reads back
			// later.
			outState.putAll(mBundle);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestStart() {
		
	}

	@Override
	public void onRequestCancelled() {
		
	}

	@Override
	public void onRequestLoading(long total, long current, boolean isUploading) {
		
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		// Runs on every successful reply and asks TaskManager to remove the tasks tied to this
		// callback; subclasses that override it call super to keep this.
		TaskManager.getInstance().removeTaskByCallBack(this);
		if (isAdded() && !isVisible()) { 
		}
	}
	
	@Override
	public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {
		TaskManager.getInstance().removeTaskByCallBack(this);
		if (this.isAdded() && !this.isVisible()) { 
		}
		
	}

	@Override
	public void onClick(View v) {
		// Both the failure view and the no-data view retry the same way through reload(); any
		// other id is ignored.
		switch (v.getId()) {
		case R.id.net_fail_view:
		case R.id.no_data_view:
			reload();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hook run when the user taps the failure or no-data view; it is empty here, so such a tap
	 * does nothing unless a subclass overrides it.
	 */
	protected void reload(){
		
	}
	
	protected void pStartActivityForResult(Class<? extends Activity> cls, int requestCode) {
		pStartActivityForResult(cls, null, requestCode);
	}
	
	/**
	 * Extras are copied into the intent only when given. The target is resolved against the host
	 * activity, and the result comes back to this fragment's onActivityResult.
	 */
	protected void pStartActivityForResult(Class<? extends Activity> cls, Bundle extras, int requestCode) {
		Intent intent = new Intent();
		if (extras != null)
			intent.putExtras(extras);
		intent.setClass(getActivity(), cls);
		startActivityForResult(intent, requestCode);
	}

	protected void pStartActivity(Class<? extends Activity> cls) {
		pStartActivity(cls, null);
	}

	protected void pStartActivity(Class<? extends Activity> cls, Bundle extras) {
		Intent intent = new Intent();
		if (extras != null)
			intent.putExtras(extras);
		intent.setClass(getActivity(), cls);
		startActivity(intent);
	}
	
	/**
	 * Each show* method makes one of the loading, failure and no-data views visible (none for
	 * showSuccess) and hides the other two, so callers can switch states in any order without
	 * resetting views.
	 */
	protected void showLoading(){
		if(mViewLoading != null){
			mViewLoading.setVisibility(View.VISIBLE);
		}
		if(mViewFail != null){
			mViewFail.setVisibility(View.GONE);
		}
		if(mViewNoData != null){
			mViewNoData.setVisibility(View.GONE);
		}
	}
	
	protected void showSuccess(){
		if(mViewLoading != null){
			mViewLoading.setVisibility(View.GONE);
		}
		if(mViewFail != null){
			mViewFail.setVisibility(View.GONE);
		}
		if(mViewNoData != null){
			mViewNoData.setVisibility(View.GONE);
		}
	}
	
	protected void showNetFail(){
		if(mViewLoading != null){
			mViewLoading.setVisibility(View.GONE);
		}
		if(mViewFail != null){
			mViewFail.setVisibility(View.VISIBLE);
		}
		if(mViewNoData != null){
			mViewNoData.setVisibility(View.GONE);
		}
	}
	
	protected void showNoData(){
		if(mViewLoading != null){
			mViewLoading.setVisibility(View.GONE);
		}
		if(mViewFail != null){
			mViewFail.setVisibility(View.GONE);
		}
		if(mViewNoData != null){
			mViewNoData.setVisibility(View.VISIBLE);
		}
	}
	
	protected void toastNetFail(){
		// A short toast shown through the host activity when a request fails; toastNoData does the
		// same when a reply is empty.
		Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
	}
	
	protected void toastNoData(){
		Toast.makeText(getActivity(), "没有最新数据", Toast.LENGTH_SHORT).show();
	}

}
