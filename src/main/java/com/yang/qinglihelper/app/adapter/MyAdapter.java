/*
 * Grid adapter whose items are maps, each carrying one "courseName" value; setCourses rebuilds
 * them from plain strings and tells the grid to redraw. The list passed to the constructor is
 * kept, not copied, and is cleared on each refill.
 */
package com.yang.qinglihelper.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One TextView cell per map, showing its "courseName".
 */
public class MyAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;

	public MyAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Refills the cells from parsed course texts, each trimmed under "courseName".
	 */
	public void setCourses(List<String> courses) {
		// Clearing first means a shorter list drops the old cells instead of leaving them behind.
		data.clear();
		for (String course : courses) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("courseName", course.trim());
			data.add(map);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps its old settings, so every attribute is set again below.
		TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
		textView.setMinHeight(120);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(11);
		textView.setTextColor(Color.BLACK);
		// Alternates two shades by position parity: cells 0, 2 and 4 get the first, cells 1, 3 and
		// 5 the second.
		textView.setBackgroundColor(position % 2 == 0 ? 0xFFE3EEF8 : 0xFFF5F9FC);
		textView.setText(String.valueOf(data.get(position).get("courseName")));
		return textView;
	}
}
