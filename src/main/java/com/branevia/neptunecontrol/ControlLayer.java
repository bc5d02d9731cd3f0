/*
 * Builds a cocos2d control screen and turns touches and device tilt into control bytes in the
 * shared Constants.targetData array. Index 0 holds the channel, 1 the throttle, 2–5 horizontal and
 * vertical movement as a sign flag plus a value, 6–7 the trim, and 8 the LED. Touch callbacks bind
 * each pointer id to one control in touchID. executeControlTouch, touchedPower and
 * processMultiTouch then update both the sprites and the bytes; in sensor mode the accelerometer
 * listener calls processData and processGrap instead. processGrap reads the movement bytes back to
 * place a marker on the dial and start a timed plane rotation, which the per-frame gameLoop
 * advances. gameState switches between STOP and PLAY on the throttle height (above 8 means PLAY)
 * and gates movement output, and two static Handlers let other code change mode, channel and the
 * connection icon.
 */
package com.branevia.neptunecontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.branevia.neptunecontrol.common.Constants;
import com.branevia.neptunecontrol.utils.Logs;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class ControlLayer extends CCLayer {
	/**
	 * Set in the constructor for SDK levels 11 through 13, the Android 3.x releases; processData
	 * uses it to choose processData3 over processData2.
	 */
	private static boolean isOSVersion3 = false;
	/**
	 * Movement values are encoded as magnitude for positive and 128 plus magnitude for negative,
	 * so CONTROL_MAX 15 is full positive and CONTROL_MIN 143 (128 + 15) is full negative on a
	 * lateral axis. CONTROL_MIN_FB 135 (128 + 7) is the negative limit used for the forward/back
	 * sensor mapping.
	 */
	private final float CONTROL_MAX = 15.0f;
	private final float CONTROL_MIN = 143.0f;
	private final float CONTROL_MIN_FB = 135.0f;
	private final int CONTROL_ROCKER = 0;
	private final int CONTROL_SENSOR = 1;
	/**
	 * Values of gameState; touchedPower toggles STOP and PLAY, emergencystop and initPowerValue
	 * return to STOP, and gameOver sets GAMEOVER, after which a new touch calls destroy.
	 */
	public static final int STATE_STOP = 0;
	public static final int STATE_PAUSE = 1;
	public static final int STATE_RESUME = 2;
	public static final int STATE_PLAY = 3;
	public static final int STATE_GAMEOVER = 4;
	public static int gameState;
	/**
	 * Both handlers are created with the no-argument Handler constructor, so their messages run on
	 * the looper of the thread that built this layer; msg.arg1 selects the action.
	 */
	public static Handler byRockerHandler;
	public static Handler channelChooseHandler;
	private String gameLoopSelector;
	private CGSize size;
	private float scaleX;
	private float scaleY;
	private Context mContext;
	/**
	 * Points at the most recently constructed layer and is cleared in destroy.
	 */
	public static ControlLayer instance = null;
	/**
	 * One slot per control, indexed by the TOUCH_ constants, holding the pointer id bound to that
	 * control or -1 when free; 14 slots make room for TOUCH_LED at 13.
	 */
	private int[] touchID;
	private static final int TOUCH_POWER = 0;
	private static final int TOUCH_ROCKER = 1;
	private static final int TOUCH_FIRE = 2;
	private static final int TOUCH_ADD_TUNING = 3;
	private static final int TOUCH_MINUS_TUNING = 4;
	private static final int TOUCH_CONTROL_ROCKER = 5;
	private static final int TOUCH_CONTROL_SENSOR = 6;
	private static final int TOUCH_EMERGENCY_STOP = 7;
	private static final int TOUCH_SETTING = 8;
	private static final int TOUCH_LED = 13;
	/**
	 * lastDoAnimation limits how often processGrap raises isCloundsMove to once per 200 ms.
	 */
	private long lastCheckTime, lastDoAnimation;
	private float orientationPitch; // 关于X轴的角度 -180 ~180
	public long lastReceiveDataTime;
	// 创建飞行器
	private CCTexture2D chassis_normal_Texture, plane_normal_Texture, plane_run_Texture2;
	private CCSprite state_ccSprite;
	// 底盘
	private CCSprite chassisCCSprite;
	// 飞机
	private CCSprite planeCCSprite;
	// 鼠标箭头
	private CGPoint planeArrowsPoint;
	private CCSprite planeArrowsCCSprite;
	/**
	 * forwardandback and rightAndLeft hold the encoded sensor outputs; powerProgressProp converts
	 * pixels of handle travel into raw throttle units.
	 */
	private float forwardandback, rightAndLeft, forwardandback_angle, powerProgressProp;
	int fontSize;
	/**
	 * isRotateTo is true while a plane rotation tween from spriteRotateTo is running; gameLoop
	 * advances it each frame.
	 */
	private boolean isRotateTo, isCloundsMove;
	private float x, y, z, rotateToAngleStart, rotateToAngle;
	/**
	 * Start time and duration in milliseconds of the current rotation tween.
	 */
	private long rotateToTime, rotateToStartTime;
	private int rotateToType, currentLevel;
	// animation
	private CCRepeatForever planeAnimation;
	private CCSprite channel_sprite, model_sprite, connection;
	private CCSprite progressbackground_bg, progressbackground;
	/**
	 * The field is never assigned before the constructor reads it, so it starts as 0
	 * (CONTROL_ROCKER) and the layer always opens in rocker mode.
	 */
	private int controller;
	private CCTexture2D channel_A, channel_B, channel_C, model_rocker, model_sensor, connection_ok_icon, connection_x_icon;
	private boolean isPlaneMoved;
	private CCSprite rockerCCSprite, rockerBackground;
	private CGPoint rockerBasePoint;
	private CCSprite background;
	private boolean isGameOver;
	// 紧急停止
	private CCSprite emergencyStopButton;
	private CCTexture2D emergencyStopButton_normalTexture, emergencyStopButton_selectedTexture;
	// fineTuning
	private CCSprite fineTuningbg, minusButton, addButton, fine_tuning_ism;
	private CCSprite fine_tuning_point;
	private CCLabel fineTuningLabel;
	private CCTexture2D minus_normal_texture, minus_press_texture, add_normal_texture, add_press_texture, fire_normal_texture,
			fire_press_texture;
	private CCSprite fine_tuning_bar;
	private CCTexture2D sensorBtn_selectedTexture, sensorBtn_normalTexture;
	private CCSprite sensorSwitchButton;
	private CCSprite rockerSwitchButton;
	private CCTexture2D rockerBtn_selectedTexture, rockerBtn_normalTexture;
	/**
	 * controlProp converts pixels of knob offset into control units; radii is the scaled radius of
	 * the joystick well. Both are set in controlByRocker.
	 */
	private float controlProp;
	private float radii;
	// power
	private CCProgressTimer powerProgressValue;
	private CCSprite progressHandle;
	/**
	 * Y of the bottom of the power track (18% of screen height); a handle here means zero
	 * throttle.
	 */
	private float progressInitPointY;
	private CGPoint progressPoint;
	/**
	 * Last clamped Y of the power handle; emergencystop lowers it when the handle sits below the
	 * emergency start point.
	 */
	public float lastTouchPowerY;
	/**
	 * Bar percentage that emergencystop animates down from 38.1216 when the handle starts above
	 * the emergency start point.
	 */
	float percentageCommonValue;
	public float lastPercentageValue;
	/**
	 * True while the emergency descent is scheduled; touchedPower ignores touches so the handle
	 * cannot be moved against the descent.
	 */
	private boolean isEmergency;
	// recording
	private CCSprite planRecord_bg, led_bg, ledButton;
	private CCTexture2D ledButton_selectedTexture, ledButton_normalTexture;
	// setting
	private CCSprite SettingButton, Setting_bg;
	private CCTexture2D SettingButton_normalTexture, SettingButton_selectedTexture;
	/**
	 * Time of the last trim step; gameLoop repeats a held add or minus button only after 80 ms
	 * have passed since it.
	 */
	private long lasttouchTuningTime;
	/**
	 * Trim value, kept between -15 and 15 by touchedAddButton and touchedMinusButton.
	 */
	private int settingValue;
	// fire
	private CCSprite fireButton;
	/**
	 * LED toggle state flipped by touchedLed.
	 */
	private boolean mLedOn;
	/**
	 * 前进转向 左右转向
	 */
	float orientationRoll;
	/**
	 * 底盘的上移高度数值
	 */
	private int height;
	private SensorEventListener sensorListener_orientation;
	private SensorEventListener sensorListener_accelerometer;
	// 关于Z轴的角度：indicates the azimuth angle. 0 = north, 90 = east, 180 = south, 270 = west
	float orientationAzimuth;
	/**
	 * lastTouchY stores the raw Y of the most recent move event. emergerPositionY is the Y from
	 * which the emergency descent animates, set in touchedEmergerncyStopButton.
	 */
	float lastTouchY = -1.0f;
	float emergerPositionY = 0.0f;

	/**
	 * The constructor's order matters: rockerSwitchButton and size must exist before
	 * controlByRocker runs, and the sensor listeners and game loop registered here are removed in
	 * destroy.
	 */
	@SuppressWarnings("deprecation")
	public ControlLayer(Context context) {
		// 对于此界面的handler
		byRockerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 0 switches to rocker control and 1 to sensor control; each case first
				// enables the new mode, then disables the old one, which resets the plane marker
				// through stopMove.
				switch (msg.arg1) {
					case 0:
						Logs.v("byRockerHandler........................YES");
						controlByRocker();
						unControlBySensor();
						// 更换成摇杆按键圖片
						model_sprite.setTexture(model_rocker);
						break;
					case 1:
						Logs.v("bySensorHandler........................YES");
						controlBySensor();
						unControlByRocker();
						// 更换成重力感應圖片
						model_sprite.setTexture(model_sensor);
						break;
					default:
						break;
				}
			}
		};
		// arg1 2, 3 and 4 store channel 0, 1 or 2 in byte 0 and swap the channel icon; 5 and 6
		// only swap the connection icon between connected and disconnected.
		channelChooseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
					// 通道A
					case 2:
						Logs.v("选择通道A");
						Constants.targetData[0] = 0;
						// 更換成通道A的圖片
						channel_sprite.setTexture(channel_A);
						break;
					case 3:
						Logs.v("选择通道B");
						Constants.targetData[0] = 1;
						// 更換成通道B的圖片
						channel_sprite.setTexture(channel_B);
						break;
					case 4:
						Logs.v("选择通道C");
						Constants.targetData[0] = 2;
						// 更換成通道C的圖片
						channel_sprite.setTexture(channel_C);
						break;
					case 5:
						// 更換成連接正常的圖片
						connection.setTexture(connection_ok_icon);
						break;
					case 6:
						// 更換成連接斷開的圖片
						connection.setTexture(connection_x_icon);
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		// Published before any sprite exists, so callers reading instance during construction see
		// a partly built layer.
		instance = this;
		mContext = context;
		// SDK 11–13 devices report their accelerometer axes in a way processData3 handles, so tilt
		// is turned into angles differently there.
		if ((Build.VERSION.SDK_INT > 10) && (Build.VERSION.SDK_INT < 14)) {
			isOSVersion3 = true;
		} else {
			isOSVersion3 = false;
		}
		Log.d("WiFli", "OS3: " + isOSVersion3);
		gameState = STATE_STOP;
		mLedOn = false;
		// -1 marks every control as not held by any pointer.
		touchID = new int[14];
		for (int i = 0; i < touchID.length; i++) {
			touchID[i] = -1;
		}

		size = CCDirector.sharedDirector().winSize();
		// Layout is designed for 960 x 640; on a 1280 x 720 screen scaleX is 1.333 and scaleY
		// 1.125, and most sprites use these factors.
		this.scaleX = size.width / 960;
		this.scaleY = size.height / 640;
		fontSize = 16;
		background = CCSprite.sprite("game_bg.png");
		// The background is stretched on each axis separately to fill the window exactly, so its
		// aspect ratio is not preserved.
		background.setScaleX(size.width / background.getTexture().getWidth());
		if (Logs.IS_DEBUG)
			Log.v("debug", "background.getWidth()" + background.getTexture().getWidth() + " " + "height"
					+ background.getTexture().getHeight());
		background.setScaleY(size.height / background.getTexture().getHeight());
		background.setPosition(CGPoint.make(size.width / 2f, size.height / 2f));
		addChild(background);
		// The track background, its base and the progress bar share one centre at 15% width, so
		// touchedPower can clamp the handle symmetrically around progressbackground_bg.
		CGPoint progressbackgroundPoint = CGPoint.make(size.width * 0.15f, size.height * 0.496f);
		progressbackground_bg = CCSprite.sprite("progress_bg.png");
		progressbackground_bg.setPosition(progressbackgroundPoint);
		progressbackground_bg.setScaleX(scaleX);
		progressbackground_bg.setScaleY(scaleY);
		addChild(progressbackground_bg, 2);
		progressbackground = CCSprite.sprite("power_base.png");
		progressbackground.setPosition(progressbackgroundPoint);
		progressbackground.setScaleX(scaleX);
		progressbackground.setScaleY(scaleY);
		addChild(progressbackground, 2);
		setIsTouchEnabled(true);
		powerProgressValue = CCProgressTimer.progress("power_progress.png");
		powerProgressValue.setType(4);
		powerProgressValue.setScaleX(scaleX);
		powerProgressValue.setScaleY(scaleY);
		powerProgressValue.setPosition(CGPoint.make(size.width * 0.15f, size.height * 0.48f));
		addChild(powerProgressValue, 2);
		// The handle starts at the bottom of the track, which is the zero-throttle position.
		progressInitPointY = size.height * 0.18f;
		progressPoint = CGPoint.make(size.width * 0.15f, progressInitPointY);
		progressHandle = CCSprite.sprite("power_handle.png");
		progressHandle.setPosition(progressPoint);
		progressHandle.setScaleX(scaleX);
		progressHandle.setScaleY(scaleY);
		addChild(progressHandle, 2);
		CGPoint statePosition = CGPoint.make(size.width * 0.136f, size.height * 0.93f);
		state_ccSprite = CCSprite.sprite("state_bg.png");
		state_ccSprite.setScaleX(scaleX);
		state_ccSprite.setScaleY(scaleY);
		state_ccSprite.setPosition(statePosition);
		addChild(state_ccSprite, 2);
		channel_A = CCTextureCache.sharedTextureCache().addImage("channel_a.png");
		channel_B = CCTextureCache.sharedTextureCache().addImage("channel_b.png");
		channel_C = CCTextureCache.sharedTextureCache().addImage("channel_c.png");
		model_rocker = CCTextureCache.sharedTextureCache().addImage("model_rocker_bg.png");
		model_sensor = CCTextureCache.sharedTextureCache().addImage("model_sensor_bg.png");
		connection_ok_icon = CCTextureCache.sharedTextureCache().addImage("connection_ok_icon.png");
		connection_x_icon = CCTextureCache.sharedTextureCache().addImage("connection_x_icon.png");
		channel_sprite = CCSprite.sprite(channel_A);
		channel_sprite.setPosition(CGPoint.make(size.width * 0.085f, size.height * 0.93f));
		channel_sprite.setScaleX(scaleX);
		channel_sprite.setScaleY(scaleY);
		addChild(channel_sprite, 2);
		model_sprite = CCSprite.sprite(model_rocker);
		model_sprite.setPosition(CGPoint.make(size.width * 0.15f, size.height * 0.93f));
		model_sprite.setScaleX(scaleX);
		model_sprite.setScaleY(scaleY);
		addChild(model_sprite, 2);
		connection = CCSprite.sprite(connection_x_icon);
		connection.setPosition(CGPoint.make(size.width * 0.215f, size.height * 0.93f));
		connection.setScaleX(scaleX);
		connection.setScaleY(scaleY);
		addChild(connection, 2);
		/*********************** 紧急停止 *****************/
		emergencyStopButton_normalTexture = CCTextureCache.sharedTextureCache().addImage("emergentstop_normal.png");
		emergencyStopButton_selectedTexture = CCTextureCache.sharedTextureCache().addImage("emergentstop_press.png");
		emergencyStopButton = CCSprite.sprite(emergencyStopButton_normalTexture);
		emergencyStopButton.setPosition(CGPoint.make(size.width * 0.48f, size.height * 0.938f));
		emergencyStopButton.setScaleX(scaleX);
		emergencyStopButton.setScaleY(scaleY);
		addChild(emergencyStopButton, 2);
		CGPoint finePosition = CGPoint.make(size.width * 0.48f, size.height * 0.095f);
		fineTuningbg = CCSprite.sprite("fine_tuning_background.png");
		fineTuningbg.setPosition(finePosition);
		// Both axes use scaleY so the round background keeps its aspect ratio on wide screens.
		fineTuningbg.setScaleX(scaleY);
		fineTuningbg.setScaleY(scaleY);
		addChild(fineTuningbg, 2);
		fine_tuning_bar = CCSprite.sprite("fine_tuning_background_bar.png");
		fine_tuning_bar.setScaleX(scaleX);
		fine_tuning_bar.setScaleY(scaleY);
		fine_tuning_bar.setPosition(finePosition);
		addChild(fine_tuning_bar, 2);
		CGPoint ismPosition = CGPoint.make(size.width * 0.48f, size.height * 0.07f);
		fine_tuning_ism = CCSprite.sprite("InchSwitchMark_bar.png");
		fine_tuning_ism.setScaleX(scaleX);
		fine_tuning_ism.setPosition(ismPosition);
		addChild(fine_tuning_ism, 2);
		fine_tuning_point = CCSprite.sprite("fine_tuning_background_point.png");
		fine_tuning_point.setPosition(finePosition);
		addChild(fine_tuning_point, 2);
		minus_normal_texture = CCTextureCache.sharedTextureCache().addImage("decrease_normal_button.png");
		minus_press_texture = CCTextureCache.sharedTextureCache().addImage("decrease_selected_button.png");
		add_normal_texture = CCTextureCache.sharedTextureCache().addImage("add_normal_button.png");
		add_press_texture = CCTextureCache.sharedTextureCache().addImage("add_selected_button.png");
		fire_normal_texture = CCTextureCache.sharedTextureCache().addImage("fire_normal_button.png");
		fire_press_texture = CCTextureCache.sharedTextureCache().addImage("fire_selected_button.png");
		minusButton = CCSprite.sprite(minus_normal_texture);
		minusButton.setScaleX(scaleY);
		minusButton.setScaleY(scaleY);
		// The minus and add buttons sit 43% of the scaled background width to the left and right
		// of its centre, at the same height.
		minusButton.setPosition(CGPoint.make(fineTuningbg.getPosition().x - fineTuningbg.getTexture().getWidth() * scaleY * 0.43f,
				fineTuningbg.getPosition().y));
		addChild(minusButton, 2);
		addButton = CCSprite.sprite(add_normal_texture);
		addButton.setScaleX(scaleY);
		addButton.setScaleY(scaleY);
		addButton.setPosition(CGPoint.make(fineTuningbg.getPosition().x + fineTuningbg.getTexture().getWidth() * scaleY * 0.43f,
				fineTuningbg.getPosition().y));
		addChild(addButton, 2);
		fineTuningLabel = CCLabel.makeLabel("0", "DroidSans", fontSize);
		fineTuningLabel.setPosition(CGPoint.ccp(fineTuningbg.getPosition().x, fineTuningbg.getPosition().y
				+ (fineTuningbg.getTexture().getHeight() * scaleY * 0.519f)));
		sensorBtn_selectedTexture = CCTextureCache.sharedTextureCache().addImage("sensorbutton_selected.png");
		sensorBtn_normalTexture = CCTextureCache.sharedTextureCache().addImage("sensorbutton_normal.png");
		sensorSwitchButton = CCSprite.sprite(sensorBtn_normalTexture);
		sensorSwitchButton.setPosition(CGPoint.make(size.width * 0.05f, size.height * 0.918f));
		sensorSwitchButton.setScaleX(scaleX * 1.5f);
		sensorSwitchButton.setScaleY(scaleY * 1.5f);
		rockerBtn_selectedTexture = CCTextureCache.sharedTextureCache().addImage("rockerbutton_selected.png");
		rockerBtn_normalTexture = CCTextureCache.sharedTextureCache().addImage("rockerbutton_normal.png");
		rockerSwitchButton = CCSprite.sprite("rockerbutton_normal.png");
		rockerSwitchButton.setScaleX(scaleX * 1.5f);
		rockerSwitchButton.setScaleY(scaleY * 1.5f);
		rockerSwitchButton.setPosition(CGPoint.make(size.width * 0.25f, size.height * 0.918f));
		CGPoint planbackgroundPoint = CGPoint.make(size.width * 0.48f, size.height * 0.713f);
		planRecord_bg = CCSprite.sprite("recording_bkg0.png");
		planRecord_bg.setPosition(planbackgroundPoint);
		planRecord_bg.setScaleX(scaleX);
		planRecord_bg.setScaleY(scaleY);
		CGPoint ledbackgroundPoint = CGPoint.make(size.width * 0.48f, size.height * 0.68f);
		led_bg = CCSprite.sprite("basic_button.png");
		led_bg.setPosition(ledbackgroundPoint);
		led_bg.setScaleX(scaleX);
		led_bg.setScaleY(scaleY);
		addChild(led_bg, 2);
		ledButton_normalTexture = CCTextureCache.sharedTextureCache().addImage("led_toggle_on.png");
		ledButton_selectedTexture = CCTextureCache.sharedTextureCache().addImage("led_toggle_off.png");
		ledButton = CCSprite.sprite(ledButton_normalTexture);
		ledButton.setScaleX(scaleX);
		ledButton.setScaleY(scaleY);
		ledButton.setPosition(ledbackgroundPoint);
		addChild(ledButton, 2);
		CGPoint basicbackgroundPoint = CGPoint.make(size.width * 0.48f, size.height * 0.38f);
		Setting_bg = CCSprite.sprite("basic_button.png");
		Setting_bg.setPosition(basicbackgroundPoint);
		Setting_bg.setScaleX(scaleX);
		Setting_bg.setScaleY(scaleY);
		addChild(Setting_bg, 2);
		SettingButton_normalTexture = CCTextureCache.sharedTextureCache().addImage("setting.png");
		SettingButton_selectedTexture = CCTextureCache.sharedTextureCache().addImage("setting.png");
		SettingButton = CCSprite.sprite(SettingButton_normalTexture);
		SettingButton.setScaleX(scaleY);
		SettingButton.setScaleY(scaleY);
		SettingButton.setPosition(basicbackgroundPoint);
		addChild(SettingButton, 2);
		fireButton = CCSprite.sprite(fire_normal_texture);
		fireButton.setScaleX(scaleY);
		fireButton.setScaleY(scaleY);
		fireButton.setPosition(CGPoint.make(size.width * 0.15f, progressInitPointY));
		if (Logs.IS_DEBUG)
			Log.v("debug", "powerProgressProp--1|| " + powerProgressProp);
		// Maps the scaled height of the bar, minus a margin, to 127 raw units. With a content
		// height of 400 and scaleY 1 this gives 127 / 372.8 ≈ 0.341 units per pixel, so 100 px of
		// handle travel is about 34 units.
		powerProgressProp = 127 / (powerProgressValue.getContentSize().height * 0.932f * scaleY);
		if (Logs.IS_DEBUG)
			Log.v("debug", "powerProgressProp--2|| " + powerProgressProp);
		// controller is still 0 here, so only the rocker branch runs and the joystick sprites are
		// created now.
		if (controller == CONTROL_ROCKER) {
			controlByRocker();
		} else if (controller == CONTROL_SENSOR) {
			controlBySensor();
		}
		// 传感器侦听器
		sensorListener_orientation = new SensorEventListener() {
			public void onAccuracyChanged(Sensor s, int i) {
			}

			public void onSensorChanged(SensorEvent e) {
				if (controller == CONTROL_SENSOR) {
					// For the orientation sensor, DATA_Y is pitch, DATA_Z roll and DATA_X azimuth,
					// each in degrees.
					orientationPitch = e.values[SensorManager.DATA_Y];
					orientationRoll = e.values[SensorManager.DATA_Z];
					orientationAzimuth = e.values[SensorManager.DATA_X];
					Log.v("debug", "YY || " + orientationPitch);
				}
			}
		};
		// The accelerometer drives sensor control: each event recomputes the movement bytes and
		// then redraws the dial from them.
		sensorListener_accelerometer = new SensorEventListener() {
			public void onAccuracyChanged(Sensor s, int i) {
			}

			public void onSensorChanged(SensorEvent e) {
				if (controller == CONTROL_SENSOR) {
					x = e.values[SensorManager.DATA_X];
					y = e.values[SensorManager.DATA_Y];
					z = e.values[SensorManager.DATA_Z];
					// processData must run before processGrap, because processGrap reads the
					// movement bytes that processData has just written.
					processData(x, y, z);
					Log.v("debug", "sx || " + x);
					Log.v("debug", "sy || " + y);
					Log.v("debug", "sz || " + z);
					processGrap();
				}
			}
		};
		// Both listeners are registered at game rate and stay registered until destroy unregisters
		// them.
		SensorManager sm = (SensorManager) CCDirector.sharedDirector().getActivity().getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(sensorListener_orientation, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
		sm.registerListener(sensorListener_accelerometer, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);

		setIsTouchEnabled(true);
		setIsKeyEnabled(true);
		// 飞机轨迹
		lastReceiveDataTime = SystemClock.elapsedRealtime();
		// The name is kept in a field so destroy can unschedule the same selector; gameLoop then
		// runs every frame.
		gameLoopSelector = "gameLoop";
		schedule(gameLoopSelector);
		CGPoint planePosition = CGPoint.make(size.width * 0.808f, size.height * 0.753f);
		// 图片
		chassis_normal_Texture = CCTextureCache.sharedTextureCache().addImage("dialbg.png");
		plane_normal_Texture = CCTextureCache.sharedTextureCache().addImage("plane_01.png");
		plane_run_Texture2 = CCTextureCache.sharedTextureCache().addImage("dialPoint.png");
		// 底盘
		chassisCCSprite = CCSprite.sprite(chassis_normal_Texture);
		chassisCCSprite.setPosition(planePosition);
		chassisCCSprite.setScale(scaleY + 0.5f);
		addChild(chassisCCSprite, 1);
		// 飞机
		planeCCSprite = CCSprite.sprite(plane_normal_Texture);
		planeCCSprite.setPosition(planePosition);
		planeCCSprite.setVisible(true);
		// The marker's rest point is the top edge of the dial, half the chassis texture width
		// above its centre at its scaled size; stopMove returns the marker here.
		planeArrowsPoint = CGPoint.make(chassisCCSprite.getPosition().x, chassisCCSprite.getPosition().y
				+ (chassisCCSprite.getTexture().getWidth() / 2f) * (chassisCCSprite.getScale()));
		planeArrowsCCSprite = CCSprite.sprite(plane_run_Texture2);
		planeArrowsCCSprite.setPosition(planeArrowsPoint);
		planeArrowsCCSprite.setScale(scaleY);
		// The anchor sits near the bottom of the marker image, so its position names the point at
		// its base.
		planeArrowsCCSprite.setAnchorPoint(0.5f, 0.08f);
		addChild(planeArrowsCCSprite, 1);
		// 创建飞机动画
		CCAnimation animation = CCAnimation.animation("dance");
		// Frames plane_01.png to plane_12.png, 0.08 s each.
		for (int i = 1; i < 13; i++) {
			animation.addFrame(String.format("plane_%02d.png", i));
		}
		CCAnimate action = CCAnimate.action(0.08f, animation, false);
		// The animation plays twice per sequence and repeats forever; touchedPower starts it on
		// take-off and stops happen in touchedPower, emergencystop and initPowerValue.
		planeAnimation = CCRepeatForever.action(CCSequence.actions(action, action));
		addChild(planeCCSprite, 1);
	}

	/**
	 * Shows the joystick, creating its sprites on first use, and derives controlProp so that a
	 * knob pushed to the rim gives CONTROL_MAX. With a 200 px well texture and scaleY 1, the scale
	 * is 1.5, radii is 150, and controlProp is 15 / 150 = 0.1.
	 */
	private void controlByRocker() {
		rockerSwitchButton.setTexture(rockerBtn_selectedTexture);
		controller = CONTROL_ROCKER;
		float magnifyBaseScale = 0.5f + scaleY;
		if (rockerBackground == null) {
			rockerBasePoint = CGPoint.make(size.width * 0.808f, size.height * 0.253f);
			rockerBackground = CCSprite.sprite("joystick_well.png");
			rockerBackground.setPosition(rockerBasePoint);
			rockerBackground.setScale(magnifyBaseScale);
			rockerCCSprite = CCSprite.sprite("rocker_handle.png");
			rockerCCSprite.setPosition(rockerBasePoint);
			rockerCCSprite.setScale(scaleY);
			addChild(rockerBackground, 2);
			addChild(rockerCCSprite, 2);
		}
		rockerCCSprite.setVisible(true);
		rockerBackground.setVisible(true);
		radii = (rockerBackground.getTexture().getWidth() / 2.0f) * magnifyBaseScale;
		controlProp = CONTROL_MAX / radii;
		// Truncates controlProp to three decimals, for example 0.10345 becomes 0.103.
		int x = (int) (controlProp * 1000);
		controlProp = x / 1000.0f;
		Log.v("debug", "yy In Rocker || " + orientationPitch);
		resetData();
	}

	/**
	 * Releasing the rocker pointer first recentres the knob and zeroes the movement bytes, then
	 * stopMove resets the dial before the joystick is hidden.
	 */
	private void unControlByRocker() {
		releaseRockerTouch();
		stopMove();
		rockerSwitchButton.setTexture(rockerBtn_normalTexture);
		if (rockerBackground != null) {
			rockerBackground.setVisible(false);
		}
		if (rockerCCSprite != null) {
			rockerCCSprite.setVisible(false);
		}
	}

	/**
	 * Clearing the rocker binding stops further move events from driving the joystick; the
	 * movement bytes are zeroed until the next accelerometer event.
	 */
	private void controlBySensor() {
		touchID[TOUCH_ROCKER] = -1;
		sensorSwitchButton.setTexture(sensorBtn_selectedTexture);
		controller = CONTROL_SENSOR;
		resetData();
	}

	private void unControlBySensor() {
		stopMove();
		sensorSwitchButton.setTexture(sensorBtn_normalTexture);
	}

	/**
	 * 处理感应器的数据 这里的x,y,z数据只代表传感器上的合力在3个轴上的分量 将传感器上的数据转换成我们需要的倾斜角度， logo 左：负角度 右： 正角度 手机放平：
	 * 0 度 底盘的高度由 rightAndLeft这个成員变量 和 前后的值决定
	 */
	private void processData(float x, float y, float z) {
		// Selects the angle conversion for SDK 11–13 devices or the general one; both write bytes
		// 2–5 the same way.
		if (isOSVersion3) {
			processData3(x, y, z);
		} else {
			processData2(x, y, z);
		}
	}

	/**
	 * Converts tilt to an angle from the x/z components, maps it with getDataValue2, and maps
	 * orientation pitch to the lateral value. Readings outside every band (pitch of ±90 or beyond)
	 * leave rightAndLeft at its previous value.
	 */
	private void processData2(float x, float y, float z) {

		// 思路 x,z为两边的点 y为高 //两点的长度
		float hypotenuseZ = (float) Math.sqrt((Math.pow(x, 2) + Math.pow(z, 2)));
		// 两点角度
		float hypotenuse_temp = x / hypotenuseZ;
		// 弧度转角度
		forwardandback_angle = (float) (Math.asin(hypotenuse_temp) * 57.29577951308232);
		// Taking the absolute value keeps the angle between 0 and 90, so 90 minus it also stays
		// between 0 and 90.
		if (forwardandback_angle < 0) {
			forwardandback_angle = Math.abs(forwardandback_angle);
		}
		// Example: x = 4.9, z = 8.5 gives a ratio of about 0.4995, an angle of 29.97, and 60.03
		// after subtracting from 90, which is in the centre band and yields 0.
		forwardandback = getDataValue2(90 - forwardandback_angle);// 获取数值
		// In reverse landscape the sign is flipped. The flip goes into a local copy, so the field
		// keeps the listener's reading for the next accelerometer event.
		float orientationPitch = this.orientationPitch;
		if (Constants.reqOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			orientationPitch = -orientationPitch;
		}
		// 左右
		if (orientationPitch > -5 && orientationPitch < 5) {
			rightAndLeft = 0.0f;
			Log.v("debug", "lr  -5,5 || " + orientationPitch);
		} else if (orientationPitch >= -30 && orientationPitch <= 30) {
			// Subtracting 5 toward zero removes the dead band. Pitch 20 gives (20 - 5) × 1.24 =
			// 18.6, truncated to 18 and negated to -18, which is stored as 146. Pitch -20 gives
			// -18.6, truncated to -18 and negated to 18.
			int dValue = 5;
			if (orientationPitch < 0) {
				dValue = -dValue;
			}
			rightAndLeft = -(int) ((orientationPitch - dValue) * 1.24f);
			if (rightAndLeft < 0) {
				rightAndLeft = (Math.abs(rightAndLeft) + 128);
			}
			Log.v("debug", "lr  -30,30 || " + orientationPitch);
		} else if (orientationPitch < -30 && orientationPitch > -90) {
			// Beyond ±30 degrees the lateral value saturates at 15 or at 143 (the encoded -15).
			rightAndLeft = CONTROL_MAX;
			Log.v("debug", "lr  -30,-90  ||  " + orientationPitch);
		} else if (orientationPitch > 30 && orientationPitch < 90) {
			rightAndLeft = CONTROL_MIN;
			Log.v("debug", "lr  30,90  ||  " + orientationPitch);
		}
		// 注意 这里 01 代表 正负 便于单片机那边数据 -xxx 和 -xx 传输不好处理
		if (height >= 0 && height <= 8) {
			// When the throttle height is 8 or below, tilt is ignored and all four movement bytes
			// are zeroed.
			Constants.targetData[2] = 0;
			Constants.targetData[3] = 0;
			Constants.targetData[4] = 0;
			Constants.targetData[5] = 0;
		} else {
			// The value is cast to a byte, so anything from 128 up reads as negative and gets sign
			// flag 1; positive bytes get flag 0, and so does not zero. For example, 146 becomes
			// byte -110 with flag 1.
			if ((byte) forwardandback > 0) {
				Constants.targetData[4] = 0;
			} else {
				Constants.targetData[4] = 1;
			}
			Constants.targetData[5] = ((byte) forwardandback);
			if ((byte) rightAndLeft > 0) {
				Constants.targetData[2] = 0;
			} else {
				Constants.targetData[2] = 1;
			}
			Constants.targetData[3] = ((byte) rightAndLeft);
			Log.v("debug", "rightAndLeft === " + rightAndLeft);
		}
	}

	/**
	 * Like processData2, but it uses the y component over the x/z length and orientation roll for
	 * lateral control, with narrower bands and a 1.46 slope.
	 */
	private void processData3(final float x, final float y, final float z) {
		// 思路 x,z为两边的点 y为高 //两点的长度
		float hypotenuseZ = (float) Math.sqrt((Math.pow(x, 2) + Math.pow(z, 2)));
		// 两点角度
		float hypotenuse_temp = y / hypotenuseZ;
		// A y component larger than the x/z length would push asin out of its domain, so the ratio
		// is clamped to ±0.971 before conversion.
		if (hypotenuse_temp > 1) {
			hypotenuse_temp = 0.971f;
		}
		if (hypotenuse_temp < -1) {
			hypotenuse_temp = -0.971f;
		}
		// 弧度转角度
		forwardandback_angle = (float) (Math.asin(hypotenuse_temp) * 57.29577951308232);
		Log.v("debug", "angle === " + forwardandback_angle);
		forwardandback = getDataValue3(90 - forwardandback_angle);// 获取数值
		float orientationRoll = this.orientationRoll;
		if (Constants.reqOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			orientationRoll = -orientationRoll;
		}
		// 左右
		if (orientationRoll > -5.0f && orientationRoll < 5.0f) {
			rightAndLeft = 0.0f;
			Log.v("debug", "lr  -5,5 || " + orientationRoll);
		} else if (orientationRoll >= -16.5 && orientationRoll <= 18.5) {
			// Roll 10 gives (10 - 5) × 1.46 = 7.3, truncated to 7 and negated, which is stored as
			// 135. Roll -10 gives 7. Roll between -22.5 and -16.5, or at ±90 and beyond, leaves
			// rightAndLeft unchanged.
			int dValue = 5;
			if (orientationRoll < 0) {
				dValue = -dValue;
			}
			rightAndLeft = -(int) ((orientationRoll - dValue) * 1.46f);
			if (rightAndLeft < 0) {
				rightAndLeft = (Math.abs(rightAndLeft) + 128);
			}
			Log.v("debug", "lrV      -16.5,18.5 ||  " + orientationRoll);
			Log.v("debug", "lrValue   -16.5,18.5 ||  " + rightAndLeft);
		} else if (orientationRoll < -22.5 && orientationRoll > -90) {
			rightAndLeft = CONTROL_MAX;
			Log.v("debug", "lr东   -22.5,-90  ||  " + orientationRoll);
		} else if (orientationRoll > 18.5 && orientationRoll < 90) {
			rightAndLeft = CONTROL_MIN;
			Log.v("debug", "lr西    18.5,90||  " + orientationRoll);
			Log.v("debug", "lr西Value  18.5,90 ||  " + rightAndLeft);
		}
		// 注意 这里 01 代表 正负 便于单片机那边数据 -xxx 和 -xx 传输不好处理
		if (height >= 0 && height <= 8) {
			Constants.targetData[2] = 0;
			Constants.targetData[3] = 0;
			Constants.targetData[4] = 0;
			Constants.targetData[5] = 0;
		} else {
			// Same sign-flag encoding as processData2.
			if ((byte) forwardandback > 0) {
				Constants.targetData[4] = 0;
			} else {
				Constants.targetData[4] = 1;
			}
			Constants.targetData[5] = ((byte) forwardandback);
			if ((byte) rightAndLeft > 0) {
				Constants.targetData[2] = 0;
			} else {
				Constants.targetData[2] = 1;
			}
			Constants.targetData[3] = ((byte) rightAndLeft);
			Log.v("debug", "rightAndLeft === " + rightAndLeft);
		}
	}

	/**
	 * Maps 90 minus the tilt angle: 55 to 65 is centre (0), below 30 is full negative (135), 30 to
	 * 55 rises from 128, and 65 to 90 rises from 0. For example, 40 gives 15 × 1.24 + 128 = 146.6,
	 * returned as 146, and 80 gives 18.6, returned as 18.
	 */
	private int getDataValue2(float angle) {
		if (angle > 55 && angle < 65) {
			// 正中间
			angle = 0;
		} else if (angle < 30) {
			angle = CONTROL_MIN_FB;
		} else if (angle < 55) {
			angle = ((55 - angle) * 1.24f) + 128;
		} else if (angle > 90) {
			angle = CONTROL_MAX;
		} else if (angle >= 65) {
			angle = (angle - 65) * 1.24f;
		}
		return (int) angle;
	}

	/**
	 * Like getDataValue2, but the centre band widens to 45–65, so the 128-based branch only covers
	 * 30 to 45: 30 gives 159 and 45 gives 140.
	 */
	private int getDataValue3(float angle) {
		if (angle > 45 && angle < 65) {
			// 正中间
			angle = 0;
		} else if (angle < 30) {
			angle = CONTROL_MIN_FB;
		} else if (angle < 55) {
			angle = ((55 - angle) * 1.24f) + 128;
		} else if (angle > 90) {
			angle = CONTROL_MAX;
		} else if (angle >= 65) {
			angle = (angle - 65) * 1.24f;
		}
		return (int) angle;
	}

	/**
	 * Only acts while playing. It decodes bytes 3 and 5 into signed values, places the dial marker
	 * on the rim in the direction they point, starts a rotation of the plane proportional to the
	 * lateral value, and derives a level from 0 to 4 from their magnitude.
	 */
	private void processGrap() {
		if (gameState == STATE_PLAY) {
			int lr = Constants.targetData[3];
			int fb = Constants.targetData[5];
			// 负值以 128 + 绝对值 编码，这里还原成带符号的数值
			if (lr < 0) {
				lr = -(lr + 128);
			}
			if (fb < 0) {
				fb = -(fb + 128);
			}
			// 飞机在圆周运动半径
			float radChassis = (chassisCCSprite.getTexture().getWidth() / 2.0f) * (chassisCCSprite.getScale());
			// With no movement the marker and plane return to rest, but only once after a movement
			// has been shown.
			if (lr == 0 && fb == 0) {
				if (isCloundsMove) {
					stopMove();
				}
			} else {
				// 两点位置长度
				float distance = (float) Math.sqrt(Math.pow(lr, 2) + Math.pow(fb, 2));
				// 两点角度
				float planeAngle1 = (float) (Math.asin(lr / distance) * 57.29577951308232);
				// asin gives -90 to 90 degrees; for negative vertical values it is mirrored to
				// 90–270. Examples: lr 15, fb 0 gives 90; lr 0, fb -7 gives 180.
				if (fb < 0) {
					planeAngle1 = 180 - planeAngle1;
				}
				// 两点相对底盘中心的位置。
				float lrNew = (float) Math.sin(Math.toRadians(planeAngle1)) * radChassis;
				float fbNew = (float) Math.cos(Math.toRadians(planeAngle1)) * radChassis;
				// The magnitudes are made positive because the quadrant chosen below supplies the
				// signs.
				if (lrNew < 0) {
					lrNew = Math.abs(lrNew);
				}
				if (fbNew < 0) {
					fbNew = Math.abs(fbNew);
				}
				// 根据lr ,fb 相关的值算出飛行器要移動的位置。 移動的位置決定飛行器尾部小飛機的旋轉角度。
				float moveToDistanceX;
				// Quadrant selection: above 0 to 90 is right-up, up to 180 is right-down, up to
				// 270 is left-down, and any other angle, including 0 and negative ones, is
				// left-up. At 90 the marker lands on the right rim, at 180 on the bottom rim.
				float moveToDistanceY;
				// 右上位置
				if (planeAngle1 > 0 && planeAngle1 <= 90) {
					moveToDistanceX = chassisCCSprite.getPosition().x+lrNew;
					moveToDistanceY = chassisCCSprite.getPosition().y+fbNew;
				}
				// 右下位置
				else if (planeAngle1 > 90 && planeAngle1 <= 180) {
					moveToDistanceX = chassisCCSprite.getPosition().x+lrNew;
					moveToDistanceY = chassisCCSprite.getPosition().y-fbNew;
				}
				// 左下位置
				else if (planeAngle1 > 180 && planeAngle1 <= 270) {
					moveToDistanceX = chassisCCSprite.getPosition().x-lrNew;
					moveToDistanceY = chassisCCSprite.getPosition().y-fbNew;
				}
				// 左上位置
				else {
					moveToDistanceX = chassisCCSprite.getPosition().x-lrNew;
					moveToDistanceY = chassisCCSprite.getPosition().y+fbNew;
				}
				// Places the marker on the rim of the dial at radChassis from the chassis centre.
				planeArrowsCCSprite.setPosition(moveToDistanceX, moveToDistanceY);
				// Three degrees of plane tilt per unit: lr 15 gives 45 degrees and lr -15 gives
				// -45.
				float planeAngle = (lr * 45) / 15f;
				if (planeAngle != planeCCSprite.getRotation()) {
					spriteRotateTo(planeAngle, 0);
				}
				// 动画
				long currentTime = SystemClock.elapsedRealtime();
				// isCloundsMove is raised at most every 200 ms while movement continues.
				if (currentTime - lastDoAnimation > 200) {
					isCloundsMove = true;
					lastDoAnimation = currentTime;
				}
			}
			// Level is the vector length over 6.2, capped at 4. For example, lr 15 and fb 7 give
			// length 16.55, so level 2.
			int level = (int) (Math.sqrt(Math.pow(lr, 2) + Math.pow(fb, 2)) / 6.2f);
			if (level > 4) {
				level = 4;
			}
			if (currentLevel != level) {
				currentLevel = level;
			}
		}
	}

	/**
	 * Runs every frame. It advances the plane rotation, repeats the held trim button every 80 ms,
	 * and enters the game-over state when isGameOver is set.
	 */
	public void gameLoop(float dt) {
		byte shell = Constants.targetData[1];
		if (isRotateTo) {
			onUpdateRotateTo();
		}
		//注意调节的时间间隔
		long currentTime = SystemClock.elapsedRealtime();
		// The timer resets even when no trim button is held, so a new press waits for the next 80
		// ms window after executeControlTouch's own step.
		if (currentTime - lasttouchTuningTime > 80) {
			if (touchID[TOUCH_ADD_TUNING] != -1) {
				touchedAddButton();
			} else if (touchID[TOUCH_MINUS_TUNING] != -1) {
				touchedMinusButton();
			}
			lasttouchTuningTime = currentTime;
		}
		if (isGameOver) {
			gameOver();
		}
	}

	/**
	 * Each pointer is converted to GL coordinates, where y grows upward, and routed by pointer id.
	 * A pointer bound to power or rocker updates that control; an unbound pointer that slides onto
	 * a control takes it.
	 */
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		lastTouchY = event.getY();
		for (int i = 0; i < event.getPointerCount(); i++) {
			int id = event.getPointerId(i);
			CGPoint touch = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(i), event.getY(i)));
			processMultiTouch(touch, id);
		}
		return false;
	}

	/**
	 * The power slot is checked before the rocker slot, so a pointer bound to power never moves
	 * the joystick.
	 */
	private void processMultiTouch(CGPoint touchPoint, int id) {
		if (touchID[TOUCH_POWER] >= 0 && id == touchID[TOUCH_POWER]) {
			touchID[TOUCH_POWER] = id;
			touchedPower(touchPoint);
		} else if (touchID[TOUCH_ROCKER] >= 0 && id == touchID[TOUCH_ROCKER]) {
			float dx = touchPoint.x - rockerBasePoint.x;
			float dy = touchPoint.y - rockerBasePoint.y;
			double length = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
			float moveToDistanceX;
			float moveToDistanceY;
			// At throttle height 8 or below the knob stays centred whatever the finger does.
			if (height >= 0 && height <= 8) {
				moveToDistanceX = rockerBasePoint.x;
				moveToDistanceY = rockerBasePoint.y;
			} else if (length > radii) {
				// A finger outside the well but within 43% of the screen width is projected onto
				// the rim; farther away the knob snaps back to the centre.
				if (length <= size.width*0.43) {
					moveToDistanceX = (float) (rockerBasePoint.x + (dx / length) * radii);
					moveToDistanceY = (float) (rockerBasePoint.y + (dy / length) * radii);
					}else {
						moveToDistanceX = rockerBasePoint.x;
						moveToDistanceY = rockerBasePoint.y;
					}
			} else {
				moveToDistanceX = touchPoint.x;
				moveToDistanceY = touchPoint.y;
			}
			rockerCCSprite.setPosition(moveToDistanceX, moveToDistanceY);
			if (gameState == STATE_PLAY) {
				// Offset times controlProp gives the value; vertical is halved. With controlProp
				// 0.1, a knob 150 px left gives -15, encoded as 143, and 150 px down gives -7.5,
				// encoded as 135.5 before rounding.
				float controlValueX = (moveToDistanceX - rockerBasePoint.x) * controlProp;
				float controlValueY = (moveToDistanceY - rockerBasePoint.y) * controlProp / 2.0f;
				if (controlValueX < 0) {
					controlValueX = Math.abs(controlValueX) + 128;
				}
				if (controlValueY < 0) {
					controlValueY = Math.abs(controlValueY) + 128;
				}
				// Inside one third of the radius all movement is zero. Outside it, a finger within
				// ±0.2357 radius of the centre row writes only the horizontal bytes, one within
				// that band of the centre column writes only the vertical bytes, and otherwise
				// both are written; the bands test the finger, not the clamped knob.
				if (length > radii / 3f) {
					// dx//即x轴上的变化
					if (((touchPoint.y) <= (rockerBasePoint.y + radii * 0.2357)) && ((touchPoint.y) >= (rockerBasePoint.y - radii * 0.2357))) {
						if ((byte) Math.round(controlValueX) > 0) {
							Constants.targetData[2] = 0;
						} else {
							Constants.targetData[2] = 1;
						}
						Constants.targetData[3] = (byte) Math.round(controlValueX);
						Logs.v("targetData[3]dx|| " + Constants.targetData[3]);
					} else if (((touchPoint.x) <= (rockerBasePoint.x + radii * 0.2357)) && ((touchPoint.x) >= (rockerBasePoint.x - radii * 0.2357))) {
						// dy
						if ((byte) Math.round(controlValueY) > 0) {
							Constants.targetData[4] = 0;
						} else {
							Constants.targetData[4] = 1;
						}
						Constants.targetData[5] = (byte) Math.round(controlValueY);
						Logs.v("  targetData[5]dy || " + Constants.targetData[5]);
					} else {
						if ((byte) Math.round(controlValueX) > 0) {
							Constants.targetData[2] = 0;
						} else {
							Constants.targetData[2] = 1;
						}
						Constants.targetData[3] = (byte) Math.round(controlValueX);
						if ((byte) Math.round(controlValueY) > 0) {
							Constants.targetData[4] = 0;
						} else {
							Constants.targetData[4] = 1;
						}
						Constants.targetData[5] = (byte) Math.round(controlValueY);
						Logs.v("targetData[3]else  || " + Constants.targetData[3] + "  targetData[5]  || " +
								Constants.targetData[5]);
					}

				} else if (length <= radii / 3f) {
					Constants.targetData[2] = 0;
					Constants.targetData[3] = 0;
					Constants.targetData[4] = 0;
					Constants.targetData[5] = 0;
					Logs.v("<1/3r" + Constants.targetData[3]);
				}
				// The throttle dead band overrides any value written above.
				if (height >= 0 && height <= 8) {
					Constants.targetData[2] = 0;
					Constants.targetData[3] = 0;
					Constants.targetData[4] = 0;
					Constants.targetData[5] = 0;
				}
			} else {
				// Outside PLAY the joystick still moves visually but sends no movement.
				Constants.targetData[2] = 0;
				Constants.targetData[3] = 0;
				Constants.targetData[4] = 0;
				Constants.targetData[5] = 0;
			}
			// Redraws the dial from the bytes just written.
			processGrap();
		} else {
			// A pointer not yet bound to any control is treated as a new touch
			boolean isTouched = false;
			for (int i = 0; i < touchID.length; i++) {
				if (id == touchID[i]) {
					isTouched = true;
				}
			}
			if (!isTouched) {
				executeControlTouch(touchPoint, id);
			}
		}
	}

	/**
	 * A first touch always binds as pointer id 0. Once the game is over, any new touch tears the
	 * layer down instead.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if (gameState != STATE_GAMEOVER) {
			CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(0), event.getY(0)));
			executeControlTouch(touchPoint, 0);
		} else {
			destroy();
		}
		return false;
	}

	/**
	 * Handles an extra finger going down while others are held.
	 */
	@Override
	public boolean ccTouchesPointBegin(MotionEvent event) {
		int action = event.getAction();
		// Bits above the low 8 action bits carry the pointer index; it is used both to read the
		// coordinates and as the id stored in touchID.
		int pointerID = action >> 8;
		if (gameState != STATE_GAMEOVER) {
			CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(pointerID), event.getY(pointerID)));
			executeControlTouch(touchPoint, pointerID);
		}
		return super.ccTouchesPointBegin(event);
	}

	/**
	 * Frees only the controls bound to the lifted pointer, so the other fingers keep their
	 * controls.
	 */
	@Override
	public boolean ccTouchesPointerEnded(MotionEvent event) {
		int action = event.getAction();
		int pointerID = action >> 8;
		if (pointerID == touchID[TOUCH_ROCKER]) {
			releaseRockerTouch();
		}
		if (pointerID == touchID[TOUCH_POWER]) {
			releasePowerTouch();
		}
		if (pointerID == touchID[TOUCH_ADD_TUNING]) {
			releaseAddTouch();
		}
		if (pointerID == touchID[TOUCH_MINUS_TUNING]) {
			releaseMinueTouch();
		}
		if (pointerID == touchID[TOUCH_CONTROL_ROCKER]) {
			releaseControlRockerTouch();
		}
		if (pointerID == touchID[TOUCH_CONTROL_SENSOR]) {
			releaseControlSensorTouch();
		}
		if (pointerID == touchID[TOUCH_EMERGENCY_STOP]) {
			releaseEmergerncyStopButton();
		}
		if (pointerID == touchID[TOUCH_SETTING]) {
			releaseSettingButton();
		}
		// The LED needs no release visuals; its state changes only on press.
		if (pointerID == touchID[TOUCH_LED]) {
			touchID[TOUCH_LED] = -1;
		}

		return false;
	}

	/**
	 * The last finger lifting frees every bound control. Releasing the rocker also recentres the
	 * knob and zeroes movement.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		if (gameState != STATE_GAMEOVER) {
			if (touchID[TOUCH_ROCKER] >= 0) {
				releaseRockerTouch();
			}
			if (touchID[TOUCH_POWER] >= 0) {
				releasePowerTouch();
			}
			if (touchID[TOUCH_ADD_TUNING] >= 0) {
				releaseAddTouch();
			}
			if (touchID[TOUCH_MINUS_TUNING] >= 0) {
				releaseMinueTouch();
			}
			if (touchID[TOUCH_CONTROL_ROCKER] >= 0) {
				releaseControlRockerTouch();
			}
			if (touchID[TOUCH_CONTROL_SENSOR] >= 0) {
				releaseControlSensorTouch();
			}
			if (touchID[TOUCH_EMERGENCY_STOP] >= 0) {
				releaseEmergerncyStopButton();
			}
			if (touchID[TOUCH_SETTING] >= 0) {
				releaseSettingButton();
			}
			// The LED slot is cleared unconditionally, with nothing else to undo.
			touchID[TOUCH_LED] = -1;
		}
		return false;
	}

	private void releaseAddTouch() {
		addButton.setTexture(add_normal_texture);
		touchID[TOUCH_ADD_TUNING] = -1;
	}

	private void releaseMinueTouch() {
		minusButton.setTexture(minus_normal_texture);
		touchID[TOUCH_MINUS_TUNING] = -1;
	}

	private void releaseEmergerncyStopButton() {
		Log.e("emergencyStopButton03>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", "begin");
		emergencyStopButton.setTexture(emergencyStopButton_normalTexture);
		touchID[TOUCH_EMERGENCY_STOP] = -1;
	}

	private void releaseSettingButton() {
		SettingButton.setTexture(SettingButton_normalTexture);
		touchID[TOUCH_SETTING] = -1;
	}

	private void releaseControlRockerTouch() {

		touchID[TOUCH_CONTROL_ROCKER] = -1;
	}

	private void releaseControlSensorTouch() {
		touchID[TOUCH_CONTROL_SENSOR] = -1;
	}

	/**
	 * Recentres the knob and zeroes bytes 2–5; the dial marker and plane are reset only while
	 * playing, since processGrap does nothing otherwise.
	 */
	private void releaseRockerTouch() {
		Log.v("debug", "rockerrelease");
		touchID[TOUCH_ROCKER] = -1;
		rockerCCSprite.setPosition(rockerBasePoint);
		resetData();
		if (gameState == STATE_PLAY) {
			stopMove();
		}
	}

	private void releasePowerTouch() {
		touchID[TOUCH_POWER] = -1;
	}

	/**
	 * 开始点击区域
	 */
	private void executeControlTouch(CGPoint touchPoint, int index) {
		// Hit tests run in a fixed order and the first match wins: power track, joystick well
		// (rocker mode only), add, minus, emergency stop, settings, then LED.
		if (progressbackground.getBoundingBox().contains(touchPoint.x, touchPoint.y)) {
			touchID[TOUCH_POWER] = index;
			touchedPower(touchPoint);
		} else if ((controller == CONTROL_ROCKER)
				&& (rockerBackground.getBoundingBox().contains(touchPoint.x, touchPoint.y))) {
			// The knob jumps straight to the touch point; clamping to the well starts with the
			// first move event.
			touchID[TOUCH_ROCKER] = index;
			rockerBackground.setVisible(true);
			rockerCCSprite.setPosition(CGPoint.make(touchPoint.x, touchPoint.y));
		} else if (addButton.getBoundingBox().contains(touchPoint.x, touchPoint.y)) {
			touchID[TOUCH_ADD_TUNING] = index;
			touchedAddButton();
			// Restarts the repeat timer so gameLoop waits a full 80 ms before the first
			// auto-repeat.
			lasttouchTuningTime = SystemClock.elapsedRealtime();
			addButton.setTexture(add_press_texture);
		} else if (minusButton.getBoundingBox().contains(touchPoint.x, touchPoint.y)) {
			touchID[TOUCH_MINUS_TUNING] = index;
			touchedMinusButton();
			lasttouchTuningTime = SystemClock.elapsedRealtime();
			minusButton.setTexture(minus_press_texture);
		} else if (emergencyStopButton.getBoundingBox().contains(touchPoint.x, touchPoint.y)) {
			touchID[TOUCH_EMERGENCY_STOP] = index;
			touchedEmergerncyStopButton();
			emergencyStopButton.setTexture(emergencyStopButton_selectedTexture);
		} else if (SettingButton.getBoundingBox().contains(touchPoint.x, touchPoint.y)) {
			touchID[TOUCH_SETTING] = index;
			touchedSettingButton();
			SettingButton.setTexture(SettingButton_selectedTexture);
		} else if (ledButton.getBoundingBox().contains(touchPoint.x, touchPoint.y)) {
			touchID[TOUCH_LED] = index;
			touchedLed();
		}
	}

	/**
	 * Each press flips the LED: turning on writes 0 to byte 8 and turning off writes 1. Both also
	 * set Constants.isPlay.
	 */
	private void touchedLed() {
		Constants.isPlay = true;
		if (!mLedOn) {
			ledButton.setTexture(ledButton_selectedTexture);
			mLedOn = true;
			Constants.targetData[8] = 0;
		} else {
			ledButton.setTexture(ledButton_normalTexture);
			mLedOn = false;
			Constants.targetData[8] = 1;

		}
	}

	/**
	 * Steps the trim up, capped at 15, and writes the sign flag to byte 6 (1 only when positive)
	 * and the magnitude to byte 7. For example, -3 gives flag 0 and value 3, and +3 gives flag 1
	 * and value 3.
	 */
	private void touchedAddButton() {
		settingValue++;
		if (settingValue > CONTROL_MAX) {
			settingValue = 15;
		}
		int value = settingValue;
		if (value < 0) {
			value = Math.abs(value);
		}
		if (settingValue > 0) {
			Constants.targetData[6] = 1;
		} else {
			Constants.targetData[6] = 0;
		}
		Constants.targetData[7] = (byte) value;
		Log.e("debug", "Add " + settingValue + " real :" + Constants.targetData[7] + "fuhao " + Constants.targetData[6]);
		fineTuningLabel.setString(String.valueOf(settingValue));
		// The marker moves from the bar centre by settingValue / 15 of 48% of the scaled bar
		// width, so ±15 reaches 0.48 bar widths from the centre.
		fine_tuning_point
				.setPosition(size.width * 0.48f + settingValue * 0.48f * fine_tuning_bar.getTexture().getWidth() * scaleX / 15,
						size.height * 0.095f);
	}

	/**
	 * Mirror of touchedAddButton, stepping down with a floor of -15.
	 */
	private void touchedMinusButton() {
		settingValue--;
		if (settingValue < -15) {
			settingValue = -15;
		}
		int value = settingValue;
		if (value < 0) {
			value = Math.abs(value);
		}
		if (settingValue > 0) {
			Constants.targetData[6] = 1;
		} else {
			Constants.targetData[6] = 0;
		}
		Constants.targetData[7] = (byte) value;
		Log.e("debug", "Minus " + settingValue + " real :" + Constants.targetData[7] + "fuhao " + Constants.targetData[6]);
		fineTuningLabel.setString(String.valueOf(settingValue));
		fine_tuning_point.setPosition(size.width * 0.48f + settingValue * 0.48f * fine_tuning_bar.getContentSize().width * scaleX / 15,
				size.height * 0.095f);
	}

	/**
	 * Only acts once per emergency and only while airborne (height above 8): it notifies the
	 * activity's controlHandler with what 2, arg1 0 and starts emergencystop every 0.1 s.
	 */
	private void touchedEmergerncyStopButton() {
		if (!isEmergency) {
			percentageCommonValue = 38.1216f;
			// The start point sits 25.6 raw units above the bottom of the track. With 0.341 units
			// per pixel that is about 75 px, which touchedPower would read as height round(25.6) /
			// 2 = 13.
			emergerPositionY = (float) (25.6 / powerProgressProp + progressInitPointY);
			Log.e("debug1", "Emergerncy height: " + height);
			if (height > 8) {
				isEmergency = true;
				final Message msg = new Message();
				msg.what = 2;
				msg.arg1 = 0;
				PlaneControlActivity.controlHandler.sendMessage(msg);
				schedule("emergencystop", 0.1f);
				Log.e("debug", "touch EmergerncyStop ");
			}
		}
	}

	/**
	 * Runs every 0.1 s during an emergency and lowers throttle and the drawn handle step by step
	 * until a bar percentage drops below 1. It then notifies controlHandler with arg1 1, zeroes
	 * the throttle, and resets play state.
	 */
	public void emergencystop(float dt) {
		if (lastTouchPowerY >= emergerPositionY) {
			// On the first tick emergerPositionY still equals its start value, so the throttle is
			// forced to 15; afterwards it drops by one per tick to a floor of 0.
			if (emergerPositionY == (float) (25.6 / powerProgressProp + progressInitPointY)) {
				Constants.targetData[1] = 15;
				Logs.v(String.valueOf(Constants.targetData[1]));
			} else {
				Constants.targetData[1] -= 1;
				if (Constants.targetData[1] < 0) {
					Constants.targetData[1] = 0;
				}
				Logs.v(String.valueOf(Constants.targetData[1]));
			}
			// The animated start point drops 1 px and the bar 0.5% per tick. From 38.1216 the bar
			// falls below 1 after 75 ticks, about 7.5 s, unless the point reaches the bottom first
			// and sets it to 0.
			emergerPositionY -= 1;
			if (emergerPositionY > progressInitPointY) {
				progressHandle.setPosition(CGPoint.make(size.width * 0.15f, emergerPositionY));
				powerProgressValue.setPercentage(percentageCommonValue -= 0.5f);
			} else {
				progressHandle.setPosition(CGPoint.make(size.width * 0.15f, progressInitPointY));
				powerProgressValue.setPercentage(percentageCommonValue = 0);
			}
		} else {
			// When the handle started below the emergency point, it walks down instead, and
			// throttle falls by one per tick while above 1. A bar of 15.72 (height 10) ends after
			// 30 ticks.
			lastTouchPowerY -= 1;
			if (lastTouchPowerY > progressInitPointY) {
				progressHandle.setPosition(CGPoint.make(size.width * 0.15f, lastTouchPowerY));
				powerProgressValue.setPercentage(lastPercentageValue -= 0.5f);
			} else {
				progressHandle.setPosition(CGPoint.make(size.width * 0.15f, progressInitPointY));
				powerProgressValue.setPercentage(lastPercentageValue = 0);
			}
			if (Constants.targetData[1] > 1) {
				Constants.targetData[1] -= 1;
			}
		}
		// Either bar reaching below 1 ends the descent; each branch lowers only one of them.
		if (percentageCommonValue < 1 || lastPercentageValue < 1) {
			Log.e("emergencyStopButton08>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", "end");
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = 1;
			PlaneControlActivity.controlHandler.sendMessage(msg);
			Constants.targetData[1] = 0;
			Log.d("targetData >= targetData>>>>>>>>>>>", String.valueOf(Constants.targetData[1]));
			planeCCSprite.stopAction(planeAnimation);
			Constants.isPlay = false;
			height = 0;
			gameState = STATE_STOP;
			isEmergency = false;
			unschedule("emergencystop");
		}
	}

	/**
	 * Opens the settings screen and sets Constants.isSettingAction.
	 */
	private void touchedSettingButton() {
		if (SettingButton.getVisible()) {
			Constants.isSettingAction = true;
			Intent settingIntent = new Intent();
			settingIntent.setClass(mContext, SettingActivity.class);
			mContext.startActivity(settingIntent);
		}
	}

	/**
	 * Clamps the touch to the track, moves the handle, and converts its height to throttle. At 8
	 * or below it stops play and sends 0; above 8 it starts play and sends the height.
	 */
	private void touchedPower(CGPoint point) {
		if (!isEmergency) {
			// The top limit mirrors the bottom limit around the track background's centre. On a
			// 640 px high screen the bottom is 115.2 and the centre 317.44, so the top is 519.68.
			if (point.y > (progressbackground_bg.getPosition().y * 2) - progressInitPointY) {
				point.y = (progressbackground_bg.getPosition().y * 2) - progressInitPointY;
			}
			if (point.y < progressInitPointY) {
				point.y = progressInitPointY;
			}
			progressHandle.setPosition(CGPoint.make(progressPoint.x, point.y));
			lastTouchPowerY = point.y;
			// Raw units are rounded, then halved by integer division. With 0.341 units per pixel,
			// 100 px above the bottom gives round(34.1) = 34, so height 17.
			height = Math.round((point.y - progressInitPointY) * powerProgressProp) / 2;
			Logs.v("height" + height);
			// Dropping to 8 or below shrinks the dial back if it was playing and stops all plane
			// actions, including the running animation.
			if (height <= 8) {
				if (gameState == STATE_PLAY) {
					chassisCCSprite.runAction(CCScaleTo.action(0.5f, scaleY));
				}
				stopMove();
				planeCCSprite.stopAllActions();
				gameState = STATE_STOP;
			} else {
				// Take-off happens only on the transition from STOP, so dragging within the flying
				// range does not restart the animation.
				if (gameState == STATE_STOP) {
					planeCCSprite.runAction(planeAnimation);
					chassisCCSprite.runAction(CCScaleTo.action(0.5f, 0.5f + scaleY));
					gameState = STATE_PLAY;
				}
			}
			if (height >= 0 && height <= 8) {
				Log.e("debug", "播放器设为false");
				Constants.isPlay = false;
			} else {
				Constants.isPlay = true;
			}
			if (height >= 0 && height <= 8) {
				Log.e("debug", "不发送数据");
				Constants.targetData[1] = 0;
				if (Logs.IS_DEBUG) {
					Log.v("debug", "v(0--8)" + Constants.targetData[1]);
				}
			} else {
				// 注意发送 高度时的计算。
				Constants.targetData[1] = ((byte) height);
				// Also records Constants.takeOffState = 1 once a height above 8 is sent.
				Constants.takeOffState = 1;
			}
			// 0.786 × 2 per height unit turns height 17 into a bar of 26.7%. lastPercentageValue
			// keeps this value for emergencystop to lower.
			powerProgressValue.setPercentage(0.786f * height * 2);
			lastPercentageValue = (0.786f * height * 2);
		}
	}

	/**
	 * Zeroes only the movement bytes 2–5; throttle, channel, trim and LED are left as they are.
	 */
	private void resetData() {
		if (Constants.targetData != null) {
			Constants.targetData[2] = 0;
			Constants.targetData[3] = 0;
			Constants.targetData[4] = 0;
			Constants.targetData[5] = 0;
		}
	}

	/**
	 * Returns the plane rotation to 0, moves the marker back to the top of the dial, and cancels
	 * any running rotation tween.
	 */
	private void stopMove() {
		isCloundsMove = false;
		// 小飛機 復位
		planeCCSprite.setRotation(0);
		// 红圆位置 复位
		planeArrowsCCSprite.setPosition(planeArrowsPoint);
		currentLevel = 0;
		isPlaneMoved = false;
		stopRotate();
	}

	/**
	 * Tearing down before the superclass exit unregisters the sensors and game loop while the
	 * layer is still attached.
	 */
	@Override
	public void onExit() {
		if (Logs.IS_DEBUG)
			Log.e("debug1", "-------onExit");
		destroy();
		super.onExit();
	}

	/**
	 * Undoes the constructor's registrations and also finishes PlaneControlActivity.instance.
	 */
	public void destroy() {
		planeCCSprite.setVisible(false);
		SensorManager sm = (SensorManager) CCDirector.sharedDirector().getActivity().getSystemService(Context.SENSOR_SERVICE);
		sm.unregisterListener(sensorListener_orientation);
		sm.unregisterListener(sensorListener_accelerometer);
		unschedule(gameLoopSelector);
		// 关闭上一个Activity
		PlaneControlActivity.instance.finish();
		// Clearing the static reference lets callers see that this layer is gone.
		instance = null;
	}

	/**
	 * Shrinks the dial back and frees every control binding, so held fingers stop driving
	 * controls; the next touch then destroys the layer.
	 */
	private void gameOver() {
		gameState = STATE_GAMEOVER;
		CCScaleTo scale = CCScaleTo.action(0.5f, scaleY);
		chassisCCSprite.runAction(scale);
		for (int i = 0; i < touchID.length; i++) {
			touchID[i] = -1;
		}
	}

	/**
	 * Returns throttle, trim label and bytes, and movement to zero, and forces STOP. The scale to
	 * scaleY + 0.5 runs only if the layer was playing.
	 */
	public void initPowerValue() {
		Constants.targetData[1] = 0;
		progressHandle.setPosition(CGPoint.make(progressPoint.x, progressInitPointY));
		powerProgressValue.setPercentage(0);
		settingValue = 0;
		Constants.targetData[7] = 0;
		Constants.targetData[6] = 0;
		fineTuningLabel.setString("0");
		resetData();
		if (gameState == STATE_PLAY) {
			CCScaleTo scale = CCScaleTo.action(0.5f, scaleY + 0.5f);
			chassisCCSprite.runAction(scale);
		}
		stopMove();
		planeCCSprite.stopAction(planeAnimation);
		height = 0;
		gameState = STATE_STOP;
	}

	/**
	 * position is the elapsed fraction of the tween. Movement.getPosition turns it into the blend
	 * factor between start and target angle; at 1 or beyond the target is set exactly and the
	 * tween ends.
	 */
	private void onUpdateRotateTo() {
		float position = (float) (SystemClock.elapsedRealtime() - rotateToStartTime) / rotateToTime;
		float movementFactor = Movement.getPosition(position, rotateToType);
		if (position >= 1) {
			planeCCSprite.setRotation(rotateToAngle);
			isRotateTo = false;
		} else {
			planeCCSprite.setRotation(rotateToAngleStart + (rotateToAngle - rotateToAngleStart) * movementFactor);
		}
	}

	// 旋转速度 120 度/秒
	private void spriteRotateTo(float angle, int type) {
		// Starting from the sprite's current rotation lets a new target taken mid-tween continue
		// smoothly from wherever the plane is.
		rotateToAngleStart = planeCCSprite.getRotation();
		rotateToAngle = angle;
		rotateToType = type;
		rotateToStartTime = SystemClock.elapsedRealtime();
		// Duration follows the change in angle at 120 degrees per second, so 0 to 45 takes 375 ms
		// and -45 to 45 takes 750 ms.
		float time = Math.abs(rotateToAngleStart - rotateToAngle) / 120f;
		rotateToTime = (long) (1000 * time);
		isRotateTo = true;
	}

	/**
	 * Ends any running tween at its current angle; the caller sets the rotation itself.
	 */
	private void stopRotate() {
		isRotateTo = false;
		rotateToAngle = 0;
	}
}
