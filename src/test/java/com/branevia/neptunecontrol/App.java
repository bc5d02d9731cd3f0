/*
 * Helpers shared by the Robolectric tests. They return the app's static Constants to a start-up
 * state, build the control activity and drain its main looper, read private fields by reflection,
 * and send touches in scene coordinates through the activity's window. The sprite helpers read
 * fields of ControlLayer.instance, so a control screen must be launched before they are used.
 */
package com.branevia.neptunecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.branevia.neptunecontrol.common.Constants;

import java.lang.reflect.Field;
import java.time.Duration;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps the tests share: the app's static state, the control screen's launch, scene touches. */
final class App {
	private App() {
	}

	/** The static state of a fresh start; statics outlive a test in Robolectric's sandbox. */
	static void reset() {
		new SendDataThread();
		Constants.isStart = false;
		Constants.isOK = false;
		Constants.isPlay = false;
		Constants.isSettingAction = false;
		Constants.isHelpAction = false;
		Constants.step1_state = false;
		Constants.step2_state = false;
		Constants.isIdle1 = Constants.isIdle2 = Constants.isIdle3 = true;
		Constants.progress = 0;
		Constants.reqOrientation = 0;
		Constants.track.stop();
	}

	static ActivityController<PlaneControlActivity> launchControlScreen() {
		reset();
		ActivityController<PlaneControlActivity> controller = Robolectric.buildActivity(PlaneControlActivity.class).setup();
		// Runs whatever setup posted to the main looper, so the scene and the dialog exist before
		// a test looks at them.
		idle(0);
		return controller;
	}

	/** Runs the main looper's clock on by millis, and everything due by then. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		// Walks up the class chain because getDeclaredField sees only the fields declared by that
		// exact class, so inherited private fields are found in a superclass.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				// The cast is unchecked, so a wrong expected type fails with a ClassCastException
				// at the caller's assignment, not here.
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	static CCTexture2D texture(String image) {
		// addImage hands back the cached texture for an image already loaded, which lets tests
		// compare it with a sprite's texture using assertSame.
		return CCTextureCache.sharedTextureCache().addImage(image);
	}

	/** The texture that a sprite of ControlLayer shows. */
	static CCTexture2D shown(String sprite) {
		return ((CCSprite) field(ControlLayer.instance, sprite)).getTexture();
	}

	/** Where a sprite of ControlLayer stands in the scene. */
	static CGPoint at(String sprite) {
		return ((CCSprite) field(ControlLayer.instance, sprite)).getPosition();
	}

	/** One finger on the screen at a point of the scene (y up), through the activity's window. */
	static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x,
				CCDirector.sharedDirector().winSize().height - y, 0);
		activity.dispatchTouchEvent(event);
		// Events from obtain come from a pool, and recycling returns this one once it has been
		// dispatched.
		event.recycle();
	}

	static void tap(Activity activity, CGPoint point) {
		touch(activity, MotionEvent.ACTION_DOWN, point.x, point.y);
		touch(activity, MotionEvent.ACTION_UP, point.x, point.y);
	}
}
