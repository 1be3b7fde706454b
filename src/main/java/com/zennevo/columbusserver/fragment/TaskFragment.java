package com.zennevo.columbusserver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.utils.TabInfo;
import com.zennevo.columbusserver.view.TitleUserView;

public class TaskFragment extends TaskBaseFragment implements RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.task_radiogroup)
	private RadioGroup mRadioGroup;

	@ViewInject(R.id.task_radio_offline)
	private RadioButton mRadioOffline;

	@ViewInject(R.id.task_radio_online)
	private RadioButton mRadioOnline;

	@ViewInject(R.id.main_title_icon)
	private TitleUserView mViewIcon;

	@ViewInject(R.id.task_root)
	private View mRoot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_task, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mCurTabTag == null) {
			mCurTabTag = getString(R.string.task_offline_tag);
		}
		mRadioGroup.setOnCheckedChangeListener(this);
		addTab(getString(R.string.task_offline_tag),
				getString(R.string.task_offline), 0, R.id.task_offline,
				TaskOfflineFragment.class, null);
		addTab(getString(R.string.task_online_tag),
				getString(R.string.task_online), 0, R.id.task_online,
				TaskOnlineFragment.class, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android
	 * .widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.task_radio_offline:
			changeFragment(0);
			break;
		case R.id.task_radio_online:
			changeFragment(1);
			break;
		default:
			break;
		}
	}

	// 添加tab
	private void addTab(String tag, String text, int icon, int id,
			Class<? extends Fragment> clss, Bundle bundle) {
		TabInfo tabInfo = new TabInfo(tag, text, icon, id, clss, bundle);
		if (!mTabs.contains(tabInfo)) {
			mTabs.add(tabInfo);
		}
		if (clss == null) {
			return;
		}
		FragmentManager manager = getFragmentManager();
		if (manager.findFragmentByTag(tag) != null) {
			return;
		}
		FragmentTransaction transaction = manager.beginTransaction();
		Fragment frag = Fragment.instantiate(getActivity(), clss.getName(),
				bundle);
		transaction.add(R.id.task_fl, frag, tag);
		if (tag.equals(mCurTabTag)) {
			transaction.show(frag);
		} else {
			transaction.hide(frag);
		}
		transaction.commitAllowingStateLoss();
	}

	private void changeFragment(int index) {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < mTabs.size(); i++) {
			Fragment frag = manager.findFragmentByTag(mTabs.get(i).tag);
			if (i == index) {
				transaction.show(frag);
				mCurTabTag = mTabs.get(i).tag;
			} else {
				transaction.hide(frag);
			}
		}
		transaction.commitAllowingStateLoss();
	}

}
