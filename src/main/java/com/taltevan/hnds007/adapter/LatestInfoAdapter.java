/*
 * Binds a list of NewsEntity items to list_item_body rows showing title, summary text, comment
 * count and picture, plus a hint image shown only when the item's play state is 1. Row views are
 * recycled through a ViewHolder stored as the view tag, so findViewById runs only when a row is
 * first inflated. The list is held by reference, so the caller's later changes show after
 * notifyDataSetChanged.
 */
package com.taltevan.hnds007.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.bean.NewsEntity;
import com.taltevan.hnds007.R;
import com.taltevan.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LatestInfoAdapter extends BaseAdapter {

	ArrayList<NewsEntity> latestinfoList;
	LayoutInflater inflater = null;
	Activity activity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	static class ViewHolder {
		RelativeLayout item_body;
		ImageView item_body_image;
		ImageView item_body_image_hint;
		TextView item_body_title;
		TextView item_body_content;
		TextView item_body_comment_count;
		ImageView item_body_image_comment;
	}

	public LatestInfoAdapter(Activity context,
			ArrayList<NewsEntity> latestinfoList) {
		this.activity = context;
		this.latestinfoList = latestinfoList;
		inflater = LayoutInflater.from(context);
		options = Options.getListOptions();
	}

	@Override
	public int getCount() {
		return (latestinfoList == null) ? 0 : latestinfoList.size();
	}

	@Override
	public NewsEntity getItem(int position) {
		// Returns null on a null or empty list; getView does not check for null, so it relies on
		// the list view asking only for positions below getCount.
		return (latestinfoList == null || latestinfoList.size() == 0) ? null
				: latestinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_body, null);
			mHolder = new ViewHolder();
			mHolder.item_body = (RelativeLayout) convertView
					.findViewById(R.id.item_body);
			mHolder.item_body_image = (ImageView) convertView
					.findViewById(R.id.item_body_image);
			mHolder.item_body_image_hint = (ImageView) convertView
					.findViewById(R.id.item_body_image_hint);
			mHolder.item_body_title = (TextView) convertView
					.findViewById(R.id.item_body_title);
			mHolder.item_body_content = (TextView) convertView
					.findViewById(R.id.item_body_content);
			mHolder.item_body_comment_count = (TextView) convertView
					.findViewById(R.id.item_body_comment_count);
			mHolder.item_body_image_comment = (ImageView) convertView
					.findViewById(R.id.item_body_image_comment);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// 绑定数据
		NewsEntity info = getItem(position);
		// getInfoIndex and getInfoStat must be non-null for every item, or binding throws.
		mHolder.item_body_title.setText(info.getInfoIndex().getTitle());
		mHolder.item_body_content.setText(info.getInfoIndex().getContent());
		// Concatenating with an empty string turns the count into text; passing the int straight
		// to setText would be read as a string resource id.
		mHolder.item_body_comment_count.setText(""
				+ info.getInfoStat().getCommentCount());
		imageLoader.displayImage(info.getInfoIndex().getInfoPic(),
				mHolder.item_body_image, options);
		// Both branches set visibility because a recycled row may still carry the state of the
		// item it showed before.
		if(info.getInfoIndex().getPlayState() != 1)
			mHolder.item_body_image_hint.setVisibility(View.GONE);
		else
			mHolder.item_body_image_hint.setVisibility(View.VISIBLE);

		return convertView;
	}
}
