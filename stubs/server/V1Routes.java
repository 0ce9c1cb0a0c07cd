// Part of the stub API server (see StubServer): the older generation's (V1) endpoints. A V1 request
// is a form POST whose "param" is a JSON object of strings (HTTPS-type requests carry version, mac
// and flag; plain ones also "key": "0_<id>" for a guest, the MD5 of the login token for a user).
// The reply is HttpRequest's envelope {"result_code":4,"data":{code: 1000|-1|-2|-999, msg, ...}}.
// An account keeps one password, "pwd": the MD5 of what V1 sends (itself the MD5 of the typed
// password), the form in which V2's reset sends it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class V1Routes {

    private V1Routes() {
    }

    /** A handler of a V1 call, given the call's "param" object. */
    private interface Handler {
        Object handle(JsonObject p) throws Exception;
    }

    static void register(StubServer server) throws IOException {
        JsonObject codes = new JsonObject();              // phone -> the last SMS code sent (the SMS box)
        server.data.add("v1Sms", codes);
        Map<String, JsonObject> orders = new HashMap<>(); // list number -> order not yet paid
        Random random = new Random();
        route(server, "/api/bskappversion/havenewversion", p -> version(server, p));
        route(server, "/api/verify/verifycode", p -> {
            if (!text(p, "Uid").matches("1\\d{10}")) {
                return reply(-2, "请输入正确的手机号");
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.addProperty(text(p, "Uid"), code);
            return reply(1000, "验证码已发送", "verifycode", code);
        });
        route(server, "/api/bskuser/RemoteLogin", p -> login(server, p));
        route(server, "/api/bskuser/RemoteRegist", p -> {
            if (user(server, text(p, "Uid")) != null) {
                return reply(-2, "该手机号已注册");
            }
            if (!codeMatches(codes, p)) {
                return reply(-2, "验证码错误");
            }
            JsonObject user = new JsonObject();
            user.addProperty("uid", text(p, "Uid"));
            user.addProperty("pwd", md5(text(p, "Pwd")));
            user.addProperty("balance", "0.00");
            server.data.getAsJsonArray("v1Users").add(user);
            return reply(1000, "注册成功");
        });
        route(server, "/api/bskuser/ResetPassword", p -> {
            JsonObject user = user(server, text(p, "Uid"));
            if (user == null) {
                return reply(-2, "该手机号未注册");
            }
            if (!codeMatches(codes, p)) {
                return reply(-2, "验证码错误");
            }
            user.addProperty("pwd", md5(text(p, "Pwd")));
            return reply(1000, "密码已重置");
        });
        route(server, "/api/bsktwodcode/twodcode", p -> {
            JsonObject user = signedIn(server, p);
            if (user == null) {
                return relogin();
            }
            String uid = text(user, "uid");
            String picture = "api/static/upload/qrcode_" + uid + ".png";
            String link = "api/static/share/app.htm?from=" + uid;
            String share = "api/static/share/qrcode_" + uid + ".htm";
            byte[] code = picture(link);
            byte[] page = StubServer.page("扫码下载", "<img src=\"/" + picture + "\"><p><a href=\"/" + link + "\">" + link + "</a></p>");
            server.route("/" + picture, call -> code);
            server.route("/" + share, call -> page);
            return reply(1000, "成功", "twodcodeurl", picture, "urlstr", link, "twodcodehtmlurl", share);
        });
        // The files that the version answer and the agreement links name.
        JsonObject latest = server.data.getAsJsonObject("v1Version");
        byte[] apk = apk(latest);
        byte[] download = StubServer.page("下载", "<a href=\"/" + text(latest, "downloadurl") + "\">下载最新版本</a>");
        byte[] agreement = StubServer.page("用户服务协议", "<p>账号仅限本人使用，请妥善保管密码；购买的课程不支持转让。</p>");
        server.route("/" + text(latest, "downloadurl"), call -> apk);
        server.route("/api/static/share/app.htm", call -> download);
        server.route("/api/static/upload/agreement.htm", call -> agreement);
        registerCourses(server);
        registerWallet(server, codes, orders);
    }

    private static void registerCourses(StubServer server) {
        route(server, "/api/bsklessontype/lessontype", p -> reply(1000, "成功", "result", server.data.get("v1LessonTypes")));
        route(server, "/api/bsklessonregion/lessonregion", p -> reply(1000, "成功", "result", server.data.get("v1Regions")));
        route(server, "/api/bsklesson/lesson", p -> {
            JsonArray result = new JsonArray();
            for (JsonElement lesson : server.data.getAsJsonArray("v1Lessons")) {
                if (ofType(lesson.getAsJsonObject(), p)) {
                    result.add(lesson);
                }
            }
            return reply(1000, "成功", "result", result);
        });
        route(server, "/api/bskchoice/add2choicelist", p -> {
            JsonArray choices = choices(server, p);
            if (choices == null) {
                return relogin();
            }
            JsonArray lessons;
            try {
                lessons = new JsonParser().parse(text(p, "lessons")).getAsJsonArray();
            } catch (Exception e) {
                return reply(-999, "参数错误");
            }
            for (JsonElement item : lessons) {
                String id = text(item.getAsJsonObject(), "id");
                if (lesson(server, id) == null) {
                    return reply(-2, "课程不存在");
                }
                if (!contains(choices, id)) {
                    choices.add(id);
                }
            }
            return reply(1000, "添加成功");
        });
        route(server, "/api/bskchoice/choicelistnoreg", p -> {
            JsonArray choices = choices(server, p);
            if (choices == null) {
                return relogin();
            }
            Map<String, Map<String, String>> types = new LinkedHashMap<>();
            for (JsonElement id : choices) {
                JsonObject lesson = lesson(server, id.getAsString());
                if (lesson != null && !types.containsKey(text(lesson, "typeid"))) {
                    Map<String, String> type = new LinkedHashMap<>();
                    type.put("id", text(lesson, "typeid"));
                    type.put("typename", typeName(server, text(lesson, "typeid")));
                    type.put("georegionid", text(lesson, "georegionid"));
                    types.put(text(lesson, "typeid"), type);
                }
            }
            return reply(1000, "成功", "result", new ArrayList<>(types.values()));
        });
        route(server, "/api/bskchoice/choicelist", p -> {
            JsonArray choices = choices(server, p);
            if (choices == null) {
                return relogin();
            }
            JsonObject user = signedIn(server, p);
            List<JsonObject> result = new ArrayList<>();
            for (JsonElement id : choices) {
                JsonObject lesson = lesson(server, id.getAsString());
                if (lesson != null && ofType(lesson, p)) {
                    JsonObject row = lesson.deepCopy();
                    row.addProperty("lessonid", text(lesson, "id"));
                    row.addProperty("status", user != null && bought(user, text(lesson, "id")) ? "已购买" : "未购买");
                    row.addProperty("vodfinished", "0");
                    result.add(row);
                }
            }
            return reply(1000, "成功", "result", result);
        });
        route(server, "/api/bskchoice/deleteLesson", p -> {
            JsonArray choices = choices(server, p);
            if (choices == null) {
                return relogin();
            }
            for (int i = 0; i < choices.size(); i++) {
                if (choices.get(i).getAsString().equals(text(p, "lessonid"))) {
                    choices.remove(i);
                    return reply(1000, "删除成功");
                }
            }
            return reply(-2, "该课程不在自选列表中");
        });
    }

    private static void registerWallet(StubServer server, JsonObject codes, Map<String, JsonObject> orders) {
        signedInRoute(server, "/api/bskbill/remainderrmb", (p, user) ->
                reply(1000, "成功", "remainderrmb", text(user, "balance")));
        signedInRoute(server, "/api/bskbill/bill", (p, user) -> reply(1000, "成功", "result", array(user, "bills")));
        signedInRoute(server, "/api/bskcashcost/costlesson", (p, user) -> reply(1000, "成功", "result", array(user, "bought")));
        signedInRoute(server, "/api/bskoutaccount/bankname", (p, user) -> reply(1000, "成功", "result", server.data.get("v1Banks")));
        signedInRoute(server, "/api/bskoutaccount/aplayname", (p, user) -> {
            if ("".equals(text(user, "aplayname"))) {
                return reply(-2, "尚未绑定支付宝账号");
            }
            Map<String, String> account = new LinkedHashMap<>();
            account.put("aplayname", text(user, "aplayname"));
            account.put("aplaychinese", text(user, "aplaychinese"));
            return reply(1000, "成功", "result", account);
        });
        signedInRoute(server, "/api/bskoutaccount/bankaccount", (p, user) -> {
            JsonObject card = card(user, text(p, "bankname"));
            if (card == null) {
                return reply(-2, "尚未绑定该银行的银行卡");
            }
            JsonObject result = card.deepCopy();
            result.addProperty("id", bankId(server, text(p, "bankname")));
            return reply(1000, "成功", "result", result);
        });
        signedInRoute(server, "/api/bskoutaccount/updateaccount", (p, user) -> {
            if ("".equals(text(p, "aplayname")) || "".equals(text(p, "aplaychinese"))) {
                return reply(-2, "请填写支付宝账号和姓名");
            }
            user.addProperty("aplayname", text(p, "aplayname"));
            user.addProperty("aplaychinese", text(p, "aplaychinese"));
            return reply(1000, "账号已更新");
        });
        signedInRoute(server, "/api/bskoutaccount/updatebankaccount", (p, user) -> {
            if ("".equals(bankId(server, text(p, "bankname"))) || "".equals(text(p, "cardaccount"))
                    || "".equals(text(p, "cardname"))) {
                return reply(-2, "请填写银行卡信息");
            }
            JsonObject card = card(user, text(p, "bankname"));
            if (card == null) {
                card = new JsonObject();
                card.addProperty("bankname", text(p, "bankname"));
                array(user, "cards").add(card);
            }
            card.addProperty("cardaccount", text(p, "cardaccount"));
            card.addProperty("cardname", text(p, "cardname"));
            return reply(1000, "银行卡已更新");
        });
        signedInRoute(server, "/api/bskbill/cashout", (p, user) -> {
            BigDecimal amount = money(text(p, "rmb"));
            if (amount == null || amount.signum() <= 0) {
                return reply(-2, "请输入正确的提现金额");
            }
            if (amount.compareTo(money(text(user, "balance"))) > 0) {
                return reply(-2, "余额不足");
            }
            if ("".equals(text(codes, text(user, "uid"))) || !text(codes, text(user, "uid")).equals(text(p, "verifycode"))) {
                return reply(-2, "验证码错误");
            }
            boolean bank = "1".equals(text(p, "isbank"));
            if (bank ? "".equals(text(p, "cardaccount")) || "".equals(bankId(server, text(p, "bankname")))
                    : "".equals(text(p, "aplayname"))) {
                return reply(-2, "请填写收款账号");
            }
            codes.remove(text(user, "uid"));
            user.addProperty("balance", money(text(user, "balance")).subtract(amount).setScale(2).toPlainString());
            array(user, "bills").add(record(bank ? "提现到银行卡" : "提现到支付宝", "", "-" + amount.setScale(2).toPlainString()));
            return reply(1000, "提现申请已提交");
        });
        signedInRoute(server, "/api/bskcashcost/createlistnum", (p, user) -> {
            JsonObject lesson = lesson(server, text(p, "lessonid"));
            if (lesson == null) {
                return reply(-999, "课程不存在");
            }
            if (bought(user, text(lesson, "id"))) {
                return reply(-2, "您已购买该课程");
            }
            String number = "BSK" + System.currentTimeMillis() + orders.size();
            JsonObject order = new JsonObject();
            order.addProperty("uid", text(user, "uid"));
            order.addProperty("lessonid", text(lesson, "id"));
            orders.put(number, order);
            return reply(1000, "成功", "listnum", number);
        });
        signedInRoute(server, "/api/bskcashcost/uploadlist", (p, user) -> {
            JsonObject order = orders.get(text(p, "listnumber"));
            BigDecimal balancePart = money(text(p, "yue"));
            if (order == null || !text(order, "uid").equals(text(user, "uid"))
                    || !text(order, "lessonid").equals(text(p, "lessonid"))) {
                return reply(-2, "订单不存在");
            }
            if (balancePart == null || balancePart.signum() < 0
                    || balancePart.compareTo(money(text(user, "balance"))) > 0) {
                return reply(-2, "余额不足");
            }
            order.addProperty("yue", balancePart.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
            order.addProperty("costchannel", text(p, "costchannel"));
            return reply(1000, "订单已提交");
        });
        signedInRoute(server, "/api/bskcashcost/confirmlist", (p, user) -> {
            JsonObject order = orders.get(text(p, "listnumber"));
            if (order == null || !text(order, "uid").equals(text(user, "uid")) || !order.has("yue")) {
                return reply(-2, "订单不存在");
            }
            // Paid by balance alone, the balance part must cover the price; otherwise WeChat or
            // Alipay paid the rest. Only the balance part comes off the balance.
            JsonObject lesson = lesson(server, text(order, "lessonid"));
            BigDecimal price = money(text(lesson, "lessonrmb"));
            BigDecimal balancePart = money(text(order, "yue"));
            if ("余额".equals(text(order, "costchannel")) && balancePart.compareTo(price) < 0) {
                return reply(-2, "余额不足，订单尚未支付");
            }
            if (balancePart.compareTo(money(text(user, "balance"))) > 0) {
                return reply(-2, "余额不足");
            }
            orders.remove(text(p, "listnumber"));
            user.addProperty("balance", money(text(user, "balance")).subtract(balancePart).setScale(2).toPlainString());
            JsonObject bought = record(text(order, "costchannel"), text(lesson, "lessonname"), price.setScale(2).toPlainString());
            bought.addProperty("lessonid", text(lesson, "id"));
            bought.addProperty("listnumber", text(p, "listnumber"));
            array(user, "bought").add(bought);
            JsonObject bill = bought.deepCopy();
            bill.addProperty("rmb", "-" + price.setScale(2).toPlainString());
            array(user, "bills").add(bill);
            return reply(1000, "购买成功");
        });
    }

    /* the reply */

    static Map<String, Object> reply(int code, String msg, Object... fields) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            data.put((String) fields[i], fields[i + 1]);
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("result_code", 4);
        envelope.put("data", data);
        return envelope;
    }

    private static Map<String, Object> relogin() {
        return reply(-1, "登录已失效，请重新登录");
    }

    private static void route(StubServer server, String path, Handler handler) {
        server.route(path, call -> {
            JsonObject p;
            try {
                p = new JsonParser().parse(call.param("param")).getAsJsonObject();
            } catch (Exception e) {
                return reply(-999, "参数错误");
            }
            return handler.handle(p);
        });
    }

    private interface UserHandler {
        Object handle(JsonObject p, JsonObject user) throws Exception;
    }

    /** A route for a signed-in user (key = MD5 of the user's token); anyone else must log in again. */
    private static void signedInRoute(StubServer server, String path, UserHandler handler) {
        route(server, path, p -> {
            JsonObject user = signedIn(server, p);
            return user == null ? relogin() : handler.handle(p, user);
        });
    }

    /* accounts */

    private static Object login(StubServer server, JsonObject p) {
        JsonObject user = user(server, text(p, "Uid"));
        if (user == null) {
            return reply(-2, "账号不存在");
        }
        if (!text(user, "pwd").equalsIgnoreCase(md5(text(p, "Pwd")))) {
            return reply(-2, "密码错误");
        }
        String token = UUID.randomUUID().toString();
        user.addProperty("token", token);
        return reply(1000, "登录成功", "token", token);
    }

    private static Object version(StubServer server, JsonObject p) {
        JsonObject latest = server.data.getAsJsonObject("v1Version");
        int current;
        try {
            current = Integer.parseInt(text(p, "version"));
        } catch (NumberFormatException e) {
            return reply(-999, "版本号错误");
        }
        if (current >= latest.get("versionCode").getAsInt()) {
            return reply(1000, "已是最新版本", "result", "");
        }
        Map<String, String> update = new LinkedHashMap<>();
        update.put("isForce", current < latest.get("forceBelow").getAsInt() ? "1" : "0");
        update.put("remark", text(latest, "remark"));
        update.put("downloadurl", text(latest, "downloadurl"));
        return reply(1000, "有新版本", "result", update);
    }

    private static boolean codeMatches(JsonObject codes, JsonObject p) {
        String code = text(codes, text(p, "Uid"));
        boolean ok = !"".equals(code) && code.equals(text(p, "verifycode"));
        if (ok) {
            codes.remove(text(p, "Uid"));
        }
        return ok;
    }

    private static JsonObject user(StubServer server, String uid) {
        for (JsonElement user : server.data.getAsJsonArray("v1Users")) {
            if (text(user.getAsJsonObject(), "uid").equals(uid)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user whose latest token's MD5 is the call's key; null for a guest or an old key. */
    static JsonObject signedIn(StubServer server, JsonObject p) {
        String key = text(p, "key");
        for (JsonElement user : server.data.getAsJsonArray("v1Users")) {
            String token = text(user.getAsJsonObject(), "token");
            if (!"".equals(token) && md5(token).equals(key)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The chosen lesson ids of the call's key: a guest's ("0_...") or a signed-in user's. */
    private static JsonArray choices(StubServer server, JsonObject p) {
        String key = text(p, "key");
        if (key.startsWith("0_") && key.length() > 2) {
            if (!server.data.has("v1GuestChoices")) {
                server.data.add("v1GuestChoices", new JsonObject());
            }
            JsonObject guests = server.data.getAsJsonObject("v1GuestChoices");
            if (!guests.has(key)) {
                guests.add(key, new JsonArray());
            }
            return guests.getAsJsonArray(key);
        }
        JsonObject user = signedIn(server, p);
        return user == null ? null : array(user, "choices");
    }

    /* courses */

    private static JsonObject lesson(StubServer server, String id) {
        for (JsonElement lesson : server.data.getAsJsonArray("v1Lessons")) {
            if (text(lesson.getAsJsonObject(), "id").equals(id)) {
                return lesson.getAsJsonObject();
            }
        }
        return null;
    }

    /** The lesson is of the asked type, and of the asked region when one ("0" = any) is given. */
    private static boolean ofType(JsonObject lesson, JsonObject p) {
        String region = text(p, "georegionid");
        return text(lesson, "typeid").equals(text(p, "typeid"))
                && ("".equals(region) || "0".equals(region) || region.equals(text(lesson, "georegionid")));
    }

    private static String typeName(StubServer server, String typeId) {
        for (JsonElement type : server.data.getAsJsonArray("v1LessonTypes")) {
            if (text(type.getAsJsonObject(), "id").equals(typeId)) {
                return text(type.getAsJsonObject(), "typename");
            }
        }
        return "";
    }

    private static boolean bought(JsonObject user, String lessonId) {
        for (JsonElement item : array(user, "bought")) {
            if (text(item.getAsJsonObject(), "lessonid").equals(lessonId)) {
                return true;
            }
        }
        return false;
    }

    /* wallet */

    private static JsonObject card(JsonObject user, String bankName) {
        for (JsonElement card : array(user, "cards")) {
            if (text(card.getAsJsonObject(), "bankname").equals(bankName)) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    private static String bankId(StubServer server, String bankName) {
        for (JsonElement bank : server.data.getAsJsonArray("v1Banks")) {
            if (text(bank.getAsJsonObject(), "bankname").equals(bankName)) {
                return text(bank.getAsJsonObject(), "id");
            }
        }
        return "";
    }

    private static JsonObject record(String channel, String lessonName, String rmb) {
        JsonObject record = new JsonObject();
        record.addProperty("costtime", System.currentTimeMillis());
        record.addProperty("listnumber", "BSK" + System.nanoTime());
        record.addProperty("lessonname", lessonName);
        record.addProperty("costchannel", channel);
        record.addProperty("rmb", rmb);
        return record;
    }

    private static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /* JSON helpers */

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonArray array(JsonObject object, String key) {
        if (!object.has(key)) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement item : array) {
            if (item.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The app package: a zip (as an APK is) that holds the version it carries. */
    private static byte[] apk(JsonObject version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((text(version, "versionCode") + " " + text(version, "remark")).getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** A code-like PNG of the text: 21 x 21 cells of 8 px from the bits of its MD5 (not a readable QR code). */
    private static byte[] picture(String text) throws Exception {
        byte[] bits = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        BufferedImage image = new BufferedImage(168, 168, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < 168; y++) {
            for (int x = 0; x < 168; x++) {
                int cell = y / 8 * 21 + x / 8;
                image.setRGB(x, y, (bits[cell / 8 % bits.length] >> (cell % 8) & 1) == 1 ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
