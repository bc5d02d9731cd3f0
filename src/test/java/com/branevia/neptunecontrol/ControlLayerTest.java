/*
 * Drives ControlLayer through real touches and fake sensor events, then checks the bytes it writes
 * into Constants.targetData. Byte 1 is the throttle, bytes 2 to 5 are the left/right and
 * forward/back sign and magnitude, bytes 6 and 7 are the trim sign and size, and byte 8 is the
 * LED. Each test starts from App.reset, with the accelerometer and orientation sensors registered
 * before setup so the activity's listeners can find them. Slider positions come from powerY, which
 * reads the layer's own scale fields, so no screen size is hard-coded.
 */
package com.branevia.neptunecontrol;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Message;

import com.branevia.neptunecontrol.common.Constants;

import java.util.List;

import org.cocos2d.types.CGPoint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ControlLayerTest {
	private PlaneControlActivity activity;
	private ShadowSensorManager sensors;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	private ControlLayer layer;

	@Before
	public void launch() {
		App.reset();
		ActivityController<PlaneControlActivity> controller = Robolectric.buildActivity(PlaneControlActivity.class);
		// Sensors are added to the shadow manager before setup, since listeners registered while
		// the activity is created need them to exist.
		sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		sensors.addSensor(orientation);
		activity = controller.setup().get();
		App.idle(0);
		layer = ControlLayer.instance;
	}

	@Test
	public void powerSliderSetsTheThrottleAboveTheIdleBand() {
		CGPoint handle = App.at("progressHandle");
		touch(ACTION_DOWN, handle.x, handle.y);
		// Height 40 gives throttle 40 and starts the plane's actions; the progress ring shows
		// 0.786 of the raw value 2h, so 62.88 percent.
		touch(ACTION_MOVE, handle.x, powerY(40));
		assertEquals(40, Constants.targetData[1]);
		assertTrue(Constants.isPlay);
		assertEquals(powerY(40), App.at("progressHandle").y, 0.01f);
		assertEquals(0.786f * 80, (float) App.field(App.field(layer, "powerProgressValue"), "percentage"), 0.01f);
		assertFalse(planeActions().isEmpty());

		// A y far above the track clamps the throttle at 63, the top of its range.
		touch(ACTION_MOVE, handle.x, 10000);
		assertEquals(63, Constants.targetData[1]);
		// Heights up to 8 are the idle band: the throttle drops to 0, isPlay clears and the
		// plane's actions stop, while height 9 is sent as 9.
		touch(ACTION_MOVE, handle.x, powerY(8));
		assertEquals(0, Constants.targetData[1]);
		assertFalse(Constants.isPlay);
		assertTrue(planeActions().isEmpty());
		touch(ACTION_MOVE, handle.x, powerY(9));
		assertEquals(9, Constants.targetData[1]);
		touch(ACTION_UP, handle.x, powerY(9));
	}

	@Test
	public void rockerWritesDirectionBytesOutsideItsDeadZoneAndRecentresOnRelease() {
		CGPoint centre = App.field(layer, "rockerBasePoint");
		float radii = App.field(layer, "radii");
		// With the throttle at 0 the rocker is inert: a 60 px drag also writes no direction bytes.
		touch(ACTION_DOWN, centre.x, centre.y);
		touch(ACTION_MOVE, centre.x - 60, centre.y);
		assertEquals("idle throttle keeps the knob centred", centre.x, App.at("rockerCCSprite").x, 0.01f);
		assertDirection(0, 0, 0, 0);
		touch(ACTION_UP, centre.x, centre.y);

		// From here the throttle stays at 40, which makes the rocker live.
		throttle(40);
		CGPoint dialMark = App.at("planeArrowsCCSprite");
		touch(ACTION_DOWN, centre.x, centre.y);
		touch(ACTION_MOVE, centre.x - 60, centre.y); // left/right band: 60 px * 0.15 = 9, sent as 128 + 9
		assertDirection(1, 137, 0, 0);
		assertNotEquals(dialMark.x, App.at("planeArrowsCCSprite").x, 0.01f);
		touch(ACTION_MOVE, centre.x, centre.y + 70); // forward/back band at half scale; left/right kept
		assertDirection(1, 137, 0, 5);
		// 50 px right gives 50 * 0.15 = 7.5, rounded to 8 with sign 0; 50 px back at half scale
		// gives about 4, sent as 128 + 4 with sign 1.
		touch(ACTION_MOVE, centre.x + 50, centre.y - 50); // off the bands: both
		assertDirection(0, 8, 1, 132);
		touch(ACTION_MOVE, centre.x + radii / 4, centre.y); // within a third of the radius: nothing
		assertDirection(0, 0, 0, 0);
		// A drag beyond the base radius pins the knob on the rim, radii from the centre.
		touch(ACTION_MOVE, centre.x + 150, centre.y);
		assertEquals(centre.x + radii, App.at("rockerCCSprite").x, 0.01f);

		// Release recentres the knob and zeroes all four direction bytes, even though the throttle
		// stays at 40.
		touch(ACTION_UP, centre.x + 150, centre.y);
		assertEquals(centre.x, App.at("rockerCCSprite").x, 0.01f);
		assertDirection(0, 0, 0, 0);
	}

	@Test
	public void trimStepsOnATapRepeatsWhileHeldAndStaysWithinFifteen() {
		CGPoint plus = App.at("addButton"), minus = App.at("minusButton");
		App.tap(activity, plus);
		// Trim is kept as a sign byte (1 for plus) and a magnitude byte: from 1, two minus taps
		// give -1, written as sign 0 and magnitude 1.
		assertTrim(1, 1, "1");
		App.tap(activity, minus);
		App.tap(activity, minus);
		assertTrim(0, 1, "-1");

		touch(ACTION_DOWN, plus.x, plus.y);
		App.idle(500);
		int held = settingValue();
		assertTrue("repeats every 80 ms: " + held, held >= 3 && held <= 5);
		// Two more seconds of holding would step far past 15, so the result shows the upper clamp.
		App.idle(2000);
		touch(ACTION_UP, plus.x, plus.y);
		assertTrim(1, 15, "15");

		touch(ACTION_DOWN, minus.x, minus.y);
		// Four seconds of holding minus walks from 15 through zero to the lower clamp of -15; the
		// extra 500 ms after release shows that no repeat outlives the touch.
		App.idle(4000);
		touch(ACTION_UP, minus.x, minus.y);
		assertTrim(0, 15, "-15");
		App.idle(500);
		assertEquals(-15, settingValue());
	}

	@Test
	public void ledButtonTogglesByteEight() {
		// The LED starts on, so the first tap writes 0 to byte 8 and shows the off texture; any
		// press of it also sets isPlay.
		App.tap(activity, App.at("ledButton"));
		assertEquals(0, Constants.targetData[8]);
		assertSame(App.texture("led_toggle_off.png"), App.shown("ledButton"));
		assertTrue(Constants.isPlay);
		App.tap(activity, App.at("ledButton"));
		assertEquals(1, Constants.targetData[8]);
		assertSame(App.texture("led_toggle_on.png"), App.shown("ledButton"));
	}

	@Test
	public void emergencyStopLowersTheThrottleToZeroThenDismissesItsAlert() {
		App.tap(activity, App.at("emergencyStopButton"));
		// Idling lets anything the tap posted run, such as showing an alert.
		App.idle(0);
		assertNull("idle throttle: nothing to stop", ShadowAlertDialog.getLatestAlertDialog());

		throttle(63);
		App.tap(activity, App.at("emergencyStopButton"));
		App.idle(0);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Emergency stop active!", shadowOf(alert).getMessage().toString());
		App.idle(1000); // 15 on the first tick, then one less every 0.1 s
		assertEquals(6, Constants.targetData[1]);
		assertTrue(alert.isShowing());

		// Eight more seconds let the countdown reach 0, after which the alert closes itself and
		// flight state clears: isPlay false, plane actions stopped, progress ring under 1 percent.
		App.idle(8000);
		assertEquals(0, Constants.targetData[1]);
		assertFalse(alert.isShowing());
		assertFalse(Constants.isPlay);
		assertTrue(planeActions().isEmpty());
		assertTrue((float) App.field(App.field(layer, "powerProgressValue"), "percentage") < 1);
	}

	@Test
	public void resettingThePowerGroundsTheCraft() {
		throttle(40);
		// Called directly to check that it grounds the craft the way the idle band does, which
		// leaves emergency stop nothing to act on.
		layer.initPowerValue();
		assertEquals(0, Constants.targetData[1]);
		assertTrue(planeActions().isEmpty());
		App.tap(activity, App.at("emergencyStopButton"));
		App.idle(0);
		assertNull("nothing left to stop", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sensorModeTurnsTiltIntoDirectionBytes() {
		// The mode switch goes through ControlLayer's static handler with the mode in arg1, and
		// the idle runs it on the main looper.
		Message sensorMode = new Message();
		sensorMode.arg1 = SettingActivity.MODEL_SENSOR;
		ControlLayer.byRockerHandler.sendMessage(sensorMode);
		App.idle(0);
		assertSame(App.texture("model_sensor_bg.png"), App.shown("model_sprite"));
		throttle(40);
		CGPoint dialMark = App.at("planeArrowsCCSprite");

		tilt(20, 15); // pitch 20: -(20 - 5) * 1.24 = -18, sent as 128 + 18; forward 75: (75 - 65) * 1.24
		assertDirection(1, 146, 0, 12);
		assertNotEquals(dialMark.x, App.at("planeArrowsCCSprite").x, 0.01f);
		// Pitch 2 and forward 30 fall inside their centre bands, so both magnitudes are 0 while
		// both sign bytes read 1.
		tilt(2, 30); // both inside their centre bands
		assertDirection(1, 0, 1, 0);
		tilt(40, 50); // beyond 30 degrees: 143; forward 40: (55 - 40) * 1.24 + 128
		assertDirection(1, 143, 1, 146);
		tilt(-40, 70); // beyond -30 degrees: 15; forward below 30: 135
		assertDirection(0, 15, 1, 135);

		// In sensor mode the rocker is ignored: after a drag and release, the bytes from the last
		// tilt remain.
		CGPoint centre = App.field(layer, "rockerBasePoint");
		touch(ACTION_DOWN, centre.x, centre.y);
		touch(ACTION_MOVE, centre.x - 60, centre.y);
		touch(ACTION_UP, centre.x - 60, centre.y);
		assertDirection(0, 15, 1, 135);

		Constants.reqOrientation = 8; // reversed landscape: left/right is mirrored
		tilt(20, 15);
		// Mirroring flips left/right: pitch 20 now gives sign 0 and magnitude 18 instead of 128 +
		// 18, and forward/back is unchanged.
		assertDirection(0, 18, 0, 12);
		accelerate(15); // a second reading before the next orientation event
		assertDirection(0, 18, 0, 12);
		// Set back by hand because Constants outlive the test.
		Constants.reqOrientation = 0;
	}

	/** Height h of the slider, where the raw value is 2h. */
	private float powerY(int height) {
		float perPixel = App.field(layer, "powerProgressProp");
		float bottom = App.field(layer, "progressInitPointY");
		// Turns the raw value 2h into pixels and adds the bottom of the track: with prop 0.5 and
		// bottom 100, height 40 sits at 100 + 80 / 0.5 = 260.
		return bottom + 2 * height / perPixel;
	}

	/**
	 * A full down, move, up gesture that asserts the throttle took, so callers can rely on byte 1
	 * afterwards.
	 */
	private void throttle(int height) {
		CGPoint handle = App.at("progressHandle");
		touch(ACTION_DOWN, handle.x, handle.y);
		touch(ACTION_MOVE, handle.x, powerY(height));
		touch(ACTION_UP, handle.x, powerY(height));
		assertEquals(height, Constants.targetData[1]);
	}

	/** Phone tilted pitch degrees sideways and forward degrees from flat. */
	private void tilt(float pitch, double forward) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation,
				new float[] { 0, pitch, 0 }).build(), orientation);
		accelerate(forward);
	}

	private void accelerate(double forward) {
		// Gravity is split between x and z by the forward angle: at 75 degrees x is 9.8 * sin 75 ≈
		// 9.47 and z ≈ 2.54, and flat puts all 9.8 on z.
		double rad = Math.toRadians(forward);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { (float) (9.8 * Math.sin(rad)), 0, (float) (9.8 * Math.cos(rad)) }).build(), accelerometer);
	}

	private void touch(int action, float x, float y) {
		App.touch(activity, action, x, y);
	}

	private List<?> planeActions() {
		// The plane sprite's running actions, found by walking its class chain; an empty list
		// means no animation is running.
		return App.field(App.field(layer, "planeCCSprite"), "actions");
	}

	private int settingValue() {
		return App.field(layer, "settingValue");
	}

	private void assertTrim(int sign, int value, String label) {
		assertEquals(sign, Constants.targetData[6]);
		assertEquals(value, Constants.targetData[7]);
		assertEquals(label, App.field(App.field(layer, "fineTuningLabel"), "string"));
	}

	private static void assertDirection(int lrSign, int lr, int fbSign, int fb) {
		assertEquals("left/right sign", lrSign, Constants.targetData[2]);
		// The cast makes a value such as 137 compare as the signed byte -119, which is how it
		// reads back from targetData.
		assertEquals("left/right", (byte) lr, Constants.targetData[3]);
		assertEquals("forward/back sign", fbSign, Constants.targetData[4]);
		assertEquals("forward/back", (byte) fb, Constants.targetData[5]);
	}
}
