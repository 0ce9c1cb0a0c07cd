/*
 * Covers the wallet: balance and bills, the lessons tab, the share popup, withdrawal to Alipay or
 * a bank card, and checkout with the balance plus an outside payment. Most tests sign in
 * 13800000001, whose server balance starts at 30.00. They read results from views through text()
 * and from the server record through account(). Withdrawal tests share withdrawal, pick and
 * cashOut, and cashOut waits for the server balance to change, so each of its calls must move
 * money. The bank test wraps the server's update route to count calls while still running the
 * original handler.
 */
package com.lorratix.app.v1;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorratix.app.R;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.WebViewActivity;
import com.lorratix.app.activity.wallet.ChecksumActivity;
import com.lorratix.app.activity.wallet.MyWalletActivity;
import com.lorratix.app.activity.wallet.Withdrawal2Activity;
import com.lorratix.app.activity.wallet.WithdrawalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorratix.app.Screen.texts;
import static com.lorratix.app.Screen.toast;

/**
 * The V1 wallet jobs: the wallet's balance, bills and lessons; withdrawing to Alipay or a bank
 * card; checking out a lesson with the balance and WeChat/Alipay (the BeeCloud stand-in answers
 * unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class V1WalletTest extends V1Base {

    @Test
    public void walletShowsBalanceBillsAndLessonsThenWithdraw() throws Exception {
        signIn("13800000001");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        ListView bills = wallet.findViewById(R.id.rest_cash_list_view);
        StubServerRule.await(() -> texts(bills).contains("充值") && wallet.findViewById(R.id.withdraw_button).isEnabled());
        // The balance line is the title_cash format filled with the server's "30.00". The header
        // counts two bills.
        assertEquals(wallet.getString(R.string.title_cash, "30.00"), text(wallet, R.id.rest_cash_text));
        assertTrue(texts(bills).contains("心理学串讲"));
        assertEquals(wallet.getString(R.string.wallet_bill_count, 2), text(wallet, R.id.list_header_text));

        click(wallet, R.id.tab_second);
        // The tab click switches the ViewPager to page 1 at once, while the lessons on that page
        // load later.
        assertEquals(1, ((ViewPager) wallet.findViewById(R.id.viewpager)).getCurrentItem());
        ListView lessons = wallet.findViewById(R.id.orders_list_view);
        // The lessons list has its own request, so it is awaited by an order number.
        StubServerRule.await(() -> texts(lessons).contains("BSK1700100000000"));
        assertEquals(wallet.getString(R.string.wallet_order_count, 1), text(wallet, R.id.orders_header_text));

        click(wallet, R.id.share_layout);
        assertTrue(popup().isShowing());

        click(wallet, R.id.withdraw_button);
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Withdrawal2Activity.class, classOf(next));
        // The balance is passed on unchanged as the string extra restCash.
        assertEquals("30.00", next.getStringExtra("restCash"));
    }

    @Test
    public void withdrawToAlipayWithinTheBalance() throws Exception {
        signIn("13800000001");
        // Starts the screen with restCash "30.00", the limit the amounts below are checked
        // against.
        Withdrawal2Activity out = withdrawal();
        // Row 1 of the account-type picker is the Alipay option.
        pick(out, R.id.sldie1AccountType, 1); // 支付宝
        StubServerRule.await(() -> !"".equals(text(out, R.id.sldie1AlipayAccount)));
        assertEquals("linx****@example.com", text(out, R.id.sldie1AlipayAccount));
        assertEquals("林晓", text(out, R.id.sldie1AlipayName));

        type(out, R.id.sldie1Amount, "40");
        click(out, R.id.sldie1SubmitButton);
        // 40 exceeds 30.00, so the screen refuses at once, before any code is sent.
        assertEquals(out.getString(R.string.error_rest_cash_not_enough), toast());

        // A real code is requested only now. The stub server stores it per phone, and smsCode
        // reads it.
        click(out, R.id.sendCodeButton);
        StubServerRule.await(() -> smsCode("13800000001") != null);
        StubServerRule.settle();
        type(out, R.id.sldie1Amount, "12.5");
        type(out, R.id.verifyCodeInput, smsCode("13800000001"));
        click(out, R.id.sldie1SubmitButton);
        StubServerRule.await(() -> out.findViewById(R.id.confirmLayout).getVisibility() == View.VISIBLE);
        // The server balance drops from 30.00 to 30.00 − 12.5 = 17.50.
        assertEquals("17.50", account("13800000001").get("balance").getAsString());
        assertEquals("linx****@example.com", text(out, R.id.slide2AlipayAccount));
        // The confirm panel echoes the amount exactly as typed, "12.5" and not "12.50".
        assertEquals("12.5", text(out, R.id.slide2Amount));

        click(out, R.id.sldie1Agreement);
        assertEquals(WebViewActivity.class, classOf(shadowOf(out).getNextStartedActivity()));
    }

    @Test
    public void bankCardPayoutUpdatesTheAccountOnlyWhenItChanged() throws Exception {
        signIn("13800000001");
        AtomicInteger updates = new AtomicInteger();
        // The existing handler is fetched before route() replaces it, so the wrapper can delegate
        // to it. Reading it after the replacement would return the wrapper itself.
        StubServer.Route update = stub.server.routeAt("/api/bskoutaccount/updatebankaccount");
        stub.server.route("/api/bskoutaccount/updatebankaccount", call -> {
            updates.incrementAndGet();
            return update.handle(call);
        });
        Withdrawal2Activity out = withdrawal();
        // Waits for the saved bank details to load before switching to bank card, so the masked
        // card is there to show.
        StubServerRule.await(() -> "工商银行".equals(text(out, R.id.bankName)));
        pick(out, R.id.sldie1AccountType, 0); // 银行卡
        StubServerRule.await(() -> !"".equals(text(out, R.id.sldie1BankCard)));
        assertEquals("6222****234", text(out, R.id.sldie1BankCard));

        // Typing the saved card in full makes no update call. The balance goes 30.00 − 10 = 20.00.
        cashOut(out, "6222020200001234", "10");   // the saved card typed in full: no update
        assertEquals("20.00", account("13800000001").get("balance").getAsString());
        assertEquals(0, updates.get());

        // A different card triggers one update call and becomes the first saved card. The balance
        // goes 20.00 − 5 = 15.00.
        cashOut(out, "6222020200009999", "5");    // another card: saved as the account
        StubServerRule.await(() -> updates.get() == 1);
        JsonObject card = account("13800000001").getAsJsonArray("cards").get(0).getAsJsonObject();
        assertEquals("6222020200009999", card.get("cardaccount").getAsString());
        assertEquals("15.00", account("13800000001").get("balance").getAsString());
    }

    @Test
    public void oldWithdrawalDraftRuns() {
        // Only checks that the screen starts without finishing; nothing is submitted.
        Intent intent = new Intent(MyApplication.getContext(), WithdrawalActivity.class).putExtra("restCash", "30.00");
        WithdrawalActivity draft = Robolectric.buildActivity(WithdrawalActivity.class, intent).setup().get();
        assertFalse(draft.isFinishing());
    }

    @Test
    public void checkoutWithTheBalanceAlone() throws Exception {
        signIn("13800000001");
        // Lesson 101 costs 30.00, exactly the account's balance.
        ChecksumActivity pay = checkout("101", "教育学精讲", "30.00");
        ((android.widget.CheckBox) pay.findViewById(R.id.chkBillSumBalance)).setChecked(true);
        // Ticking the balance deducts up to the price: 30.00 of 30.00, leaving 0.00 to pay
        // elsewhere.
        assertEquals("30.00 元", text(pay, R.id.txtBillDeductedAmount));
        assertEquals("0.00 元", text(pay, R.id.txtBillPayRemainPrice));
        // With nothing left to pay, the order completes from the balance alone. The server balance
        // becomes 0.00 and lesson 101 is added to bought.
        click(pay, R.id.btnBillSumPayConfirm);
        StubServerRule.await(pay::isFinishing);
        assertEquals(pay.getString(R.string.order_success), toast());
        assertEquals("0.00", account("13800000001").get("balance").getAsString());
        assertTrue(account("13800000001").getAsJsonArray("bought").toString().contains("\"101\""));
    }

    @Test
    public void checkoutSplitsBalanceAndWechatAndStaysUnpaid() throws Exception {
        signIn("13800000001");
        ChecksumActivity pay = checkout("103", "北京公务员行测", "50.00");
        // Before the balance is ticked, the whole price of 50.00 remains to pay.
        assertEquals("50.00 元", text(pay, R.id.txtBillPayRemainPrice));
        ((android.widget.CheckBox) pay.findViewById(R.id.chkBillSumBalance)).setChecked(true);
        assertEquals("30.00 元", text(pay, R.id.txtBillDeductedAmount));
        // 50.00 − 30.00 = 20.00 is left for the outside payment.
        assertEquals("20.00 元", text(pay, R.id.txtBillPayRemainPrice));
        click(pay, R.id.btnBillSumPayConfirm);
        // The outside payment answers unpaid, so the cancelled toast shows and the screen stays
        // open.
        StubServerRule.await(() -> pay.getString(R.string.pay_cancelled).equals(toast()));
        assertFalse(pay.isFinishing());
        // The balance is not debited and the lesson is not bought when the outside part fails.
        assertEquals("30.00", account("13800000001").get("balance").getAsString());
        assertFalse(account("13800000001").getAsJsonArray("bought").toString().contains("\"103\""));
    }

    @Test
    public void checkoutOfABoughtLessonCloses() throws Exception {
        signIn("13800000001");
        // Lesson 102 is one the account already owns, so the screen closes on its own with a
        // toast, without any click.
        ChecksumActivity pay = Robolectric.buildActivity(ChecksumActivity.class, lessonIntent("102", "心理学串讲", "20.00")).setup().get();
        StubServerRule.await(pay::isFinishing);
        assertEquals("您已购买该课程", toast());
    }

    private Withdrawal2Activity withdrawal() {
        Intent intent = new Intent(MyApplication.getContext(), Withdrawal2Activity.class).putExtra("restCash", "30.00");
        return Robolectric.buildActivity(Withdrawal2Activity.class, intent).setup().get();
    }

    /**
     * The balance is captured before submitting, and the helper waits until the server value
     * differs. A submit that leaves the balance unchanged would never satisfy the await.
     */
    private void cashOut(Withdrawal2Activity out, String card, String amount) throws Exception {
        click(out, R.id.sendCodeButton);
        StubServerRule.await(() -> smsCode("13800000001") != null);
        StubServerRule.settle();
        String balance = account("13800000001").get("balance").getAsString();
        type(out, R.id.sldie1BankCard, card);
        type(out, R.id.sldie1Amount, amount);
        type(out, R.id.verifyCodeInput, smsCode("13800000001"));
        click(out, R.id.sldie1SubmitButton);
        StubServerRule.await(() -> !balance.equals(account("13800000001").get("balance").getAsString()));
        StubServerRule.settle();
    }

    private ChecksumActivity checkout(String id, String name, String price) throws Exception {
        ChecksumActivity pay = Robolectric.buildActivity(ChecksumActivity.class, lessonIntent(id, name, price)).setup().get();
        // Waits until the balance has loaded as "30.00 元". The order number is then expected to
        // start with BSK.
        StubServerRule.await(() -> "30.00 元".equals(text(pay, R.id.txtBillSumBalance)));
        assertTrue(text(pay, R.id.txtBillListNumber).startsWith("BSK"));
        assertEquals(name, text(pay, R.id.txtBillLessonName));
        return pay;
    }

    private static Intent lessonIntent(String id, String name, String price) {
        // subject is itself a JSON string holding an object, with its quotes escaped, so it
        // arrives as text rather than as a nested object.
        return new Intent(MyApplication.getContext(), ChecksumActivity.class).putExtra("lessonInfo",
                "{\"lessonid\":\"" + id + "\",\"lessonname\":\"" + name + "\",\"lessonrmb\":\"" + price
                        + "\",\"subject\":\"{\\\"iconurl\\\":\\\"\\\"}\"}");
    }

    /** Opens the picker under the field and picks the row. */
    private static void pick(Withdrawal2Activity out, int field, int row) {
        click(out, field);
        ListView list = (ListView) popup().getContentView();
        // The row index is passed as both the position and the id of the click.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /**
     * The cast throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
