/*
 * Runs a tab screen whose tabs subclasses register through addTab. Each registration stores a
 * TabInfo in mTabs and adds that tab's fragment to R.id.fl, hidden. onPostCreate then builds the
 * indicator from mTabs in list order, picks the start tag from mBundle's "tab" value or
 * getDefaultTag, and selects its index. Each tab change shows one fragment and hides the rest in a
 * single transaction, updating mCurTabTag, which onSaveInstanceState writes under "tab". Tabs must
 * be registered before onPostCreate runs, or they never reach the indicator.
 */
package com.zennevo.columbusserver.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.VellanexApp;
import com.zennevo.columbusserver.fragment.GrabSingleFragment;
import com.zennevo.columbusserver.utils.TabInfo;
import com.zennevo.columbusserver.view.HomeTabIndicator;

import java.util.ArrayList;

public abstract class BaseTabFragmentActivity extends BaseFragmentActivity {

	@ViewInject(R.id.tab_indicator)
	private HomeTabIndicator mTabIndicator;
	
	/**
	 * Tag of the visible tab. It is set in onPostCreate, by the tab listener and by
	 * replaceTabByTag, and it is saved on state save.
	 */
	private String mCurTabTag;
	
	/**
	 * List position is the indicator index, so the index given to onTabChange and updateTab is a
	 * position in this list.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// 设置当前Tab
		String tag = getDefaultTag();
		// A non-empty "tab" string overrides the default tag.
		if(!TextUtils.isEmpty(mBundle.getString("tab"))){
			tag = mBundle.getString("tab");
		}
		mCurTabTag = tag;
		LogUtils.d("mCurTabTag " + mCurTabTag);
		// 加载indicator
		final int tabCount = mTabs.size();
		// The indicator is filled in list order, so index i in the listener maps back to
		// mTabs.get(i).
		for (int i = 0; i < tabCount; i++) {
			TabInfo tab = mTabs.get(i);
			mTabIndicator.addTab(i, tab.id, tab.text, tab.icon);
		}
		
		mTabIndicator.setOnTabChangeListener(new HomeTabIndicator.OnTabChangeListener() {
			@Override
			public void onTabChange(View tab, int index) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// Each registered tag is looked up in the FragmentManager; the chosen one is shown
				// and all others hidden, then everything is committed at once.
				for(int i = 0; i < mTabs.size(); i++){
					Fragment frag = fm.findFragmentByTag(mTabs.get(i).tag);
					if(i == index){
						ft.show(frag);
						mCurTabTag = mTabs.get(i).tag;
						// The "grab" tab is refreshed on every selection, and the cast requires
						// that tab to be registered with GrabSingleFragment.
						if(mCurTabTag.equals("grab")){
							GrabSingleFragment fg = (GrabSingleFragment) frag;
							fg.doRefresh();
						}
						System.out.println();
					}else{
						ft.hide(frag);
					}
				}
				// Allows the switch to commit even after the activity's state has been saved.
				ft.commitAllowingStateLoss();
			}
		});
		
		// Falls back to the first tab when no registered tag matches mCurTabTag.
		int currentTab = 0;
		for(int i = 0; i < mTabs.size(); i++){
			if(mTabs.get(i).tag.equals(mCurTabTag)){
				currentTab = i;
				break;
			}
		}
		mTabIndicator.setCurrentItem(currentTab);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(getBaseContext()).onAppStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same "tab" key that onPostCreate reads.
		outState.putString("tab", mCurTabTag);
	}

	protected String getDefaultTag() {
		return getString(R.string.main_task_tag);
	}

	protected void addTab(String tag, String text, int icon, int id,
			Class<? extends Fragment> clss, Bundle bundle) {
		TabInfo tabInfo = new TabInfo(tag, text, icon, id, clss, bundle);
		if (!mTabs.contains(tabInfo)) {
			mTabs.add(tabInfo);
		}
		
		// A null class adds only an indicator entry, with no fragment.
		if(clss != null){
			FragmentManager fm = getSupportFragmentManager();
			// Checking the tag first prevents a second copy of the fragment when the
			// FragmentManager has already restored it after recreation.
			if(fm.findFragmentByTag(tag) == null){
				FragmentTransaction ft = fm.beginTransaction();
				Fragment frag = Fragment.instantiate(this, clss.getName(), bundle);
				ft.add(R.id.fl, frag, tag);
				// Added hidden so that only the tab listener decides which fragment is visible.
				ft.hide(frag);
				ft.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * 更新Tab
	 * 
	 * @param index
	 * @param tabId
	 * @param isShow
	 */
	protected void updateTab(int index, int tabId, boolean isShow) {
		// Nothing happens unless the index is below the tab count and the tab there has the given
		// id.
		if (index < mTabs.size()) {
			TabInfo tabInfo = mTabs.get(index);
			if (tabInfo.id == tabId) {
				mTabIndicator.updateRedPoint(index, isShow);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Stops any vibration still running on the shared app vibrator when this screen returns to
		// the foreground.
		if (VellanexApp.vibrator != null)
			VellanexApp.vibrator.cancel();  
        
	}

	// 替换Tab
	private void replaceTabByTag(TabInfo tabInfo) {
		// Replaces the container's contents with this tab's fragment, reusing an existing instance
		// found by tag before creating a new one.
		mCurTabTag = tabInfo.tag;
		FragmentManager fm = getSupportFragmentManager();
		Fragment frag = fm.findFragmentByTag(tabInfo.tag);

		FragmentTransaction ft = fm.beginTransaction();
		if (frag == null) {
			frag = Fragment.instantiate(this, tabInfo.clss.getName(),
					tabInfo.args);
		}

		ft.replace(R.id.fl, frag, tabInfo.tag);
		ft.commitAllowingStateLoss();
	}
}
