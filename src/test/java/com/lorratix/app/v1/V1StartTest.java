/*
 * Walks the entry screens: splash, what's new, home, login, register, password reset, the course
 * list with its drawer and settings, and the web, Weibo and update pages. Each screen is built by
 * Robolectric with the stub server behind it. Tests seed the server data or the session before
 * building a screen, await its replies, then check the next started activity, toasts, the session
 * and the server's records through account() and smsCode(). Dialog results and the drawer slide
 * only appear after the main looper is advanced, either by idle or by the frame loop. clickText
 * presses rows found by their text.
 */
package com.lorratix.app.v1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;

import com.lorratix.app.R;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.CourseListActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.UpdateActivity;
import com.lorratix.app.activity.WebViewActivity;
import com.lorratix.app.activity.WeiboLoginActivity;
import com.lorratix.app.activity.course.ChooseTestActivity;
import com.lorratix.app.activity.login.HomeActivity;
import com.lorratix.app.activity.login.LoginActivity;
import com.lorratix.app.activity.login.ResetActivity;
import com.lorratix.app.activity.login.RgsActivity;
import com.lorratix.app.activity.login.WelcomeActivity;
import com.lorratix.app.activity.login.WhatsNewActivity;
import com.lorratix.app.db.LocalDbUtil;
import com.lorratix.app.session.UserSession;

import org.brisarex.android.util.MD5Util;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorratix.app.Screen.texts;
import static com.lorratix.app.Screen.toast;

