package com.lorratix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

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

/**
 * The program's start, as a phone does it: the manifest's launcher activity opens with the stub
 * server behind it. Prints the texts on screen and writes target/screen-main.png and
 * target/screen-mine.png (the README's start command runs this class).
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
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        StubServerRule.settle();
        List<String> texts = show(activity, "main");
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("学习", "考试", "问答", "发现", "我的")));

        activity.findViewById(R.id.tv_main_mine).performClick();
        StubServerRule.settle();
        assertTrue(activity.findViewById(R.id.tv_main_mine).isSelected());
        assertTrue(activity.findViewById(R.id.rl_mine_setting).isShown());
        show(activity, "mine");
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
