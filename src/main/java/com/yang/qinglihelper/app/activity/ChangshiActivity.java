/*
 * Shows campus information as a two-level expandable list, with campuses as groups and topics as
 * children. Tapping a child opens an alert dialog with that topic's text. Three parallel arrays
 * hold the data: Group names the groups, items names each group's children, and details holds the
 * string resource ids of the texts at the same positions. MyExpandableAdapter reads Group and
 * items to build the rows, and the child-click listener reads items and details with the same
 * group and child positions.
 */
package com.yang.qinglihelper.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yang.qinglihelper.app.R;

public class ChangshiActivity extends Activity{

    private ExpandableListView expandableListView;
    private ImageView back;
    private String[] Group={"四方校区","嘉陵江校区","长江路校区","临沂校区"};
    /**
     * Row i lists the children of Group[i]. The row lengths (5, 5, 5, 3) set each group's child
     * count, so details must keep exactly the same shape.
     */
    private String[][] items={
            {"地理位置","教学楼","宿舍环境","银行","周边"},
            {"地理位置","教学楼","交通路线","宿舍环境","银行"},
            {"地理位置","教学楼","交通路线","宿舍环境","银行"},
            {"地理位置","宿舍环境","餐厅"}
    };

    /**
     * details[g][c] is the resource id of the text for items[g][c]. If a row here were shorter
     * than its items row, tapping the extra child would throw ArrayIndexOutOfBoundsException.
     */
    private int[][] details={{R.string.SFweizhi,R.string.SFjiaoshi,R.string.SFsushe,R.string.SFyinghang,R.string.SFzhoubian},
                             {R.string.JLJweizhi,R.string.JLJjiaoshi,R.string.JLJjiaotong,R.string.JLJsushe,R.string.JLJyinhang},
                             {R.string.CJLweizhi,R.string.CJLjiaoshi,R.string.CJLJiaoTong,R.string.CJLsushe,R.string.CJLyinhang},
                             {R.string.LYweizhi,R.string.LYsushe,R.string.LYcanting}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the framework throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_changshi);

        back = (ImageView) findViewById(R.id.back_changshi);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        expandableListView.setAdapter(new MyExpandableAdapter());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangshiActivity.this.finish();
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // For example, group 3 child 2 shows the title items[3][2] with its message from
                // R.string.LYcanting. setMessage receives an int here, so the value is resolved as
                // a string resource id.
                new AlertDialog.Builder(ChangshiActivity.this)
                        .setTitle(items[groupPosition][childPosition])
                        .setMessage(details[groupPosition][childPosition])
                        .create().show();
                // Returning true marks the click as handled.
                return true;
            }
        });

    }

    private class MyExpandableAdapter extends BaseExpandableListAdapter{

        /**
         * Each call builds a fresh row view with a 64-pixel height, 36-pixel left padding and 18
         * sp text. Group and child views both use it, and the recycled view handed to them is
         * never reused.
         */
        private TextView getTextView(){
            AbsListView.LayoutParams lp= new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);
            TextView textView= new TextView(ChangshiActivity.this);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

            textView.setPadding(36, 0, 0, 0);
            textView.setTextSize(18);

            return textView;
        }

        @Override
        public int getGroupCount() {
            return Group.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return items[groupPosition].length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return Group[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return items[groupPosition][childPosition];
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. They stay stable because these arrays never change.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups, since each group's first child is 0. The adapter's
            // combined child id pairs each one with its group id, so every id stays unique.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            TextView textView=getTextView();
            textView.setText(getGroup(groupPosition).toString());
            return textView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            TextView textView= getTextView();
            textView.setText(getChild(groupPosition, childPosition).toString());
            // Children are drawn in opaque RGB (0, 124, 176), while group rows keep the default
            // text color.
            textView.setTextColor(Color.argb(255,0,124,176));
            return textView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


}
