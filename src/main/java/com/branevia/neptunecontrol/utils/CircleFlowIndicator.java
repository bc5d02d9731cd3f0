/*
 * Draws one outlined grey dot for each adapter item of the attached ViewFlow, centred as a row,
 * plus a filled white dot whose x follows the ViewFlow's horizontal scroll. The ViewFlow pushes
 * scroll offsets through onScrolled and page changes through onSwitched, and both only store what
 * drawing needs and then redraw.
 */
package com.branevia.neptunecontrol.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点翻页指示器: one dot per page of its ViewFlow; the filled dot follows the scroll to the
 * current page.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewFlow mViewFlow;
	private int mCurrentScroll;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp converted to pixels, so the dots keep their size across screen densities.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaintActive.setColor(0xFFFFFFFF);
		mPaintInactive.setStyle(Paint.Style.STROKE);
		mPaintInactive.setColor(0xFFA0A0A0);
	}

	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		invalidate();
	}

	public void onScrolled(int h, int v, int oldh, int oldv) {
		mCurrentScroll = h;
		invalidate();
	}

	public void onSwitched(View view, int position) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mViewFlow == null ? 0 : mViewFlow.getAdapter().getCount();
		float spacing = 4 * mRadius;
		// Centres the row: with 3 dots and radius 8, spacing is 32 and the row spans 64, so on a
		// 200 px view the first dot sits at 68.
		float left = (getWidth() - spacing * (count - 1)) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, mRadius, mPaintInactive);
		}
		if (count > 0 && mViewFlow.getWidth() > 0) {
			// Scroll is scaled from page widths to dot spacing, so a scroll of one full ViewFlow
			// width moves the filled dot exactly one spacing to the right.
			canvas.drawCircle(left + spacing * mCurrentScroll / mViewFlow.getWidth(), cy, mRadius, mPaintActive);
		}
	}
}
