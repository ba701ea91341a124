/*
 * Fills the province, city and district spinners with names. The closed spinner and its open list
 * use different platform layouts but share one bind.
 */
package com.taltevan.hnds007.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevan.bean.CityListEntity;

import java.util.List;

/**
 * 省、市、区下拉框的适配器，每行显示名称
 */
public class CityListAdapter extends BaseAdapter {
	private List<CityListEntity> list;
	private LayoutInflater inflater;

	public CityListAdapter(Context context, List<CityListEntity> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must not be null.
		return list.size();
	}

	@Override
	public CityListEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed spinner shows the selected name in the compact platform layout.
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The open list uses the platform's taller drop-down row.
		return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		// Both platform layouts are a single TextView, so a recycled view can be cast and reused
		// directly.
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
		view.setText(getItem(position).getName());
		return view;
	}
}
