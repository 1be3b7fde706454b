/*
 * Activity that lets a consultant see an order's package items and reschedule one of them. On
 * create it reads the order number and a permission flag from the intent, then fetches the
 * consultant's available service times. Only when that request succeeds does it wire the listeners
 * and fetch the package list. Tapping an eligible row stores it in workJob and shows the time
 * picker filled with today's availability, and paging the picker fills each later day the same
 * way. Picking a time sends the update for the stored row and reloads the list.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.UpdataServiceTimeActivityAdapter;
import com.zennevo.columbusserver.bean.response.Response;
import com.zennevo.columbusserver.bean.response.ServiceTimeResult;
import com.zennevo.columbusserver.bean.response.UpdataServiceTimeResponse;
import com.zennevo.columbusserver.task.BaseRequestCallBack2;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.VellanexUtils;
import com.zennevo.columbusserver.view.TimeLayout;
import com.zennevo.columbusserver.view.TimetabLayout3;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UpdataServiceTimeActivity extends BaseFragmentActivity {

    /**
     * Kept so the anonymous request callbacks can show toasts against this activity.
     */
    private Context context = this;

    @ViewInject(R.id.ibtn_left)
    private ImageButton ibtn_left;
    @ViewInject(R.id.center_text)
    private TextView center_text;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.timetablayout)
    private TimetabLayout3 timetablayout;

    private UpdataServiceTimeActivityAdapter adapter;
    /**
     * Set by a row tap and read by the time-pick listener for its serialnumber, so a time can only
     * be submitted after a row tap has set it.
     */
    private UpdataServiceTimeResponse.WorkJobData workJob;
    /**
     * Filled by loadData; the adapter position of a row is used directly as the index into this
     * list.
     */
    private List<UpdataServiceTimeResponse.WorkJobData> data;
    private ArrayList<ServiceTimeResult.ServiceTimeData> serviceTimeDatas;
    private String ordernum;
    /**
     * Comes from the intent extra "bool" and defaults to false; while false, row taps never open
     * the picker.
     */
    private boolean canChangeTime;

    /**
     * 默认时间
     */
    private String defaultTime = "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_service_time);
        ordernum = getIntent().getStringExtra("ordernum");
        center_text.setText("更新时间");
        center_text.setVisibility(View.VISIBLE);
        canChangeTime = getIntent().getBooleanExtra("bool", false);
        // Listeners and the list load are deferred until service times arrive, so the code that
        // reads serviceTimeDatas never runs before it is set.
        loadServiceTime();
    }

    /**
     * 查询可用时间
     */
    private void loadServiceTime() {
        // The consultant id stored under "key_consultantid" is appended to the request path.
        String url = ServiceMap2.SERVICE_TIME + "/" + DataUtils.getInt("key_consultantid");
        TaskManager.getInstance().startRequest(url, null,
                new BaseRequestCallBack2<ServiceTimeResult>(context) {

                    @Override
                    public void onRequestSuccess(ServiceTimeResult responseInfo) {
                        // On any result other than "success" nothing further happens: no listeners
                        // are wired and the list is never loaded.
                        if (responseInfo.result.equals("success")) {
                            serviceTimeDatas = responseInfo.data;
                            // init runs before loadData so the adapter already exists when the
                            // list callback hands it data.
                            init();
                            loadData();
                        }
                    }

                    @Override
                    public void onRequestFailure(HttpException error, String msg) {
                        Toast.makeText(UpdataServiceTimeActivity.this.context, "网络连接超时", Toast.LENGTH_SHORT).show();
                    }
                }, 1);

    }

    private void init() {
        timetablayout.setTimetabLayoutOnClickTimeListener(new TimeLayout.TimetabLayoutOnClickTimeListener() {
            @Override
            public void OnClickTime(long time) {
                updateServiceTime(workJob.serialnumber, time);
                timetablayout.setVisibility(View.GONE);
            }
        }, new TimetabLayout3.pageSelect() {
            @Override
            public void OnClickTime(int position) {
                // One day is 86,400,000 ms, so page 2 looks up the date 172,800,000 ms from now,
                // which is the day after tomorrow.
                long time = 24 * 60 * 60 * 1000;
                time = time * position;
                // The first entry whose sdate matches the page's date fills the page. If none
                // match by the last entry, the all-ones default is shown instead. An empty list
                // leaves the page untouched.
                for (int i = 0; i < serviceTimeDatas.size(); i++) {
                    ServiceTimeResult.ServiceTimeData serviceTimeData = serviceTimeDatas.get(i);
                    String sdate = serviceTimeData.sdate;
                    String date=VellanexUtils.getDateWithDate2(new Date(new Date().getTime()+time));

                    if (sdate.equals(date)) {
                        String converters = converters(serviceTimeData.times);
                        timetablayout.setView(converters, position);
                        break;
                    }
                    if (i == serviceTimeDatas.size() - 1) {
                        timetablayout.setView(defaultTime, position);
                    }
                }
            }
        });
        ibtn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter is created only once, even if init runs again.
        if (adapter == null) {
            adapter = new UpdataServiceTimeActivityAdapter(this);
        }
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The first row never opens the picker.
                if (!canChangeTime || position == 0) {
                    return;
                }
                workJob = data.get(position);
                int jobstate = workJob.jobstate;
                // Items with jobstate 2 cannot be rescheduled.
                if (jobstate == 2) {
                    return;
                }
                // Same lookup as paging, but for today's date on page 0, since the picker opens
                // there.
                for (int i = 0; i < serviceTimeDatas.size(); i++) {
                    ServiceTimeResult.ServiceTimeData serviceTimeData = serviceTimeDatas.get(i);
                    String sdate = serviceTimeData.sdate;
                    String date = VellanexUtils.getDateWithDate2(new Date());
                    if (sdate.equals(date)) {
                        String converters = converters(serviceTimeData.times);
                        timetablayout.setView(converters, 0);
                        break;
                    }
                    if (i == serviceTimeDatas.size() - 1) {
                        timetablayout.setView(defaultTime, 0);
                    }
                }
                timetablayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 转换时间
     */
    private String converters(ArrayList<Integer> times) {
        // Joins the values with commas and turns each 0 into 1. For example, [0,2,1] becomes
        // "1,2,1", and an empty list gives "".
        String str = "";
        for (int i = 0; i < times.size(); i++) {
            int j = times.get(i);
            if (j == 0) {
                j = 1;
            }
            if (i < times.size() - 1) {
                str += j + ",";
            } else {
                str += j;
            }
        }
        return str;
    }

    private void loadData() {
        String url = ServiceMap2.GET_PACKAGE_LIST + "/" + ordernum;
        TaskManager.getInstance().startRequest(url, null,
                new BaseRequestCallBack2<UpdataServiceTimeResponse>(this) {

                    @Override
                    public void onRequestSuccess(UpdataServiceTimeResponse responseInfo) {
                        // The list is applied only when more than one item comes back, so a
                        // one-item response leaves the adapter as it was.
                        if (responseInfo != null && responseInfo.data != null && responseInfo.result.equals("success")
                                && responseInfo.data.size() > 1) {
                            data = responseInfo.data;
                            adapter.addData(data);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Failures of the list load are ignored silently.
                    @Override
                    public void onRequestFailure(HttpException error, String msg) {

                    }
                }, 1);

    }

    private void updateServiceTime(String serialnumber, long applytime) {
        // applytime is the epoch-millisecond value from the picker, placed between the serial
        // number and the consultant id in the path.
        String url = ServiceMap2.UPDATE_TIME + "/" + serialnumber + "/" + applytime + "/"
                + DataUtils.getInt("key_consultantid");
        TaskManager.getInstance().startRequest(url, null, new BaseRequestCallBack2<Response>(this) {

            @Override
            public void onRequestSuccess(Response responseInfo) {
                if (responseInfo.result.equals("success")) {
                    // The list is reloaded so the changed time shows.
                    loadData();
                } else {
                    Toast.makeText(UpdataServiceTimeActivity.this.context, responseInfo.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestFailure(HttpException error, String msg) {
                Toast.makeText(UpdataServiceTimeActivity.this.context, "修改时间失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }, 1);

    }
}
