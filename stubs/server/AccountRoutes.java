// Part of the stub API server (see StubServer): the account endpoints.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(StubServer server) {
        server.route("/api/user/login", call -> login(server, call));
        server.route("/api/app/message", call -> messages(server, call));
        server.route("/api/app/message/status/update", call -> readMessage(server, call));
        server.route("/api/user/verifycode/get", call -> sendCode(server, call));
        server.route("/api/user/register", call -> register(server, call));
        server.route("/api/user/reset_password", call -> resetPassword(server, call));
        server.route("/api/user/info/set", call -> setInfo(server, call));
        server.route("/api/user/tLogin", call -> thirdPartyLogin(server, call));
        server.route("/api/user/bind_phone", call -> bindPhone(server, call));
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
        return signIn(user);
    }

    /** A new token for the user, and the reply every sign-in gives (bindPhone 0: no phone bound yet). */
    private static Object signIn(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString());
        Map<String, Object> userInfo = new HashMap<>();
        for (String key : new String[]{"userId", "userName", "imageUrl", "token", "nickName", "type", "classId"}) {
            userInfo.put(key, user.get(key));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("userInfo", userInfo);
        result.put("bindPhone", user.get("userName").getAsString().matches("\\d{11}") ? 1 : 0);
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

    private static Object readMessage(StubServer server, StubServer.Call call) {
        JsonObject user = signedIn(server, call);
        if (user == null) {
            return signedOut();
        }
        for (JsonElement element : server.data.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("msgId").getAsString().equals(call.param("msgId")) && message.get("userId").equals(user.get("userId"))) {
                message.addProperty("status", 1);
                return StubServer.ok(null);
            }
        }
        return StubServer.reply("300", "消息不存在", null);
    }

    /** Makes a code for the phone and keeps it in data "verifyCodes" (there is no SMS). */
    private static Object sendCode(StubServer server, StubServer.Call call) {
        String phone = call.param("username");
        if (!phone.matches("\\d{11}")) {
            return StubServer.reply("300", "请输入正确的手机号码", null);
        }
        server.data.getAsJsonObject("verifyCodes").addProperty(phone, String.format("%06d", new Random().nextInt(1000000)));
        return StubServer.reply("200", "验证码已发送", null);
    }

    /** Null when the code is the one last sent to the phone (it is then used up), else the error reply. */
    private static Object wrongCode(StubServer server, String phone, String code) {
        JsonObject codes = server.data.getAsJsonObject("verifyCodes");
        if (!codes.has(phone) || !codes.get(phone).getAsString().equals(code)) {
            return StubServer.reply("300", "验证码错误", null);
        }
        codes.remove(phone);
        return null;
    }

    private static Object register(StubServer server, StubServer.Call call) {
        String phone = call.param("username");
        if (findUser(server, "userName", phone) != null) {
            return StubServer.reply("300", "该手机号已注册", null);
        }
        Object wrong = wrongCode(server, phone, call.param("verifyCode"));
        if (wrong != null) {
            return wrong;
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(1001 + server.data.getAsJsonArray("users").size()));
        user.addProperty("userName", phone);
        user.addProperty("password", call.param("password"));
        user.addProperty("nickName", "用户" + phone.substring(7));
        user.addProperty("imageUrl", "");
        user.addProperty("type", 0);
        user.addProperty("classId", 0);
        server.data.getAsJsonArray("users").add(user);
        return StubServer.reply("200", "注册成功", null);
    }

    private static Object resetPassword(StubServer server, StubServer.Call call) {
        JsonObject user = findUser(server, "userName", call.param("username"));
        if (user == null) {
            return StubServer.reply("300", "账号不存在", null);
        }
        Object wrong = wrongCode(server, call.param("username"), call.param("verifyCode"));
        if (wrong != null) {
            return wrong;
        }
        user.addProperty("password", call.param("password"));
        return StubServer.reply("200", "密码已重置", null);
    }

    /** Sets the signed-in user's nickName, imageUrl, or userName (a new phone, checked by its code). */
    private static Object setInfo(StubServer server, StubServer.Call call) {
        JsonObject user = signedIn(server, call);
        if (user == null) {
            return signedOut();
        }
        String phone = call.param("userName");
        if (!phone.isEmpty()) {
            if (findUser(server, "userName", phone) != null) {
                return StubServer.reply("300", "该手机号已注册", null);
            }
            Object wrong = wrongCode(server, phone, call.param("verifyCode"));
            if (wrong != null) {
                return wrong;
            }
            user.addProperty("userName", phone);
        }
        for (String key : new String[]{"nickName", "imageUrl"}) {
            if (!call.param(key).isEmpty()) {
                user.addProperty(key, call.param(key));
            }
        }
        return StubServer.reply("200", "修改成功", null);
    }

    /** Signs in the user that the platform uid names; a first sign-in makes a user with no phone. */
    private static Object thirdPartyLogin(StubServer server, StubServer.Call call) {
        JsonObject user = null;
        for (JsonElement element : server.data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().has("openId") && element.getAsJsonObject().get("openId").getAsString().equals(call.param("uid"))) {
                user = element.getAsJsonObject();
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userId", String.valueOf(1001 + server.data.getAsJsonArray("users").size()));
            user.addProperty("userName", "");
            user.addProperty("password", "");
            user.addProperty("nickName", call.param("name"));
            user.addProperty("imageUrl", call.param("iconurl"));
            user.addProperty("type", 0);
            user.addProperty("classId", 0);
            user.addProperty("openId", call.param("uid"));
            server.data.getAsJsonArray("users").add(user);
        }
        return signIn(user);
    }

    /** Binds a phone (checked by its code) and a password to the signed-in third-party user. */
    private static Object bindPhone(StubServer server, StubServer.Call call) {
        JsonObject user = signedIn(server, call);
        if (user == null) {
            return signedOut();
        }
        String phone = call.param("userName");
        if (findUser(server, "userName", phone) != null) {
            return StubServer.reply("300", "该手机号已绑定其他账号", null);
        }
        Object wrong = wrongCode(server, phone, call.param("verifyCode"));
        if (wrong != null) {
            return wrong;
        }
        user.addProperty("userName", phone);
        user.addProperty("password", call.param("password"));
        return signIn(user);
    }
}
