// Part of the stub API server (see StubServer): the exam endpoints. The question bank ("subjects"),
// the section trees, the papers and the recommended courses come from data.json; the user's graded
// answers, collects, mock-exam joins and exam reports are kept in data as they come in.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class ExamRoutes {

    private static final String LETTERS = "ABCD";

    private ExamRoutes() {
    }

    interface UserRoute {
        Object handle(JsonObject user, StubServer.Call call) throws Exception;
    }

    static void register(StubServer server) {
        signed(server, "/api/bskgk/subject/paper/create", (user, call) -> createPaper(server, user, call));
        signed(server, "/api/bskgk/subject/paper/result", (user, call) -> paperResult(server, user, call));
        signed(server, "/api/bskgk/subject/practice_info", (user, call) -> practiceInfo(server, user, call));
        signed(server, "/api/bskgk/subject/classify_info", (user, call) -> classifyInfo(server, user, call));
        signed(server, "/api/bskgk/subject/analysis", (user, call) -> analysis(server, user, call));
        signed(server, "/api/bskgk/collect/status", (user, call) -> collectStatus(server, user, call));
        signed(server, "/api/bskgk/collect", (user, call) -> collect(server, user, call));
        signed(server, "/api/bskgk/v2/course/recomment", (user, call) -> recommend(server, user, call));
        signed(server, "/api/bskgk/subject/exam", (user, call) -> pastPapers(server, call));
        signed(server, "/api/bskgk/subject/exam/detail", (user, call) -> examDetail(server, call));
        signed(server, "/api/bskgk/subject/exam/result", (user, call) -> examResult(server, user, call));
        signed(server, "/api/bskgk/v2/exam/practice", (user, call) -> mockExams(server, user, call, false));
        signed(server, "/api/bskgk/v2/exam/practice/mine", (user, call) -> mockExams(server, user, call, true));
        signed(server, "/api/bskgk/v2/exam/practice/join", (user, call) -> join(server, user, call));
        signed(server, "/api/bskgk/user/my_wrong_book", (user, call) -> wrongBook(server, user, call));
        signed(server, "/api/bskgk/user/my_item", (user, call) -> collected(server, user, call));
    }

    /** Every exam endpoint answers for the signed-in user only. */
    private static void signed(StubServer server, String path, UserRoute route) {
        server.route(path, call -> {
            JsonObject user = AccountRoutes.signedIn(server, call);
            return user == null ? AccountRoutes.signedOut() : route.handle(user, call);
        });
    }

    private static JsonArray list(StubServer server, String key) {
        if (!server.data.has(key)) {
            server.data.add(key, new JsonArray());
        }
        return server.data.getAsJsonArray(key);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static JsonObject find(StubServer server, String key, String idKey, String id) {
        for (JsonElement e : list(server, key)) {
            if (str(e.getAsJsonObject(), idKey).equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject subject(StubServer server, String subjectId) {
        return find(server, "subjects", "subjectId", subjectId);
    }

    private static List<String> ids(String item) {
        List<String> ids = new ArrayList<>();
        for (String id : item.split(",")) {
            if (!id.trim().isEmpty() && !"0".equals(id.trim())) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** Right iff the chosen option ids are exactly the stored correct ones, in any order. */
    static boolean grade(JsonObject subject, String choseItem) {
        List<String> chosen = ids(choseItem);
        return !chosen.isEmpty() && new TreeSet<>(chosen).equals(new TreeSet<>(ids(str(subject, "correctItem"))));
    }

    /** The option letters ("A".."D") of the option ids given, in option order. */
    private static List<String> letters(JsonObject subject, String item) {
        List<String> chosen = ids(item);
        List<String> letters = new ArrayList<>();
        JsonArray selections = subject.getAsJsonArray("selections");
        for (int i = 0; i < selections.size() && i < LETTERS.length(); i++) {
            if (chosen.contains(str(selections.get(i).getAsJsonObject(), "itemId"))) {
                letters.add(String.valueOf(LETTERS.charAt(i)));
            }
        }
        return letters;
    }

    /** Stores one graded answer when an option was chosen. */
    private static void record(StubServer server, JsonObject user, JsonObject subject, String choseItem, int costTime) {
        if (ids(choseItem).isEmpty()) {
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", str(user, "userId"));
        answer.addProperty("subjectId", str(subject, "subjectId"));
        answer.addProperty("choseItem", choseItem);
        answer.addProperty("costTime", costTime);
        answer.addProperty("right", grade(subject, choseItem));
        list(server, "subjectAnswers").add(answer);
    }

    /** The user's latest answer per subject id. */
    private static Map<String, JsonObject> latest(StubServer server, JsonObject user) {
        Map<String, JsonObject> latest = new HashMap<>();
        for (JsonElement e : list(server, "subjectAnswers")) {
            JsonObject answer = e.getAsJsonObject();
            if (str(answer, "userId").equals(str(user, "userId"))) {
                latest.put(str(answer, "subjectId"), answer);
            }
        }
        return latest;
    }

    private static List<JsonObject> bank(StubServer server, String paperTypeId, String sectionCode) {
        List<JsonObject> subjects = new ArrayList<>();
        for (JsonElement e : list(server, "subjects")) {
            JsonObject s = e.getAsJsonObject();
            if ((paperTypeId.isEmpty() || str(s, "paperTypeId").equals(paperTypeId))
                    && str(s, "section_code").startsWith(sectionCode)) {
                subjects.add(s);
            }
        }
        return subjects;
    }

    private static JsonObject question(JsonObject subject, int index) {
        JsonObject q = subject.deepCopy();
        q.remove("analysis");
        q.remove("exaPoint");
        q.remove("source");
        q.addProperty("subjectIndex", String.valueOf(index));
        return q;
    }

    private static Map<String, Object> result(String key, Object value) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put(key, value);
        return result;
    }

    // --- quick test ---

    /** Up to 10 questions of the type and section asked, those the user has not answered first. */
    private static Object createPaper(StubServer server, JsonObject user, StubServer.Call call) {
        Map<String, JsonObject> done = latest(server, user);
        List<JsonObject> fresh = new ArrayList<>();
        List<JsonObject> seen = new ArrayList<>();
        for (JsonObject s : bank(server, call.param("paperTypeId"), call.param("sectionCode"))) {
            (done.containsKey(str(s, "subjectId")) ? seen : fresh).add(s);
        }
        fresh.addAll(seen);
        if (fresh.isEmpty()) {
            return StubServer.reply("300", "暂无题目", null);
        }
        JsonObject paper = new JsonObject();
        paper.addProperty("paperId", "q" + (list(server, "quickPapers").size() + 1));
        paper.addProperty("userId", str(user, "userId"));
        paper.addProperty("paperName", "快速练习");
        JsonArray subjectList = new JsonArray();
        for (int i = 0; i < fresh.size() && i < 10; i++) {
            subjectList.add(question(fresh.get(i), i + 1));
        }
        list(server, "quickPapers").add(paper);
        JsonObject result = paper.deepCopy();
        result.remove("userId");
        result.add("subjectList", subjectList);
        return StubServer.ok(result);
    }

    /** Grades each answer of the user's quick-test paper against the stored answer and keeps it. */
    private static Object paperResult(StubServer server, JsonObject user, StubServer.Call call) {
        JsonObject card = StubServer.GSON.fromJson(call.param("paperResult"), JsonObject.class);
        JsonObject paper = card == null ? null : find(server, "quickPapers", "paperId", str(card, "paperId"));
        if (paper == null || !str(paper, "userId").equals(str(user, "userId"))) {
            return StubServer.reply("300", "试卷不存在", null);
        }
        int right = 0;
        int total = 0;
        for (JsonElement e : card.getAsJsonArray("answerInfo")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject subject = subject(server, str(entry, "subjectId"));
            if (subject != null) {
                total++;
                right += grade(subject, str(entry, "choseItem")) ? 1 : 0;
                record(server, user, subject, str(entry, "choseItem"), number(str(entry, "costTime"), 0));
            }
        }
        Map<String, Object> result = result("rightNum", right);
        result.put("totalNum", total);
        return StubServer.ok(result);
    }

    /** Predicted score = share of right answers among the questions the user has done. */
    private static Object practiceInfo(StubServer server, JsonObject user, StubServer.Call call) {
        Map<String, JsonObject> latest = latest(server, user);
        int done = 0;
        int right = 0;
        for (JsonObject s : bank(server, call.param("paperTypeId"), "")) {
            JsonObject answer = latest.get(str(s, "subjectId"));
            if (answer != null) {
                done++;
                right += answer.get("right").getAsBoolean() ? 1 : 0;
            }
        }
        int score = done == 0 ? 0 : Math.round(right * 100f / done);
        Map<String, Object> info = result("calculateNum", score);
        info.put("calculateNumA", score);
        info.put("needPractiseNumA", need(80, score, done, right));
        info.put("needPractiseNumB", need(70, score, done, right));
        info.put("needPractiseNumC", need(60, score, done, right));
        return StubServer.ok(result("userStudyInfo", info));
    }

    /** How many more right answers lift the score to the target. */
    private static int need(int target, int score, int done, int right) {
        if (score >= target) {
            return 0;
        }
        return Math.max(1, (int) Math.ceil((target * done - 100.0 * right) / (100 - target)));
    }

    /** The section tree of the paper type, each node with the user's done and total counts. */
    private static Object classifyInfo(StubServer server, JsonObject user, StubServer.Call call) {
        JsonObject trees = server.data.getAsJsonObject("subjectTrees");
        String paperTypeId = call.param("paperTypeId");
        JsonArray tree = trees.has(paperTypeId) ? trees.getAsJsonArray(paperTypeId).deepCopy() : new JsonArray();
        count(server, paperTypeId, tree, latest(server, user));
        return StubServer.ok(result("userSubjectTree", tree));
    }

    private static void count(StubServer server, String paperTypeId, JsonArray nodes, Map<String, JsonObject> latest) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            List<JsonObject> subjects = bank(server, paperTypeId, str(node, "section_code"));
            int done = 0;
            for (JsonObject s : subjects) {
                done += latest.containsKey(str(s, "subjectId")) ? 1 : 0;
            }
            node.addProperty("doNums", done);
            node.addProperty("subjectNums", subjects.size());
            if (node.has("children")) {
                count(server, paperTypeId, node.getAsJsonArray("children"), latest);
            }
        }
    }

    /** A question with its answer, the user's latest choice and the choices of all users. */
    private static Object analysis(StubServer server, JsonObject user, StubServer.Call call) {
        JsonObject subject = subject(server, call.param("subjectId"));
        if (subject == null) {
            return StubServer.reply("300", "题目不存在", null);
        }
        JsonObject mine = latest(server, user).get(str(subject, "subjectId"));
        int total = 0;
        int right = 0;
        Map<String, Integer> wrongLetters = new HashMap<>();
        List<String> correct = letters(subject, str(subject, "correctItem"));
        for (JsonElement e : list(server, "subjectAnswers")) {
            JsonObject answer = e.getAsJsonObject();
            if (str(answer, "subjectId").equals(str(subject, "subjectId"))) {
                total++;
                if (answer.get("right").getAsBoolean()) {
                    right++;
                } else {
                    for (String letter : letters(subject, str(answer, "choseItem"))) {
                        if (!correct.contains(letter)) {
                            wrongLetters.merge(letter, 1, Integer::sum);
                        }
                    }
                }
            }
        }
        String confound = "";
        for (Map.Entry<String, Integer> entry : wrongLetters.entrySet()) {
            if (confound.isEmpty() || entry.getValue() > wrongLetters.get(confound)) {
                confound = entry.getKey();
            }
        }
        JsonObject info = subject.deepCopy();
        String choseItem = mine == null ? "" : str(mine, "choseItem");
        info.addProperty("choseItem", choseItem);
        info.add("choseIndexList", StubServer.GSON.toJsonTree(letters(subject, choseItem)));
        info.add("correctIndexeList", StubServer.GSON.toJsonTree(correct));
        info.addProperty("totalNum", String.valueOf(total));
        info.addProperty("rightNum", right);
        info.addProperty("rightAcc", (total == 0 ? 0 : Math.round(right * 100f / total)) + "%");
        info.addProperty("confoundIndex", confound);
        info.addProperty("isCollected", collectOf(server, user, str(subject, "subjectId")) == null ? 0 : 1);
        return StubServer.ok(result("subjectAnalysisInfo", Arrays.asList(info)));
    }

    // --- collects ---

    private static JsonObject collectOf(StubServer server, JsonObject user, String objectId) {
        for (JsonElement e : list(server, "subjectCollects")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "userId").equals(str(user, "userId")) && str(c, "objectId").equals(objectId)) {
                return c;
            }
        }
        return null;
    }

    private static Object collectStatus(StubServer server, JsonObject user, StubServer.Call call) {
        return StubServer.ok(result("isCollected", collectOf(server, user, call.param("objectId")) == null ? 0 : 1));
    }

    /** collectAction 1 adds the object to the user's collects, 0 removes it. */
    private static Object collect(StubServer server, JsonObject user, StubServer.Call call) {
        String objectId = call.param("objectId");
        if (objectId.isEmpty()) {
            return StubServer.reply("300", "缺少收藏对象", null);
        }
        JsonObject existing = collectOf(server, user, objectId);
        if ("1".equals(call.param("collectAction")) && existing == null) {
            JsonObject c = new JsonObject();
            c.addProperty("userId", str(user, "userId"));
            c.addProperty("objectId", objectId);
            c.addProperty("collectType", call.param("collectType"));
            list(server, "subjectCollects").add(c);
        } else if ("0".equals(call.param("collectAction")) && existing != null) {
            list(server, "subjectCollects").remove(existing);
        }
        return StubServer.ok(null);
    }

    private static Object recommend(StubServer server, JsonObject user, StubServer.Call call) {
        int limit = number(call.param("limit"), 50);
        JsonArray courses = new JsonArray();
        for (JsonElement e : list(server, "recommendCourses")) {
            if (courses.size() >= limit) {
                break;
            }
            JsonObject course = e.getAsJsonObject().deepCopy();
            JsonArray subscribers = (JsonArray) course.remove("subscribers");
            course.addProperty("isSubscribed", subscribers != null && subscribers.contains(user.get("userId")) ? 1 : 0);
            courses.add(course);
        }
        return StubServer.ok(result("courseList", courses));
    }

    // --- past and mock exams ---

    /** The papers of the kind ("真题" / "模考") whose questions are of the paper type asked (any if none). */
    private static List<JsonObject> papers(StubServer server, String kind, String paperTypeId) {
        List<JsonObject> papers = new ArrayList<>();
        for (JsonElement e : list(server, "examPapers")) {
            String first = e.getAsJsonObject().getAsJsonArray("subjectIds").get(0).getAsString();
            if (str(e.getAsJsonObject(), "kind").equals(kind)
                    && (paperTypeId.isEmpty() || str(subject(server, first), "paperTypeId").equals(paperTypeId))) {
                papers.add(e.getAsJsonObject());
            }
        }
        return papers;
    }

    /** Past papers grouped by their year, in data order. */
    private static Object pastPapers(StubServer server, StubServer.Call call) {
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (JsonObject paper : papers(server, "真题", call.param("paperTypeId"))) {
            Map<String, Object> exam = result("paperId", str(paper, "paperId"));
            exam.put("paperName", str(paper, "paperName"));
            exam.put("examTime", str(paper, "examTime"));
            exam.put("difficulty", paper.get("difficulty"));
            exam.put("subjectNum", paper.getAsJsonArray("subjectIds").size());
            groups.computeIfAbsent(str(paper, "examTypeName"), k -> new ArrayList<>()).add(exam);
        }
        List<Map<String, Object>> examListInfo = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> group : groups.entrySet()) {
            Map<String, Object> info = result("examTypeName", group.getKey());
            info.put("exams", group.getValue());
            examListInfo.add(info);
        }
        return StubServer.ok(result("examListInfo", examListInfo));
    }

    /** One section ("00".."04") of a paper; subjectIndex counts across the whole paper. */
    private static Object examDetail(StubServer server, StubServer.Call call) {
        JsonObject paper = find(server, "examPapers", "paperId", call.param("paperId"));
        if (paper == null) {
            return StubServer.reply("300", "试卷不存在", null);
        }
        JsonArray detail = new JsonArray();
        JsonArray ids = paper.getAsJsonArray("subjectIds");
        for (int i = 0; i < ids.size(); i++) {
            JsonObject subject = subject(server, ids.get(i).getAsString());
            if (str(subject, "section_code").startsWith(call.param("sectionCode"))) {
                detail.add(question(subject, i + 1));
            }
        }
        Map<String, Object> result = result("paperId", str(paper, "paperId"));
        result.put("paperName", str(paper, "paperName"));
        result.put("examDetailInfo", detail);
        return StubServer.ok(result);
    }

    private static boolean joined(StubServer server, JsonObject user, String paperId) {
        for (JsonElement e : list(server, "examJoins")) {
            JsonObject j = e.getAsJsonObject();
            if (str(j, "userId").equals(str(user, "userId")) && str(j, "paperId").equals(paperId)) {
                return true;
            }
        }
        return false;
    }

    /** The mock exams (or those the user has joined), with the user's join flag and the join count. */
    private static Object mockExams(StubServer server, JsonObject user, StubServer.Call call, boolean mine) {
        int limit = number(call.param("limit"), 50);
        List<Map<String, Object>> exams = new ArrayList<>();
        for (JsonObject paper : papers(server, "模考", call.param("paperTypeId"))) {
            boolean joined = joined(server, user, str(paper, "paperId"));
            if (exams.size() >= limit || (mine && !joined)) {
                continue;
            }
            int joinNum = 0;
            for (JsonElement e : list(server, "examJoins")) {
                joinNum += str(e.getAsJsonObject(), "paperId").equals(str(paper, "paperId")) ? 1 : 0;
            }
            Map<String, Object> exam = result("paperId", str(paper, "paperId"));
            for (String key : new String[]{"paperName", "startTime", "endTime", "examDuration", "difficulty", "showReport"}) {
                exam.put(key, paper.get(key));
            }
            exam.put("subjectNum", paper.getAsJsonArray("subjectIds").size());
            exam.put("hasJoin", joined ? 1 : 0);
            exam.put("joinNum", joinNum);
            exams.add(exam);
        }
        return StubServer.ok(result(mine ? "MyPracticeExamList" : "practiceExamList", exams));
    }

    private static Object join(StubServer server, JsonObject user, StubServer.Call call) {
        JsonObject paper = find(server, "examPapers", "paperId", call.param("paperId"));
        if (paper == null || !"模考".equals(str(paper, "kind"))) {
            return StubServer.reply("300", "模考不存在", null);
        }
        if (!joined(server, user, str(paper, "paperId"))) {
            JsonObject j = new JsonObject();
            j.addProperty("userId", str(user, "userId"));
            j.addProperty("paperId", str(paper, "paperId"));
            list(server, "examJoins").add(j);
        }
        return StubServer.ok(null);
    }

    /** Submit (submit_type 1 with paperResult): grades and stores the report. Else: the stored report. */
    private static Object examResult(StubServer server, JsonObject user, StubServer.Call call) {
        if (!"1".equals(call.param("submit_type")) && !"1".equals(call.param("submitType"))) {
            JsonObject stored = report(server, user, call.param("paperId"));
            return stored == null ? StubServer.reply("300", "还没有考试报告", null) : StubServer.ok(summary(server, stored));
        }
        JsonObject card = StubServer.GSON.fromJson(call.param("paperResult"), JsonObject.class);
        JsonObject paper = card == null ? null : find(server, "examPapers", "paperId", str(card, "paperId"));
        if (paper == null) {
            return StubServer.reply("300", "试卷不存在", null);
        }
        Map<String, JsonObject> entries = new HashMap<>();
        for (JsonElement e : card.getAsJsonArray("answerInfo")) {
            entries.put(str(e.getAsJsonObject(), "subjectId"), e.getAsJsonObject());
        }
        JsonArray tree = server.data.getAsJsonObject("subjectTrees").getAsJsonArray(str(subject(server,
                paper.getAsJsonArray("subjectIds").get(0).getAsString()), "paperTypeId"));
        Map<String, JsonObject> sections = new LinkedHashMap<>();
        int right = 0;
        int total = 0;
        for (JsonElement id : paper.getAsJsonArray("subjectIds")) {
            JsonObject subject = subject(server, id.getAsString());
            JsonObject entry = entries.get(id.getAsString());
            String chose = entry == null || str(entry, "choseItem").isEmpty() ? "0" : str(entry, "choseItem");
            int cost = entry == null ? 0 : number(str(entry, "costTime"), 0);
            boolean ok = grade(subject, chose);
            record(server, user, subject, chose, cost);
            String code = str(subject, "section_code").substring(0, 2);
            JsonObject section = sections.get(code);
            if (section == null) {
                section = new JsonObject();
                section.addProperty("section_code", code);
                for (JsonElement node : tree) {
                    if (str(node.getAsJsonObject(), "section_code").equals(code)) {
                        section.addProperty("subTypeName", str(node.getAsJsonObject(), "subTypeName"));
                    }
                }
                section.addProperty("totalNum", 0);
                section.addProperty("rightNum", 0);
                section.addProperty("totalTime", 0);
                section.add("subjectList", new JsonArray());
                sections.put(code, section);
            }
            section.addProperty("totalNum", section.get("totalNum").getAsInt() + 1);
            section.addProperty("rightNum", section.get("rightNum").getAsInt() + (ok ? 1 : 0));
            section.addProperty("totalTime", section.get("totalTime").getAsInt() + cost);
            JsonObject item = new JsonObject();
            item.addProperty("subjectId", id.getAsString());
            item.addProperty("section_code", str(subject, "section_code"));
            item.addProperty("choseItem", chose);
            item.addProperty("correctItem", str(subject, "correctItem"));
            item.addProperty("costTime", cost);
            section.getAsJsonArray("subjectList").add(item);
            total++;
            right += ok ? 1 : 0;
        }
        JsonObject stored = report(server, user, str(paper, "paperId"));
        if (stored != null) {
            list(server, "examResults").remove(stored);
        }
        stored = new JsonObject();
        stored.addProperty("userId", str(user, "userId"));
        stored.addProperty("paperId", str(paper, "paperId"));
        stored.addProperty("paperType", call.param("paperType"));
        stored.addProperty("score", Math.round(right * 100f / total));
        stored.add("subTypeResultList", StubServer.GSON.toJsonTree(sections.values()));
        list(server, "examResults").add(stored);
        return StubServer.ok(summary(server, stored));
    }

    private static JsonObject report(StubServer server, JsonObject user, String paperId) {
        for (JsonElement e : list(server, "examResults")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "userId").equals(str(user, "userId")) && str(r, "paperId").equals(paperId)) {
                return r;
            }
        }
        return null;
    }

    /** A stored report with the highest and average score and the rank among all who took the paper. */
    private static JsonObject summary(StubServer server, JsonObject stored) {
        int score = stored.get("score").getAsInt();
        int highest = 0;
        int sum = 0;
        int count = 0;
        int rank = 1;
        for (JsonElement e : list(server, "examResults")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "paperId").equals(str(stored, "paperId"))) {
                int other = r.get("score").getAsInt();
                highest = Math.max(highest, other);
                sum += other;
                count++;
                rank += other > score ? 1 : 0;
            }
        }
        JsonObject whole = new JsonObject();
        whole.addProperty("highestScore", highest);
        whole.addProperty("averageScore", Math.round((float) sum / count));
        whole.addProperty("myRank", rank);
        whole.addProperty("totalAnsNum", count);
        JsonObject result = new JsonObject();
        result.addProperty("score", score);
        result.add("wholeScoreInfo", whole);
        result.add("subTypeResultList", stored.get("subTypeResultList"));
        return result;
    }

    // --- wrong-question book and collected questions ---

    private static Object page(List<JsonObject> subjects, StubServer.Call call, String key) {
        int pageNum = Math.max(1, number(call.param("pageNum"), 1));
        int pageSize = Math.max(1, number(call.param("pageSize"), 20));
        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < subjects.size() && i < pageNum * pageSize; i++) {
            page.add(question(subjects.get(i), i + 1));
        }
        return StubServer.ok(result(key, page));
    }

    /** The questions of the type and section asked whose latest answer by the user was wrong. */
    private static Object wrongBook(StubServer server, JsonObject user, StubServer.Call call) {
        Map<String, JsonObject> latest = latest(server, user);
        List<JsonObject> wrong = new ArrayList<>();
        for (JsonObject s : bank(server, call.param("paperTypeId"), call.param("sectionCode"))) {
            JsonObject answer = latest.get(str(s, "subjectId"));
            if (answer != null && !answer.get("right").getAsBoolean()) {
                wrong.add(s);
            }
        }
        return page(wrong, call, "myWrongSubjectList");
    }

    private static Object collected(StubServer server, JsonObject user, StubServer.Call call) {
        List<JsonObject> subjects = new ArrayList<>();
        for (JsonElement e : list(server, "subjectCollects")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject subject = subject(server, str(c, "objectId"));
            if (str(c, "userId").equals(str(user, "userId")) && subject != null) {
                subjects.add(subject);
            }
        }
        return page(subjects, call, "myCollectedSubjectList");
    }
}
