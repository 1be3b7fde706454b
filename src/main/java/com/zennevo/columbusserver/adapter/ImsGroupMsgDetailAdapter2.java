package com.zennevo.columbusserver.adapter;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.ImGroupResponse;
import com.zennevo.columbusserver.ui.PhotoViewActivity;
import com.zennevo.columbusserver.ui.SmallClass_ContextActivity;
import com.zennevo.columbusserver.utils.DateFormatUtils;
import com.zennevo.columbusserver.view.CircularImageView;

import java.io.IOException;
import java.util.List;

/**
 * Same behaviour as the first group adapter, but bound to a different host activity. Own messages
 * go right, others go left, and one shared MediaPlayer plays voice messages.
 */
public class ImsGroupMsgDetailAdapter2 extends BaseAdapter {


    private List<ImGroupResponse.GroupMsgBean> mThemeItemBean;
    private LayoutInflater mInflater;
    private SmallClass_ContextActivity mContext;
    /**
     * Sender id drawn on the right side. play() compares it to pick which icon to reset.
     */
    private Integer rightcustomerid;
    private String name;
    private MediaPlayer mediaPlayer;
    /**
     * Playback toggle: true from prepareAsync() until a second tap or completion.
     */
    private boolean playState = false;
    public ImsGroupMsgDetailAdapter2(SmallClass_ContextActivity context, Integer customerid) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        rightcustomerid=customerid;
    }

    /**
     * Stored by reference. Call notifyDataSetChanged() after changes.
     */
    public void setThemeItemList(List<ImGroupResponse.GroupMsgBean> list) {
        this.mThemeItemBean = list;
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        // An unset list yields zero rows.
        return mThemeItemBean == null ? 0 : mThemeItemBean.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        return mThemeItemBean == null ? null : mThemeItemBean.get( position );
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The row id equals the position, so it is not stable when the list changes.
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the XML file.
     * <p/>
     * You can also xml a suitable View based on its viewtype, which can be retrieved
     * with {@link #getItemViewType(int)}.
     * <p/>
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param recycled A view that we can recycle if we like. This view was originally returned
     *                    by this method, but it is passed back to us for reuse.  This could have been scrapped
     *                    by the adapter so check before reusing!  This may be null, in which case you must
     *                    inflate or otherwise create a View.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(final int position, View recycled, ViewGroup parent) {
        View convertView = recycled;
        final ViewHolder holder;
        // A new row is inflated and its children are cached in a ViewHolder. A recycled row reuses
        // the holder from its tag.
        if (convertView == null) {

            convertView = mInflater.inflate( R.layout.item_msg_detail2, null );
            holder = new ViewHolder();
            holder.tv_date = (TextView) convertView.findViewById( R.id.tv_date );
            holder.iv_right_header = (CircularImageView) convertView.findViewById( R.id.iv_right_header );
            holder.ll_right = (LinearLayout) convertView.findViewById( R.id.ll_right );
            holder.tv_right_content = (TextView) convertView.findViewById( R.id.tv_right_content );
            holder.iv_left_header = (CircularImageView) convertView.findViewById( R.id.iv_left_header );
            holder.ll_left = (LinearLayout) convertView.findViewById( R.id.ll_left );
            holder.tv_left_content = (TextView) convertView.findViewById( R.id.tv_left_content );
            holder.ly_right_picture = (LinearLayout) convertView.findViewById( R.id.ly_right_picture );
            holder.ly_left_picture = (LinearLayout) convertView.findViewById( R.id.ly_lift_picture );
            holder.IV_right_content = (ImageView) convertView.findViewById( R.id.IV_right_content );
            holder.IV_left_content = (ImageView) convertView.findViewById( R.id.IV_lift_content );
            holder.tv_right_Voice = (TextView) convertView.findViewById( R.id.tv_right_Voice );
            holder.tv_left_Voice = (TextView) convertView.findViewById( R.id.tv_left_Voice );
            holder.system_context= (LinearLayout) convertView.findViewById(R.id.system_context);


            convertView.setTag( holder );
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // All view state is rewritten on each bind, because recycled rows keep the previous
        // message's visibilities and text.
        final   ImGroupResponse.GroupMsgBean bean = mThemeItemBean.get( position );
        String strTime = DateFormatUtils.getDateStringWithT( bean.messageTime );
        holder.tv_date.setText( DateFormatUtils.getDate( strTime ) );

        // Own messages go right. The left side and the system panel are hidden so a reused row
        // shows one side only.
        if (bean.fromId==rightcustomerid){
            holder.ll_left.setVisibility(View.GONE);
            holder.ll_right.setVisibility(View.VISIBLE);
            holder.system_context.setVisibility(View.GONE);
            // Types: 0 text, 1 picture, 2 voice. Other values leave the inner views as the
            // recycled row had them.
            if (bean.messageType==0){//文本
                holder.tv_right_content.setVisibility(View.VISIBLE);
                holder.ly_right_picture.setVisibility(View.GONE);
                holder.tv_right_Voice.setVisibility(View.GONE);
                holder.IV_right_content.setVisibility(View.GONE);
                if(bean.messageContent!=null){
                    holder.tv_right_content.setText(bean.messageContent.text);
                }else{
                    // Cleared explicitly so a reused row drops the earlier text.
                    holder.tv_right_content.setText("");
                }

            }else if (bean.messageType==1){//图片
                holder.tv_right_content.setVisibility(View.GONE);
                holder.ly_right_picture.setVisibility(View.VISIBLE);
                holder.tv_right_Voice.setVisibility(View.GONE);
                holder.IV_right_content.setVisibility(View.VISIBLE);
                if(bean.messageContent!=null){
                    // A non-empty full URL gates loading, but the thumbnail is what is shown in
                    // the row.
                    if (bean.messageContent.url!=null&&!bean.messageContent.url.equals("")){
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.init( ImageLoaderConfiguration.createDefault(mContext) );
                        imageLoader.displayImage( bean.messageContent.thumbnail, holder.IV_right_content );
                    }


                }
            }else if (bean.messageType==2){//声音
                holder.tv_right_content.setVisibility(View.GONE);
                holder.ly_right_picture.setVisibility(View.VISIBLE);
                holder.tv_right_Voice.setVisibility(View.VISIBLE);
                holder.IV_right_content.setVisibility(View.VISIBLE);
                // Displayed as duration plus a quote mark, for example 12 becomes 12".
                holder.tv_right_Voice.setText(bean.messageContent.duration+"\"");
                // Idle icon. The playing icon is applied only in the click handler.
                holder.IV_right_content.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_right_0));
            }



            // The portrait is loaded for every message type on this side, after reinitialising the
            // loader with its default configuration.
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init( ImageLoaderConfiguration.createDefault(mContext) );
            imageLoader.displayImage( bean.fromPortraitUrl, holder.iv_right_header );




        }else{
            holder.ll_right.setVisibility(View.GONE);
            holder.ll_left.setVisibility(View.VISIBLE);
            holder.system_context.setVisibility(View.GONE);

            if (bean.messageType==0) {//文本
                holder.tv_left_content.setVisibility(View.VISIBLE);
                holder.ly_left_picture.setVisibility(View.GONE);
                holder.tv_left_Voice.setVisibility(View.GONE);
                holder.IV_left_content.setVisibility(View.GONE);
                // With no content, the text is cleared, as on the right side.
                holder.tv_left_content.setText(bean.messageContent!=null?bean.messageContent.text:"");

            } else if (bean.messageType == 1) {//图片
                holder.tv_left_content.setVisibility(View.GONE);
                holder.ly_left_picture.setVisibility(View.VISIBLE);
                holder.tv_left_Voice.setVisibility(View.GONE);
                holder.IV_left_content.setVisibility(View.VISIBLE);

                    // Same gate as the right side: a URL is required, then the thumbnail is
                    // displayed.
                    if(bean.messageContent!=null&&bean.messageContent.url!=null&&!bean.messageContent.url.equals("")){
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.init( ImageLoaderConfiguration.createDefault(mContext) );
                        imageLoader.displayImage( bean.messageContent.thumbnail, holder.IV_left_content );
                    }


            } else if (bean.messageType == 2) {//声音
                holder.tv_left_content.setVisibility(View.GONE);
                holder.ly_left_picture.setVisibility(View.VISIBLE);
                holder.tv_left_Voice.setVisibility(View.VISIBLE);
                holder.IV_left_content.setVisibility(View.VISIBLE);
                holder.tv_left_Voice.setText(bean.messageContent.duration+"\"");
                holder.IV_left_content.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_left_0));
            }

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init( ImageLoaderConfiguration.createDefault(mContext) );
            imageLoader.displayImage(bean.fromPortraitUrl, holder.iv_left_header );
        }
        holder.iv_left_header.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        } );
        // This listener replaces the one set just above, since a view keeps only its last click
        // listener. Tapping the left portrait sends the sender's name to the activity.
        holder.iv_left_header.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.appendMention(bean.fromName);
            }
        } );

        // A fresh listener per bind captures the current message and this row's two content image
        // views.
        convertView.setOnClickListener(new RowClickListener( bean, holder.IV_left_content,holder.IV_right_content) );
        return convertView;


    }
    /**
     * Per-row cache of child views, stored as the row's tag.
     */
    class ViewHolder {
        TextView tv_date;
        CircularImageView iv_right_header;
        LinearLayout ll_right;
        TextView tv_right_content;
        CircularImageView iv_left_header;
        LinearLayout ll_left;
        TextView tv_left_content;
        LinearLayout ly_right_picture;
        LinearLayout ly_left_picture;
        ImageView IV_right_content;
        ImageView IV_left_content;
        TextView tv_right_Voice;
        TextView tv_left_Voice;
        public LinearLayout system_context;
        public TextView tv_pay;
        public TextView tv_des;


    }
    /**
     * Row click: a picture opens the image viewer, and a voice message toggles playback.
     */
    class RowClickListener implements View.OnClickListener{
        private ImGroupResponse.GroupMsgBean bean;
        private ImageView right,left;

        public RowClickListener(ImGroupResponse.GroupMsgBean bean, ImageView left,ImageView right) {

            this.bean = bean;
            this.left=left;
            this.right=right;
        }

        @Override
        public void onClick(View v) {
            if (bean.messageType==1){//图片
                // Passes both the full image URL and the thumbnail URL to the viewer.
                Intent i = new Intent( mContext, PhotoViewActivity.class );
                i.putExtra( "url", bean.messageContent.url );
                i.putExtra("url_small",bean.messageContent.thumbnail);
                mContext.startActivity( i );
            }else if (bean.messageType==2){

                // Show the playing icon on the tapped row's side before play() toggles. A stop
                // resets it right away.
                if (bean.fromId==rightcustomerid){
                    right.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_right_r));
                }else{
                    left.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_left_r));
                }


                play(bean.messageContent.url,left,right,bean.fromId);
            }
        }
    }
    /**
     * Toggles one shared player. When idle, it creates, prepares and starts a player for path.
     * Otherwise it stops and restores the idle icon on the row tapped now.
     */
    private void play(String path, final ImageView left, final ImageView right, final int who){
        if(playState==false)
        {
            // The player of the previous voice message is released before a new one is made.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                // prepareAsync() keeps the UI thread free; playback starts once the source is
                // ready, unless a second tap has stopped it meanwhile.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (playState) {
                            mp.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
                playState=true;
                // Natural completion clears the flag and restores the idle icon for the sender's
                // side.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if(playState==true){
                            playState=false;
                            if (who==rightcustomerid){
                                right.setImageResource(R.drawable.audio_right_0);
                            }else{
                                left.setImageResource(R.drawable.audio_left_0);
                            }

                        }

                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        else
        {
            // playState is reset in both branches, so the next tap always starts new playback.
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
                playState=false;
            }
            else
            {
                playState=false;
            }


            if (who==rightcustomerid){
                right.setImageResource(R.drawable.audio_right_0);
            }else{
                left.setImageResource(R.drawable.audio_left_0);
            }
        }

    }
         /**
          * False until a player has been created.
          */
         public boolean isPlaying(){
             return mediaPlayer!=null?mediaPlayer.isPlaying():false;
         }
       /**
        * Stops the current player. It is for use only after a voice message has been played.
        */
       public void stop(){
           mediaPlayer.stop();
       }
}
