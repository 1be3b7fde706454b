package com.zennevo.columbusserver.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zennevo.columbusserver.R;

import java.io.IOException;

public class PlayerRightView extends TextView {

	CountDownTimer mCountdownTimer = null;
	private MediaPlayer mMediaPlayer = null;
	private String surl;
	CompleterRightLisenter lisenter = null;

	public PlayerRightView(Context context) {
		super(context);
	}

	public PlayerRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerRightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void defaultDrawables() {
		super.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.audio_play_2, 0);
	}

	public void setUrl(String url) {
		surl = url;
	}

	// Cycles the play icon every 500 ms for up to 120 s while audio plays
	private void startToUI() {
		// The timer is built once and reused, so later plays only restart it.
		if (null == mCountdownTimer)
			mCountdownTimer = new CountDownTimer(120000, 500) {

				@Override
				public void onTick(long millisUntilFinished) {

					// n counts the 500 ms ticks left and j cycles 2, 1, 0, so the icon steps
					// through three frames. For example, 119500 ms left gives n = 239 and j = 2,
					// which shows audio_play_3.
					int n = (int) (millisUntilFinished / 500);
					int j = n % 3;

					if (j == 2)
						setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.audio_play_3, 0);
					else if (j == 1)
						setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.audio_play_4, 0);
					else if (j == 0)
						setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.audio_play_1, 0);
				}

				@Override
				public void onFinish() {
					setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.audio_play_2, 0);
				}
			};
		mCountdownTimer.start();
	}

	/**
	 * cancel() does not call onFinish(), so onFinish() is called by hand to put the idle
	 * audio_play_2 icon back.
	 */
	private void stopToUI() {
		if (mCountdownTimer == null) {
			return;
		}
		mCountdownTimer.cancel();
		mCountdownTimer.onFinish();
	}

	public void startMediaPlayer() {
		// A new MediaPlayer is made on every call, after the earlier one is released, and surl
		// must be set with setUrl() first.
		stopPlayer();
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(surl);
		} catch (IllegalArgumentException e) {
			// If the data source is rejected, the player is released and the method returns
			// before the animation starts, so the icon stays as it was.
			stopPlayer();
			return;
		} catch (IllegalStateException e) {
			stopPlayer();
			return;
		} catch (IOException e) {
			stopPlayer();
			return;
		}
		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// The icon animation is stopped before the listener is told, so the
						// listener sees the idle icon.
						stopToUI();
						stopMediaPlayer();
						if (lisenter != null)
							lisenter.onCompletion(PlayerRightView.this);
					}
				});
		try {
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		startToUI();
	}

	public void stopMediaPlayer() {
		stopPlayer();
		stopToUI();
	}

	public void stopPlayer() {
		// Released whether it is playing, paused or already completed, then cleared.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
	}

	public void setCompleterLisenter(CompleterRightLisenter lis) {
		lisenter = lis;
	}

	/**
	 * 播放完成监听
	 */
	public interface CompleterRightLisenter {
		public void onCompletion(PlayerRightView view);
	}

}
