/*
 * Shows one calendar image fetched from a fixed address. onCreate wires the back button and calls
 * getImage, whose worker thread downloads the bitmap with ImageUtil.getXiaoLiImage and passes it
 * to handler as a message with what 0x11. The handler is created on the main thread along with the
 * activity, so it can set the bitmap on the image view. A null bitmap counts as failure and shows
 * a short toast through runOnUiThread instead.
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
import android.widget.Toast;

import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.util.ImageUtil;

public class XiaoLiActivity extends Activity {

	ImageView backxiaoli;
	ImageView xiaoli;
	String week;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xiao_li);

		backxiaoli = (ImageView) findViewById(R.id.back_xiaoli);
		xiaoli = (ImageView) findViewById(R.id.iamge_xiaoli);
		backxiaoli.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		getImage();

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x11:
				xiaoli.setImageBitmap((Bitmap) msg.obj);
				break;

			default:
				break;
			}
		}

	};

	private void getImage() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				String url = "http://www.calendar.example/images/xl.png";
				Bitmap bitmap = ImageUtil.getXiaoLiImage(url);

				// Null is the only failure signal checked, and nothing is retried.
				if (bitmap != null) {

					Message msg = new Message();
					msg.what = 0x11;
					msg.obj = bitmap;
					handler.sendMessage(msg);
				} else {
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(XiaoLiActivity.this, "校历获取失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
