/*
 * Builds a SlidingMenu attached to the given activity's content, fills it with the left drawer
 * layout, and handles clicks on the drawer's head image, its four rows and its logout button.
 * initSlidingMenu must run before any click arrives, because initView finds every view through the
 * menu that method creates. The head image opens either the login screen or the account edit
 * screen for a result, depending on whether NetDataHelper has a current user. The logout button
 * ends the session there and resets the head image on MainActivity.
 */
package com.taltevan.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.taltevan.bean.AccountEntity;
import com.taltevan.hnds007.R;
import com.taltevan.hnds007.ui.AcountInfoEditActivity;
import com.taltevan.hnds007.ui.ConfigActivity;
import com.taltevan.hnds007.ui.FeedbackActivity;
import com.taltevan.hnds007.ui.IntroductionActivity;
import com.taltevan.hnds007.ui.LoginActivity;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.slidingmenu.SlidingMenu;
import com.taltevan.view.imageshow.CircularImage;

/**
 * 类介绍 :侧滑菜单视图对象
 */
public class DrawerView implements View.OnClickListener {
	/**
	 * Host activity, fixed for this object's life; it is the Intent context and the one that
	 * starts every screen.
	 */
	private final Activity activity;
	private CircularImage user_info_btn; //头像按钮
	private RelativeLayout  column_btn ,software_btn,setting_btn,feedback_btn; //专栏，软件介绍，设置、反馈意见
	private Button exitlogin_btn; //注销登录
	/**
	 * Null until initSlidingMenu runs; initView and the logout branch both read it.
	 */
	SlidingMenu slidingMenu;

	public DrawerView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each call creates a new SlidingMenu, attaches it to the activity and binds the listeners to
	 * that menu's views, then returns it to the caller.
	 */
	public SlidingMenu initSlidingMenu() {
		slidingMenu = new SlidingMenu(this.activity);
		slidingMenu.setMode(0);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu
				.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this.activity,
				SlidingMenu.SLIDING_CONTENT);
		// The inflated layout must contain every id initView looks up, or findViewById returns
		// null and the following setOnClickListener throws.
		slidingMenu.setMenu(R.layout.left_drawer_fragment);
		//添加左侧菜单加载和关闭监听事件
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			public void onOpened() {
			}
		});
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			public void onClosed() {
			}
		});
		// Runs after setMenu, because the buttons only exist once the drawer layout is inflated
		// into the menu.
		initView();
		return slidingMenu;
	}

	//侧滑菜单按钮
	private void initView(){
		// All six click targets share this object as their listener, so onClick tells them apart
		// only by view id.
		user_info_btn=(CircularImage) slidingMenu.findViewById(R.id.user_head); //侧滑菜单头像
		user_info_btn.setOnClickListener(this);
		column_btn=(RelativeLayout) slidingMenu.findViewById(R.id.column_btn); //专栏
		column_btn.setOnClickListener(this);
		column_btn.setEnabled(true);
		software_btn=(RelativeLayout) slidingMenu.findViewById(R.id.software_btn); //软件介绍
		software_btn.setOnClickListener(this);
		software_btn.setEnabled(true);
		setting_btn=(RelativeLayout) slidingMenu.findViewById(R.id.setting_btn); //设置
		setting_btn.setOnClickListener(this);
		setting_btn.setEnabled(true);
		feedback_btn =(RelativeLayout) slidingMenu.findViewById(R.id.feedback_btn);
		feedback_btn.setOnClickListener(this);
		feedback_btn.setEnabled(true);
		exitlogin_btn=(Button)slidingMenu.findViewById(R.id.exitlogin_botton); //注销按钮
		exitlogin_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Results come back to the activity's onActivityResult under MainActivity.LOGINREQUEST or
		// ACOUNTINFOEDITREQUEST, so the host can tell the two screens apart.
		case R.id.user_head:{
			AccountEntity current_login_user = NetDataHelper.getInstance().getCurrentUser();
			// 无当前用户时跳转到登录界面，有则跳转到个人信息界面
			if(current_login_user ==null){
				activity.startActivityForResult(new Intent(activity,LoginActivity.class),MainActivity.LOGINREQUEST);
				// Called straight after the start so that the slide animation applies to this
				// launch.
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}else {// 个人信息
				activity.startActivityForResult(new Intent(activity,AcountInfoEditActivity.class), MainActivity.ACOUNTINFOEDITREQUEST);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			break;
		}   
		// Both intro rows open IntroductionActivity; only the "type" extra ("column" or
		// "software") differs.
		case R.id.column_btn:{ //专栏按钮
			Intent intentcolomn = new Intent(activity,IntroductionActivity.class);
			intentcolomn.putExtra("type", "column");
			activity.startActivity(intentcolomn);
			break;
		}
		case R.id.software_btn:{ //软件介绍按钮
			Intent intentsoftware = new Intent(activity,IntroductionActivity.class);
			intentsoftware.putExtra("type", "software");
			activity.startActivity(intentsoftware);
			break; 
		}
		case R.id.setting_btn:{  //设置按钮
			Intent intentsetting = new Intent(activity,ConfigActivity.class);
			activity.startActivity(intentsetting);
			break;
		}
		case R.id.feedback_btn:{
			Intent intentfeedback = new Intent(activity,FeedbackActivity.class);
			activity.startActivity(intentfeedback);
			break;
		}
		case R.id.exitlogin_botton:{ //注销按钮
			// Ends the session, calls hideUserInfo on the menu, then resets MainActivity's
			// mSetttingsView image; the cast throws ClassCastException if the host is any other
			// activity.
			NetDataHelper.getInstance().exitLogin();
			slidingMenu.hideUserInfo();
			((MainActivity)activity).mSetttingsView.setImageResource(R.drawable.user_head);
			break;
		}
		default : break;
		
		}
		
	}
}
