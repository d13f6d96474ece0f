/*
 * Robolectric tests that drive the login-gated screens end to end, with Sites.start() run before
 * every test. Pages arrive from background requests, so each test waits on a visible result with
 * Sites.waitFor, or lets pending work finish with Sites.settle, before it asserts. Sites.login()
 * gives the session a logged-in account and Sites.open(id) builds the intent for the screen behind
 * a menu id. Session state lives in SiteServer, so one test can drop every login with
 * SiteServer.logoutAll() and check how a screen reacts.
 */
package com.yang.qinglihelper.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.Sites;
import com.yang.qinglihelper.app.view.MyGridView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SiteServer;

/** The jobs behind the login, each reached from the main screen, against the stand-in sites. */
@RunWith(RobolectricTestRunner.class)
public class SchoolJobsTest {

    @Before
    public void sites() throws Exception {
        Sites.start();
    }

    /**
     * Grid and list adapters hand back maps. The course text sits under courseName, and
     * String.valueOf turns a missing key into the text null instead of throwing.
     */
    private static String cell(Adapter adapter, int position) {
        return String.valueOf(((Map<?, ?>) adapter.getItem(position)).get("courseName"));
    }

    @Test
    public void loginFromCoursePageFillsTimetableAndMenuName() throws Exception {
        // The login screen runs outside the main activity's lifecycle: main is paused and stopped
        // as if covered, the login runs on the intent main asked for, its result is fed back, and
        // main resumes to read it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab1_login).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        LoginActivity login = Sites.login(intent, Sites.ACCOUNT, Sites.PASSWORD);
        shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        controller.start().resume();
        final MyGridView grid = (MyGridView) main.findViewById(R.id.grid);
        // 42 cells is the full timetable of 6 slots by 7 days. In SiteServer's table a cell index
        // is slot * 7 + day, so cell 0 is slot 0, Monday.
        Sites.waitFor(() -> grid.getCount() == 42);
        assertEquals("高等数学A(2) 王明 四方教一101", cell(grid.getAdapter(), 0));
        // Cell 16 is 2 * 7 + 2: slot 2, day 2.
        assertEquals("数据结构 陈刚 四方实验楼305", cell(grid.getAdapter(), 16));
        assertFalse(main.findViewById(R.id.tab1_login).isShown());
        assertEquals(Sites.ACCOUNT, ((TextView) main.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void allGradesListCoursesAndGrades() throws Exception {
        Sites.login();
        ShowGradesActivity grades = Robolectric.buildActivity(ShowGradesActivity.class,
                Sites.open(R.id.all_grades)).setup().get();
        final ListView list = (ListView) grades.findViewById(R.id.listView);
        Sites.waitFor(() -> list.getCount() == 3);
        Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(2);
        assertEquals("C语言程序设计", row.get("courseName"));
        assertEquals("良好", row.get("grades"));
        // The progress dialog is already closed once the list is filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void allGradesWithoutLoginCloseWithToast() throws Exception {
        final ShowGradesActivity grades = Robolectric.buildActivity(ShowGradesActivity.class,
                Sites.open(R.id.all_grades)).setup().get();
        // Without a session the screen finishes itself, so the wait is on isFinishing rather than
        // on a view.
        Sites.waitFor(grades::isFinishing);
        assertEquals("获取数据失败，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thisTermsGradesShowSwitchClosedNotice() throws Exception {
        // The same intent is used again below for the logged-in run.
        Intent intent = Sites.open(R.id.bxq_grades);
        final ShowGradesActivity closed = Robolectric.buildActivity(ShowGradesActivity.class, intent).setup().get();
        // The progress dialog is an AlertDialog too: wait for the answer itself.
        Sites.settle();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("本学期成绩查询开关已关闭！", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sites.waitFor(closed::isFinishing);

        Sites.login();
        Robolectric.buildActivity(ShowGradesActivity.class, intent).setup();
        // Taken right after setup and before the answer comes, so this is the progress dialog and
        // not the notice.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Logged in, the same notice comes as a toast instead of a dialog, and the progress dialog
        // is closed.
        Sites.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("本学期成绩查询开关已关闭！", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }

    @Test
    public void failedGradeRequestsCloseProgressWithToast() throws Exception {
        // Offline, both grade screens end the same way: a network-failure toast and a closed
        // progress dialog.
        Sites.offline();
        for (int id : new int[] {R.id.all_grades, R.id.bxq_grades}) {
            Robolectric.buildActivity(ShowGradesActivity.class, Sites.open(id)).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            Sites.settle();
            assertEquals("获取数据失败，请检查网络", ShadowToast.getTextOfLatestToast());
            assertFalse(progress.isShowing());
            // Cleared so the second pass can't pass on the first pass's toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void classTimetableFromChainedSpinners() throws Exception {
        Sites.login();
        CheckClassActivity check = Robolectric.buildActivity(CheckClassActivity.class,
                Sites.open(R.id.class_kb)).setup().get();
        // Before its lists come, the query does nothing.
        check.findViewById(R.id.button_cx).performClick();
        assertNull(shadowOf(check).getNextStartedActivity());
        final Spinner bj = (Spinner) check.findViewById(R.id.spinner_bj);
        // The class spinner is last in the chain of term, department, major and class, so waiting
        // on it means the earlier spinners have all been filled and picked.
        Sites.waitFor(() -> bj.getCount() == 2);
        assertEquals("2014-2015学年秋(两学期)", ((Spinner) check.findViewById(R.id.spinner_xq)).getSelectedItem());
        assertEquals("计算机工程学院", ((Spinner) check.findViewById(R.id.spinner_yx)).getSelectedItem());
        assertEquals("软件工程", ((Spinner) check.findViewById(R.id.spinner_zy)).getSelectedItem());
        assertEquals("软件131", bj.getItemAtPosition(1));
        bj.setSelection(1);
        check.findViewById(R.id.button_cx).performClick();
        // This query intent is used again below for a second schedule after the sessions are
        // dropped.
        Intent query = shadowOf(check).getNextStartedActivity();
        ShowClassScheduleActivity schedule = Robolectric.buildActivity(ShowClassScheduleActivity.class, query).setup().get();
        final MyGridView grid = (MyGridView) schedule.findViewById(R.id.grid);
        Sites.waitFor(() -> grid.getCount() == 42);
        // Cell 2 is slot 0, day 2, and cell 14 is 2 * 7 + 0, slot 2, day 0.
        assertEquals("离散数学 孙丽 四方教一204", cell(grid.getAdapter(), 2));
        assertEquals("面向对象程序设计 周伟 四方实验楼402", cell(grid.getAdapter(), 14));
        // Once the session is lost, the schedule closes and asks for a new login.
        SiteServer.logoutAll();
        final ShowClassScheduleActivity lost = Robolectric.buildActivity(ShowClassScheduleActivity.class, query).setup().get();
        // logoutAll empties every session, so the next request carries an unknown cookie, gets a
        // fresh session with no account and is answered with the login-required page.
        Sites.waitFor(lost::isFinishing);
        assertEquals("获取数据失败，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pastTermPickFillsGridAndLongCellOpensDetail() throws Exception {
        Sites.login();
        LiNianScheduleActivity past = Robolectric.buildActivity(LiNianScheduleActivity.class,
                Sites.open(R.id.linian_kb)).setup().get();
        final MyGridView grid = (MyGridView) past.findViewById(R.id.grid);
        Sites.waitFor(() -> grid.getCount() == 42);
        assertEquals("离散数学 孙丽 四方教一204", cell(grid.getAdapter(), 2));
        ((Spinner) past.findViewById(R.id.spinner_linian)).setSelection(1);
        // Picking the second term rebuilds the grid: cell 7, slot 1 on day 0, gains a course, and
        // cell 2 becomes empty.
        Sites.waitFor(() -> cell(grid.getAdapter(), 7).startsWith("大学物理"));
        // Robolectric reports the pick at once and again on the next layout: tap once both are answered.
        Sites.settle();
        assertEquals("", cell(grid.getAdapter(), 2));
        // A null view still reaches the grid's item-click listener with position 7.
        grid.performItemClick(null, 7, 7);
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("详细信息", shadowOf(detail).getTitle().toString());
        assertEquals("大学物理 郑涛 四方教一301", shadowOf(detail).getMessage().toString());
    }

    @Test
    public void studentRecordShowsFieldsAndPhoto() throws Exception {
        Sites.login();
        final UserInfoActivity record = Robolectric.buildActivity(UserInfoActivity.class,
                Sites.open(R.id.user_info)).setup().get();
        Sites.waitFor(() -> ((android.widget.ImageView) record.findViewById(R.id.userImage)).getDrawable() != null);
        int[] ids = {R.id.user_xuehao, R.id.user_xingming, R.id.user_xingbie, R.id.user_leibie,
                R.id.user_minzu, R.id.user_shengri, R.id.user_xisuo, R.id.user_zhuanye, R.id.user_nianji,
                R.id.user_banji, R.id.user_xiaoqu, R.id.user_lixiao, R.id.user_xuezhi, R.id.user_zhuangtai};
        String[] values = {Sites.ACCOUNT, "张三", "男", "普通本科生", "汉族", "1995-03-12", "计算机工程学院",
                "软件工程", "2013", "软件131", "四方校区", "2017-07-01", "4", "在读"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], ((TextView) record.findViewById(ids[i])).getText().toString());
        }
    }
}
