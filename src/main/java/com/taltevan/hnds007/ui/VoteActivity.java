/*
 * Shows one vote item passed in as a NewsEntity extra, and lets the user vote on its options and
 * read, post and like comments. When offline, getData reads the vote and its comments from the
 * local database. When online, it fetches the vote on a worker thread and caches it. Worker
 * threads never touch views. Each one posts a message code to myHandler, which runs on the main
 * thread and calls updateData, freshTopicTalkList or freshLikeCount. The fields vote, talklist and
 * choiceslist are shared state. The handler and click listeners replace or change them, and the
 * worker threads read them. updateData builds one checkbox row per option, loads optional web
 * content, and starts comment paging through the PullToRefreshView footer.
 */
package com.taltevan.hnds007.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltevan.base.BaseActivity;
import com.taltevan.bean.NewsEntity;
import com.taltevan.bean.UserTalkEntity;
import com.taltevan.bean.VoteEntity;
import com.taltevan.hnds007.R;
import com.taltevan.hnds007.app.AppApplication;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.HttpReturn;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.manage.UserTalkManage;
import com.taltevan.manage.VoteManage;
import com.taltevan.tool.Options;
import com.taltevan.view.PullToRefreshView;
import com.taltevan.view.imageshow.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles both button clicks (vote submit, comment submit) and footer pulls, which load the next
 * page of comments.
 */
@SuppressLint("HandlerLeak")
public class VoteActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener{

	
	/**
	 * Set to true by initData and turned false by updateData when the vote has no complex content.
	 * It only goes back to true if initData runs again. It decides whether the WebView is paused,
	 * resumed and used for back navigation.
	 */
	private Boolean bHasComplexWeb;
	/**
	 * Taken from the vote's canComment flag in updateData. When false, every comment view and the
	 * remark bar are hidden and no comments are requested.
	 */
	private Boolean bHasCanComment;

	private NewsEntity news;
	private VoteEntity vote;
	/**
	 * Holds the comments in display order, so child i of mCommentListView shows element i after
	 * freshTopicTalkList. A posted comment is inserted at 0 and each loaded page is appended. The
	 * last element's comment time is the paging cursor.
	 */
	private ArrayList<UserTalkEntity> talklist = new ArrayList<UserTalkEntity>();
	/**
	 * Option IDs checked so far, in click order. The checkbox listener keeps its size at or below
	 * vote.getOptionType(). It is cleared after each vote submit result.
	 */
	private ArrayList<Integer> choiceslist = new ArrayList<Integer>();

	TextView title;
	private ImageView image;
	private WebView mWebVote;
	private TextView mTitle;
	private Button submit;
	private TextView mCommentCount;
	private TextView maxchoicenumber;
	private TextView votenumber;
	
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private View mTopicMainContent;
	private LinearLayout mCommentView;
	private LinearLayout mCommentListView;
	private LinearLayout select_content;

	private View mRemarkView;
	private EditText mRemarkEdit;
	private ImageView mRemarkSubmit;
	
	private PullToRefreshView mPullToRefreshView;
	DecimalFormat myformat;

	/**
	 * Bar colour for option i is colors[i % 7]. With eight options, the eighth option reuses the
	 * first colour.
	 */
	private int[] colors = 
		{R.color.voteselect1,R.color.voteselect2,R.color.voteselect3,
		R.color.voteselect4,R.color.voteselect5,R.color.voteselect6,
		R.color.voteselect7};
	
	// 下属线程的消息标识
	protected static final int GETVOTESUCCESS = 258;
	/**
	 * Values of Message.what that workers post to myHandler. They only need to differ from each
	 * other.
	 */
	protected static final int GETVOTEERROR= 257;

	protected static final int SUBMITVOTESUCCESS = 263;
	protected static final int SUBMITVOTEREPET = 261;
	protected static final int SUBMITVOTEERROR = 262;

	protected static final int SUBMITTALKSUCCESS = 264;
	protected static final int SUBMITTALKERROR = 265;
	
	protected static final int SUPPORTTALKSUCCESS = 266;
	protected static final int SUPPORTTALKERROR = 267;

	protected static final int GETTALKLISTSUCCESS = 512;
	protected static final int GETTALKLISTERROR = 513;
	
	protected static final int GETNOMORETALKLIST = 268;
	protected static final int GETMORETALKLISTSUCCESS = 269;
	protected static final int GETMORETALKLISTERROR = 270;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title removal and fullscreen are requested before setContentView, because window
		// features must be set before content is added.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉窗口的标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 定义为全屏模式
 
		setContentView(R.layout.item_vote);

		// getData runs before initView, yet its messages can post early. myHandler is bound to the
		// main thread, which is busy until onCreate returns, so every queued message is handled
		// only after initView and initData have run.
		getData();
		
