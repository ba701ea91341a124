/*
 * Shows one channel's news list with pull-to-refresh. Data is loaded on worker threads and applied
 * to the UI through a single Handler keyed by four message codes. At creation the fragment loads
 * the cached "info" list when offline, or fetches the latest items from the server when online.
 * Pulling the header fetches newer items and pulling the footer fetches older ones, anchored on
 * the first and last entries' publish times. The handler binds the adapter, merges pages into
 * InfoList, saves the result, and shows the no-more banner or an error dialog.
 */
package com.taltevan.hnds007.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltevan.bean.NewsEntity;
import com.taltevan.hnds007.R;
import com.taltevan.hnds007.adapter.NewsAdapter;
import com.taltevan.hnds007.app.AppApplication;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.hnds007.ui.TopicActivity;
import com.taltevan.hnds007.ui.VoteActivity;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.HttpReturn;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.manage.NewsListManage;
import com.taltevan.tool.Constants;
import com.taltevan.view.HeadListView;
import com.taltevan.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	private static final String TAG = "NewsFragment";
	/**
	 * These are the message codes for the handler below. ADD_NEWSLIST also carries the page in obj
	 * and the direction in arg1.
	 */
	public static final int SET_NEWSLIST = 0;
	public static final int NOMORE_NEWSLIST = 1;
	public static final int ADD_NEWSLIST    = 2;
	public static final int GET_NEWSLIST_ERROR    = 3;
	Activity activity;
	HeadListView mListView;
	NewsAdapter mAdapter;
	private PullToRefreshView mPullToRefreshView;
	private RelativeLayout notify_view;
	private TextView notify_view_text;
	String text;
	int channel_id;
	/**
	 * This list backs the adapter and is shared by the worker threads and the handler. initData
	 * may replace the whole object, and mAdapter is then reset so that a new adapter is built
	 * around it.
	 */
	ArrayList<NewsEntity> InfoList = new ArrayList<NewsEntity>();
	ImageView detail_loading;
	/**
	 * The Handler is created without a Looper argument, so it runs on the thread that constructs
	 * the fragment. Every view update goes through it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWSLIST:
				
				detail_loading.setVisibility(View.GONE);
				// A reset or missing adapter is rebuilt around the current InfoList. Otherwise the
				// existing adapter is bound again to the list view, which also covers a recreated
				// view.
				if (null == mAdapter) {
					mAdapter = new NewsAdapter(activity, InfoList);
				}
				mListView.setAdapter(mAdapter);
				mListView.setOnScrollListener(mAdapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						NewsEntity item = mAdapter.getItem(position);
						// Type 1 opens a topic page and type 2 a vote page, each started for a
						// result in the host activity. Other types do nothing. The item is marked
						// read after its page starts.
						if(item.getInfoIndex().getInfoType()==1){
							Intent intent = new Intent(activity, TopicActivity.class);
							intent.putExtra("news", item);
							activity.startActivityForResult(intent, MainActivity.TOPICPAGEREQUEST);
							activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							item.setReadStatus(true);
						}else if(item.getInfoIndex().getInfoType()==2){
							Intent intent = new Intent(activity, VoteActivity.class);
							intent.putExtra("news", item);
							activity.startActivityForResult(intent, MainActivity.VOTEPAGEREQUEST);
							activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							item.setReadStatus(true);
						}
					}
				});
				break;

			case NOMORE_NEWSLIST:
				// Waits 1 s, then shows the banner with the no-more text formatted with 10, and
				// hides it 2 s later.
				Handler handlerto = new Handler();
				handlerto.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						notify_view_text.setText(String.format(NewsFragment.this
								.getString(R.string.ss_nomore_update), 10));
						notify_view.setVisibility(View.VISIBLE);

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								notify_view.setVisibility(View.GONE);
							}
						}, 2000);
					}
				}, 1000);
				break;
			case ADD_NEWSLIST:
				// The worker hands over the new items. They are added here, on the UI thread,
				// newer ones (arg1 1) first and older ones last, and the merged list is saved
				// under "info". Without an adapter (the first load failed, found no cache, or the
				// view was destroyed) SET_NEWSLIST binds one.
				InfoList.addAll(msg.arg1 == 1 ? 0 : InfoList.size(), (List<NewsEntity>) msg.obj);
				if (null == mAdapter)
					obtainMessage(SET_NEWSLIST).sendToTarget();
				else
					mAdapter.notifyDataSetChanged();
				// The store receives a copy of the merged list, not InfoList itself.
				NewsListManage.getManage(AppApplication.getApp().getSQLHelper()).saveNewsList(new ArrayList<NewsEntity>(InfoList), "info");
				break;
			case GET_NEWSLIST_ERROR:
				// Reached when the server replies with a code other than 200. A null reply sends
				// no message at all.
				new AlertDialog.Builder(activity)
				.setTitle("获取信息失败")
				.setMessage("服务器出错")
				.setPositiveButton("确定",null)
				.show();
				
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle =  getArguments();
		// Without arguments the title is empty and the channel id is 0.
		text = bundle != null ? bundle.getString("text") : "";
		channel_id =  bundle != null ? bundle.getInt("id",0) : 0;
		// onAttach runs before onCreate, so activity is already set for the connectivity check in
		// initData.
		initData();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// If the fragment becomes visible with nothing loaded, a worker posts the no-more
			// banner. If items exist, the adapter is bound again.
			if(InfoList==null || InfoList.size()==0){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.obtainMessage(NOMORE_NEWSLIST).sendToTarget();
					}
				}).start();
			}else{
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so its root's own layout params are not
		// applied.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_news, null);
		mListView = (HeadListView) view.findViewById(R.id.mListView);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.mListView_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this,Constants.NEWS_INFO);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		TextView item_textview = (TextView) view.findViewById(R.id.item_textview);
		detail_loading = (ImageView)view.findViewById(R.id.detail_loading);
		notify_view = (RelativeLayout)view.findViewById(R.id.notify_view);
		notify_view_text = (TextView)view.findViewById(R.id.notify_view_text);
		item_textview.setText(text);
		return view;
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// When offline, an error dialog is shown instead of a fetch, but the refresh indicator
		// below is still stopped.
		Boolean bConnected = NetDataHelper.isConnect(activity);
		if(!bConnected){
			new AlertDialog.Builder(activity)
			.setTitle("网络错误")
			.setMessage("网络连接失败，请确认网络连接")
			.setPositiveButton("确定",null)
			.show();
		}else{
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// An empty anchor is sent when the list has no items.
					String curNewestPublishTime="";
					if(InfoList.size()>0){
						curNewestPublishTime = InfoList.get(0).getInfoIndex().getPublishTime();
					}
					// Direction 1 with page size 10. The handler prepends the results, so newer
					// items stay at the front.
					String requestUrl = NetDataHelper.getInstance().getURLforColumnInfo(curNewestPublishTime, 1, 10);
					HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null, null);
					if(null != httpRet){
						if (httpRet.responseCode == 200) {
							ArrayList<NewsEntity> newerLotteryInfoList = new ArrayList<NewsEntity>();
							Gson gson = new Gson();
							// The whole response body is parsed as a JSON array of entities.
							newerLotteryInfoList = gson.fromJson(httpRet.strReturns, new TypeToken<List<NewsEntity>>(){}.getType());
							if(newerLotteryInfoList.size()==0){
								handler.obtainMessage(NOMORE_NEWSLIST).sendToTarget();
							}else{
								// The handler saves the whole merged list under "info", not just
								// the new page.
								handler.obtainMessage(ADD_NEWSLIST, 1, 0, newerLotteryInfoList).sendToTarget();
							}
						}else{
							handler.obtainMessage(GET_NEWSLIST_ERROR).sendToTarget();
						}
					}
				}
			}).start();
		}
		// The header indicator is dismissed after 300 ms, whether or not the fetch has finished.
		mPullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 300);
	}



	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		Boolean bConnected = NetDataHelper.isConnect(activity);
		if(!bConnected){
			new AlertDialog.Builder(activity)
			.setTitle("网络错误")
			.setMessage("网络连接失败，请确认网络连接")
			.setPositiveButton("确定",null)
			.show();
		}else{
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String curOlderstPublishTime = "";
					if(InfoList.size()>0){
						// The last entry's publish time anchors the page of older items, which the
						// handler appends at the end.
						curOlderstPublishTime = InfoList.get(InfoList.size()-1).getInfoIndex().getPublishTime();
					}
					// Direction 0 with page size 10, anchored on the oldest entry.
					String requestUrl = NetDataHelper.getInstance().getURLforColumnInfo(curOlderstPublishTime, 0, 10);
					HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null, null);
					if(null != httpRet){
						if (httpRet.responseCode == 200) {
							ArrayList<NewsEntity> olderLotteryInfoList = new ArrayList<NewsEntity>();
							Gson gson = new Gson();
							olderLotteryInfoList = gson.fromJson(httpRet.strReturns, new TypeToken<List<NewsEntity>>(){}.getType());
							if(olderLotteryInfoList.size()==0){
								handler.obtainMessage(NOMORE_NEWSLIST).sendToTarget();
							}else{
								handler.obtainMessage(ADD_NEWSLIST, 0, 0, olderLotteryInfoList).sendToTarget();
							}
						}else{
							handler.obtainMessage(GET_NEWSLIST_ERROR).sendToTarget();
						}
						
					}
				}
			}).start();
		}
		// The footer indicator is dismissed the same way after 300 ms.
		mPullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 300);
	}

	private void initData() {
		Boolean bConnected = NetDataHelper.isConnect(activity);
		if(!bConnected){
			NewsListManage manage = NewsListManage.getManage(AppApplication.getApp().getSQLHelper());
			// Offline, the cached "info" list replaces InfoList. A null result leaves an empty list
			// and shows nothing.
			InfoList = manage.getNewsList("info");
			// Resetting the adapter here works as it does on the online path, so SET_NEWSLIST
			// binds a new adapter to the cached list.
			if (InfoList != null) {
				mAdapter = null;
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			} else
				InfoList = new ArrayList<NewsEntity>();
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String requestUrl = NetDataHelper.getInstance().getURLforLatestColumnInfo();
					HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null, null);
					if(null != httpRet){
						if (httpRet.responseCode == 200) {
							// Clears the previous list object before the field is pointed at the
							// parsed one, so an adapter still holding the old object sees it
							// empty.
							InfoList.clear(); 
							Gson gson = new Gson();
							InfoList = gson.fromJson(httpRet.strReturns, new TypeToken<List<NewsEntity>>(){}.getType());
							// Resetting mAdapter makes SET_NEWSLIST build an adapter around the
							// new list instead of keeping the old one.
							mAdapter = null;
							handler.obtainMessage(SET_NEWSLIST).sendToTarget();
							NewsListManage manage = NewsListManage.getManage(AppApplication.getApp().getSQLHelper());
							// The fresh list is saved under "info", the same key that the offline
							// path reads and that ADD_NEWSLIST writes.
							manage.saveNewsList(InfoList, "info");
						}else{
							handler.obtainMessage(GET_NEWSLIST_ERROR).sendToTarget();
						}
						
					}
				}
			}).start();
		}
	}

	/**
	 * Shows the same banner as NOMORE_NEWSLIST, with the same 1 s delay and 2 s display, but with
	 * the update text.
	 */
	private void initNotify() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				notify_view_text.setText(String.format(NewsFragment.this.getString(R.string.ss_pattern_update), 10));
				notify_view.setVisibility(View.VISIBLE);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						notify_view.setVisibility(View.GONE);
					}
				}, 2000);
			}
		}, 1000);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("onDestroyView","channel_id = "+ channel_id);
		// With the adapter dropped, the next SET_NEWSLIST creates one for the recreated list view.
		// While it stays null, ADD_NEWSLIST also falls back to SET_NEWSLIST.
		mAdapter = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG,"channel_id = "+ channel_id);
	}
}
