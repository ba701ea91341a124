/*
 * ListView that draws an extra header view over its top rows, pinned like a section title. The
 * header is not a child of the list: onMeasure and onLayout size and place it by hand,
 * configureHeaderView asks the adapter for the state at a position and then fills and positions
 * the header, and dispatchDraw paints it after the rows. Without a header view, or with an adapter
 * that does not implement HeaderAdapter, nothing is drawn over the list.
 */
package com.taltevan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定一个head视图的ListView，head的状态和内容由适配器(HeaderAdapter)决定
 */
public class HeadListView extends ListView {

	public interface HeaderAdapter {
		int HEADER_GONE = 0;
		int HEADER_VISIBLE = 1;
		int HEADER_PUSHED_UP = 2;

		int getHeaderState(int position);

		void configureHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private HeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public HeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// A fading top edge would fade the rows under the pinned header.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter clears mAdapter, which turns the pinned header off.
		mAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// measureChild reads the view's layout params, so a header created in code gets
			// default params first.
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(generateDefaultLayoutParams());
			}
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// Refreshing after every layout keeps the header matching the first visible row.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * 按适配器给出的状态放置head：0 不显示，1 固定在顶部，2 被下一项向上推出
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		switch (mAdapter.getHeaderState(position)) {
		case HeaderAdapter.HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case HeaderAdapter.HEADER_VISIBLE:
			mAdapter.configureHeader(mHeaderView, position, MAX_ALPHA);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case HeaderAdapter.HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int y = 0;
			int alpha = MAX_ALPHA;
			// The header slides up only while the first row's bottom is above the header's height.
			// With a 40 px header and the row ending at 30, y = -10 and alpha = 255 × 30 / 40 =
			// 191 in integer math.
			if (firstView != null && firstView.getBottom() < mHeaderViewHeight) {
				y = firstView.getBottom() - mHeaderViewHeight;
				alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
			}
			mAdapter.configureHeader(mHeaderView, position, alpha);
			// The header is laid out again only when its top changed, which avoids layout work on
			// each scroll step.
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
		// Redraws so dispatchDraw shows or hides the header for the new state.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows so it lies on top of them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
