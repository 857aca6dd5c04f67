/*
 * Draws page dots for a ViewFlow: an outlined circle for each adapter item and one filled circle
 * whose x position follows the flow's scroll offset, so it slides between dots during a drag or a
 * snap. ViewFlow.setFlowIndicator hands the flow over through setViewFlow. onScrolled and
 * onSwitched only ask for a redraw, and the position is read from the flow at draw time.
 */
package com.quasavia.nm.animation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quasavia.nm.R;

/**
 * One circle per page of its ViewFlow: the others outlined, the current one filled and moving
 * with the scroll.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	/**
	 * Null until setViewFlow; getCount treats that as zero pages.
	 */
	private ViewFlow viewFlow;
	private float radius;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFF333333);
		int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0xFF888888);
		// The default radius is 4 dp converted to pixels, for example 8 px at density 2.
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius,
				4 * getResources().getDisplayMetrics().density);
		a.recycle();

		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(activeColor);
		inactivePaint.setStyle(Paint.Style.STROKE);
		inactivePaint.setStrokeWidth(1);
		inactivePaint.setColor(inactiveColor);
	}

	private int getCount() {
		return viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Width is count diameters plus count-1 gaps of one radius, plus one pixel to make up for
		// truncation; radius 8 with 5 pages gives 80 + 32 + 1 = 113 plus padding. The max keeps
		// zero pages from subtracting a gap.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Circles are 3 radii apart, centred in the view.
		float step = 3 * radius;
		// Centre of the first dot: half the space left around the row, plus one radius. With width
		// 200, 5 dots and radius 8, the row is 112 wide, (200 - 112) / 2 + 8 = 52, so the centres
		// are 52, 76, 100, 124 and 148. Horizontal padding is not used here.
		float left = (getWidth() - (count * 2 * radius + (count - 1) * radius)) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, inactivePaint);
		}
		// A fractional page index, for example scrollX 540 on a 360-wide flow gives 1.5, halfway
		// between the second and third dots. Before the flow has a width, the selected page is
		// used.
		float position = viewFlow.getWidth() > 0
				? (float) viewFlow.getScrollX() / viewFlow.getWidth()
				: viewFlow.getSelectedItemPosition();
		canvas.drawCircle(left + position * step, cy, radius, activePaint);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		invalidate();
	}
}
