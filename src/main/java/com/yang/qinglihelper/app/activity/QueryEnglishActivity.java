/*
 * Looks up a CET4 or CET6 score through a captcha-protected web form. onCreate wires the views and
 * listeners, fills the spinner with the two levels and fetches the first captcha image on a
 * background thread, which hands the bitmap to the handler as message 17. A query click checks the
 * three text fields, builds the POST parameters for the chosen level and sends them. A non-empty
 * parsed result swaps the input layout for the result layout and fills it by index. An empty
 * result or rejected input reloads the captcha and sets the hint text. resultData is written by
 * the request callback and read by the UI runnable it posts.
 */
package com.yang.qinglihelper.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.model.MyHttpClient;
import com.yang.qinglihelper.app.util.CallBackInterface;
import com.yang.qinglihelper.app.util.HttpUtil;
import com.yang.qinglihelper.app.util.ImageUtil;
import com.yang.qinglihelper.app.util.JsoupUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryEnglishActivity extends Activity implements
        View.OnClickListener {
    ImageView backQuery;
    Button query;
    EditText zkzh;
    EditText xingming;
    EditText yzm;
    ImageView imageYZM;

    Spinner mySpinner;
    private ArrayAdapter<String> adapter;
    private boolean isAccessNet;
    /**
     * Replaced as a whole by JsoupUtil.getEnglish on each query; the result screen reads indexes 0
     * to 6 into textZkzh, xx, xm, zongfen, tingli, yuedu and xzfy in that order.
     */
    private List<String> resultData = new ArrayList<>();
    /**
     * Holds the two level labels; onClick compares the selected item with the exact string "CET4",
     * so the spelling here and there must match.
     */
    private List<String> spinnerData = new ArrayList<>();

    LinearLayout queryLayout;
    LinearLayout jieguoLayout;

    TextView textTishi;
    TextView xm;
    TextView xx;
    TextView leibie;
    TextView textZkzh;
    TextView time;
    TextView zongfen;
    TextView tingli;
    TextView yuedu;
    TextView xzfy;

    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and can set the bitmap that the worker thread in getYZM posts with what 17; other message
     * codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    imageYZM.setImageBitmap((Bitmap) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_query_english);

        findViews();
        setListener();

        spinnerData.add("CET4");
        spinnerData.add("CET6");
        adapter = new ArrayAdapter<String>(QueryEnglishActivity.this,
                android.R.layout.simple_list_item_1, spinnerData);
        mySpinner.setAdapter(adapter);

        // The first captcha loads as soon as the form exists, so the user has an image before the
        // first query.
        getYZM();
    }

    /**
     * Each call starts a new thread to fetch the image from the URL; success goes through handler
     * with what 17, and a null bitmap posts a toast through runOnUiThread.
     */
    private void getYZM() {
        // The random number appended as aa makes each request different: Math.random() of
        // 0.1234567891 gives floor(1234567.891) = 1234567.0, and because it is a double it is
        // appended as "1234567.0".
        final String url = "http://chaxun.neea.edu.cn/examcenter/image.jsp?" +
                "aa=" + Math.floor(Math.random() * 10000000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageUtil.getImage(url);

                if (bitmap != null) {
                    Message msg = new Message();
                    msg.what = 17;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                } else
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(QueryEnglishActivity.this, "验证码获取失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        }).start();
    }

    private void findViews() {
        backQuery = (ImageView) findViewById(R.id.back_queryEnglish);
        query = (Button) findViewById(R.id.query_button);
        zkzh = (EditText) findViewById(R.id.Edit_zkzh);
        xingming = (EditText) findViewById(R.id.Edit_xingming);
        yzm = (EditText) findViewById(R.id.Edit_yzm);
        imageYZM = (ImageView) findViewById(R.id.image_yzm);
        mySpinner = (Spinner) findViewById(R.id.queryEnglish_spinner);
        textTishi = (TextView) findViewById(R.id.tishi1);

        queryLayout = (LinearLayout) findViewById(R.id.QueryEnglish_layout1);
        jieguoLayout = (LinearLayout) findViewById(R.id.QueryEnglish_layout2);
        xm = (TextView) findViewById(R.id.text_jieguo_xm);
        xx = (TextView) findViewById(R.id.text_jieguo_xuexiao);
        leibie = (TextView) findViewById(R.id.text_jieguo_leibie);
        textZkzh = (TextView) findViewById(R.id.text_jieguo_zkzh);
        time = (TextView) findViewById(R.id.text_jieguo_time);
        zongfen = (TextView) findViewById(R.id.text_jieguo_zongfen);
        tingli = (TextView) findViewById(R.id.text_jieguo_tingli);
        yuedu = (TextView) findViewById(R.id.text_jieguo_yuedu);
        xzfy = (TextView) findViewById(R.id.text_jieguo_xzfy);
    }

    private void setListener() {
        backQuery.setOnClickListener(this);
        query.setOnClickListener(this);
        // Tapping the captcha image requests a new one.
        imageYZM.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_queryEnglish:
                finish();
                break;
            case R.id.image_yzm:
                getYZM();
                break;
            case R.id.query_button:
                String zkz = zkzh.getText().toString();
                String xm = xingming.getText().toString();
                String rand = yzm.getText().toString();
                // Only a 15-character zkz, a non-empty name and a 4-character captcha pass; a
                // 14-character zkz, for example, fails at the first test.
                if (zkz.length() != 15 || zkz == null || xm.length() <= 0 ||
                        rand.length() != 4 || rand == null) {
                    // Only the first failing field gets a hint, checked in the same order as the
                    // test above.
                    if (zkz.length() != 15) {
                        textTishi.setText("请输入15位准考证号");
                    } else if (xm.length() <= 0) {
                        textTishi.setText("请输入姓名");
                    } else if (rand.length() != 4) {
                        textTishi.setText("请输入4位验证码");
                    }
                    // Rejected input also reloads the captcha and returns before any request is
                    // sent.
                    getYZM();
                    zkzh.setFocusable(true);
                    return;
                }
                List<NameValuePair> params = new ArrayList<>();
                String op = "doQueryResultsCet";
                String ksxm;
                String ksnf;
                String bkjb;
                // The spinner choice sets three form values together; any item other than "CET4"
                // falls to the CET6 set.
                if (mySpinner.getSelectedItem().toString().equals("CET4")) {
                    ksxm = "840";
                    ksnf = "3853";
                    bkjb = "CET4";
                } else {
                    ksxm = "880";
                    ksnf = "3854";
                    bkjb = "CET6";
                }
                // zkz, xm and rand are sent as typed, beside the fixed values for op and the
                // chosen level.
                params.add(new BasicNameValuePair("op", op));
                params.add(new BasicNameValuePair("ksxm", ksxm));
                params.add(new BasicNameValuePair("ksnf", ksnf));
                params.add(new BasicNameValuePair("zkzh", zkz));
                params.add(new BasicNameValuePair("name", xm));
                params.add(new BasicNameValuePair("rand", rand));
                params.add(new BasicNameValuePair("bkjb", bkjb));

                String url = "http://chaxun.neea.edu.cn/examcenter/query.cn";
                // onFinish reads this activity's fields and posts its UI work through
                // runOnUiThread.
                HttpUtil.postRequest(url, params, new CallBackInterface() {
                    @Override
                    public void onFinish(final String response) {
                        // A non-empty list is taken as a found score, an empty one as no match.
                        resultData = JsoupUtil.getEnglish(response);
                        if (resultData.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hiding the input layout and showing the result layout turns
                                    // the same screen into the result page; INVISIBLE keeps the
                                    // form's space in the layout.
                                    queryLayout.setVisibility(View.INVISIBLE);
                                    jieguoLayout.setVisibility(View.VISIBLE);

                                    // The qualifier is needed because the local String xm declared
                                    // in onClick shadows the TextView field here.
                                    QueryEnglishActivity.this.xm.setText(resultData.get(2));
                                    xx.setText(resultData.get(1));
                                    // Labels the level that was sent, whatever the spinner shows
                                    // when the response arrives.
                                    if (bkjb.equals("CET4"))
                                        leibie.setText("CET4");
                                    else
                                        leibie.setText("CET6");
                                    textZkzh.setText(resultData.get(0));
                                    // The time label is fixed text, not read from the response.
                                    time.setText("2015年6月");
                                    zongfen.setText(resultData.get(3));
                                    tingli.setText(resultData.get(4));
                                    yuedu.setText(resultData.get(5));
                                    xzfy.setText(resultData.get(6));
                                    // A shown result also clears the login flag held by
                                    // MyHttpClient.
                                    MyHttpClient.setLogin(false);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reloads the captcha so the next attempt starts with a new
                                    // image.
                                    getYZM();
                                    textTishi.setText("查询的结果为空,请确认输入是否正确");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed request also reloads the captcha for the next attempt.
                        getYZM();
                        textTishi.setText("查询失败，请检查网络");
                    }
                });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with StatService.onPause in onPause so the statistics service sees each period the
        // screen is in the foreground.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
