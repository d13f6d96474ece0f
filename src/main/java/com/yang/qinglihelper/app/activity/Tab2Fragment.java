/*
 * Common-tools tab: one listener, the fragment itself, sends each of three views to its own
 * activity by view id.
 */
package com.yang.qinglihelper.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yang.qinglihelper.app.R;

/**
 * 常用页：校历、四六级查询、校园常识
 */
public class Tab2Fragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tab2, container, false);
		// All three views register this fragment, so onClick must tell them apart by id.
		v.findViewById(R.id.xiaoli).setOnClickListener(this);
		v.findViewById(R.id.query_english).setOnClickListener(this);
		v.findViewById(R.id.changshi).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall through and start nothing.
		switch (v.getId()) {
		case R.id.xiaoli:
			startActivity(new Intent(getActivity(), XiaoLiActivity.class));
			break;
		case R.id.query_english:
			startActivity(new Intent(getActivity(), QueryEnglishActivity.class));
			break;
		case R.id.changshi:
			startActivity(new Intent(getActivity(), ChangshiActivity.class));
			break;
		}
	}
}
