package com.lorratix.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.utils.CacheUtils;
import com.squareup.otto.Bus;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** Reading the screen and signing a stored user in, for the tests of the main program. */
public final class Screen {

    private Screen() {
    }

    /** The texts of the visible text views under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The texts of the activity's screen. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown text view under root whose text is exactly text, or null. */
    public static TextView find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Stores userId's keys as a login does, with a token the server takes as the latest one. */
    public static void signIn(StubServer server, String userId) {
        server.data.getAsJsonArray("users").forEach(user -> {
            if (user.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                user.getAsJsonObject().addProperty("token", "token-" + userId);
                CacheUtils.putString(MyApplication.getContext(), "User_Name", user.getAsJsonObject().get("userName").getAsString());
            }
        });
        CacheUtils.putString(MyApplication.getContext(), "User_Id", userId);
        CacheUtils.putString(MyApplication.getContext(), "Token", "token-" + userId);
        CacheUtils.putBoolean(MyApplication.getContext(), "Login_State", true);
    }

    /** The text of the latest toast (CustomToast shows it in its own view). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null && toast.getView().findViewById(R.id.tv_toast_text) != null) {
            return ((TextView) toast.getView().findViewById(R.id.tv_toast_text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Drops the subscribers earlier tests left on an app-wide bus. */
    public static void clear(Bus bus) throws Exception {
        for (String name : new String[]{"handlersByType", "producersByType"}) {
            Field field = Bus.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(bus)).clear();
        }
    }

    /** The ancestor of view (or view itself) with the id, or null. */
    public static View up(View view, int id) {
        while (view != null && view.getId() != id) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }
}
