/*
 * Loads one class's timetable from the page address in the "url" extra and shows each parsed cell
 * in a grid. The grid starts empty and fills once the GET sent through HttpUtil comes back. Both
 * callbacks run on the main thread, so they may touch the adapter and show toasts directly.
 */
package com.yang.qinglihelper.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
 * Shows the class timetable at the "url" that CheckClassActivity built.
 */
public class ShowClassScheduleActivity extends Activity {

	MyGridView gridView;
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_class_schedule);

		gridView = (MyGridView) findViewById(R.id.grid);
		adapter = new MyAdapter(this, new ArrayList<Map<String, Object>>());
		gridView.setAdapter(adapter);
		findViewById(R.id.back_class_schedule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		HttpUtil.getResquest(getIntent().getStringExtra("url"), new CallBackInterface() {
			@Override
			public void onFinish(String response) {
				List<String> list = JsoupUtil.getClassSchedule(response);
				// A null parse is taken as a session the site no longer accepts: the shared login
				// flag is cleared and the screen closes, so the user must log in again.
				if (list == null) {
					Toast.makeText(ShowClassScheduleActivity.this, "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
					MyHttpClient.setLogin(false);
					finish();
					return;
				}
				adapter.setCourses(list);
			}

			@Override
			public void onError(Exception e) {
				// A network failure keeps the screen open with an empty grid and leaves the login
				// flag as it was.
				Toast.makeText(ShowClassScheduleActivity.this, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
