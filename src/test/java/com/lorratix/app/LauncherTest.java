package com.lorratix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.lorratix.app.activity.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, as a phone does it: the manifest's launcher activity opens with the stub
 * server behind it and, with nobody signed in, hands on to the login screen, where a seeded user
 * logs in. Prints the texts on screen and writes target/screen-login.png, target/screen-main.png
 * and target/screen-mine.png (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void start() throws Exception {
        Intent launch = MyApplication.getContext().getPackageManager()
                .getLaunchIntentForPackage(MyApplication.getContext().getPackageName());
        Activity start = open(launch);
        Activity login = open(shadowOf(start).getNextStartedActivity());
        assertTrue(start.isFinishing());
        assertTrue(show(login, "login").contains("登录"));
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
        login.findViewById(R.id.tv_login_login).performClick();
        StubServerRule.await(login::isFinishing);
        Activity activity = open(shadowOf(login).getNextStartedActivity());
        StubServerRule.settle();
        List<String> texts = show(activity, "main");
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("学习", "考试", "问答", "发现", "我的")));

        activity.findViewById(R.id.tv_main_mine).performClick();
        StubServerRule.settle();
        assertTrue(activity.findViewById(R.id.tv_main_mine).isSelected());
        assertTrue(activity.findViewById(R.id.rl_mine_setting).isShown());
        show(activity, "mine");
    }

    /** Starts the screen that the intent names, as the system does. */
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static List<String> show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = Screen.texts(root);
        System.out.println("Screen " + name + ": " + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return texts;
    }
}
