/*
 * Plays the video named by the "video_url" intent extra full screen, with its own controller bar:
 * a seek bar, position and duration text, pause, and 5-second back and forward buttons. onCreate
 * shows the loading dialog and wires the views. Each onStart hands the URI to the VideoView, and
 * onPrepared then dismisses the dialog, sets the duration and, unless the pause button is
 * selected, starts playback, the one-second tick and the auto-hide. Most of the code shares
 * pausedPosition in milliseconds: the tick advances it, seeking and skipping set it, onPause saves
 * it and onResume seeks back to it.
 */
package com.example.sglm.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.sglm.R;

import org.selrivo.BaseActivity;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set again on every onStart, so the player prepares afresh after onPause has stopped
	 * playback.
	 */
	private Uri uri = null;
	
	private String url = "";
	private String title = "";
	/**
	 * Starts at -1. The tick adds 1000 to it, rather than reading the player.
	 */
	private int pausedPosition = -1;
	
	/**
	 * True from a start until pause or completion. The skip buttons act only while it is true, and
	 * onPause stops playback only when it is true.
	 */
	private boolean playing = false;
	/**
	 * Acquired in initView and released in onDestroy.
	 */
	private PowerManager.WakeLock wake;
	
	private FrameLayout flVideo;
	private VideoView video;
	private LinearLayout llController;
	private TextView tvPosition, tvDuration;
	private SeekBar seekBar;
	private ImageView btPrevious, btPause, btNext;
	
	 /**
	  * Message 0 is a one-second tick that moves the seek bar and position text, then posts itself
	  * again; onPause stops it, and onDestroy drops it with the handler's callbacks. Message 1 hides the
	  * controller bar.
	  */
	 private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The bar and text show pausedPosition, which this tick then advances; for example
				// 4000 shows 00:04 and becomes 5000 for the next tick.
				seekBar.setProgress(pausedPosition);
				int[] time = getMinuteAndSecond(pausedPosition);
				tvPosition.setText(String.format("%02d:%02d", time[0], time[1]));
				pausedPosition += 1000;
				handler.sendEmptyMessageDelayed(0, 1000);
				break;
			case 1:
				llController.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		
		// Stays up until onPrepared or onError dismisses it.
		dialog.show();
		Intent intent = getIntent();
		url = intent.getStringExtra("video_url");
		title = intent.getStringExtra("video_title");
		uri = Uri.parse(url);
		
		// Must run before bindListener, which uses the view fields that initView assigns.
		initView();
		bindListener();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onPrepared runs again after each load, which resets the duration and seek-bar maximum.
		video.setVideoURI(uri);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A value of -1 means there is no position to restore; it holds only until the first onPause.
		if (pausedPosition >= 0) {
			video.seekTo(pausedPosition);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Both branches save the real player position. Only while playing are the tick stopped and
		// the player released.
		if (playing) {
			pausedPosition = video.getCurrentPosition();
			handler.removeMessages(0);
			video.stopPlayback();
		} else {
			pausedPosition = video.getCurrentPosition();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		wake.release();
		if (handler != null) {
			// Drops any pending tick or hide message, so neither runs after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * 初始化
	 */
	private void initView() {
		// 隐藏状态栏
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		// 屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 唤醒锁
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wake = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "news");
		// Held for the activity's lifetime, until onDestroy releases it.
		wake.acquire();
		
		flVideo = (FrameLayout) findViewById(R.id.fl_video_play_content);
		video = (VideoView) findViewById(R.id.cvv_video_player);
		llController = (LinearLayout) findViewById(R.id.ll_video_play_controller);
		tvPosition = (TextView) findViewById(R.id.tv_video_play_position);
		tvDuration = (TextView) findViewById(R.id.tv_video_play_duration);
		seekBar = (SeekBar) findViewById(R.id.sk_video_play);
		btPrevious = (ImageView) findViewById(R.id.ibt_video_play_previous);
		btPause = (ImageView) findViewById(R.id.ibt_video_play_pause);
		btNext = (ImageView) findViewById(R.id.ibt_video_play_next);
	}
	
	private void bindListener() {
		flVideo.setOnClickListener(this);
		btNext.setOnClickListener(this);
		btPrevious.setOnClickListener(this);
		btPause.setOnClickListener(this);
		// 进度条拖动监听	
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int[] time = getMinuteAndSecond(progress);
				tvPosition.setText(String.format("%02d:%02d", time[0], time[1]));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Playback pauses during the drag; onStopTrackingTouch resumes it at the drop
				// point.
				video.pause();
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The drop point becomes pausedPosition, so the tick continues counting from
				// there.
				pausedPosition = seekBar.getProgress();
				video.seekTo(pausedPosition);
				video.start();
			}
		});
		// 播放错误监听
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				dialog.dismiss();
				toast("视频加载失败");
				// Returning true marks the error as handled by this listener.
				return true;
			}
		});
		// 播放结束监听
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds to 0 and marks the pause button selected, so a later onPrepared leaves
				// the video paused. It also clears the tick and any pending hide.
				if (playing) {
					playing = false;
					video.seekTo(0);
					pausedPosition = 0;
					seekBar.setProgress(0);
					btPause.setSelected(true);
					handler.removeCallbacksAndMessages(null);
				}
			}
		});
		// 视频资源准备的监听
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				dialog.dismiss();
				int duration = video.getDuration();
				int[] time = getMinuteAndSecond(duration);
				tvDuration.setText(String.format("%02d:%02d", time[0], time[1]));
				// The maximum is the duration in milliseconds, so seek-bar progress maps
				// one-to-one onto the positions passed to seekTo.
				seekBar.setMax(duration);
				// A video the user paused stays paused when it is reloaded on return.
				if (btPause.isSelected()) return;
				video.start();
				playing = true;
				handler.sendEmptyMessage(0);
				// The tick starts at once, and the controller hides after three seconds.
				handler.sendEmptyMessageDelayed(1, 3000);
			}
		});
	}
	
	/**
	 * Integer division of milliseconds: 125500 gives 125 seconds, so {2, 5}, shown as 02:05.
	 * Minutes are not capped, so 3725000 gives {62, 5}.
	 */
	private int[] getMinuteAndSecond(int duration) {
		int[] time = new int[] { duration / 1000 / 60, duration / 1000 % 60 };
		return time;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false without calling super; only a back key-down does anything, and
		// that is to finish.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_video_play_content:
			llController.setVisibility(View.VISIBLE);
			// A tap on the video shows the bar and queues message 1 to hide it after ten seconds.
			handler.sendEmptyMessageDelayed(1, 10000);
			break;
		case R.id.ibt_video_play_previous:
			if (playing) {
				// Steps back 5 seconds, stopping at 0: 3200 goes to 0 and 12000 to 7000.
				if (pausedPosition < 5000) {
					pausedPosition = 0;
				} else {
					pausedPosition = pausedPosition - 5000;
				}
				video.seekTo(pausedPosition);
				video.start();
			}
			break;
		case R.id.ibt_video_play_pause:
			if (playing) {
				video.pause();
				playing = false;
				// Clears both the tick and any pending hide, so the bar stays as it is while
				// paused.
				handler.removeCallbacksAndMessages(null);
				btPause.setSelected(true);
			} else {
				video.start();
				playing = true;
				// Resuming restarts the tick from the current pausedPosition but queues no hide.
				handler.sendEmptyMessage(0);
				btPause.setSelected(false);
			}
			break;
		case R.id.ibt_video_play_next:
			if (playing) {
				// Steps forward 5 seconds, for example 7000 to 12000; no check against the
				// duration is made here.
				pausedPosition = pausedPosition + 5000;
				video.seekTo(pausedPosition);
				video.start();
			}
			break;
		default:
			break;
		}
	}
	
}
