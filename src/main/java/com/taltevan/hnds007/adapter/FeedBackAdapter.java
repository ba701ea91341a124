/*
 * Adapter for a feedback conversation: each FeedbackEntity is drawn with an own-message or reply
 * layout chosen by getIsReplyInfo, showing its content and creation time, and own messages also
 * show the stored user's head picture through Universal Image Loader. The avatar URL is read once,
 * in the constructor, from SharedPreUtil.
 */
package com.taltevan.hnds007.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevan.bean.AccountEntity;
import com.taltevan.bean.FeedbackEntity;
import com.taltevan.hnds007.R;
import com.taltevan.tool.Options;
import com.taltevan.tool.SharedPreUtil;
import com.taltevan.view.imageshow.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FeedBackAdapter extends BaseAdapter {
	LayoutInflater inflater = null;

	ArrayList<FeedbackEntity> chatList;
	String headimg = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions();

	public FeedBackAdapter(Activity context, ArrayList<FeedbackEntity> list) {
		inflater = LayoutInflater.from(context);
		chatList = list;
		
		//获取头像
		AccountEntity usr = SharedPreUtil.getInstance().getUser();
		// The avatar is taken only when a user exists with a non-empty 11-character account;
		// otherwise headimg stays empty and own messages get no loaded picture.
		if (usr != null && usr.getAccount().compareTo("") != 0 && usr.getAccount().length() == 11)
			headimg = usr.getHeadPic();
	}

	@Override
	public int getCount() {
		return (chatList == null) ? 0 : chatList.size();
	}

	@Override
	public FeedbackEntity getItem(int position) {
		return (chatList == null || chatList.size() == 0) ? null : chatList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Indexes 0 to 2 serve the own-message layout and 3 to 5 the reply layout, matching the
	 * offsets getView adds.
	 */
	int[] to = {
			// AuthorMe
			R.id.feedbacklist_image_me, R.id.feedbacklist_text_me,
			R.id.feedbacklist_showtime_me,
			// AuthorOther
			R.id.feedbacklist_image_other, R.id.feedbacklist_text_other,
			R.id.feedbacklist_showtime_other };

	int[] layout = { R.layout.feedbacklist_me, R.layout.feedbacklist_other };

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackEntity info = getItem(position);
		boolean bOther = info.getIsReplyInfo();
		// convertView is never reused, so a recycled row of the other layout is never bound with
		// the wrong ids; each row costs a fresh inflate.
		convertView = inflater.inflate(layout[bOther ? 1 : 0], null);
		ViewHolder holder = new ViewHolder();
		holder.imageView = (CircularImage) convertView.findViewById(to[bOther ? 3 : 0]);
		holder.textView = (TextView) convertView.findViewById(to[bOther ? 4 : 1]);
		holder.showtime = (TextView) convertView.findViewById(to[bOther ? 5 : 2]);

		if (!bOther && headimg != "")
			imageLoader.displayImage(headimg, holder.imageView, options);
		holder.textView.setText(info.getContent());
		holder.showtime.setText(info.getCreateTime());

		return convertView;
	}

	class ViewHolder {
		public CircularImage imageView = null;
		public TextView textView = null;
		public TextView showtime = null;
	}
}
