/*
 * Shows a list of course names and grades fetched from the URL passed in the intent extra "url".
 * onCreate compares that URL with one fixed address to pick a loader, then binds a SimpleAdapter
 * to the shared data list. Each loader parses the response into gradesList through JsoupUtil. The
 * full loader then copies it into data with getData and calls notifyDataSetChanged to refresh the
 * list. One ProgressDialog covers each load and is closed on every callback path shown.
 */
package com.yang.qinglihelper.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.model.Grades;
import com.yang.qinglihelper.app.model.MyHttpClient;
import com.yang.qinglihelper.app.util.CallBackInterface;
import com.yang.qinglihelper.app.util.HttpUtil;
import com.yang.qinglihelper.app.util.JsoupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowGradesActivity extends Activity {
    ListView mListView;

    /**
     * Replaced by each parser call; null is treated as a failed page.
     */
    List<Grades> gradesList;
    /**
     * Backing list of the adapter, which is built on this object, so getData appends to it instead
     * of replacing it.
     */
    List<Map<String, Object>> data = new ArrayList<>();
    SimpleAdapter adapter;

    ImageView imageView;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_grades);

        mListView = (ListView) findViewById(R.id.listView);
        imageView = (ImageView) findViewById(R.id.back_grades);

        // The extra must be present, since equals is called on it directly.
        String url = getIntent().getStringExtra("url");
        if (url.equals("http://203.0.113.10:8080/bxqcjcxAction.do")) {
            getBXQGrade(url);
        } else {
            getAllGrades(url);
        }
        // Maps the courseName and grades keys to the two TextViews of each row; the keys must
        // match those written in getData.
        adapter = new SimpleAdapter(this, data, R.layout.listview_item_layout,
                new String[]{"courseName", "grades"},
                new int[]{R.id.curseName, R.id.chengji});
        mListView.setAdapter(adapter);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Appends one row map per Grades entry without clearing data first, so two calls with 5 grades
     * each would leave 10 rows.
     */
    private void getData() {
        for (int i = 0; i < gradesList.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("courseName", gradesList.get(i).getCourseName());
            map.put("grades", gradesList.get(i).getGrades());
            data.add(map);
        }
    }

    private void getAllGrades(String url) {
        showProgressDialog();
        HttpUtil.getResquest(url, new CallBackInterface() {
            @Override
            public void onFinish(String response) {
                gradesList = JsoupUtil.getAllGrades(response);
                if (gradesList != null) {
                    // data is filled inside the callback, then the posted runnable notifies the
                    // adapter so the ListView redraws.
                    getData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    closeProgressDialog();
                    Toast.makeText(ShowGradesActivity.this,"获取数据失败，请重新登录",
                            Toast.LENGTH_SHORT).show();
                    // A null parse is taken as a lost session: the login flag is cleared and the
                    // screen closes.
                    MyHttpClient.setLogin(false);
                    finish();
                }

            }

            @Override
            public void onError(Exception e) {
                closeProgressDialog();
                Toast.makeText(ShowGradesActivity.this, "获取数据失败，请检查网络",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void getBXQGrade(String url) {
        showProgressDialog();
        HttpUtil.getResquest(url, new CallBackInterface() {
            @Override
            public void onFinish(String response) {
                // Neither branch fills data. A null list shows a dialog whose button closes the
                // screen, and any other result shows a toast with the same message.
                gradesList = JsoupUtil.getBXQGrade(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gradesList == null) {
                            closeProgressDialog();
                            new AlertDialog.Builder(ShowGradesActivity.this)
                                    .setTitle("提示")
                                    .setMessage("本学期成绩查询开关已关闭！")
                                    .setPositiveButton("确定", new
                                            DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    finish();
                                                }
                                            }).create().show();
                        } else {
                            closeProgressDialog();
                            Toast.makeText(ShowGradesActivity.this, "本学期成绩查询开关已关闭！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                closeProgressDialog();
                Toast.makeText(ShowGradesActivity.this, "获取数据失败，请检查网络",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog is created once and reused on later loads; touches outside it do not dismiss it,
     * so it stays until closeProgressDialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在加载成绩...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
