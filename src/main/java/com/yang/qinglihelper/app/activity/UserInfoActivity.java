/*
 * Shows the student's record on a screen without a title bar. init requests the record page
 * through HttpUtil, JsoupUtil.getUserInfo turns it into fourteen strings, and a runnable on the UI
 * thread copies them into fourteen text views by position. Only after that succeeds does
 * getUserImage start a worker thread for the photo, whose bitmap comes back through handler as a
 * message with what 0x11. A page that does not parse shows a toast and closes the screen, while a
 * request error only shows a toast.
 */
package com.yang.qinglihelper.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.util.CallBackInterface;
import com.yang.qinglihelper.app.util.HttpUtil;
import com.yang.qinglihelper.app.util.ImageUtil;
import com.yang.qinglihelper.app.util.JsoupUtil;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends Activity {

	ImageView backUserInfo;
	ImageView userImage;
	TextView xuehao;
	TextView xingming;
	TextView xingbie;
	TextView leibie;
	TextView minzu;
	TextView shengri;
	TextView xisuo;
	TextView zhuanye;
	TextView nianji;
	TextView banji;
	TextView xiaoqu;
	TextView lixiao;
	TextView xuezhi;
	TextView zhuangtai;
	/**
	 * Replaced by the result of getUserInfo in onFinish, so it can be null after a failed parse.
	 */
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);

		backUserInfo = (ImageView) findViewById(R.id.back_userinfo);
		userImage = (ImageView) findViewById(R.id.userImage);
		xuehao = (TextView) findViewById(R.id.user_xuehao);
		xingming = (TextView) findViewById(R.id.user_xingming);
		xingbie = (TextView) findViewById(R.id.user_xingbie);
		leibie = (TextView) findViewById(R.id.user_leibie);
		minzu = (TextView) findViewById(R.id.user_minzu);
		shengri = (TextView) findViewById(R.id.user_shengri);
		xisuo = (TextView) findViewById(R.id.user_xisuo);
		zhuanye = (TextView) findViewById(R.id.user_zhuanye);
		nianji = (TextView) findViewById(R.id.user_nianji);
		banji = (TextView) findViewById(R.id.user_banji);
		xiaoqu = (TextView) findViewById(R.id.user_xiaoqu);
		lixiao = (TextView) findViewById(R.id.user_lixiao);
		xuezhi = (TextView) findViewById(R.id.user_xuezhi);
		zhuangtai = (TextView) findViewById(R.id.user_zhuangtai);

		// Runs after every findViewById above, because the response callback writes into these
		// views.
		init();
		backUserInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may touch userImage; messages other than 0x11 are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x11:
				userImage.setImageBitmap((Bitmap) msg.obj);
				break;

			default:
				break;
			}
		}

	};

	private void getUserImage() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				String url = "http://203.0.113.10:8080/xjInfoAction.do?oper=img";
				Bitmap bitmap = ImageUtil.getImage(url);
				if (bitmap != null) {
					
					// The worker thread cannot set the image itself, so the bitmap travels to
					// handler inside a message.
					Message msg=new Message();
					msg.what=0x11;
					msg.obj=bitmap;
					handler.sendMessage(msg);
					
				}else {
					
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(UserInfoActivity.this, "相片获取失败", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();
	}

	private void init() {

		String url = "http://203.0.113.10:8080/xjInfoAction.do?oper=xjxx";
		HttpUtil.getResquest(url, new CallBackInterface() {

			@Override
			public void onFinish(String response) {

				// Either null or fourteen entries, in the fixed order that the setText calls below
				// read by index.
				list = JsoupUtil.getUserInfo(response);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
						if (list!=null) {
							
							xuehao.setText(list.get(0));
							xingming.setText(list.get(1));
							xingbie.setText(list.get(2));
							leibie.setText(list.get(3));
							minzu.setText(list.get(4));
							shengri.setText(list.get(5));
							xisuo.setText(list.get(6));
							zhuanye.setText(list.get(7));
							nianji.setText(list.get(8));
							banji.setText(list.get(9));
							xiaoqu.setText(list.get(10));
							lixiao.setText(list.get(11));
							xuezhi.setText(list.get(12));
							zhuangtai.setText(list.get(13));
							
						}else {
							
							Toast.makeText(UserInfoActivity.this, "获取信息失败，请重新登录", Toast.LENGTH_SHORT).show();
							// The return keeps getUserImage from starting for a page that failed
							// to parse.
							finish();
							return;
						}

						getUserImage();
					}
				});

			}

			@Override
			public void onError(Exception e) {
				// A failed request leaves the screen open with its fields empty and starts no
				// photo fetch.
				Toast.makeText(UserInfoActivity.this, "获取信息失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

	}

}
