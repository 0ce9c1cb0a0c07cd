package com.lorratix.app.v2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.utils.CacheUtils;

import org.brisarex.android.util.MD5Util;
import org.junit.Rule;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the V2 tests share: the stub server, a signed-in V2 user, the network type.
 */
public abstract class V2Base {

    @Rule
    public StubServerRule stub = new StubServerRule();

    static Context context() {
        return MyApplication.getContext();
    }

    /** The server's record of an account (the accounts V1 and V2 share), by phone. */
    JsonObject account(String phone) {
        for (JsonElement user : stub.server.data.getAsJsonArray("v1Users")) {
            if (user.getAsJsonObject().get("uid").getAsString().equals(phone)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** Signed in as V2 keeps it: Login_State, User_Name (the phone), Key_Token (MD5 of the token). */
    void signIn(String phone) {
        account(phone).addProperty("token", "token-" + phone);
        CacheUtils.putBoolean(context(), "Login_State", true);
        CacheUtils.putString(context(), "User_Name", phone);
        CacheUtils.putString(context(), "Key_Token", MD5Util.md5("token-" + phone));
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
