/*
 * Shows live video in full screen with a scrolling barrage of text messages taken from the
 * classroom's IM group. onCreate reads the consultant id and classroom, gives the barrage view a
 * source backed by a shared message list, and starts a polling loop. In that loop loadMsgDetail
 * fetches messages into mThemeItemBean, and every response, success or failure, posts message 0 to
 * handler 300 ms later; the handler then calls loadMsgDetail(1) for newer messages. An orientation
 * listener turns sensor angles into video rotations; it and a screen wake lock are active only
 * between onResume and onPause, and onDestroy stops the polling.
 */
package com.zennevo.columbusserver.ui;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lidroid.xutils.exception.HttpException;
import com.tencent.av.utils.PhoneStatusTools;
import com.tencent.avsdk.control.QavsdkControl;
import com.vellanex.columbus.lession.MyQavControl;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.ClassroomResponse;
import com.zennevo.columbusserver.bean.response.ImGroupResponse;
import com.zennevo.columbusserver.task.BaseRequestCallBack2;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.view.BarrageView;

import java.util.ArrayList;
import java.util.List;

public class AVVideoFullScreenActivity extends Activity {


    int mRotationAngle = 0;

    private QavsdkControl mQavsdkControl;

    private int consultantid;

    private VideoOrientationEventListener mOrientationEventListener;

    private ClassroomResponse.Classroom mClassroom;

    /**
     * Queue of fetched group messages: loadMsgDetail adds to it and the barrage source removes
     * from it.
     */
    private List<ImGroupResponse.GroupMsgBean> mThemeItemBean = new ArrayList<ImGroupResponse.GroupMsgBean>();

    private static final int PAGE_SIZE = 20;

    private boolean mIsDisplayTanMo = true;

    private BarrageView mBarrageView = null;

    /**
     * Message ids at the front and back of the queue after the latest non-empty response; they are
     * the cursors for requests for older and newer messages.
     */
    private int mOldestMsgid = 0;

    private int mLastMsgid = 0;

    private RelativeLayout rl;

