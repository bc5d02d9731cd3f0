/*
 * Lays every adapter view side by side, each the size of the ViewFlow, and shows one at a time by
 * scrolling horizontally. Touches go to the page until a sideways move exceeds the touch slop.
 * After that the ViewFlow drags the content itself and, on release, snaps to the nearest page.
 * Scroll changes and page switches are forwarded to an optional FlowIndicator, which is how a
 * CircleFlowIndicator keeps in step.
 */
package com.branevia.neptunecontrol.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 横向翻页控件: one page per adapter view, each as wide as the ViewFlow itself, paged sideways
 * by a swipe. A tap that does not move still reaches the page's own click listener.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter mAdapter;
	private FlowIndicator mIndicator;
	/**
	 * Index of the page last snapped to; it drives getSelectedView and the scroll offset applied
	 * in every layout pass.
	 */
	private int mCurrentScreen;
	private float mLastMotionX;
	private boolean mDragging;
	private final int mTouchSlop;

	/**
	 * 页面切换的监听接口
	 */
	public interface ViewSwitchListener {
		/**
		 * Called when the ViewFlow has settled on another page.
		 * @param view 当前页面的View
		 * @param position 当前页面的位置
		 */
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		// The indicator gets this ViewFlow at once, so it can read the adapter's count when it
		// draws.
		mIndicator.setViewFlow(this);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Every page is created up front, with no view recycling; old children are removed first
		// so that a second adapter does not add to the first one's pages.
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			addViewInLayout(adapter.getView(i, null, this), -1, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrentScreen);
	}

	@Override
	public void setSelection(int position) {
		snapToScreen(position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured exactly to the ViewFlow's own size, which is what makes one page
		// fill the viewport.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Page i spans x from i*width to (i+1)*width; with width 480 the third page spans 960
			// to 1440.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Re-applies the current page's scroll after every layout, so a size change keeps the same
		// page in view.
		scrollTo(mCurrentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A sideways move past the touch slop takes the gesture from the page.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		}
		// Returning true takes over the rest of the gesture, so onTouchEvent receives the later
		// moves and the release; while it stays false, the child gets them.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Scroll is clamped between the first and last pages; a finger moving 40 px left
			// raises scrollX by 40.
			int maxScroll = (getChildCount() - 1) * getWidth();
			scrollTo((int) Math.max(0, Math.min(maxScroll, getScrollX() + mLastMotionX - x)), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 停在离得最近的页面
			mDragging = false;
			// Rounds to the nearest page: with width 480, a scroll of 300 gives 0.625, so page 1.
			snapToScreen(Math.round((float) getScrollX() / getWidth()));
			break;
		}
		return true;
	}

	private void snapToScreen(int whichScreen) {
		scrollTo(whichScreen * getWidth(), 0);
		// The indicator hears only of a real page change; snapping back to the same page just
		// restores its scroll.
		if (whichScreen != mCurrentScreen) {
			mCurrentScreen = whichScreen;
			if (mIndicator != null) {
				mIndicator.onSwitched(getChildAt(whichScreen), whichScreen);
			}
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}
}
