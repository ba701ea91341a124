/*
 * Feeds the zodiac and star-sign list and keeps its pinned header in step with scrolling. getView
 * and configureHeader both go through bind, so a row and the header show an item the same way. As
 * this adapter is also the list's scroll listener, each scroll hands the first visible position to
 * configureHeaderView.
 */
package com.taltevan.hnds007.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevan.bean.CityEntity;
import com.taltevan.hnds007.R;
import com.taltevan.view.HeadListView;

import java.util.ArrayList;

/**
 * 属相、星座列表。每一项自成一段，顶部固定的head显示最上面一项，被下一项推上去
 */
public class CityAdapter extends BaseAdapter implements HeadListView.HeaderAdapter,
		AbsListView.OnScrollListener {
	ArrayList<CityEntity> cityList;
	LayoutInflater inflater;

	static class CityViewHolder {
		TextView city_item_name;
		TextView city_item_remark;
	}

	public CityAdapter(Activity context, ArrayList<CityEntity> cityList) {
		this.cityList = cityList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return cityList == null ? 0 : cityList.size();
	}

	@Override
	public CityEntity getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with parent but without attaching keeps the row's layout params.
			convertView = inflater.inflate(R.layout.city_item, parent, false);
		}
		bind(convertView, getItem(position));
		return convertView;
	}

	// 行和head用同样的两个文字控件：名称和第二文字(地支或日期范围)
	private void bind(View view, CityEntity city) {
		// The holder rides on the view's tag. A recycled row, or the header on its second bind,
		// skips the findViewById lookups.
		CityViewHolder holder = (CityViewHolder) view.getTag();
		if (holder == null) {
			holder = new CityViewHolder();
			holder.city_item_name = (TextView) view.findViewById(R.id.city_item_name);
			holder.city_item_remark = (TextView) view.findViewById(R.id.city_item_remark);
			view.setTag(holder);
		}
		holder.city_item_name.setText(city.getName());
		holder.city_item_remark.setText(city.getRemark());
	}

	@Override
	public int getHeaderState(int position) {
		// Out-of-range positions hide the header; for an empty list every position is out of
		// range.
		if (position < 0 || position >= getCount()) {
			return HEADER_GONE;
		}
		// 最后一项后面没有项来推它
		return position == getCount() - 1 ? HEADER_VISIBLE : HEADER_PUSHED_UP;
	}

	@Override
	public void configureHeader(View header, int position, int alpha) {
		bind(header, getItem(position));
		// alpha runs from 0 to 255 and view alpha from 0 to 1, so 128 gives about 0.5.
		header.setAlpha(alpha / 255f);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header updates only when the scrolling view is a HeadListView.
		if (view instanceof HeadListView) {
			((HeadListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}
