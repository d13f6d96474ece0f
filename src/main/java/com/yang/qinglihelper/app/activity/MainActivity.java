/*
 * Hosts the main screen: a ViewPager of three fragments, a left sliding menu and a popup menu in
 * the header. Tabs are reached either by swiping or by tapping the three header labels, and both
 * paths set the title text to match the page index. The popup menu is built once in
 * onPopupMenuClick, and before each display its second item's title is switched according to
 * MyHttpClient.isLogin(). Its items either log out locally or open LoginActivity, and they act
 * only when AccessNetUtil reports a network; otherwise a notice dialog is shown.
 */
package com.yang.qinglihelper.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.adapter.MyFragmentAdapter;
import com.yang.qinglihelper.app.model.MyHttpClient;
import com.yang.qinglihelper.app.util.AccessNetUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SlidingFragmentActivity implements
		View.OnClickListener {
	TextView course, changyong, jiaowu, title;
	ImageView image, image_menu;
	ViewPager myViewPager;
	public List<Fragment> fragments;
	PopupMenu popup = null;
	private boolean isAccessNet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		image = (ImageView) findViewById(R.id.image_main_head);
		image_menu = (ImageView) findViewById(R.id.menu_popup);
		title = (TextView) findViewById(R.id.main_head_title);
		image.setOnClickListener(this);
		initSlidingMenu();
		initTextView();
		initViewPager();
		// Creates popup, which the menu_popup case in onClick dereferences.
		onPopupMenuClick();
		image_menu.setOnClickListener(this);
	}

	private void initTextView() {
		course = (TextView) findViewById(R.id.kebiao);
		changyong = (TextView) findViewById(R.id.changyong);
		jiaowu = (TextView) findViewById(R.id.jiaowu);
		course.setOnClickListener(this);
		changyong.setOnClickListener(this);
		jiaowu.setOnClickListener(this);
	}

	private void initViewPager() {
		myViewPager = (ViewPager) findViewById(R.id.viewPager);
		fragments = new ArrayList<Fragment>();
		Fragment tab1 = new Tab1Fragment();
		Fragment tab2 = new Tab2Fragment();
		Fragment tab3 = new Tab3Fragment();
		fragments.add(tab1);
		// Tab3 is added before Tab2, so index 1 is the 教务 page and index 2 the 常用 page. This
		// matches onPageSelected and the header label cases in onClick; reordering these adds
		// would desynchronise the titles.
		fragments.add(tab3);
		fragments.add(tab2);
		myViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(),fragments));
		// Starts on page 0, the 课表 page.
		myViewPager.setCurrentItem(0);
		//左右滑动
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Positions follow the add order in initViewPager.
				switch(position){
				case 0:title.setText("课表");break;
				case 1:title.setText("教务");break;
				case 2:title.setText("常用");break;
				}
			}
		});
	}

	private void initSlidingMenu() {
		//左拉菜单
		SlidingMenuFragment menuFragment;
		menuFragment = new SlidingMenuFragment();
		// The behind view is the left menu layout, and the fragment transaction fills its
		// menu_left_Layout container with SlidingMenuFragment.
		setBehindContentView(R.layout.menu_left_layout);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_left_Layout, menuFragment).commit();
		SlidingMenu slideMenu = getSlidingMenu();
		slideMenu.setShadowWidthRes(R.dimen.shadow_width);
		slideMenu.setShadowDrawable(R.drawable.shadow);
		slideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slideMenu.setFadeDegree(0.35f);
		// TOUCHMODE_MARGIN lets the menu be dragged open only from the screen edge, so horizontal
		// swipes elsewhere still reach the ViewPager.
		slideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	private void showSlidingMenu() {
		getSlidingMenu().showMenu();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kebiao://课表
			title.setText("课表");
			myViewPager.setCurrentItem(0);
			break;
		case R.id.jiaowu://教务
			title.setText("教务");
			myViewPager.setCurrentItem(1);
			break;
		case R.id.changyong://常用
			title.setText("常用");

			myViewPager.setCurrentItem(2);
			break;
		case R.id.image_main_head://打开侧滑栏
			showSlidingMenu();
			break;
		case R.id.menu_popup://弹出菜单，按登录状态设置第二项标题
			if (MyHttpClient.isLogin()) {
				// Index 1 is the second item of popupmenu1; its text tells the user whether
				// tapping it will log out or log in.
				popup.getMenu().getItem(1).setTitle("注销账户");
			}else{
				popup.getMenu().getItem(1).setTitle("登录账户");
			}
			popup.show();
		}
	}
	

	//popmenu监听事件
	private void onPopupMenuClick() {
		popup = new PopupMenu(this, image_menu);
		Menu menu = popup.getMenu();
		getMenuInflater().inflate(R.menu.popupmenu1, menu);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_switchAccount://切换账户
					// Switching account clears the login flag before opening LoginActivity, so the
					// popup shows 登录账户 while the flag stays false.
					isAccessNet = AccessNetUtil.isAccessNet(getApplicationContext());
					if (isAccessNet) {
						MyHttpClient.setLogin(false);
						Intent i = new Intent(MainActivity.this,
								LoginActivity.class);
						startActivity(i);
					}else {
						new AlertDialog.Builder(MainActivity.this)
						.setMessage("没有可用网络，请检查是否连接网络")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
					}
					break;
				case R.id.menu_login:
					isAccessNet = AccessNetUtil.isAccessNet(getApplicationContext());
					if (isAccessNet) {
						if (MyHttpClient.isLogin()) {
							// Logging out only clears the MyHttpClient flag and shows a toast; no
							// request is sent.
							MyHttpClient.setLogin(false);
							Toast.makeText(MainActivity.this, "注销",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent i = new Intent(MainActivity.this,LoginActivity.class);
							startActivity(i);
						}
					}else {
						new AlertDialog.Builder(MainActivity.this)
						.setMessage("没有可用网络，请检查是否连接网络")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
					}
					break;
				}
				// Returning false reports the click as not consumed.
				return false;
			}
		});
	}

}
