/*
 * Base screen that wraps each subclass layout in a vertical stack: a TitleBar, a thin divider,
 * then the content. With auto-inject on, it then fills the @ViewInject fields. It keeps the launch
 * extras in mBundle across recreation and registers the activity with VellanexApp from create to
 * destroy. It also records the screen size. It serves as the request callback and removes its
 * tasks from TaskManager on success or failure. It toggles the optional loading, fail and no-data
 * views. setContentView must run before any setTitleBar call, because mTitleBar is created there.
 */
package com.zennevo.columbusserver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.Injector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.VellanexApp;
import com.zennevo.columbusserver.task.IRequestCallBack;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.VellanexUtils;
import com.zennevo.columbusserver.view.TitleBar;
import com.zennevo.columbusserver.view.TitleBarCenterItem;

/**
 * Activity基类
 * <p>
 * 实现了对网络请求的处理、用于显示加载中、失败、无数据等情况的视图（子类需有对应的视图id），
 * <p>
 * 重写了setContentView方法添加自定义标题栏并处理好相应的逻辑，
 * <p>
 * 重写{@link #reload()}方法添加重新加载的处理。
 *
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements IRequestCallBack, View.OnClickListener {


    /**
     * Extra key that pStartActivity and pStartActivityForResult fill with the caller's simple
     * class name.
     */
    public static final String EXTRA_FROM_ACTIVITY = "from_activity";
    /**
     * 启动Activity携带过来的数据
     */
    protected Bundle mBundle;

    protected TitleBar mTitleBar;
    protected View divider;

    /**
     * These three views are optional. They stay null when the layout lacks the id or injection is
     * off, which is why every use checks for null.
     */
    @ViewInject(R.id.net_loading_view)
    private View mViewLoading;
    @ViewInject(R.id.net_fail_view)
    private View mViewFail;
    @ViewInject(R.id.no_data_view)
    private View mViewNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // These static fields are overwritten on each activity creation, so after a rotation they
        // hold the new orientation's size.
        VellanexApp.screenWidth = dm.widthPixels;
        VellanexApp.screenHeight = dm.heightPixels;

        // On recreation the saved state holds a copy of mBundle (see onSaveInstanceState) plus the
        // framework's own entries. On a fresh start the intent extras are used.
        mBundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        if(mBundle == null) {
            mBundle = new Bundle();
        }

        // Paired with removeActivity in onDestroy.
        VellanexApp.addActivity(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Listeners are attached here rather than in onCreate, because the fields are only
        // injected once the subclass's onCreate has called setContentView.
        if (mViewFail != null) {
            mViewFail.setOnClickListener(this);
        }
        if (mViewNoData != null) {
            mViewNoData.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VellanexApp.removeActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mBundle != null) {
            outState.putAll(mBundle);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The plain setContentView overloads always auto-inject.
        this.setContentView(layoutResID, true);
    }

    @Override
    public void setContentView(View view) {
        this.setContentView(view, true);
    }

    public void setContentView(int resId, boolean isAutoInject) {
        View view = getLayoutInflater().inflate(resId, null);
        setContentView(view, isAutoInject);
    }

    public void setContentView(View view, final boolean isAutoInject) {
        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = new TitleBar(this);
        mTitleBar.setBackgroundResource(R.color.title_bar_bg);
        rootView.addView(mTitleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        divider = new View(this);
        divider.setBackgroundResource(R.color.app_text_gray);
        // The divider height comes from VellanexUtils.dip2pixel for 0.5f.
        rootView.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, VellanexUtils.dip2pixel(getBaseContext(), 0.5f)));
        view.setBackgroundResource(R.color.app_bg);
        rootView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        super.setContentView(rootView);
        // The title bar starts hidden and only appears when a setTitleBar overload runs. The
        // divider stays visible unless hidden explicitly.
        mTitleBar.setVisibility(View.GONE);
        if (isAutoInject) {
            // When isAutoInject is false, every @ViewInject field, the base's status views
            // included, stays null.
            Injector.inject(this);
        }
    }

    public void hiddenDivider() {
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }

    public void hiddenTitlebar() {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(View.GONE);
        }
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * 处理失败、无数据的点击事件，子类覆写reload方法获得刷新的逻辑
     */
    @Override
    public void onClick(View view) {
        // Subclasses that override onClick must call super to keep this reload behaviour.
        switch (view.getId()) {
            case R.id.net_fail_view:
            case R.id.no_data_view:
                reload();
                break;
            default:
                break;
        }
    }

    protected void setTitleBar(CharSequence text) {

        // Shows a title with no back button and no back listener.
        setTitleBar(false, text, null);
    }

    protected void setTitleBar(boolean hasBackBtn, CharSequence title, View.OnClickListener listener, View... barItems) {
        // Each call builds a new center item, replacing the previous title.
        TitleBarCenterItem barCenterItem = new TitleBarCenterItem(this);
        barCenterItem.setText(title);
        mTitleBar.setTitleBar(hasBackBtn, barCenterItem, barItems);
        mTitleBar.setBackButtonClickListener(listener);
        mTitleBar.setVisibility(View.VISIBLE);
    }


    protected void setTitleBar(int backResId, int titleBackground) {
        // Shows the bar with a back button and an empty title, then swaps in the given back image
        // and background.
        setTitleBar(true, "", null);
        mTitleBar.setBackImgResId(backResId);
        mTitleBar.setBackgroundResource(titleBackground);

    }

    protected void pStartActivity(Class cla) {
        pStartActivity(cla, null);
    }

    protected void pStartActivity(Class cla, Bundle data) {
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtras(data);
        }
        intent.setClass(this, cla);
        // Put after the caller's data, so it replaces any EXTRA_FROM_ACTIVITY value in that
        // Bundle. For example, from AddReportActivity the value is "AddReportActivity".
        intent.putExtra(EXTRA_FROM_ACTIVITY, getClass().getSimpleName());
        startActivity(intent);
    }

    protected void pStartActivityForResult(Class cla, int requestCode) {
        pStartActivityForResult(cla, null, requestCode);
    }

    protected void pStartActivityForResult(Class cla, Bundle data, int requestCode) {
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtras(data);
        }
        intent.setClass(this, cla);
        // Same caller tagging as pStartActivity.
        intent.putExtra(EXTRA_FROM_ACTIVITY, getClass().getSimpleName());
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestLoading(long count, long current, boolean isUploading) {

    }

    @Override
    public void onRequestSuccess(NetworkResponse responseInfo) {
        // Subclasses overriding this method should call super, or their finished tasks are not
        // removed from TaskManager.
        TaskManager.getInstance().removeTaskByCallBack(this);
    }

    @Override
    public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {
        TaskManager.getInstance().removeTaskByCallBack(this);
    }

    @Override
    public void onRequestCancelled() {

    }

    /**
     * 显示加载中视图，隐藏失败、无数据视图
     */
    protected void showLoading() {

        // Exactly one status view is visible after each show method, except showSuccess, which
        // hides all three.
        if (mViewLoading != null) {
            mViewLoading.setVisibility(View.VISIBLE);
        }
        if (mViewFail != null) {
            mViewFail.setVisibility(View.GONE);
        }
        if (mViewNoData != null) {
            mViewNoData.setVisibility(View.GONE);
        }
    }

    protected void showSuccess() {

        if (mViewLoading != null) {
            mViewLoading.setVisibility(View.GONE);
        }
        if (mViewFail != null) {
            mViewFail.setVisibility(View.GONE);
        }
        if (mViewNoData != null) {
            mViewNoData.setVisibility(View.GONE);
        }
    }

    protected void showNetFail() {
        if (mViewLoading != null) {
            mViewLoading.setVisibility(View.GONE);
        }
        if (mViewFail != null) {
            mViewFail.setVisibility(View.VISIBLE);
        }
        if (mViewNoData != null) {
            mViewNoData.setVisibility(View.GONE);
        }
    }

    /**
     * 显示无数据视图，隐藏加载中、失败视图
     */
    protected void showNoData() {
        if (mViewLoading != null) {
            mViewLoading.setVisibility(View.GONE);
        }
        if (mViewFail != null) {
            mViewFail.setVisibility(View.GONE);
        }
        if (mViewNoData != null) {
            mViewNoData.setVisibility(View.VISIBLE);
        }
    }

    protected void toastNetFail() {
        // Toast helpers only; they do not change the status views.
        Toast.makeText(this,"网络错误", Toast.LENGTH_SHORT).show();
    }

    protected void toastNoData() {
        Toast.makeText(this,"没有最新数据", Toast.LENGTH_SHORT).show();
    }

    /**
     * The default does nothing. Subclasses override it to retry when the fail or no-data view is
     * tapped.
     */
    protected void reload() {

    }

}