		initView();
		initData();
	}
	
	/**
	 * Chooses the source of the vote by connectivity. Offline, the vote and comments come from the
	 * database, keyed by the news item's info ID. Online, only the vote is fetched here, and the
	 * comments follow through updateData calling addMoreTopicTalks.
	 */
	private void getData(){
		// 通过Intent获取news
		news = (NewsEntity)getIntent().getSerializableExtra("news");

		// 网络是否连接在此处
		Boolean bConnected = NetDataHelper.isConnect(this);
		// Each cached item found posts its own message, so the vote and the cached comment list
		// are rendered separately.
		if(bConnected == false)
		{
			// 没有网络时从数据库中读取缓存的投票和评论
			vote = VoteManage.getManage(AppApplication.getApp()
		            .getSQLHelper())
		            .getVote(news.getInfoIndex().getInfoID());
			// A vote that was never cached gives null. No message is posted, so the screen stays
			// empty without an error.
			if (vote!=null)
			{
				Message message = new Message();  
				message.what = GETVOTESUCCESS;  
				myHandler.sendMessage(message);					
			}
			
			// This replaces the initial empty list with the cached comments for this info ID.
			talklist = UserTalkManage.getManage(AppApplication.getApp().getSQLHelper()).getUserTalkList(news.getInfoIndex().getInfoID());
			if (talklist != null && talklist.size()>0) 
			{
				Message message = new Message();  
				message.what = GETTALKLISTSUCCESS;  
				myHandler.sendMessage(message);	
			}
		}
		else
		{
			// The network request runs off the main thread, and its result reaches the UI only
			// through myHandler.
			new Thread(new Runnable() {
				public void run(){
		
					// 从网络获取Vote
					String requestUrl = NetDataHelper.getInstance().getURLforVote(news.getInfoIndex().getInfoID());
					HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null, null);
					
					// A null HttpReturn posts nothing, so the page stays blank. Any non-200 code
					// posts GETVOTEERROR, which closes the activity after its dialog.
					if(httpRet != null){
					if(httpRet.responseCode == 200)
					{
						Gson gson = new Gson();
						// vote is assigned before the message is posted, so updateData sees the
						// parsed object.
						vote = gson.fromJson(httpRet.strReturns, VoteEntity.class);
					
						Message message = new Message();  
						message.what = GETVOTESUCCESS;  
						myHandler.sendMessage(message);

						// The cache write happens on the worker thread after the UI has been told
						// to render, so it may overlap with updateData.
						VoteManage.getManage(AppApplication.getApp().getSQLHelper()).saveVote(vote);
					}
					else
					{
						Message message = new Message();  
						message.what = GETVOTEERROR;  
						myHandler.sendMessage(message);
					}
					}
				}
			}).start();	
		}
	}

	/**
	 * Looks up every view once. The title, comment header and comment count are searched inside
	 * the main content view rather than the whole window.
	 */
	private void initView(){
		// 初始化界面
		title = (TextView)findViewById(R.id.title);
		image = (ImageView)findViewById(R.id.item_vote_image);
		mWebVote = (WebView)findViewById(R.id.item_vote_complextopic);
		mTopicMainContent = findViewById(R.id.item_vote_maincontent);
		mTitle = (TextView)mTopicMainContent.findViewById(R.id.topic_text_title);
		mCommentView = (LinearLayout)mTopicMainContent.findViewById(R.id.comment_layout);
		mCommentCount = (TextView)mTopicMainContent.findViewById(R.id.text_comment_count);
		
		maxchoicenumber = (TextView)findViewById(R.id.item_vote_label_max_choicenumber);
		votenumber = (TextView)findViewById(R.id.item_vote_votenumber);
		select_content = (LinearLayout)findViewById(R.id.item_vote_select_content);
		submit = (Button)findViewById(R.id.item_vote_submit_button);
		submit.setOnClickListener(this);
		
		mCommentListView = (LinearLayout)findViewById(R.id.item_vote_comment_view);
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.mListView_pull_refresh_view);
		// Only the footer is active, and pulling it loads the next page of comments through
		// onFooterRefresh.
		mPullToRefreshView.setPullDownVisibleState(false);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		mRemarkView = findViewById(R.id.item_vote_remark_bar);
		mRemarkEdit = (EditText)mRemarkView.findViewById(R.id.item_topic_mypoint_edit);
		mRemarkSubmit = (ImageView)mRemarkView.findViewById(R.id.item_topic_submit_button);
		mRemarkSubmit.setOnClickListener(this);
	}
	
	/**
	 * Resets flags and the choice list, and prepares the percent formatter that createCheckboxView
	 * uses.
	 */
	private void initData(){
		title.setText("投票");
		bHasComplexWeb = true;
		bHasCanComment = true;
		
		options = Options.getListOptions();

		myformat = null;
		// On common locales getPercentInstance returns a DecimalFormat. If it does not, the cast
		// fails, myformat stays null and createCheckboxView uses String.format instead.
		try {
			myformat = (DecimalFormat)NumberFormat.getPercentInstance();
		}catch(ClassCastException e) {
			System.err.println(e);
		}
		// 如果floatType能够转换为DecimalFormat的化，给其赋值一个自由的pattern		
		if(myformat != null){
			// The pattern "0.0%" multiplies by 100 and keeps one decimal, so 0.4567 formats as
			// "45.7%".
			myformat.applyPattern("0.0%");
		}		
		
		choiceslist.clear();
	}
	
	/**
	 * Inflates a detached row for option nIndex of vote.getResults(). The caller must add it to
	 * select_content. The row's checkbox updates choiceslist.
	 */
	protected View createCheckboxView(int nIndex){
		View bodyview = View.inflate(this, R.layout.item_vote_choice, null);
		
		ProgressBar hist = (ProgressBar)bodyview.findViewById(R.id.item_vote_select_progressBar);
		ImageView img = (ImageView)bodyview.findViewById(R.id.item_vote_choice_image);
		TextView text = (TextView)bodyview.findViewById(R.id.item_vote_choice_text);
		CheckBox check = (CheckBox)bodyview.findViewById(R.id.item_vote_choice_check);
		TextView percent = (TextView)bodyview.findViewById(R.id.item_vote_choice_percent_text);

		// 内容页面设置
		if(vote.getResults().get(nIndex).getOptionPic().equals(""))
		{
			img.setVisibility(View.GONE);
		}
		
		text.setText(vote.getResults().get(nIndex).getOption());

		// When the vote does not expose results, the bar and percentage are made invisible but
		// still keep their space.
		if (vote.getHasResults() == false) {
			hist.setVisibility(View.INVISIBLE);
			percent.setVisibility(View.INVISIBLE);
		}
		else 
		{
			//get the color from sources
			int color = getResources().getColor(colors[nIndex % 7]);
			ClipDrawable draw = new ClipDrawable(new ColorDrawable(color),
			Gravity.LEFT,ClipDrawable.HORIZONTAL);
			// 使用setProgressDrawable方法设置progressBar颜色
			draw.setBounds(hist.getProgressDrawable().getBounds());
			hist.setProgressDrawable(draw);

			// 直接使用setProgress设置progressBar
			hist.setProgress(0);
			
			String strpercent = vote.getResults().get(nIndex).getVotePercent();
			// The server value is read as a fraction from 0 to 1, and a non-numeric string throws
			// NumberFormatException. For example, "0.25" shows as "25.0%" with either formatter.
			float fpercent = new Float(strpercent).floatValue();
			// 使用进制转化的百分数		
			if (myformat != null) {
				strpercent =  myformat.format(fpercent);
			}
			else {
				// Java带的方法把float型转成百分数
				strpercent = String.format("%1.1f%%",fpercent*100);
			}
			percent.setText(strpercent);
			// The fraction becomes tenths of a percent, so 0.25 sets progress to 250.
			hist.setProgress((int)(fpercent*1000));
		}
		
		// 获取children的TAG并保存在对应的view中,以便于点击choice后能记录
		// 选项ID的View
		check.setTag(vote.getResults().get(nIndex).getOptionID());

		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// By the time onClick runs, isChecked already reflects the state after the tap.
				if(((CheckBox)v).isChecked() == false)
				{
		            // 如果没有Check的话，将Checked值从data中清除
					Integer tag = (Integer)v.getTag();
		            for (int i=0;i<choiceslist.size();++i)
		            {
		            	// The comparison works for a null tag, and only the first matching entry
		            	// is removed.
		            	if(tag == null ? choiceslist.get(i) == null : tag.equals(choiceslist.get(i)))
		            	{
		            		choiceslist.remove(i);
		            		break;
		            	}
		            }
		            System.out.println("uncheck!");
				}
				else
				{
		            // 如果Check的话，将ListView中当前的ID加到数组中
					Integer tag = (Integer)v.getTag();
		            // At the limit, the new check is undone, so choiceslist keeps its size. For
		            // example, with optionType 2 and two IDs stored, a third tap unchecks the box
		            // and shows the limit dialog.
		            if(choiceslist.size()>= vote.getOptionType())
		            {
						((CheckBox)v).setChecked(false);
		            	new AlertDialog.Builder(VoteActivity.this)
		    			.setTitle("选择项目个数限制")
		    			.setMessage("选择项目最大个数为" + vote.getOptionType())
		    			.setPositiveButton("确定", null).show();
		            }
		            else
		            {
		            	choiceslist.add(tag);
		            }
					System.out.println("check!");				
				}			
			}	
		});
		
		return bodyview;
	}

	/**
	 * Builds a detached row for talklist[nIndex]. The row and its like area are tagged with that
	 * index, so a tap can find the comment again. The index stays valid because freshTopicTalkList
	 * rebuilds every row whenever the list changes.
	 */
	protected View createCommentView(int nIndex){
		View bodyview = View.inflate(this, R.layout.list_item_topic, null);
		bodyview.setTag(nIndex); 
		
		CircularImage headimg;
		TextView nickname;
		TextView comment;
		TextView time;
		ImageView view;
		TextView likecount;
		LinearLayout likelayout;

		headimg = (CircularImage)bodyview.findViewById(R.id.user_topic_head_bg);
		nickname = (TextView)bodyview.findViewById(R.id.nick_name);
		comment = (TextView)bodyview.findViewById(R.id.remark_content);
		time = (TextView)bodyview.findViewById(R.id.publish_time);
		view = (ImageView)bodyview.findViewById(R.id.item_image_support);
		likecount = (TextView)bodyview.findViewById(R.id.support_count);
		likelayout = (LinearLayout)bodyview.findViewById(R.id.item_topic_comment_like_layout);
		likelayout.setTag(nIndex);
		
		//通过position获取每一个对象
		UserTalkEntity talk = talklist.get(nIndex);
		nickname.setText(talk.getNickName());
		comment.setText(talk.getComment());
		time.setText(talk.getShowTime());
		likecount.setText(talk.getSupportCount()+"");
        // 用imageLoader加载图片
        imageLoader.displayImage(talk.getHeadPic(), headimg, options);

        // Connectivity is checked when the row is built. Rows built offline never get a like
        // listener, even if the network returns later.
        Boolean bConnected = NetDataHelper.isConnect(this);
        if(bConnected)
        {
	        likelayout.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// 获取当前页面的TAG
					MyThread myThread = new MyThread(talklist.get((Integer)v.getTag()));
					myThread.start();
				}
	        });
        }
		return bodyview;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public  void onResume(){
		super.onResume();

		// The WebView is resumed and paused only while complex content is in use. Before
		// updateData runs, the flag is still true from initData.
		if(bHasComplexWeb)
		{
			mWebVote.onResume();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onPause(){
		super.onPause() ;
		
		if(bHasComplexWeb)
		{
			mWebVote.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView's cache and history are cleared before the activity is torn down.
		mWebVote.clearCache(true);
		mWebVote.clearHistory();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back first moves through the web page's own history. The activity finishes only when
		// that history is empty or there is no web content.
		if(bHasComplexWeb && mWebVote.canGoBack())
		{
			mWebVote.goBack();
		}
		else
		{
			//onbackpressed时更新vote然后穿回news
			if (vote != null)
			{
				String strInfo = getIntent().getStringExtra("info");
				// The caller's "info" extra decides the result. A null value or "ShakeActivity"
				// gets the updated news with stats copied from the vote. Any other caller gets
				// result code 10 with no data.
				if(strInfo == null || "ShakeActivity".equals(strInfo))
				{
					news.getInfoStat().setCommentCount(vote.getInfoStat().getCommentCount());
					news.getInfoStat().setSupportCount(vote.getInfoStat().getSupportCount());
					news.getInfoStat().setReadCount(vote.getInfoStat().getReadCount());

					// The Intent only carries the bundle under the key "NewsEntity". setResult
					// never starts its target class.
					Intent mIntent = new Intent(this, NewsEntity.class);
					// 把需要传递的信息加载到bundle
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("NewsEntity", news);
					mIntent.putExtras(mBundle);
					// 启用intent传递
					setResult(MainActivity.VOTEPAGERESULT,mIntent); 
				}
				else
				{
					setResult(10,null);
				}
		        
		        //同时判断网络是否联通，如果通则将Vote内存至数据库中
		        Boolean bConnected = NetDataHelper.isConnect(this);
		        // The latest vote and its comments are stored only while online, so the cache is not
		        // overwritten with offline state.
		        if(bConnected)
		        {
		        	// The vote and every comment in talklist are written back to the database, and
		        	// this cache is what getData reads next time it runs offline.
		        	VoteManage.getManage(AppApplication.getApp()
		        	.getSQLHelper()).saveVote(vote);
		        	for (int i = 0; i < talklist.size(); i++)
		        		UserTalkManage.getManage(AppApplication.getApp().getSQLHelper()).saveTopicTalk(talklist.get(i));
		        }
			}
			// When vote is null, no result is set and nothing is cached, but the activity still
			// closes.
			super.onBackPressed();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void loadComplexContent(){	
		// The URL comes straight from the vote's complex content field, which updateData has
		// already checked is not empty.
		String mUrl = vote.getInfoBase().getComplexCotent();

        WebSettings webSettings = mWebVote.getSettings();  
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setDomStorageEnabled(true);
        // gb2312 applies only to pages that do not declare their own charset.
        webSettings.setDefaultTextEncodingName("gb2312");
        
        mWebVote.loadUrl(mUrl);
	}
	
	// 处理提交投票和提交评论按钮的点击
	@Override
	public void onClick(View v) {
		// 网络是否连接在此处
		Boolean bConnect = NetDataHelper.isConnect(this);
		// Both buttons need the network, so an offline tap only shows the error dialog.
		if(bConnect == false)
		{
            new AlertDialog.Builder(VoteActivity.this)
			.setTitle("网络错误")
			.setMessage("网络连接失败，请确认网络连接")
			.setPositiveButton("确定", null).show();
            return;            
		}
		
		switch (v.getId()) {
			case R.id.item_vote_submit_button:
			{
				// A logged-out user is offered the login screen. If login succeeds,
				// onActivityResult submits the current choices without another tap.
				if(NetDataHelper.getInstance().getLoginStatus() == false)
				{
		            new AlertDialog.Builder(VoteActivity.this)
		    		.setTitle("请登录...")
		    		.setNegativeButton("进入登录界面", new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.dismiss();
		    				// 启动Login Activity
		    				Intent mIntent = new Intent(VoteActivity.this, LoginActivity.class);
		    				// The vote prompt uses request code 14, and onActivityResult answers
		    				// that code by calling submitChoices.
		    				startActivityForResult(mIntent,MainActivity.VOTELOGINREQUEST);
		    				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		    			}
		    		})
		    		.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    				dialog.dismiss();
		    			}
		    		}).show();						
				}
				else
				{
					submitChoices();
				}
				break;
			}
			case R.id.item_topic_submit_button:
			{
				// Empty text is ignored before the keyboard is touched, so the keyboard stays
				// open.
				String strRemarkContent = mRemarkEdit.getText().toString();
				// 避免内容为空的情况
				if(TextUtils.isEmpty(strRemarkContent)){
					return;
				}
	
				//隐藏软键盘
			    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			    //得到InputMethodManager的实例
			    if (imm != null) {  
			        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);  
			    }  				
				
				if(NetDataHelper.getInstance().getLoginStatus() == false)
				{
		            new AlertDialog.Builder(VoteActivity.this)
		    		.setTitle("请登录...")
		    		.setNegativeButton("进入登录界面", new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.dismiss();
		    				// 启动Login Activity
		    				Intent mIntent = new Intent(VoteActivity.this, LoginActivity.class);
		    				// A successful login under this request code makes onActivityResult
		    				// call submitComment.
		    				startActivityForResult(mIntent,13);
		    				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		    			}
		    		})
		    		.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    				dialog.dismiss();
		    			}
		    		}).show();					
				}
				else{
					submitComment();
				}
				break;
			}
			default:break;
		}		
	}
	
	/**
	 * Shows the network error dialog and finishes the activity within the same call.
	 */
	protected void nodataExit(){
        new AlertDialog.Builder(VoteActivity.this)
		.setTitle("网络错误")
		.setMessage("网络连接失败，请确认网络连接")
		.setPositiveButton("确定", null).show();
        
       	finish();
	}
	
	/**
	 * Renders the whole vote on the main thread. Every call appends a new set of option rows, so a
	 * repeat call must be preceded by select_content.removeAllViews(), as the submit cases in the
	 * handler do.
	 */
	protected void updateData() {

		mTitle.setText(vote.getInfoBase().getTitle());
		mCommentCount.setText(vote.getInfoStat().getCommentCount() + "");
        imageLoader.displayImage(vote.getInfoBase().getInfoPic(), image, options);

		// The same getOptionType value shown here is the limit the checkbox listener enforces.
		maxchoicenumber.setText(vote.getOptionType()+"");
		
		int nChoiceCount = vote.getResults().size();
		for(int i=0;i<nChoiceCount;++i)
		{
			select_content.addView(createCheckboxView(i));
		}

		votenumber.setText(vote.getPersonCount() + "");
		
		if(vote.getCanVote() == false)
		{
			submit.setVisibility(View.GONE);
		}
		
		// Once the content is empty, the flag stays false for the rest of the activity, because
		// only initData sets it back to true.
		if (TextUtils.isEmpty(vote.getInfoBase().getComplexCotent()))
		{
			bHasComplexWeb = false;
		}

		if (bHasComplexWeb) {
			loadComplexContent();
		}
		else {
			mWebVote.setVisibility(View.GONE);
		}
		
		bHasCanComment = vote.getInfoBase().getCanComment();
		if(bHasCanComment)
		{
			// On first render, talklist is empty when online, so this loads the first page. When
			// updateData runs again after a vote submit, it requests the page after the last
			// loaded comment instead.
			addMoreTopicTalks();
		}
		else
		{
			mCommentView.setVisibility(View.GONE);
			mCommentListView.setVisibility(View.GONE);
			mRemarkView.setVisibility(View.GONE);
		}

		if(bHasComplexWeb)
		{
			// While a finger is on the WebView, the pull container is told not to intercept, so
			// the page can scroll. ACTION_UP releases that hold. Returning false lets the WebView
			// handle every event itself.
			mWebVote.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					System.out.println(String.format("****mWebTopic onTouch MotionEvent is%d ", event.getAction()));
					//请求所有的父控件不能拦截触摸事件
					if (event.getAction() == MotionEvent.ACTION_UP){
						mPullToRefreshView.requestDisallowInterceptTouchEvent(false);
					}
					else{
						mPullToRefreshView.requestDisallowInterceptTouchEvent(true);
					}
				
					return false;
				}
	
			});
		}
	}
	
	/**
	 * Unchecks the box in each existing option row. It leaves choiceslist unchanged, and it skips
	 * any index that has no child view.
	 */
	protected void freshchoice(){
		int nChoiceCount = vote.getResults().size();
		for(int i=0;i<nChoiceCount;++i)
		{
			View bview = select_content.getChildAt(i);
			if(bview != null)
			{
				CheckBox check = (CheckBox)bview.findViewById(R.id.item_vote_choice_check);
				check.setChecked(false);
				bview.invalidate();
			}
		}
	}
	
	/**
	 * Sends the checked option IDs for this vote on a worker thread, or shows a dialog when none
	 * are checked.
	 */
	protected void submitChoices(){
		if(choiceslist.size()>0)
		{
		new Thread(new Runnable() {
			public void run(){
				// 选择框集合字符串
				String strchoice = "";
	            // Each ID is followed by ';', so checked IDs [3, 7] build "3;7;".
	            for (int i=0;i<choiceslist.size();++i)
	            {				
					Integer tag = choiceslist.get(i);
					strchoice += (tag.toString() + ";");
	            }
	            int newlength = strchoice.length() - 1;
	            strchoice.substring(0, newlength);
	            System.out.println(String.format("********strchoice %s ", strchoice)); 
				
				String requestUrl = NetDataHelper.getInstance().getURLforVoteTalk();
				Map<String, String> params = new HashMap<String, String>();
				// 设置Post函数的参数
				params.put("VoteID", vote.getInfoBase().getInfoID());
				params.put("AppUserID", NetDataHelper.getInstance().getCurrentUserID());
				params.put("Selected", strchoice);
				HttpReturn httpRet = HttpRequestUtil.sendPostRequest(requestUrl, params,
				null);

				// A 200 response carries the updated vote. A 400 response is also parsed as a vote
				// and reported as a repeat vote. Any other code posts SUBMITVOTEERROR, and a null
				// response posts nothing.
				if(httpRet != null){
				if(httpRet.responseCode == 200)
				{
					Gson gson = new Gson();
					VoteEntity newtopic = gson.fromJson(httpRet.strReturns, VoteEntity.class);
				
					Message message = new Message();  
					message.what = SUBMITVOTESUCCESS;  
					message.obj = newtopic;
					myHandler.sendMessage(message);
				}
				else if (httpRet.responseCode == 400){
					Gson gson = new Gson();
					VoteEntity newtopic = gson.fromJson(httpRet.strReturns, VoteEntity.class);
					
					Message message = new Message();  
					message.what = SUBMITVOTEREPET;  
					message.obj = newtopic;
					myHandler.sendMessage(message);
				}
				else
				{
					Message message = new Message();  
					message.what = SUBMITVOTEERROR;  
					myHandler.sendMessage(message);
				}
				}
			}
		}).start();				
		}
		else{
            new AlertDialog.Builder(VoteActivity.this)
			.setTitle("请选择项目")
			.setMessage("选择项目个数不能为0")
			.setPositiveButton("确定", null).show();
		}
	}
	
	/**
	 * Used after both a vote submit and a comment submit, always with the same text.
	 */
	protected void notifySuccess(){
		Toast toast = Toast.makeText(this, "成功提交投票", Toast.LENGTH_SHORT);
		toast.show();
	}
	
	protected void notifyRepet(){
		Toast toast = Toast.makeText(this, "该投票您已经参与过了，刚才投票无效", Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Posts the remark text for the loaded vote's info ID and type on a worker thread. The result
	 * goes to SUBMITTALKSUCCESS with the created comment, or to SUBMITTALKERROR.
	 */
	protected void submitComment(){
		// Without a loaded vote there is no vote to comment on.
		if (vote == null)
			return;
		new Thread(new Runnable() {
			public void run(){
				// The text is read when the thread runs, not when the button was tapped.
				String strRemarkContent = mRemarkEdit.getText().toString();
				
				String requestUrl = NetDataHelper.getInstance().getURLforUserTalk();
				Map<String, String> params = new HashMap<String, String>();
				// 设置Post函数的参数
				params.put("InfoID", vote.getInfoBase().getInfoID());
				params.put("InfoType", vote.getInfoBase().getInfoType()+"");
				params.put("AppUserID", NetDataHelper.getInstance().getCurrentUserID());
				params.put("Comment", strRemarkContent);
				params.put("SelectedLabel", "");
				HttpReturn httpRet = HttpRequestUtil.sendPostRequest(requestUrl, params,
				null);

				// A null response posts no message, so the user gets no feedback and the text
				// stays in the box.
				if(httpRet != null){
					if(httpRet.responseCode == 200)
					{
						Gson gson = new Gson();
						UserTalkEntity newRemark = gson.fromJson(httpRet.strReturns, UserTalkEntity.class);
					
						Message message = new Message();  
						message.what = SUBMITTALKSUCCESS;  
						message.obj = newRemark;
						myHandler.sendMessage(message);
					}
					else
					{
						Message message = new Message();  
						message.what = SUBMITTALKERROR;  
						myHandler.sendMessage(message);
					}
				}
			}
		}).start();				
	}

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // 网络是否连接在此处
 	    Boolean bConnected = NetDataHelper.isConnect(this);
		// In both branches, the footer closes after 300 ms, whether or not a page request is still
		// running.
		if(bConnected == false)
		{
			new AlertDialog.Builder(VoteActivity.this)
			.setTitle("网络错误")
			.setMessage("网络连接失败，请确认网络连接")
			.setPositiveButton("确定", null).show();
		}
		else
		{
			addMoreTopicTalks();
		}

        mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
		        //刷新界面
		        mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 300);
    }
    
	/**
	 * Updates only the count text of row nIndex, which relies on child i showing talklist[i]. An
	 * index of -1 or any other out-of-range index gives a null child, so nothing changes.
	 */
	protected void freshLikeCount(int nIndex){
		View bview = mCommentListView.getChildAt(nIndex);
		if(bview != null)
		{
			TextView likecount = (TextView)bview.findViewById(R.id.support_count);
			likecount.setText(talklist.get(nIndex).getSupportCount() + "");
			bview.invalidate();
		}
	}
	
	protected void freshTopicTalkList(){
        int nChildViewCount = mCommentListView.getChildCount();
        for (int i=0;i<nChildViewCount;++i)
        {
        	// Children are removed from the last one down, so each index is still valid when it is
        	// removed. For example, with three children, indices 2, 1 and 0 are removed in that
        	// order.
        	mCommentListView.removeViewAt(nChildViewCount - 1 - i);
        	
        }
        
        // Every row is rebuilt, which resets each row's index tags to match the current talklist
        // order.
        int nCommentCount = talklist.size();
        for (int i=0;i<nCommentCount;++i)
        {
        	mCommentListView.addView(createCommentView(i));
        }
	}
	
	/**
	 * Requests up to 10 comments older than the last one shown. An empty talklist sends an empty
	 * time, which asks for the first page. The result is appended on the main thread.
	 */
	protected void addMoreTopicTalks(){
		// Without a loaded vote there is no vote to load comments of.
		if (vote == null)
			return;
		new Thread(new Runnable() {
			public void run(){
				String strCurTime = "";
				if (talklist.size()>0)
				{
					// The cursor is read on the worker thread from the current end of talklist.
					strCurTime = talklist.get(talklist.size() - 1).getCommentTime();
					}
				String strInfoID = vote.getInfoBase().getInfoID();
				String requestUrl = NetDataHelper.getInstance().getURLforGetUserTalk(strInfoID,strCurTime,10);
				HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null,
				null);
				
				if(httpRet != null){
				if(httpRet.responseCode == 200)
				{
					ArrayList<UserTalkEntity> talklistmore = new ArrayList<UserTalkEntity>();
					Gson gson = new Gson();
					talklistmore = 
					gson.fromJson(httpRet.strReturns, 
					new TypeToken<List<UserTalkEntity>>(){}.getType());

					// An empty page only shows a toast, and talklist is left unchanged.
					if(talklistmore.size() == 0)
					{
						Message message = new Message();  
						message.what = GETNOMORETALKLIST;  
						myHandler.sendMessage(message);						
					}
					else
					{
						// The new comments go to the handler, which appends them on the UI thread
						// and rebuilds.
						Message message = new Message();  
						message.what = GETMORETALKLISTSUCCESS;  
						message.obj = talklistmore;
						myHandler.sendMessage(message);
					}
				}
				else
				{
					Message message = new Message();  
					message.what = GETMORETALKLISTERROR;  
					myHandler.sendMessage(message);
				}
				}
			}
		}).start();		
	}
    
    // Handler处理更新成功的UI回调
	Handler myHandler = new Handler() {  
        // 重写消息处理函数
        public void handleMessage(Message msg) {  
            // Runs on the main thread for every worker result, so it is the only place that
            // changes views after a request.
            switch (msg.what) {
            	case GETVOTESUCCESS:
            	{
            		// Covers both the fetched and the cached vote. Cached comments arrive through
            		// a separate message.
            		updateData();
            		break;
            	}
            	case GETVOTEERROR:
            	{
            		new AlertDialog.Builder(VoteActivity.this)
        			.setTitle("获取投票信息失败")
        			.setMessage("服务器出错")
        			.setPositiveButton("确定", null).show()
        			.setOnDismissListener(new DialogInterface.OnDismissListener() {
        				// The dialog is shown before the listener is attached, and the activity
        				// finishes when the user dismisses it.
        				@Override
        				public void onDismiss(DialogInterface dialog) {
        					// The activity finishes once the dialog is dismissed.
        					finish();
        				}
        			});
            		break;
            	}
            	case SUBMITVOTESUCCESS:
            	{
            		notifySuccess();
            		
            		// 返回的投票结果
    				vote = (VoteEntity)msg.obj;
    				select_content.removeAllViews();
    				updateData();
    				// The rebuilt rows start unchecked, so clearing the list keeps it in step with
    				// the boxes.
    				choiceslist.clear();
            		break;
            	}
            	case SUBMITVOTEREPET:
            	{
            		notifyRepet();
            		
            		// 返回的投票结果
            		vote = (VoteEntity)msg.obj;
            		select_content.removeAllViews();
    				updateData();
    				choiceslist.clear();
            		break;
            	}
            	case SUBMITVOTEERROR:
            	{
    				new AlertDialog.Builder(VoteActivity.this)
    				.setTitle("提交投票失败")
    				.setMessage("服务器出错")
    				.setPositiveButton("确定", null).show();
    				break;
            	}
            	case SUBMITTALKSUCCESS:
            	{
            		notifySuccess();
            		
           			UserTalkEntity newtopic = (UserTalkEntity)msg.obj;
					// The new comment goes on top, and the full rebuild shifts every row's index
					// tag along with it.
					talklist.add(0, newtopic);

					freshTopicTalkList();
					mRemarkEdit.setText("");
					mRemarkEdit.setHint(R.string.content_talk);
					break;
            	}
            	case SUBMITTALKERROR:
            	{
            		new AlertDialog.Builder(VoteActivity.this)
        			.setTitle("提交评论失败")
        			.setMessage("服务器出错")
        			.setPositiveButton("确定", null).show();
        			break;
            	}
            	case SUPPORTTALKSUCCESS:
            	{
            		// 返回的支持数
            		freshLikeCount(talklist.indexOf(msg.obj));
            		break;
            	}
            	case SUPPORTTALKERROR:
            	{
            		new AlertDialog.Builder(VoteActivity.this)
        			.setTitle("对评论点赞失败")
        			.setMessage("服务器出错")
        			.setPositiveButton("确定", null).show();		
            		break;            		
            	}
            	case GETTALKLISTSUCCESS:
            	{
            		freshTopicTalkList();
					break;
            	}
            	case GETTALKLISTERROR:
            	{
            		new AlertDialog.Builder(VoteActivity.this)
        			.setTitle("获取评论列表失败")
        			.setMessage("服务器出错")
        			.setPositiveButton("确定", null).show();            		
            		break;
            	}
            	case GETMORETALKLISTSUCCESS:
            	{
            		// The page is appended after the current last comment, matching the cursor
            		// that was sent.
            		talklist.addAll((ArrayList<UserTalkEntity>)msg.obj);
            		freshTopicTalkList();
            		break;
            	}
            	case GETMORETALKLISTERROR:
            	{
            		new AlertDialog.Builder(VoteActivity.this)
        			.setTitle("刷新评论列表失败")
        			.setMessage("服务器出错")
        			.setPositiveButton("确定", null).show();            		
            		break;
            	}
            	case GETNOMORETALKLIST:
            	{
            		Toast.makeText(VoteActivity.this, "没有更多的评论", Toast.LENGTH_SHORT).show();
            		break;
            	}
            	
       			default:
    			{
    				break;
    			}
            }
            super.handleMessage(msg);
        }
    };    	

	// 登录成功返回后重新提交投票
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The vote prompt logs in with VOTELOGINREQUEST and the comment prompt with 13.
		if(requestCode == MainActivity.VOTELOGINREQUEST && resultCode == MainActivity.LOGINRESULT){
			submitChoices();
		}else if(requestCode == 13 && resultCode == MainActivity.LOGINRESULT){
			submitComment();
		}
	}
    
    // 在新线程中提交对评论的点赞
    class MyThread extends Thread {
		/**
		 * Holds the UserTalkEntity to like. run() casts it back to that type.
		 */
		private Object para;
   
		public MyThread(Object parm) {
			this.para = parm;
		}
   
		/**
		 * Sends a like for one comment by its topic talk ID, posting as the current user.
		 */
		public void run() {
			 UserTalkEntity talk = (UserTalkEntity)para;
			 String infoID = talk.getTopicTalkID();
			 
  			 String requestUrl = NetDataHelper.getInstance().getURLforSupport();
  			 Map<String, String> params = new HashMap<String, String>();
  			 
  			 // 设置Post函数的参数
     		 params.put("AppUserID", NetDataHelper.getInstance().getCurrentUserID());
     		 params.put("InfoID", infoID);
     		 params.put("InfoType", "10");
     		 HttpReturn httpRet = HttpRequestUtil.sendPostRequest(requestUrl, params,
     		 null);
     		 
   			 if(httpRet != null)
      	 	 {
       			if(httpRet.responseCode == 200)
       			{
       				Gson gson = new Gson();
       				// The body is read as a bare integer: the comment's new support count. It is
       				// written into the shared entity before the handler refreshes that entity's
       				// row.
       				int supportCount = gson.fromJson(httpRet.strReturns, int.class);
       				talk.setSupportCount(supportCount);
       				
       				Message message = new Message();  
       				message.what = SUPPORTTALKSUCCESS;
       				message.obj = talk;
    				myHandler.sendMessage(message);
       			}
       			else
       			{
    				// A null response posts nothing, and only a non-200 code shows the error
    				// dialog.
    				Message message = new Message();  
    				message.what = SUPPORTTALKERROR;
    				myHandler.sendMessage(message);
       			}
      	 	 }
		}
    }
}
