/*
 * Academic tab: every view goes to one shared onClick, which builds an intent by view id and
 * starts it once after the switch. Both grade views open the same grades screen and differ only in
 * the "url" extra. The class-timetable view checks the shared login flag first. When logged out,
 * it opens LoginActivity tagged with the "classKB" sign instead.
 */
package com.yang.qinglihelper.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.model.MyHttpClient;

/**
 * 教务页：成绩、班级课表、历年课表、学籍信息
 */
public class Tab3Fragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tab3, container, false);
		v.findViewById(R.id.all_grades).setOnClickListener(this);
		v.findViewById(R.id.bxq_grades).setOnClickListener(this);
		v.findViewById(R.id.class_kb).setOnClickListener(this);
		v.findViewById(R.id.linian_kb).setOnClickListener(this);
		v.findViewById(R.id.user_info).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.all_grades:
			intent = new Intent(getActivity(), ShowGradesActivity.class);
			intent.putExtra("url", "http://203.0.113.10:8080/gradeLnAllAction.do?type=ln&oper=qbinfo");
			break;
		case R.id.bxq_grades:
			intent = new Intent(getActivity(), ShowGradesActivity.class);
			intent.putExtra("url", "http://203.0.113.10:8080/bxqcjcxAction.do");
			break;
		case R.id.class_kb:
			// Only this entry checks login; the others open their screens whatever the session
			// state.
			if (MyHttpClient.isLogin()) {
				intent = new Intent(getActivity(), CheckClassActivity.class);
			} else {
				// 登录成功后由LoginActivity打开CheckClassActivity
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("SIGN", "classKB");
			}
			break;
		case R.id.linian_kb:
			intent = new Intent(getActivity(), LiNianScheduleActivity.class);
			break;
		// Catches user_info and any other id, so intent is always set before startActivity.
		default:
			intent = new Intent(getActivity(), UserInfoActivity.class);
			break;
		}
		startActivity(intent);
	}
}
