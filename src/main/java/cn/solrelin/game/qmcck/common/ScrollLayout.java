/*
 * A horizontal pager ViewGroup. It places its children side by side at one fixed size with a fixed
 * gap, centered in the view, and moves between them by scrolling its content by a stride of
 * CHILD_WIDTH + CHILD_SPACE. Child size, gap and vertical offset come from constructor arguments
 * or from XML attributes, scaled to pixels. onInterceptTouchEvent claims a gesture once it passes
 * the touch slop. onTouchEvent then drags the content and, on release, snaps to a neighbouring
 * page after a fast fling or to the nearest page otherwise, animated by the Scroller that
 * computeScroll advances each frame. mCurScreen holds the page index and is reported to the
 * listener when it changes.
 */
package cn.solrelin.game.qmcck.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * @ClassName: ScrollLayout
 * @Description: 水平滑动视图控制类
 * 
 */
public class ScrollLayout extends ViewGroup {

	public static final String ATTR_CHILD_HEIGHT = "child_height";
	public static final String ATTR_CHILD_SPACE = "child_space";
	public static final String ATTR_CHILD_WIDTH = "child_width";
	public static final String ATTR_SCALE = "is_scale";
	public static final String ATTR_OFFSET = "offset";
	/**
	 * Child width, height and gap in pixels; every child gets the same size, and width plus gap is
	 * the scroll distance from one page to the next.
	 */
	private int CHILD_WIDTH;
	private int CHILD_HEIGHT;
	private int CHILD_SPACE;
	/* 子视图的垂直偏移 */
	private int OFFSET_VERTICAL;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;

	private int mCurScreen;
	private int mDefaultScreen = 0;

	/**
	 * Minimum fling speed in pixels per second, matching computeCurrentVelocity(1000), that turns
	 * a release into a page change instead of a snap to the nearest page.
	 */
	private int SNAP_VELOCITY = 380;
	private int moveDirection = 0;
	private float lastX = 0;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * TOUCH_STATE_SCROLLING makes onInterceptTouchEvent take the gesture away from the children.
	 */
	private int mTouchState;

	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;

	private OnItemSelectedListener mListener;

	/**
	 * 设置选中屏的监听器
	 * 
	 * @param listener
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.mListener = listener;

	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mScroller = new Scroller(context);
		mCurScreen = mDefaultScreen;
		if (mListener != null) {
			mListener.onItemSelected(this, mCurScreen);
		}
		// A move must travel farther than this many pixels from the down point before the gesture
		// is intercepted as a drag.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * With no sizes given, each child fills the whole display and there is no gap.
	 */
	public ScrollLayout(Context context) {
		this(context, null);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		CHILD_WIDTH = dm.widthPixels;
		CHILD_HEIGHT = dm.heightPixels;
		CHILD_SPACE = 0;
	}

	public ScrollLayout(Context context, int child_width, int child_height,
			int child_space) {
		this(context, null);
		CHILD_WIDTH = child_width;
		CHILD_HEIGHT = child_height;
		CHILD_SPACE = child_space;
	}

