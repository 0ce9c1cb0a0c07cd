// Part of the stub API server (see StubServer): the middle generation's (V2) endpoints: a live
// lesson's chapters and introduction, the chapters a user watched, the wallet summary and the
// password reset. V2 talks to the same lessons and accounts as V1 (v1Lessons, v1Users: a user is
// named by "key", the MD5 of the account's V1 token or the main login's latest token, or by
// "username", the phone); v2Lessons adds a lesson's teachers and chapters, v2Users what a user
// watched, invited and the exams bought.
// Replies are plain JSON with an int code 1000 (-1: log in again), except chapters and chapter
// state, which answer with the string code "200" ("0": log in again).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class V2Routes {

    private V2Routes() {
    }

    static void register(StubServer server) {
        server.route("/api/bsklessonchapter/chapters", call -> chapters(server, call));
        server.route("/api/bskchapterlist/update_chapter_state", call -> chapterState(server, call));
        server.route("/api/bsklesson/introduction", call -> introduction(server, call));
        server.route("/api/bskbill/bill2", call -> bills(server, call));
        shared(server, "/api/bskbill/remainderrmb", call -> remainder(server, call));
        shared(server, "/api/bskbill/bill", call -> listening(server, call));
        shared(server, "/api/bskcashcost/costlesson", call -> bought(server, call));
        shared(server, "/api/bskuser/ResetPassword", call -> resetPassword(server, call));
        for (Map.Entry<String, JsonElement> lesson : server.data.getAsJsonObject("v2Lessons").entrySet()) {
            for (JsonElement chapter : lesson.getValue().getAsJsonObject().getAsJsonArray("chapters")) {
                byte[] video = new byte[chapter.getAsJsonObject().get("size").getAsInt()];
                for (int i = 0; i < video.length; i++) {
                    video[i] = (byte) i;
                }
                server.route(videoPath(chapter.getAsJsonObject()), call -> video);
            }
        }
    }

    /** V1 asks these paths too, through its gateway, whose form always holds "param" (the gateway drops "wsid"); V2 never sends it. */
    private static void shared(StubServer server, String path, StubServer.Route v2) {
        StubServer.Route v1 = server.routeAt(path);
        server.route(path, v1 == null ? v2 : call -> (call.params.containsKey("param") ? v1 : v2).handle(call));
    }

    private static String videoPath(JsonObject chapter) {
        return "/files/v2/chapter/" + chapter.get("id").getAsString() + ".mp4";
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (!value.isEmpty() && value.equals(text(element.getAsJsonObject(), key))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The account whose key the call carries: the MD5 of its latest V1 token, or the latest token of
     * the main program's login (the account of the same phone); null for a guest or an old key.
     */
    private static JsonObject keyUser(StubServer server, StubServer.Call call) {
        JsonObject p = new JsonObject();
        p.addProperty("key", call.param("key"));
        JsonObject user = V1Routes.signedIn(server, p);
        JsonObject main = user == null ? find(server.data.getAsJsonArray("users"), "token", call.param("key")) : null;
        return main == null ? user : phoneUser(server, text(main, "userName"));
    }

    private static JsonObject phoneUser(StubServer server, String phone) {
        return find(server.data.getAsJsonArray("v1Users"), "uid", phone);
    }

    /** What V2 keeps of a user: chapters watched, people invited, exams bought. */
    private static JsonObject extras(StubServer server, JsonObject user) {
        JsonObject all = server.data.getAsJsonObject("v2Users");
        String phone = text(user, "uid");
        if (!all.has(phone)) {
            JsonObject extras = new JsonObject();
            extras.add("invited", new JsonArray());
            extras.add("readChapters", new JsonArray());
            extras.add("exams", new JsonArray());
            all.add(phone, extras);
        }
        return all.getAsJsonObject(phone);
    }

    private static boolean hasBought(JsonObject user, String lessonId) {
        return user != null && user.has("bought") && find(user.getAsJsonArray("bought"), "lessonid", lessonId) != null;
    }

    private static Map<String, Object> reply(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private static Map<String, Object> signedOut() {
        return reply(-1, "登录已失效，请重新登录");
    }

    /** The lesson's chapters; a paid chapter of a lesson the user has not bought comes as stateid 6 (locked). */
    private static Object chapters(StubServer server, StubServer.Call call) {
        JsonObject user = phoneUser(server, call.param("username"));
        if (!call.param("username").isEmpty() && user == null) {
            return StubServer.reply("0", "登录已失效", null);
        }
        JsonObject lesson = server.data.getAsJsonObject("v2Lessons").getAsJsonObject(call.param("lessonid"));
        if (lesson == null) {
            return StubServer.reply("300", "课程不存在", null);
        }
        boolean bought = hasBought(user, call.param("lessonid"));
        int limit = call.param("pagesize").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(call.param("pagesize"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement element : lesson.getAsJsonArray("chapters")) {
            JsonObject chapter = element.getAsJsonObject();
            if (list.size() == limit) {
                break;
            }
            boolean video = chapter.get("size").getAsInt() > 0;
            Map<String, Object> vod = new LinkedHashMap<>();
            vod.put("id", chapter.get("id"));
            vod.put("duration", chapter.get("duration"));
            vod.put("url", video ? server.base() + videoPath(chapter) : "");
            vod.put("imageurl", "");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", chapter.get("id"));
            item.put("chaptername", chapter.get("chaptername"));
            item.put("lessonid", Integer.parseInt(call.param("lessonid")));
            item.put("sortid", list.size() + 1);
            item.put("duration", chapter.get("duration"));
            item.put("iszhibo", video ? 0 : 1);
            item.put("chapterrmb", chapter.get("chapterrmb"));
            item.put("stateid", chapter.get("chapterrmb").getAsInt() == 1 && !bought ? 6 : chapter.get("stateid").getAsInt());
            item.put("lesson_vod", vod);
            list.add(item);
        }
        return StubServer.ok(list);
    }

    /** Records a chapter that the user (by phone) started watching. */
    private static Object chapterState(StubServer server, StubServer.Call call) {
        JsonObject user = phoneUser(server, call.param("username"));
        if (user == null) {
            return StubServer.reply("0", "登录已失效", null);
        }
        JsonObject lesson = server.data.getAsJsonObject("v2Lessons").getAsJsonObject(call.param("lessonid"));
        JsonObject chapter = lesson == null ? null : find(lesson.getAsJsonArray("chapters"), "id", call.param("chapterid"));
        if (chapter == null) {
            return StubServer.reply("300", "课时不存在", null);
        }
        JsonArray read = extras(server, user).getAsJsonArray("readChapters");
        if (!read.contains(chapter.get("id"))) {
            read.add(chapter.get("id"));
        }
        return StubServer.ok(null);
    }

    /** The lesson, its teachers, and whether the asking account bought it (a guest has not). */
    private static Object introduction(StubServer server, StubServer.Call call) {
        JsonObject user = keyUser(server, call);
        if (user == null && !call.param("key").isEmpty() && !call.param("key").startsWith("0_")) {
            return signedOut();
        }
        JsonObject lesson = find(server.data.getAsJsonArray("v1Lessons"), "id", call.param("lessonid"));
        JsonObject more = server.data.getAsJsonObject("v2Lessons").getAsJsonObject(call.param("lessonid"));
        if (lesson == null || more == null) {
            return reply(-2, "课程不存在");
        }
        Map<String, Object> reply = reply(1000, "成功");
        reply.put("listenernum", Integer.parseInt(text(lesson, "listenernum")));
        reply.put("lessonrmb", Double.parseDouble(text(lesson, "lessonrmb")));
        reply.put("status", hasBought(user, call.param("lessonid")) ? "已购买" : "未购买");
        reply.put("organizationmsg", more.get("organizationmsg"));
        reply.put("lessonmsg", text(lesson, "lessonmsg"));
        reply.put("teachermsg", more.get("teachermsg"));
        return reply;
    }

    /** The account's bills (top-ups, purchases, withdrawals), latest first. */
    private static Object bills(StubServer server, StubServer.Call call) {
        JsonObject user = keyUser(server, call);
        if (user == null) {
            return signedOut();
        }
        List<JsonObject> list = new ArrayList<>();
        if (user.has("bills")) {
            for (JsonElement bill : user.getAsJsonArray("bills")) {
                list.add(bill.getAsJsonObject());
            }
        }
        list.sort((a, b) -> Long.compare(b.get("costtime").getAsLong(), a.get("costtime").getAsLong()));
        Map<String, Object> reply = reply(1000, "成功");
        reply.put("result", list);
        return reply;
    }

    private static Object remainder(StubServer server, StubServer.Call call) {
        JsonObject user = keyUser(server, call);
        if (user == null) {
            return signedOut();
        }
        Map<String, Object> reply = reply(1000, "成功");
        reply.put("remainderrmb", Double.parseDouble(text(user, "balance")));
        return reply;
    }

    /** Chapters the account watched, and the people who came to listen through it. */
    private static Object listening(StubServer server, StubServer.Call call) {
        JsonObject user = keyUser(server, call);
        if (user == null) {
            return signedOut();
        }
        JsonObject extras = extras(server, user);
        Map<String, Object> reply = reply(1000, "成功");
        reply.put("peoplenum", extras.getAsJsonArray("invited").size());
        reply.put("lessonfinish", extras.getAsJsonArray("readChapters").size());
        return reply;
    }

    /** How many lessons and exams the account bought. */
    private static Object bought(StubServer server, StubServer.Call call) {
        JsonObject user = keyUser(server, call);
        if (user == null) {
            return signedOut();
        }
        Map<String, Object> reply = reply(1000, "成功");
        reply.put("lessonnum", user.has("bought") ? user.getAsJsonArray("bought").size() : 0);
        reply.put("examnum", extras(server, user).getAsJsonArray("exams").size());
        return reply;
    }

    /** A new password (as V2 sends it: MD5 of MD5, the form V1Routes keeps) for the phone, given the SMS code sent to it (kept in verifyCodes by /api/user/verifycode/get; used once). */
    private static Object resetPassword(StubServer server, StubServer.Call call) {
        JsonObject user = phoneUser(server, call.param("Uid"));
        if (user == null) {
            return reply(-2, "该手机号未注册");
        }
        String code = server.data.has("verifyCodes") ? text(server.data.getAsJsonObject("verifyCodes"), call.param("Uid")) : "";
        if (code.isEmpty() || !code.equals(call.param("verifycode"))) {
            return reply(-2, "验证码错误");
        }
        if (call.param("Pwd").isEmpty()) {
            return reply(-2, "请输入新密码");
        }
        server.data.getAsJsonObject("verifyCodes").remove(call.param("Uid"));
        user.addProperty("pwd", call.param("Pwd"));
        return reply(1000, "密码已重置");
    }
}
