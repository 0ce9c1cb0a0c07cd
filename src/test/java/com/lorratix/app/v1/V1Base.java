package com.lorratix.app.v1;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.session.UserSession;

import org.brisarex.android.util.MD5Util;
import org.junit.Rule;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the V1 tests share: the stub server and the V1 session.
 */
public abstract class V1Base {

    @Rule
    public StubServerRule stub = new StubServerRule();

    static UserSession session() {
        return new UserSession(MyApplication.getContext());
    }

    /** The server's record of a V1 account. */
    JsonObject account(String uid) {
        for (JsonElement user : stub.server.data.getAsJsonArray("v1Users")) {
            if (user.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account is logged in, as a login leaves the session: token, keytoken = MD5(token). */
    UserSession signIn(String uid) {
        String token = "token-" + uid;
        account(uid).addProperty("token", token);
        UserSession session = session();
        session.setLoginStatus(true);
        session.setAutoLogin(true);
        session.setUsername(uid);
        session.setToken(token);
        session.setKeyToken(MD5Util.md5(token));
        return session;
    }

    /** The SMS code the server last sent to the phone. */
    String smsCode(String phone) {
        JsonElement code = stub.server.data.getAsJsonObject("v1Sms").get(phone);
        return code == null ? null : code.getAsString();
    }

    /** Lets the main thread run what is due within a second (dialog buttons, drawer slides). */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The popup window last shown (pickers, share). */
    static android.widget.PopupWindow popup() {
        return shadowOf((android.app.Application) MyApplication.getContext()).getLatestPopupWindow();
    }

    static Class<?> next(Activity activity) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : classOf(intent);
    }

    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
