package com.lorratix.app.exam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorratix.app.activity.MyApplication;

import java.time.Duration;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the exam tests: store graded answers, run the looper, read a view. */
final class ExamSetup {

    static final String XINGCE = "201607301639232601224301";

    private ExamSetup() {
    }

    static Context context() {
        return MyApplication.getContext();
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
