// Part of the stub API server (see StubServer): the account endpoints.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(StubServer server) {
        server.route("/api/user/login", call -> login(server, call));
        server.route("/api/app/message", call -> messages(server, call));
    }

    static JsonObject findUser(StubServer server, String key, String value) {
        for (JsonElement user : server.data.getAsJsonArray("users")) {
            if (value.equals(user.getAsJsonObject().get(key).getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user that the call's userid names, when its token is that user's latest one; else null. */
    static JsonObject signedIn(StubServer server, StubServer.Call call) {
        JsonObject user = findUser(server, "userId", call.param("userid"));
        boolean current = user != null && user.has("token") && user.get("token").getAsString().equals(call.param("token"));
        return current ? user : null;
    }

    /** Code 100: the token is not the latest one (the account signed in elsewhere), or none is given. */
    static Map<String, Object> signedOut() {
        return StubServer.reply("100", "账号已在其他设备登录，请重新登录", null);
    }

    private static Object login(StubServer server, StubServer.Call call) {
        JsonObject user = findUser(server, "userName", call.param("username"));
        if (user == null) {
            return StubServer.reply("300", "账号不存在", null);
        }
        if (!user.get("password").getAsString().equals(call.param("password"))) {
            return StubServer.reply("300", "密码错误", null);
        }
        user.addProperty("token", UUID.randomUUID().toString());
        Map<String, Object> userInfo = new HashMap<>();
        for (String key : new String[]{"userId", "userName", "imageUrl", "token", "nickName", "type", "classId"}) {
            userInfo.put(key, user.get(key));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("userInfo", userInfo);
        result.put("bindPhone", 1);
        return StubServer.ok(result);
    }

    private static Object messages(StubServer server, StubServer.Call call) {
        JsonObject user = signedIn(server, call);
        if (user == null) {
            return signedOut();
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement message : server.data.getAsJsonArray("messages")) {
            if (message.getAsJsonObject().get("userId").getAsString().equals(user.get("userId").getAsString())) {
                list.add(message.getAsJsonObject());
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("msgList", list);
        return StubServer.ok(result);
    }
}
