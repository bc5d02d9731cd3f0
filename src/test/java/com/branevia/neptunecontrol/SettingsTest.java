/*
 * Opens SettingActivity the way the control screen does, by tapping the scene's setting sprite and
 * building the activity from the intent it started. The tests check that channel and mode choices
 * reach targetData and the scene only once OK is pressed. They also check that orientation applies
 * to the control screen at once, and that the help page returns to settings. Both activities share
 * Constants, so state set on one is visible on the other.
 */
package com.branevia.neptunecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.branevia.neptunecontrol.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private PlaneControlActivity controlScreen;
	private Intent opened;
	private SettingActivity settings;

	@Before
	public void openSettingsFromTheControlScreen() {
		controlScreen = App.launchControlScreen().get();
		// Robolectric records the started intent but does not launch it, so the settings activity
		// is built from that intent by hand.
		App.tap(controlScreen, App.at("SettingButton"));
		opened = shadowOf(controlScreen).getNextStartedActivity();
		settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
	}

	@Test
	public void settingButtonOpensTheSettingsWithTheCurrentChoices() {
		assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(Constants.isSettingAction);
		// Fresh statics check the first channel and the second mode, and with reqOrientation 0
		// from reset, invert B is the one checked.
		assertTrue(checked(R.id.channel_a));
		assertTrue(checked(R.id.mode_b));
		assertTrue(checked(R.id.invert_b));
	}

	@Test
	public void channelAndModeReachTheSceneOnOk() {
		click(R.id.channel_c);
		click(R.id.mode_a);
		// A choice alone changes nothing; OK then writes index 2 for channel C into byte 0, swaps
		// the channel and mode sprites, and sets the layer's controller to 1 for mode A.
		assertEquals(0, Constants.targetData[0]);
		click(R.id.ok);
		assertEquals(2, Constants.targetData[0]);
		assertSame(App.texture("channel_c.png"), App.shown("channel_sprite"));
		assertSame(App.texture("model_sensor_bg.png"), App.shown("model_sprite"));
		assertEquals(1, (int) App.field(ControlLayer.instance, "controller"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void leavingWithoutOkSendsNoChannel() {
		click(R.id.channel_b);
		// Back drops the unconfirmed choice, so byte 0 and the channel sprite stay at channel A.
		settings.onBackPressed();
		App.idle(0);
		assertEquals(0, Constants.targetData[0]);
		assertSame(App.texture("channel_a.png"), App.shown("channel_sprite"));
	}

	@Test
	public void orientationReachesTheControlScreenAtOnce() {
		click(R.id.invert_a);
		// Invert A asks for orientation 8, reversed landscape, and it applies without OK.
		assertEquals(8, controlScreen.getRequestedOrientation());
	}

	@Test
	public void helpShowsTheSettingsPageAndBackReturnsToSettings() {
		click(R.id.help);
		Intent help = shadowOf(settings).getNextStartedActivity();
		Help2Activity page = Robolectric.buildActivity(Help2Activity.class, help).setup().get();
		WebView view = page.findViewById(R.id.wv1);
		assertEquals("file:///android_asset/index2.html", shadowOf(view).getLastLoadedUrl());
		// isHelpAction is set while the help page is open and cleared by its back button.
		assertTrue(Constants.isHelpAction);

		page.findViewById(R.id.about_back_btn).performClick();
		assertFalse(Constants.isHelpAction);
		// This back button starts SettingActivity as well as finishing, whereas HelpActivity's
		// back button only finishes.
		assertEquals(SettingActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	private boolean checked(int id) {
		return ((RadioButton) settings.findViewById(id)).isChecked();
	}

	private void click(int id) {
		settings.findViewById(id).performClick();
		// Idling runs anything the click posted, such as updates to the control scene.
		App.idle(0);
	}
}
