/*
 * Shows the consultant's customers in three swipeable tabs. Each tab is a MyCustomerListFragment
 * that gets its own query-state value through its arguments Bundle. onCreate builds the TabInfo
 * list with addTab, hands it to a ViewPagerAdapter, links the TabPageIndicator to the pager and
 * selects the tab whose tag matches mCurTabTag. That tag is read from mBundle under "tab" and
 * written to the saved state under the same key.
 */
package com.zennevo.columbusserver.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.ViewPagerAdapter;
import com.zennevo.columbusserver.fragment.MyCustomerListFragment;
import com.zennevo.columbusserver.utils.Constants;
import com.zennevo.columbusserver.utils.TabInfo;

import java.util.ArrayList;

/**
 * 服务端我的客户页面
 */

public class MyCustomerActivity extends BaseFragmentActivity {

    // indicator
    @ViewInject(R.id.my_customer_indicator)
    private TabPageIndicator mIndicator;

    @ViewInject(R.id.my_customer_pager)
    private ViewPager mViewPager;//定义ViewPager对象

    /**
     * The order in which tabs are added here is the pager's page order, and onCreate finds the
     * starting page by matching a tag against this list.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

    // 当前TAG
    private String mCurTabTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_customer);
        setTitleBar(true, "我的客户", null);

        hiddenDivider();

        // 恢复历史TAB状态
        if (!TextUtils.isEmpty(mBundle.getString("tab"))) {
            mCurTabTag = mBundle.getString("tab");
        }

        // If "tab" is missing or empty, mCurTabTag stays null and falls back here to the
        // all-customers tag, which is added as the first tab.
        if (mCurTabTag == null)
            mCurTabTag = getString(R.string.customer_all_tag);

        // 构造TAB内容
        addTab(getString(R.string.customer_all_tag), getString(R.string.customer_all), 0, R.id.customer_all, MyCustomerListFragment.class, getBundle(Constants.PARAM_CUSTOMER_ALL));
        addTab(getString(R.string.customer_fifteen_tag), getString(R.string.customer_fifteen), 0, R.id.customer_fifteen, MyCustomerListFragment.class, getBundle(Constants.PARAM_CUSTOMER_FIFTEEN));
        addTab(getString(R.string.customer_thirty_tag), getString(R.string.customer_thirty), 0, R.id.customer_thirty, MyCustomerListFragment.class, getBundle(Constants.PARAM_CUSTOMER_THIRTY));


        FragmentPagerAdapter adapter = new ViewPagerAdapter(this, mTabs, getSupportFragmentManager());
        mViewPager.setAdapter(adapter);

        // The indicator is linked only after the adapter is set, because it builds its tabs from
        // the pager's adapter.
        mIndicator.setViewPager(mViewPager);
        // If no tab's tag equals mCurTabTag, curTabIndex keeps 0 and the first tab is shown.
        int curTabIndex = 0;
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).tag.equals(mCurTabTag)) {
                curTabIndex = i;
                break;
            }
        }
        mViewPager.setCurrentItem(curTabIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves the tag under the same "tab" key that onCreate reads back from mBundle.
        outState.putString("tab", mCurTabTag);
    }

    private void addTab(String tag, String label, int iconId, int id, Class<? extends Fragment> clss, Bundle args) {

        TabInfo tabInfo = new TabInfo(tag, label, iconId, id, clss, args);
        // A tab that TabInfo.equals judges to be a duplicate is skipped, so a repeated call does
        // not add a second page.
        if (!mTabs.contains(tabInfo))
            mTabs.add(tabInfo);
    }

    private Bundle getBundle(int queryState) {
        Bundle bundle = new Bundle();
        // The query-state value is the only argument that sets the three tabs apart, since all of
        // them use the same fragment class.
        bundle.putInt(Constants.PARAM_QUERY_STATE, queryState);

        return bundle;
    }
}
