/*
 * Binds a list of news entities to rows that show an image, a title and a publish time, and serves
 * as the list's section indexer. The constructor keeps the caller's list and builds one section
 * per item, labelled with that item's show time, so section index and item position coincide. The
 * header callbacks report no header, and the scroll callbacks do nothing.
 */
package com.taltevan.hnds007.adapter;

import android.app.Activity;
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

public class VideoAdapter extends BaseAdapter implements SectionIndexer,HeadListView.HeaderAdapter,AbsListView.OnScrollListener{

	LayoutInflater inflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	Activity activity;
	/**
	 * The caller's list is kept by reference, so items the caller adds appear once
	 * notifyDataSetChanged is called.
	 */
	ArrayList<NewsEntity> columnoperainfoList;
	private List<String> mSections;   
    /**
     * This list runs parallel to mSections, and entry i holds position i. That keeps it sorted
     * ascending, which the binary search in getSectionForPosition needs.
     */
    private List<Integer> mPositions;
	
	public VideoAdapter(Activity activity,ArrayList<NewsEntity> columnoperainfoList) {
		super();
		this.activity = activity;
		this.columnoperainfoList = columnoperainfoList;
		this.inflater = LayoutInflater.from(activity);
		options = Options.getListOptions();
		// Sections are built only once, from the list as it is at construction, so a later change
		// in list size is not reflected in them.
		initDateHead();
	}
	private void initDateHead() {  
        mSections = new ArrayList<String>();   
        mPositions = new ArrayList<Integer>();   
        for (int i = 0; i < columnoperainfoList.size(); i++) {   
            mSections.add(columnoperainfoList.get(i).getInfoIndex().getShowTime());   
            mPositions.add(i);   
        }   
    }
	@Override
	public int getCount() {
		return columnoperainfoList==null? 0:columnoperainfoList.size();
	}

	@Override
	public NewsEntity getItem(int position) {
		return columnoperainfoList==null || columnoperainfoList.size()==0? null:columnoperainfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		VideoViewHolder mHolder;
		// A new row is inflated and its child views are cached in a holder tag. Recycled rows
		// reuse that holder and skip the lookups.
		if (convertView == null) {
			view = inflater.inflate(R.layout.info_video, null);
			mHolder = new VideoViewHolder();
			mHolder.info_video_image = (ImageView) view.findViewById(R.id.info_video_image);
			mHolder.info_video_title = (TextView) view.findViewById(R.id.info_video_title);
			mHolder.info_video_publishtime = (TextView) view.findViewById(R.id.info_video_publishtime);
			view.setTag(mHolder);
		} else {
			mHolder = (VideoViewHolder) view.getTag();
		}
		NewsEntity info = getItem(position);
		mHolder.info_video_title.setText(info.getInfoIndex().getTitle());
		mHolder.info_video_publishtime.setText(info.getInfoIndex().getPublishTime());
		// The image loader fetches and sets the picture asynchronously with the shared list
		// display options.
		imageLoader.displayImage(info.getInfoIndex().getInfoPic(), mHolder.info_video_image, options);
		return view;
	}

	@Override
	public void configureHeader(View header, final int position, int alpha) {

	}

	@Override
	public int getHeaderState(int position) {
		return HEADER_GONE;
	}

	static class VideoViewHolder {
		ImageView info_video_image;
		TextView info_video_title;
		TextView info_video_publishtime;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	@Override
	public Object[] getSections() {
		return  mSections.toArray();
	}
	@Override
	public int getPositionForSection(int sectionIndex) {
		// An index out of range gives -1. Otherwise section i maps to position i, for example
		// section 3 to row 3.
		if (sectionIndex < 0 || sectionIndex >= mPositions.size()) {   
            return -1;   
        }   
          
        return mPositions.get(sectionIndex);   
	}
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {   
            return -1;   
        }   
          
        // The positions are boxed and then searched. With positions 0 to 4, position 3 is found at
        // index 3. If a value were missing at insertion point 2, the search would return -3, and
        // the next line gives -(-3)-2 = 1.
        int index = Arrays.binarySearch(mPositions.toArray(), position);   
          
        // not found: map the insertion point to the preceding section
        return index >= 0 ? index : -index - 2; 
	}

}
