/*
 * Backs a chat-style message list in which each MsgDetailData is drawn as a customer bubble or a
 * columbus bubble, chosen by its who field, and shows text, an image, a voice clip or a record
 * description according to detailtype. Older pages go in at the head through addListData and new
 * replies at the tail through addReplyData, and both refresh the list. getView gives every row a
 * RowClickListener, which opens a photo viewer, toggles voice playback, or fetches a record
 * through getMyRecord and opens a matching screen. All rows share playingPlayerLeftView and
 * playingPlayerRightView, which remember one playing voice view per side.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.MsgRecordInfo;
import com.zennevo.columbusserver.bean.response.MsgDetailResult;
import com.zennevo.columbusserver.bean.response.MsgDetailResult.MsgDetailData;
import com.zennevo.columbusserver.bean.response.MyRecordResponse;
import com.zennevo.columbusserver.task.BaseRequestCallBack2;
import com.zennevo.columbusserver.task.ImageTaskManager;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.ui.ListActivity2;
import com.zennevo.columbusserver.ui.PhotoViewActivity;
import com.zennevo.columbusserver.ui.QingTiJianDataInfoActivity2;
import com.zennevo.columbusserver.ui.RecordContextActivity2;
import com.zennevo.columbusserver.utils.DateFormatUtils;
import com.zennevo.columbusserver.utils.GsonUtils;
import com.zennevo.columbusserver.utils.VellanexUtils;
import com.zennevo.columbusserver.view.PlayerLeftView;
import com.zennevo.columbusserver.view.PlayerRightView;

import java.util.ArrayList;

public class MsgDetailAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Icon URL for customer rows; getView passes it to displayIcon on every customer bind, even
     * when empty, along with the default drawable.
     */
    private String mCustomerPhoto;
    /**
     * Icon URL for columbus rows; getView loads it only when it is non-empty.
     */
    private String mColumbusPhoto;

    @SuppressWarnings("deprecation")
    public MsgDetailAdapter(Context context, String customerPhoto,
                            String columbusPhoto) {
        super();
        mContext = context;
        mCustomerPhoto = customerPhoto;
        mColumbusPhoto = columbusPhoto;
    }

    /**
     * Messages in display order, oldest first; it is initialised here and never reassigned, so the
     * null checks below always pass.
     */
    private ArrayList<MsgDetailData> resultList = new ArrayList<MsgDetailData>();

    /**
     * 将较早的消息数据插入到列表头部
     */
    public void addListData(ArrayList<MsgDetailData> data) {
        if (resultList != null) {
            // Inserting at index 0 keeps the page's own order ahead of the current rows, e.g.
            // current [c, d] plus page [a, b] gives [a, b, c, d].
            resultList.addAll(0, data);
            notifyDataSetChanged();
        }
    }

    public void addReplyData(MsgDetailData data) {
        if (resultList != null) {
            resultList.add(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 清空
     */
    public void clearList() {
        // Unlike the add methods this does not notify, so the list redraws only on the next add or
        // an explicit notifyDataSetChanged.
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
        // Ids are plain positions, so every id shifts when addListData prepends older messages.
        return position;
    }

    /**
     * These two types must be the only values getItemViewType returns, and ITEM_MAX_COUNT must
     * equal their number, or ListView recycling breaks.
     */
    private static final int ITEM_TYPE_CUSTOMER = 0;
    private static final int ITEM_TYPE_COLUMBUS = 1;
    private static final int ITEM_MAX_COUNT = 2;

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        MsgDetailResult.MsgDetailData resultData = resultList.get(position);
        // A who of 2 selects the columbus type; any other value, 1 included, falls to the customer
        // type.
        long who = resultData.who;
        if (who == 2) {
            type = ITEM_TYPE_COLUMBUS;
        } else {
            type = ITEM_TYPE_CUSTOMER;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_MAX_COUNT;
    }

    /**
     * With every row disabled the ListView fires no item clicks or selection, so taps reach only
     * the per-row OnClickListener set in getView.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int pos) {
        return false;
    }

    /**
     * Bound to one message and to both player views of the row's holder; onClick uses only the
     * player on the message's side, picked by who.
     */
    class RowClickListener implements View.OnClickListener {

        private MsgDetailData bean;
        private PlayerLeftView leftplayer;
        private PlayerRightView rightplayer;

        public RowClickListener(MsgDetailData bean, PlayerLeftView leftlayer,
                          PlayerRightView rightlayer) {
            this.bean = bean;
            this.leftplayer = leftlayer;
            this.rightplayer = rightlayer;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            // For an image, "url" carries the full picture and "url_small" carries the content,
            // which getView also shows as the thumbnail.
            if (bean.detailtype == 1) {
                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                intent.putExtra("url", bean.url);
                intent.putExtra("url_small", bean.content);
                mContext.startActivity(intent);
            } else if (bean.detailtype == 2) {
                if (bean.who == 1) {
                    // Voice taps toggle playback: with nothing playing this view starts and is
                    // remembered; tapping the playing view stops it and clears the reference;
                    // tapping another view stops the old one, starts the new one and remembers it.
                    PlayerLeftView playerView = leftplayer;
                    if (playingPlayerLeftView == null) {
                        // The completion listener is attached only when nothing on this side was
                        // playing; when the clip ends it clears the reference, so the next tap
                        // starts fresh.
                        PlayerLeftView.CompleterLeftLisenter lisenter = new PlayerLeftView.CompleterLeftLisenter() {

                            @Override
                            public void onCompletion(PlayerLeftView player) {
                                playingPlayerLeftView = null;
                            }
                        };
                        playerView.setCompleterLisenter(lisenter);
                        playerView.startMediaPlayer();
                        playingPlayerLeftView = playerView;
                    } else {
                        if (playingPlayerLeftView.equals(playerView)) {
                            playingPlayerLeftView.stopMediaPlayer();
                            playingPlayerLeftView = null;
                        } else {
                            playingPlayerLeftView.stopMediaPlayer();
                            playerView.startMediaPlayer();
                            playingPlayerLeftView = playerView;
                        }
                    }

                } else if (bean.who == 2) {
                    PlayerRightView playerView = rightplayer;
                    if (playingPlayerRightView == null) {
                        PlayerRightView.CompleterRightLisenter lisenter = new PlayerRightView.CompleterRightLisenter() {

                            @Override
                            public void onCompletion(PlayerRightView player) {
                                playingPlayerRightView = null;
                            }
                        };
                        playerView.setCompleterLisenter(lisenter);
                        playerView.startMediaPlayer();
                        playingPlayerRightView = playerView;
                    } else {
                        if (playingPlayerRightView.equals(playerView)) {
                            playingPlayerRightView.stopMediaPlayer();
                            playingPlayerRightView = null;
                        } else {
                            playingPlayerRightView.stopMediaPlayer();
                            playerView.startMediaPlayer();
                            playingPlayerRightView = playerView;
                        }
                    }
                }

            } else if (bean.detailtype ==6) {
                // Content that is not record JSON (empty, or not JSON at all) opens nothing.
                MsgRecordInfo recordInfo = null;
                try {
                    recordInfo = GsonUtils.parseJsonString(
                            bean.content, MsgRecordInfo.class);
                } catch (Exception e) {
                }
                if (recordInfo != null) {
                    // The record is opened only after the server lookup in getMyRecord succeeds.
                    getMyRecord(recordInfo);
                }
            }

        }
    }

    /**
     * Shared across all rows and all listeners; each reference is null when nothing on that side
     * is playing.
     */
    private PlayerLeftView playingPlayerLeftView;
    private PlayerRightView playingPlayerRightView;

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Both bubble layouts are looked up once per inflated view and cached in the tag; recycled
        // views reuse the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_msg_detail, null);

            // customer view
            holder.ll_costomer = (LinearLayout) convertView
                    .findViewById(R.id.ll_customer);
            holder.customertxtTime = (TextView) holder.ll_costomer
                    .findViewById(R.id.msg_detail_customer_txt_time);
            holder.customermImgUser = (RoundedImageView) holder.ll_costomer
                    .findViewById(R.id.msg_detail_customer_img_user);
            holder.customertxtContent = (TextView) holder.ll_costomer
                    .findViewById(R.id.msg_detail_customer_txt_content);
            holder.msg_detail_customer_image = (ImageView) holder.ll_costomer
                    .findViewById(R.id.msg_detail_customer_image);
            holder.msg_detail_customer_player = (PlayerLeftView) holder.ll_costomer
                    .findViewById(R.id.msg_detail_customer_player);

            // columbus view
            holder.ll_columbus = (LinearLayout) convertView
                    .findViewById(R.id.ll_columbus);
            holder.columbustxtTime = (TextView) holder.ll_columbus
                    .findViewById(R.id.msg_detail_columbus_txt_time);
            holder.columbusmImgUser = (RoundedImageView) holder.ll_columbus
                    .findViewById(R.id.msg_detail_columbus_img_user);
            holder.columbustxtContent = (TextView) holder.ll_columbus
                    .findViewById(R.id.msg_detail_columbus_txt_content);
            holder.msg_detail_columbus_image = (ImageView) holder.ll_columbus
                    .findViewById(R.id.msg_detail_columbus_image);
            holder.msg_detail_columbus_player = (PlayerRightView) holder.ll_columbus
                    .findViewById(R.id.msg_detail_columbus_player);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind first hides the other side's bubble and all three content views of this side,
        // so a recycled row keeps none of the previous message's content; the detailtype branch
        // then shows exactly one of them.
        MsgDetailData resultData = resultList.get(position);
        if (resultData.who == 2) {// Columbus说话
            holder.ll_columbus.setVisibility(View.VISIBLE);
            holder.ll_costomer.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mColumbusPhoto)) {
                ImageTaskManager.displayIcon(mContext,
                        holder.columbusmImgUser, mColumbusPhoto,
                        R.drawable.icon_user_default);
            }
            String date = DateFormatUtils.getDate(resultData.addtime);
            holder.columbustxtTime.setText(date);
            holder.columbustxtContent.setVisibility(View.GONE);
            holder.msg_detail_columbus_image.setVisibility(View.GONE);
            holder.msg_detail_columbus_player.setVisibility(View.GONE);
            if (resultData.detailtype == 0) {// 文本内容
                holder.msg_detail_columbus_player.setVisibility(View.GONE);
                holder.msg_detail_columbus_image.setVisibility(View.GONE);
                holder.columbustxtContent.setVisibility(View.VISIBLE);
                holder.columbustxtContent.setText(VellanexUtils
                        .null2String(resultData.content));
            } else if (resultData.detailtype == 1) {// 图片内容
                // For an image or voice message with null content, all three content views stay
                // hidden and only the time and icon show.
                if (resultData.content != null) {
                    holder.msg_detail_columbus_player.setVisibility(View.GONE);
                    holder.columbustxtContent.setVisibility(View.GONE);
                    holder.msg_detail_columbus_image.setVisibility(View.VISIBLE);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader
                            .displayImage(resultData.content,
                                    holder.msg_detail_columbus_image);

                }
            } else if (resultData.detailtype == 2) {// 音频内容
                if (resultData.content != null) {
                    holder.columbustxtContent.setVisibility(View.GONE);
                    holder.msg_detail_columbus_image.setVisibility(View.GONE);
                    holder.msg_detail_columbus_player
                            .setVisibility(View.VISIBLE);

                    // The label is the duration followed by a double-quote mark and a full-width
                    // space; e.g. a duration of 12 gives 12" and that space, and the empty string
                    // forces string concatenation.
                    holder.msg_detail_columbus_player.setText(resultData.duration
                            + "" + "\"　");
                    holder.msg_detail_columbus_player
                            .setUrl(resultData.content);

                    holder.msg_detail_columbus_player.defaultDrawables();
                }
            }
        } else if (resultData.who == 1) {// Customer说话
            holder.ll_columbus.setVisibility(View.GONE);
            holder.ll_costomer.setVisibility(View.VISIBLE);
            // Called unconditionally, unlike the columbus icon, which is skipped when its URL is
            // empty.
            ImageTaskManager.displayIcon(mContext,
                    holder.customermImgUser, mCustomerPhoto,
                    R.drawable.icon_user_default);
            String date = DateFormatUtils.getDate(resultData.addtime);
            holder.customertxtTime.setText(date);
            holder.msg_detail_customer_player.setVisibility(View.GONE);
            holder.customertxtContent.setVisibility(View.GONE);
            holder.msg_detail_customer_image.setVisibility(View.GONE);
            if (resultData.detailtype == 0) {// 文本内容
                holder.msg_detail_customer_player.setVisibility(View.GONE);
                holder.msg_detail_customer_image.setVisibility(View.GONE);
                holder.customertxtContent.setVisibility(View.VISIBLE);
                holder.customertxtContent.setText(VellanexUtils
                        .null2String(resultData.content));
            } else if (resultData.detailtype == 1) {// 图片内容
                if (resultData.content != null) {
                    holder.msg_detail_customer_player.setVisibility(View.GONE);
                    holder.customertxtContent.setVisibility(View.GONE);
                    holder.msg_detail_customer_image.setVisibility(View.VISIBLE);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader
                            .displayImage(resultData.content,
                                    holder.msg_detail_customer_image);
                }
            } else if (resultData.detailtype == 2) {// 音频内容
                // Unlike the columbus voice branch, this one has no null check on content before
                // setUrl.
                holder.customertxtContent.setVisibility(View.GONE);
                holder.msg_detail_customer_image.setVisibility(View.GONE);
                holder.msg_detail_customer_player.setVisibility(View.VISIBLE);
                holder.msg_detail_customer_player.setText(resultData.duration
                        + "" + "\"　");
                holder.msg_detail_customer_player.setUrl(resultData.content);
                holder.msg_detail_customer_player.defaultDrawables();
                // Stores this row's customer player as the bubble's tag.
                holder.ll_costomer
                        .setTag(holder.msg_detail_customer_player);
            } else if (resultData.detailtype == 6) {// 记录
                holder.msg_detail_customer_player.setVisibility(View.GONE);
                holder.msg_detail_customer_image.setVisibility(View.GONE);
                holder.customertxtContent.setVisibility(View.VISIBLE);
                // Content is record JSON whose descript fills the text bubble; a parse exception,
                // or a null result reaching recordInfo.descript, is caught here, so binding
                // continues.
                try {
                    MsgRecordInfo recordInfo = GsonUtils.parseJsonString(
                            resultData.content, MsgRecordInfo.class);
                    holder.customertxtContent.setText(VellanexUtils
                            .null2String(recordInfo.descript));
                } catch (Exception e) {

                }

            }
        }
        // A new listener is made on every bind, so it always refers to the message now shown in
        // this recycled view.
        convertView.setOnClickListener(new RowClickListener(resultData,
                holder.msg_detail_customer_player,
                holder.msg_detail_columbus_player));

        return convertView;
    }

    /**
     * Looks up the record by appending its id to the service path, e.g. recordid 42 gives
     * GET_MY_RECORD + "/42", and opens a screen chosen by the response.
     */
    private void getMyRecord(final MsgRecordInfo mData) {
        String url = ServiceMap2.GET_MY_RECORD + "/" + mData.recordid;
        TaskManager.getInstance().startRequest(url, null,
                new BaseRequestCallBack2<MyRecordResponse>(mContext) {

                    @Override
                    public void onRequestSuccess(
                            final MyRecordResponse responseInfo) {
                        // A missing or non-"success" result shows the server message; a null
                        // response shows nothing.
                        if(responseInfo!=null&&"success".equals(responseInfo.result)){
                            MyRecordResponse.MyRecordData bean = responseInfo.data;

                            // Routing: datatype 2 opens RecordContextActivity2, datatype 1 opens
                            // ListActivity2, and otherwise type 3 opens
                            // QingTiJianDataInfoActivity2. Any other combination opens nothing.
                            // Each intent sends datatype 2, whatever bean.datatype was.
                            if(bean.datatype==2){
                                Intent intent = new Intent(mContext,
                                        RecordContextActivity2.class);
                                intent.putExtra("bean", bean);
                                intent.putExtra("title", bean.title);
                                intent.putExtra("datatype", 2);
                                intent.putExtra("type", bean.type);
                                mContext.startActivity(intent);
                            }else if(bean.datatype==1){
                                Intent intent = new Intent(mContext,
                                        ListActivity2.class);
                                intent.putExtra("bean", bean);
                                intent.putExtra("type", bean.type);
                                intent.putExtra("title", bean.title);
                                intent.putExtra("datatype", 2);
                                mContext.startActivity(intent);
                            } else if (bean.type==3) {
                                Intent intent = new Intent(mContext,
                                        QingTiJianDataInfoActivity2.class);
                                intent.putExtra("bean", bean);
                                intent.putExtra("title", bean.title);
                                intent.putExtra("datatype", 2);
                                mContext.startActivity(intent);
                            }
                        }else if (responseInfo!=null) {
                            Toast.makeText(mContext,responseInfo.msg,Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onRequestFailure(HttpException error, String msg) {
                    }
                }, 3);
    }

    /**
     * Holds the views of both bubbles, because every row inflates one layout that contains both
     * and getView toggles which one is visible.
     */
    class ViewHolder {

        public RoundedImageView customermImgUser;
        public TextView customertxtTime;
        public TextView customertxtContent;
        public RoundedImageView columbusmImgUser;
        public TextView columbustxtTime;
        public TextView columbustxtContent;
        public ImageView msg_detail_customer_image;
        public LinearLayout ll_columbus;
        public LinearLayout ll_costomer;
        public ImageView msg_detail_columbus_image;
        public PlayerRightView msg_detail_columbus_player;
        public PlayerLeftView msg_detail_customer_player;
    }
}
