/*
 * Tests four small screens against the stub server. Add lesson: tapping an exam type starts
 * MainActivity with typeId 5, sets Add_State and closes the screen. Reset password: a wrong code
 * is refused and the dialog stays open, the code the stub stored is accepted and the dialog
 * closes, then the V1 LoginActivity signs in with the new password. Chat: one message is parsed
 * with the app's Gson and rendered through MessageListAdapter to check the emoji image span.
 */
package com.lorratix.app.v2;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorratix.app.R;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.AddLessonActivity;
import com.lorratix.app.activity.MainActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.login.LoginActivity;
import com.lorratix.app.adapter.MessageListAdapter;
import com.lorratix.app.bean.LiveMessage;
import com.lorratix.app.dialog.ResetDialogFragment;
import com.lorratix.app.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorratix.app.Screen.toast;

/**
 * Add lesson (job 5), the V2 reset password dialog, then a V1 login with the new password (job 6), and the live chat rows' emoji images
 * from the assets (job 3).
 */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest extends V2Base {

    @Test
    public void addLessonPicksAnExamType() {
        AddLessonActivity add = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        add.findViewById(R.id.tv_addLesson_lesson3).performClick();
        Intent main = shadowOf(add).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("5", main.getStringExtra("typeId"));
        assertTrue(CacheUtils.getBoolean(context(), "Add_State", false));
        assertTrue(add.isFinishing());
    }

    /**
     * The fields are TextInputLayouts, so the text goes into the EditText each one wraps.
     */
    private static void type(View root, int layout, String text) {
        ((TextInputLayout) root.findViewById(layout)).getEditText().setText(text);
    }

    @Test
    public void resetPasswordWithTheSmsCode() throws Exception {
        // Nothing starts this dialog; any AppCompat screen can hold it.
        AddLessonActivity host = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        DialogFragment reset = new ResetDialogFragment();
        reset.show(host.getSupportFragmentManager(), null);
        // show commits the fragment asynchronously, so its view does not exist right after the
        // call.
        StubServerRule.await(() -> reset.getView() != null);
        View root = reset.getView();
        type(root, R.id.til_reset_account, "13800000001");
        root.findViewById(R.id.tv_reset_sendCode).performClick();
        // The stub keeps the codes it sends in its data, keyed by phone number; this object is
        // read live, so the await sees the new entry.
        JsonObject codes = stub.server.data.getAsJsonObject("verifyCodes");
        StubServerRule.await(() -> codes.has("13800000001"));
        // 111111 is expected to differ from the code the stub generated, and the test relies on
        // that to get the refusal.
        type(root, R.id.til_reset_code, "111111");
        type(root, R.id.til_reset_password, "abc123");
        root.findViewById(R.id.cpb_reset).performClick();
        StubServerRule.await(() -> "验证码错误".equals(toast()));
        assertEquals("验证码错误", toast());
        assertTrue(reset.isAdded());

        // The real code is taken straight from the stub's stored data.
        type(root, R.id.til_reset_code, codes.get("13800000001").getAsString());
        root.findViewById(R.id.cpb_reset).performClick();
        StubServerRule.await(() -> !reset.isAdded());
        assertEquals("密码已重置", toast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_input)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_input)).setText("abc123");
        login.findViewById(R.id.login_btn).performClick();
        StubServerRule.await(login::isFinishing);
        // The toast is passed as the assertion message, so a failed login shows the server's
        // reason.
        assertTrue(toast(), login.isFinishing());
    }

    @Test
    public void chatRowsShowEmojiImages() {
        // The message has one emoji token, [em_12], between two characters.
        List<LiveMessage.LiveMessageInfo> messages = MyApplication.gson.fromJson(
                "[{\"content\":\"好[em_12]课\",\"nickname\":\"小林\",\"username\":\"13800000009\",\"creattime\":\"2024-03-01 20:15:30\"}]",
                new TypeToken<List<LiveMessage.LiveMessageInfo>>() {}.getType());
        ListView list = new ListView(context());
        View row = new MessageListAdapter(context(), messages).getView(0, null, list);
        // The name label is the nickname followed by the time part of creattime in brackets, with
        // a full-width closing bracket.
        assertEquals("小林(20:15:30）", ((TextView) row.findViewById(R.id.tv_chat_userName)).getText().toString());
        Spanned message = (Spanned) ((TextView) row.findViewById(R.id.tv_chat_message)).getText();
        ImageSpan[] images = message.getSpans(0, message.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // The token is replaced by a single image span that starts at index 1, right after the
        // first character.
        assertEquals(1, message.getSpanStart(images[0]));
        // A positive intrinsic width shows that a drawable was actually loaded from the assets.
        assertTrue(images[0].getDrawable().getIntrinsicWidth() > 0);
        // tv_chat_message2 must not be shown for this message.
        assertFalse(row.findViewById(R.id.tv_chat_message2).isShown());
    }
}
