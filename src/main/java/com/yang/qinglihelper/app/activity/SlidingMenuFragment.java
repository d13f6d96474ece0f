/*
 * Menu fragment that shows the stored user name and offers three actions: switching user, checking
 * for an app update and opening the about screen. The name comes from SharedPreferences only while
 * MyHttpClient reports a login, and it is set in both onCreateView and onResume. The update action
 * shows a progress dialog before handing control to the auto-update SDK, whose completion callback
 * dismisses it.
 */
package com.yang.qinglihelper.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.model.MyHttpClient;
import com.yang.qinglihelper.app.util.AccessNetUtil;

public class SlidingMenuFragment extends Fragment implements View.OnClickListener {


    RelativeLayout about;
    RelativeLayout switchUser;
    TextView name;
    RelativeLayout update;
    private boolean isAccessNet;
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slidingmenu, container, false);

        about = (RelativeLayout) v.findViewById(R.id.about);
        name = (TextView) v.findViewById(R.id.name);
        switchUser = (RelativeLayout) v.findViewById(R.id.switchUser);
        update = (RelativeLayout) v.findViewById(R.id.update);
        // Built once per view creation; MyUICheckUpdateCallback dismisses this same instance.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("检查更新中...");
        dialog.setIndeterminate(true);

        // The name is read again in onResume, so a later login or logout shows up when the
        // fragment resumes.
        name.setText(getName());


        about.setOnClickListener(this);
        switchUser.setOnClickListener(this);
        update.setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        name.setText(getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switchUser:
                // Switching user needs a network: with one, the login flag is cleared before
                // LoginActivity opens; without one, an alert explains why nothing happens.
                isAccessNet = AccessNetUtil.isAccessNet(getActivity()
                        .getApplicationContext());
                if (isAccessNet) {
                    MyHttpClient.setLogin(false);
                    Intent switchIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(switchIntent);
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("没有可用网络，请检查是否连接网络")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The button only closes the alert.
                                    return;
                                }
                            }).create().show();
                }
                break;
            case R.id.update:
                // Shown before the SDK call and closed only by onCheckComplete.
                dialog.show();
                BDAutoUpdateSDK.uiUpdateAction(getActivity(), new MyUICheckUpdateCallback());
                break;
            case R.id.about:
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Returns the default name when not logged in, or when no "username" entry is stored in the
     * "qinglihelper" preferences.
     */
    private String getName() {
        String name = "吾同学";
        if (MyHttpClient.isLogin()) {
            SharedPreferences preferences = getActivity().getSharedPreferences("qinglihelper",
                    Activity.MODE_PRIVATE);
            name = preferences.getString("username", "吾同学");
        }
        return name;
    }

    /**
     * An inner class, so it can reach the fragment's dialog field.
     */
    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

        @Override
        public void onCheckComplete() {
            dialog.dismiss();
        }
    }

}
