/*
 * Pins down how the wallet screen reacts to each code the balance call can return, and the
 * JSONUtil and HttpParameterBuilder behaviour the other V1 tests rely on. The first test replaces
 * the balance route with one fixed reply per loop pass and builds a fresh wallet screen for each.
 * It then revokes the signed-in token to reach the return-to-login path. The second test works
 * with the libraries alone, with no screen.
 */
package com.lorratix.app.v1;

import com.lorratix.app.R;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.login.LoginActivity;
import com.lorratix.app.activity.wallet.MyWalletActivity;

import org.brisarex.android.http.HttpParameterBuilder;
import org.brisarex.android.util.JSONUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.lorratix.app.Screen.toast;

/**
 * The rules the V1 jobs rest on: what each reply code does to a screen, and the JSON and request
 * parameter round trips of the V1 library.
 */
@RunWith(RobolectricTestRunner.class)
public class V1RulesTest extends V1Base {

    @Test
    public void replyCodesDecideTheScreensNextStep() throws Exception {
        // All passes of the loop reuse this one signed-in session, so every balance request
        // carries a valid key until the token is changed below.
        signIn("13800000001");
        // Each entry pairs by index with toasts. The third reply has no code at all.
        String[] answers = {"{\"code\":-2,\"msg\":\"余额查询繁忙\"}", "{\"code\":-999,\"msg\":\"服务器异常\"}",
                "{\"msg\":\"没有返回码\"}"};
        // A null entry means the screen's generic error string is expected instead of the reply's
        // msg.
        String[] toasts = {"余额查询繁忙", "服务器异常", null};
        for (int i = 0; i < answers.length; i++) {
            String answer = answers[i];
            // The code under test sits in the inner data object, wrapped with result_code 4. The
            // route is replaced on every pass, so each fresh wallet sees only this pass's reply.
            stub.server.route("/api/bskbill/remainderrmb", call -> JSONUtil.toMap("{\"result_code\":4,\"data\":" + answer + "}"));
            MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
            // Resolved only after the wallet exists, because the generic string comes from the
            // activity's resources.
            String expected = toasts[i] != null ? toasts[i] : wallet.getString(R.string.generic_error);
            StubServerRule.await(() -> expected.equals(toast()));
            assertEquals(expected, toast());
            // For every one of these codes the withdraw button stays disabled and the screen stays
            // open. Only the stale-key case below closes it.
            assertFalse(wallet.findViewById(R.id.withdraw_button).isEnabled());
            assertFalse(wallet.isFinishing());
        }

        // -1: the key is no longer the account's (it logged in elsewhere): back to login.
        account("13800000001").addProperty("token", "a-newer-token");
        // This fresh wallet still sends the key made from the old token, which no longer matches
        // the account, so the screen must finish and point to login.
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        StubServerRule.await(wallet::isFinishing);
        assertEquals(LoginActivity.class, next(wallet));
        assertEquals("登录已失效，请重新登录", toast());
    }

    @Test
    public void jsonAndRequestParamsRoundTrip() {
        // Mixes a numeric code, a decimal rate, a string amount, and a list holding a nested
        // object with an empty string.
        Map reply = JSONUtil.toMap("{\"code\":1000,\"msg\":\"成功\",\"remainderrmb\":\"30.00\",\"rate\":0.5,"
                + "\"result\":[{\"id\":\"8\",\"subject\":{\"iconurl\":\"\"}}]}");
        // Read through toString and Integer.valueOf, so the parsed value's text must be exactly
        // "1000"; a text like "1000.0" would throw here.
        assertEquals(1000, Integer.valueOf(reply.get("code").toString()).intValue());
        assertEquals("0.5", reply.get("rate").toString());
        Map type = (Map) ((List) reply.get("result")).get(0);
        assertEquals("8", type.get("id"));
        // A nested object serialises back compactly, and the empty string is kept.
        assertEquals("{\"iconurl\":\"\"}", JSONUtil.toJson(type.get("subject")));
        // A toMap of toJson output gives back a map equal to the original.
        assertEquals(reply, JSONUtil.toMap(JSONUtil.toJson(reply)));

        // toSimpleMap keeps one level only: every value becomes a string, and a nested object
        // becomes its JSON text, as the next two lines show.
        Map simple = JSONUtil.toSimpleMap("{\"code\":1000,\"token\":\"t1\",\"result\":{\"a\":1}}");
        assertEquals("1000", simple.get("code"));
        assertEquals("{\"a\":1}", simple.get("result"));
        // Input that can't be parsed gives null rather than throwing.
        assertEquals(null, JSONUtil.toMap("not json"));

        // A LinkedHashMap keeps insertion order. The values mix a plain string, a JSON string and
        // an Integer.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("Uid", "13800000001");
        params.put("lessons", "[{\"id\":\"101\"}]");
        params.put("flag", 1);
        // The call is wrapped as pairs: the method name, the endpoint under "wsid", and the params
        // serialised to one JSON string under "param".
        Map pairs = HttpParameterBuilder.buildParamPairs("login", "https://host/api/bskuser/RemoteLogin", params, null, null);
        assertEquals("login", pairs.get("method"));
        assertEquals("https://host/api/bskuser/RemoteLogin", pairs.get("wsid"));
        Map sent = JSONUtil.toSimpleMap((String) pairs.get("param"));
        assertEquals("13800000001", sent.get("Uid"));
        assertEquals("[{\"id\":\"101\"}]", sent.get("lessons"));
        // The Integer 1 comes back as "1" because toSimpleMap turns values into strings. The size
        // of 3 shows no extra keys are added to the param JSON.
        assertEquals("1", sent.get("flag"));
        assertEquals(3, sent.size());
        Map withImages = HttpParameterBuilder.buildParamPairs("upload", "https://host/api", params, null, java.util.Arrays.asList("a.png", "b.png"));
        // A list passed as the fifth argument is sent as a JSON array string under "images".
        assertEquals("[\"a.png\",\"b.png\"]", withImages.get("images"));
        try {
            // An empty method name is refused with an IllegalArgumentException whose message
            // contains "null".
            HttpParameterBuilder.buildParamPairs("", "https://host/api", params, null, null);
            fail("a request without a method name is refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("null"));
        }
    }
}
