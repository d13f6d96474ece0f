/*
 * Robolectric tests of the main screen's own controls: the header words and the pager behind them,
 * the head image that opens the sliding menu, the update and about entries, and the popup menu.
 * JUnit makes a new test instance per test, so the field initializer gives each test a freshly
 * set-up activity. Login state is read and written through static MyHttpClient calls, so the popup
 * test sets it first instead of relying on test order. Dialogs, popups and started activities are
 * read back from Robolectric shadows as the latest one shown or started.
 */
package com.yang.qinglihelper.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.model.MyHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so its views exist and
     * can take clicks before any test step.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private String title() {
        return ((TextView) activity.findViewById(R.id.main_head_title)).getText().toString();
    }

    @Test
    public void headerWordsAndSwipesSetPageAndTitle() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // The 教务 header word selects page 1, and the title then follows every page change,
        // including ones made on the pager directly.
        activity.findViewById(R.id.jiaowu).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("教务", title());
        pager.setCurrentItem(2);
        assertEquals("常用", title());
        pager.setCurrentItem(0);
        assertEquals("课表", title());
    }

    @Test
    public void headImageOpensSlidingMenu() {
        View menu = activity.findViewById(R.id.menu_left_Layout);
        // The menu starts hidden because SlidingMenu.setMenu makes it INVISIBLE until showMenu()
        // runs.
        assertFalse(menu.isShown());
        activity.findViewById(R.id.image_main_head).performClick();
        assertTrue(menu.isShown());
        assertEquals("吾同学", ((TextView) menu.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void updateCheckDialogClosesWhenCheckCompletes() {
        activity.findViewById(R.id.update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The update SDK posts its completion to the main looper, so the check dialog stays open
        // until the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutOpensAboutActivity() {
        activity.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private PopupMenu openPopup() {
        activity.findViewById(R.id.menu_popup).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void popupLoginItemFollowsLoginStateAndLogoutClearsIt() {
        // Item 1 is the account entry; a fresh popup is opened after each change of login state
        // before its title is read.
        MyHttpClient.setLogin(false);
        assertEquals("登录账户", openPopup().getMenu().getItem(1).getTitle().toString());
        MyHttpClient.setLogin(true);
        PopupMenu popup = openPopup();
        MenuItem item = popup.getMenu().getItem(1);
        assertEquals("注销账户", item.getTitle().toString());
        // Calling the listener directly has the same effect as tapping the logout item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        assertFalse(MyHttpClient.isLogin());
    }

    @Test
    public void withoutNetworkPopupAndSlidingMenuShowNoNetworkDialog() {
        ConnectivityManager manager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, item 0 of the popup and the switchUser entry both raise the
        // no-network alert instead of starting an activity.
        shadowOf(manager).setActiveNetworkInfo(null);
        PopupMenu popup = openPopup();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有可用网络，请检查是否连接网络", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        activity.findViewById(R.id.switchUser).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
