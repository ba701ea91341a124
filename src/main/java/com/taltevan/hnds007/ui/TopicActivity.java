/*
 * Shows one topic opened from a news item passed in the intent: getData loads the topic from the
 * local database when offline, or from the server on a background thread when online. Every
 * background result reaches the views only as a message to myHandler, which runs on the main
 * thread. Once the topic arrives, updateData chooses video or picture, embedded web page and
 * comment area. Comments are fetched in pages of 10 and rebuilt into a LinearLayout; likes and new
 * comments also go through background threads, and a new comment needs a connection and a login.
 * On back, the topic's counts return to the caller in the news entity and, when online, the topic
 * and its loaded comments are saved locally.
 */
package com.taltevan.hnds007.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltevan.base.BaseActivity;
import com.taltevan.base.Conf;
import com.taltevan.base.MessageDef;
import com.taltevan.bean.NewsEntity;
import com.taltevan.bean.TopicEntity;
import com.taltevan.bean.UserTalkEntity;
import com.taltevan.hnds007.R;
import com.taltevan.hnds007.app.AppApplication;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.HttpReturn;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.manage.TopicManage;
import com.taltevan.manage.UserTalkManage;
import com.taltevan.tool.Options;
import com.taltevan.view.MyMediaPlayerView;
import com.taltevan.view.PullToRefreshView;
import com.taltevan.view.imageshow.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class TopicActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener {
	
	/**
	 * Built in initData; onResume registers it with mIntentFilter and onPause unregisters it.
	 */
	private MsgReceiver mMsgReceiver;
	private IntentFilter mIntentFilter;
	
	private View mTitleBar;
	private ImageView mTopicImage;
	private ImageView mTriangle;
	private View mTopicMainContent;
	private WebView mWebTopic;
	private TextView mTitle;
	private TextView mCommentCount;
	private ProgressBar mProgressBar;
	private LinearLayout mCommentView;
	private ScrollView mscrollview;
	private MyMediaPlayerView mWebVideo;
	
	//点评相关
	private PullToRefreshView mPullToRefreshView;
	private LinearLayout mCommentListView;
	private View mRemarkView;
	private EditText mRemarkEdit;
	private ImageView mRemarkSubmit;
	
	
	/**
	 * Stays null until a load succeeds; in the online case it is assigned on a worker thread
	 * before GETTOPICSUCCESS is posted, so updateData always sees it set.
	 */
	private TopicEntity topic;
	private NewsEntity news;
	/**
	 * Row i of mCommentListView always shows entry i, because freshTopicTalkList rebuilds every
	 * row in list order; a submitted comment is inserted at 0 and fetched pages are appended at
	 * the end.
	 */
	private ArrayList<UserTalkEntity> talklist = new ArrayList<UserTalkEntity>();
	private TextView title;

	private MyWebChromeClient mWebChromeClient = null;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;

	/**
	 * Start as true in initData and are switched off in updateData only when the loaded topic
	 * lacks a video, a web page or commenting; lifecycle and back handling read bHasComplexWeb to
	 * decide whether the WebView is in use.
	 */
	private Boolean bHasVideo;
	private Boolean bHasComplexWeb;
	private Boolean bHasCanComment;

	/**
	 * Values of Message.what that worker threads post to myHandler, which maps each handled one to
	 * a view update or an error dialog.
	 */
	protected static final int GETTOPICERROR = 0x101;
	protected static final int GETTOPICSUCCESS = 0x102;
	protected static final int SUBMITTOPICERROR = 0x103;
	protected static final int SUBMITTOPICSUCCESS = 0x104;
	protected static final int GETCURTIMEERROR = 0x105;
	protected static final int GETCURTIMESUCCESS = 0x106;
	protected static final int GETTOPICLISTERROR = 0x107;
	protected static final int GETTOPICLISTSUCCESS = 0x108;
	protected static final int GETMORETOPICLISTERROR = 0x109;
	protected static final int GETMORETOPICLISTSUCCESS = 0x10A;
	protected static final int GETNOMORETOPICLIST = 0x10B;
	
	protected static final int FOLLOWTOPICERROR = 0x10C;
	protected static final int FOLLOWTOPICSUCCESS = 0x10D;
	
	protected static final int SUPPORTTOPICTALKERROR = 0x10E;
	protected static final int SUPPORTTOPICTALKSUCCESS = 0x200;
	protected static final int NOCACHEDADA = 0x201;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * this is where worker-thread results reach views and talklist.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Without the topic there is nothing to show.
			case GETTOPICERROR:
				new AlertDialog.Builder(TopicActivity.this)
						.setTitle("获取话题信息失败")
						.setMessage("服务器出错")
						.setPositiveButton("确定", null).show()
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// The page closes once the dialog is dismissed.
								TopicActivity.this.finish();
							}
						});
				break;
			// Needs topic to be set, which every path that posts this code ensures.
			case GETTOPICSUCCESS:
				updateData();
		
				break;
			case SUBMITTOPICERROR:
				new AlertDialog.Builder(TopicActivity.this)
						.setTitle("提交评论失败")
						.setMessage("服务器出错")
						.setPositiveButton("确定", null).show();
				break;
			// The server's copy of the new comment goes first, all rows are rebuilt, and the input
			// box is emptied for the next comment.
			case SUBMITTOPICSUCCESS:
				notifySuccess();
				UserTalkEntity newtopic = (UserTalkEntity) msg.obj;
				talklist.add(0, newtopic);
				freshTopicTalkList();
				mRemarkEdit.setText("");
				mRemarkEdit.setHint(R.string.content_talk);
				break;
			case GETTOPICLISTERROR:
				new AlertDialog.Builder(TopicActivity.this)
						.setTitle("获取评论列表失败")
						.setMessage("服务器出错")
						.setPositiveButton("确定", null).show();
				break;
			case GETTOPICLISTSUCCESS:
				freshTopicTalkList();
				break;
			case GETMORETOPICLISTERROR:
				new AlertDialog.Builder(TopicActivity.this)
						.setTitle("刷新评论列表失败")
						.setMessage("服务器出错")
						.setPositiveButton("确定", null).show();
				break;
			case GETMORETOPICLISTSUCCESS:
				// msg.obj is the page list built in addMoreTopicTalks; it goes after the rows
				// already loaded, so the next page request starts from its last entry.
				talklist.addAll((ArrayList<UserTalkEntity>) msg.obj);
				freshTopicTalkList();
				break;
			case GETNOMORETOPICLIST:
				Toast.makeText(TopicActivity.this, "没有更多的评论", Toast.LENGTH_SHORT).show();
				break;
			case FOLLOWTOPICERROR:
				new AlertDialog.Builder(TopicActivity.this)
				.setTitle("点赞失败")
				.setMessage("服务器出错")
				.setPositiveButton("确定", null).show();
				break;
			case SUPPORTTOPICTALKERROR:
				new AlertDialog.Builder(TopicActivity.this)
				.setTitle("对评论点赞失败")
				.setMessage("服务器出错")
				.setPositiveButton("确定", null).show();
				break;
			case SUPPORTTOPICTALKSUCCESS:
				// MyThread posts the same entity object it took from talklist, so its list
				// position is also its row position; if indexOf returns -1, getChildAt yields null
				// and freshLikeCount changes nothing.
				freshLikeCount(talklist.indexOf(msg.obj));
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏，全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.item_topic);

		// Messages posted here, even the synchronous offline ones, are handled only after onCreate
		// returns, so initView and initData have set up views and fields by the time updateData
		// runs.
		getData();

		initView();
		initData();		
	}

	private void getData() {

		// The info ID inside this entity keys every topic and comment lookup below.
		news = (NewsEntity) getIntent().getSerializableExtra("news");
		// 无网时读取本地缓存，有网时从服务器获取话题
		Boolean bConnected = NetDataHelper.isConnect(this);
		
		if (!bConnected) {
			
			// Offline: the topic comes from the local database; if none was cached, nothing is
			// posted and the page stays empty.
			topic = TopicManage.getManage(AppApplication.getApp().getSQLHelper()).getTopic(news.getInfoIndex().getInfoID());
			if (topic != null) {
				Message message = new Message();
				message.what = GETTOPICSUCCESS;
				myHandler.sendMessage(message);
				
				// Cached comments are read only when a cached topic exists; their message is
				// queued after the topic's, so the rows are drawn after updateData.
				talklist = UserTalkManage.getManage(AppApplication.getApp().getSQLHelper()).getUserTalkList(news.getInfoIndex().getInfoID());
				if (talklist != null && talklist.size() > 0) {					
					Message message1 = new Message();
					message1.what = GETTOPICLISTSUCCESS;
					myHandler.sendMessage(message1);
				}	
			}
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String requestUrl = NetDataHelper.getInstance()
							.getURLforTopic(
									news.getInfoIndex().getInfoID());
					HttpReturn httpRet = HttpRequestUtil.sendGetRequest(
							requestUrl, null, null);

					// A null response posts no message, so no dialog appears and the page stays
					// empty.
					if (httpRet != null) {
						if (httpRet.responseCode == 200) {
							Gson gson = new Gson();
							topic = gson.fromJson(httpRet.strReturns,
									TopicEntity.class);

							Message message = new Message();
							message.what = GETTOPICSUCCESS;
							myHandler.sendMessage(message);
							
						} else {
							Message message = new Message();
							message.what = GETTOPICERROR;
							myHandler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	public void initView() {
		
		mTitleBar = findViewById(R.id.item_topic_title_bar);
		title = (TextView) findViewById(R.id.title);
		mProgressBar = (ProgressBar) findViewById(R.id.item_topic_web_progress);
		mWebVideo = (MyMediaPlayerView) findViewById(R.id.item_topic_web_video);
		mTopicImage = (ImageView) findViewById(R.id.item_topic_image);
		mTriangle = (ImageView) findViewById(R.id.item_topic_triangle);
		mWebTopic = (WebView) findViewById(R.id.item_topic_complextopic);

		mTopicMainContent = findViewById(R.id.item_topic_maincontent);
		mTopicMainContent.setTag(0);
		mTopicMainContent.setOnClickListener(this);
		mTitle = (TextView) mTopicMainContent.findViewById(R.id.topic_text_title);
		mCommentView = (LinearLayout)mTopicMainContent.findViewById(R.id.comment_layout);
		mCommentCount = (TextView) mTopicMainContent.findViewById(R.id.text_comment_count);
		
		mCommentListView = (LinearLayout) findViewById(R.id.item_topic_comment_view);		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mListView_pull_refresh_view);
		// Only the pull-up footer is used, to load more comments; pull-down is hidden.
		mPullToRefreshView.setPullDownVisibleState(false);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		mRemarkView = findViewById(R.id.item_topic_remark_bar);
		mRemarkEdit = (EditText) mRemarkView.findViewById(R.id.item_topic_mypoint_edit);
		mRemarkSubmit = (ImageView) mRemarkView.findViewById(R.id.item_topic_submit_button);
		mRemarkSubmit.setOnClickListener(this);
		
		mscrollview = (ScrollView)findViewById(R.id.item_topic_scrollview);

	}

	// 初始化数据...
	protected void initData() {
	
		title.setText("话题");

		options = Options.getListOptions();
		bHasVideo = true;
		bHasComplexWeb = true;
		bHasCanComment = true;
		
		//注册系统广播...
		mMsgReceiver = new MsgReceiver();
		mIntentFilter = new IntentFilter();
		// Both actions reach MsgReceiver, which only logs them.
		mIntentFilter.addAction(MessageDef.BROADCAST_CHANGE_ONLYWORKINWIFI.getName());
		mIntentFilter.addAction("android.net.wifi.STATE_CHANGE");
		registerReceiver(mMsgReceiver, mIntentFilter);
	}

	protected void updateData() {
		mTitle.setText(topic.getInfoBase().getTitle());
		mCommentCount.setText("" + topic.getInfoStat().getCommentCount());	
				
		// A null or empty path means no video, so the topic picture is shown in mTopicImage
		// instead.
		if (topic.getInfoBase().getVideoPath() == null
				|| topic.getInfoBase().getVideoPath().isEmpty()) {
			bHasVideo = false;
		}

		if (topic.getInfoBase().getComplexCotent() == null
				|| topic.getInfoBase().getComplexCotent().isEmpty()) {
			bHasComplexWeb = false;
		}

		bHasCanComment = topic.getInfoBase().getCanComment();
		
		if (bHasVideo) {
			mTopicImage.setVisibility(View.GONE);
			loadVideo();
		} else {
			mWebVideo.setVisibility(View.GONE);
			imageLoader.displayImage(topic.getInfoBase()
					.getInfoPic(), mTopicImage, options);
		}
		
		if (bHasComplexWeb) {
			loadComplexContent();
		} else {
			mProgressBar.setVisibility(View.GONE);
			mWebTopic.setVisibility(View.GONE);
		}
		
		// With talklist still empty this fetches the first page, because the time cursor in
		// addMoreTopicTalks is then empty.
		if (bHasCanComment) {
			addMoreTopicTalks();
		} else {
			mCommentView.setVisibility(View.GONE);
			mCommentListView.setVisibility(View.GONE);
			mRemarkView.setVisibility(View.GONE);
			mPullToRefreshView.setPullUpVisibleState(false);
		}
		
		// The scroll area is given the height left after the title bar and, when commenting is on,
		// the remark bar: for a parent of 1920 px, a title bar of 150 and a remark bar of 130, the
		// minimum is 1920 - 150 - 130 = 1640.
		int nTotalHeight = ((RelativeLayout)mTitleBar.getParent()).getHeight();
		int nLeftHeight = mTitleBar.getHeight();
		if (bHasCanComment) {
			nLeftHeight += mRemarkView.getHeight();
		}

		mscrollview.setMinimumHeight(nTotalHeight - nLeftHeight);	
		
		//覆盖原有的onTouch事件
		if (bHasComplexWeb) {
			// While a finger is down or moving on the web page, the pull view is asked not to
			// intercept, so the page scrolls itself; ACTION_UP allows interception again.
			// Returning false keeps the WebView's own touch handling.
			mWebTopic.setOnTouchListener(new View.OnTouchListener() {
				@Override
	            public boolean onTouch(View v, MotionEvent event) {
					System.out.println(String.format("****mWebTopic onTouch MotionEvent is%d ", event.getAction()));
					
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mPullToRefreshView.requestDisallowInterceptTouchEvent(false);
					} else {
						mPullToRefreshView.requestDisallowInterceptTouchEvent(true);
					}
					
	                return false;
	            }				
			});
		}
	}

	/**
	 * i is both the talklist index and the tag of the row and of its like area; the like click
	 * reads the tag at click time to find the entity.
	 */
	protected View createCommentView(int i) {
		View bodyview = View.inflate(this, R.layout.list_item_topic, null);
		bodyview.setTag(i);
		
		CircularImage headimg = (CircularImage) bodyview.findViewById(R.id.user_topic_head_bg);
		TextView nickname = (TextView) bodyview.findViewById(R.id.nick_name);
		TextView comment = (TextView) bodyview
				.findViewById(R.id.remark_content);
		TextView time = (TextView) bodyview.findViewById(R.id.publish_time);
		ImageView supportImage = (ImageView) bodyview
				.findViewById(R.id.item_image_support);
		TextView likecount = (TextView) bodyview
				.findViewById(R.id.support_count);
		LinearLayout likelayout = (LinearLayout)bodyview.findViewById(R.id.item_topic_comment_like_layout);
		likelayout.setTag(i);
	
		UserTalkEntity talk = talklist.get(i);
		
		nickname.setText(talk.getNickName());
		comment.setText(talk.getComment());
		time.setText(talk.getShowTime());
		likecount.setText("" +talk.getSupportCount());
		
		imageLoader.displayImage(talk.getHeadPic(), headimg, options);
		
		// The like listener is attached only when a connection exists at the moment the row is
		// built; rows built offline never react to taps.
		Boolean bConnected = NetDataHelper.isConnect(this);
		if (bConnected) {
			likelayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyThread myThread = new MyThread(talklist.get((Integer)v.getTag()));
					myThread.start(); 
				}
			});
		}

		return bodyview;
	}

	/**
	 * para must be the liked talklist entry, found by the like layout's tag at the click. The
	 * support count is written into the entity on this thread, and the row is redrawn only through
	 * the handler.
	 */
	class MyThread extends Thread
	{	 
	    /**
	     * The talklist entity to like, cast back in run.
	     */
	    private Object para;	    
	    
	    public MyThread(Object para)
	    {
	        this.para= para;
	    }	 
	    @Override
	    public void run()
	    {
	        UserTalkEntity talk = (UserTalkEntity)para;
	        
	        //发消息给服务器
	        String infoID = talk.getTopicTalkID();
			String requestUrl = NetDataHelper.getInstance().getURLforSupport();
			Map<String, String> params = new HashMap<String, String>();
			params.put("AppUserID", NetDataHelper.getInstance().getCurrentUserID());
			params.put("InfoID", infoID);
			// The fields are sent exactly as set here, with the current user and the comment's
			// talk ID.
			params.put("InfoType", "10");
	
			HttpReturn httpRet = HttpRequestUtil.sendPostRequest(requestUrl,
					params, null);
	
			if (httpRet != null) {
				if (httpRet.responseCode == 200) {
					// 成功
					Gson gson = new Gson();
					
					// The body is parsed as a bare integer, the new like count, and is written
					// into the shared entity before the handler redraws the row.
					int supportCount = gson.fromJson(httpRet.strReturns,
							int.class);	
					
					//设置对评论点赞后的数量
					talk.setSupportCount(supportCount);
										
					//更新UI
					Message message = new Message();
					message.what = SUPPORTTOPICTALKSUCCESS;
					message.obj = talk;
					myHandler.sendMessage(message);					
				} else {
					Message message = new Message();
					message.what = SUPPORTTOPICTALKERROR;
					myHandler.sendMessage(message);
				}
	       	
	        }
	    }
	
	}
	
	@Override
	public void onClick(View v) {
		// Only the submit button is handled; clicks on the main content view fall through.
		switch (v.getId()) {		
		case R.id.item_topic_submit_button:
		{
			String strRemarkContent = mRemarkEdit.getText().toString();
			// Empty input is ignored entirely and the keyboard stays open.
			if (!TextUtils.isEmpty(strRemarkContent)) {
				//键盘收缩
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    if (imm != null) {
			        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			    }
			    
			    // Checked in order: connection first, then login, then the submission.
			    Boolean bConnect = NetDataHelper.isConnect(this); 
				if (!bConnect) {				
					new AlertDialog.Builder(this).setTitle("网络错误")
					.setMessage("网络连接失败，请确认网络连接")
					.setPositiveButton("确定", null).show();			
				} else if (!NetDataHelper.getInstance().getLoginStatus()){
					new AlertDialog.Builder(this)
					.setTitle("请登录...")
					.setNegativeButton("进入登录界面", new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss();
							// A successful login comes back through onActivityResult, which
							// submits the comment still in the box.
							startActivityForResult(new Intent(TopicActivity.this, LoginActivity.class), MainActivity.TOPICLOGINREQUEST);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						} 
					}) 
					.setPositiveButton("以后再说", new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int whichButton) { 
							dialog.dismiss();  
						} 
					}) 
					.show(); 
				} else {
					submitComment();
				}
			}
		}
			break;
		}
	}
	
	protected void submitComment() {
		// Without a loaded topic there is no topic to comment on.
		if (topic == null)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The box is read when the thread runs, so it holds the text at that moment.
				String strRemarkContent = mRemarkEdit.getText().toString();
				String requestUrl = NetDataHelper.getInstance().getURLforUserTalk();
				Map<String, String> params = new HashMap<String, String>();
				params.put("InfoID", topic.getInfoBase().getInfoID());
				params.put("InfoType", ""+topic.getInfoBase().getInfoType());
				params.put("AppUserID", NetDataHelper.getInstance().getCurrentUserID());
				params.put("Comment", strRemarkContent);
				params.put("SelectedLabel", "");
				
				HttpReturn httpRet = HttpRequestUtil.sendPostRequest(requestUrl, params, null);
				
				// A null response posts nothing, so neither the success toast nor the error dialog
				// appears.
				if (httpRet != null) {
					if (httpRet.responseCode == 200) {
						Gson gson = new Gson();
						UserTalkEntity newRemark = gson.fromJson(httpRet.strReturns, UserTalkEntity.class);
						
						Message message = new Message();
						message.what = SUBMITTOPICSUCCESS;
						message.obj = newRemark;
						myHandler.sendMessage(message);	
						
					} else {
						Message message = new Message();
						message.what = SUBMITTOPICERROR;
						myHandler.sendMessage(message);	
					}
				}			
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The WebView is paused and resumed only when it shows a page.
		if (bHasComplexWeb) {
			mWebTopic.onResume();
		}
		
		if (mMsgReceiver != null) {
			 registerReceiver(mMsgReceiver, mIntentFilter); 
		}
	}
	
	public class MsgReceiver extends BroadcastReceiver{
		@SuppressLint("NewApi")
		@Override
	    public void onReceive(Context context, Intent intent) {  
			// The receiver only logs each broadcast and changes nothing.
			Log.e("onReceive", "onReceive");
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (bHasComplexWeb) {
			mWebTopic.onPause();
		}
		
		if (mMsgReceiver != null) {
			unregisterReceiver(mMsgReceiver);
		}
	}

	@Override
	public void onBackPressed() {
		// A full-screen video is left first, then web page history is consumed; the activity closes
		// only when the WebView cannot go back.
		if (mWebVideo.onBack())
			return;
		if (bHasComplexWeb && mWebTopic.canGoBack())
			mWebTopic.goBack();
		else {
			// An info extra other than ShakeActivity returns result code 10 without data; an
			// absent extra or ShakeActivity returns the updated counts when a topic is loaded.
			String strInfo = getIntent().getStringExtra("info");
			if (strInfo != null && !"ShakeActivity".equals(strInfo)) {
				setResult(10, null);
			} else {
				if (topic != null) {
					// The caller's news entity gets the topic's latest comment, support and read
					// counts.
					news.getInfoStat().setCommentCount(topic.getInfoStat().getCommentCount());
					news.getInfoStat().setSupportCount(topic.getInfoStat().getSupportCount());
					news.getInfoStat().setReadCount(topic.getInfoStat().getReadCount());

					Intent mIntent = new Intent(this, NewsEntity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("NewsEntity", news);
					mIntent.putExtras(mBundle);
					// The updated news entity travels under the key NewsEntity with result code
					// TOPICPAGERESULT.
					setResult(MainActivity.TOPICPAGERESULT, mIntent);
					
					// Saving happens only when online, so a page opened from the cache does not
					// write back to it.
					Boolean bConnected = NetDataHelper.isConnect(this);
					
					if (bConnected) {
						TopicManage.getManage(AppApplication.getApp().getSQLHelper()).saveTopic(topic);
						
						for (int i = 0; i < talklist.size(); i++) {
							UserTalkEntity topictalk = talklist.get(i);

							UserTalkManage.getManage(AppApplication.getApp().getSQLHelper()).saveTopicTalk(topictalk);
						}
					}
			
  			}			
			}
			// The base handling closes the activity after the result is set.
			super.onBackPressed();
		}
	}

	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void quitFullScreen() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// The fullscreen bit is cleared in the window attributes, and the layout-no-limits flag is
		// cleared as well.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@JavascriptInterface
	@SuppressWarnings("unused")
	public void ReportPageInfo(String Title, String Content, String ImgSrc) {

	}

	@Override
	public void doBack(View v) {
		onBackPressed();
	}
	
	@Override
	protected void onDestroy() {		
		// Cache and history are cleared before the base teardown runs.
		mWebTopic.clearCache(true);
		mWebTopic.clearHistory();
		
		super.onDestroy();
	}

	protected void notifySuccess() {
		Toast.makeText(this, "成功发表评论", Toast.LENGTH_SHORT).show();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void loadComplexContent() {
		// The complex content field is loaded as a URL.
		String mUrl = topic.getInfoBase().getComplexCotent();

		mWebChromeClient = new MyWebChromeClient();
		
		WebSettings webSettings = mWebTopic.getSettings();	
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(true);		
		webSettings.setDomStorageEnabled(true);
		// Pages that declare no encoding are decoded as gb2312.
		webSettings.setDefaultTextEncodingName("gb2312");
		
		mWebTopic.setWebChromeClient(mWebChromeClient);
		mWebTopic.loadUrl(mUrl);
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override 
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar tracks load progress and is hidden once progress reaches 100.
			mProgressBar.setProgress(newProgress);
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			}
			
			super.onProgressChanged(view, newProgress);
		}
	}
	
	public void loadVideo() {
		String mUrl = topic.getInfoBase().getVideoPath();
		// The video is not loaded where the connection may not preview online; the network
		// settings open instead.
		if (Conf.getInstance(this).IsPhySicalStateSupportJob(this, Conf.JOB_TYPE_PREVIEW_ONLINE))
			mWebVideo.setDataSource(mUrl);
		else
			Conf.setNetwork(this);

		// Views listed here are hidden while the video plays full screen; comment views join the
		// list only when commenting is allowed.
		ArrayList<View> viewList = new ArrayList<View>();
		viewList.add(mTitleBar);
		viewList.add(mTriangle);
		viewList.add(mTopicMainContent);
		viewList.add(mWebTopic);
		viewList.add(mCommentListView);
		if (bHasCanComment) {
			viewList.add(mCommentView);
			viewList.add(mCommentListView);
			viewList.add(mRemarkView);
			
			// The footer is handed over only when comments exist to page through.
			mWebVideo.setFooter(mPullToRefreshView);
		}
		mWebVideo.setGoneViewListForFullScreen(viewList);
		
		imageLoader.displayImage(topic.getInfoBase()
				.getInfoPic(), mWebVideo.imageView, options);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {		
		//加载更多评论
		Boolean bConnected = NetDataHelper.isConnect(this);
		if (!bConnected) {
			new AlertDialog.Builder(this)
			.setTitle("网络错误")
			.setMessage("网络连接失败，请确认网络连接")
			.setPositiveButton("确定", null).show();
		}
		else {
			addMoreTopicTalks();
		}

		// The footer spinner stops after 300 ms whether or not the request has finished; the page
		// itself arrives later through the handler.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 300);
	}
	
	protected void freshLikeCount(int nIndex) {
		
		// An index of -1 or beyond the last row yields null, so nothing is redrawn.
		View bview = mCommentListView.getChildAt(nIndex);
		if (bview != null) {
			TextView likecount = (TextView)bview.findViewById(R.id.support_count);
			likecount.setText(""+talklist.get(nIndex).getSupportCount());
			bview.invalidate();
		}
	}
	
	protected void freshTopicTalkList() {
		int nChildViewCount = mCommentListView.getChildCount();
		for (int i = 0; i < nChildViewCount; i++) {
			// Removal runs from the last child down: with 3 children it removes indexes 2, 1, then
			// 0, so no index shifts during the loop.
			mCommentListView.removeViewAt(nChildViewCount - 1 -i);
		}		
		
		int nCommentCount = talklist.size();
		// Each call rebuilds every row from talklist, so tags and indexes always match current
		// list positions.
		for (int i = 0; i < nCommentCount; i++) {
			mCommentListView.addView(createCommentView(i));
		}
	}
	
	protected void addMoreTopicTalks() {
		// Without a loaded topic there is no topic to load comments of.
		if (topic == null)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// The cursor is empty for the first page; after that it is the comment time of the
				// last loaded entry, and at most 10 comments are asked for.
				String strCurTime = "";		
				if (talklist.size() > 0) {
					strCurTime = talklist.get(talklist.size()-1).getCommentTime();
				}
				
				String strInfoID = topic.getInfoBase().getInfoID();				

				String requestUrl = NetDataHelper.getInstance().getURLforGetUserTalk(strInfoID, strCurTime, 10);
				HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null, null);
				
				if (httpRet != null) {
					if (httpRet.responseCode == 200) {
						
						ArrayList<UserTalkEntity> talklistmore = new ArrayList<UserTalkEntity>();
						
						Gson gson = new Gson();
						talklistmore = gson
								.fromJson(
										httpRet.strReturns,
										new TypeToken<List<UserTalkEntity>>() {}.getType());
						
						// An empty page means no more comments and only a toast is shown; a
						// non-empty one is appended by the handler.
						if (talklistmore.size()  == 0) {
							Message message = new Message();
							message.what = GETNOMORETOPICLIST;
							myHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = GETMORETOPICLISTSUCCESS;
							message.obj = talklistmore;
							myHandler.sendMessage(message);
						}
					} else {
						Message message = new Message();
						message.what = GETMORETOPICLISTERROR;
						myHandler.sendMessage(message);
					}
				}			
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);	
		// Only a successful login started from the comment prompt resubmits; any other request or
		// result is left to the base class.
		if ((requestCode == MainActivity.TOPICLOGINREQUEST) && (resultCode == MainActivity.LOGINRESULT)) { 
			//登陆完成后回到原处
			submitComment();			
		}
	}		
}
