/*
 * Shows a past timetable for a term chosen in a spinner. init fetches the term list, which
 * JsoupUtil.getLinian turns into a name-to-code map and a name list; setting the spinner's adapter
 * then selects a term and runs getSchedule. getSchedule POSTs the term code, parses the page into
 * course strings in courses, and rebuilds data, the list of maps that MyAdapter shows in the grid.
 * Tapping a grid cell shows that cell's course text in a dialog.
 */
package com.yang.qinglihelper.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.adapter.MyAdapter;
import com.yang.qinglihelper.app.model.MyHttpClient;
import com.yang.qinglihelper.app.util.CallBackInterface;
import com.yang.qinglihelper.app.util.HttpUtil;
import com.yang.qinglihelper.app.util.JsoupUtil;
import com.yang.qinglihelper.app.view.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LiNianScheduleActivity extends Activity{

    MyAdapter adapter;
    MyGridView gridView;
    ImageView back;
    Spinner mSpinner;
    private ArrayAdapter<String> adapterSpinner;

    /**
     * Holds one entry per grid cell, in the order JsoupUtil.getLiNianSchedule returns them, so a
     * grid position indexes it directly.
     */
    private List<String> courses=new ArrayList<String>();
    /**
     * Passed to MyAdapter once in onCreate. Afterwards it is only cleared and refilled in place,
     * never reassigned, before notifyDataSetChanged runs.
     */
    private List<Map<String, Object>> data=new ArrayList<Map<String, Object>>();


    private List<String> list_linian=new ArrayList<String>();

    private Map<String, Object> map_linian=new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_li_nian_schedule);

        gridView=(MyGridView) findViewById(R.id.grid);
        back=(ImageView)findViewById(R.id.back__linian);

        mSpinner=(Spinner)findViewById(R.id.spinner_linian);

        init();

        adapter=new MyAdapter(this, data);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // courses is empty until a schedule arrives, so taps before then do nothing.
                if(courses.size()>0){
                    String detail= courses.get(position).toString();
                    // Only cells with more than five characters open a dialog, so an empty cell
                    // ("" has length 0) or a short one shows nothing. The length is measured on
                    // the untrimmed string.
                    if(detail.length()>5){
                        new AlertDialog.Builder(LiNianScheduleActivity.this)
                                .setTitle("详细信息")
                                .setMessage(detail)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    // The handler is empty; the dialog still closes when the
                                    // button is tapped.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create()
                                .show();
                    }
                }

            }
        });

        // This also fires when init first sets the adapter, which loads the default term's
        // schedule without a tap.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getSchedule();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiNianScheduleActivity.this.finish();
            }
        });
    }

    /**
     * Expects the term map at index 0 and the term list at index 1. A null result from getLinian
     * is treated as a lost session.
     */
    private void init(){
        String url="http://203.0.113.10:8080/lnkbcxAction.do";
        HttpUtil.getResquest(url, new CallBackInterface() {
            @Override
            public void onFinish(String response) {
                List<Object> objects=JsoupUtil.getLinian(response);
                if(objects!=null){
                    map_linian=(Map<String, Object>)objects.get(0);
                    list_linian=(List<String>)objects.get(1);

                    // Reversed so the spinner's default term is the last one parsed. The map keys
                    // are names, so lookups still match.
                    Collections.reverse(list_linian);

                    LiNianScheduleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapterSpinner=new ArrayAdapter<String>(LiNianScheduleActivity.this, android.R.layout.simple_list_item_1, list_linian);
                            mSpinner.setAdapter(adapterSpinner);
                        }
                    });
                }else{
                    Toast.makeText(LiNianScheduleActivity.this, "获取信息失败，请重新登录", Toast.LENGTH_SHORT).show();
                    MyHttpClient.setLogin(false);
                    LiNianScheduleActivity.this.finish();
                }

            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(LiNianScheduleActivity.this, "获取信息失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Builds one map per course, with the key "courseName" holding the trimmed text, so data[i]
     * and courses[i] match by index. Trimming affects only the grid text, not the dialog.
     */
    private void getData(){
        data.clear();
        for(int i = 0; i< courses.size(); i++){
            Map<String, Object> map=new HashMap<String, Object>();
            map.put("courseName", courses.get(i).trim());
            data.add(map);
        }
    }

    private void getSchedule(){
        // While the request runs, the grid still shows the previous term, but taps are ignored
        // because courses is empty.
        courses.clear();
        String url="http://203.0.113.10:8080/lnkbcxAction.do";
        String xq=mSpinner.getSelectedItem().toString();
        String zxjxjhh=(String)map_linian.get(xq);
        List<NameValuePair> params=new ArrayList<>();
        params.add(new BasicNameValuePair("zxjxjhh",zxjxjhh));
        HttpUtil.postRequest(url, params, new CallBackInterface() {
            @Override
            public void onFinish(String response) {
                // courses is replaced by the parsed list rather than filled in place. getData must
                // run after this so that data mirrors the new entries.
                courses = JsoupUtil.getLiNianSchedule(response);
                if(courses!=null){
                    getData();
                    LiNianScheduleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread only after data has been rebuilt, so the grid
                            // redraws from the new entries.
                            adapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    Toast.makeText(LiNianScheduleActivity.this, "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
                    MyHttpClient.setLogin(false);
                    LiNianScheduleActivity.this.finish();
                }
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(LiNianScheduleActivity.this, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
