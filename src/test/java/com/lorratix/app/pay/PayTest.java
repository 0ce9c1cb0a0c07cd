/*
 * Exercises course payment against the stub server and the Me tab's order screens. PayActivity is
 * built with the extras LessonVideoActivity sends. The test reads the server's JSON data to see
 * the order created before payment, and reads BCPay's static fields for the amount billed.
 * BCPay.answer decides whether a payment is cancelled, succeeds or fails; the result is read back
 * as a toast, a PayBus message, and the result code and pay_lesson_result_key the activity
 * returns. The order tests seed or leave out orders in the server data and follow the list into
 * the detail screen and on to the lesson player.
 */
package com.lorratix.app.pay;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorratix.app.R;
import com.lorratix.app.Screen;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.LessonVideoActivity;
import com.lorratix.app.activity.MainActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.MyOrderActivity;
import com.lorratix.app.activity.OrderInfoActivity;
import com.lorratix.app.activity.PayActivity;
import com.lorratix.app.bus.PayBus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.beecloud.BCPay;
import cn.beecloud.entity.BCPayResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorratix.app.Screen.texts;

/**
 * Paying for a course through the BeeCloud stand-in (unpaid unless a test says otherwise), my
 * orders and an order's detail, with the stub server behind.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Holds the stub server whose JSON data holds the courses and orders that these tests read and
     * change.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Collects each message PayBus delivers to onPaid while this test object is registered.
     */
    private final List<Object> paid = new ArrayList<>();

    /**
     * Otto chooses the handler by its parameter type, so every String posted on PayBus while
     * registered ends up here.
     */
    @Subscribe
    public void onPaid(String message) {
        paid.add(message);
    }

    /**
     * BCPay.answer is static and outlives a test, so it is put back to cancel after each one.
     */
    @After
    public void unpaid() {
        BCPay.answer = BCPayResult.RESULT_CANCEL;
    }

    /** PayActivity as LessonVideoActivity starts it (for result 11000). */
    private PayActivity pay(String id, String name, String price, String needAddress, String... more) {
        // needAddress "1" shows the address form and "0" hides it, as the first two tests check.
        Intent intent = new Intent(MyApplication.getContext(), PayActivity.class)
                .putExtra("id", id).putExtra("name", name).putExtra("price", price).putExtra("needAddress", needAddress);
        // Extra extras come as key and value pairs. For example, "type", "5" adds type=5. An odd
        // count throws on more[i + 1].
        for (int i = 0; i < more.length; i += 2) {
            intent.putExtra(more[i], more[i + 1]);
        }
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** The course's stored price, which the order takes. */
    private void price(String courseId, double price) {
        // Changes coursePrice in place on every course with that id in the server's data, so later
        // requests see the new price.
        for (JsonElement course : stub.server.data.getAsJsonArray("courses")) {
            if (course.getAsJsonObject().get("courseId").getAsString().equals(courseId)) {
                course.getAsJsonObject().addProperty("coursePrice", price);
            }
        }
    }

    private JsonArray orders() {
        return stub.server.data.getAsJsonArray("orders");
    }

    /**
     * The order appended last, which is the one the latest payment attempt created.
     */
    private JsonObject lastOrder() {
        return orders().get(orders().size() - 1).getAsJsonObject();
    }

    @Test
    public void unpaidPaymentShowsCancelAndStays() throws Exception {
        Screen.signIn(stub.server, "1001");
        // Counted before paying, because an order is created even when the payment is later
        // cancelled.
        int before = orders().size();
        price("c104", 199);
        PayActivity pay = pay("c104", "结构化面试", "199.0", "0");
        assertEquals(View.GONE, pay.findViewById(R.id.et_pay_phone).getVisibility());
        // The price extra is shown unchanged as the amount to pay.
        assertEquals("199.0", ((TextView) pay.findViewById(R.id.tv_orderInfo_realPrice)).getText().toString());
        // Chooses the aliPay option before paying.
        pay.findViewById(R.id.ll_pay_aliPay).performClick();
        pay.findViewById(R.id.btn_pay_pay).performClick();
        StubServerRule.await(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // Exactly one order is added, stored unpaid ("0") with productType 1 when the intent has
        // no type extra.
        assertEquals(before + 1, orders().size());
        assertEquals(Arrays.asList("1001", "c104", "1", "0"), Arrays.asList(lastOrder().get("userId").getAsString(),
                lastOrder().get("courseId").getAsString(), lastOrder().get("productType").getAsString(), lastOrder().get("paid").getAsString()));
        // The bill is in fen: 199 yuan × 100 = 19900.
        assertEquals(Integer.valueOf(19900), BCPay.lastBillTotalFee);
        pay.findViewById(R.id.btn_pay_back).performClick();
        // Leaving after a cancelled payment returns result 11003.
        assertEquals(11003, shadowOf(pay).getResultIntent().getIntExtra("pay_lesson_result_key", 0));
    }

    @Test
    public void paidPaymentPostsReturnsAndFinishes() throws Exception {
        Screen.signIn(stub.server, "1001");
        BCPay.answer = BCPayResult.RESULT_SUCCESS;
        // Registered so the success message posted on PayBus reaches onPaid.
        PayBus.getInstance().register(this);
        try {
            PayActivity pay = pay("c104", "结构化面试", "199.0", "0");
            pay.findViewById(R.id.btn_pay_pay).performClick();
            // On success the activity finishes itself, so its finishing state is the signal to
            // stop waiting.
            StubServerRule.await(pay::isFinishing);
            assertEquals(Arrays.asList("成功"), paid);
            // The result code is 11000, the one the caller starts it with, and the key inside says
            // 11001 for success.
            assertEquals(11000, shadowOf(pay).getResultCode());
            assertEquals(11001, shadowOf(pay).getResultIntent().getIntExtra("pay_lesson_result_key", 0));
        } finally {
            // Unregistered in finally, so a failed assert does not leave this object on the bus
            // singleton for later tests.
            PayBus.getInstance().unregister(this);
        }
    }

    @Test
    public void addressFormAndOrderRules() throws Exception {
        Screen.signIn(stub.server, "1001");
        int before = orders().size();
        PayActivity pay = pay("c102", "行测系统班", "99.0", "1");
        // With the address form shown and empty, paying posts nothing.
        pay.findViewById(R.id.btn_pay_pay).performClick();
        // Idling lets any queued request run, so an unchanged order count means none was sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, orders().size());
        ((EditText) pay.findViewById(R.id.et_pay_phone)).setText("北京市海淀区学院路1号");
        ((EditText) pay.findViewById(R.id.et_pay_name)).setText("小林");
        ((EditText) pay.findViewById(R.id.et_pay_tele)).setText("1380000000");
        // Ten digits are rejected with an error on the phone field, and no order is created.
        pay.findViewById(R.id.btn_pay_pay).performClick();
        assertEquals("请输入正确的手机号码！", ((EditText) pay.findViewById(R.id.et_pay_tele)).getError().toString());
        ((EditText) pay.findViewById(R.id.et_pay_tele)).setText("13800000001");
        pay.findViewById(R.id.btn_pay_pay).performClick();
        // Waits until the newest order carries contact fields, that is, the order made after the
        // valid eleven-digit number.
        StubServerRule.await(() -> lastOrder().has("contactNumber"));
        assertEquals(Arrays.asList("北京市海淀区学院路1号", "小林", "13800000001"), Arrays.asList(lastOrder().get("contactAddress").getAsString(),
                lastOrder().get("contactName").getAsString(), lastOrder().get("contactNumber").getAsString()));

        // The stored price decides the amount, in fen, rounded: 19.99 yuan is 1999 fen.
        price("c104", 19.99);
        // A string that is neither success nor cancel makes the payment fail, shown by a toast
        // starting with 支付失败.
        BCPay.answer = "FAIL";
        // The type extra 5 becomes the order's productType.
        PayActivity fail = pay("c104", "结构化面试", "19.99", "0", "type", "5");
        fail.findViewById(R.id.btn_pay_pay).performClick();
        StubServerRule.await(() -> ShadowToast.getTextOfLatestToast().startsWith("支付失败"));
        // In double arithmetic 19.99 × 100 is 1998.9999999999998, so a plain int cast would bill
        // 1998; 1999 shows the amount is rounded.
        assertEquals(Integer.valueOf(1999), BCPay.lastBillTotalFee);
        assertEquals("5", lastOrder().get("productType").getAsString());
        fail.findViewById(R.id.btn_pay_back).performClick();
        // Leaving after a failed payment returns 11002.
        assertEquals(11002, shadowOf(fail).getResultIntent().getIntExtra("pay_lesson_result_key", 0));
    }

    @Test
    public void myOrdersFromTheMeTabOpenTheDetail() throws Exception {
        Screen.signIn(stub.server, "1001");
        // A copy of the newest order with a new id and paid 0, appended so the list has to leave
        // it out.
        JsonObject unpaid = lastOrder().deepCopy();
        unpaid.addProperty("orderId", "unpaid1");
        unpaid.addProperty("paid", 0);
        orders().add(unpaid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_mine).performClick();
        // Idling lets the Me tab's content attach before its order entry is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_mine_myOrder).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        MyOrderActivity myOrders = Robolectric.buildActivity(MyOrderActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) myOrders.findViewById(R.id.rv_myOrder_list);
        StubServerRule.await(() -> list.getAdapter() != null);
        // Only the paid order is listed; the unpaid copy is filtered out.
        assertEquals(2, list.getAdapter().getItemCount()); // the paid order and the footer
        View row = list.getChildAt(0);
        // The row shows the order number, the formatted order time and the amount paid as ¥30.0.
        assertTrue(texts(row).containsAll(Arrays.asList("申论写作入门", "202402200815000001", "下单时间：2024-02-20 08:15:00", "实付款：¥30.0")));

        row.findViewById(R.id.ll_myOrderList_layout).performClick();
        Intent detail = shadowOf(myOrders).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, detail).setup().get();
        assertTrue(texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("202402200815000001", "13800000001",
                "申论写作入门", "¥30.0", "微信支付", "下单时间：2024-02-20 08:15:00")));
        // Joining the course opens the player for the order's course, k1.
        info.findViewById(R.id.rl_orderInfo_join).performClick();
        Intent play = shadowOf(info).getNextStartedActivity();
        assertEquals(LessonVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("k1", play.getStringExtra("lessonId"));
    }

    @Test
    public void noOrdersShowTheEmptyView() throws Exception {
        Screen.signIn(stub.server, "1002");
        // User 1002 has no orders, so the empty view shows and the list never gets an adapter.
        MyOrderActivity myOrders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        StubServerRule.await(() -> myOrders.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals("快去购买几门课程吧！", ((TextView) myOrders.findViewById(R.id.tv_nodata)).getText().toString());
        assertNull(((RecyclerView) myOrders.findViewById(R.id.rv_myOrder_list)).getAdapter());
    }
}