	public ScrollLayout(Context context, int child_width, int child_height,
			int child_space, int offset) {
		this(context, null);
		CHILD_WIDTH = child_width;
		CHILD_HEIGHT = child_height;
		CHILD_SPACE = child_space;
		OFFSET_VERTICAL = offset;
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Without attrs the sizes stay 0 unless another constructor sets them afterwards.
		if (null != attrs) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			CHILD_WIDTH = attrs
					.getAttributeIntValue(
							"http://www.solrelin.cn",
							ATTR_CHILD_WIDTH, -1);
			CHILD_HEIGHT = attrs.getAttributeIntValue(
					"http://www.solrelin.cn",
					ATTR_CHILD_HEIGHT, -1);
			CHILD_SPACE = attrs.getAttributeIntValue(
					"http://www.solrelin.cn",
					ATTR_CHILD_SPACE, 0);
			OFFSET_VERTICAL = attrs.getAttributeIntValue(
					"http://www.solrelin.cn",
					ATTR_OFFSET, 0);
			boolean bScale = attrs.getAttributeBooleanValue(
					"http://www.solrelin.cn",
					ATTR_SCALE, false);
			float fDensity = 0f;
			// With is_scale the factor is the shorter screen side over 320, e.g. a 720x1280 screen
			// gives 720/320 = 2.25, so child_width 200 becomes 450 px; otherwise the display
			// density is used.
			if (bScale) {
				if (dm.heightPixels < dm.widthPixels) {
					fDensity = dm.heightPixels / 320f;
				} else {
					fDensity = dm.widthPixels / 320f;
				}
			} else {
				fDensity = dm.density;
			}
			// -1 means "use the display size" and that value is not scaled; any other value is
			// multiplied by the factor and truncated to int.
			if (CHILD_WIDTH == -1) {
				CHILD_WIDTH = dm.widthPixels;
			} else {
				CHILD_WIDTH *= fDensity;
			}
			if (CHILD_HEIGHT == -1) {
				CHILD_HEIGHT = dm.heightPixels;
			} else {
				CHILD_HEIGHT *= fDensity;
			}
			OFFSET_VERTICAL *= fDensity;
		}
	}

	/**
	 * 建议子视图的大小和位置
	 * 
	 * @param changed
	 *            视图大小是否改变
	 * @param l
	 *            父视图相对于其父视图，子视图左边的位置
	 * @param t
	 *            父视图相对其父视图，子视图顶边的位置
	 * @param r
	 *            父视图相对于其父视图，子视图右边的位置
	 * @param b
	 *            父视图相对其父视图，子视图底边的位置
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions are recomputed only when the view's size changes; reLayout repositions
		// children without that condition.
		if (changed) {
			// The first child is centered and each later one starts a stride further right, e.g.
			// width 800, child 600, gap 20 gives lefts 100, 720, 1340.
			int childLeft = (getWidth() - CHILD_WIDTH) / 2;
			int childTop = (getHeight() - CHILD_HEIGHT) / 2 + OFFSET_VERTICAL;

			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				final View childView = getChildAt(i);
				// GONE children get no slot, so the visible children close up the gap.
				if (childView.getVisibility() != View.GONE) {

					final int childWidth = CHILD_WIDTH;
					childView
							.layout(childLeft,
									childTop,
									childLeft + childWidth,
									childTop + CHILD_HEIGHT);
					childLeft += childWidth + CHILD_SPACE;
				}
			}
		}
	}

	/**
	 * 重新记录 每个view 的位置
	 */
	public void reLayout() {
		int childLeft = (getWidth() - CHILD_WIDTH) / 2;
		int childTop = (getHeight() - CHILD_HEIGHT) / 2 + OFFSET_VERTICAL;

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {

				final int childWidth = CHILD_WIDTH;
				childView.layout(childLeft, childTop, childLeft + childWidth,
				childTop + CHILD_HEIGHT);
				childLeft += childWidth + CHILD_SPACE;
			}
		}
	}

	/**
	 * 重新measure 每个(子)view ：不重新打开视图，仍然起作用（需在snapToScreen之前）
	 */
	public void reMeasure() {
		final int count = getChildCount();
		// AT_MOST lets a child be smaller than the fixed cell but never larger.
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(CHILD_WIDTH,
				MeasureSpec.AT_MOST);
		int childHightMeasureSpec = MeasureSpec.makeMeasureSpec(CHILD_HEIGHT,
				MeasureSpec.AT_MOST);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(childWidthMeasureSpec, childHightMeasureSpec);
		}
	}

	/**
	 * 测量自身的宽度和高度
	 * 
	 * @param widthMeasureSpec
	 *            宽度精度
	 * @param heightMeasureSpec
	 *            高度精度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Centering and paging assume a definite size, so any measure spec other than EXACTLY, in
		// either dimension, throws.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		}
		final int count = getChildCount();
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(CHILD_WIDTH,
				MeasureSpec.AT_MOST);
		int childHightMeasureSpec = MeasureSpec.makeMeasureSpec(CHILD_HEIGHT,
				MeasureSpec.AT_MOST);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(childWidthMeasureSpec, childHightMeasureSpec);
		}
		// Keeps the current page aligned after each measure, e.g. page 2 with width 600 and gap 20
		// scrolls to x 1240.
		scrollTo(mCurScreen * (CHILD_WIDTH + CHILD_SPACE), 0);
	}

	/**
	 * 设置滚动到接近的视图的水平位置。
	 */
	public void snapToDestination() {
		final int screenWidth = (CHILD_WIDTH + CHILD_SPACE);
		// Adds half a stride before dividing, so the result rounds to the nearest page: with
		// stride 620, scrollX 900 gives 1210/620 = 1 and scrollX 950 gives 1260/620 = 2.
		final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	/**
	 * 平滑滚动到指定的屏
	 * 
	 * @param whichScreen
	 *            目标屏的序号
	 */
	public void snapToScreen(int whichScreen) {
		// Clamps to the valid range; with no children getChildCount() - 1 is -1, and max(0, -1)
		// gives page 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != (getWidth() * whichScreen)) {

			final int delta = (CHILD_WIDTH + CHILD_SPACE) * whichScreen
					- getScrollX();
			// The duration is 2 ms per pixel of travel, e.g. 620 px takes 1240 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0,
					Math.abs(delta) * 2);
			// The index and the listener are updated when the animation starts, not when it
			// finishes.
			mCurScreen = whichScreen;
			if (mListener != null) {
				mListener.onItemSelected(this, mCurScreen);
			}
			invalidate(); // Redraw the layout
		}
	}

	/**
	 * Moves to the page at once, with no animation and without checking the current scroll
	 * position.
	 */
	public void scrollToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		if (mListener != null) {
			mListener.onItemSelected(this, mCurScreen);
		}
		scrollTo((CHILD_WIDTH + CHILD_SPACE) * whichScreen, 0);
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	/**
	 * The value is stored before snapToScreen runs; when snapToScreen returns early, mCurScreen
	 * keeps the value passed in and the listener is not called.
	 */
	public void setCurScreen(int iWitchScreen) {
		mCurScreen = iWitchScreen;
		snapToScreen(iWitchScreen);
	}

	/**
	 * 根据滚动器的当前位置滚动视图
	 */
	@Override
	public void computeScroll() {
		// Runs during drawing; while the scroller is still moving, each call applies its current
		// position and requests another frame, so the animation continues until
		// computeScrollOffset returns false.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 确定屏幕回应触摸事件
	 * 
	 * @param event
	 *            触摸事件，启动一个动作字段
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is created when first needed and released on ACTION_UP, so each gesture
		// measures velocity from its own events.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left makes x smaller, so deltaX is positive and the content
			// scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			// A positive velocity means the finger moved right. For example, 500 px/s on page 2
			// goes back to page 1, while 200 px/s falls through to snapToDestination.
			int velocityX = (int) velocityTracker.getXVelocity();

			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				// 向左翻屏
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurScreen < getChildCount() - 1) {
				// 向右翻屏
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		// Returning true for every event keeps this view receiving the rest of the gesture through
		// ACTION_UP.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/*
		 * This method JUST determines whether we want to intercept the motion.
		 * If we return true, onTouchEvent will be called and we do the actual
		 * scrolling there.
		 */

		/*
		 * Shortcut the most recurring case: the user is in the dragging state
		 * and he is moving his finger. We want to intercept this motion.
		 */
		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		// Only ACTION_MOVE and ACTION_DOWN change the touch state here; other actions leave the
		// current state as it is.
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (lastX != 0) {
				if ((ev.getX() - lastX) > 0)
					moveDirection = 1;
				else
					moveDirection = -1;// -1 滑到底部
				if ((moveDirection == -1)
						&& ((getChildAt(0).getMeasuredWidth() - getScrollX() - getMeasuredWidth()) <= 0)) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}
				if ((moveDirection == 1) && (getScrollX() == 0)) {
					mTouchState = TOUCH_STATE_REST;
				}
			}
			lastX = ev.getX();
			moveDirection = 0;
			lastX = 0;
			/*
			 * Locally do absolute value. mLastMotionX is set to the x value of
			 * the down event.
			 */
			final int xDiff = (int) Math.abs(mLastMotionX - x);

			// The distance is measured from the down point, not from the previous move, so a slow
			// drag is still taken once it totals more than the slop.
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;

			}
			break;


		case MotionEvent.ACTION_DOWN:
			/*
			 * Remember location of down touch. ACTION_DOWN always refers to
			 * pointer index 0.
			 */

			mLastMotionX = x;
			mLastMotionY = y;

			// A down while a fling is still animating is taken at once, so the user can catch the
			// moving pages.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;

			break;

		default:
			break;
		}

		/*
		 * The only time we want to intercept motion events is if we are in the
		 * drag mode.
		 */
		return mTouchState != TOUCH_STATE_REST;
	}
}
