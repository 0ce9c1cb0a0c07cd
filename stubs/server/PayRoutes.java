// Part of the stub API server (see StubServer): orders (create one for a course, add its postal
// address, list the user's paid orders).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PayRoutes {

    private PayRoutes() {
    }

    static void register(StubServer server) {
        server.route("/api/pay/order_id/create", call -> create(server, call));
        server.route("/api/bskgk/order/address/add", call -> address(server, call));
        server.route("/api/app/user/my_order", call -> myOrders(server, call));
    }

    /** An unpaid order for the product at its stored price (the price sent stands when the course is unknown). */
    private static Object create(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        if (call.param("productId").isEmpty() || call.param("payJe").isEmpty()) {
            return StubServer.reply("300", "订单参数错误", null);
        }
        JsonObject course = StudyRoutes.course(server, call.param("productId"));
        double price = course != null && course.has("coursePrice") ? course.get("coursePrice").getAsDouble()
                : Double.parseDouble(call.param("payJe"));
        JsonObject order = new JsonObject();
        order.addProperty("orderId", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                + server.data.getAsJsonArray("orders").size());
        order.add("userId", user.get("userId"));
        order.addProperty("courseId", call.param("productId"));
        order.addProperty("courseName", course != null ? course.get("courseName").getAsString() : "");
        order.addProperty("courseCover", course != null && course.has("courseCover") ? course.get("courseCover").getAsString() : "");
        order.addProperty("productType", call.param("productType"));
        order.addProperty("payJe", price);
        order.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        order.addProperty("paid", 0);
        server.data.getAsJsonArray("orders").add(order);
        Map<String, Object> result = new HashMap<>();
        result.put("orderId", order.get("orderId").getAsString());
        result.put("productPrice", price);
        return StubServer.ok(result);
    }

    private static JsonObject order(StubServer server, JsonObject user, String orderId) {
        for (JsonElement element : server.data.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("orderId").getAsString().equals(orderId) && order.get("userId").equals(user.get("userId"))) {
                return order;
            }
        }
        return null;
    }

    /** The postal address of one of the user's orders (a course that sends printed material). */
    private static Object address(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        JsonObject order = order(server, user, call.param("orderId"));
        if (order == null) {
            return StubServer.reply("300", "订单不存在", null);
        }
        for (String key : new String[]{"contactAddress", "contactName", "contactNumber"}) {
            if (call.param(key).trim().isEmpty()) {
                return StubServer.reply("300", "收货信息不完整", null);
            }
            order.addProperty(key, call.param(key));
        }
        return StubServer.ok(null);
    }

    /** The user's paid orders, newest first; the list stands at the top level of the reply. */
    private static Object myOrders(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("userId").equals(user.get("userId")) && order.get("paid").getAsInt() == 1) {
                list.add(0, order);
            }
        }
        Map<String, Object> reply = StubServer.ok(null);
        reply.put("myOrderList", list);
        return reply;
    }
}
