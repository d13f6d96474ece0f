/*
 * Timetable tab: it shows a login button until LoginActivity returns result code 1, then hides the
 * button and loads the personal course list into the grid. The parsed strings are kept in courses
 * and also handed to the adapter, so one grid position indexes both. Tapping a cell whose text has
 * more than five characters opens that full text in a dialog. Network results arrive on the main
 * thread through HttpUtil.
 */
package com.yang.qinglihelper.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.adapter.MyAdapter;
import com.yang.qinglihelper.app.model.MyHttpClient;
import com.yang.qinglihelper.app.util.CallBackInterface;
import com.yang.qinglihelper.app.util.HttpUtil;
import com.yang.qinglihelper.app.util.JsoupUtil;
import com.yang.qinglihelper.app.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课表页：登录成功（LoginActivity返回1）后加载本学期课表
 */
public class Tab1Fragment extends Fragment {

	Button loginButton;
	MyGridView gridView;
	MyAdapter adapter;
	/**
	 * Holds the untrimmed cell texts in grid order; each successful load replaces the whole list.
	 */
	private List<String> courses = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tab1, container, false);
		loginButton = (Button) v.findViewById(R.id.tab1_login);
		gridView = (MyGridView) v.findViewById(R.id.grid);
		adapter = new MyAdapter(getActivity(), new ArrayList<Map<String, Object>>());
		gridView.setAdapter(adapter);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String detail = courses.get(position);
				// Short texts, such as blank cells, open nothing. The length counted is of the
				// untrimmed text, so "  x   " (6 chars) still opens a dialog.
				if (detail.length() > 5) {
					new AlertDialog.Builder(getActivity()).setTitle("详细信息")
							.setMessage(detail).setPositiveButton("确定", null).create().show();
				}
			}
		});
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// requestCode is not checked; any result code 1 starts the load.
		if (resultCode == 1) {
			loginButton.setVisibility(View.GONE);
			getCourse();
		}
	}

	private void getCourse() {
		String url = "http://203.0.113.10:8080/xkAction.do?actionType=6";
		HttpUtil.getResquest(url, new CallBackInterface() {
			@Override
			public void onFinish(String response) {
				List<String> list = JsoupUtil.getPersonCourse(response);
				// A null parse means the session was not accepted; the login flag is cleared so
				// other screens ask for login again.
				if (list == null) {
					Toast.makeText(getActivity(), "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
					MyHttpClient.setLogin(false);
					return;
				}
				courses = list;
				adapter.setCourses(courses);
			}

			@Override
			public void onError(Exception e) {
				Toast.makeText(getActivity(), "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
