// Part of the stub API server (see StubServer): the Me tab's lists (my courses, recent watch,
// handouts) and the files the app downloads (lesson videos, handout PDFs, the seeded voice reply;
// StubServer answers a Range request with the bytes from that offset on).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MineRoutes {

    private MineRoutes() {
    }

    static void register(StubServer server) {
        server.route("/api/bskgk/user/my_course", call -> myCourses(server, call));
        server.route("/api/bskgk/course/record/list", call -> recentCourses(server, call));
        server.route("/api/bskgk/user/my_handouts", call -> handouts(server, call));
        for (JsonElement element : server.data.getAsJsonArray("files")) {
            JsonObject file = element.getAsJsonObject();
            String path = file.get("path").getAsString();
            byte[] bytes = file.has("pages") ? pdf(file.get("pages").getAsInt()) : video(path, file.get("size").getAsInt());
            server.route(path, call -> bytes);
        }
    }

    /** The courses the signed-in user bought, as the course lists show them. */
    private static Object myCourses(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("courses")) {
            if (StudyRoutes.subscribed(server, element.getAsJsonObject(), user)) {
                list.add(StudyRoutes.courseInfo(server, element.getAsJsonObject(), user));
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("myCourseList", list);
        return StubServer.ok(result);
    }

    /** The courses the signed-in user watched (its play records), the latest watched first. */
    private static Object recentCourses(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("courseRecords")) {
            if (element.getAsJsonObject().get("userId").equals(user.get("userId"))) {
                records.add(element.getAsJsonObject());
            }
        }
        records.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        List<String> seen = new ArrayList<>();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : records) {
            String courseId = record.get("courseId").getAsString();
            JsonObject course = StudyRoutes.course(server, courseId);
            if (course != null && !seen.contains(courseId)) {
                seen.add(courseId);
                list.add(StudyRoutes.courseInfo(server, course, user));
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("recentCourseRecordList", list);
        return StubServer.ok(result);
    }

    /** The handouts of the courses the signed-in user bought. */
    private static Object handouts(StubServer server, StubServer.Call call) {
        JsonObject user = AccountRoutes.signedIn(server, call);
        if (user == null) {
            return AccountRoutes.signedOut();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("handouts")) {
            JsonObject handout = element.getAsJsonObject();
            JsonObject course = StudyRoutes.course(server, handout.get("courseId").getAsString());
            if (course != null && StudyRoutes.subscribed(server, course, user)) {
                Map<String, Object> info = new HashMap<>();
                info.put("courseName", course.get("courseName").getAsString());
                info.put("handoutsName", handout.get("handoutsName").getAsString());
                info.put("handoutsUrl", course.get("handoutsUrl").getAsString());
                list.add(info);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("handoutsList", list);
        return StubServer.ok(result);
    }

    /** A media file's bytes: as many as the data says, a pattern that differs from file to file. */
    private static byte[] video(String path, int size) {
        byte[] bytes = new byte[size];
        int seed = path.hashCode();
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (seed + i * 31 + i / 251);
        }
        return bytes;
    }

    /** A valid PDF of blank pages. */
    private static byte[] pdf(int pages) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >>");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