    /**
     * Set in onDestroy so that a response arriving after destruction does not start another
     * request.
     */
    private boolean mIsExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_av_video_full_screen);

        consultantid= DataUtils.getInt("key_consultantid");

        // loadMsgDetail builds every URL from this classroom's im_theme_id, so it must be set here
        // before the first request.
        mClassroom = (ClassroomResponse.Classroom) getIntent().getSerializableExtra("data");

        mBarrageView = (BarrageView)findViewById(R.id.barrageView);
        mBarrageView.setBarrageSource(new BarrageView.BarrageSource()
        {
            @Override
            public String getBarrage() {
                // Each message inspected is removed from the queue, so non-text messages are
                // dropped and returned text is not shown twice; null means there is nothing to
                // show yet.
                if((mThemeItemBean!=null)&&(mThemeItemBean.size()>0))
                {
                    for(int n=0;n<mThemeItemBean.size();n++)
                    {
                        ImGroupResponse.GroupMsgBean groupMsgBean = mThemeItemBean.get(n);
                        mThemeItemBean.remove(n);
                        // 只有文本消息作为弹幕显示
                        if(groupMsgBean.messageType==0&&groupMsgBean.messageContent!=null)
                        {
                            return groupMsgBean.messageContent.text;
                        }
                    }
                }
                return null;
            }
        });

        rl=(RelativeLayout)findViewById(R.id.av_video_ui);
        MyQavControl.getMyQavControl(getApplicationContext()).setOrientation(true, rl);

        registerOrientationListener();

        ImageButton ibtn_close = (ImageButton) findViewById(R.id.ibtn_close);
        ibtn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageButton ibtn_tanmu = (ImageButton) findViewById(R.id.ibtn_tanmu);
        ibtn_tanmu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ImageButton ibtn_tanmu = (ImageButton)view;

                // Toggles the barrage: hiding switches to the plain icon and takes the view out of
                // layout, showing restores both.
                if(mIsDisplayTanMo) {
                    ibtn_tanmu.setImageResource(R.drawable.btn_tanmo);

                    mBarrageView.setVisibility(View.GONE);

                    mIsDisplayTanMo = false;
                }
                else{
                    ibtn_tanmu.setImageResource(R.drawable.btn_tanmo_q);

                    mBarrageView.setVisibility(View.VISIBLE);

                    mIsDisplayTanMo = true;
                }
            }
        });
        // Starts the polling loop with the request that has no cursor; later rounds come from
        // handler.
        loadMsgDetail(0);
    }

    private PowerManager.WakeLock mWakeLock = null;

    //申请设备电源锁
    private void acquireWakeLock() {
        // The null check keeps a second onResume from acquiring another lock before the first is
        // released.
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                    this.getClass().getCanonicalName());
            mWakeLock.acquire();
        }
    }
    //释放设备电源锁
    private void releaseWakeLock() {
        // Clearing the field lets the next acquireWakeLock create and acquire a fresh lock.
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Called once from onCreate; it also caches the SDK control that the listener rotates, and the
     * listener stays disabled until onResume.
     */
    void registerOrientationListener() {
        if (mOrientationEventListener == null) {
                mQavsdkControl = MyQavControl
                        .getMyQavControl(getApplicationContext()).getQavsdkControl();
                mOrientationEventListener = new VideoOrientationEventListener(super.getApplicationContext(),
                        SensorManager.SENSOR_DELAY_UI);
        }
    }

    void startOrientationListener() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.enable();
        }
    }

    void stopOrientationListener() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startOrientationListener();
        acquireWakeLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
        stopOrientationListener();
    }

    @Override
    protected void onDestroy() {
        // The flag is set and pending polls are removed before the superclass teardown, so no new
        // request starts for a destroyed activity.
        mIsExit = true;
        handler.removeMessages(0);
        super.onDestroy();
    }

    class VideoOrientationEventListener extends OrientationEventListener {
        boolean mbIsTablet = false;
        /**
         * Starts negative so that the first reading is measured from 0 after the reset below.
         */
        int mLastOrientation = -25;

        public VideoOrientationEventListener(Context context, int rate) {
            super(context, rate);
            mbIsTablet = PhoneStatusTools.isTablet(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // An unknown reading is stored, so the next real reading is measured from 0.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                mLastOrientation = orientation;
                return;
            }

            if (mLastOrientation < 0) {
                mLastOrientation = 0;
            }

            // Readings within 19 degrees of the last handled one are ignored, so small wobbles do
            // not flip the rotation.
            if (orientation - mLastOrientation >= 20 || orientation - mLastOrientation <= -20) {
                // On tablets the reading is shifted by 90 degrees and wrapped into 0 to 359; for
                // example a raw 30 becomes -60, then 300, which maps to 270.
                if (mbIsTablet) {
                    orientation -= 90;
                    if (orientation < 0) {
                        orientation += 360;
                    }
                }

                mLastOrientation = orientation;
                // 45 to 134 gives 90, 135 to 224 gives 180, 225 to 314 gives 270, and 0 to 44 or
                // 315 to 359 gives 0.
                if ((orientation <= 314) && (orientation >= 45)) {
                    if ((orientation > 44) && (orientation < 135)) {
                        //横屏倾斜角度大于45度时需要旋转画面
                        if (mQavsdkControl != null) {
                            mQavsdkControl.setRotation(90);
                        }
                        mRotationAngle = 90;
                    } else if ((orientation > 134) && (orientation < 225)) {
                        //反向竖屏倾斜角度大于45度时需要旋转画面
                        if (mQavsdkControl != null) {
                            mQavsdkControl.setRotation(180);
                        }
                        mRotationAngle = 180;
                    } else {
                        if (mQavsdkControl != null) {
                            mQavsdkControl.setRotation(270);
                        }
                        mRotationAngle = 270;
                    }
                } else {
                    if (mQavsdkControl != null) {
                        mQavsdkControl.setRotation(0);
                    }
                    mRotationAngle = 0;
                }
            }
        }
    }

    /**
     * dir 0 asks for the group's messages without a cursor, dir 1 asks for messages after
     * mLastMsgid, and any other value asks for PAGE_SIZE messages before mOldestMsgid.
     */
    private void loadMsgDetail(final int dir)
    {
        String surl="";
        if(dir==0)
        {
            surl = ServiceMap2.IMS_SYNC_GROUP_MSG_V2 + "/" + consultantid + "/" + mClassroom.im_theme_id;
        }
        else if(dir==1)
        {
            surl= ServiceMap2.IMS_SYNC_GROUP_MSG_V2 + "/" + consultantid + "/" + mClassroom.im_theme_id + "?msgid=" + mLastMsgid + "&direction=1";
        }
        else
        {
            surl= ServiceMap2.IMS_SYNC_GROUP_MSG_V2 + "/" + consultantid + "/" + mClassroom.im_theme_id + "?msgid=" + mOldestMsgid + "&msgsize=" + PAGE_SIZE +"&direction=2";
        }
        TaskManager.getInstance().startRequest(surl, null, new BaseRequestCallBack2<ImGroupResponse>(this) {
            @Override
            public void onRequestSuccess(ImGroupResponse responseInfo) {

                if ((responseInfo != null) && (responseInfo.data != null) && (responseInfo.data.size() > 0)) {

                    if (dir == 2) {
                        // A dir 2 page is inserted at the front and all other responses are
                        // appended at the back.
                        mThemeItemBean.addAll(0, responseInfo.data);
                    }
                    else {
                        mThemeItemBean.addAll(responseInfo.data);
                    }

                    // Cursors come from both ends of the queue after the insert. For example, an
                    // empty queue that receives ids 10, 11 and 12 gives 10 and 12, so the next
                    // poll asks for msgid=12 with direction 1. An empty response leaves both
                    // unchanged.
                    mOldestMsgid = mThemeItemBean.get(0).messageId;

                    mLastMsgid = mThemeItemBean.get(mThemeItemBean.size() - 1).messageId;
                }

                handler.sendEmptyMessageDelayed(0, 300);
            }

            @Override
            public void onRequestFailure(HttpException error, String msg) {

                // Failures also reschedule, so a failed request does not end the polling loop.
                handler.sendEmptyMessageDelayed(0, 300);
            }
        },6);
    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            if (!mIsExit) {
                loadMsgDetail(1);
            }
        }
    };
}
