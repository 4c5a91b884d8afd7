package com.dalradex.dwjassis.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dalradex.dwjassis.utils.DensityUtil;

/**
 * Holds one scrolling child, with a header above it for pull-to-refresh and a footer below it for
 * push-to-load-more.
 *
 * Dragging down while the child is at its top pulls the header into sight by half the finger's
 * travel; once that distance reaches the threshold (64dp) releasing refreshes: the header stays at
 * its own height and onRefresh runs until setRefreshing(false). Dragging up while the child is at
 * its end does the same with the footer and onLoadMore, until setLoadMore(false). No new gesture
 * starts while a refresh or a load is running.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {
	private static final float DRAG_RATE = 0.5f;
	private static final int THRESHOLD_DP = 64;
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int PUSH = 2;

	private View mTarget;
	private View mHeaderView;
	private View mFooterView;
	private OnPullRefreshListener mPullListener;
	private OnPushLoadMoreListener mPushListener;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	private boolean mTargetScrollWithLayout;
	private Integer mHeaderBackgroundColor;
	private final int mTouchSlop;
	private final int mThreshold;
	private float mDownY;
	private int mDragging = NONE;
	private boolean mEnable;
	private int mHeaderOffset;
	private int mFooterOffset;

	public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = DensityUtil.dpToPx(context, THRESHOLD_DP);
	}

	public void setHeaderView(View view) {
		if (mHeaderView != null) {
			removeView(mHeaderView);
		}
		mHeaderView = view;
		if (mHeaderBackgroundColor != null) {
			view.setBackgroundColor(mHeaderBackgroundColor);
		}
		addView(view);
	}

	public void setFooterView(View view) {
		if (mFooterView != null) {
			removeView(mFooterView);
		}
		mFooterView = view;
		addView(view);
	}

	/**
	 * Kept for a header set later too: the list views call this before setHeaderView.
	 */
	public void setHeaderViewBackgroundColor(int color) {
		mHeaderBackgroundColor = color;
		if (mHeaderView != null) {
			mHeaderView.setBackgroundColor(color);
		}
	}

	/**
	 * True moves the child down with the header and up with the footer; false leaves it in place
	 * under them.
	 */
	public void setTargetScrollWithLayout(boolean scrollWithLayout) {
		mTargetScrollWithLayout = scrollWithLayout;
		layoutChildren(false);
	}

	public void setOnPullRefreshListener(OnPullRefreshListener listener) {
		mPullListener = listener;
	}

	public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
		mPushListener = listener;
	}

	/**
	 * True shows the header in its refreshing place without calling onRefresh; false hides it.
	 */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		setHeaderOffset(refreshing ? edgeHeight(mHeaderView) : 0);
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Shows the header in its refreshing state without a gesture.
	 */
	public void showRefreshing() {
		setRefreshing(true);
	}

	/**
	 * True shows the footer in its loading place without calling onLoadMore; false hides it.
	 */
	public void setLoadMore(boolean loadMore) {
		mLoadingMore = loadMore;
		setFooterOffset(loadMore ? edgeHeight(mFooterView) : 0);
	}

	private View getTarget() {
		if (mTarget == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != mHeaderView && child != mFooterView) {
					mTarget = child;
					break;
				}
			}
		}
		return mTarget;
	}

	private int edgeHeight(View edge) {
		return edge == null ? 0 : edge.getMeasuredHeight();
	}

	private void setHeaderOffset(int offset) {
		mHeaderOffset = offset;
		layoutChildren(false);
	}

	private void setFooterOffset(int offset) {
		mFooterOffset = offset;
		layoutChildren(false);
	}

	/**
	 * Which drag the finger's travel dy starts, if any: down at the child's top, up at its end.
	 */
	private int dragFor(float dy) {
		View target = getTarget();
		if (!isEnabled() || target == null || mRefreshing || mLoadingMore) {
			return NONE;
		}
		if (dy > mTouchSlop && mPullListener != null && !target.canScrollVertically(-1)) {
			return PULL;
		}
		if (dy < -mTouchSlop && mPushListener != null && !target.canScrollVertically(1)) {
			return PUSH;
		}
		return NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mDragging = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDragging == NONE) {
					startDrag(ev.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = NONE;
				break;
		}
		return mDragging != NONE;
	}

	private void startDrag(float y) {
		float dy = y - mDownY;
		mDragging = dragFor(dy);
		if (mDragging != NONE) {
			// The travel counts from where the slop was passed, so the header doesn't jump.
			mDownY += dy > 0 ? mTouchSlop : -mTouchSlop;
			mEnable = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mDragging = NONE;
				return mPullListener != null || mPushListener != null;
			case MotionEvent.ACTION_MOVE:
				if (mDragging == NONE) {
					startDrag(ev.getY());
				}
				if (mDragging != NONE) {
					drag((int) (Math.abs(ev.getY() - mDownY) * DRAG_RATE), ev.getY() - mDownY > 0);
				}
				return true;
			case MotionEvent.ACTION_UP:
				release();
				return true;
			case MotionEvent.ACTION_CANCEL:
				mDragging = NONE;
				setHeaderOffset(0);
				setFooterOffset(0);
				return true;
		}
		return true;
	}

	private void drag(int distance, boolean down) {
		boolean pull = mDragging == PULL;
		// Travel back past the starting point shows nothing.
		if (down != pull) {
			distance = 0;
		}
		boolean enable = distance >= mThreshold;
		if (pull) {
			setHeaderOffset(distance);
			mPullListener.onPullDistance(distance);
			if (enable != mEnable) {
				mEnable = enable;
				mPullListener.onPullEnable(enable);
			}
		} else {
			setFooterOffset(distance);
			mPushListener.onPushDistance(distance);
			if (enable != mEnable) {
				mEnable = enable;
				mPushListener.onPushEnable(enable);
			}
		}
	}

	private void release() {
		int dragging = mDragging;
		mDragging = NONE;
		if (dragging == PULL) {
			if (mEnable) {
				setRefreshing(true);
				mPullListener.onRefresh();
			} else {
				setHeaderOffset(0);
			}
		} else if (dragging == PUSH) {
			if (mEnable) {
				setLoadMore(true);
				mPushListener.onLoadMore();
			} else {
				setFooterOffset(0);
			}
		}
		mEnable = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		View target = getTarget();
		if (target != null) {
			target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (View edge : new View[]{mHeaderView, mFooterView}) {
			if (edge != null) {
				edge.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
			}
		}
		// A refresh or load shown before the first measure takes its place now.
		if (mRefreshing) {
			mHeaderOffset = edgeHeight(mHeaderView);
		}
		if (mLoadingMore) {
			mFooterOffset = edgeHeight(mFooterView);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren(true);
	}

	/**
	 * The header's bottom sits mHeaderOffset below the top, the footer's top mFooterOffset above
	 * the bottom; the child follows them when it scrolls with the layout. Outside the layout pass
	 * they are moved by offset: layout() there would clear a layout that a view inside them still
	 * waits for.
	 */
	private void layoutChildren(boolean inLayout) {
		int top = getPaddingTop();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		View target = getTarget();
		if (target != null) {
			int shift = mTargetScrollWithLayout ? mHeaderOffset - mFooterOffset : 0;
			place(target, top + shift, height, inLayout);
		}
		if (mHeaderView != null) {
			int headerHeight = mHeaderView.getMeasuredHeight();
			place(mHeaderView, top + mHeaderOffset - headerHeight, headerHeight, inLayout);
		}
		if (mFooterView != null) {
			place(mFooterView, top + height - mFooterOffset, mFooterView.getMeasuredHeight(), inLayout);
		}
	}

	private void place(View child, int top, int height, boolean inLayout) {
		if (inLayout) {
			child.layout(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + height);
		} else {
			child.offsetTopAndBottom(top - child.getTop());
		}
	}

	public interface OnPullRefreshListener {
		void onRefresh();

		void onPullDistance(int distance);

		void onPullEnable(boolean enable);
	}

	public interface OnPushLoadMoreListener {
		void onLoadMore();

		void onPushEnable(boolean enable);

		void onPushDistance(int distance);
	}
}
