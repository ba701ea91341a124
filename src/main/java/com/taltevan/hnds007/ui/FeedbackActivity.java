/*
 * Shows feedback entries loaded from the server, lets the user post new feedback, and pages older
 * or newer entries with pull-to-refresh. Every network call runs on a new thread that parses the
 * JSON with Gson and posts a Message to myHandler, which changes the list and adapter on the main
 * thread. feedbackList and adapter are shared by those threads and the handler. The adapter stays
 * null until the first load succeeds, and both refresh callbacks do nothing until then.
 */
package com.taltevan.hnds007.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltevan.bean.FeedbackEntity;
import com.taltevan.hnds007.R;
import com.taltevan.hnds007.adapter.FeedBackAdapter;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.HttpReturn;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.tool.Constants;
import com.taltevan.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户反馈主窗口
 */
public class FeedbackActivity extends FragmentActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	ListView feedbacklist;
	/**
	 * Header refresh pages back from the first entry's create time and footer refresh pages
	 * forward from the last, so this order has to be kept when items are added.
	 */
	ArrayList<FeedbackEntity> feedbackList = new ArrayList<FeedbackEntity>();
	/**
	 * Null means the list has not been shown yet; updateData builds it from the current
	 * feedbackList.
	 */
	FeedBackAdapter adapter;
	private EditText submitcontent;
	private Button submit;
	
	private PullToRefreshView mPullToRefreshView;

	TextView bartitle;
	
	
	/**
	 * Message codes the worker threads send to myHandler; only their being distinct matters.
	 */
	protected static final int SUBMITUSERFEEDBACKSUCCESS = 257;
	protected static final int SUBMITUSERFEEDBACKERROR = 258;
	protected static final int GETFEEDBACKLISTERROR = 259;
	protected static final int GETFEEDBACKLISTSUCCESS = 260;
	protected static final int GETNOMOREFEEDBACKLIST = 261;
	protected static final int GETMOREFEEDBACKLISTSUCCESS = 262;
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs on its looper and can
	 * touch views that the worker threads must not.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {  
	        // msg.obj is the entity the server returned for the new post; it goes to the end of
	        // the list, and the input box is cleared only after the server accepted it.
	        case SUBMITUSERFEEDBACKSUCCESS:{
	        	notifySuccess();
	        	FeedbackEntity newtopic = (FeedbackEntity)msg.obj;
	    		feedbackList.add(newtopic);
	    		// The list is not shown before its first load (the adapter is still null).
	    		if (adapter != null)
	    			adapter.notifyDataSetChanged();
	    		submitcontent.setText("");
	        	break;
	        }
	        // Sent only for a non-200 status; a null HttpReturn sends no message at all, so the
	        // user sees nothing.
	        case SUBMITUSERFEEDBACKERROR:{
	        	new AlertDialog.Builder(FeedbackActivity.this)
				.setTitle("提交反馈意见失败")
				.setMessage("服务器出错")
				.setPositiveButton("确定", null)
				.show();
	        	break;
	        }
	        case GETFEEDBACKLISTERROR:{
	        	new AlertDialog.Builder(FeedbackActivity.this)
				.setTitle("获取信息失败")
				.setMessage("服务器出错")
				.setPositiveButton("确定", null)
				.show();
	        	break;
	        }
	        // Sent only by getData, which has already replaced feedbackList and nulled the
	        // adapter, so updateData wraps the new list.
	        case GETFEEDBACKLISTSUCCESS:{
	        	updateData();
	        	break;
	        }
			case GETNOMOREFEEDBACKLIST:{
				Toast.makeText(FeedbackActivity.this, "没有更多的信息", Toast.LENGTH_SHORT).show();
				break;
			}
	        case GETMOREFEEDBACKLISTSUCCESS:{
	        	// The page comes in msg.obj; arg1 is 0 for an older page, put first, and 1 for a
	        	// newer page, put last.
	        	feedbackList.addAll(msg.arg1 == 0 ? 0 : feedbackList.size(), (List<FeedbackEntity>)msg.obj);
	        	// Paging messages come only from the refresh callbacks, which start work only
	        	// while an adapter exists.
	        	adapter.notifyDataSetChanged();
	        	break;
	        }	       
	        default:  
	            break;  
	        }
			super.handleMessage(msg);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfeedback);
		// Starting the load before the views are found works because the reply is a queued
		// message, handled on the main thread only after onCreate returns.
		getData();
		initView();
		initData();
	}

	/**
	 * Offline, nothing is loaded and no dialog appears; with the adapter still null,
	 * pull-to-refresh stays inert.
	 */
	private void getData() {
		Boolean bConnected = NetDataHelper.isConnect(this);
		if (bConnected) {
			new Thread(new Runnable() {
				public void run() {
					String requestUrl = NetDataHelper.getInstance().getURLforLatestFeedbackInfo();
					HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null, null);
					if (httpRet != null)
					{
						if (httpRet.responseCode == 200)
						{
							// The cleared list is then replaced by a new object from Gson, so
							// anything still holding the old list sees it empty.
							feedbackList.clear();
							Gson gson = new Gson();
							feedbackList = gson.fromJson(httpRet.strReturns, new TypeToken<List<FeedbackEntity>>() {
							}.getType());
							// Reversing the response sets the order the refresh callbacks rely on:
							// they take the first and last entries as their paging anchors.
							Collections.reverse(feedbackList);
							// The old adapter holds the replaced list object, so it is dropped and
							// updateData builds a new one around the fresh list.
							adapter = null;
							Message message = new Message();
							message.what = GETFEEDBACKLISTSUCCESS;
							myHandler.sendMessage(message);
						}
						else
						{
							Message message = new Message();
							message.what = GETFEEDBACKLISTERROR;
							myHandler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	private void initView() {
		bartitle = (TextView) this.findViewById(R.id.title);
		feedbacklist = (ListView) this.findViewById(R.id.item_feedback_list);
		submitcontent = (EditText) this.findViewById(R.id.feedback_mypoint_edit);
		submit = (Button) this.findViewById(R.id.feedback_submit_button);
		submit.setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mListView_pull_refresh_view);
		// Both pull directions call back into this activity.
		mPullToRefreshView.setOnHeaderRefreshListener(this,Constants.INFO_FEEDBACK);
		mPullToRefreshView.setOnFooterRefreshListener(this);

	}

	private void initData() {
		bartitle.setText("用户反馈");
		adapter = null;
	}

	
	/**
	 * Builds the adapter only when none exists, but reattaches it to the ListView each time.
	 */
	private void updateData(){
		if(adapter == null)
			adapter = new FeedBackAdapter(FeedbackActivity.this, feedbackList);
		feedbacklist.setAdapter(adapter);
	}
	
	protected void notifySuccess() {
		Toast.makeText(this, "成功发表反馈", Toast.LENGTH_SHORT).show();
	}

	
	@Override
	public void onClick(View v) {
		// Only the submit button is handled; other ids fall through.
		switch (v.getId())  
    	{  
    	case R.id.feedback_submit_button: // 发表反馈
    		// The keyboard is hidden before the connectivity check, so it closes even when the
    		// network error dialog follows.
    		InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
    		if(imm!=null)
    		{      
    		    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);      
    		}
    		Boolean bConnect = NetDataHelper.isConnect(this);
    		if (!bConnect) {
    			new AlertDialog.Builder(this)
    			.setTitle("网络错误")
    			.setMessage("网络连接失败，请确认网络连接")
    			.setPositiveButton("确定", null)
    			.show();
    		} else {
    			submitComment();
    		}
    		break;
    	}  
		
	}
	

	/**
	 * The text is read from the EditText on the worker thread and sent unchanged, with no check
	 * for empty input; Contact is always sent empty.
	 */
	protected void submitComment() {
		new Thread(new Runnable() {
			public void run() {
				String strcontent = submitcontent.getText().toString();
				String requestUrl = NetDataHelper.getInstance().getURLforFeedback();
				Map<String, String> params = new HashMap<String, String>();
				params.put("AppUserID", NetDataHelper.getInstance().getCurrentUserID());
				params.put("Content", strcontent);
				params.put("Contact", "");
				HttpReturn httpRet = HttpRequestUtil.sendPostRequest(requestUrl, params, null);
				if (httpRet != null)
				{
					if (httpRet.responseCode == 200)
					{
						Gson gson = new Gson();
						// The reply body is expected to be the stored entity, which the handler
						// appends as-is.
						FeedbackEntity newtopic = gson.fromJson(httpRet.strReturns, FeedbackEntity.class);
						Message message = new Message();
						message.what = SUBMITUSERFEEDBACKSUCCESS;
						message.obj = newtopic;
						myHandler.sendMessage(message);
					}
					else
					{
						Message message = new Message();
						message.what = SUBMITUSERFEEDBACKERROR;
						myHandler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/**
	 * Loads up to 20 entries older than the first one (direction 0); with an empty list the anchor
	 * time is an empty string.
	 */
	public void onHeaderRefresh(PullToRefreshView view) {
		if(adapter!=null)
		{
			Boolean bConnected = NetDataHelper.isConnect(this);
			if (!bConnected) {
				new AlertDialog.Builder(this)
				.setTitle("网络错误")
				.setMessage("网络连接失败，请确认网络连接")
				.setPositiveButton("确定", null)
				.show();
				
			} else {
				new Thread(new Runnable() {
					public void run() {
						String curOldestPublishTime = "";
						if(feedbackList.size()> 0 )
							curOldestPublishTime = feedbackList.get(0).getCreateTime();
						
						String requestUrl = NetDataHelper.getInstance().getURLforFeedbackInfo(curOldestPublishTime,0,20);
						HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null, null);
						if (httpRet != null)
						{
							if (httpRet.responseCode == 200)
							{
								ArrayList<FeedbackEntity> olderfeedbackList = new ArrayList<FeedbackEntity>();
								Gson gson = new Gson();
								olderfeedbackList = gson.fromJson(httpRet.strReturns, new TypeToken<List<FeedbackEntity>>() {
								}.getType());
								// An empty page only shows a toast and leaves the list untouched.
								if(olderfeedbackList.size() == 0)
								{
									Message message = new Message();
									message.what = GETNOMOREFEEDBACKLIST;
									myHandler.sendMessage(message);
								}
								else {
									// Reversing here and inserting at index 0 in the handler keeps
									// the oldest item first. For example, a response of [b, a]
									// becomes [a, b], and the list [c, d] becomes [a, b, c, d].
									Collections.reverse(olderfeedbackList);
									Message message = new Message();
									message.what = GETMOREFEEDBACKLISTSUCCESS;
									message.arg1 = 0;
									message.obj = olderfeedbackList;
									myHandler.sendMessage(message);
								}
							}
							else
							{
								Message message = new Message();
								message.what = GETFEEDBACKLISTERROR;
								myHandler.sendMessage(message);
							}
						}
					}
				}).start();
						
			}
			
				
			// The header indicator closes after 300 ms whether or not the request has finished,
			// and also after the offline dialog.
			mPullToRefreshView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mPullToRefreshView.onHeaderRefreshComplete();
				}
			}, 300);
		}
	}

	/**
	 * Mirror of onHeaderRefresh: anchors on the last entry's create time and asks for up to 20 in
	 * direction 1, and the handler appends them.
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		if(adapter!=null)
		{
			Boolean bConnected = NetDataHelper.isConnect(this);
			if (!bConnected) {
				new AlertDialog.Builder(this)
				.setTitle("网络错误")
				.setMessage("网络连接失败，请确认网络连接")
				.setPositiveButton("确定", null)
				.show();
				
			} else {
				new Thread(new Runnable() {
					public void run() {
						String curNewestPublishTime = "";
						if(feedbackList.size()> 0 )
							curNewestPublishTime = feedbackList.get(feedbackList.size()-1).getCreateTime();
						
						String requestUrl = NetDataHelper.getInstance().getURLforFeedbackInfo(curNewestPublishTime,1,20);
						HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null, null);
						if (httpRet != null)
						{
							if (httpRet.responseCode == 200)
							{
								ArrayList<FeedbackEntity> newerfeedbackList = new ArrayList<FeedbackEntity>();
								Gson gson = new Gson();
								newerfeedbackList = gson.fromJson(httpRet.strReturns, new TypeToken<List<FeedbackEntity>>() {
								}.getType());
								if(newerfeedbackList.size() == 0)
								{
									Message message = new Message();
									message.what = GETNOMOREFEEDBACKLIST;
									myHandler.sendMessage(message);
								}
								else {
									// After reversing, the handler appends the items, so the last
									// one is still the newest.
									Collections.reverse(newerfeedbackList);
									Message message = new Message();
									message.what = GETMOREFEEDBACKLISTSUCCESS;
									message.arg1 = 1;
									message.obj = newerfeedbackList;
									myHandler.sendMessage(message);
								}
							}
							else
							{
								Message message = new Message();
								message.what = GETFEEDBACKLISTERROR;
								myHandler.sendMessage(message);
							}
						}
					}
				}).start();
						
			}
				
			// As with the header, the footer indicator closes on a fixed 300 ms timer, not on the
			// reply.
			mPullToRefreshView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}, 300);
		}
	}
	/**
	 * Returns result code 20 with no data, then applies a left-to-right slide because the activity
	 * is finishing.
	 */
	public void onBackPressed() {
		setResult(20, null);
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    /**
     * Takes a View so a layout can bind it as a click handler; it behaves the same as the back
     * key.
     */
    public void doBack(View view)
    {
        onBackPressed();
    }
    
    @Override
	protected void onDestroy() {
	    super.onDestroy();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode,resultCode,data);
    }
}
