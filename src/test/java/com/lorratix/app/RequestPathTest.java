/*
 * Sends login requests through HttpHelper's task builder to the stub server and records each
 * callback's outcome in one list. Each login call waits until that list has grown, so calls run
 * one after another and results keep their order. The second test logs in first, then stores an
 * older token for the same user, so the messages request NotifyActivity sends carries a token the
 * server no longer takes as current.
 */
package com.lorratix.app;

import android.content.Intent;

import com.lorratix.app.activity.LoginActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.NotifyActivity;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.bean.User;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The baselib request path (HttpHelper -> RequestTask -> HttpUtils) against the stub server, at the
 * app's own url: code "200" reaches onSuccess with the parsed bean, another code onFail, no reply
 * onNetError; code 100 (signed in elsewhere) sends the user to LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {

    /**
     * Each test gets its own stub server, with api.base pointing at it, and the property is
     * cleared afterwards.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Outcomes in arrival order: a nickname on success, "code message" on failure, "net error"
     * with no reply; the first test compares its toString.
     */
    private final List<Object> results = new ArrayList<>();

    private void login(String password) throws Exception {
        // Counted before the request, so the wait below ends when this call has answered,
        // whichever callback answers.
        int answered = results.size();
        Map<String, String> params = new HashMap<>();
        params.put("username", "13800000001");
        params.put("password", password);
        HttpHelper.<User>newTaskBuilder(MyApplication.getContext())
                .url("https://api.example/api/user/login").params(params).clazz(User.class).method(HttpMethod.POST)
                .callback(new RequestCallBack<User>() {
                    @Override
                    public void onSuccess(User user) {
                        // A successful reply is parsed into User and read down to
                        // result.userInfo.nickName.
                        results.add(user.result.userInfo.nickName);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        results.add(errorCode + " " + msg);
                    }

                    @Override
                    public void onNetError() {
                        results.add("net error");
                    }
                }).build().execute();
        // await keeps pumping the main looper until a callback has added an entry, for up to 2000
        // rounds.
        StubServerRule.await(() -> results.size() > answered);
    }

    @Test
    public void successFailAndNetError() throws Exception {
        login("123456");
        login("wrong");
        // Overrides the rule's api.base with a local port expected to refuse connections, so the
        // third login should get no reply and reach onNetError.
        System.setProperty("api.base", "http://127.0.0.1:1");
        login("123456");
        assertEquals("[小林, 300 密码错误, net error]", results.toString());
    }

    @Test
    public void code100OpensLogin() throws Exception {
        // This login makes the stub server hold a fresh token for user 1001, so the older token
        // stored next no longer matches it.
        login("123456");
        CacheUtils.putString(MyApplication.getContext(), "User_Id", "1001");
        CacheUtils.putString(MyApplication.getContext(), "Token", "an-older-token");
        CacheUtils.putBoolean(MyApplication.getContext(), "Login_State", true);
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        StubServerRule.await(notify::isFinishing);
        Intent next = shadowOf(notify).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes this pass only if Login_State was actually stored as false.
        assertFalse(CacheUtils.getBoolean(MyApplication.getContext(), "Login_State", true));
    }
}
