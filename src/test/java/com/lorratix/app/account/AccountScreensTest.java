/*
 * Each test starts from the same signed-in state. signIn gives the stub server's user a token and
 * writes the matching cache keys, then opens MainActivity on its Me tab. fromMe taps a row there
 * and builds the activity named by the intent that tap started, extras included. Server effects
 * are read straight from the stub server's JSON data, and cache effects through helpers shared
 * with LoginScreensTest. Steps that wait on the network use StubServerRule.await; purely local
 * clicks only idle the main looper.
 */
package com.lorratix.app.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorratix.app.R;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.AboutActivity;
import com.lorratix.app.activity.AnswerInfoActivity;
import com.lorratix.app.activity.CommitActivity;
import com.lorratix.app.activity.LessonVideoActivity;
import com.lorratix.app.activity.LoginActivity;
import com.lorratix.app.activity.MainActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.NotifyActivity;
import com.lorratix.app.activity.SettingActivity;
import com.lorratix.app.activity.UserInfoActivity;
import com.lorratix.app.activity.WebActivity;
import com.lorratix.app.utils.CacheUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import ch.ielse.view.SwitchView;

import static com.lorratix.app.account.LoginScreensTest.cached;
import static com.lorratix.app.account.LoginScreensTest.flag;
import static com.lorratix.app.account.LoginScreensTest.sendCode;
import static com.lorratix.app.Screen.toast;
import static com.lorratix.app.account.LoginScreensTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in account screens, opened from the Me tab: settings (with change phone and change
 * password), profile and messages.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * A fresh server per test, so changes to its data (phone, password, feedback, message status)
     * never reach another test.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Rebuilt in signIn before every test; fromMe reads the intents it starts.
     */
    private MainActivity main;

    /** User 1001 signed in (the keys a login stores), MainActivity on its Me tab. */
    @Before
    public void signIn() throws Exception {
        // Gives the server the same token the cache receives below, so the token the screens send
        // matches the one the server holds for this user.
        user(stub.server, "13800000001").addProperty("token", "t1001");
        // The logout test later expects every one of these keys to read back null.
        String[][] keys = {{"User_Name", "13800000001"}, {"User_Id", "1001"}, {"Token", "t1001"}, {"C", "3"},
                {"Nick_Name", "小林"}, {"Head_Img", ""}, {"MY_LESSON_CACHE", "[]"}};
        for (String[] key : keys) {
            CacheUtils.putString(MyApplication.getContext(), key[0], key[1]);
        }
        CacheUtils.putBoolean(MyApplication.getContext(), "Login_State", true);
        CacheUtils.putBoolean(MyApplication.getContext(), "Teacher_State", true);
        // setup takes the activity through create, start and resume, so the Me tab's views exist
        // before the click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_mine).performClick();
        // Runs whatever the tab click posted before any test taps a Me row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the Me tab and starts the screen it opens, with that intent. */
    private <T extends Activity> T fromMe(int row, Class<T> screen) {
        // Robolectric only records the started intent on the shadow, so the screen has to be
        // fetched and built by hand.
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails early if the row opens a different screen than the caller asked for.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Presses the positive button of the latest AlertDialog, then runs what that press posted; a
     * dialog must already be showing.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsSwitchCacheVersionAboutAndLogout() throws Exception {
        // A file of 3 * 1024 = 3072 bytes in the cache directory gives the settings screen a known
        // size to show.
        File cache = new File(MyApplication.getContext().getCacheDir(), "img");
        try (FileOutputStream out = new FileOutputStream(cache)) {
            out.write(new byte[3 * 1024]);
        }
        SettingActivity setting = fromMe(R.id.rl_mine_setting, SettingActivity.class);
        SwitchView playState = setting.findViewById(R.id.sv_setting_playState);
        // The switch starts opened, and each toggle stores the opposite in 4G_State: closed stores
        // true, opened again stores false.
        assertTrue(playState.isOpened());
        playState.performClick();
        assertFalse(playState.isOpened());
        assertTrue(flag("4G_State"));
        playState.performClick();
        assertTrue(playState.isOpened());
        assertFalse(flag("4G_State"));

        TextView size = setting.findViewById(R.id.tv_setting_cache);
        // 3072 / 1024 = 3, shown with two decimals as 3.00K.
        assertEquals("3.00K", size.getText().toString());
        setting.findViewById(R.id.rl_setting_cache).performClick();
        // The cache is cleared only after the dialog is confirmed; then the size reads 0K and the
        // file no longer exists.
        confirm();
        assertEquals("0K", size.getText().toString());
        assertFalse(cache.exists());
        assertEquals("1.0", ((TextView) setting.findViewById(R.id.tv_settint_version)).getText().toString());

        setting.findViewById(R.id.rl_setting_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // Logout also asks for confirmation; after it LoginActivity is started, both the settings
        // screen and MainActivity finish, and every key signIn wrote is gone.
        setting.findViewById(R.id.tv_setting_loginOut).performClick();
        confirm();
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertTrue(main.isFinishing());
        for (String key : new String[]{"User_Name", "User_Id", "Token", "C", "Nick_Name", "Head_Img", "MY_LESSON_CACHE"}) {
            assertNull(key, cached(key));
        }
        assertFalse(flag("Login_State"));
        // Teacher_State is cleared as well, not just Login_State.
        assertFalse(flag("Teacher_State"));
    }

    /**
     * The reset form is a DialogFragment, so the wait watches the fragment manager until it is
     * added; the first fragment is taken to be that dialog.
     */
    private View resetDialog(SettingActivity setting, int row) throws Exception {
        setting.findViewById(row).performClick();
        StubServerRule.await(() -> !setting.getSupportFragmentManager().getFragments().isEmpty());
        return ((DialogFragment) setting.getSupportFragmentManager().getFragments().get(0)).getView();
    }

    /**
     * Each input sits in a TextInputLayout, so the EditText is taken from inside it.
     */
    private static EditText field(View dialog, int id) {
        return ((TextInputLayout) dialog.findViewById(id)).getEditText();
    }

    @Test
    public void changePasswordAndPhone() throws Exception {
        SettingActivity setting = fromMe(R.id.rl_mine_setting, SettingActivity.class);
        View phone = resetDialog(setting, R.id.rl_setting_changeAccount);
        // The change-phone form hides the password field; the change-password form shows the same
        // layout with it.
        assertEquals(View.GONE, phone.findViewById(R.id.til_reset_password).getVisibility());
        field(phone, R.id.til_reset_account).setText("13900000005");
        // A code the server never issued must be refused with a toast before anything changes.
        field(phone, R.id.til_reset_code).setText("123");
        phone.findViewById(R.id.cpb_reset).performClick();
        // The wait ends when the toast appears, or after its rounds run out; the assert then
        // reports the actual text.
        StubServerRule.await(() -> "验证码错误".equals(toast()));
        assertEquals("验证码错误", toast());
        // sendCode taps the send button and returns the code the stub server issued for that
        // number.
        String code = sendCode(stub.server, phone.findViewById(R.id.tv_reset_sendCode), "13900000005");
        field(phone, R.id.til_reset_code).setText(code);
        phone.findViewById(R.id.cpb_reset).performClick();
        StubServerRule.await(() -> "修改成功".equals(toast()));
        assertEquals("修改成功", toast());
        // The server now finds user 1001 under the new number, and the cached User_Name follows
        // it.
        assertEquals("1001", user(stub.server, "13900000005").get("userId").getAsString());
        assertEquals("13900000005", cached("User_Name"));

        View password = resetDialog(setting, R.id.rl_setting_changePwd);
        // The change-password form is prefilled with the number just set and cannot be edited.
        assertEquals("13900000005", field(password, R.id.til_reset_account).getText().toString());
        assertFalse(field(password, R.id.til_reset_account).isEnabled());
        code = sendCode(stub.server, password.findViewById(R.id.tv_reset_sendCode), "13900000005");
        field(password, R.id.til_reset_code).setText(code);
        field(password, R.id.til_reset_password).setText("pw7777");
        password.findViewById(R.id.cpb_reset).performClick();
        StubServerRule.await(() -> "密码已重置".equals(toast()));
        assertEquals("密码已重置", toast());
        // The new password is stored on the server, and the dialog has dismissed itself, leaving
        // no fragments.
        assertEquals("pw7777", user(stub.server, "13900000005").get("password").getAsString());
        assertTrue(setting.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void serviceOpensFeedbackAndStoresFiveCharacters() throws Exception {
        CommitActivity feedback = fromMe(R.id.rl_mine_service, CommitActivity.class);
        ((EditText) feedback.findViewById(R.id.et_about_commit)).setText("视频卡顿了");
        // The text is five characters; the last stored feedback entry must hold all of it.
        feedback.findViewById(R.id.rl_commit_commit).performClick();
        StubServerRule.await(feedback::isFinishing);
        // Success shows a thank-you toast and finishes the screen.
        assertEquals("感谢您的支持，我们会做到更好！", toast());
        JsonArray stored = stub.server.data.getAsJsonArray("feedback");
        assertEquals("视频卡顿了", stored.get(stored.size() - 1).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void profileNicknameAndAvatar() throws Exception {
        UserInfoActivity info = fromMe(R.id.rl_mine_userInfo, UserInfoActivity.class);
        EditText name = info.findViewById(R.id.et_userInfo_userName);
        assertEquals("小林", name.getText().toString());
        // A one-character nickname is refused with a toast at once, without any wait; the next
        // name has three characters, inside the 2 to 8 range.
        name.setText("林");
        info.findViewById(R.id.tv_userInfo_save).performClick();
        assertEquals("请输入长度2到8位的昵称！", toast());
        name.setText("林同学");

        info.findViewById(R.id.rl_userInfo_headImg).performClick();
        // Item 1 of the avatar dialog leads to an ACTION_PICK request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The picked image leads to a crop request, whose EXTRA_OUTPUT names a file; the test
        // writes bytes there before returning the crop result.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write("a cropped picture".getBytes("UTF-8"));
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        // No save tap follows: the crop result alone must lead to the upload, the profile update
        // with the nickname typed above, and the screen finishing.
        StubServerRule.await(info::isFinishing);
        JsonObject user = user(stub.server, "13800000001");
        assertEquals("林同学", user.get("nickName").getAsString());
        assertTrue(user.get("imageUrl").getAsString().startsWith(stub.server.base() + "/upload/"));
        assertEquals(user.get("imageUrl").getAsString(), cached("Head_Img"));
        assertEquals("林同学", cached("Nick_Name"));
    }

    /**
     * Searches only the RecyclerView's attached children, so a row outside the laid-out area is
     * not found and the lookup throws.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_notifyList_content);
            if (content != null && text.equals(content.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no message " + text);
    }

    /**
     * Reads one message's status from the stub server's data, or -1 when no message has that id.
     */
    private static int status(JsonElement messages, String msgId) {
        for (JsonElement message : messages.getAsJsonArray()) {
            if (message.getAsJsonObject().get("msgId").getAsString().equals(msgId)) {
                return message.getAsJsonObject().get("status").getAsInt();
            }
        }
        return -1;
    }

    @Test
    public void messagesListMarkReadAndOpen() throws Exception {
        NotifyActivity notify = fromMe(R.id.rl_mine_notify, NotifyActivity.class);
        RecyclerView list = notify.findViewById(R.id.rv_notify_list);
        StubServerRule.await(() -> list.getChildCount() > 0);
        // The adapter holds five messages, however many rows are attached.
        assertEquals(5, list.getAdapter().getItemCount());
        View answer = row(list, "老师回答了你的提问");
        // An unread message shows its dot.
        assertEquals(View.VISIBLE, answer.findViewById(R.id.v_notifyList_unread).getVisibility());

        answer.findViewById(R.id.ll_notifyList_layout).performClick();
        Intent intent = shadowOf(notify).getNextStartedActivity();
        assertEquals(AnswerInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The answer screen opens at once, but marking the message read is a separate exchange, so
        // the wait checks both status 1 on the server and the dot turning INVISIBLE.
        assertEquals("c1", intent.getStringExtra("commentId"));
        StubServerRule.await(() -> status(stub.server.data.get("messages"), "m3") == 1
                && row(list, "老师回答了你的提问").findViewById(R.id.v_notifyList_unread).getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, row(list, "老师回答了你的提问").findViewById(R.id.v_notifyList_unread).getVisibility());

        row(list, "行测系统班有新视频").findViewById(R.id.ll_notifyList_layout).performClick();
        // This tap's intent is waited for, while the other two are read straight after the click.
        StubServerRule.await(() -> shadowOf(notify).peekNextStartedActivity() != null);
        intent = shadowOf(notify).getNextStartedActivity();
        assertEquals(LessonVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c102", intent.getStringExtra("lessonId"));

        row(list, "课程已更新").findViewById(R.id.ll_notifyList_layout).performClick();
        intent = shadowOf(notify).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // A notice message opens WebActivity with its url passed as an extra.
        assertEquals("http://127.0.0.1/notice.html", intent.getStringExtra("url"));
    }
}