/**
 * The V1 start jobs: the V1 splash, home, login/register/reset screens and the course-list host,
 * each started as its own code starts it, with the stub server behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class V1StartTest extends V1Base {

    @Test
    public void splashOffersUpdateThenWhatsNewThenHome() throws Exception {
        // With the default server data, the splash shows an update dialog whose message is the
        // server's release note.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新增课程筛选，修复已知问题", shadowOf(dialog).getMessage().toString());
        // The negative button declines the update. idle() lets the dialog's handler run, and that
        // handler is what starts the what's-new screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(WhatsNewActivity.class, next(welcome));

        // Robolectric does not start the next activity by itself, so the what's-new screen is
        // built directly.
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        click(whatsNew, R.id.whats_new_start);
        assertEquals(HomeActivity.class, next(whatsNew));
    }

    @Test
    public void splashForcesUpdateBelowTheForcedVersion() throws Exception {
        // Raises the forced floor to 2, which this build is expected to fall under, so the update
        // becomes mandatory.
        stub.server.data.getAsJsonObject("v1Version").addProperty("forceBelow", 2);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update dialog can't be cancelled. Declining it finishes the splash without
        // starting anything.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(welcome.isFinishing());
        assertEquals(null, next(welcome));
    }

    @Test
    public void splashLogsInAutomatically() throws Exception {
        // Seeds the server and session so the splash goes straight to auto-login: the server
        // version and the stored previous version are both 1, first open is cleared, and
        // auto-login holds the user name and the password's MD5.
        stub.server.data.getAsJsonObject("v1Version").addProperty("versionCode", 1);
        UserSession session = session();
        session.setFirstOpen(false);
        session.setPreVersionCode(1);
        session.setAutoLogin(true);
        session.setUsername("13800000001");
        session.setPassword(MD5Util.md5("123456"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        StubServerRule.await(welcome::isFinishing);
        assertEquals(CourseListActivity.class, next(welcome));
        // After the automatic login the key token is the MD5 of the token the server now holds for
        // the account, the same rule signIn copies.
        assertEquals(MD5Util.md5(account("13800000001").get("token").getAsString()), session.getKeyToken());
    }

    @Test
    public void homeLeadsToGuestChoiceRegisterAndLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.account_btn);
        assertEquals(ChooseTestActivity.class, classOf(shadowOf(home).getNextStartedActivity()));
        // The guest button writes the guest key before leaving, so the choice screen runs as a
        // guest.
        assertEquals("0_" + session().getUserId(), session().getKeyToken());
        click(home, R.id.register_btn);
        assertEquals(RgsActivity.class, classOf(shadowOf(home).getNextStartedActivity()));
        click(home, R.id.login_link);
        assertEquals(LoginActivity.class, classOf(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void loginFromTheCourseListMovesTheGuestsCourses() throws Exception {
        UserSession session = session();
        // Rows under the guest key in tf_bskchoicelist are the courses picked before logging in.
        String guestKey = "0_" + session.getUserId();
        session.setKeyToken(guestKey);
        Map<String, Object> row = new HashMap<>();
        row.put("lessonid", "105");
        row.put("lessonname", "公共基础知识");
        Map<String, Object> key = new HashMap<>();
        key.put("keytoken", guestKey);
        // The last argument adds key columns to each inserted row, so lesson 105 is stored under
        // the guest keytoken.
        LocalDbUtil.insertList(MyApplication.getContext(), "tf_bskchoicelist", Collections.singletonList(row), key);

        Intent intent = new Intent(MyApplication.getContext(), LoginActivity.class).putExtra("from", "intent_from_home");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.phone_input, "13800000001");
        // A wrong password first: the screen shows a toast and stays open. The same activity is
        // then reused for the right password.
        type(login, R.id.password_input, "000000");
        click(login, R.id.login_btn);
        StubServerRule.await(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());

        type(login, R.id.password_input, "123456");
        click(login, R.id.login_btn);
        // Waits for both the finish and a non-empty QR code URL, so the assertion at the end does
        // not race that value being set.
        StubServerRule.await(() -> login.isFinishing() && !"".equals(session.getQrCodeUrl()));
        assertTrue(login.isFinishing());
        String userKey = MD5Util.md5(account("13800000001").get("token").getAsString());
        assertEquals(userKey, session.getKeyToken());
        // Logging in moved the guest's lesson 105 into the account's choices on the server.
        assertTrue(account("13800000001").getAsJsonArray("choices").toString().contains("\"105\""));
        List rows = LocalDbUtil.query(MyApplication.getContext(), "tf_bskchoicelist", new String[]{"lessonid"},
                "keytoken=?", new String[]{userKey}, null);
        // The local row was moved to the new key: exactly one row now sits under the user's
        // keytoken.
        assertEquals(1, rows.size());
        assertTrue(session.getQrCodeUrl().endsWith("api/static/upload/qrcode_13800000001.png"));
    }

    @Test
    public void registerWithSmsCodeThenChooseTests() throws Exception {
        RgsActivity rgs = Robolectric.buildActivity(RgsActivity.class).setup().get();
        type(rgs, R.id.phone_text, "13900000009");
        // Requests a code; the stub server keeps the last code per phone, which smsCode reads.
        click(rgs, R.id.get_code_text);
        StubServerRule.await(() -> smsCode("13900000009") != null);
        assertFalse(rgs.findViewById(R.id.get_code_text).isEnabled());
        type(rgs, R.id.password_text, "abc123");
        type(rgs, R.id.code_text, "000");
        click(rgs, R.id.new_register_button);
        // The wrong code "000" is rejected at once, with no await, and the toast is read
        // immediately.
        assertEquals(rgs.getString(R.string.code_not_correctly), toast());

        String code = smsCode("13900000009");
        StubServerRule.settle();
        type(rgs, R.id.code_text, code);
        click(rgs, R.id.new_register_button);
        StubServerRule.await(rgs::isFinishing);
        assertEquals(ChooseTestActivity.class, next(rgs));
        // The server stores the password with MD5 applied twice to the plain text.
        assertEquals(MD5Util.md5(MD5Util.md5("abc123")), account("13900000009").get("pwd").getAsString());
        assertTrue(session().isLoginStatue());
    }

    @Test
    public void resetPasswordWithSmsCodeThenCourseList() throws Exception {
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        type(reset, R.id.phone_input, "13800000002");
        click(reset, R.id.get_verifycode);
        assertFalse(reset.isFinishing());
        StubServerRule.await(() -> smsCode("13800000002") != null);
        StubServerRule.settle();
        type(reset, R.id.code_input, smsCode("13800000002"));
        type(reset, R.id.password_input, "newpass1");
        click(reset, R.id.submit_btn);
        StubServerRule.await(reset::isFinishing);
        // The last toast is the assertion message, so a failure shows why the screen went
        // elsewhere.
        assertEquals(toast(), CourseListActivity.class, next(reset));
        assertEquals(MD5Util.md5(MD5Util.md5("newpass1")), account("13800000002").get("pwd").getAsString());
    }

    @Test
    public void courseListShowsDeletesAndLogsOut() throws Exception {
        signIn("13800000001");
        CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class).setup().get();
        // The list is filled from the signed-in account's choices on the server, so this waits for
        // a lesson name to appear.
        StubServerRule.await(() -> texts(list.findViewById(R.id.listView)).contains("教育学精讲"));
        assertEquals("教师资格", ((android.widget.TextView) list.findViewById(R.id.label_title)).getText().toString());
        assertTrue(texts(list.findViewById(R.id.type_list_container)).contains("教师资格"));

        click(list, R.id.btn_back);
        DrawerLayout drawer = list.findViewById(R.id.course_list_drawer);
        // Thirty 50 ms steps give 1.5 s of simulated time. computeScroll is called on each step to
        // advance the drawer's slide.
        for (int i = 0; i < 30; i++) { // the drawer slides open as frames pass
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // clickText presses every row whose text matches Delete. Afterwards the empty image shows
        // and the account's choices on the server are empty.
        clickText(list.findViewById(R.id.listView), list.getString(R.string.delete));
        StubServerRule.await(() -> list.findViewById(R.id.empty_img_view).getVisibility() == View.VISIBLE);
        assertEquals("[]", account("13800000001").getAsJsonArray("choices").toString());

        // The logout button sits in the settings fragment hosted in the drawer, so it is found
        // through the fragment manager.
        list.getSupportFragmentManager().findFragmentById(R.id.course_list_setting).getView()
                .findViewById(R.id.logout_button).performClick();
        // Logout asks for confirmation first. Only the positive button, run by idle(), logs out
        // and opens home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(HomeActivity.class, next(list));
        assertFalse(session().isLoginStatue());
        // After logout the session falls back to a guest key.
        assertTrue(session().getKeyToken().startsWith("0_"));
    }

    @Test
    public void webWeiboAndUpdateScreensOpen() {
        // The page URL points at the stub server, so the web view's last loaded URL can be
        // compared exactly.
        Intent page = new Intent(MyApplication.getContext(), WebViewActivity.class)
                .putExtra("title", "用户协议").putExtra("url", stub.server.base() + "/agreement.htm");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("用户协议", ((android.widget.TextView) web.findViewById(R.id.label_title)).getText().toString());
        assertEquals(stub.server.base() + "/agreement.htm", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        WeiboLoginActivity weibo = Robolectric.buildActivity(WeiboLoginActivity.class).setup().get();
        // The Weibo screen loads the OAuth authorize page as soon as it starts.
        assertTrue(shadowOf((WebView) weibo.findViewById(R.id.auth_webview)).getLastLoadedUrl()
                .startsWith("https://api.weibo.com/oauth2/authorize"));

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        click(update, R.id.update_btn);
        // The update button opens a market URI for the app's own package.
        assertEquals("market://details?id=com.lorratix.app",
                shadowOf(update).getNextStartedActivity().getData().toString());
    }

    /**
     * Depth-first search over the view tree that presses every TextView whose whole text matches,
     * not only the first one found.
     */
    private static void clickText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
