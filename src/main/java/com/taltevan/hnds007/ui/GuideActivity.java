/*
 * Shows a swipeable row of full-screen images with one dot per page, either three bundled guide
 * images (PictureType 0) or ad images loaded from URLs passed in the extras (PictureType 1). In
 * guide mode a button appears on the last page. In ad mode, reaching the last page opens
 * MainActivity straight away, and a single ad opens it after three seconds. openHome always
 * finishes this activity, and the back key asks for confirmation first.
 */
package com.taltevan.hnds007.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taltevan.hnds007.R;
import com.taltevan.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *  导航欢迎页主窗口
 */
public class GuideActivity extends Activity{
	private ViewPager mPager;
	private LinearLayout mDotsLayout;
	private Button mBtn;
	private List<View> viewList;
	/**
	 * 0 for the bundled guide, 1 for ads; read from the "PictureType" extra, where a missing key
	 * gives 0.
	 */
	private int mPictureType = 0;
	/**
	 * In ad mode this is replaced by the "Images" extra, and page i shows the URL at index i.
	 */
	private ArrayList<String> mHomePictrueList = new ArrayList<String>();
	/** Runs the single ad's timer; a confirmed quit removes it. */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);

		Intent data = getIntent();
		Bundle bundle = data.getExtras();
		mPictureType = bundle.getInt("PictureType");
		if(mPictureType == 1)//首页广告图
		{
			mHomePictrueList = bundle.getStringArrayList("Images");
		}
		mPager = (ViewPager) findViewById(R.id.guide_viewpager);
		mDotsLayout = (LinearLayout) findViewById(R.id.guide_dots);
		mBtn = (Button) findViewById(R.id.guide_btn);

		// Must run before the adapter is set, since it fills viewList and adds the dots.
		initPager();
		mPager.setAdapter(new ViewPagerAdapter(viewList));
		
		// With one page, onPageSelected never fires, so the last-page jump can't happen; a timer
		// opens home instead, and the single dot is hidden.
		if(mPictureType == 1 && mHomePictrueList.size() == 1)
		{
			mDotsLayout.setVisibility(View.GONE);
			//延迟3秒后进入首页
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					openHome();
				}
			},3000);
		}
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Dots and pages are created from the same count, so dot i matches page i.
				for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
					if (i == position) {
						mDotsLayout.getChildAt(i).setBackgroundResource(
								R.drawable.group_radiobutton_checked);
					} else {
						mDotsLayout.getChildAt(i).setBackgroundResource(
								R.drawable.group_radiobutton_unchecked);
					}
				}

				if (mPictureType == 0) {
					// 判断是否是最后一页，若是则显示按钮
					if (position == mDotsLayout.getChildCount() - 1) {
						Animation animation = AnimationUtils.loadAnimation(
								GuideActivity.this,
								R.drawable.in_from_down_fast);
						mBtn.setAnimation(animation);
						animation.start();
						mBtn.setVisibility(View.VISIBLE);
					} else {
						mBtn.setVisibility(View.GONE);
					}
				} else { // 首页广告跳转，展示完直接跳转首页
					mBtn.setVisibility(View.GONE);
					// With, for example, three ads, selecting page 2 opens home at once; there is
					// no button in this mode.
					if (position == mDotsLayout.getChildCount() - 1) {
						openHome();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The button is only visible on the last guide page, so this is how guide mode leaves.
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHome();
			}
		});
	}

	/**
	 * 初始化滑动页面
	 */
	private void initPager() {
		// Guide pages get their image now; ad pages start as empty ImageViews that the adapter
		// fills from the URL list when each page is created.
		viewList = new ArrayList<View>();
		if (mPictureType == 0) {
			int[] images = { R.drawable.a, R.drawable.b, R.drawable.c };
			for (int i = 0; i < images.length; i++) {
				viewList.add(initView(images[i]));
			}
			initDots(images.length);
		} else { // 首页广告发送过来的
			int length = mHomePictrueList.size();
			for (int i = 0; i < length; ++i) {
				viewList.add(initView());
			}
			initDots(length);
		}
	}

	/**
	 * 初始化导航的小点
	 */
	private void initDots(int count) {
		for (int j = 0; j < count; j++) {
			ImageView imageView = new ImageView(this);

			// The sizes are plain pixel values, not dp.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(20,
					20);
			// With two or more dots this test holds for every j, so all dots get 10 px side
			// margins; a single dot gets none.
			if ((j > 0) || (j < (count - 1))) {
				layout.setMargins(10, 0, 10, 0);
			}
			imageView.setLayoutParams(layout);
			// The pager opens on page 0, so the first dot starts checked.
			if (j == 0) {
				imageView
						.setBackgroundResource(R.drawable.group_radiobutton_checked);
			} else {
				imageView
						.setBackgroundResource(R.drawable.group_radiobutton_unchecked);
			}
			mDotsLayout.addView(imageView);
		}
	}

	private View initDot() {
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_dot, null);
		
		return v;
	}
	private View initView(int imgRes) {
		ImageView img = new ImageView(this);
		// FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageResource(imgRes);
		return img;
	}

	private View initView() {
		ImageView img = new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		return img;
	}

	/**
	 * 启动主界面
	 */
	private void openHome() {
		Intent intent = new Intent(GuideActivity.this,
				MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Serves the prebuilt views in viewList; each view is its own page key, hence the identity
	 * check in isViewFromObject.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		private List<View> data;

		public ViewPagerAdapter(List<View> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// In ad mode the image is requested again every time a page is created, because
			// destroyItem removes the view and a later swipe can create it again.
			Object view = null;
			if (mPictureType == 0) {
				container.addView(data.get(position));
				view = data.get(position);
			} else {
				view = data.get(position);

				String imgURL = mHomePictrueList.get(position);
				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = Options.getListOptions(); 
				imageLoader.displayImage(imgURL, (ImageView) view, options);
				((ViewPager) container).addView((View) view, 0);
			}
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets instantiateItem add the same view object again later without
			// it already having a parent.
			container.removeView(data.get(position));

		}
	}
	/**
	 * The back key never leaves directly: "是" finishes, and "否" only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)  
		.setTitle("退出")
		.setMessage("确定退出程序？" )
		.setPositiveButton("是", new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming finishes only this activity, and the single ad's timer no longer
				// opens home.
				mHandler.removeCallbacksAndMessages(null);
				finish();
			}
		})  
		.setNegativeButton("否", null)  
		.show();  
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}

}
