// Part of the stub API server (see StubServer): the Study tab (banners, course lists) and the lesson
// player screen (course detail, chapters, live status, play records, ratings, live chat).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StudyRoutes {

    private StudyRoutes() {
    }

    static void register(StubServer server) {
        server.route("/api/bskgk/v2/index", call -> index(server, call));
        server.route("/api/bskgk/v2/study/live", call -> list(server, call, "live", "liveCourseList"));
        server.route("/api/bskgk/v2/study/system", call -> list(server, call, "system", "systemCourseList"));
        server.route("/api/bskgk/v2/study/special", call -> list(server, call, "special", "specialCourseList"));
        server.route("/api/bskgk/v2/study/interview", call -> list(server, call, "interview", "interviewCourseList"));
        server.route("/api/bskgk/course/detail", call -> detail(server, call));
        server.route("/api/app/course/detail", call -> detail(server, call));
        server.route("/api/bskgk/course/videos", call -> videos(server, call));
        server.route("/api/bskgk/video/live_status", call -> liveStatus(server, call));
        server.route("/api/bskgk/course/record/add", call -> addRecord(server, call));
        server.route("/api/bskgk/course/evaluate", call -> evaluate(server, call));
        server.route("/api/bskgk/chat", call -> chats(server, call));
        server.route("/api/bskgk/chat/release", call -> releaseChat(server, call));
    }

    /** Reading needs no sign-in; a userid whose token is not the latest one gets code 100. */
    private static boolean stale(StubServer server, StubServer.Call call) {
        return !call.param("userid").isEmpty() && AccountRoutes.signedIn(server, call) == null;
    }

    private static int limit(StubServer.Call call) {
        return call.param("limit").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(call.param("limit"));
    }

    private static Object index(StubServer server, StubServer.Call call) {
        if (stale(server, call)) {
            return AccountRoutes.signedOut();
        }
        List<JsonElement> banners = new ArrayList<>();
        for (JsonElement banner : server.data.getAsJsonArray("studyCarousels")) {
            if (banners.size() < limit(call)) {
                banners.add(banner);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("carouselList", banners);
        return StubServer.ok(result);
    }

    /** The courses of one category, as the signed-in user (if any) sees them. */
    private static Object list(StubServer server, StubServer.Call call, String category, String key) {
        if (stale(server, call)) {
            return AccountRoutes.signedOut();
        }
        JsonObject user = AccountRoutes.signedIn(server, call);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("courses")) {
            JsonObject course = element.getAsJsonObject();
            if (category.equals(course.get("category").getAsString()) && list.size() < limit(call)) {
                list.add(courseInfo(server, course, user));
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put(key, list);
        return StubServer.ok(result);
    }

    static JsonObject course(StubServer server, String courseId) {
        for (JsonElement element : server.data.getAsJsonArray("courses")) {
            if (courseId.equals(element.getAsJsonObject().get("courseId").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Subscribed: named among the course's subscribers, or a paid order for it. */
    static boolean subscribed(StubServer server, JsonObject course, JsonObject user) {
        if (user == null) {
            return false;
        }
        JsonElement userId = user.get("userId");
        if (course.getAsJsonArray("subscribers").contains(userId)) {
            return true;
        }
        if (server.data.has("orders")) {
            for (JsonElement element : server.data.getAsJsonArray("orders")) {
                JsonObject order = element.getAsJsonObject();
                if (order.get("userId").equals(userId) && order.get("courseId").equals(course.get("courseId"))
                        && order.get("paid").getAsInt() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user's latest play record in the course, or null. */
    private static JsonObject latestRecord(StubServer server, String courseId, JsonObject user) {
        JsonObject latest = null;
        if (user != null) {
            for (JsonElement element : server.data.getAsJsonArray("courseRecords")) {
                JsonObject record = element.getAsJsonObject();
                if (record.get("userId").equals(user.get("userId")) && record.get("courseId").getAsString().equals(courseId)
                        && (latest == null || record.get("time").getAsLong() >= latest.get("time").getAsLong())) {
                    latest = record;
                }
            }
        }
        return latest;
    }

    private static JsonObject findVideo(JsonObject course, String videoId) {
        for (JsonElement chapter : course.getAsJsonArray("chapters")) {
            for (JsonElement video : chapter.getAsJsonObject().getAsJsonArray("videos")) {
                if (video.getAsJsonObject().get("videoId").getAsString().equals(videoId)) {
                    return video.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A course as the lists and the detail read it: stored fields plus what the user, ratings and records tell. */
    static JsonObject courseInfo(StubServer server, JsonObject course, JsonObject user) {
        JsonObject info = course.deepCopy();
        info.remove("chapters");
        info.remove("subscribers");
        info.remove("scores");
        info.remove("category");
        int videoNum = 0;
        for (JsonElement chapter : course.getAsJsonArray("chapters")) {
            videoNum += chapter.getAsJsonObject().getAsJsonArray("videos").size();
        }
        info.addProperty("videoNum", videoNum);
        JsonObject scores = course.getAsJsonObject("scores");
        float sum = 0;
        for (Map.Entry<String, JsonElement> score : scores.entrySet()) {
            sum += score.getValue().getAsFloat();
        }
        info.addProperty("averageScore", scores.size() == 0 ? 0f : Math.round(sum / scores.size() * 10) / 10f);
        info.addProperty("evaluateNum", String.valueOf(scores.size()));
        info.addProperty("isSubscribed", subscribed(server, course, user) ? 1 : 0);
        JsonObject record = latestRecord(server, course.get("courseId").getAsString(), user);
        if (record != null) {
            JsonObject video = findVideo(course, record.get("videoId").getAsString());
            JsonObject latest = new JsonObject();
            latest.add("videoId", record.get("videoId"));
            latest.add("beyondTime", record.get("playedTime"));
            if (video != null) {
                latest.add("videoName", video.get("videoName"));
                latest.add("videoAdressMp4Bq", video.get("videoAdressMp4Bq"));
                latest.add("liveUrl", video.get("liveUrl"));
            }
            info.add("latestVideoInfo", latest);
            info.add("latestVideoRecord", latest);
        }
        return info;
    }

    static Object detail(StubServer server, StubServer.Call call) {
        if (stale(server, call)) {
            return AccountRoutes.signedOut();
        }
        JsonObject course = course(server, call.param("courseId"));
        if (course == null) {
            return StubServer.reply("300", "课程不存在", null);
        }
        List<JsonObject> courseInfo = new ArrayList<>();
        courseInfo.add(courseInfo(server, course, AccountRoutes.signedIn(server, call)));
        Map<String, Object> result = new HashMap<>();
        result.put("courseInfo", courseInfo);
        return StubServer.ok(result);
    }

    /** The course's chapters; each video carries the user's recorded position (beyondTime). */
    private static Object videos(StubServer server, StubServer.Call call) {
        if (stale(server, call)) {
            return AccountRoutes.signedOut();
        }
        JsonObject course = course(server, call.param("courseId"));
        if (course == null) {
            return StubServer.reply("300", "课程不存在", null);
        }
        JsonObject user = AccountRoutes.signedIn(server, call);
        JsonArray chapters = course.getAsJsonArray("chapters").deepCopy();
        for (JsonElement chapter : chapters) {
            for (JsonElement element : chapter.getAsJsonObject().getAsJsonArray("videos")) {
                JsonObject video = element.getAsJsonObject();
                long played = 0;
                for (JsonElement record : server.data.getAsJsonArray("courseRecords")) {
                    JsonObject r = record.getAsJsonObject();
                    if (user != null && r.get("userId").equals(user.get("userId")) && r.get("videoId").equals(video.get("videoId"))) {
                        played = r.get("playedTime").getAsLong();
                    }
                }
                video.addProperty("beyondTime", played);
                video.add("lessonId", course.get("courseId"));
                video.add("lessonName", course.get("courseName"));
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("videoList", chapters);
        return StubServer.ok(result);
    }

    private static Object liveStatus(StubServer server, StubServer.Call call) {
        if (stale(server, call)) {
            return AccountRoutes.signedOut();
        }
        for (JsonElement element : server.data.getAsJsonArray("courses")) {
            JsonObject video = findVideo(element.getAsJsonObject(), call.param("videoId"));
            if (video != null && video.has("channelId") && video.get("channelId").getAsString().equals(call.param("channelId"))) {
                Map<String, Object> result = new HashMap<>();
                result.put("liveStatus", video.has("liveStatus") ? video.get("liveStatus").getAsString() : "0");
                result.put("liveStatusMsg", video.has("liveStatusMsg") ? video.get("liveStatusMsg").getAsString() : "");
                return StubServer.ok(result);
            }
        }
        return StubServer.reply("300", "直播不存在", null);
    }

    /** Keeps the user's played time of a video (one record per user and video, the newest last). */
    private static Object addRecord(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        JsonObject course = course(server, call.param("courseId"));
        if (course == null || findVideo(course, call.param("videoId")) == null || call.param("playedTime").isEmpty()) {
            return StubServer.reply("300", "记录参数错误", null);
        }
        JsonArray records = server.data.getAsJsonArray("courseRecords");
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject record = records.get(i).getAsJsonObject();
            if (record.get("userId").equals(user.get("userId")) && record.get("videoId").getAsString().equals(call.param("videoId"))) {
                records.remove(i);
            }
        }
        JsonObject record = new JsonObject();
        record.add("userId", user.get("userId"));
        record.addProperty("courseId", call.param("courseId"));
        record.addProperty("videoId", call.param("videoId"));
        record.addProperty("playedTime", Long.parseLong(call.param("playedTime")));
        record.addProperty("time", System.currentTimeMillis());
        records.add(record);
        return StubServer.ok(null);
    }

    /** Stores the user's score (0-10) of the course; the average and count follow in later replies. */
    private static Object evaluate(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        JsonObject course = course(server, call.param("courseId"));
        int score = call.param("courseScore").matches("\\d+") ? Integer.parseInt(call.param("courseScore")) : -1;
        if (course == null || score < 0 || score > 10) {
            return StubServer.reply("300", "评分参数错误", null);
        }
        course.getAsJsonObject("scores").addProperty(user.get("userId").getAsString(), score);
        JsonObject info = courseInfo(server, course, user);
        Map<String, Object> result = new HashMap<>();
        result.put("averageScore", info.get("averageScore"));
        result.put("evaluateNum", info.get("evaluateNum"));
        return StubServer.ok(result);
    }

    /** The course's chat, newest first, each with its sender. */
    private static Object chats(StubServer server, StubServer.Call call) {
        if (stale(server, call)) {
            return AccountRoutes.signedOut();
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("courseChats")) {
            JsonObject chat = element.getAsJsonObject();
            if (chat.get("courseId").getAsString().equals(call.param("courseId"))) {
                JsonObject info = chat.deepCopy();
                JsonObject sender = AccountRoutes.findUser(server, "userId", chat.get("userId").getAsString());
                JsonObject userInfo = new JsonObject();
                userInfo.add("userId", chat.get("userId"));
                userInfo.addProperty("nickname", sender == null ? "" : sender.get("nickName").getAsString());
                userInfo.addProperty("imageUrl", sender == null ? "" : sender.get("imageUrl").getAsString());
                userInfo.addProperty("type", sender == null ? 0 : sender.get("type").getAsInt());
                info.add("userInfo", userInfo);
                list.add(0, info);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("chatList", list);
        return StubServer.ok(result);
    }

    /** Adds a message; only a teacher's message is a teacher message (chatType 2). */
    private static Object releaseChat(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        if (course(server, call.param("courseId")) == null || call.param("content").trim().isEmpty()) {
            return StubServer.reply("300", "发送内容不能为空", null);
        }
        JsonArray chats = server.data.getAsJsonArray("courseChats");
        JsonObject chat = new JsonObject();
        chat.addProperty("chatId", chats.size() + 1);
        chat.addProperty("courseId", call.param("courseId"));
        chat.add("userId", user.get("userId"));
        chat.addProperty("content", call.param("content").trim());
        chat.addProperty("chatType", "2".equals(call.param("chatType")) && user.get("type").getAsInt() == 1 ? 2 : 1);
        chat.addProperty("createTime", System.currentTimeMillis());
        chats.add(chat);
        return StubServer.ok(null);
    }
}
