/*
 * Covers LoginActivity's local input check, captcha handling, the no-network case and the login
 * outcomes against SiteServer. Each test starts with every session logged out. The class-timetable
 * test also clears the app's static login flag itself, since that flag outlives single tests.
 */
package com.yang.qinglihelper.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yang.qinglihelper.app.R;
import com.yang.qinglihelper.app.Sites;
import com.yang.qinglihelper.app.model.MyHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void sites() throws Exception {
        Sites.start();
    }

    private static String error(LoginActivity login) {
        // Asserts the error view is visible before reading it, so a hidden leftover text cannot
        // pass.
        TextView error = (TextView) login.findViewById(R.id.text_Error);
        assertTrue(error.isShown());
        return error.getText().toString();
    }

    @Test
    public void eightDigitAccountIsRefused() {
        // No captcha wait is needed: an 8-digit account, one digit short of the 9-digit ACCOUNT,
        // is refused on the click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.name)).setText("20130100");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("账号位数不正确，请重新输入", error(login));
    }

    @Test
    public void wrongCaptchaShowsErrorAndFetchesNewCaptcha() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Sites.waitFor(() -> ((ImageView) login.findViewById(R.id.image)).getDrawable() != null);
        String first = SiteServer.lastCode;
        ((EditText) login.findViewById(R.id.name)).setText(Sites.ACCOUNT);
        ((EditText) login.findViewById(R.id.password)).setText(Sites.PASSWORD);
        ((EditText) login.findViewById(R.id.yzm)).setText("0000");
        login.findViewById(R.id.login_button).performClick();
        // Waits for the failure toast and for lastCode to be a different object than first,
        // meaning a new captcha was served after the failure.
        Sites.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()) && SiteServer.lastCode != first);
        assertEquals("验证码错误，请重新输入", error(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void captchaKeepsItsSizeAndNoShownCaptchaIsRecycled() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final ImageView code = (ImageView) login.findViewById(R.id.image);
        Sites.waitFor(() -> code.getDrawable() != null);
        final Bitmap first = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The first captcha decodes 60 pixels wide, and the same bitmap object is kept for the
        // later comparison.
        assertEquals(60, first.getWidth());
        code.performClick();
        // The new captcha is fetched; until the main thread shows it, the old one is still drawn.
        Thread.sleep(50);
        // Waits for the fetch without running the main looper, so the new bitmap is decoded but
        // not yet shown, and the old one must still be intact.
        Sites.awaitWorkers();
        assertFalse(((BitmapDrawable) code.getDrawable()).getBitmap().isRecycled());
        // Running the looper now lets the new bitmap replace the old one; it too must not be
        // recycled.
        Sites.waitFor(() -> ((BitmapDrawable) code.getDrawable()).getBitmap() != first);
        assertFalse(((BitmapDrawable) code.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void withoutNetworkShowsDialogAndNoCaptcha() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes AccessNetUtil report offline before the activity is created.
        shadowOf(manager).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView code = (ImageView) login.findViewById(R.id.image);
        // The image keeps the default captcha background resource.
        assertEquals(R.drawable.yzm, shadowOf(code.getBackground()).getCreatedFromResId());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有可用网络，请检查是否连接网络", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void wrongPasswordShowsTheSystemsError() throws Exception {
        // The text shown is the system's own error message for the refused password, not one of
        // the app's messages.
        assertEquals("数据库忙请稍候再试", error(Sites.login(new Intent(), Sites.ACCOUNT, "wrong")));
    }

    @Test
    public void goodLoginStoresAccountAndReturnsOne() throws Exception {
        LoginActivity login = Sites.login(new Intent(), Sites.ACCOUNT, Sites.PASSWORD);
        // Result code 1 is the value Tab1Fragment waits for before loading courses.
        assertEquals(1, shadowOf(login).getResultCode());
        // The account is saved under "username" in the app's private "qinglihelper" preferences.
        assertEquals(Sites.ACCOUNT, login.getSharedPreferences("qinglihelper", Context.MODE_PRIVATE)
                .getString("username", ""));
    }

    @Test
    public void classTimetableLoginGoesOnToCheckClass() throws Exception {
        // Forces the logged-out branch of Tab3Fragment, which adds the "classKB" sign.
        MyHttpClient.setLogin(false);
        Intent intent = Sites.open(R.id.class_kb);
        assertEquals("classKB", intent.getStringExtra("SIGN"));
        LoginActivity login = Sites.login(intent, Sites.ACCOUNT, Sites.PASSWORD);
        // After success, the sign makes LoginActivity go on to CheckClassActivity.
        assertEquals(CheckClassActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
