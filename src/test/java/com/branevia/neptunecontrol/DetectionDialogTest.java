/*
 * Checks the detection dialog that PlaneControlActivity shows at launch. Step one follows the
 * headset plug broadcast, step two follows the music stream reaching its maximum volume, and
 * Continue closes the dialog only when both are OK. Each step's state is read from the drawable
 * its ImageView background was created from, and the scene's connection icon is compared by
 * texture. The tests also follow the sound track and the dialog through pause, stop and resume,
 * and through the help page.
 */
package com.branevia.neptunecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.branevia.neptunecontrol.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetectionDialogTest {
	private static final int OK = R.drawable.connection_ok_big_icon, X = R.drawable.connection_x_big_icon;
	private ActivityController<PlaneControlActivity> controller;
	private PlaneControlActivity activity;
	private AudioManager audio;

	@Before
	public void launch() {
		controller = App.launchControlScreen();
		activity = controller.get();
		audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	@Test
	public void controlScreenShowsTheSceneAndTheDetectionDialog() {
		assertNotNull(ControlLayer.instance);
		assertTrue(dialog().isShowing());
		assertEquals(X, step(R.id.con_step1_state));
		assertEquals(OK, step(R.id.con_step2_state));
		// Launch sets the music stream to 15, which here is also its maximum, so step two starts
		// as OK.
		assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertSame(App.texture("connection_x_icon.png"), App.shown("connection"));
	}

	@Test
	public void headsetPlugDismissesTheDialogAndUnplugBringsItBack() {
		headset(1);
		assertFalse(dialog().isShowing());
		assertEquals(OK, step(R.id.con_step1_state));
		assertSame(App.texture("connection_ok_icon.png"), App.shown("connection"));

		// With the throttle up and the sound running, unplugging pauses the track and reopens the
		// dialog.
		fly();
		headset(0);
		assertTrue(dialog().isShowing());
		assertEquals(X, step(R.id.con_step1_state));
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, Constants.track.getPlayState());
		assertSame(App.texture("connection_x_icon.png"), App.shown("connection"));
	}

	@Test
	public void seekBarSetsTheVolumeAndStepTwo() {
		// Below the maximum step two shows X, and at 15 it is OK again; each bar position is also
		// written to the music stream.
		seekBar().setProgress(10);
		assertEquals(X, step(R.id.con_step2_state));
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		seekBar().setProgress(15);
		assertEquals(OK, step(R.id.con_step2_state));
		assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void volumeKeysMoveTheBarAndTurnTheConnectionIcon() {
		// While the dialog is open, its own key handler moves the bar one step down from 15.
		dialogKey(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(14, seekBar().getProgress());
		assertEquals(X, step(R.id.con_step2_state));

		// Keys sent to the activity turn the scene's connection icon: OK at full volume, X one
		// step below it.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertSame(App.texture("connection_ok_icon.png"), App.shown("connection"));
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertSame(App.texture("connection_x_icon.png"), App.shown("connection"));
	}

	@Test
	public void stepTwoFollowsTheDevicesOwnVolumeRange() {
		// With a maximum of 7, full volume means 7 rather than 15; the restart cycle makes the
		// activity come back under the new maximum.
		shadowOf(audio).setStreamMaxVolume(7);
		headset(1);
		controller.pause().stop().restart().resume();
		App.idle(0);
		dialogKey(KeyEvent.KEYCODE_VOLUME_DOWN);
		// One step down from the full 7 gives 6 and X, and one step up returns to 7 and OK.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(X, step(R.id.con_step2_state));
		dialogKey(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(OK, step(R.id.con_step2_state));
	}

	@Test
	public void continueDismissesOnlyWithBothSteps() {
		// Full volume but no headset: Continue leaves the dialog up and the icon at X.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		dialog().findViewById(R.id.continueBtn).performClick();
		App.idle(0);
		assertTrue(dialog().isShowing());
		assertSame(App.texture("connection_x_icon.png"), App.shown("connection"));

		seekBar().setProgress(10);
		// Plugging in at volume 10 does not close the dialog, because step two is still X.
		headset(1);
		assertTrue(dialog().isShowing());
		seekBar().setProgress(15);
		dialog().findViewById(R.id.continueBtn).performClick();
		App.idle(0);
		assertFalse(dialog().isShowing());
		assertSame(App.texture("connection_ok_icon.png"), App.shown("connection"));
	}

	@Test
	public void leavingPausesTheSoundAndReturningAsksForContinueAgain() {
		headset(1);
		fly();
		// Leaving pauses the track and clears isPlay.
		controller.pause().stop();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, Constants.track.getPlayState());
		assertFalse(Constants.isPlay);

		controller.restart().resume();
		App.idle(0);
		assertTrue(dialog().isShowing());
		assertEquals(OK, step(R.id.con_step1_state));
		// On return the dialog is back with the track still paused; only Continue starts it
		// playing again.
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, Constants.track.getPlayState());
		dialog().findViewById(R.id.continueBtn).performClick();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, Constants.track.getPlayState());
		assertFalse(dialog().isShowing());
	}

	@Test
	public void helpOpensTheHelpPageAndBackReturnsToTheDialog() throws Exception {
		dialog().findViewById(R.id.helpDetectBtn).performClick();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// Stops the control activity, as happens while the help page covers it.
		controller.pause().stop();

		HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		WebView view = page.findViewById(R.id.wv1);
		assertEquals("file:///android_asset/index.html", shadowOf(view).getLastLoadedUrl());
		// Reads the first byte to check that index.html is packaged and not empty.
		assertTrue(page.getAssets().open("index.html").read() != -1);
		page.findViewById(R.id.about_back_btn).performClick();
		assertTrue(page.isFinishing());

		// On return the dialog is showing again, so the help page does not skip the detection
		// steps.
		controller.restart().resume();
		App.idle(0);
		assertTrue(dialog().isShowing());
	}

	private Dialog dialog() {
		return App.field(activity, "detectDialog");
	}

	private int step(int id) {
		ImageView state = dialog().findViewById(id);
		// getCreatedFromResId gives the drawable resource the background came from, which is then
		// compared with OK and X.
		return shadowOf(state.getBackground()).getCreatedFromResId();
	}

	private SeekBar seekBar() {
		return dialog().findViewById(R.id.seekbar01);
	}

	private void headset(int state) {
		// The plug broadcast carries state 1 for plugged and 0 for unplugged, and idling delivers
		// it to the registered receiver.
		activity.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", state));
		App.idle(0);
	}

	private void dialogKey(int keyCode) {
		// Goes straight to the dialog's handler, which moves the seek bar; no idle follows.
		dialog().onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private void key(int keyCode) {
		// Sent to the activity instead, with an idle so that posted scene updates run.
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		App.idle(0);
	}

	/** Throttle up and sound playing, as the control screen leaves them in flight. */
	private static void fly() {
		Constants.targetData[1] = 20;
		Constants.isPlay = true;
		Constants.track.play();
	}
}
