/*
 * Exercises the control screen's ViewFlow of recording slots. A swipe pages it and moves the
 * CircleFlowIndicator, a tap on a slot starts or stops the recording progress bar, and a finished
 * run sets Constants.progress back to 0. Touches go straight to the ViewFlow at half its height,
 * so they use its own coordinates.
 */
package com.branevia.neptunecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.branevia.neptunecontrol.common.Constants;
import com.branevia.neptunecontrol.utils.ImageAdapter;
import com.branevia.neptunecontrol.utils.ViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordingSlotsTest {
	private PlaneControlActivity activity;
	private ViewFlow flow;
	private ProgressBar bar;

	@Before
	public void launch() {
		activity = App.launchControlScreen().get();
		flow = activity.findViewById(R.id.viewflow);
		bar = activity.findViewById(R.id.recordingProressBar);
	}

	@Test
	public void swipeSwitchesThePageAndMovesTheIndicator() {
		swipeToSlotOne();
		// One page of scroll equals the ViewFlow's width, and the indicator stores the same scroll
		// value.
		assertEquals(flow.getWidth(), flow.getScrollX());
		// Slot views carry their position as their id, so findViewById(1) finds the second slot.
		assertSame(activity.findViewById(1), flow.getSelectedView());
		assertEquals(flow.getWidth(), (int) App.field(activity.findViewById(R.id.viewflowindic), "mCurrentScroll"));
	}

	@Test
	public void tappingASlotRunsTheProgressAndTappingAgainStopsIt() {
		Constants.step1_state = true;
		Constants.targetData[1] = 20;
		Constants.isPlay = true;
		Constants.track.play();
		swipeToSlotOne();
		tapSlot();
		App.idle(500);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(60, bar.getProgress());

		tapSlot();
		App.idle(500);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(0, bar.getProgress());
		// Stopping a slot leaves the headset flag and the playing track as they were.
		assertTrue("the headset state is untouched", Constants.step1_state);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, Constants.track.getPlayState());

		tapSlot();
		App.idle(200);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(30, bar.getProgress());
	}

	@Test
	public void theBarResetsItselfAt3000() {
		swipeToSlotOne();
		tapSlot();
		// 30 s is enough for a run to end: the bar hides and progress is 0, and one more second
		// shows that it does not start again.
		App.idle(30000);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(0, Constants.progress);
		App.idle(1000);
		assertEquals(0, Constants.progress);
	}

	@Test
	public void aRecycledRowIsFilledForItsNewSlot() {
		ImageAdapter adapter = new ImageAdapter(activity);
		View row = adapter.getView(1, null, flow);
		// A convertView passed back in is reused rather than inflated again, and its id is changed
		// to the new position.
		assertSame(row, adapter.getView(2, row, flow));
		assertEquals(2, row.getId());
	}

	private void swipeToSlotOne() {
		// Drags from x 100 to x 10 and releases; the move past the touch slop hands the gesture to
		// the ViewFlow, and the release snaps it to slot one.
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 60);
		touch(MotionEvent.ACTION_MOVE, 10);
		touch(MotionEvent.ACTION_UP, 10);
	}

	private void tapSlot() {
		// Down and up at the same point never pass the slop, so the tap reaches the slot's click
		// listener.
		touch(MotionEvent.ACTION_DOWN, 60);
		touch(MotionEvent.ACTION_UP, 60);
		App.idle(0);
	}

	private void touch(int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Dispatched to the ViewFlow directly, in its own coordinates, halfway down so that it
		// lands on a slot.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, flow.getHeight() / 2f, 0);
		flow.dispatchTouchEvent(event);
		event.recycle();
	}
}
