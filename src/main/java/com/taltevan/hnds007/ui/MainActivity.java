/*
 * Runs the app's main screen: an auto-scrolling pager of hot-item pictures with dot indicators, a
 * pull-to-refresh list of the latest items, a sliding drawer, and buttons that open other screens.
 * initHotInfo and initLatestInfo either read the local store when offline or fetch JSON on a
 * worker thread and parse it with Gson. They then post to mHandler or handler, which build the
 * views on the UI thread, and fetched lists are saved under "hot" and "ontv". Header and footer
 * refreshes fetch items newer or older than the list's ends, and the handler merges them. One
 * background thread posts page indexes to viewHandler every 5000 ms until onDestroy stops it.
 */
package com.taltevan.hnds007.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltevan.bean.AccountEntity;
import com.taltevan.bean.NewsEntity;
import com.taltevan.hnds007.R;
import com.taltevan.hnds007.adapter.LatestInfoAdapter;
import com.taltevan.hnds007.app.AppApplication;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.HttpReturn;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.manage.NewsListManage;
import com.taltevan.slidingmenu.SlidingMenu;
import com.taltevan.tool.Constants;
import com.taltevan.tool.Options;
import com.taltevan.tool.SharedPreUtil;
import com.taltevan.view.DrawerView;
import com.taltevan.view.PullToRefreshView;
import com.taltevan.view.PullToRefreshView.OnFooterRefreshListener;
import com.taltevan.view.PullToRefreshView.OnHeaderRefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends Activity implements
		OnHeaderRefreshListener, OnFooterRefreshListener {

	/**
	 * Message codes for mHandler's hot-picture path; mHandler has cases for 0, 1 and 3.
	 */
	public static final int GET_HOTINFO_SUCCESS = 0;
	public static final int	GET_HOTINFO_FAILED = 1;
	public static final int NOMORE_HOTINFO = 2;
	public static final int ADD_HOTINFO = 3;
	/**
	 * Request codes passed to startActivityForResult, each paired with a result code;
	 * onActivityResult refreshes user info only for certain pairs. Some values equal message codes
	 * below, but they travel on separate channels and never meet.
	 */
	public static final int	SHAKEREQUEST = 1;
	public static final int SHAKERESULT =10;
	public static final int LOGINREQUEST = 2;
	public static final int LOGINRESULT = 20;
	public static final int TOPICPAGEREQUEST =3;
	public static final int TOPICPAGERESULT = 30;
	public static final int VOTEPAGEREQUEST = 4;
	public static final int VOTEPAGERESULT = 40;
	public static final int ACOUNTINFOEDITREQUEST = 5;
	public static final int ACOUNTINFOEDITRESULT = 50;
	public static final int ALLINFOPAGEREQUEST = 6;
	public static final int SHAKEPAGEREQUEST = 11;
	public static final int TOPICLOGINREQUEST = 13;
	public static final int VOTELOGINREQUEST = 14;
	public static final int SHAKELOGINREQUEST = 21;	
	
	/**
	 * Dot indicators, one per hot picture and rebuilt with the pager; their length bounds the
	 * auto-scroll index in whatOption.
	 */
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	/**
	 * Index of the next page to show; written by the scroll thread and by the UI thread (page
	 * listener, viewHandler), hence atomic.
	 */
	private AtomicInteger what = new AtomicInteger(0); 
	/**
	 * False while a finger is down or moving on the pager; the scroll thread posts nothing while
	 * it is false.
	 */
	private volatile boolean mIsContinue = true;	
	/** The one auto-scroll thread, started with the first hot list and ending with the screen. */
	private Thread mScrollThread;
	/** Set by onDestroy; ends the auto-scroll thread's loop. */
	private volatile boolean mDestroyed;
	private ViewGroup mhotGroup;
	private ViewPager mhotPager;
	/**
	 * One ImageView per hot item, tagged with its index; AdvAdapter holds this same list object,
	 * so it is refilled in place rather than replaced.
	 */
	private List<View> mHotinfoPics = new ArrayList<View>();
	private AdvAdapter mHotInfoAdapter;
	/**
	 * Hot items; entry i backs page i and picture i, so this list and mHotinfoPics must stay the
	 * same length.
	 */
	private ArrayList<NewsEntity> aHotInfo = new ArrayList<NewsEntity>();
	/**
	 * UI-thread handler for the hot-picture messages posted by initHotInfo.
	 */
	public Handler mHandler = null;
	/**
	 * UI-thread handler for the latest-list messages; created in onCreate, so it binds to the main
	 * looper.
	 */
	Handler handler;
	private ListView mlatestInfoList;
	private PullToRefreshView mPullToRefreshView;
	private LatestInfoAdapter mlatestInfoAdapter;
	private Button button_GO;
	public Activity mActivity;
	/**
	 * Latest items kept newest first; refreshes read the publish times at index 0 and at the last
	 * index.
	 */
	private ArrayList<NewsEntity> alatestInfo = new ArrayList<NewsEntity>();
	/**
	 * Time of the back press that showed the exit toast; it starts at 0, so the first press always
	 * shows the toast.
	 */
	private long mExitTime;
	private RelativeLayout mshakeBtn;
	/**
	 * Message codes for handler's latest-list path.
	 */
	public static final int GET_NEWSLIST_ERROR = 11;
	public static final int SET_NEWSLIST = 10;
	public static final int NOMORE_NEWSLIST = 12;
	public static final int ADD_NEWSLIST = 13;
	/**
	 * Built by initSlidingMenu; autoLogin, FreshUserInfo and the back key all use it, so it must
	 * exist before them.
	 */
	protected SlidingMenu side_drawer;
	
    public ImageView mSetttingsView;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content is added makes
        // Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		mActivity = this;
		
		// The callback returns true for every message, so the Handler never falls through to its
		// own handleMessage.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case GET_HOTINFO_SUCCESS:
						// The list comes in the message, so the pager's list is only replaced here,
						// on the UI thread.
						aHotInfo = (ArrayList<NewsEntity>) msg.obj;
						initViewPager();
						break;
					case GET_HOTINFO_FAILED:
						// Shown only for a non-OK response code; a null HttpReturn posts nothing
						// and leaves the pager as it was.
						new AlertDialog.Builder(MainActivity.this).setTitle("获取信息失败")
						.setMessage("服务器出错")
						.setPositiveButton("确定", null)
						.show();
						break;
					// Rebuilds the pages from the current aHotInfo without replacing the list.
					case ADD_HOTINFO:
						initViewPager();
						break;
				}
				return true;
			}
		});
		
        handler = new Handler() {
            public void handleMessage(Message msg) {
                   switch (msg.what) {				
						case SET_NEWSLIST:
							// The loaders null this field before posting, so a new adapter is
							// built around the current alatestInfo object; the adapter keeps the
							// list it was given.
							if(mlatestInfoAdapter == null){
								mlatestInfoAdapter = new LatestInfoAdapter(MainActivity.this, alatestInfo);
							}					
							mlatestInfoList.setAdapter(mlatestInfoAdapter);
							// Type 1 opens the topic screen and type 2 the vote screen, each for a
							// result; any other type does nothing. The list entry itself is then
							// marked read.
							mlatestInfoList.setOnItemClickListener(new OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									NewsEntity theNews = mlatestInfoAdapter.getItem(position);
									
									if(theNews.getInfoIndex().getInfoType() == 1){
										Intent intent = new Intent(MainActivity.this, TopicActivity.class);
										intent.putExtra("news", theNews);
										startActivityForResult(intent,TOPICPAGEREQUEST);
										overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
										theNews.setReadStatus(true);
									}else if(theNews.getInfoIndex().getInfoType() == 2){
										Intent intent = new Intent(MainActivity.this, VoteActivity.class);
										intent.putExtra("news", theNews);
										startActivityForResult(intent,VOTEPAGEREQUEST);							
										overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
										theNews.setReadStatus(true);
									}
								}
								
							});
					        break;
						case ADD_NEWSLIST:
							// The worker hands over the new items. They are added here, on the UI
							// thread, newer ones (arg1 1) first and older ones last, and the merged
							// list is saved under "ontv". Without an adapter yet (the first load
							// failed or found no cache) SET_NEWSLIST binds one.
							alatestInfo.addAll(msg.arg1 == 1 ? 0 : alatestInfo.size(), (List<NewsEntity>) msg.obj);
							if(mlatestInfoAdapter == null)
								obtainMessage(SET_NEWSLIST).sendToTarget();
							else
								mlatestInfoAdapter.notifyDataSetChanged();
							NewsListManage.getManage(AppApplication.getApp().getSQLHelper()).saveNewsList(new ArrayList<NewsEntity>(alatestInfo), "ontv");
							break;
						case GET_NEWSLIST_ERROR:
							// Shown when a latest-list request returns a non-OK code.
							new AlertDialog.Builder(MainActivity.this).setTitle("获取信息失败")
							.setMessage("服务器出错")
							.setPositiveButton("确定", null)
							.show();
							break;						
                     }
                    super.handleMessage(msg);
            }
          
        };
     	     		
 		setContentView(R.layout.activity_main);
		
		// The top-left icon opens the drawer and also shows the user's head picture once logged
		// in.
		mSetttingsView = (ImageView)findViewById(R.id.topLeftIcon);
		
		// Built before autoLogin, which calls side_drawer.showUserInfo.
		initSlidingMenu();
		
		// The preference store must be ready before autoLogin reads the saved user from it.
		SharedPreUtil.initSharedPreference(getApplicationContext());
		autoLogin();
		
		// Toggles the drawer: closes it if it is open, otherwise opens it.
		mSetttingsView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				
				if(side_drawer.isMenuShowing()){
					side_drawer.showContent();
				}
				else
					side_drawer.showMenu();
					

			}
		});	
		
		// Both loaders may post at once or from worker threads, so the two handlers above must
		// already exist.
		initHotInfo();
		initLatestInfo();
		
		button_GO = (Button)findViewById(R.id.button_GO);
		button_GO.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// A LOGINRESULT from this screen refreshes the user info in onActivityResult.
				Intent intent = new Intent(MainActivity.this,AllInfoActivity.class);
				startActivityForResult(intent, ALLINFOPAGEREQUEST);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		mshakeBtn = (RelativeLayout)findViewById(R.id.main_shake);
		mshakeBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Opens the shake screen with the default transition; a LOGINRESULT back refreshes
				// the user info.
				Intent intent = new Intent(MainActivity.this,ShakeActivity.class);
				startActivityForResult(intent, SHAKEPAGEREQUEST);
			}
		});		
		        
        
	}
		
	
	/**
	 * Also called by both refresh listeners, so each pull refetches the hot items and rebuilds the
	 * pager.
	 */
	private void initHotInfo(){	
		
		mhotGroup = (ViewGroup) findViewById(R.id.viewGroup);
		mhotPager = (ViewPager) findViewById(R.id.adv_pager);				
		Boolean bConnected = NetDataHelper.isConnect(this);
		
		//无网络连接，从本地获取
		if(!bConnected){
			NewsListManage manager = NewsListManage.getManage(AppApplication.getApp().getSQLHelper());
			// Offline, the stored list replaces the field directly; a null result returns without
			// posting, so the previous pager stays.
			aHotInfo = manager.getNewsList("hot");
			if (aHotInfo != null)
			{				
				// Clearing the latest-list adapter here means the next SET_NEWSLIST builds a new
				// one.
				mlatestInfoAdapter = null;
				Message msg = mHandler.obtainMessage();
				msg.what = GET_HOTINFO_SUCCESS;
				msg.obj = aHotInfo;
				mHandler.sendMessage(msg);
			}
			return;
			
		}
		else{
		
			//获取最新热点消息
			new Thread(new Runnable(){
				@Override
				public void run(){
					String cid = "";
					String requestURL = NetDataHelper.getInstance().getURLforHotInfo(cid);
					HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestURL, null, null);
					
					// A null HttpReturn posts no message at all.
					if(httpRet != null){
	
						if(httpRet.responseCode == HttpURLConnection.HTTP_OK){
							
							Gson gson = new Gson();
							// The parsed list goes in the message to the UI thread, which replaces
							// the field with it. Success is posted before the list is saved
							// locally, so the UI does not wait on the store.
							ArrayList<NewsEntity> hotInfo = gson.fromJson(httpRet.strReturns, new TypeToken<List<NewsEntity>> (){}.getType());
							Message msg = mHandler.obtainMessage();
							msg.what = GET_HOTINFO_SUCCESS;
							msg.obj = hotInfo;
							mHandler.sendMessage(msg);
							NewsListManage manager = NewsListManage.getManage(AppApplication.getApp().getSQLHelper());
							manager.saveNewsList(hotInfo, "hot");
						}
						else{
							Message msg = mHandler.obtainMessage();
							msg.what = GET_HOTINFO_FAILED;
							mHandler.sendMessage(msg);
						}
						
					}				
				}
			}).start();
		}
	}
	
	private void initLatestInfo()
	{		
		
		mlatestInfoList = (ListView)findViewById(R.id.listview);
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.mListView_pull_refresh_view);
		// Listeners are set before loading, so a pull to refresh works even when the first load
		// fails.
		mPullToRefreshView.setOnHeaderRefreshListener(this, Constants.INFO_LATEST);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		Boolean bConnected = NetDataHelper.isConnect(this);
		
		//无网络连接，从本地获取
		if(!bConnected){
			NewsListManage manager = NewsListManage.getManage(AppApplication.getApp().getSQLHelper());
			// A null result from the cache leaves the list view without an adapter, and an empty
			// list for a later refresh to fill.
			alatestInfo = manager.getNewsList("ontv");
			if (alatestInfo != null)
			{				
				mlatestInfoAdapter = null;
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			}
			else
				alatestInfo = new ArrayList<NewsEntity>();
			return;
			
		}
		else{
	
		
			//获取最新播出信息
			new Thread(new Runnable(){
				@Override
				public void run(){					
					String requestUrl = NetDataHelper.getInstance().getURLforLatestPlayInfo();
					HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null, null);
					if(httpRet != null){
	
						if(httpRet.responseCode == HttpURLConnection.HTTP_OK){
							// The parsed list then replaces the field entirely; clearing first
							// also empties the object an older adapter still holds.
							alatestInfo.clear();
							

							Gson gson = new Gson();
							alatestInfo = gson.fromJson(httpRet.strReturns, new TypeToken<List<NewsEntity>> (){}.getType());
							
							// Forces SET_NEWSLIST to build a new adapter around the newly parsed
							// list.
							mlatestInfoAdapter = null;
							
							handler.obtainMessage(SET_NEWSLIST).sendToTarget();
							NewsListManage manager = NewsListManage.getManage(AppApplication.getApp().getSQLHelper());
							manager.saveNewsList(alatestInfo, "ontv");
						}
						else{
							handler.obtainMessage(GET_NEWSLIST_ERROR).sendToTarget();
						}
					}				
				}
			}).start();
		}
	}
	
	/**
	 * Rebuilds the pages and dots for aHotInfo, installs a new adapter and listeners, and starts
	 * the scroll thread only on the first call. For 3 hot items it makes 3 pages tagged 0 to 2 and
	 * 3 dots 20 by 20 px, the first checked and the rest unchecked.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initViewPager() {
				
		  int hotPicCount = aHotInfo.size();
		  
		  mHotinfoPics.clear();
		  for(int i=0;i<hotPicCount;i++)
		  {
			  ImageView img = new ImageView(this);
			  img.setScaleType(ImageView.ScaleType.FIT_XY);
			  // The tag is the entry's index; the click listener uses it to find the item in
			  // aHotInfo.
			  img.setTag(i);
			  
			  mHotinfoPics.add(img);
		  }
		  
		  int size = mHotinfoPics.size();
		  imageViews = new ImageView[size];
		  // Clears the previous dots so a rebuild does not stack a second set.
		  mhotGroup.removeAllViews();
		  for (int i = 0; i < size; i++) {
			  
				imageView = new ImageView(this);
				LinearLayout.LayoutParams layout; 
				layout = new LinearLayout.LayoutParams(
												20, 20); 
				if (i > 0 || i < (size -1)) { 
				//设置间距 
				layout.setMargins(10, 0, 10, 0); 
				} 
				imageView.setLayoutParams(layout); 
				imageViews[i] = imageView; 
				if (i == 0) {
					imageViews[i]
							.setBackgroundResource(R.drawable.group_radiobutton_checked);
				} else {
					imageViews[i]
							.setBackgroundResource(R.drawable.group_radiobutton_unchecked);
				}

				//将imageView添加在ViewGroup 
				mhotGroup.addView(imageViews[i]); 
		  }
		  
		  mHotInfoAdapter = null;
		  // The adapter wraps the same mHotinfoPics list that was just refilled.
		  mHotInfoAdapter = new AdvAdapter(mHotinfoPics);
		  mhotPager.setAdapter(mHotInfoAdapter);
		  mhotPager.setOnPageChangeListener(new GuidePageChangeListener());
		  mhotPager.setOnTouchListener(new OnTouchListener(){
			  @Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mIsContinue = false;
						break;
					case MotionEvent.ACTION_MOVE:
						mIsContinue = false;
						break;
					case MotionEvent.ACTION_UP:
						mIsContinue = true;
						break;
					default:
						mIsContinue = true;
						break;
					}
					// Returning false lets the pager still handle the swipe; the listener only
					// pauses and resumes auto-scroll.
					return false;
				} 
		  });
		  
			// Later rebuilds reuse the running thread; whatOption reads imageViews each time, so
			// the wrap follows the new picture count.
			if (mScrollThread != null)
				return;
			mScrollThread = new Thread(new Runnable() {		
				@Override
				public void run() {
					// Each pass posts the current index to the UI thread and then advances and
					// sleeps; onDestroy sets the flag that ends the loop.
					while (!mDestroyed) {		
						if (mIsContinue) {
							viewHandler.sendEmptyMessage(what.get());
							whatOption();
						}
					}
				}
			});
			mScrollThread.start();	
		  
	}	
	
	  /**
	   * Advances the auto-scroll index and wraps it back to the first picture once it passes the
	   * last one, then sleeps 5000 ms. An interrupt only cuts the sleep short.
	   */
	  private void whatOption() {
		  what.incrementAndGet();		
			// With 3 pictures the index goes 0, 1, 2, then 3 exceeds 2 and resets to 0. With no
			// pictures the limit is -1, so the index always resets to 0.
			if (what.get() > imageViews.length - 1) {
				what.set(0);
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
	  }

	/**
	 * Pages are the ImageViews themselves: instantiateItem returns the view and isViewFromObject
	 * compares by identity. It uses the View-based PagerAdapter overloads.
	 */
	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Position indexes both mHotinfoPics and aHotInfo, which initViewPager keeps at the
			// same length.
			View view = views.get(position);
			String data = aHotInfo.get(position).getInfoIndex().getInfoPic();				
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options;
			options = Options.getListOptions();
			// The picture is loaded each time the pager instantiates the page, using the shared
			// list display options.
			imageLoader.displayImage(data, (ImageView)view, options);
			 ((ViewPager) container).addView(view, 0);	
			 
			 //设置图标监听器

				view.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v){
						// Reads the entry index from the view's tag rather than from the adapter
						// position.
						Integer position = (Integer) v.getTag();
						NewsEntity theNews = aHotInfo.get(position) ;
						if(theNews.getInfoIndex().getInfoType() == 1){
							Intent intent = new Intent(MainActivity.this, TopicActivity.class);
							intent.putExtra("news", theNews);
							startActivityForResult(intent,TOPICPAGEREQUEST);
							
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							theNews.setReadStatus(true);
						}else if(theNews.getInfoIndex().getInfoType() == 2){
							Intent intent = new Intent(MainActivity.this, VoteActivity.class);
							intent.putExtra("news", theNews);
							startActivityForResult(intent,VOTEPAGEREQUEST);
							
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							theNews.setReadStatus(true);
						}
					}
				});
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	  
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	protected void initSlidingMenu(){
		
		// DrawerView builds the menu; the user section stays hidden until a login shows it.
		side_drawer = (new DrawerView(this)).initSlidingMenu();		
		side_drawer.setSlidingEnabled(true);
		side_drawer.hideUserInfo();
				
	}
	
	private final class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {					
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// After a manual swipe, auto-scroll continues from the page the user chose.
				what.getAndSet(position);			
				// Marks the selected page's dot checked and every other dot unchecked.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setBackgroundResource(R.drawable.group_radiobutton_checked);
					if (position != i) {		
						imageViews[i].setBackgroundResource(R.drawable.group_radiobutton_unchecked);
					}
				}
			}
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The page listener takes the index back to the page shown, which the thread has
			// already moved past, so its next index is kept.
			int next = what.get();
			mhotPager.setCurrentItem(msg.what);
			// Example: the thread posts 1 and moves what to 2; setCurrentItem(1) fires
			// onPageSelected(1), which sets what to 1; restoring 2 keeps the next tick on page 2.
			what.set(next);
			super.handleMessage(msg);
		}
		
	};
	
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open drawer. Otherwise a press more than 2000 ms after the last
        // toast shows the toast again, and a press within 2000 ms finishes. For example, with a
        // toast at t, a press at t+1500 exits and a press at t+2500 shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

        	if(side_drawer.isMenuShowing()||side_drawer.isSecondaryMenuShowing()){
        		side_drawer.showContent();return true;
        	}else if ((System.currentTimeMillis() - mExitTime) > 2000) {
                  Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                  mExitTime = System.currentTimeMillis();   
        		return true;
            } else {
                  finish();   
        		return true;
                }
        	}
            
        else if(keyCode == KeyEvent.KEYCODE_MENU){
        	// The menu key is consumed and does nothing.
        	return true;
        }
        return super.onKeyDown(keyCode, event);       
    }
    
    /**
     * Shows the drawer's user section and loads the current user's head picture into the top-left
     * icon; an empty picture path, or no current user, puts back the default head icon.
     */
    protected void FreshUserInfo(){
		AccountEntity current_login_user = NetDataHelper.getInstance().getCurrentUser();
		if(current_login_user !=null){
			side_drawer.showUserInfo();

			String headimg = current_login_user.getHeadPic();
			if(headimg.equals(""))
				mSetttingsView.setImageResource(R.drawable.user_head);
			else{							 
				
				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options;
				options = Options.getListOptions();
				imageLoader.displayImage(headimg, mSetttingsView, options);
			}
		}
		else
			mSetttingsView.setImageResource(R.drawable.user_head);
    }
    
    @Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Only these request and result pairs refresh the user info, for example the all-info
		// screen returning LOGINRESULT; any other pair just reaches the superclass.
		if(requestCode == ACOUNTINFOEDITREQUEST && resultCode == ACOUNTINFOEDITRESULT){
			FreshUserInfo();
		}else if(requestCode == LOGINREQUEST && resultCode == LOGINRESULT){
			FreshUserInfo();
		}else if(requestCode == ALLINFOPAGEREQUEST && resultCode == LOGINRESULT){
			FreshUserInfo();
		}else if(requestCode == TOPICPAGEREQUEST && resultCode == TOPICPAGERESULT){
			FreshUserInfo();
		}else if(requestCode == VOTEPAGEREQUEST && resultCode == VOTEPAGERESULT){
			FreshUserInfo();
		}else if(requestCode == SHAKEPAGEREQUEST && resultCode == LOGINRESULT){
			FreshUserInfo();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		
    
    }

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		Boolean bConnected = NetDataHelper.isConnect(this);
		if(bConnected == false){
			new AlertDialog.Builder(this).setTitle("网络错误")
					.setMessage("网络连接失败，请确认网络连接")
					.setPositiveButton("确定", null)
					.show();
		}
		else
		{
			initHotInfo();
			new Thread(new Runnable(){
	
				@Override
				public void run() {
					ArrayList<NewsEntity> neweralatestInfo = new ArrayList<NewsEntity>() ;
					String curNewestPublishTime = "";
					// Uses the publish time of the newest entry, index 0, or "" when the list is
					// empty. The handler prepends new results and saves the whole merged list
					// under "ontv".
					if(alatestInfo.size()>0){
						curNewestPublishTime = alatestInfo.get(0).getInfoIndex().getPublishTime();
					}
					
					// The second argument is 1 here and 0 in the footer refresh, and the
					// ADD_NEWSLIST arg1 posted below uses the same value, so newer results are
					// prepended.
					String requestUrl = NetDataHelper.getInstance().getURLforPlayInfo(curNewestPublishTime, 1, 10);
					HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null, null);
					if(httpRet != null){
	
						if(httpRet.responseCode == HttpURLConnection.HTTP_OK){					
							
							neweralatestInfo = new ArrayList<NewsEntity>();

							Gson gson = new Gson();
							neweralatestInfo = gson.fromJson(httpRet.strReturns, new TypeToken<List<NewsEntity>> (){}.getType());
							
							// An empty result posts NOMORE_NEWSLIST instead of merging anything.
							if(neweralatestInfo.size() == 0){								
								handler.obtainMessage(NOMORE_NEWSLIST).sendToTarget();
							}else{
								handler.obtainMessage(ADD_NEWSLIST, 1, 0, neweralatestInfo).sendToTarget();
							}					
						}
						else{
							handler.obtainMessage(GET_NEWSLIST_ERROR).sendToTarget();
						}
						
					}
				}
	
			}).start();
		}
		// The indicator closes after a fixed 300 ms, not when the request ends, so results may
		// arrive after it has closed.
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 300);

	}	

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		Boolean bConnected = NetDataHelper.isConnect(this);
		if(bConnected == false){
			new AlertDialog.Builder(this).setTitle("网络错误")
					.setMessage("网络连接失败，请确认网络连接")
					.setPositiveButton("确定", null)
					.show();
		}
		else
		{
			initHotInfo();
			new Thread(new Runnable(){
	
				@Override
				public void run() {
					ArrayList<NewsEntity> olderalatestInfo = new ArrayList<NewsEntity>() ;
					String curOlderstPublishTime = "";
					// On an empty list the time stays "" and the same request is sent.
					if(alatestInfo.size()>0){
						// Uses the publish time of the oldest entry, the last one. The handler
						// appends the results, so the list stays ordered newest first.
						curOlderstPublishTime = alatestInfo.get(alatestInfo.size()-1).getInfoIndex().getPublishTime();
					}				
					
					String requestUrl = NetDataHelper.getInstance().getURLforPlayInfo(curOlderstPublishTime, 0, 10);
					HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null, null);
					if(httpRet != null){
	
						if(httpRet.responseCode == HttpURLConnection.HTTP_OK){					
							
							olderalatestInfo = new ArrayList<NewsEntity>();

							Gson gson = new Gson();
							olderalatestInfo = gson.fromJson(httpRet.strReturns, new TypeToken<List<NewsEntity>> (){}.getType());
							
							if(olderalatestInfo.size() == 0){								
								handler.obtainMessage(NOMORE_NEWSLIST).sendToTarget();
							}else{
								// arg1 0 makes the handler append at the end of the list.
								handler.obtainMessage(ADD_NEWSLIST, 0, 0, olderalatestInfo).sendToTarget();
							}					
						}
						else{
							handler.obtainMessage(GET_NEWSLIST_ERROR).sendToTarget();
						}
						
					}
				}
	
			}).start();
		}		
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 300);

	}
	
	/**
	 * Logs in only a saved user whose account is exactly 11 characters long, then shows the drawer
	 * user section and the head picture; otherwise the layout's default icon stays.
	 */
	protected void autoLogin(){
		AccountEntity autoLoginUser = SharedPreUtil.getInstance().getUser();
		if((autoLoginUser!=null)&&(autoLoginUser.getAccount().compareTo("")!=0)&&(autoLoginUser.getAccount().length()==11)){
			// Registers the saved user with NetDataHelper, from which FreshUserInfo later reads
			// the current user.
			NetDataHelper.getInstance().LoginApp(autoLoginUser);
			
			side_drawer.showUserInfo();

			String headimg = autoLoginUser.getHeadPic();
			if(headimg.equals(""))
				mSetttingsView.setImageResource(R.drawable.user_head);
			else{							 
				
				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options;
				options = Options.getListOptions();
				imageLoader.displayImage(headimg, mSetttingsView, options);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set before the interrupt, so the woken thread sees it and leaves its loop
		// instead of sleeping up to another 5000 ms.
		mDestroyed = true;
		if (mScrollThread != null)
			mScrollThread.interrupt();
		//保存用户信息
		NetDataHelper.getInstance().saveAccountInfo();
	}

}
