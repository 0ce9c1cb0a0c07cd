/*
 * Robolectric tests cover the Exam tab's paper screens while user 1001 is signed in against a stub
 * server whose JSON arrays (examJoins, examResults, subjectCollects, subjects) the tests seed and
 * inspect. examTab and exam open the screens and wait until their data has loaded; page finds a
 * question fragment, answerCard opens the answer-card dialog and sectionToasts collects the
 * section titles shown in toasts. The submitted helper posts answers straight to the result
 * endpoint with OkHttp, so reports and rankings can be seeded without driving the UI. Tests then
 * click through the screens and compare their texts, started intents and the server's stored
 * records.
 */
package com.lorratix.app.exam;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorratix.app.R;
import com.lorratix.app.Screen;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.AnalysisActivity;
import com.lorratix.app.activity.MainActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.SimulateReportActivity;
import com.lorratix.app.activity.SubjectListActivity;
import com.lorratix.app.activity.TureTestActivity;
import com.lorratix.app.bean.SimulateReport;
import com.lorratix.app.dialog.AnswerCardDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.lorratix.app.exam.ExamSetup.pass;
import static com.lorratix.app.exam.ExamSetup.startedBy;
import static com.lorratix.app.exam.ExamSetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Exam tab's papers side: past papers, mock exams, the timed exam, its report and
 * the wrong-question book / collected questions, with the stub server behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamPapersTest {

    /**
     * JUnit applies this rule around each test; stub.server holds the data the tests seed and
     * check.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Runs before every test, so each screen starts out signed in as user 1001.
     */
    @Before
    public void setUp() {
        Screen.signIn(stub.server, "1001");
    }

    private MainActivity examTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_exam).performClick();
        // The tab counts as loaded only once the my-test list exists and has an adapter; looking
        // for the view alone could pass before the request finishes.
        StubServerRule.await(() -> main.findViewById(R.id.rv_simulateTest_myTestList) != null
                && ((RecyclerView) main.findViewById(R.id.rv_simulateTest_myTestList)).getAdapter() != null);
        pass(100);
        return main;
    }

    /**
     * The paper id is passed as both paperName and paperId.
     */
    private TureTestActivity exam(String title, String paperId, String subjectNum) throws Exception {
        Intent intent = new Intent(ExamSetup.context(), TureTestActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("paperName", paperId);
        intent.putExtra("paperId", paperId);
        intent.putExtra("subjectNum", subjectNum);
        TureTestActivity exam = Robolectric.buildActivity(TureTestActivity.class, intent).setup().get();
        // Waits until the loaded paper holds exactly subjectNum questions; subjectNum must be
        // numeric, or parseInt throws NumberFormatException.
        StubServerRule.await(() -> exam.tData != null && exam.tData.result.examDetailInfo.size() == Integer.parseInt(subjectNum));
        pass(10);
        return exam;
    }

    private static View page(TureTestActivity exam, int position) {
        // The tag format "android:switcher:<pager id>:<position>" is the one FragmentPagerAdapter
        // uses for its pages; a page that has not been created yet returns null, and getView then
        // throws NullPointerException.
        Fragment page = exam.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_tureTest + ":" + position);
        return page.getView();
    }

    /** Submits a paper straight to the server (as TureTestActivity does) and returns the report. */
    private SimulateReport submitted(String paperId, String paperType, String... choices) throws Exception {
        // choices alternate subjectId and choseItem, e.g. ("s002","A","s005","B") becomes two
        // answerInfo entries, each with costTime "7"; an odd count makes choices[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < choices.length; i += 2) {
            answers.append(i == 0 ? "" : ",").append("{\"subjectId\":\"").append(choices[i]).append("\",\"choseItem\":\"")
                    .append(choices[i + 1]).append("\",\"costTime\":\"7\"}");
        }
        // Sends user 1001's id and token as fixed strings with submit_type 1; paperType is "1" for
        // past papers and "2" for mock exams in these tests.
        FormBody body = new FormBody.Builder().add("userid", "1001").add("token", "token-1001").add("submit_type", "1")
                .add("paperType", paperType).add("paperResult", "{\"paperId\":\"" + paperId + "\",\"answerInfo\":[" + answers + "]}").build();
        // try-with-resources closes the response once the body has been read and parsed into a
        // SimulateReport.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(stub.server.base() + "/api/bskgk/subject/exam/result").post(body).build()).execute()) {
            return MyApplication.gson.fromJson(response.body().string(), SimulateReport.class);
        }
    }

    /**
     * Tapping the bottom bar opens the card; the scan returns the first AnswerCardDialog still
     * added, or null when none is showing.
     */
    private static AnswerCardDialog answerCard(TureTestActivity exam) {
        exam.findViewById(R.id.rl_tureTest_bottom).performClick();
        pass(10);
        for (Fragment f : exam.getSupportFragmentManager().getFragments()) {
            if (f instanceof AnswerCardDialog && f.isAdded()) {
                return (AnswerCardDialog) f;
            }
        }
        return null;
    }

    /** The titles of the section toasts shown so far. */
    private static List<String> sectionToasts() {
        // Only toasts with a custom view that contains the section-title view are counted; plain
        // text toasts are skipped.
        List<String> titles = new ArrayList<>();
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView title = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_toastText_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void pastPaperOpensTimedExam() throws Exception {
        MainActivity main = examTab();
        ExpandableListView papers = main.findViewById(R.id.elv_tureSubject_list);
        assertEquals(Arrays.asList("2016年真题", "1套真题", "2016年国家公务员考试行测真题", "2016-11-27", "难度3.5", "2015年真题"),
                Screen.texts(papers).subList(0, 6));
        // Flat position 1 is the first paper row under the first year group, so clicking it starts
        // the exam for p2016.
        Intent exam = startedBy(main, () -> papers.performItemClick(papers.getChildAt(1), 1, 0));
        assertEquals(Arrays.asList(TureTestActivity.class.getName(), "真题", "p2016", "15"), Arrays.asList(exam.getComponent().getClassName(),
                exam.getStringExtra("title"), exam.getStringExtra("paperId"), exam.getStringExtra("subjectNum")));
    }

    @Test
    public void mockExamsJoinReportAndBuy() throws Exception {
        // Two joins of m1 by different users and one submitted result for user 1001 feed the
        // joined count on the first mock card and the single entry in the user's own list.
        JsonObject joined = new JsonObject();
        joined.addProperty("userId", "1001");
        joined.addProperty("paperId", "m1");
        stub.server.data.getAsJsonArray("examJoins").add(joined);
        JsonObject otherJoin = joined.deepCopy();
        otherJoin.addProperty("userId", "1002");
        stub.server.data.getAsJsonArray("examJoins").add(otherJoin);
        submitted("m1", "2", "s002", "A", "s005", "B");
        MainActivity main = examTab();
        RecyclerView mocks = main.findViewById(R.id.rv_simulateTest_list);
        RecyclerView mine = main.findViewById(R.id.rv_simulateTest_myTestList);
        // Prints the list texts so a failing assertion can be compared with what was rendered.
        System.out.println("Mock: " + Screen.texts(mocks) + " mine: " + Screen.texts(mine));
        assertTrue(Screen.texts(mocks.getChildAt(0)).contains("2人已考"));
        assertEquals(1, mine.getAdapter().getItemCount());

        // The second mock card's join button starts the exam for m2 with 5 questions.
        Intent join = startedBy(main, () -> mocks.getChildAt(1).findViewById(R.id.tv_simulateListItem_join).performClick());
        assertEquals(Arrays.asList("模考", "m2", "5"), Arrays.asList(join.getStringExtra("title"), join.getStringExtra("paperId"),
                join.getStringExtra("subjectNum")));
        mocks.getChildAt(0).findViewById(R.id.tv_item_simulateListItem_buy).performClick();
        assertEquals("敬请期待！", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_text));

        // The report button fetches the user's m1 result and hands it over; its score of 20 comes
        // from the submission seeded above.
        mocks.getChildAt(0).findViewById(R.id.tv_item_simulateListItem_report).performClick();
        StubServerRule.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(SimulateReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(20, ((SimulateReport) report.getSerializableExtra("result")).result.score);
    }

    @Test
    public void timedExamLoadsSectionsAndSubmits() throws Exception {
        TureTestActivity exam = exam("真题", "p2016", "15");
        View root = exam.getWindow().getDecorView();
        assertEquals("1/15", text(root, R.id.iv_tureTest_number));
        // Opening the paper already shows the first section's title toast.
        assertEquals(Arrays.asList("常识判断"), sectionToasts());
        pass(2500);
        // After 2.5 s only whole seconds count: 2 s used, and a two-hour timer reads 01:59:58.
        assertEquals(Arrays.asList("2秒", "01:59:58"), Arrays.asList(text(root, R.id.tv_tureTest_costTime), text(root, R.id.tv_tureTest_time)));

        exam.findViewById(R.id.rl_tureTest_collection).performClick();
        StubServerRule.await(() -> stub.server.data.getAsJsonArray("subjectCollects").size() == 1);
        // Collecting while on the first page stores s001 as the collected object.
        assertEquals("s001", stub.server.data.getAsJsonArray("subjectCollects").get(0).getAsJsonObject().get("objectId").getAsString());

        // s001 A (right); s002 left open through the answer card; s003 B then A (right).
        page(exam, 0).findViewById(R.id.rl_radioSubject_answer1).performClick();
        pass(300);
        AnswerCardDialog card = answerCard(exam);
        RecyclerView cells = card.getView().findViewById(R.id.gv_answerCardDialog_list);
        // Cell 0 is a section header, cells 1 to 3 are questions 1 to 3, and cell 4 is the next
        // header, so getChildAt(3) below jumps to question 3.
        assertEquals(Arrays.asList("常识判断", "1", "2", "3", "言语理解"), Screen.texts(cells).subList(0, 5));
        // The answered question 1 and the unanswered question 2 get different background
        // drawables.
        assertEquals(Arrays.asList(R.drawable.circle_yewllow, R.drawable.circle_answer), Arrays.asList(
                shadowOf(cells.getChildAt(1).findViewById(R.id.tv_answerCardItem).getBackground()).getCreatedFromResId(),
                shadowOf(cells.getChildAt(2).findViewById(R.id.tv_answerCardItem).getBackground()).getCreatedFromResId()));
        cells.getChildAt(3).performClick();
        assertEquals("3/15", text(root, R.id.iv_tureTest_number));
        page(exam, 2).findViewById(R.id.rl_radioSubject_answer2).performClick();
        page(exam, 2).findViewById(R.id.rl_radioSubject_answer1).performClick();
        page(exam, 2).findViewById(R.id.tv_radioSubject_next).performClick();
        pass(300);
        // Moving past question 3 enters the second section, which shows its own title toast.
        assertEquals("4/15", text(root, R.id.iv_tureTest_number));
        assertEquals(Arrays.asList("常识判断", "言语理解与表达"), sectionToasts());

        card = answerCard(exam);
        card.getView().findViewById(R.id.btn_answerCardDialog_commit).performClick();
        // Committing asks for confirmation; only the positive button sends the answers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        StubServerRule.await(exam::isFinishing);

        Intent report = shadowOf(exam).getNextStartedActivity();
        assertEquals(SimulateReportActivity.class.getName(), report.getComponent().getClassName());
        SimulateReport.SimulateReportData result = ((SimulateReport) report.getSerializableExtra("result")).result;
        assertEquals(13, result.score);
        // The first section has 2 right of 3; the untouched s002 is sent as "0" and s003, tapped B
        // then A, is sent as "A,B".
        assertEquals(Arrays.asList("常识判断", 2, 3, "0", "A,B"), Arrays.asList(result.subTypeResultList.get(0).subTypeName,
                result.subTypeResultList.get(0).rightNum, result.subTypeResultList.get(0).totalNum,
                result.subTypeResultList.get(0).subjectList.get(1).choseItem, result.subTypeResultList.get(0).subjectList.get(2).choseItem));
        assertEquals(0, result.subTypeResultList.get(1).rightNum);
    }

    @Test
    public void paperTypeSentForPastAndMockExams() throws Exception {
        TureTestActivity past = exam("真题", "p2015", "5");
        page(past, 0).findViewById(R.id.rl_radioSubject_answer1).performClick();
        // A past paper still asks for confirmation and then opens the report.
        past.commit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        StubServerRule.await(past::isFinishing);
        assertEquals(SimulateReportActivity.class.getName(), shadowOf(past).getNextStartedActivity().getComponent().getClassName());

        TureTestActivity mock = exam("模考", "m1", "5");
        for (int i = 0; i < 5; i++) {
            page(mock, i).findViewById(R.id.rl_radioSubject_answer1).performClick();
            pass(300);
        }
        // The mock commit is not confirmed through a dialog here and still finishes the exam.
        mock.commit();
        StubServerRule.await(mock::isFinishing);
        // A mock exam is joined first and opens no report.
        assertEquals(null, shadowOf(mock).getNextStartedActivity());
        assertEquals("m1", stub.server.data.getAsJsonArray("examJoins").get(0).getAsJsonObject().get("paperId").getAsString());
        List<String> sent = new ArrayList<>();
        for (JsonElement e : stub.server.data.getAsJsonArray("examResults")) {
            sent.add(e.getAsJsonObject().get("paperId").getAsString() + "=" + e.getAsJsonObject().get("paperType").getAsString());
        }
        // Results are stored in submission order with paperType 1 for the past paper and 2 for the
        // mock exam.
        assertEquals(Arrays.asList("p2015=1", "m1=2"), sent);
    }

    @Test
    public void countdownSubmitsOnceAtZero() throws Exception {
        TureTestActivity mock = exam("模考", "m1", "5");
        page(mock, 0).findViewById(R.id.rl_radioSubject_answer1).performClick();
        // 7400 s runs well beyond the two-hour timer (7200 s), so the countdown reaches zero and
        // keeps running for a while.
        pass(7400 * 1000L);
        int progress = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress += dialog instanceof ProgressDialog ? 1 : 0;
        }
        // Exactly one progress dialog means the timeout submitted only once, even though time kept
        // passing after zero.
        assertEquals(1, progress);
        assertEquals("00:00:00", text(mock.getWindow().getDecorView(), R.id.tv_tureTest_time));
        StubServerRule.await(mock::isFinishing);
        // The server also holds just one result for the paper.
        assertEquals(1, stub.server.data.getAsJsonArray("examResults").size());
    }

    @Test
    public void reportShowsScoresSectionsAndAnalysis() throws Exception {
        // Another user's score of 80 on the same paper supplies the highest score.
        JsonObject other = new JsonObject();
        other.addProperty("userId", "1002");
        other.addProperty("paperId", "p2015");
        other.addProperty("score", 80);
        stub.server.data.getAsJsonArray("examResults").add(other);
        submitted("p2015", "1", "s001", "A", "s004", "A", "s007", "C", "s010", "A");
        // The second submission for user 1001 replaces the first: 2 right of 5 gives 40, and the
        // average of 40 and 80 is 60.
        SimulateReport mine = submitted("p2015", "1", "s001", "A", "s004", "B", "s007", "C");
        Intent intent = new Intent(ExamSetup.context(), SimulateReportActivity.class);
        intent.putExtra("paperId", "p2015");
        intent.putExtra("title", "真题");
        intent.putExtra("result", mine);
        SimulateReportActivity report = Robolectric.buildActivity(SimulateReportActivity.class, intent).setup().get();
        StubServerRule.await(() -> ((ListView) report.findViewById(R.id.lv_tureReport_recommend)).getAdapter() != null);
        pass(100);
        View root = report.getWindow().getDecorView();
        System.out.println("Report: " + Screen.texts(report));
        // A new result replaces the user's earlier one: 2 right of 5, against another user's 80.
        assertEquals(Arrays.asList("40", "80", "60", "2"), Arrays.asList(text(root, R.id.rv_report_score), text(root, R.id.rv_report_high),
                text(root, R.id.tv_report_pingjun), text(root, R.id.tv_report_total)));
        ExpandableListView sections = report.findViewById(R.id.elv_tureReport_list);
        assertEquals(5, sections.getExpandableListAdapter().getGroupCount());
        sections.performItemClick(sections.getChildAt(1), 1, 1);
        sections.performItemClick(sections.getChildAt(0), 0, 0);
        // Expanding group 1 and then group 0 leaves only group 0 open, so opening one group
        // collapses the other.
        assertEquals(Arrays.asList(true, false), Arrays.asList(sections.isGroupExpanded(0), sections.isGroupExpanded(1)));

        Intent wrong = startedBy(report, () -> report.findViewById(R.id.btn_report_errorAnalysis).performClick());
        assertEquals(AnalysisActivity.class.getName(), wrong.getComponent().getClassName());
        // With s001 A, s004 B and s007 C answered, the wrong list is s004 (position 1) plus the
        // unanswered s010 and s013 (positions 3 and 4); positions are zero-based and unanswered
        // questions count as wrong.
        assertEquals(Arrays.asList("s004", "s010", "s013"), wrong.getStringArrayListExtra("subjectIds"));
        assertEquals(Arrays.asList(1, 3, 4), wrong.getIntegerArrayListExtra("errorPos"));
        Intent all = startedBy(report, () -> report.findViewById(R.id.btn_report_analysis).performClick());
        // Full analysis passes all 5 questions of the paper.
        assertEquals(5, all.getStringArrayListExtra("subjectIds").size());
        assertTrue(Screen.texts(report).contains("申论高分突破"));
        report.findViewById(R.id.rl_tureReport_share).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void wrongBookAndCollectedQuestions() throws Exception {
        // Seeds answer history: three wrong answers and one right one, plus a collected s010, for
        // user 1001.
        ExamSetup.answered(stub.server, "s001", "B", false);
        ExamSetup.answered(stub.server, "s002", "A", true);
        ExamSetup.answered(stub.server, "s004", "C", false);
        ExamSetup.answered(stub.server, "s016", "D", false);
        JsonObject collect = new JsonObject();
        collect.addProperty("userId", "1001");
        collect.addProperty("objectId", "s010");
        stub.server.data.getAsJsonArray("subjectCollects").add(collect);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_mine).performClick();
        pass(100);
        Intent book = startedBy(main, () -> main.findViewById(R.id.ll_mine_errorNote).performClick());
        SubjectListActivity notes = Robolectric.buildActivity(SubjectListActivity.class, book).setup().get();
        RecyclerView list = notes.findViewById(R.id.swipe_target);
        StubServerRule.await(() -> list.getAdapter() != null);
        pass(100);
        System.out.println("Wrong book: " + Screen.texts(notes));
        // Only one wrong question shows under the first type tab; the others belong to other type
        // tabs.
        assertEquals(Arrays.asList(1, "我国的根本政治制度是（ ）"), Arrays.asList(list.getAdapter().getItemCount(),
                text(list.getChildAt(0), R.id.tv_subjectListItem_title)));
        // Switching type reloads the list, so the test waits for the first title to change rather
        // than for the adapter to exist.
        notes.findViewById(R.id.ll_subjectList_type2).performClick();
        pass(10);
        StubServerRule.await(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.tv_subjectListItem_title).startsWith("依次"));
        Intent analysis = startedBy(notes, () -> list.getChildAt(0).findViewById(R.id.tv_subjectListItem_analysis).performClick());
        assertEquals(Arrays.asList("s004"), analysis.getStringArrayListExtra("subjectIds"));
        notes.findViewById(R.id.ll_subjectList_type6).performClick();
        pass(10);
        StubServerRule.await(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.tv_subjectListItem_title).startsWith("概括"));

        // The collection entry opens the same list screen, filled from the collected questions.
        Intent collected = startedBy(main, () -> main.findViewById(R.id.ll_mine_myCollection).performClick());
        SubjectListActivity items = Robolectric.buildActivity(SubjectListActivity.class, collected).setup().get();
        RecyclerView itemList = items.findViewById(R.id.swipe_target);
        StubServerRule.await(() -> itemList.getAdapter() != null);
        pass(100);
        assertEquals(Arrays.asList(1, "1，3，5，7，（ ）"), Arrays.asList(itemList.getAdapter().getItemCount(),
                text(itemList.getChildAt(0), R.id.tv_subjectListItem_title)));
    }

    @Test
    public void wrongBookPages() throws Exception {
        // Copies subjects[1] 23 times as x0 to x22 and records a wrong answer for each, giving
        // more wrong questions than one page holds.
        JsonObject model = stub.server.data.getAsJsonArray("subjects").get(1).getAsJsonObject();
        for (int i = 0; i < 23; i++) {
            JsonObject subject = model.deepCopy();
            subject.addProperty("subjectId", "x" + i);
            stub.server.data.getAsJsonArray("subjects").add(subject);
            ExamSetup.answered(stub.server, "x" + i, "B", false);
        }
        Intent intent = new Intent(ExamSetup.context(), SubjectListActivity.class);
        intent.putExtra("title", ExamSetup.context().getString(R.string.error_note));
        SubjectListActivity notes = Robolectric.buildActivity(SubjectListActivity.class, intent).setup().get();
        RecyclerView list = notes.findViewById(R.id.swipe_target);
        StubServerRule.await(() -> list.getAdapter() != null);
        // The first page holds 20 items.
        assertEquals(20, list.getAdapter().getItemCount());
        com.aspsine.swipetoloadlayout.SwipeToLoadLayout swipe = notes.findViewById(R.id.swipeToLoadLayout);
        swipe.setLoadingMore(true);
        StubServerRule.await(() -> list.getAdapter().getItemCount() > 20);
        // Loading more appends the remaining 3.
        assertEquals(23, list.getAdapter().getItemCount());
        swipe.setLoadingMore(true);
        pass(10);
        // A further load-more finds nothing new, and the count stays at 23.
        StubServerRule.settle();
        assertEquals(23, list.getAdapter().getItemCount());
        swipe.setRefreshing(true);
        // Refreshing reloads from the first page, so the list drops back to 20.
        StubServerRule.await(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(20, list.getAdapter().getItemCount());
    }
}
