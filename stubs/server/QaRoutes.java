// Part of the stub API server (see StubServer): the Q&A endpoints (questions, replies, voice-upload
// signature, picture upload, the voice cloud bucket), feedback and the Discover tab's news (with a
// page for each item).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class QaRoutes {

    private QaRoutes() {
    }

    static void register(StubServer server) {
        server.route("/api/bskgk/v2/question", call -> questions(server, call));
        server.route("/api/bskgk/v2/question/my_question_new", call -> myQuestions(server, call));
        server.route("/api/bskgk/v2/question/detail", call -> detail(server, call));
        server.route("/api/bskgk/v2/question/review", call -> reviews(server, call));
        server.route("/api/bskgk/v2/question/release", call -> release(server, call));
        server.route("/api/bskgk/v2/question/comment", call -> comment(server, call));
        server.route("/api/bskgk/v2/bucket/sign", call -> sign(server, call));
        server.route("/file/upload", call -> upload(server, call));
        server.route("/cos/object", call -> cloudUpload(server, call));
        server.route("/api/bskgk/feeback", call -> feedback(server, call));
        server.route("/api/bskgk/v2/info/carousel", call -> carousel(server));
        server.route("/api/bskgk/v2/info", call -> news(server, call));
        for (JsonElement element : server.data.getAsJsonArray("information")) {
            JsonObject info = element.getAsJsonObject();
            byte[] page = StubServer.page(info.get("title").getAsString(),
                    "<p>" + info.get("infoTypeName").getAsString() + " " + info.get("pubTime").getAsString() + "</p>");
            server.route(info.get("info_url").getAsString(), call -> page);
        }
    }

    /** All questions, newest first; filtered by commentSource/customId when asked (a course's Q&A). */
    private static Object questions(StubServer server, StubServer.Call call) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            boolean source = call.param("commentSource").isEmpty()
                    || call.param("commentSource").equals(question.get("commentSource").getAsString());
            boolean custom = call.param("customId").isEmpty()
                    || call.param("customId").equals(question.get("customId").getAsString());
            if (source && custom) {
                list.add(0, question);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("questionInfoList", page(server, list, call, AccountRoutes.signedIn(server, call)));
        return StubServer.ok(result);
    }

    private static Object myQuestions(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("questions")) {
            if (element.getAsJsonObject().get("userId").getAsString().equals(user.get("userId").getAsString())) {
                list.add(0, element.getAsJsonObject());
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("myQuestionInfo", page(server, list, call, user));
        return StubServer.ok(result);
    }

    /** pageNum/pageSize (from 1), or the first `limit` items. */
    private static List<JsonObject> page(StubServer server, List<JsonObject> list, StubServer.Call call, JsonObject user) {
        int size = call.param("pageSize").isEmpty() ? Integer.parseInt(call.param("limit").isEmpty() ? "20" : call.param("limit"))
                : Integer.parseInt(call.param("pageSize"));
        int from = call.param("pageNum").isEmpty() ? 0 : (Integer.parseInt(call.param("pageNum")) - 1) * size;
        List<JsonObject> page = new ArrayList<>();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            page.add(info(server, list.get(i), user));
        }
        return page;
    }

    /** A question as the screens read it: the stored fields, its author, what its replies tell, its course. */
    private static JsonObject info(StubServer server, JsonObject question, JsonObject user) {
        JsonObject info = question.deepCopy();
        info.add("userInfo", userInfo(server, question.get("userId").getAsString()));
        info.addProperty("reviewPic", url(server, question.has("reviewPic") ? question.get("reviewPic").getAsString() : ""));
        int answered = 0;
        for (JsonObject review : reviewsOf(server, question.get("commentId").getAsString())) {
            info.addProperty("latestCommentId", review.get("commentId").getAsString());
            if (userInfo(server, review.get("userId").getAsString()).get("type").getAsInt() == 1) {
                answered = 1;
            }
        }
        info.addProperty("hasAnswered", answered);
        if (question.get("commentSource").getAsInt() == 2) {
            // A test question that is gone leaves an empty subjectId (the list calls it expired).
            JsonObject subject = find(server.data.getAsJsonArray("subjects"), "subjectId", question.get("customId").getAsString());
            JsonObject subjectInfo = new JsonObject();
            subjectInfo.addProperty("subjectId", subject == null ? "" : subject.get("subjectId").getAsString());
            subjectInfo.addProperty("subjectDes", subject == null ? "" : subject.get("subjectDes").getAsString());
            info.add("subjectInfo", subjectInfo);
        }
        if (question.get("commentSource").getAsInt() == 4) {
            JsonObject course = StudyRoutes.course(server, question.get("customId").getAsString());
            if (course != null) {
                info.add("courseInfo", StudyRoutes.courseInfo(server, course, user));
            }
        }
        return info;
    }

    private static JsonObject userInfo(StubServer server, String userId) {
        JsonObject user = AccountRoutes.findUser(server, "userId", userId);
        JsonObject info = new JsonObject();
        info.addProperty("userId", userId);
        info.addProperty("nickname", user == null ? "学员" + userId : user.get("nickName").getAsString());
        info.addProperty("imageUrl", user == null ? "" : url(server, user.get("imageUrl").getAsString()));
        info.addProperty("type", user == null ? 0 : user.get("type").getAsInt());
        info.addProperty("ranks", info.get("type").getAsInt() == 1 ? "老师" : "学员");
        return info;
    }

    private static List<JsonObject> reviewsOf(StubServer server, String questionId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("questionReviews")) {
            if (element.getAsJsonObject().get("questionId").getAsString().equals(questionId)) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().has(key) && value.equals(element.getAsJsonObject().get(key).getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A path stored on this server becomes its full address; anything else stays as it is. */
    private static String url(StubServer server, String path) {
        return path.startsWith("/") ? server.base() + path : path;
    }

    /** Opening a question counts a view. */
    private static Object detail(StubServer server, StubServer.Call call) {
        JsonObject question = find(server.data.getAsJsonArray("questions"), "commentId", call.param("commentId"));
        if (question == null) {
            return StubServer.reply("300", "问题不存在", null);
        }
        question.addProperty("viewNum", question.get("viewNum").getAsInt() + 1);
        Map<String, Object> result = new HashMap<>();
        result.put("questionInfo", info(server, question, AccountRoutes.signedIn(server, call)));
        return StubServer.ok(result);
    }

    /** The replies in order; a voice reply's content is its address (supportAudio "1" asks for them). */
    private static Object reviews(StubServer server, StubServer.Call call) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject review : reviewsOf(server, call.param("commentId"))) {
            if (!"2".equals(review.get("contentType").getAsString()) || "1".equals(call.param("supportAudio"))) {
                JsonObject row = review.deepCopy();
                row.add("userInfo", userInfo(server, review.get("userId").getAsString()));
                if ("2".equals(review.get("contentType").getAsString())) {
                    row.addProperty("reviewContent", url(server, review.get("reviewContent").getAsString()));
                }
                list.add(row);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("questionReviewList", list);
        return StubServer.ok(result);
    }

    /** A new question: plain (source 1), on a test question (2) or on a course (4), maybe with a picture. */
    private static Object release(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        if (call.param("reviewContent").trim().isEmpty()) {
            return StubServer.reply("300", "内容不能为空", null);
        }
        JsonObject question = new JsonObject();
        question.addProperty("commentId", "q" + UUID.randomUUID().toString().substring(0, 8));
        question.add("userId", user.get("userId"));
        question.addProperty("commentSource", call.param("commentSource").isEmpty() ? 1 : Integer.parseInt(call.param("commentSource")));
        question.addProperty("customId", call.param("customId"));
        question.addProperty("reviewContent", call.param("reviewContent"));
        question.addProperty("reviewPic", call.param("reviewPic"));
        question.addProperty("commentTime", now());
        question.addProperty("viewNum", 0);
        server.data.getAsJsonArray("questions").add(question);
        return StubServer.ok(null);
    }

    /** A reply or follow-up to question customId; contentType "2" is a voice reply (its address). */
    private static Object comment(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        if (find(server.data.getAsJsonArray("questions"), "commentId", call.param("customId")) == null) {
            return StubServer.reply("300", "问题不存在", null);
        }
        if (call.param("reviewContent").trim().isEmpty()) {
            return StubServer.reply("300", "内容不能为空", null);
        }
        JsonObject review = new JsonObject();
        review.addProperty("commentId", "r" + UUID.randomUUID().toString().substring(0, 8));
        review.addProperty("questionId", call.param("customId"));
        review.addProperty("parentCommentId", call.param("parentCommentId"));
        review.add("userId", user.get("userId"));
        review.addProperty("contentType", call.param("contentType").isEmpty() ? "1" : call.param("contentType"));
        review.addProperty("reviewContent", call.param("reviewContent"));
        review.addProperty("commentTime", now());
        server.data.getAsJsonArray("questionReviews").add(review);
        return StubServer.ok(null);
    }

    /** The cloud bucket's app id and a signature for this user, valid for an hour. */
    private static Object sign(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        String appId = server.data.getAsJsonObject("audioBucket").get("appId").getAsString();
        long expires = System.currentTimeMillis() / 1000 + 3600;
        String sign = Base64.getEncoder().encodeToString((appId + "&" + user.get("userId").getAsString() + "&" + expires)
                .getBytes(StandardCharsets.UTF_8));
        Map<String, Object> result = new HashMap<>();
        result.put("appId", appId);
        result.put("sign", sign);
        return StubServer.ok(result);
    }

    /** Stores the multipart part "file" and serves it back at the path it returns. */
    private static Object upload(StubServer server, StubServer.Call call) {
        Map<String, String> params = new HashMap<>(call.params);
        byte[] file = multipart(call, params);
        if (AccountRoutes.signedIn(server, new StubServer.Call(call.path, params)) == null) {
            return AccountRoutes.signedOut();
        }
        if (file == null || file.length == 0) {
            return StubServer.reply("300", "没有上传文件", null);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("filePath", store(server, file, ".jpg"));
        return StubServer.ok(result);
    }

    /** Keeps the bytes and serves them back at the address it returns. */
    private static String store(StubServer server, byte[] file, String suffix) {
        String path = "/upload/" + UUID.randomUUID() + suffix;
        server.route(path, get -> file);
        return server.base() + path;
    }

    /**
     * The voice cloud bucket (the Tencent upload stand-in PUTs to it): stores the body under its key
     * when the sign is one v2/bucket/sign gave for this bucket, unexpired; answers the stored file's url.
     */
    private static Object cloudUpload(StubServer server, StubServer.Call call) {
        String[] sign = new String(Base64.getDecoder().decode(call.param("sign")), StandardCharsets.UTF_8).split("&");
        Map<String, Object> reply = new HashMap<>();
        if (sign.length != 3 || !sign[0].equals(server.data.getAsJsonObject("audioBucket").get("appId").getAsString())
                || AccountRoutes.findUser(server, "userId", sign[1]) == null
                || Long.parseLong(sign[2]) < System.currentTimeMillis() / 1000) {
            reply.put("code", -1);
            reply.put("message", "签名无效");
        } else if (call.body.length == 0) {
            reply.put("code", -2);
            reply.put("message", "没有上传文件");
        } else {
            String key = call.param("key");
            reply.put("code", 0);
            reply.put("message", "成功");
            reply.put("url", store(server, call.body, key.lastIndexOf('.') > key.lastIndexOf('/') ? key.substring(key.lastIndexOf('.')) : ""));
        }
        return reply;
    }

    /** Reads a multipart/form-data body: text parts into params; returns the bytes of the part "file". */
    private static byte[] multipart(StubServer.Call call, Map<String, String> params) {
        int at = call.type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : body.split("--" + call.type.substring(at + 9))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4, part.length() - 2);
            if (part.substring(0, split).contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                params.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static Object feedback(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        if (call.param("content").trim().isEmpty()) {
            return StubServer.reply("300", "内容不能为空", null);
        }
        JsonObject feedback = new JsonObject();
        feedback.add("userId", user.get("userId"));
        feedback.addProperty("content", call.param("content"));
        feedback.addProperty("time", now());
        server.data.getAsJsonArray("feedback").add(feedback);
        return StubServer.ok(null);
    }

    private static Object carousel(StubServer server) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("infoCarousel")) {
            JsonObject banner = element.getAsJsonObject().deepCopy();
            banner.addProperty("carouselPic", url(server, banner.get("carouselPic").getAsString()));
            banner.addProperty("content", url(server, banner.get("content").getAsString()));
            list.add(banner);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("infoCarouselList", list);
        return StubServer.ok(result);
    }

    /** The news, newest first, a page of pageSize at pageNum. */
    private static Object news(StubServer server, StubServer.Call call) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("information")) {
            JsonObject info = element.getAsJsonObject().deepCopy();
            info.addProperty("info_url", url(server, info.get("info_url").getAsString()));
            list.add(0, info);
        }
        int size = Integer.parseInt(call.param("pageSize").isEmpty() ? "20" : call.param("pageSize"));
        int from = (Integer.parseInt(call.param("pageNum").isEmpty() ? "1" : call.param("pageNum")) - 1) * size;
        Map<String, Object> result = new HashMap<>();
        result.put("informationList", list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
        return StubServer.ok(result);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
