/*
 * Robolectric tests drive the sign-in screens against a stub server whose JSON data (the "users"
 * array and the "verifyCodes" object) the tests read and change directly. The static helpers read
 * login state stored through CacheUtils, type into fields, find server users by a key, wait for a
 * started activity and read the code the server stored for a phone. Each test builds an activity,
 * clicks, waits with StubServerRule.await, then checks the next started activity, the cached keys
 * and the server data. The exam tests call the package-visible helpers as well.
 */
package com.lorratix.app.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorratix.app.R;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.LoginActivity;
import com.lorratix.app.activity.MainActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.ShareLoginActivity;
import com.lorratix.app.activity.WebActivity;
import com.lorratix.app.bean.User;
import com.lorratix.app.utils.CacheUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorratix.app.Screen.toast;

/**
 * The sign-in screens: phone login, third-party login (the sign-in stand-in cancels), binding a
 * phone, register and forgot password, each with the stub server behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * JUnit applies this rule around each test; stub.server is the server whose data the
     * assertions read and change.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Uses null as the default, so a key that was never stored reads as null and fails any
     * equality check against a real value.
     */
    static String cached(String key) {
        return CacheUtils.getString(MyApplication.getContext(), key, null);
    }

    /**
     * Defaults to false, so an unset Login_State and one stored as false look the same to
     * assertFalse.
     */
    static boolean flag(String key) {
        return CacheUtils.getBoolean(MyApplication.getContext(), key, false);
    }

    /**
     * Casts without a check; an id that is not an EditText throws ClassCastException.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Matches on userName, which holds the phone number, e.g. "13800000001" finds the first test
     * user.
     */
    static JsonObject user(StubServer server, String userName) {
        return user(server, "userName", userName);
    }

    /**
     * Linear scan that returns the first user holding the key with a string-equal value, or null
     * when none match; callers rely on null to mean "not registered".
     */
    static JsonObject user(StubServer server, String key, String value) {
        for (JsonElement user : server.data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().has(key) && user.getAsJsonObject().get(key).getAsString().equals(value)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** Waits for the screen to open another; returns that one's class name. */
    static String opened(Activity activity) throws Exception {
        // Peeking does not consume the intent, so the condition can be polled repeatedly; the get
        // call then consumes it, and a later call sees the next started activity.
        StubServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps "send code" and returns the code the server keeps for the phone (there is no SMS). */
    static String sendCode(StubServer server, TextView send, String phone) throws Exception {
        send.performClick();
        // Waits for both the stored code and the toast, so the countdown check below runs only
        // after the request has been answered.
        StubServerRule.await(() -> server.data.getAsJsonObject("verifyCodes").has(phone) && "验证码已发送".equals(toast()));
        // After a successful send the button shows a seconds countdown and stays disabled until it
        // ends.
        assertTrue(send.getText().toString(), send.getText().toString().endsWith("秒"));
        assertFalse(send.isEnabled());
        return server.data.getAsJsonObject("verifyCodes").get(phone).getAsString();
    }

    /**
     * Builds a fresh LoginActivity on every call and returns without waiting; each caller decides
     * what to wait for.
     */
    private LoginActivity login(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pwd, password);
        login.findViewById(R.id.tv_login_login).performClick();
        return login;
    }

    @Test
    public void phoneLoginStoresKeysAndOpensMain() throws Exception {
        LoginActivity login = login("13800000001", "123456");
        assertEquals(MainActivity.class.getName(), opened(login));
        assertTrue(login.isFinishing());
        assertTrue(flag("Login_State"));
        // These expected values come from the stub server's record for the first user, and the
        // token must equal the one stored there.
        assertEquals("1001", cached("User_Id"));
        assertEquals(user(stub.server, "13800000001").get("token").getAsString(), cached("Token"));
        assertEquals("小林", cached("Nick_Name"));
        assertEquals("3", cached("C"));
        assertFalse(flag("Teacher_State"));

        // A second login in the same test overwrites the cached keys, so Teacher_State flips to
        // true for this account.
        LoginActivity teacher = login("13800000002", "654321");
        assertEquals(MainActivity.class.getName(), opened(teacher));
        assertTrue(flag("Teacher_State"));
    }

    @Test
    public void loginChecksFieldsAndShowsTheServersRefusal() throws Exception {
        // Ten digits fail the local phone check before any request goes out.
        LoginActivity login = login("1380000000", "123456");
        assertEquals("请输入正确的手机号码！", ((EditText) login.findViewById(R.id.et_login_phone)).getError().toString());
        // A password made of one space counts as empty.
        login = login("13800000001", " ");
        assertEquals("密码不能为空！", ((EditText) login.findViewById(R.id.et_login_pwd)).getError().toString());
        // Runs all posted main-thread tasks, so a request started by mistake would have opened a
        // screen by now.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).peekNextStartedActivity());

        login = login("13800000001", "wrong");
        TextView button = login.findViewById(R.id.tv_login_login);
        // The login button is re-enabled once the answer arrives, which is the signal that the
        // refusal has been handled.
        StubServerRule.await(button::isEnabled);
        assertEquals("密码错误", toast());
        assertEquals("登录", button.getText().toString());
        assertFalse(flag("Login_State"));
    }

    @Test
    public void thirdPartyLoginWithoutPhoneOpensBinding() throws Exception {
        // Two rounds check that a repeated third-party login ends the same way; the count after
        // the loop pins the server's users at 4.
        for (int i = 0; i < 2; i++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.iv_login_qq).performClick();
            StubServerRule.await(login::isFinishing);
            Intent bind = shadowOf(login).getNextStartedActivity();
            assertEquals(ShareLoginActivity.class.getName(), bind.getComponent().getClassName());
            assertEquals("0", bind.getStringExtra("bindPhone"));
            // The userid extra must be the userId of the server user whose openId was passed
            // along.
            assertEquals(bind.getStringExtra("userid"), user(stub.server, "openId", bind.getStringExtra("openId")).get("userId").getAsString());
            assertFalse(CacheUtils.getBoolean(MyApplication.getContext(), "Login_State", false));
        }
        assertEquals(4, stub.server.data.getAsJsonArray("users").size());
    }

    /** ShareLoginActivity as LoginActivity opens it after tLogin for a user with no phone. */
    private ShareLoginActivity shareLogin() {
        // Recreates the state a third-party login leaves behind: user 1003 gets a token on the
        // server and the same id and token are cached, so the screen's requests authenticate; the
        // userInfo has an empty userName, meaning no phone. If user 1003 were missing,
        // user.addProperty would throw NullPointerException.
        JsonObject user = user(stub.server, "userId", "1003");
        user.addProperty("token", "qq-token");
        CacheUtils.putString(MyApplication.getContext(), "User_Id", "1003");
        CacheUtils.putString(MyApplication.getContext(), "Token", "qq-token");
        User.UserData.UserInfo info = MyApplication.gson.fromJson(
                "{\"result\":{\"userInfo\":{\"userId\":\"1003\",\"userName\":\"\",\"nickName\":\"QQ用户\"}}}", User.class).result.userInfo;
        Intent intent = new Intent(MyApplication.getContext(), ShareLoginActivity.class);
        intent.putExtra("bindPhone", "0");
        intent.putExtra("userid", "1003");
        intent.putExtra("openId", user.get("openId").getAsString());
        intent.putExtra("userInfo", info);
        return Robolectric.buildActivity(ShareLoginActivity.class, intent).setup().get();
    }

    @Test
    public void bindPhoneAfterThirdPartyLogin() throws Exception {
        ShareLoginActivity share = shareLogin();
        assertEquals("QQ用户", ((TextView) share.findViewById(R.id.tv_shareLogin_userName)).getText().toString());
        type(share, R.id.et_shareLogin_phone, "13900000003");
        String code = sendCode(stub.server, share.findViewById(R.id.tv_shareLogin_send), "13900000003");
        type(share, R.id.et_shareLogin_code, code);
        type(share, R.id.et_shareLogin_pwd, "bind99");
        share.findViewById(R.id.tv_shareLogin_commit).performClick();
        assertEquals(MainActivity.class.getName(), opened(share));
        assertTrue(flag("Login_State"));
        assertEquals("13900000003", cached("User_Name"));
        // Binding writes the chosen password to the server user now found by the bound phone.
        assertEquals("bind99", user(stub.server, "13900000003").get("password").getAsString());

        ShareLoginActivity skip = shareLogin();
        // Clearing the flag first means the assertion below proves that the back press itself
        // logged the user in.
        CacheUtils.putBoolean(MyApplication.getContext(), "Login_State", false);
        skip.onBackPressed();
        assertEquals(MainActivity.class.getName(), opened(skip));
        assertTrue(flag("Login_State"));
    }

    /**
     * Clicks the opener, waits until any fragment is attached and takes the first one; the
     * unchecked cast fails only where the caller uses the result, and the method assumes the
     * dialog is the first fragment.
     */
    private static <T extends DialogFragment> T dialog(AppCompatActivity activity, int opener) throws Exception {
        activity.findViewById(opener).performClick();
        StubServerRule.await(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        @SuppressWarnings("unchecked")
        T dialog = (T) activity.getSupportFragmentManager().getFragments().get(0);
        return dialog;
    }

    @Test
    public void registerThenLoggedIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DialogFragment regist = dialog(login, R.id.tv_login_regist);
        android.view.View view = regist.getView();
        ((EditText) view.findViewById(R.id.et_regist_phone)).setText("13900000004");
        String code = sendCode(stub.server, view.findViewById(R.id.tv_regist_send), "13900000004");
        ((EditText) view.findViewById(R.id.et_resit_pwd)).setText("new123");
        view.findViewById(R.id.tv_regist_regist).performClick();
        // An empty code is rejected locally with a field error, before any request.
        assertEquals("验证码不能为空！", ((EditText) view.findViewById(R.id.et_regist_code)).getError().toString());
        ((EditText) view.findViewById(R.id.et_regist_code)).setText("000000".equals(code) ? "111111" : "000000");
        view.findViewById(R.id.tv_regist_regist).performClick();
        StubServerRule.await(() -> "验证码错误".equals(toast()));
        assertEquals("验证码错误", toast());
        // A refused registration must not create a server user.
        assertNull(user(stub.server, "13900000004"));

        ((EditText) view.findViewById(R.id.et_regist_code)).setText(code);
        view.findViewById(R.id.tv_regist_regist).performClick();
        assertEquals(MainActivity.class.getName(), opened(login));
        assertTrue(flag("Login_State"));
        assertEquals("13900000004", cached("User_Name"));
        assertEquals(user(stub.server, "13900000004").get("userId").getAsString(), cached("User_Id"));

        // The service link opens WebActivity; building it from that intent checks its title and
        // that the page is loaded from the stub server's base URL.
        view.findViewById(R.id.tv_regist_service).performClick();
        Intent agreement = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, agreement).setup().get();
        assertEquals("用户服务协议", ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
        assertEquals(stub.server.base() + "/api/static/upload/agreement.htm", shadowOf((WebView) web.findViewById(R.id.wb_web)).getLastLoadedUrl());
    }

    @Test
    public void sheetClosedBeforeTheAnswerLogsNobodyIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DialogFragment regist = dialog(login, R.id.tv_login_regist);
        android.view.View view = regist.getView();
        ((EditText) view.findViewById(R.id.et_regist_phone)).setText("13900000005");
        String code = sendCode(stub.server, view.findViewById(R.id.tv_regist_send), "13900000005");
        ((EditText) view.findViewById(R.id.et_resit_pwd)).setText("new123");
        ((EditText) view.findViewById(R.id.et_regist_code)).setText(code);
        view.findViewById(R.id.tv_regist_regist).performClick();
        // Runs exactly one main-thread task so the request leaves, while the reply is not yet
        // handled when the sheet closes.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the request goes out
        view.findViewById(R.id.rl_regist_close).performClick();
        login.getSupportFragmentManager().executePendingTransactions();
        // Waits until the server has finished the registration and issued a token, so the reply
        // really arrives after the sheet is gone.
        StubServerRule.await(() -> user(stub.server, "13900000005") != null && user(stub.server, "13900000005").has("token"));
        StubServerRule.settle();
        // With the sheet closed, the late reply must neither set the login flag nor open a screen.
        assertFalse(flag("Login_State"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordResetsAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DialogFragment reset = dialog(login, R.id.tv_login_foundPWD);
        android.view.View view = reset.getView();
        TextInputLayout account = view.findViewById(R.id.til_reset_account);
        account.getEditText().setText("13800000001");
        String code = sendCode(stub.server, view.findViewById(R.id.tv_reset_sendCode), "13800000001");
        ((TextInputLayout) view.findViewById(R.id.til_reset_code)).getEditText().setText(code);
        ((TextInputLayout) view.findViewById(R.id.til_reset_password)).getEditText().setText("abc999");
        // cpb_reset is the submit control of the reset sheet.
        view.findViewById(R.id.cpb_reset).performClick();
        assertEquals(MainActivity.class.getName(), opened(login));
        assertEquals("abc999", user(stub.server, "13800000001").get("password").getAsString());
        assertEquals("1001", cached("User_Id"));
        assertTrue(flag("Login_State"));
    }
}
