/*
 * Drives a full app start and reports on it. start resolves each intent to its activity class
 * through activityClass, sets up the splash and then whatever the splash started, and reads the
 * detection dialog through state. screenshot composites the activity and the dialog into one PNG.
 * The order matters, because the second activity is known only after five seconds of looper time.
 */
package com.branevia.neptunecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.branevia.neptunecontrol.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way Android would, with Robolectric as the host: launches the manifest's
 * launcher activity, runs the main looper through the splash, brings up the activity it starts,
 * then prints what is in front and saves the screen to target/screen.png.
 * Run: mvn test -Dtest=StartApp (its name keeps it out of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		System.out.println("Launched " + splash.getClass().getSimpleName());
		// Advances the main looper's clock five seconds, which runs the splash's delayed posts; if
		// nothing was started by then, next is null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity front = Robolectric.buildActivity(activityClass(next), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("In front: " + front.getClass().getSimpleName()
				+ (splash.isFinishing() ? " (the splash has finished)" : ""));
		// This is the latest dialog Robolectric saw created; it is null if none was made, and then
		// the next line throws.
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("Detection dialog " + (dialog.isShowing() ? "showing" : "hidden")
				+ ": step 1 (headset) " + state(dialog, R.id.con_step1_state)
				+ ", step 2 (volume) " + state(dialog, R.id.con_step2_state));
		screenshot(front, dialog, new File("target/screen.png"));
		// Ends the sender loop that the splash started, so its thread does not outlive the test.
		Constants.isStart = false;
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	private static String state(Dialog dialog, int id) {
		ImageView step = dialog.findViewById(id);
		// Gets the resource id the drawable was loaded from; any icon other than the OK one reads
		// as X.
		int icon = shadowOf(step.getBackground()).getCreatedFromResId();
		return icon == R.drawable.connection_ok_big_icon ? "OK" : "X";
	}

	private static void screenshot(Activity activity, Dialog dialog, File file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		View box = dialog.getWindow().getDecorView();
		// The sizes come from the laid-out decor view; a zero size makes createBitmap throw.
		int width = screen.getWidth(), height = screen.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		// Black at alpha 0x4D (77 of 255, about 30%) dims the activity beneath the dialog.
		canvas.drawColor(0x4D000000);
		// Centres the dialog: for example, a 480x800 screen and a 400x300 box give an offset of
		// (40, 250).
		canvas.translate((width - box.getWidth()) / 2f, (height - box.getHeight()) / 2f);
		box.draw(canvas);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file);
	}
}
