/*
 * Robolectric tests of WalletActivity against the stub server that V2Base sets up as a rule. One
 * test signs in through LoginActivity's own form, and the other two store the session directly
 * with signIn. The server's account record is edited in place before the wallet is built, so the
 * screen reflects those edits. WalletActivity loads its figures asynchronously, so each test polls
 * with StubServerRule.await before asserting. The third test also drives LessonLiveActivity
 * through LiveLessonTest's helpers.
 */
package com.lorratix.app.v2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lorratix.app.R;
import com.lorratix.app.StubServerRule;
import com.google.gson.JsonObject;
import com.lorratix.app.activity.LessonLiveActivity;
import com.lorratix.app.activity.LoginActivity;
import com.lorratix.app.activity.WalletActivity;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorratix.app.Screen.texts;

/**
 * The V2 wallet summary (job 4): balance, bills, counts and purchase history of the account
 * signed in by the program's login, read with an int code 1000; a key the server no longer knows (-1) sends the user to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends V2Base {

    @Test
    public void showsBalanceCountsAndBillsAfterTheLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
        login.findViewById(R.id.tv_login_login).performClick();
        // The wallet is built only after LoginActivity finishes, so it reads the login state that
        // the login has stored.
        StubServerRule.await(login::isFinishing);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        RecyclerView list = wallet.findViewById(R.id.rv_wallet_list);
        int[] figures = {R.id.tv_wallet_number1, R.id.tv_wallet_number2, R.id.tv_wallet_number3, R.id.tv_wallet_number4};
        // The four figures and the adapter arrive asynchronously, so the test waits for all four
        // texts to be non-empty and for an adapter to be set.
        StubServerRule.await(() -> {
            for (int id : figures) {
                if (text(wallet.getWindow().getDecorView(), id).isEmpty()) {
                    return false;
                }
            }
            return list.getAdapter() != null;
        });
        View root = wallet.getWindow().getDecorView();
        assertEquals(Arrays.asList("0节课", "1人", "30.0元", "1门考试和1门课程"), Arrays.asList(text(root, R.id.tv_wallet_number1),
                text(root, R.id.tv_wallet_number2), text(root, R.id.tv_wallet_number3), text(root, R.id.tv_wallet_number4)));
        assertEquals(2, list.getAdapter().getItemCount());
        // RecyclerView creates its row views only during layout, and without this manual pass
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The time is formatted with the app's own Utils.longToString so that the test matches its
        // format, and the order number is "BSK" followed by the same 1700100000000 timestamp.
        assertEquals(Arrays.asList("心理学串讲", "-20.0元", "购买类型：余额",
                "购买时间：" + Utils.longToString(1700100000000L), "订单编号：BSK1700100000000"),
                texts(list.getChildAt(0)));
    }

    @Test
    public void staleKeyLogsInAgain() throws Exception {
        signIn("13800000001");
        // This overwrites the MD5 key written by signIn, so it no longer matches the token that
        // the server holds for this phone.
        CacheUtils.putString(context(), "Key_Token", "an-old-key");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        StubServerRule.await(wallet::isFinishing);
        assertTrue(wallet.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        // The balance field stays empty because no wallet data was shown before the redirect.
        assertEquals("", text(wallet.getWindow().getDecorView(), R.id.tv_wallet_number3));
    }

    @Test
    public void watchedChaptersAndBoughtLessonsCount() throws Exception {
        signIn("13800000001");
        LessonLiveActivity live = LiveLessonTest.open();
        // Clicking row 0 of the first lesson list records a watched chapter, which turns the first
        // figure from "0节课" into "1节课".
        LiveLessonTest.clickRow(live.findViewById(R.id.lv_live_lessonList1), 0);
        JsonObject bought = new JsonObject();
        bought.addProperty("lessonid", "101");
        // This adds lesson 101 to the server's bought list, which raises the course count in the
        // fourth figure from 1 (as in the first test) to 2.
        account("13800000001").getAsJsonArray("bought").add(bought);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        View root = wallet.getWindow().getDecorView();
        StubServerRule.await(() -> text(root, R.id.tv_wallet_number1).equals("1节课") && text(root, R.id.tv_wallet_number4).length() > 0);
        assertEquals("1门考试和2门课程", text(root, R.id.tv_wallet_number4));

        // After the wallet visit, clicking the second row of a newly opened lesson screen must
        // leave the static flag LessonLiveActivity.mVideoPlay set.
        LessonLiveActivity again = LiveLessonTest.open();
        LiveLessonTest.clickRow(again.findViewById(R.id.lv_live_lessonList1), 1);
        assertTrue(LessonLiveActivity.mVideoPlay);
    }
}
