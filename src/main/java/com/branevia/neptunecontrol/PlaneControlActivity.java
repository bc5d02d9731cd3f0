/*
 * Runs the main control screen: a cocos2d scene holding a ControlLayer in a GL surface, with an
 * inflated overlay of recording slots and a progress bar on top. Other code drives the screen
 * through the static controlHandler, whose codes show the emergency-stop alert, move or reset the
 * recording bar, set step 1 of the check, reapply orientation and reopen the check dialog.
 * DetectDialog runs a two-step check whose results live in Constants.step1_state and step2_state
 * (step 2 is media volume at its maximum). It reports to ControlLayer.channelChooseHandler with
 * arg1 5 when both pass, otherwise 6. The shared Constants.isSettingAction flag decides whether
 * lifecycle callbacks pause or resume Constants.track.
 */
package com.branevia.neptunecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.branevia.neptunecontrol.common.Constants;
import com.branevia.neptunecontrol.detect.HeadsetPlugReceiver;
import com.branevia.neptunecontrol.utils.CircleFlowIndicator;
import com.branevia.neptunecontrol.utils.ImageAdapter;
import com.branevia.neptunecontrol.utils.ViewFlow;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

public class PlaneControlActivity extends Activity {
	private AudioManager mAudioManager;
	private CCGLSurfaceView mGLSurfaceView;
	/**
	 * Set to the running activity in onCreate, so static code can reach it.
	 */
	public static PlaneControlActivity instance;
	private AlertDialog.Builder builder;

	/**
	 * Static so other classes can post to this screen; it is created in onCreate and set to null
	 * in onDestroy, so senders see null after teardown.
	 */
	public static Handler controlHandler;
	private KeyguardManager keyguardManager;

	// 检测耳机状态
	private HeadsetPlugReceiver headsetPlugReceiver;
	/**
	 * Handler codes that mark step 1 failed (4) or passed (5).
	 */
	private final int DETECTION_HEADSET_NOT = 4;
	private final int DETECTION_HEADSET = 5;
	/**
	 * Icons that live in DetectDialog's layout; they stay null until a dialog's onCreate runs, and
	 * each new DetectDialog re-binds them.
	 */
	private ImageView step1_state;
	private ImageView step2_state;
	RelativeLayout myRelativeLayout;
	/**
	 * The last alert shown by handler code 2 with arg1 0, kept so arg1 1 can dismiss it.
	 */
	private Dialog dialog;

	private int disWidth;
	private int disHeight;
	private float scaleX;
	private float scaleY;
	private DetectDialog detectDialog;
	private int maxVolume;
	private ProgressBar recordingProressBar;
	private ControlLayer controlLayer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Keeps the display awake for the whole time this screen is in front.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		
		setRequestedOrientation(Constants.reqOrientation);

		mGLSurfaceView = new CCGLSurfaceView(this);

		// The GL surface is the base view and the layout is added on top, so the overlay views can
		// only be found after addContentView.
		setContentView(mGLSurfaceView);
		// 录音栏: the recording slots and their progress bar lie over the scene.
		addContentView(getLayoutInflater().inflate(R.layout.home, null), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new ImageAdapter(this));
		viewFlow.setFlowIndicator((CircleFlowIndicator) findViewById(R.id.viewflowindic));
		recordingProressBar = (ProgressBar) findViewById(R.id.recordingProressBar);
		instance = this;

		this.disWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		this.disHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		// Scale against a 960 by 640 reference size; for example a 1920 by 1080 display gives
		// scaleX 2.0 and scaleY 1.6875.
		this.scaleX = (float) disWidth / 960;
		this.scaleY = (float) disHeight / 640;

		// The director must be attached to the surface before runWithScene starts the scene
		// holding the ControlLayer.
		CCDirector.sharedDirector().attachInView(mGLSurfaceView);
		CCDirector.sharedDirector().setLandscape(false);
		CCDirector.sharedDirector().setDisplayFPS(false);

		CCScene scene = CCScene.node();

		controlLayer = new ControlLayer(PlaneControlActivity.this);

		scene.addChild(controlLayer);

