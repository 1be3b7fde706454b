package com.zennevo.columbusserver.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.zennevo.columbusserver.utils.TabInfo;

import java.util.ArrayList;

public class TaskBaseFragment extends BaseFragment {

    protected String mCurTabTag;
    protected final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(mBundle.getString("tab"))) {
            mCurTabTag = mBundle.getString("tab");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tab", mCurTabTag);
    }
}
