package com.lorratix.app.exam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.utils.CacheUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the exam tests: sign a user in, store graded answers, read the screen. */
final class ExamSetup {

    static final String XINGCE = "201607301639232601224301";

    private ExamSetup() {
    }

    static Context context() {
        return MyApplication.getContext();
    }

    /** Signs user 1001 in on the server and in the app's cache. */
    static void signIn(StubServer server) {
        for (JsonElement user : server.data.getAsJsonArray("users")) {
            JsonObject object = user.getAsJsonObject();
            if (object.get("userId").getAsString().equals("1001")) {
                object.addProperty("token", "token-1001");
                CacheUtils.putString(context(), "User_Name", object.get("userName").getAsString());
            }
        }
        CacheUtils.putString(context(), "User_Id", "1001");
        CacheUtils.putString(context(), "Token", "token-1001");
        CacheUtils.putBoolean(context(), "Login_State", true);
        CacheUtils.putBoolean(context(), "Teacher_State", false);
    }

    /** A graded answer of user 1001, as the server stores one. */
    static void answered(StubServer server, String subjectId, String choseItem, boolean right) {
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", "1001");
        answer.addProperty("subjectId", subjectId);
        answer.addProperty("choseItem", choseItem);
        answer.addProperty("costTime", 5);
        answer.addProperty("right", right);
        server.data.getAsJsonArray("subjectAnswers").add(answer);
    }

    /** The texts of the shown text views under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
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

    /** Runs the main looper for the time given (timers, delayed pages, layout passes). */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks, then returns the intent of the screen that the click started. */
    static Intent startedBy(Activity activity, Runnable click) {
        click.run();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