		CCDirector.sharedDirector().runWithScene(scene);

		// 注册耳机广播
		registerHeadsetPlugReceiver();

		controlHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 2: arg1 0 builds and shows the emergency-stop alert, and arg1 1 dismisses
				// the alert last shown, so an arg1 0 must come first because dialog is only set
				// there.
				case 2:
					if (msg.arg1 == 0) {						
						getAlertDialog();
					}
					if (msg.arg1 == 1) {
						dialog.dismiss();
					}

					break;
				case 3:
					// arg1 is the bar progress; at 3000 the bar is reset and hidden, Constants.progress
					// is zeroed and pending what==0 messages are dropped.
					recordingProressBar.setVisibility(View.VISIBLE);
					recordingProressBar.setProgress(msg.arg1);
					if (recordingProressBar.getProgress() == 3000) {
						controlHandler.removeMessages(0);
						recordingProressBar.setProgress(0);
						Constants.progress = 0;
						recordingProressBar.setVisibility(View.GONE);
					}
					break;
				// Acts only while a check dialog exists: shows the failed icon, marks step 1
				// failed, clears isPlay and pauses the track if it was playing.
				case DETECTION_HEADSET_NOT:
					if (detectDialog != null) {
						step1_state.setVisibility(View.VISIBLE);
						step1_state.setBackgroundResource(R.drawable.connection_x_big_icon);
						Constants.isPlay = false;
						  if (Constants.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
							Constants.track.pause();
						  }
						Constants.step1_state = false;
					}
					break;
				// Acts only while a check dialog exists: marks step 1 passed. When step 2 has also
				// passed, it resumes a paused track (only with targetData[1] non-zero), closes the
				// dialog and sends arg1 5 to ControlLayer.
				case DETECTION_HEADSET:
					if (detectDialog != null) {
						step1_state.setVisibility(View.VISIBLE);
						step1_state.setBackgroundResource(R.drawable.connection_ok_big_icon);
						Constants.step1_state = true;
						if (Constants.step1_state && Constants.step2_state) {
							  if (Constants.track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED
									&& Constants.targetData[1] != 0) {
								Constants.isPlay = true;
								Constants.track.play();
							  }

							detectDialog.dismiss();
							Message msg01 = new Message();
							if (Constants.step1_state && Constants.step2_state) {
								msg01.arg1 = 5;
								ControlLayer.channelChooseHandler.sendMessage(msg01);
							} else {
								msg01.arg1 = 6;
								ControlLayer.channelChooseHandler.sendMessage(msg01);
							}
						}
					}
					break;
				// Code 6 with arg1 1 cancels recording the way code 3 does at 3000, dropping
				// pending code 0 messages and hiding the bar.
				case 6:
					if (msg.arg1 == 1) {
						controlHandler.removeMessages(0);
						recordingProressBar.setProgress(0);
						Constants.progress = 0;
						recordingProressBar.setVisibility(View.GONE);
					}
					break;
					
			    // arg1 is the new orientation; either one reapplies Constants.reqOrientation.
			    case 8:
					if (msg.arg1 == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(Constants.reqOrientation);
					}
					if(msg.arg1 == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
						setRequestedOrientation(Constants.reqOrientation);
					}
					break;

