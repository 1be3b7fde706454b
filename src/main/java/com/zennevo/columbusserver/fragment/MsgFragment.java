package com.zennevo.columbusserver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.RedPointParam;
import com.zennevo.columbusserver.bean.response.RedPointResult;
import com.zennevo.columbusserver.observable.RedPointObservable;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.ui.MsgAlertActivity;
import com.zennevo.columbusserver.ui.MsgCustomerActivity;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.view.TitleUserView;

import java.util.Observable;
import java.util.Observer;

public class MsgFragment extends BaseFragment implements View.OnClickListener, Observer {

    @ViewInject(R.id.main_title_icon)
    private TitleUserView mViewIcon;
    
    @ViewInject(R.id.msg_ll_customer)
    private View mViewCustomer;
    @ViewInject(R.id.msg_ll_alert)
    private View mViewAlert;
    
    @ViewInject(R.id.msg_customer_img_red)
    private View mViewCustomerRed;
    @ViewInject(R.id.msg_alert_red)
    private View mViewAlertRed;
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_msg, container, false);
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewCustomer.setOnClickListener(this);
        mViewAlert.setOnClickListener(this);
        RedPointObservable.getInstance().addObserver(this);
        
    }
    
    /* (non-Javadoc)
     * @see com.zennevo.columbusserver.fragment.BaseFragment#onShow()
     */
    @Override
    public void onShow() {
        super.onShow();
        requestRedPoint();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        RedPointParam redParam = new RedPointParam();
        String token = DataUtils.getString("key_token");
        redParam.consultantid = DataUtils.getInt("key_consultantid");
        
        TaskManager.getInstance().startRequest(getActivity(), ServiceMap.RED_POINT, redParam, token, this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.msg_ll_customer:
            pStartActivity(MsgCustomerActivity.class);
            break;
        case R.id.msg_ll_alert:
            pStartActivity(MsgAlertActivity.class);
            break;

        default:
            break;
        }
    }

    /* (non-Javadoc)
     * @see com.zennevo.columbusserver.fragment.BaseFragment#onRequestSuccess(com.zennevo.columbusserver.task.NetworkResponse)
     */
    @Override
    public void onRequestSuccess(NetworkResponse responseInfo) {
        super.onRequestSuccess(responseInfo);
        if ("success".equals(responseInfo.baseResult.result)) {
            switch (responseInfo.serviceMap) {
            
            case RED_POINT:
                if (responseInfo.baseResult instanceof RedPointResult) {
                    RedPointResult redResult = (RedPointResult)responseInfo.baseResult;
                    if (redResult.data != null) {
                        RedPointObservable.getInstance().notifyRedPoint(redResult.data);
                    }
                }
                
                break;
            default:
                break;
            }
        }
    }

    /* (non-Javadoc)
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data != null && data instanceof RedPointResult.RedPointResultData) {
            updateRedPoint((RedPointResult.RedPointResultData)data);
        }
        
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RedPointObservable.getInstance().deleteObserver(this);
    }
    
    private void requestRedPoint() {
        RedPointParam redParam = new RedPointParam();
        String token = DataUtils.getString("key_token");
        redParam.consultantid = DataUtils.getInt("key_consultantid");
        
        TaskManager.getInstance().startRequest(getActivity(), ServiceMap.RED_POINT, redParam, token, this);
    }
    
    private void updateRedPoint(RedPointResult.RedPointResultData data) {
        if (data.customermsg == 1) {
            mViewCustomerRed.setVisibility(View.VISIBLE);
        } else {
            mViewCustomerRed.setVisibility(View.GONE);
        }
        
        if (data.warnmsg == 1) {
            mViewAlertRed.setVisibility(View.VISIBLE);
        } else {
            mViewAlertRed.setVisibility(View.GONE);
        }
    }
}
