/*
 * Lets the user pick a term, college, major and class from four chained spinners, then opens the
 * timetable for the chosen class. init fetches the term and college lists. Choosing a college
 * POSTs the term and college codes to fetch majors, and choosing a major POSTs those codes plus
 * the major code to fetch classes. Each spinner shows display names, and the matching HashMap
 * turns a chosen name into the code sent to the server, so each list and map pair must come from
 * the same response. The query button builds a URL from the term code and the GBK-encoded class
 * name and hands it to ShowClassScheduleActivity.
 */
package com.yang.qinglihelper.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.model.MyHttpClient;
import com.yang.qinglihelper.app.util.CallBackInterface;
import com.yang.qinglihelper.app.util.HttpUtil;
import com.yang.qinglihelper.app.util.JsoupUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckClassActivity extends Activity{

    Spinner spinnerXQ;
    Spinner spinnerYX;
    Spinner spinnerZY;
    Spinner spinnerBJ;

    ArrayAdapter<String> adapter1;
    ArrayAdapter<String> adapter2;
    ArrayAdapter<String> adapter3;
    ArrayAdapter<String> adapter4;

    ImageView back_CheckClass;

    Button cxButton;

    /**
     * Display lists for the four spinners. Each one is replaced wholesale by a parsed response,
     * not filled in place.
     */
    private List<String> list_xq =new ArrayList<String>();
    private List<String> list_yx =new ArrayList<String>();
    private List<String> list_zy =new ArrayList<String>();
    private List<String> list_bj =new ArrayList<String>();

    /**
     * Name-to-code maps keyed by the same strings the matching list shows, so reversing a list
     * leaves the lookups intact.
     */
    private HashMap<String, Object> map_xq=new HashMap<String, Object>();
    private HashMap<String, Object> map_yx=new HashMap<String, Object>();
    private HashMap<String, Object> map_zy=new HashMap<String, Object>();
    private HashMap<String, Object> map_bj=new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_check_class);

        spinnerXQ=(Spinner) findViewById(R.id.spinner_xq);
        spinnerYX=(Spinner) findViewById(R.id.spinner_yx);
        spinnerZY=(Spinner) findViewById(R.id.spinner_zy);
        spinnerBJ=(Spinner) findViewById(R.id.spinner_bj);

        cxButton=(Button) findViewById(R.id.button_cx);

        back_CheckClass=(ImageView) findViewById(R.id.back_check_class);

        init();

        // Picking a term only changes the selection. The term is read later, when the college or
        // major spinner fires, so a term change alone does not refresh the majors or classes.
        spinnerXQ.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A Spinner reports its first item as selected once a new adapter is laid out. Setting
        // spinnerYX's adapter in init therefore starts getZYData without a tap, and the new majors
        // adapter in turn starts getBJData.
        spinnerYX.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getZYData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerZY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getBJData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both spinners need adapters with a selection. Before then getSelectedItem()
                // returns null and the tap does nothing.
                if(spinnerXQ.getSelectedItem()==null || spinnerBJ.getSelectedItem()==null){
                    return;
                }
                String xq=spinnerXQ.getSelectedItem().toString();
                String bj=spinnerBJ.getSelectedItem().toString();
                try{
                    // The term is sent as its code from map_xq, but the class is sent by its name,
                    // percent-encoded as GBK bytes. For example, a class name "a b" becomes "a+b".
                    String kb_xq=(String)map_xq.get(xq);
                    String kb_bj= URLEncoder.encode(bj, "GBK");
                    String url="http://203.0.113.10:8080/bjKbInfoAction.do?oper=bjkb_xx&xzxjxjhh="+kb_xq+"&xbjh="+kb_bj;

                    Intent intent=new Intent(CheckClassActivity.this, ShowClassScheduleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    // This screen closes once the timetable screen starts, so pressing back from
                    // the timetable skips it.
                    CheckClassActivity.this.finish();
                }catch(UnsupportedEncodingException e){
                    // If the platform has no GBK charset, only the stack trace is printed and no
                    // screen opens.
                    e.printStackTrace();
                }
            }
        });

        back_CheckClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckClassActivity.this.finish();
            }
        });
    }

    /**
     * Fetches the list page and expects JsoupUtil.getXQInfo to return, in this order, the term
     * map, the term list, the college map and the college list. A null result is taken to mean the
     * session is gone.
     */
    private void init(){
        String url="http://203.0.113.10:8080/bjkbcxAction.do?oper=bjkb_lb";
        HttpUtil.getResquest(url, new CallBackInterface() {
            @Override
            public void onFinish(String response) {
                List<Object> objects= JsoupUtil.getXQInfo(response);
                if(objects!=null){
                    map_xq=((HashMap<String, Object>)objects.get(0));
                    list_xq=(List<String>)objects.get(1);
                    map_yx=(HashMap<String, Object>)objects.get(2);
                    list_yx=(List<String>)objects.get(3);

                    // Reversed so that the term the spinner selects by default is the last one
                    // parsed.
                    Collections.reverse(list_xq);

                    CheckClassActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The term adapter is set before the college adapter, so spinnerXQ
                            // already has a selection when the college spinner's first selection
                            // runs getZYData and reads it.
                            adapter1=new ArrayAdapter<String>(CheckClassActivity.this, android.R.layout.simple_list_item_1, list_xq);
                            spinnerXQ.setAdapter(adapter1);

                            adapter2=new ArrayAdapter<String>(CheckClassActivity.this, android.R.layout.simple_list_item_1, list_yx);
                            spinnerYX.setAdapter(adapter2);
                        }
                    });
                }else{
                    Toast.makeText(CheckClassActivity.this, "获取信息失败，请重新登录", Toast.LENGTH_SHORT).show();
                    // Marks the shared client as logged out before this screen closes.
                    MyHttpClient.setLogin(false);
                    CheckClassActivity.this.finish();
                }
            }

            @Override
            public void onError(Exception e) {
                // A network failure leaves the spinners as they are and keeps the screen open,
                // unlike the null-parse case above.
                Toast.makeText(CheckClassActivity.this, "获取信息失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the current term and college names, maps them to codes and POSTs them with an empty
     * major code. JsoupUtil.getZYinfo parses the response into a code map at index 0 and a name
     * list at index 1.
     */
    private void getZYData(){
        String url="http://203.0.113.10:8080/bjkbcxAction.do?oper=ld";
        String xq=spinnerXQ.getSelectedItem().toString();
        String yx= spinnerYX.getSelectedItem().toString();
        String bjxnxq=(String) map_xq.get(xq);
        String bjxsh=(String) map_yx.get(yx);

        List<NameValuePair> params=new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("bjxnxq", bjxnxq));
        params.add(new BasicNameValuePair("bjxsh", bjxsh));
        // The empty fields and the fixed page 1 of 20 are the same in getBJData, which posts to
        // the same endpoint and differs only by filling bjzyh.
        params.add(new BasicNameValuePair("bjzyh", ""));
        params.add(new BasicNameValuePair("nj", ""));
        params.add(new BasicNameValuePair("bj", ""));
        params.add(new BasicNameValuePair("pageSize", "20"));
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("currentPage", "1"));
        params.add(new BasicNameValuePair("pageNo", ""));

        HttpUtil.postRequest(url, params, new CallBackInterface() {
            @Override
            public void onFinish(String response) {
                List<Object> list=JsoupUtil.getZYinfo(response);
                map_zy=(HashMap<String, Object>)list.get(0);
                list_zy=(List<String>)list.get(1);

                CheckClassActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter3=new ArrayAdapter<String>(CheckClassActivity.this, android.R.layout.simple_list_item_1, list_zy);
                        // Replacing the adapter resets the major selection, which runs getBJData
                        // for the new first major.
                        spinnerZY.setAdapter(adapter3);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(CheckClassActivity.this, "获取信息失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sends the same request as getZYData plus the chosen major's code, and JsoupUtil.getBJinfo
     * parses the reply. The resulting class list fills spinnerBJ, whose selected name the query
     * button sends.
     */
    private void getBJData(){
        String url="http://203.0.113.10:8080/bjkbcxAction.do?oper=ld";
        String xq=spinnerXQ.getSelectedItem().toString();
        String yx=spinnerYX.getSelectedItem().toString();
        String zy=spinnerZY.getSelectedItem().toString();
        String bjxnxq=(String)map_xq.get(xq);
        String bjxsh=(String)map_yx.get(yx);
        String bjzyh=(String)map_zy.get(zy);


        List<NameValuePair> params=new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("bjxnxq", bjxnxq));
        params.add(new BasicNameValuePair("bjxsh", bjxsh));
        params.add(new BasicNameValuePair("bjzyh", bjzyh));
        params.add(new BasicNameValuePair("nj", ""));
        params.add(new BasicNameValuePair("bj", ""));
        params.add(new BasicNameValuePair("pageSize", "20"));
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("currentPage", "1"));
        params.add(new BasicNameValuePair("pageNo", ""));

        HttpUtil.postRequest(url, params, new CallBackInterface() {
            @Override
            public void onFinish(String response) {
                List<Object> list=JsoupUtil.getBJinfo(response);
                map_bj=(HashMap<String, Object>)list.get(0);
                list_bj=(List<String>)list.get(1);

                // Reversed like the term list, so the default class is the last one parsed. The
                // map_bj keys stay valid because they are names.
                Collections.reverse(list_bj);

                CheckClassActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter4=new ArrayAdapter<String>(CheckClassActivity.this, android.R.layout.simple_list_item_1, list_bj);
                        spinnerBJ.setAdapter(adapter4);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(CheckClassActivity.this, "获取信息失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });


    }
}
