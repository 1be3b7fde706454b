/*
 * A TextView that plays audio from a URL and animates its left icon. startMediaPlayer releases any
 * earlier player, prepares the URL synchronously, starts it and runs a two-minute countdown that
 * cycles three icons. When playback completes, the animation and the player both stop, the icon
 * resets and the listener is called. setUrl must be called before startMediaPlayer.
 */
package com.zennevo.columbusserver.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zennevo.columbusserver.R;

import java.io.IOException;

/** 
 * Audio message view that plays a URL and animates its left-side icon while playing.
 */
public class PlayerLeftView extends TextView {

	CountDownTimer mCountdownTimer = null;
	private String surl;// 文件路径
	private MediaPlayer mMediaPlayer = null;
	CompleterLeftLisenter lisenter = null;

	
	public PlayerLeftView(Context context) {
		super(context);
	}
	
	public PlayerLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerLeftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void defaultDrawables() {
		super.setCompoundDrawablesWithIntrinsicBounds(R.drawable.audio_left_0, 0, 0, 0);
	}
	
	public void setUrl(String url) {
		this.surl = url;
	}
	
	private void startToUI() {
		// The timer is built once and reused, and calling start again restarts it from the full
		// two minutes.
		if (mCountdownTimer == null) {
			mCountdownTimer = new CountDownTimer(120000, 500) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					// For example, 119500 ms left gives a count of 239, so mod 2 shows icon 1;
					// 119000 gives 238 and icon 2, then icon 3. The icons cycle every 1.5 s.
					int count = (int) (millisUntilFinished / 500);
					int mod = count % 3;
					if (mod == 2) 
						setCompoundDrawablesWithIntrinsicBounds(R.drawable.audio_left_1, 0, 0, 0);
					else if (mod == 1) 
						setCompoundDrawablesWithIntrinsicBounds(R.drawable.audio_left_2, 0, 0, 0);
					else if (mod == 0) 
						setCompoundDrawablesWithIntrinsicBounds(R.drawable.audio_left_3, 0, 0, 0);
				}
				
				@Override
				public void onFinish() {
					setCompoundDrawablesWithIntrinsicBounds(R.drawable.audio_left_0, 0, 0, 0);
				}
			};
		}
		mCountdownTimer.start();
	}
	
	private void stopToUI(){
		if (mCountdownTimer == null) {
			return;
		}
		mCountdownTimer.cancel();
		// cancel does not call onFinish, so it is called directly to reset the icon.
		mCountdownTimer.onFinish();
	}
	
	
	public void startMediaPlayer() {
		// A new player is created on every call; an earlier one is released first.
		stopPlayer();
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(surl);
		} catch (IllegalArgumentException | IllegalStateException | IOException e1) {
			// A bad source releases the player and returns before the animation starts, and the
			// listener is not called.
			stopPlayer();
			return;
		} 
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The icon is reset and the player released before the listener runs, so the
				// listener sees an idle view.
				stopToUI();
				stopMediaPlayer();
				if (lisenter != null) {
					lisenter.onCompletion(PlayerLeftView.this);
				}
			}
		});
		try {
			// prepare blocks the calling thread until the source is ready, which for a network URL
			// includes loading it.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		startToUI();
	}

	
	public void stopMediaPlayer(){
		stopPlayer();
		stopToUI();
	}
	
	public void stopPlayer() {
		// Released whether it is playing, paused or already completed.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		// Set to null so that later calls see that no player exists.
		mMediaPlayer = null;
	}
	
	public void setCompleterLisenter(CompleterLeftLisenter lis){
		this.lisenter = lis;
	}
	public interface CompleterLeftLisenter{
		public void onCompletion(PlayerLeftView v);
	}
}
