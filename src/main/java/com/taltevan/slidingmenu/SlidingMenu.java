/*
 * Two-layer container for a left menu: mBehind holds the inflated menu layout, and mAbove holds
 * the views attachToActivity moved out of the activity's content view. Opening and closing only
 * animate mAbove's translationX between 0 and getOpenOffset(). mMenuShowing flips as soon as
 * showMenu or showContent is called, so isMenuShowing reports the target state during the
 * animation. drawChild dims the uncovered menu and draws a shadow at the content's left edge, both
 * from that same translation, and touches on the shifted content are intercepted to close the
 * menu.
 */
package com.taltevan.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltevan.bean.AccountEntity;
import com.taltevan.hnds007.R;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.tool.Options;

/**
 * 侧滑菜单：下层(behind)放菜单，上层(above)放activity的内容。
 * 打开时上层向右移出(宽度 - behindOffset)，露出左侧菜单；点击露出的上层部分即关闭。
 * 只有左侧菜单，没有第二菜单；不支持拖动，靠showMenu/showContent开关。
 */
public class SlidingMenu extends ViewGroup {
	/** attachToActivity的方式：把activity的内容放到上层 */
	public static final int SLIDING_CONTENT = 1;
	private static final int ANIM_DURATION = 250;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	/**
	 * Width in pixels of the content strip left showing when the menu is open; the menu is
	 * measured to the rest of the width.
	 */
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private final Paint mFadePaint = new Paint();
	private boolean mMenuShowing;
	private ValueAnimator mAnimator;
	private boolean mSlidingEnabled = true;
	private OnOpenedListener mOnOpenedListener;
	private OnClosedListener mOnClosedListener;

	public SlidingMenu(Activity activity) {
		super(activity);
		mBehind = new FrameLayout(activity);
		// The menu stays invisible until showMenu and becomes invisible again when a closing
		// animation ends, so it is not drawn under fully shown content; it is added first, so
		// mAbove is drawn over it.
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(activity);
		addView(mBehind);
		addView(mAbove);
	}

	/** 只有左侧菜单(0)，不需要设置 */
	public void setMode(int mode) {
	}

	/** 不支持拖动，没有触摸方式可设 */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** 菜单未完全打开时盖在菜单上的黑色的最大不透明度(0~1) */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * 把activity已设置的内容移到上层，自己放进内容区
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Each child is removed before it is added to mAbove because a view can have only one
		// parent; this must run after the activity set its content view, otherwise nothing is
		// moved.
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		// Replaces any earlier menu. showUserInfo and hideUserInfo look up their ids in this
		// view's tree, so the menu layout or the content must contain them.
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOnOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mOnClosedListener = listener;
	}

	/** false 时菜单不能打开 */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public boolean isSecondaryMenuShowing() {
		return false;
	}

	public void showMenu() {
		// Both calls do nothing when already in the requested state, so repeated taps do not
		// restart the animation; a disabled menu cannot open but can still close.
		if (mMenuShowing || !mSlidingEnabled) {
			return;
		}
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		// Before the first layout getWidth() is 0, so the target is 0; onLayout moves the content
		// to the open position once the width is known.
		scrollAbove(getOpenOffset());
	}

	public void showContent() {
		if (!mMenuShowing) {
			return;
		}
		mMenuShowing = false;
		scrollAbove(0);
	}

	/** 显示登录用户部分：注销按钮和用户头像 */
	public void showUserInfo() {
		findViewById(R.id.exitlogin_botton).setVisibility(View.VISIBLE);
		ImageView head = (ImageView) findViewById(R.id.user_head);
		AccountEntity user = NetDataHelper.getInstance().getCurrentUser();
		if (user == null || TextUtils.isEmpty(user.getHeadPic())) {
			head.setImageResource(R.drawable.user_head);
		} else {
			ImageLoader.getInstance().displayImage(user.getHeadPic(), head, Options.getListOptions());
		}
	}

	public void hideUserInfo() {
		findViewById(R.id.exitlogin_botton).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.user_head)).setImageResource(R.drawable.user_head);
	}

	/**
	 * For example a 1080 px wide view with a 200 px behind offset opens to 880; an offset wider
	 * than the view gives 0.
	 */
	private int getOpenOffset() {
		return Math.max(getWidth() - mBehindOffset, 0);
	}

	private void scrollAbove(int to) {
		// 上一次开或关的动画未完就作废，不再回调
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Captured now, so the end callback reports the state this animation was started for even
		// if mMenuShowing changes later.
		final boolean opening = mMenuShowing;
		// Starting from the current translation lets a reversal in mid-animation continue from
		// where the content is.
		mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), to);
		mAnimator.setDuration(ANIM_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mAbove.setTranslationX((Float) animation.getAnimatedValue());
				invalidate();
			}
		});
		// Cancelling an animator also calls onAnimationEnd after onAnimationCancel, so this flag
		// keeps a superseded animation from hiding the menu or firing a listener.
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCanceled) {
					return;
				}
				if (opening) {
					if (mOnOpenedListener != null) {
						mOnOpenedListener.onOpened();
					}
				} else {
					// Hiding only after the closing slide ends keeps the menu visible while the
					// content slides over it.
					mBehind.setVisibility(View.INVISIBLE);
					if (mOnClosedListener != null) {
						mOnClosedListener.onClosed();
					}
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// The menu gets the width minus the offset, clamped at 0; the content always gets the full
		// width and is shifted only by translation.
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(width - mBehindOffset, 0), MeasureSpec.EXACTLY), heightSpec);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), mBehind.getMeasuredHeight());
		mAbove.layout(0, 0, mAbove.getMeasuredWidth(), mAbove.getMeasuredHeight());
		// 布局前打开的菜单此时才知道宽度
		if (changed) {
			mAbove.setTranslationX(mMenuShowing ? getOpenOffset() : 0);
		}
	}

	// 打开时点击露出的上层部分关闭菜单，上层内容收不到这次触摸
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches to the left of the content's edge are not taken, so they reach the menu's own
		// views.
		return mMenuShowing && ev.getX() >= mAbove.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && mMenuShowing) {
			showContent();
		}
		// Returning true for every action keeps the rest of the gesture coming here after the
		// down, so the up arrives and closes the menu.
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		float x = mAbove.getTranslationX();
		int open = getOpenOffset();
		// The fade gets weaker as the content opens. With degree 0.35 and the content at 440 of
		// 880, alpha is 0.35 × 255 × 0.5 ≈ 44; when fully open (x equals open) nothing is drawn,
		// and the rectangle covers only the uncovered part from 0 to x.
		if (child == mBehind && open > 0 && x < open) {
			// 菜单越没打开越暗
			mFadePaint.setColor(Color.argb((int) (mFadeDegree * 255 * (1 - x / open)), 0, 0, 0));
			canvas.drawRect(0, 0, x, getHeight(), mFadePaint);
		} else if (child == mAbove && mShadowDrawable != null && x > 0) {
			// The shadow is mShadowWidth wide, sits just left of the content's left edge, and is
			// drawn only while the content is shifted.
			mShadowDrawable.setBounds((int) x - mShadowWidth, 0, (int) x, getHeight());
			mShadowDrawable.draw(canvas);
		}
		return more;
	}
}
