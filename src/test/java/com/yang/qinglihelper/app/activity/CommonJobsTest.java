/*
 * Drives the CET query and school-calendar screens against SiteServer, opening each through the
 * taps a user makes on the main screen. Every test starts from logged-out sites. The query helper
 * waits for the captcha before filling the form, because the answer is read from
 * SiteServer.lastCode.
 */
package com.yang.qinglihelper.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.Sites;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SiteServer;

/** The 常用 page's jobs against the stand-in sites. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {

    @Before
    public void sites() throws Exception {
        Sites.start();
    }

    private static String text(QueryEnglishActivity query, int id) {
        return ((TextView) query.findViewById(id)).getText().toString();
    }

    /** Fills in the CET form once its captcha shows and taps 查询. */
    private static QueryEnglishActivity query(String ticket, String name, boolean offline) throws Exception {
        // Sites.open yields the intent the main screen starts after tapping the 常用 tab and then
        // the CET entry.
        final QueryEnglishActivity query = Robolectric.buildActivity(QueryEnglishActivity.class,
                Sites.open(R.id.changyong, R.id.query_english)).setup().get();
        Sites.waitFor(() -> ((ImageView) query.findViewById(R.id.image_yzm)).getDrawable() != null);
        ((EditText) query.findViewById(R.id.Edit_zkzh)).setText(ticket);
        ((EditText) query.findViewById(R.id.Edit_xingming)).setText(name);
        ((EditText) query.findViewById(R.id.Edit_yzm)).setText(SiteServer.lastCode);
        // Going offline after the captcha has loaded makes only the query, and what follows it,
        // fail.
        if (offline) {
            Sites.offline();
        }
        query.findViewById(R.id.query_button).performClick();
        return query;
    }

    @Test
    public void cetScoreFillsResultPanel() throws Exception {
        // A 15-digit ticket and a known name: the result panel replaces the form, and each field
        // shows the returned score.
        final QueryEnglishActivity query = query("370151151100123", "张三", false);
        Sites.waitFor(() -> query.findViewById(R.id.QueryEnglish_layout2).isShown());
        assertEquals("张三", text(query, R.id.text_jieguo_xm));
        assertEquals("示例大学", text(query, R.id.text_jieguo_xuexiao));
        assertEquals("CET4", text(query, R.id.text_jieguo_leibie));
        assertEquals("370151151100123", text(query, R.id.text_jieguo_zkzh));
        assertEquals("512", text(query, R.id.text_jieguo_zongfen));
        assertEquals("178", text(query, R.id.text_jieguo_tingli));
        assertEquals("190", text(query, R.id.text_jieguo_yuedu));
        assertEquals("144", text(query, R.id.text_jieguo_xzfy));
    }

    @Test
    public void cetInputCheckAndEmptyResult() throws Exception {
        // The 14-digit ticket is refused on the click itself, so the hint can be read as soon as
        // query returns.
        assertEquals("请输入15位准考证号", text(query("37015115110012", "张三", false), R.id.tishi1));
        // The refused input reloads the captcha: let it finish, as the app's client has one connection.
        Sites.settle();
        // A well-formed ticket with a name the site does not know gives the empty-result hint and
        // keeps the form shown.
        final QueryEnglishActivity query = query("370151151100123", "王五", false);
        Sites.waitFor(() -> text(query, R.id.tishi1).equals("查询的结果为空,请确认输入是否正确"));
        assertTrue(query.findViewById(R.id.QueryEnglish_layout1).isShown());
    }

    @Test
    public void cetQueryFailureShowsHintAndReloadsCaptcha() throws Exception {
        final QueryEnglishActivity query = query("370151151100123", "张三", true);
        // The failed query shows a network hint, and the captcha reload that follows fails too,
        // ending in a toast.
        Sites.waitFor(() -> text(query, R.id.tishi1).equals("查询失败，请检查网络"));
        Sites.waitFor(() -> "验证码获取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(query.findViewById(R.id.QueryEnglish_layout1).isShown());
    }

    @Test
    public void calendarShowsImage() throws Exception {
        XiaoLiActivity calendar = Robolectric.buildActivity(XiaoLiActivity.class,
                Sites.open(R.id.changyong, R.id.xiaoli)).setup().get();
        final ImageView image = (ImageView) calendar.findViewById(R.id.iamge_xiaoli);
        Sites.waitFor(() -> image.getDrawable() != null);
        // Checks that the decoded bitmap is 200 pixels wide, matching the image served.
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
