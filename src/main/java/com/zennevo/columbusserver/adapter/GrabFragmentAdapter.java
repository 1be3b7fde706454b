/*
 * Lists orders that a consultant can grab, inside GrabSingleFragment. The fragment feeds pages of
 * QiangDanData through addListData, which appends and redraws, and clearList empties the list.
 * getView fills a row differently for single-service orders (ispackage 0) and package orders
 * (ispackage 1). Tapping the row button posts a grab request through TaskManager, using the order
 * number, the stored consultant id and the stored token. Any non-null response shows its message
 * and calls the fragment's refresh.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.SubmitQiangDanParam;
import com.zennevo.columbusserver.bean.response.QiangDanResult;
import com.zennevo.columbusserver.bean.response.IntResponse;
import com.zennevo.columbusserver.fragment.GrabSingleFragment;
import com.zennevo.columbusserver.task.IRequestCallBack;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.ui.UpdataServiceTimeActivity;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.MyPopupwindow;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.ArrayList;
import java.util.List;

public class GrabFragmentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept so that a server response can make the owning fragment reload its data.
     */
    private GrabSingleFragment fragment;
    /**
     * The only list instance this adapter uses. It is changed in place, never reassigned, so rows
     * accumulate across addListData calls.
     */
    private List<QiangDanResult.QiangDanData> resultList = new ArrayList<>();

    public GrabFragmentAdapter(Context context, GrabSingleFragment fragment) {
        this.mContext = context;
        this.fragment = fragment;
    }

    /**
     * Appends rather than replaces. Callers that want a fresh list call clearList first.
     */
    public void addListData(List<QiangDanResult.QiangDanData> data) {
        if (resultList != null) {
            resultList.addAll(data);
            notifyDataSetChanged();
        }

    }
    public void clearList(){
        if (resultList != null) {
          resultList.clear();
        }
    }

    @Override
    public int getCount() {
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public Object getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_frag_grab, null);
            holder = new ViewHolder();
            holder.mImgUser = (RoundedImageView) convertView.findViewById(R.id.offline_cur_img_user);
            holder.mTxtUser = (TextView) convertView.findViewById(R.id.offline_cur_txt_user);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.mBtnDial = (Button) convertView.findViewById(R.id.offline_cur_btn_dial);
            holder.mTxtAddress = (TextView) convertView.findViewById(R.id.offline_cur_txt_adress);
            holder.mTxtTime = (TextView) convertView.findViewById(R.id.offline_cur_txt_time);
            holder.mgoodid = (TextView) convertView.findViewById(R.id.offline_cur_txt_goodsid);
            holder.mTxtType = (TextView) convertView.findViewById(R.id.offline_cur_txt_type);
            holder.mTxtCost = (TextView) convertView.findViewById(R.id.offline_cur_txt_cost);
            holder.mTxtTotal = (TextView) convertView.findViewById(R.id.offline_cur_txt_total);
            holder.mremarks = (TextView) convertView.findViewById(R.id.offline_cur_txt_remarks);

            holder.tv_first_time_name = (TextView) convertView.findViewById(R.id.tv_first_time_name);

            holder.ly_after_service_time = (LinearLayout) convertView.findViewById(R.id.ly_after_service_time);
            holder.tv_after_service_time = (TextView) convertView.findViewById(R.id.tv_after_service_time);

            holder.ly_show_package = (LinearLayout) convertView.findViewById(R.id.ly_show_package);
            holder.tv_package_time = (TextView) convertView.findViewById(R.id.tv_package_time);
            holder.tv_more_service = (TextView) convertView.findViewById(R.id.tv_more_service);

            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_service_name = (TextView) convertView.findViewById(R.id.tv_service_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These two views are hidden for every row on every bind.
        holder.tv_type.setVisibility(View.GONE);
        holder.tv_date.setVisibility(View.GONE);
        final QiangDanResult.QiangDanData curTask = resultList.get(position);

        // Single-service cost line, for example ordermoney 100, during 60, orderperperson 2 gives
        // "100元/60分钟*2人次". Both package sections are hidden.
        if (curTask.ispackage == 0) {
            holder.mTxtCost.setText(curTask.ordermoney + "元/" + curTask.during + "分钟" + "*" + curTask.orderperperson + "人次");
            holder.ly_show_package.setVisibility(View.GONE);
            holder.ly_after_service_time.setVisibility(View.GONE);
            holder.tv_first_time_name.setText("预约时间:");
            holder.mBtnDial.setText("抢单");
        } else if (curTask.ispackage == 1) {
            // Package cost lines leave out the duration: the same numbers give "100元*2人次".
            holder.mTxtCost.setText(curTask.ordermoney + "元" + "*" + curTask.orderperperson + "人次");
            holder.tv_first_time_name.setText("首次服务时间:");
            // The button label follows the push type only for packages; single-service rows show
            // the layout's label.
            if (curTask.pushtype == 0) {
                holder.mBtnDial.setText("抢单");
            } else if (curTask.pushtype == 1) {
                holder.mBtnDial.setText("接单");
            }
            holder.ly_after_service_time.setVisibility(View.VISIBLE);
            holder.ly_show_package.setVisibility(View.VISIBLE);
            String time = "";
            // Values 0, 1 and 2 map to three labels. Any other value falls to the final label.
            if (curTask.otherservicetimeperiod == 0) {
                time = "不限";
            } else if (curTask.otherservicetimeperiod == 1) {
                time = "上午";
            } else if (curTask.otherservicetimeperiod == 2) {
                time = "下午";
            } else {
                time = "晚上";
            }
            holder.tv_after_service_time.setText(time);
            // currentadvancetime is shown in the package section, while advancetime fills the main
            // time field further down.
            holder.tv_package_time.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", curTask.currentadvancetime));
        }

        // The listener is set again on each bind so that it captures this row's curTask, not the
        // item a recycled view showed before. It opens UpdataServiceTimeActivity with the order
        // number and the "bool" extra set to false.
        holder.tv_more_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UpdataServiceTimeActivity.class);
                intent.putExtra("ordernum", curTask.ordernum);
                intent.putExtra("bool",false);
                mContext.startActivity(intent);
            }
        });

        // The current service's picture, name and price/duration fill the service block for every
        // row, whatever its type.
        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.displayImage(curTask.currentservicepic, holder.iv_icon);
        holder.tv_service_name.setText(curTask.currentservicename);
        String name = curTask.currentserviceprice + "元/" + curTask.currentserviceduring + "分钟";
        holder.tv_price.setText(name);


        // A null photo URL, or one containing the text "null", falls back to the default user icon
        // instead of starting a load.
        if (curTask.customerphoto == null || curTask.customerphoto.contains("null")) {
            holder.mImgUser.setImageResource(R.drawable.icon_user_default);
        } else {
            imageLoader.displayImage(curTask.customerphoto, holder.mImgUser);
        }
        holder.mTxtUser.setText(VellanexUtils.null2String(curTask.customername));
        // createtime, address and advancetime are formatted or null-guarded the same way as the
        // other text fields.
        holder.time.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", curTask.createtime));
        holder.mTxtAddress.setText(VellanexUtils.null2String(curTask.address));
        holder.mTxtTime.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", curTask.advancetime));

        holder.mTxtType.setText(VellanexUtils.null2String(curTask.servicename));

        // ordernum and memo are set directly, without the null2String guard used for the other
        // text fields.
        holder.mgoodid.setText(curTask.ordernum);
        holder.mremarks.setText(curTask.memo);

        // Total = ordermoney × orderperperson, so 100 and 2 show as "200元".
        holder.mTxtTotal.setText((curTask.ordermoney * curTask.orderperperson) + "元");

        // The grab button is also rebound on each bind so that the request uses this row's order
        // number.
        holder.mBtnDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SubmitQiangDanParam param = new SubmitQiangDanParam();
                // Location fields are sent as zeros and empty strings. The order and consultant
                // are carried in the URL instead.
                param.grablongitude = 0;
                param.grablatitude = 0;
                param.grabprovince = "";
                param.grabcity = "";
                param.grabsection = "";
                param.grabstreet = "";
                param.grabaddressinfo = "";


                // The path is the base endpoint, then the order number, then the consultant id
                // from DataUtils, for example base + "/" + ordernum + "/" + 42.
                String url = ServiceMap2.SUBMIT_QIANG_DAN + "/" + curTask.ordernum + "/" + DataUtils.getInt("key_consultantid");

                // ServiceMap.SUBMIT_QIANG_DAN tags the request for TaskManager. The stored token
                // goes with the param body and the callback below.
                TaskManager.getInstance().startPost(mContext, ServiceMap.SUBMIT_QIANG_DAN, url, param, DataUtils.getString("key_token"), new IRequestCallBack() {
                    @Override
                    public void onRequestSuccess(NetworkResponse responseInfo) {
                        if (responseInfo != null) {
                            // The cast relies on this request's result being parsed into an
                            // IntResponse.
                            IntResponse response= (IntResponse) responseInfo.baseResult;
                            // On a "success" result, data 1 and any other data value both pass the
                            // server message to toast. Any other result shows the message as a
                            // standard Toast.
                            if ("success".equalsIgnoreCase(response.result)) {
                                if (response.data == 1) {
                                    toast(responseInfo.baseResult.msg);
                                } else {
                                    toast(responseInfo.baseResult.msg);
                                }
                            }else{
                                Toast.makeText(mContext, response.msg, Toast.LENGTH_SHORT).show();
                            }
                            // Runs after any non-null response, so the fragment reloads whether or
                            // not the grab succeeded.
                            fragment.refresh();
                        }
                    }

                    @Override
                    public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {
                        // On a transport failure, a fixed timeout message is shown and the
                        // fragment is not refreshed.
                        Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onRequestCancelled() {

                    }
                });
            }
        });


        return convertView;
    }

    /**
     * Builds a popup from R.layout.toast through MyPopupwindow and puts the message in tv_context.
     * Tapping the confirm button or anywhere on the popup's root view dismisses it.
     */
    private void toast(String msg) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.toast, null, true);
        final PopupWindow myPopupwindow = new MyPopupwindow(vg).getInstance();


        TextView tv_context= (TextView) vg.findViewById(R.id.tv_context);
        tv_context.setText(msg);

        Button bt_yes= (Button) vg.findViewById(R.id.bt_yes);
        bt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupwindow.dismiss();
            }
        });

        vg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupwindow.dismiss();
            }
        });
    }

    private class ViewHolder {
        private RoundedImageView mImgUser;
        private TextView mTxtUser;
        private TextView mTxtAddress;
        private TextView mgoodid;
        private TextView mremarks;
        private TextView mTxtTime;
        private TextView mTxtType;
        private TextView mTxtCost;
        private TextView mTxtTotal;
        private Button mBtnDial;
        private TextView time;

        public TextView tv_type;
        public TextView tv_date;

        public TextView tv_first_time_name;

        public LinearLayout ly_after_service_time;
        public TextView tv_after_service_time;

        public LinearLayout ly_show_package;
        public TextView tv_package_time;
        public TextView tv_more_service;
        public ImageView iv_icon;
        public TextView tv_service_name;
        public TextView tv_price;

    }
}
