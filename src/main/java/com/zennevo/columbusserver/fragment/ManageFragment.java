/*
 * Serves as a menu page: after BaseFragment injects the views, nine tappable areas get this
 * fragment as their click listener, and onClick maps the tapped view's id to an action. Seven
 * areas open activities through pStartActivity, one opens the phone dialer, and one starts the
 * code-scanning activity from the host activity.
 */
package com.zennevo.columbusserver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.ui.AdverActivity;
import com.zennevo.columbusserver.ui.MyAssessActivity;
import com.zennevo.columbusserver.ui.MyCustomerActivity;
import com.zennevo.columbusserver.ui.MyFinance;
import com.zennevo.columbusserver.ui.MyServiceActivity;
import com.zennevo.columbusserver.ui.ScanningCodeActivity;
import com.zennevo.columbusserver.ui.ServiceAreaActivity;
import com.zennevo.columbusserver.ui.ServiceTimeActivity;
import com.zennevo.columbusserver.utils.VellanexUtils;
import com.zennevo.columbusserver.view.TitleUserView;

/**
 * 用户中心页面.
 */
public class ManageFragment extends BaseFragment implements View.OnClickListener{
	@ViewInject(R.id.main_title_icon)
	private TitleUserView mViewIcon;
	
	@ViewInject(R.id.manage_ll_customer)
	private View mViewCustomer;
	@ViewInject(R.id.manage_ll_service)
	private View mViewService;
	@ViewInject(R.id.manage_ll_assess)
	private View mViewAssess;
	@ViewInject(R.id.manage_ll_time)
	private View mViewTime;
	@ViewInject(R.id.manage_ll_area)
	private View mViewArea;
	@ViewInject(R.id.manage_work_info)
	private View work_info;
	@ViewInject(R.id.manage_service_phone)
	private View service_phone;
	
	@ViewInject(R.id.manage_caiwu)
	private View manage_caiwu;
	@ViewInject(R.id.pay_for_guest)
	private View pay_for_guest;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_manage, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// super must run first because it performs the injection that fills these fields. None of
		// them is null-checked, so the layout must contain every one of these ids.
		super.onActivityCreated(savedInstanceState);
		mViewCustomer.setOnClickListener(this);
		mViewService.setOnClickListener(this);
		mViewAssess.setOnClickListener(this);
		mViewTime.setOnClickListener(this);
		mViewArea.setOnClickListener(this);
		work_info.setOnClickListener(this);
		service_phone.setOnClickListener(this);
		pay_for_guest.setOnClickListener(this);
		manage_caiwu.setOnClickListener(this);
	}
	
	
	


	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_ll_customer:
			pStartActivity(MyCustomerActivity.class);
			break;
		case R.id.manage_ll_service:
			pStartActivity(MyServiceActivity.class);
			break;
		case R.id.manage_ll_assess:
			pStartActivity(MyAssessActivity.class);
			break;
		case R.id.manage_caiwu:
			pStartActivity(MyFinance.class);
			break;
		case R.id.manage_ll_time:
			pStartActivity(ServiceTimeActivity.class);
			break;
		case R.id.manage_ll_area:
			pStartActivity(ServiceAreaActivity.class);
			break;
		case R.id.manage_work_info:
			pStartActivity(AdverActivity.class);
			break;
		case R.id.manage_service_phone:
			// Opens the dialer via VellanexUtils with the fixed service number rather than starting
			// an activity through pStartActivity.
			VellanexUtils.startDialActivity(getActivity(),"4001234567");
			break;
		case R.id.pay_for_guest:
			// Unlike the other entries, this builds its own Intent and starts it from the host
			// activity instead of through pStartActivity, and it passes no extras.
			Intent intent=new Intent(getActivity(),ScanningCodeActivity.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
}
