/*
 * Checks that a child item in the fourth group of the campus-knowledge list opens a dialog titled
 * with that item and showing its string resource.
 */
package com.yang.qinglihelper.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ExpandableListView;

import com.yang.qinglihelper.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangshiActivityTest {

    @Test
    public void itemOpensItsText() {
        ChangshiActivity activity = Robolectric.buildActivity(ChangshiActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        // Expanding first is needed: with the group collapsed, flat position 6 would be a group
        // header, not a child.
        list.expandGroup(3);
        // group 3 sits at flat position 3, its children (地理位置, 宿舍环境, 餐厅) after it
        list.performItemClick(null, 6, 0);
        // Reads the dialog the click just showed; if none was shown, the next line fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("餐厅", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.LYcanting), shadowOf(dialog).getMessage().toString());
    }
}