				// Code 11 reopens the check: it creates the dialog if there is none, shows it
				// again if hidden, and does nothing if it is already visible.
				case 11:
					if (detectDialog == null) {
						detectDialog = new DetectDialog(PlaneControlActivity.this);
						detectDialog.show();

					} else if (detectDialog != null && !detectDialog.isShowing()) {
						detectDialog.show();
					} else if (detectDialog.isShowing()) {
					}
					break;
				}
			}
		};
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		Log.e("maxVolume", "" + maxVolume);
		// Read once here; onKeyDown compares the current index with it to choose between arg1 5
		// and 6.
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Dialog.show() runs the dialog's onCreate on first show, which binds step1_state, so the
		// icon lines below must come after it. That onCreate also raises media volume to the
		// maximum and marks step 2 passed.
		detectDialog = new DetectDialog(PlaneControlActivity.this);
		detectDialog.show();
		step1_state.setVisibility(View.VISIBLE);
		step1_state.setBackgroundResource(R.drawable.connection_x_big_icon);
	}

	/**
	 * 注册接收android.intent.action.HEADSET_PLUG的广播接收器HeadsetPlugReceiver
	 */
	private void registerHeadsetPlugReceiver() {
		// Registered for the whole life of the activity; onDestroy unregisters it.
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	/**
	 * Each call builds a new alert and overwrites dialog, so handler code 2 with arg1 1 can only
	 * close the latest one.
	 */
	private void getAlertDialog() {
		builder = new AlertDialog.Builder(this);
		builder.setMessage("Emergency stop active!");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = builder.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the director, clears the static references this screen holds, and then kills its
		// own process, which also resets every static field in Constants.
		CCDirector.sharedDirector().end();
		controlHandler = null;
		unregisterReceiver(headsetPlugReceiver);
		ControlLayer.instance = null;
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onPause() {
		super.onPause();
		CCDirector.sharedDirector().onPause();

		// A plain pause with the flag false stops a playing track and sets isSettingAction to
		// true. The next onResume then skips resuming playback and reopens the check instead.
		if (!Constants.isSettingAction) {
			if (Constants.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
					&& Constants.targetData[1] != 0) {
				Constants.isPlay = false;
				Constants.track.pause();
			}
			Constants.isSettingAction = true;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses a playing track only while isSettingAction is false; unlike onPause it does not
		// check targetData[1].
		if (!Constants.isSettingAction) {
			if (Constants.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				Constants.isPlay = false;
				Constants.track.pause();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CCDirector.sharedDirector().onResume();
			// Reopens a fresh check dialog when the old one is hidden and isSettingAction is set,
			// with the step 1 icon drawn from the saved Constants.step1_state.
			if (this.detectDialog != null
					&& !this.detectDialog.isShowing()
					&& Constants.isSettingAction) {
				if (Constants.step1_state) {
					this.detectDialog = new DetectDialog(PlaneControlActivity.this);
					this.detectDialog.show();
					step1_state.setVisibility(View.VISIBLE);
					step1_state.setBackgroundResource(R.drawable.connection_ok_big_icon);
				} else {
					this.detectDialog = new DetectDialog(PlaneControlActivity.this);
					this.detectDialog.show();
					step1_state.setVisibility(View.VISIBLE);
					step1_state.setBackgroundResource(R.drawable.connection_x_big_icon);
				}
			}

		// Playback resumes here only while isSettingAction is false, which the Continue button
		// sets; it needs a paused track and a non-zero targetData[1].
		if (!Constants.isSettingAction) {
			if (Constants.track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED
					&& Constants.targetData[1] != 0) {
				Constants.isPlay = true;
				Constants.track.play();
			}
		}
	}

	// volume keys: report whether media volume is at its maximum
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			int value01 = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (value01 == maxVolume) {
				Message msg = new Message();
				msg.arg1 = 5;
				ControlLayer.channelChooseHandler.sendMessage(msg);
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			int value02 = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Any lower volume sends 6, so a single press down from the maximum tells ControlLayer
			// the volume step no longer passes.
			if (value02 != maxVolume) {
				Message msg = new Message();
				msg.arg1 = 6;
				ControlLayer.channelChooseHandler.sendMessage(msg);
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the check screen over the scene. Step 2 passes only while its seek bar, which mirrors
	 * the media stream index, sits at the stream maximum. Help leaves the screen, and Continue
	 * reports the result to ControlLayer.
	 */
	private class DetectDialog extends Dialog implements
			View.OnClickListener, SeekBar.OnSeekBarChangeListener {
		private Button helpBtn;
		private Button continueBtn;
		private SeekBar volumeSeekBar;
		private int maxVlume;
		public DetectDialog(Context context) {
			this(context, android.R.style.Theme_InputMethod);
		}

		protected DetectDialog(Context context, int theme) {
			super(context, theme);
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			// Assigning flags replaces all of the window's flags with FLAG_DIM_BEHIND alone; a
			// dimAmount of 0.3 darkens the screen behind by 30 percent.
			lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			lp.dimAmount = 0.3f;
			this.getWindow().setAttributes(lp);

			this.setContentView(R.layout.detect_dialog);
			helpBtn = (Button) findViewById(R.id.helpDetectBtn);
			helpBtn.setOnClickListener(this);

			continueBtn = (Button) findViewById(R.id.continueBtn);
			continueBtn.setOnClickListener(this);

			// These are the activity's fields, so the handler and onResume update the icons of the
			// most recently created dialog.
			step1_state = (ImageView) findViewById(R.id.con_step1_state);
			step2_state = (ImageView) findViewById(R.id.con_step2_state);
			
			volumeSeekBar = (SeekBar)findViewById(R.id.seekbar01);	

			//add volume seekBar listener
			volumeSeekBar.setOnSeekBarChangeListener(this);
			maxVlume = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获得媒体音量的最大值
			// Opening the dialog forces media volume to its maximum, so step 2 starts out passed.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC , maxVlume, AudioManager.FLAG_VIBRATE);
					
			// Bar range is 0 to the stream maximum, so each step is one volume index. setProgress(100)
			// is clamped to the maximum, which fills the bar.
			volumeSeekBar.setMax(maxVlume);
			
			volumeSeekBar.setProgress(100);
			
			step2_state.setVisibility(View.VISIBLE);
			step2_state.setBackgroundResource(R.drawable.connection_ok_big_icon);
			Constants.step2_state = true;
			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.helpDetectBtn:
				// With the flag set, the activity's onPause leaves the track playing while the
				// help screen is open.
				Constants.isSettingAction = true;
				Intent intent = new Intent();
				intent.setClass(PlaneControlActivity.this, HelpActivity.class);
				startActivity(intent);
				break;
			case R.id.continueBtn:
				// Clearing the flag hands playback control back to the activity's lifecycle
				// callbacks.
				Constants.isSettingAction = false;
					if (Constants.track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED
							&& Constants.targetData[1] != 0) {
						Constants.isPlay = true;
						Constants.track.play();
					}
				Message msg = new Message();
				if (Constants.step1_state && Constants.step2_state) {
					msg.arg1 = 5;
					ControlLayer.channelChooseHandler.sendMessage(msg);
					// Only a fully passed check closes the dialog; otherwise the dialog stays open
					// and ControlLayer receives 6.
					this.dismiss();
				} else {
					msg.arg1 = 6;
					ControlLayer.channelChooseHandler.sendMessage(msg);
				}
				break;
			}
		}
		//滑动响应
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// A full bar is the device's real maximum. Any lower position is used directly as the
			// stream index, so progress 10 sets index 10.
			if(seekBar.getProgress() == maxVlume){
				step2_state.setBackgroundResource(R.drawable.connection_ok_big_icon);
				Constants.step2_state = true;

				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC , maxVlume, AudioManager.FLAG_VIBRATE);
			} else {
				step2_state.setBackgroundResource(R.drawable.connection_x_big_icon);
				Constants.step2_state = false;
			
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC , progress, AudioManager.FLAG_VIBRATE);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// A bar left at the stream maximum passes step 2.
			if (seekBar.getProgress() == maxVlume) {
				seekBar.setProgress(100);
				step2_state.setBackgroundResource(R.drawable.connection_ok_big_icon);
				Constants.step2_state = true;
			}

		}
		
		// KeyEvent key , volume add & volume sub
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {	

			case KeyEvent.KEYCODE_VOLUME_UP:				
				
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC ,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI); //增加音量
				//获得媒体音量的当前调整后的值
				int progress1 = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				// When the value changes, setProgress fires onProgressChanged, which updates step
				// 2 and writes the index back to the stream. For example, with a maximum of 15,
				// one press down gives 14 and step 2 fails.
				volumeSeekBar.setProgress(progress1);
				return true;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC ,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);//减小音量				
				//获得媒体音量的当前调整后的值
				int progress2 = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				volumeSeekBar.setProgress(progress2);
				return true;
			default:
				break;
			}
			
			return super.onKeyDown(keyCode, event);
			
		}
		
	};
	

}
