/*
 * Adapter for a news list shown in a HeadListView with a pinned header. Each row shows a title tip
 * on a background coloured by its type, the title padded by the tip's length, the comment count, a
 * picture, and a header with the item's show time. initDateHead builds one section per item, its
 * show time, plus the matching position, at construction and on every notifyDataSetChanged, so
 * section i is item i. The SectionIndexer methods map between the two, and onScroll hands the
 * first visible position to the HeadListView to update its header.
 */
package com.taltevan.hnds007.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taltevan.bean.NewsEntity;
import com.taltevan.hnds007.R;
import com.taltevan.tool.Options;
import com.taltevan.view.HeadListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SectionIndexer 当前有哪些head视图，用于设置滑动一个列表值对应的色块的位置
 * 
 * HeaderAdapter 用于设置当前head处于什么状态和响应的数据 OnScrollListener 需要这个来滑动
 */
public class NewsAdapter extends BaseAdapter implements SectionIndexer,
		HeadListView.HeaderAdapter, AbsListView.OnScrollListener {
	ArrayList<NewsEntity> columnoperainfoList;
	LayoutInflater inflater = null;
	Activity activity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Chosen by title type modulo 6, e.g. type 8 picks index 2, the third colour; a negative type
	 * gives a negative index and throws.
	 */
	private int[] colors = {
			R.color.background_info_news_title_tip_color1,
			R.color.background_info_news_title_tip_color2,
			R.color.background_info_news_title_tip_color3,
			R.color.background_info_news_title_tip_color4,
			R.color.background_info_news_title_tip_color5,
			R.color.background_info_news_title_tip_color6 };

	static class NewsViewHolder {
		TextView info_news_head_title;
		TextView info_news_title_tip;
		TextView info_news_title;
		TextView info_news_title_comment_count;
		ImageView info_news_image;
	}

	public NewsAdapter(Activity context,
			ArrayList<NewsEntity> columnoperainfoList) {
		this.activity = context;
		this.columnoperainfoList = columnoperainfoList;
		inflater = LayoutInflater.from(context);
		options = Options.getListOptions();
		// Sections are built here and again on each notifyDataSetChanged, so the list must be
		// non-null when the adapter is constructed.
		initDateHead();
	}

	@Override
	public void notifyDataSetChanged() {
		// Sections are rebuilt before the base call so views redrawn by the notification read the
		// new show times.
		initDateHead();
		super.notifyDataSetChanged();
	}

	private List<String> mSections;

	private List<Integer> mPositions;

	/**
	 * Duplicate show times are not merged: two items with the same time still get separate
	 * sections.
	 */
	private void initDateHead() {
		mSections = new ArrayList<String>();
		mPositions = new ArrayList<Integer>();
		for (int i = 0; i < columnoperainfoList.size(); i++) {
			mSections.add(columnoperainfoList.get(i).getInfoIndex()
					.getShowTime());
			mPositions.add(Integer.valueOf(i));
		}
	}

	@Override
	public int getCount() {
		return (columnoperainfoList == null) ? 0 : columnoperainfoList.size();
	}

	@Override
	public NewsEntity getItem(int position) {
		return (columnoperainfoList == null || columnoperainfoList.size() == 0) ? null
				: columnoperainfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder mHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.info_news, null);
			mHolder = new NewsViewHolder();

			mHolder.info_news_head_title = (TextView) convertView
					.findViewById(R.id.info_news_head_title);
			mHolder.info_news_title_tip = (TextView) convertView
					.findViewById(R.id.info_news_title_tip);
			mHolder.info_news_title = (TextView) convertView
					.findViewById(R.id.info_news_title);
			mHolder.info_news_title_comment_count = (TextView) convertView
					.findViewById(R.id.info_news_title_comment_count);
			mHolder.info_news_image = (ImageView) convertView
					.findViewById(R.id.info_news_image);
			convertView.setTag(mHolder);
		} else {
			mHolder = (NewsViewHolder) convertView.getTag();
		}

		// 绑定数据
		NewsEntity info = getItem(position);
		mHolder.info_news_title_tip.setText(info.getInfoIndex().getTitleTip());
		int nType = info.getInfoIndex().getTitleType();
		// The tip's background must be a GradientDrawable, or this cast throws. It is mutated so
		// that each row's colour stays its own.
		GradientDrawable bgShape = (GradientDrawable) mHolder.info_news_title_tip
				.getBackground().mutate();
		int color = activity.getResources().getColor(colors[nType % 6]);
		bgShape.setColor(color);
		// Tip length in characters; getSpaceStr adds two tabs per character, so a 3-character tip
		// prefixes the title with six tabs.
		int nLen = mHolder.info_news_title_tip.length();
		// 设置显示格式
		mHolder.info_news_title.setText(getSpaceStr(nLen)
				+ info.getInfoIndex().getTitle());
		mHolder.info_news_title_comment_count.setText(""
				+ info.getInfoStat().getCommentCount());

		imageLoader.displayImage(info.getInfoIndex().getInfoPic(),
				mHolder.info_news_image, options);

		// Because mPositions holds every index, this returns the position itself, so each row's
		// header shows its own show time.
		int section = getSectionForPosition(position);

		mHolder.info_news_head_title.setVisibility(View.VISIBLE);
		mHolder.info_news_head_title.setText(mSections.get(section));

		return convertView;
	}

	// 获取空格占位字符
	private String getSpaceStr(int nLen) {
		String strSpace = "";
		for (int i = 0; i < nLen; i++) {
			strSpace += "\t\t";
		}
		return strSpace;
	}

	@Override
	public int getHeaderState(int position) {
		// 这里只有一种View,所以始终返回同一状态
		return HEADER_VISIBLE;
	}

	/**
	 * Left empty: the header view is not altered per position or alpha.
	 */
	@Override
	public void configureHeader(View header, int position, int alpha) {
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex >= 0 && sectionIndex < mPositions.size()) {
			return mPositions.get(sectionIndex);
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position >= 0 && position < getCount()) {
			// binarySearch needs mPositions ascending, which initDateHead guarantees. A miss
			// returns minus the insertion point minus one, and -index - 2 turns that into the
			// section just before: with positions [0, 5], position 3 yields -2 and then section 0.
			int index = Arrays.binarySearch(mPositions.toArray(),
					Integer.valueOf(position));
			return index >= 0 ? index : -index - 2;
		}
		return -1;
	}

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a HeadListView gets the call, and it receives the first visible item so its pinned
		// header follows the scroll; the debug log runs on every scroll event.
		if (view instanceof HeadListView) {
			Log.d("first", "first:" + view.getFirstVisiblePosition());
			((HeadListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}
