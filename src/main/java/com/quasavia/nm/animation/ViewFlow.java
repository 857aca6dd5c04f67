/*
 * Pager built on AdapterView. It creates every adapter item as a child at once, lays the children
 * side by side with each one as wide as the flow, and shows page mCurrentScreen by scrolling the
 * flow itself to mCurrentScreen * width. onInterceptTouchEvent takes a gesture once it moves
 * horizontally past the touch slop, and onTouchEvent then drags. On release, snapToScreen starts
 * the Scroller, and mScrollStep advances it each frame. Every scroll change reaches the indicator
 * through onScrollChanged, and a page change reaches it through notifySwitched. Any adapter change
 * rebuilds all children.
 */
package com.quasavia.nm.animation;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager: one adapter view per page, each as wide as the flow. A drag moves the pages,
 * and on release the flow snaps to a page. The indicator hears of the scroll and the new page.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Pixels per second, because the velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Becomes SCROLLING once a move passes the slop horizontally, or at once when a touch lands
	 * during a snap.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Updated at each drag step so that dragTo moves by the difference since the last event;
	 * mLastMotionY is only set on down.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchSlop;
	/**
	 * Index of the page shown or being snapped to; resetViews, setSelection and snapToScreen keep
	 * it within the existing pages.
	 */
	private int mCurrentScreen = 0;

	private Adapter mAdapter;
	private FlowIndicator mIndicator;

	/**
	 * Any change or invalidation of the adapter's data rebuilds every page.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	/**
	 * Told when the flow turns to another page.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Detaching the old adapter stops its changes from rebuilding this flow.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mCurrentScreen = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		resetViews();
	}

	/**
	 * Builds one child per adapter position, keeping the current page when it still exists.
	 */
	private void resetViews() {
		// The InLayout variants avoid one layout request per child; a single requestLayout follows
		// at the end.
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each page is built fresh with no convertView, and all of them stay attached.
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		// Keeps the page within range after the data shrinks: on page 4 with 3 items left it
		// becomes page 2, and with none left it becomes 0.
		if (mCurrentScreen >= count) {
			mCurrentScreen = Math.max(0, count - 1);
		}
		// Stops a running snap so mScrollStep cannot move the content away from the jump below.
		// Before layout the width is 0; onLayout then scrolls again.
		mScroller.forceFinished(true);
		scrollTo(mCurrentScreen * getWidth(), 0);
		requestLayout();
		invalidate();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
	}

	@Override
	public View getSelectedView() {
		return mCurrentScreen < getChildCount() ? getChildAt(mCurrentScreen) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentScreen;
	}

	@Override
	public void setSelection(int position) {
		if (getChildCount() == 0) {
			return;
		}
		mScroller.forceFinished(true);
		// Clamped, so 7 with 5 pages selects 4; listeners are told even when the page does not
		// change.
		mCurrentScreen = Math.max(0, Math.min(position, getChildCount() - 1));
		scrollTo(mCurrentScreen * getWidth(), 0);
		notifySwitched();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = 0;
		// Every child is exactly as wide as the flow; its height comes from its own layout params,
		// minus the vertical padding.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		// The height is the tallest child plus padding, unless the parent fixes it (EXACTLY) or
		// caps it (AT_MOST).
		if (heightMode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child i starts at x = i * width; top padding is applied but horizontal padding is not.
		int width = r - l;
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, getPaddingTop(), childLeft + width,
					getPaddingTop() + child.getMeasuredHeight());
			childLeft += width;
		}
		// Re-aligns to the page after a size change, but not while a snap is running, so the snap
		// is not cut short.
		if (mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true once scrolling takes the rest of the gesture away from the children.
		trackVelocity(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartScroll(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages, touches are left unconsumed.
		if (getChildCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartScroll(ev);
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				dragTo(ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				dragTo(ev.getX());
				// Velocity in pixels per second, the unit SNAP_VELOCITY uses.
				mVelocityTracker.computeCurrentVelocity(1000);
				snapAfterDrag((int) mVelocityTracker.getXVelocity());
			} else {
				// A release without a drag snaps to the nearest page: with width 360 and scrollX
				// 200, (200 + 180) / 360 = 1. The max avoids dividing by zero before layout.
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			endTouch();
			break;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// A new gesture drops the samples of the previous one.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void startTouch(MotionEvent ev) {
		mLastMotionX = ev.getX();
		mLastMotionY = ev.getY();
		// A touch during a snap stops it and continues as a drag, so the finger catches the moving
		// page.
		if (mScroller.isFinished()) {
			mTouchState = TOUCH_STATE_REST;
		} else {
			mScroller.forceFinished(true);
			mTouchState = TOUCH_STATE_SCROLLING;
		}
	}

	private void checkStartScroll(MotionEvent ev) {
		if (mTouchState == TOUCH_STATE_SCROLLING) {
			return;
		}
		float dx = Math.abs(ev.getX() - mLastMotionX);
		float dy = Math.abs(ev.getY() - mLastMotionY);
		// The move has to pass the slop and be more horizontal than vertical; then ancestors are
		// kept from taking the gesture.
		if (dx > mTouchSlop && dx > dy) {
			mTouchState = TOUCH_STATE_SCROLLING;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void endTouch() {
		mTouchState = TOUCH_STATE_REST;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Moves the content with the finger, within the first and the last page.
	 */
	private void dragTo(float x) {
		// A finger moving left makes deltaX positive, moving toward the next page. The clamp keeps
		// the scroll between 0 and the last page, for example 720 with 3 pages of width 360.
		int deltaX = (int) (mLastMotionX - x);
		mLastMotionX = x;
		int maxScroll = (getChildCount() - 1) * getWidth();
		int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
		scrollTo(newX, 0);
	}

	/**
	 * A fling or a drag past a quarter of the width turns one page; otherwise the nearest page.
	 */
	private void snapAfterDrag(int velocityX) {
		int width = Math.max(1, getWidth());
		// The page whose middle is closest: with width 360, scrollX 560 gives (560 + 180) / 360 =
		// 2.
		int nearest = (getScrollX() + width / 2) / width;
		int offset = getScrollX() - mCurrentScreen * width;
		int whichScreen = nearest;
		// The velocity and the quarter-width rule only apply while the nearest page is still the
		// current one. On page 1 at width 360, a drag to scrollX 470 has offset 110 > 90 and turns
		// to page 2. A rightward fling faster than 1000 px/s turns back one page.
		if (nearest == mCurrentScreen) {
			if ((velocityX > SNAP_VELOCITY || offset < -width / 4) && mCurrentScreen > 0) {
				whichScreen = mCurrentScreen - 1;
			} else if ((velocityX < -SNAP_VELOCITY || offset > width / 4)
					&& mCurrentScreen < getChildCount() - 1) {
				whichScreen = mCurrentScreen + 1;
			}
		}
		snapToScreen(whichScreen);
	}

	private void snapToScreen(int whichScreen) {
		// With no children the clamp gives 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		boolean changed = whichScreen != mCurrentScreen;
		mCurrentScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is 2 ms per pixel, capped at 600 ms: 100 px take 200 ms, and a full 360 px
		// page takes 600 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(600, Math.abs(delta) * 2));
		// Keeps a single step runnable queued when snaps follow each other quickly.
		removeCallbacks(mScrollStep);
		postOnAnimation(mScrollStep);
		// Listeners hear of the new page when the snap starts, not when it ends.
		if (changed) {
			notifySwitched();
		}
	}

	private void notifySwitched() {
		Log.d("ViewFlow::notifySwitched()", "page " + mCurrentScreen);
		View view = getSelectedView();
		if (mIndicator != null) {
			mIndicator.onSwitched(view, mCurrentScreen);
		}
	}

	/**
	 * Runs the snap scroll frame by frame; each scrollTo reaches the indicator through
	 * onScrollChanged.
	 */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			// Returns false once the scroll has finished or was force-finished, which ends the
			// reposting.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		// Called for every scrollTo that moves the content, from drags, snaps and jumps alike.
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}
}
