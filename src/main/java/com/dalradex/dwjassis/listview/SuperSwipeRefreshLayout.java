package com.dalradex.dwjassis.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one scrolling child, with a header above it for pull-to-refresh and a footer below it for
 * push-to-load-more.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {
	private View mTarget;
	private View mHeaderView;
	private View mFooterView;
	private OnPullRefreshListener mPullListener;
	private OnPushLoadMoreListener mPushListener;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	private boolean mTargetScrollWithLayout;

	public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View view) {
		if (mHeaderView != null) {
			removeView(mHeaderView);
		}
		mHeaderView = view;
		addView(view);
	}

	public void setFooterView(View view) {
		if (mFooterView != null) {
			removeView(mFooterView);
		}
		mFooterView = view;
		addView(view);
	}

	public void setHeaderViewBackgroundColor(int color) {
		if (mHeaderView != null) {
			mHeaderView.setBackgroundColor(color);
		}
	}

	public void setTargetScrollWithLayout(boolean scrollWithLayout) {
		mTargetScrollWithLayout = scrollWithLayout;
	}

	public void setOnPullRefreshListener(OnPullRefreshListener listener) {
		mPullListener = listener;
	}

	public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
		mPushListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void showRefreshing() {
		mRefreshing = true;
	}

	public void setLoadMore(boolean loadMore) {
		mLoadingMore = loadMore;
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
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = r - l - getPaddingLeft() - getPaddingRight();
		int height = b - t - getPaddingTop() - getPaddingBottom();
		View target = getTarget();
		if (target != null) {
			target.layout(left, top, left + width, top + height);
		}
		if (mHeaderView != null) {
			mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(), left + width, top);
		}
		if (mFooterView != null) {
			mFooterView.layout(left, top + height, left + width, top + height + mFooterView.getMeasuredHeight());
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
