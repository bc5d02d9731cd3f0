/*
 * Shows the settings screen for servo channel, control mode and orientation, starting from the
 * shared values in Constants. Channel and mode choices are held as Messages in mMsgChannel and
 * mMsgModel and sent to ControlLayer's handlers only when OK is pressed. An orientation choice is
 * sent to PlaneControlActivity as soon as it is checked. The help button opens Help2Activity and
 * sets isHelpAction, so that onPause leaves the audio track playing.
 */
package com.branevia.neptunecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import com.branevia.neptunecontrol.common.Constants;

import org.cocos2d.nodes.CCDirector;

public class SettingActivity extends Activity implements
		OnCheckedChangeListener, android.view.View.OnClickListener {
	/** 舵机通道 */
	private RadioButton channela_Button, channelb_Button, channelc_Button;
	/** 模式 */
	private RadioButton mode_sensor_Button, mode_rocker_Button;
	// 用户行为
	public final static int MODEL_ROCKER = 0;
	/**
	 * Mode codes 0 and 1 and channel codes 2 to 4 do not overlap, and each travels in
	 * Message.arg1.
	 */
	public final static int MODEL_SENSOR = 1;
	public final static int CHANNEL_A = 2;
	public final static int CHANNEL_B = 3;
	public final static int CHANNEL_C = 4;

	/** 方向 */
	private RadioButton invert_Button_left, invert_Button_right;
	private Button ok_Button;

	private Context mContext;

	/**
	 * Each new choice builds a fresh Message, because a Message that has been sent cannot be sent
	 * again.
	 */
	private Message mMsgModel, mMsgChannel;

	private Button help_Btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.setting_layout);
		setRequestedOrientation(Constants.reqOrientation);
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		CCDirector.sharedDirector().onPause();

		// Sound keeps playing when the help screen takes over. Otherwise a playing track is
		// paused and isPlay is cleared, so SendDataThread stops calling play.
		if (!Constants.isHelpAction
				&& Constants.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			Constants.isPlay = false;
			Constants.track.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Playback resumes only for a paused track, and only when targetData byte 1 is nonzero.
		if ((Constants.track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)
				&& (Constants.targetData[1] != 0)) {
			Constants.isPlay = true;
			Constants.track.play();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/** 建立控制模式选单 */
	private void initView() {
		// mMsgChannel starts as a blank Message with arg1 0. It stays that way if OK is pressed
		// before any channel button becomes checked after the listeners are attached.
		mMsgModel = new Message();
		mMsgChannel = new Message();
		mContext = this;
		channela_Button = (RadioButton) findViewById(R.id.channel_a);
		channelb_Button = (RadioButton) findViewById(R.id.channel_b);
		channelc_Button = (RadioButton) findViewById(R.id.channel_c);
		mode_sensor_Button = (RadioButton) findViewById(R.id.mode_a);
		mode_rocker_Button = (RadioButton) findViewById(R.id.mode_b);
		invert_Button_left = (RadioButton) findViewById(R.id.invert_a);
		invert_Button_right = (RadioButton) findViewById(R.id.invert_b);
		ok_Button = (Button) findViewById(R.id.ok);
		/** 帮助按钮 */
		help_Btn = (Button) findViewById(R.id.help);
		help_Btn.setOnClickListener(this);

		// targetData byte 0 holds the channel: 0, 1 and 2 check A, B and C, and any other value
		// checks none.
		if (Constants.targetData[0] == 0) {
			channela_Button.setChecked(true);
		} else if (Constants.targetData[0] == 1) {
			channelb_Button.setChecked(true);
		} else if (Constants.targetData[0] == 2) {
			channelc_Button.setChecked(true);
		}

		if (Constants.reqOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			invert_Button_right.setChecked(true);
		} else if (Constants.reqOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			invert_Button_left.setChecked(true);
		}
		// The check states are restored before the listeners are attached below, so restoring them
		// sends no orientation message and builds no channel message. The mode message is
		// therefore built here by hand.
		Message msg = new Message();
		if (!Constants.isOK) {
			mode_rocker_Button.setChecked(true);
			msg.arg1 = MODEL_ROCKER;
			mMsgModel = msg;
		} else {
			mode_sensor_Button.setChecked(true);
			msg.arg1 = MODEL_SENSOR;
			mMsgModel = msg;
		}

		channela_Button.setOnCheckedChangeListener(this);
		channelb_Button.setOnCheckedChangeListener(this);
		channelc_Button.setOnCheckedChangeListener(this);
		mode_sensor_Button.setOnCheckedChangeListener(this);
		mode_rocker_Button.setOnCheckedChangeListener(this);
		invert_Button_left.setOnCheckedChangeListener(this);
		invert_Button_right.setOnCheckedChangeListener(this);
		ok_Button.setOnClickListener(new OkListener());
	}

	/**
	 * 对单选框组的监听
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		/**
		 * 设置舵机Channel
		 */
		if ((buttonView == channela_Button) && (isChecked)) {
			// A radio switch also calls this for the button being unchecked. Only the isChecked
			// branches act, so the old choice is ignored.
			Message msg3 = new Message();
			msg3.arg1 = CHANNEL_A;
			mMsgChannel = msg3;
		} else if ((buttonView == channelb_Button) && (isChecked)) {
			Message msg4 = new Message();
			msg4.arg1 = CHANNEL_B;
			mMsgChannel = msg4;
		} else if ((buttonView == channelc_Button) && (isChecked)) {
			Message msg5 = new Message();
			msg5.arg1 = CHANNEL_C;
			mMsgChannel = msg5;
		}

		/**
		 * 设置舵机模式
		 */
		else if ((buttonView == mode_sensor_Button) && (isChecked)) {
			// The mode is stored in Constants.isOK at once, and also queued in mMsgModel for the
			// OK button.
			Constants.isOK = true;
			Message msg1 = new Message();
			msg1.arg1 = MODEL_SENSOR;
			mMsgModel = msg1;
		} else if ((buttonView == mode_rocker_Button) && (isChecked)) {
			Constants.isOK = false;
			Message msg2 = new Message();
			msg2.arg1 = MODEL_ROCKER;
			mMsgModel = msg2;
		}
		/**
		 * 设置飞机方向
		 */
		else if ((buttonView == invert_Button_left) && (isChecked)) {
			// An orientation change takes effect without OK: reqOrientation is updated, and
			// PlaneControlActivity gets a message with what 8 and the new orientation in arg1.
			Constants.reqOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

			Message cChangeOrientation = new Message();
			cChangeOrientation.what = 8;
			cChangeOrientation.arg1 = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			PlaneControlActivity.controlHandler
					.sendMessage(cChangeOrientation);// 发送切换方向的消息
		} else if ((buttonView == invert_Button_right) && (isChecked)) {
			Constants.reqOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			Message cChangeOrientation = new Message();
			cChangeOrientation.what = 8;
			cChangeOrientation.arg1 = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			PlaneControlActivity.controlHandler
					.sendMessage(cChangeOrientation);// 发送切换方向的消息
		}
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.help:
			// This is set before startActivity, because this screen's onPause runs while the help
			// screen opens.
			Constants.isHelpAction = true;
			intent.setClass(mContext, Help2Activity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	class OkListener implements View.OnClickListener {
		public void onClick(View v) {
			// Both pending messages are sent only here, channel first and then mode, so leaving
			// the screen another way sends neither.
			ControlLayer.channelChooseHandler.sendMessage(mMsgChannel);
			ControlLayer.byRockerHandler.sendMessage(mMsgModel);
			Constants.isSettingAction = false;
			SettingActivity.this.finish();
		}
	}
}
