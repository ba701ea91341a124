/*
 * Vertical LinearLayout that wraps one list or ScrollView and adds a text header above it and a
 * text footer below it, revealed by scrolling the whole container. onInterceptTouchEvent watches
 * moves until startPull decides that a pull may begin (content at the matching edge, listener set,
 * nothing refreshing). After that, onTouchEvent scrolls by half the finger movement. On release it
 * either holds the header or footer in view and calls the listener, or scrolls back.
 * mHeaderRefreshing and mFooterRefreshing block new pulls until the matching complete method runs.
 */
package com.taltevan.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器(竖直LinearLayout)，包住一个列表或ScrollView。
 * 内容在顶端时下拉超过头部高度松手即刷新，在底端时上拉超过尾部高度松手即加载；
 * 刷新/加载中头部或尾部一直显示，直到调用onHeaderRefreshComplete/onFooterRefreshComplete。
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private TextView mHeaderView, mFooterView;
	private int mHeaderHeight, mFooterHeight;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private int mTouchSlop;
	private int mLastMotionY;
	/**
	 * Direction of the pull in progress; set by startPull and reset to PULL_NONE on up or cancel.
	 */
	private int mPullState = PULL_NONE;
	private boolean mHeaderRefreshing, mFooterRefreshing;
	private boolean mPullDownVisible = true, mPullUpVisible = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	// 所在列表的资讯类型(Constants.NEWS_INFO、INFO_LATEST、INFO_FEEDBACK)，由调用者给出并保存
	private int mInfoType;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Moves shorter than the system touch slop never start a pull, so taps and small jitters
		// reach the content.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Header and footer are both 50 dp tall, for example 150 px at density 3.
		int height = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderHeight = height;
		mFooterHeight = height;
		mHeaderView = newTipView("下拉刷新");
		mFooterView = newTipView("上拉加载更多");
	}

	private TextView newTipView(String text) {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.DKGRAY);
		view.setTextSize(14);
		view.setText(text);
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first AdapterView or ScrollView child is tracked for the edge checks; with
		// neither, the content counts as being at both edges.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) child;
				break;
			} else if (child instanceof ScrollView) {
				mScrollView = (ScrollView) child;
				break;
			}
		}
		// 头部在内容之上(负的上边距把它移出可见区)，尾部在内容之下，拉动时滚动整个容器露出它们
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		headerParams.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, headerParams);
		// The footer is appended after the content, so it sits below it and a positive scroll
		// reveals it.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// mLastMotionY keeps the down position, so interception compares each move with the
			// down point, not with the previous move.
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once this returns true, the rest of the gesture goes to onTouchEvent with mPullState
			// already set.
			if (startPull(y - mLastMotionY))
				return true;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// Returning true for the down keeps the following moves coming here when no child took
			// the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// 子控件没有接下按下事件时，移动直接到这里，需在这里判断是否开始拉动
			if (mPullState == PULL_NONE && !startPull(deltaY))
				return true;
			// mLastMotionY follows the finger only once a pull is on; before that it stays at the
			// down point, so small moves add up until they pass the touch slop.
			mLastMotionY = y;
			// 阻尼：手指移动的一半
			int scrollY = getScrollY() - deltaY / 2;
			if (mPullState == PULL_DOWN) {
				// Down pulls are clamped to scrollY ≤ 0 and up pulls to ≥ 0, so reversing the
				// finger stops at the rest position. For example a 60 px move down from rest gives
				// scrollY = -30, and the text switches to the release prompt once -scrollY reaches
				// the header height.
				scrollY = Math.min(scrollY, 0);
				mHeaderView.setText(-scrollY >= mHeaderHeight ? "松开后刷新" : "下拉刷新");
			} else {
				scrollY = Math.max(scrollY, 0);
				mFooterView.setText(scrollY >= mFooterHeight ? "松开后加载" : "上拉加载更多");
			}
			scrollTo(0, scrollY);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullState == PULL_DOWN) {
				// A release past the full header height holds the header fully in view and calls
				// the listener, which startPull guarantees is set; a shorter pull just scrolls
				// back and resets the text.
				if (-getScrollY() >= mHeaderHeight) {
					mHeaderRefreshing = true;
					scrollTo(0, -mHeaderHeight);
					mHeaderView.setText("正在刷新...");
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				} else
					onHeaderRefreshComplete();
			} else if (mPullState == PULL_UP) {
				if (getScrollY() >= mFooterHeight) {
					mFooterRefreshing = true;
					scrollTo(0, mFooterHeight);
					mFooterView.setText("正在加载...");
					mOnFooterRefreshListener.onFooterRefresh(this);
				} else
					onFooterRefreshComplete();
			}
			// Cleared on every up or cancel, even when no pull had started.
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(e);
	}

	/** 按移动方向与内容位置决定是否开始拉动，开始则记下方向 */
	private boolean startPull(int deltaY) {
		// No pull starts while a refresh or load is running, so the held header or footer cannot
		// be dragged further.
		if (mHeaderRefreshing || mFooterRefreshing || Math.abs(deltaY) < mTouchSlop)
			return false;
		if (deltaY > 0 && mPullDownVisible && mOnHeaderRefreshListener != null && isContentTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mPullUpVisible && mOnFooterRefreshListener != null && isContentBottom()) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private boolean isContentTop() {
		if (mAdapterView != null) {
			View first = mAdapterView.getChildAt(0);
			// An empty list counts as being at the top; otherwise item 0 must be first and lie
			// fully below the top padding.
			return first == null || (mAdapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= mAdapterView.getPaddingTop());
		}
		return mScrollView == null || mScrollView.getScrollY() <= 0;
	}

	private boolean isContentBottom() {
		if (mAdapterView != null) {
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			// At the bottom means the last adapter item is visible and ends inside the bottom
			// padding; an empty list also counts.
			return last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom());
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// For example a 2000 px child in an 800 px ScrollView is at the bottom once the scroll
			// reaches 1200.
			return child == null || child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		return true;
	}

	/**
	 * The owner calls this when the refresh finishes, and onTouchEvent calls it after a short
	 * pull; it scrolls straight back without animation.
	 */
	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
		mHeaderView.setText("下拉刷新");
		scrollTo(0, 0);
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		mFooterView.setText("上拉加载更多");
		scrollTo(0, 0);
	}

	public void setPullDownVisibleState(boolean visible) {
		mPullDownVisible = visible;
		// GONE also removes the header from layout, and with mPullDownVisible false no down pull
		// can start.
		mHeaderView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setPullUpVisibleState(boolean visible) {
		mPullUpVisible = visible;
		mFooterView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener, int infoType) {
		mOnHeaderRefreshListener = listener;
		mInfoType = infoType;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
