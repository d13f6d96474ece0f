/*
 * Drives the login screen: it downloads a captcha image on a worker thread, shows it through the
 * main-thread handler, and posts the account number, password and captcha to the login endpoint.
 * The response is classified by JsoupUtil.getLoginInfo and handled on the UI thread. Success
 * stores the account number in shared preferences and then either opens CheckClassActivity or
 * returns result code 1. Failure shows an error and fetches a fresh captcha. The shown captcha
 * bitmap is held in bp so that each replacement and onDestroy can recycle the previous one, and
 * every exit without logging in clears the MyHttpClient login flag.
 */
package com.yang.qinglihelper.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.model.MyHttpClient;
import com.yang.qinglihelper.app.util.AccessNetUtil;
import com.yang.qinglihelper.app.util.CallBackInterface;
import com.yang.qinglihelper.app.util.HttpUtil;
import com.yang.qinglihelper.app.util.ImageUtil;
import com.yang.qinglihelper.app.util.JsoupUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity implements View.OnClickListener {
	EditText name, password,yzm;
	ImageView codeImage, backImage;
	/**
	 * Bitmap currently shown in codeImage; it is owned by this activity and recycled when a newer
	 * captcha arrives or in onDestroy.
	 */
	Bitmap bp;
	TextView errorText;
	Button loginButton, quxiaoButton;
	private boolean isAccessNet;
	/**
	 * Set in onCreate from the launching intent's SIGN extra; because it is static, the value is
	 * shared by all instances and stays until the next onCreate overwrites it.
	 */
	private static String SIGN = new String();

	/**
	 * 接收获取到的验证码图片（what为17）并显示
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				codeImage.setImageBitmap((Bitmap) msg.obj);
				// 换下的旧验证码在主线程回收，绘制时不会用到已回收的图片
				if (bp != null) {
					bp.recycle();
				}
				bp = (Bitmap) msg.obj;
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		name = (EditText) findViewById(R.id.name);
		password = (EditText) findViewById(R.id.password);
		yzm = (EditText) findViewById(R.id.yzm);
		codeImage = (ImageView) findViewById(R.id.image);
		backImage = (ImageView) findViewById(R.id.back_login);
		loginButton = (Button) findViewById(R.id.login_button);
		quxiaoButton = (Button) findViewById(R.id.quxiao_button);
		errorText = (TextView) findViewById(R.id.text_Error);
		SIGN = this.getIntent().getStringExtra("SIGN");
		// Checked once at start. The captcha is requested only when a network is available;
		// otherwise the placeholder drawable and a notice dialog are shown instead.
		isAccessNet = AccessNetUtil.isAccessNet(getApplicationContext());
		if (isAccessNet) {
			getYZM();
		} else {
			codeImage.setBackgroundResource(R.drawable.yzm);
			new AlertDialog.Builder(this).setMessage("没有可用网络，请检查是否连接网络")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
		}
		// Prefills the account field with the last successfully used account number, or leaves it
		// empty on first run.
		String username=getUsername();
		name.setText(username);
		loginButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		quxiaoButton.setOnClickListener(this);
		codeImage.setOnClickListener(this);
	}

	private void getYZM() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The random query value makes every captcha URL different, so each call fetches a
				// new image rather than a cached one.
				String codeUrl = "http://203.0.113.10:8080/validateCodeAction.do?random="
						+ Math.random();
				Bitmap bitmap =ImageUtil.getImage(codeUrl);
				if (bitmap!=null) {
					// With scale 1 the matrix is the identity: a 120x40 image gives newWidth /
					// width = 120 / 120 = 1, so the output keeps the original size.
					float scale = 1f;
					Matrix matrix = new Matrix();
					int height = bitmap.getHeight();
					int width = bitmap.getWidth();
					float newHeight = height*scale;
					float newWidth = width*scale;
					matrix.setScale(newWidth / width, newHeight / height);
					Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0,  
							width, height, matrix, true);
					// 比例为1时createBitmap返回原图本身，不能回收
					if (scaled != bitmap) {
						bitmap.recycle();
					}
					
					Message msg = new Message();
					msg.what = 17;
					msg.obj =  scaled;
					// The bitmap is handed to handler, which displays it on the main thread under
					// what 17 and takes it over as bp.
					handler.sendMessage(msg);
				} else {
					// Toast只能在主线程显示
					LoginActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(LoginActivity.this, "验证码获取失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_login:
			// Leaving without logging in clears the shared login flag, which MainActivity's popup
			// menu reads.
			MyHttpClient.setLogin(false);
			LoginActivity.this.finish();
			break;
		case R.id.image:
			isAccessNet = AccessNetUtil.isAccessNet(getApplicationContext());
			if (isAccessNet) {
				getYZM();
			} else {
				codeImage.setBackgroundResource(R.drawable.yzm);
				new AlertDialog.Builder(this).setMessage("没有可用网络，请检查是否连接网络")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
			}
			break;
		case R.id.login_button:
			final String zjh = name.getText().toString();
			String mm = password.getText().toString();
			String v_yzm = yzm.getText().toString();
			// Submits only when the account number has exactly 9 characters and the captcha
			// exactly 4. For example, an 8-character account skips the request and falls to the
			// error branch below.
			if (zjh!=null && zjh.length()==9 && mm!=null && v_yzm!=null && v_yzm.length()==4) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("zjh", zjh));
				params.add(new BasicNameValuePair("mm", mm));
				params.add(new BasicNameValuePair("v_yzm", v_yzm));
				String url = "http://203.0.113.10:8080/loginAction.do";
				HttpUtil.postRequest(url, params, new CallBackInterface() {

					@Override
					public void onFinish(String response) {
						// Parsed before switching threads. Only the values 0, 1 and 2 are handled,
						// and any other value leaves the screen unchanged.
						final int loginInfo = JsoupUtil.getLoginInfo(response);
						// 运行在主线程
						LoginActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								switch (loginInfo) {
								case 0:
									// errorText keeps its layout text here, unlike case 2, which
									// sets its own message. A new captcha is requested after each
									// failed attempt.
									errorText.setVisibility(TextView.VISIBLE);
									getYZM();
									Toast.makeText(LoginActivity.this, "登录失败",
											Toast.LENGTH_SHORT).show();
									break;
								case 1:
									// Saved before leaving so that getUsername can prefill it next
									// time.
									saveUsername(zjh);
									if("classKB".equals(SIGN)){
										Intent intent = new Intent(LoginActivity.this, CheckClassActivity.class);
										startActivity(intent);
										finish();
									}else{
									Intent intent = new Intent(LoginActivity.this,Tab1Fragment.class);
									// Returns result code 1 to the activity that started this one
									// for a result, then closes.
									LoginActivity.this.setResult(1, intent);//向Tab1Fragment返回数据
									LoginActivity.this.finish();
									}
									break;
								case 2:
									errorText.setText("数据库忙请稍候再试");
									errorText.setVisibility(TextView.VISIBLE);
									getYZM();
									Toast.makeText(LoginActivity.this, "登录失败",
											Toast.LENGTH_SHORT).show();
									break;
								}
							}
						});
					}

					@Override
					public void onError(Exception e) {
						getYZM();
						Toast.makeText(LoginActivity.this, "登录失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			else{
				// Checks run in the same order as the submit condition, so only the first problem
				// found is reported.
				if (zjh == null || zjh.length()!=9) {
					errorText.setText("账号位数不正确，请重新输入");
				}else if (mm== null) {
					errorText.setText("请输入密码");
				}else if (v_yzm==null || v_yzm.length()!=4) {
					errorText.setText("验证码位数不正确，请重新输入");
				}
				errorText.setVisibility(TextView.VISIBLE);
				// Every rejected input also refreshes the captcha.
				getYZM();
			}
			break;
		case R.id.quxiao_button:
			MyHttpClient.setLogin(false);
			LoginActivity.this.finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		MyHttpClient.setLogin(false);
		super.onBackPressed();
	}

	private String getUsername() {
		// Uses the same preferences file and key as saveUsername; the empty default means no
		// account is prefilled.
		SharedPreferences preferences = getSharedPreferences("qinglihelper",MODE_PRIVATE);
		String name = preferences.getString("username", "");
		Log.i("TAG", name);
		return name;
	}
	
	private void saveUsername(String name){
		SharedPreferences preferences = getSharedPreferences("qinglihelper",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("username", name);
		Log.i("TAG", name);
		// commit writes synchronously on the calling thread, which here is the UI thread.
		editor.commit();
		
	}
	
	@Override
	protected void onDestroy() {
		// Releases the last displayed captcha bitmap held in bp.
		if (bp != null) {
			bp.recycle();
		}
		super.onDestroy();
	}

}
