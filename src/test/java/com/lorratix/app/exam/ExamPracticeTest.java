/*
 * Drives the Exam tab's practice screens under Robolectric by clicking views and running the main
 * looper for set times. It then reads view texts, the intents each click started, and the JSON the
 * stub server stored. Each test signs user 1001 in first; ExamSetup.answered seeds graded answers
 * for that same user, and the home and analysis figures are computed from them. quickTest builds
 * the section "00" quick test and keeps its controller in a field so a test can re-create the
 * screen. submit goes through the answer card and the confirm dialog and returns the result
 * screen's intent, which resultShowsGridAnalysisContinueAndCourses passes to TestCompleteActivity.
 */
package com.lorratix.app.exam;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import com.lorratix.app.R;
import com.lorratix.app.Screen;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.AnalysisActivity;
import com.lorratix.app.activity.MainActivity;
import com.lorratix.app.activity.PayActivity;
import com.lorratix.app.activity.QuickTestActivity;
import com.lorratix.app.activity.ReleaseActivity;
import com.lorratix.app.activity.TestCompleteActivity;
import com.lorratix.app.activity.TopicActivity;
import com.lorratix.app.dialog.AnswerCardDialog;
import com.lorratix.app.window.DrawPopwindow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.lorratix.app.exam.ExamSetup.pass;
import static com.lorratix.app.exam.ExamSetup.startedBy;
import static com.lorratix.app.exam.ExamSetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Exam tab's practice side: home with predicted score and rings, topic tree, quick
 * test, result and analysis, with the stub server behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamPracticeTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void setUp() {
        // User 1001 matches the userId that ExamSetup.answered writes, so seeded answers count for
        // the signed-in user.
        Screen.signIn(stub.server, "1001");
    }

    @Test
    public void examTabShowsScoreAndRings() throws Exception {
        // These two graded answers, one right and one wrong, are stored before the tab loads; the
        // score, need number and ring counts asserted below are computed from them.
        ExamSetup.answered(stub.server, "s001", "A", true);
        ExamSetup.answered(stub.server, "s004", "B", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_exam).performClick();
        // The tab fills in only after the stub server answers, so the wait is on the fifth type
        // label's text and not just on the view existing; otherwise the assertions could read
        // empty labels.
        StubServerRule.await(() -> main.findViewById(R.id.tv_exam_type1) != null
                && text(main.getWindow().getDecorView(), R.id.tv_exam_type5).equals("判断推理"));
        View root = main.getWindow().getDecorView();
        System.out.println("Exam tab: " + Screen.texts(main));
        assertEquals("50", text(root, R.id.tv_exam1_predictScore));
        assertEquals("60", text(root, R.id.tv_exam1_targetScore));
        assertEquals("1", text(root, R.id.tv_exam_needNumber));
        assertEquals("常识判断", text(root, R.id.tv_exam_type1));
        assertEquals("1/3", text(root, R.id.tv_exam_typeNumber1));
        assertEquals("1/3", text(root, R.id.tv_exam_typeNumber2));

        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // read below sees only the intent from the click just before it.
        root.findViewById(R.id.cbp_exam_progress2).performClick();
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getStringExtra("paperTypeId"));

        // The quick test button sends the XINGCE paper type id, while the ring above sends "1".
        root.findViewById(R.id.btn_examTest_quickTest).performClick();
        Intent quick = shadowOf(main).getNextStartedActivity();
        assertEquals(QuickTestActivity.class.getName(), quick.getComponent().getClassName());
        assertEquals(ExamSetup.XINGCE, quick.getStringExtra("paperTypeId"));

        // The second paper type (申论) on the second top tab.
        main.findViewById(R.id.view_tab2).performClick();
        // Switching the top tab reloads from the server, so the test waits for the second type
        // label before reading the ring counts.
        StubServerRule.await(() -> text(main.getWindow().getDecorView(), R.id.tv_examTest_type2).equals("提出对策"));
        System.out.println("Exam paper tab: " + Screen.texts(main));
        assertEquals("归纳概括", text(root, R.id.tv_examTest_type1));
        assertEquals("0/2", text(root, R.id.tv_examTest_typeNumber1));

        // The type buttons beside the rings start the same drill as the ring.
        root.findViewById(R.id.btn_examTest_typeNumber1).performClick();
        Intent drill = shadowOf(main).getNextStartedActivity();
        assertEquals(QuickTestActivity.class.getName(), drill.getComponent().getClassName());
    }

    /**
     * A FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>", so
     * this finds a quick test page without going through the adapter. It only works for pages the
     * pager has already created; for any other page findFragmentByTag returns null and getView
     * throws.
     */
    private static View page(QuickTestActivity quick, int position) {
        Fragment page = quick.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_quickTest + ":" + position);
        return page.getView();
    }

    @Test
    public void topicTreeStartsDrills() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_exam).performClick();
        // The ring must be both present and enabled before the click, which the test takes as the
        // sign that the tab's data has arrived.
        StubServerRule.await(() -> main.findViewById(R.id.cbp_exam_progress2) != null && main.findViewById(R.id.cbp_exam_progress2).isEnabled());
        main.findViewById(R.id.cbp_exam_progress2).performClick();
        // The topic screen is built from the intent the ring actually started, so its extras are
        // exactly the ones the app sent.
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Gives the RecyclerView and ExpandableListView a layout pass so getChildAt returns rows.
        pass(100);
        System.out.println("Topic: " + Screen.texts(topic));
        RecyclerView types = topic.findViewById(R.id.rv_topic_type);
        ExpandableListView groups = topic.findViewById(R.id.elv_topic_subject);
        assertEquals(5, types.getAdapter().getItemCount());
        assertEquals("逻辑填空", text(groups.getChildAt(0), R.id.tv_topicSubject_name));

        // Start on a type, then on a group, then (category 0) on a child.
        Intent drill = startedBy(topic, () -> types.getChildAt(1).findViewById(R.id.btn_topicType_start).performClick());
        assertEquals(Arrays.asList(QuickTestActivity.class.getName(), ExamSetup.XINGCE, "01"), Arrays.asList(
                drill.getComponent().getClassName(), drill.getStringExtra("paperTypeId"), drill.getStringExtra("sectionCode")));
        drill = startedBy(topic, () -> groups.getChildAt(0).findViewById(R.id.btn_topicSubject_start).performClick());
        assertEquals("0101", drill.getStringExtra("sectionCode"));
        // Selecting type 0 reloads the groups; expanding group 0 makes list position 0 its header
        // and position 1 its first child. That is why the child is read and clicked at index 1.
        types.getChildAt(0).performClick();
        groups.expandGroup(0);
        pass(100);
        assertEquals(Arrays.asList("政治常识", "时政"), Arrays.asList(text(groups.getChildAt(0), R.id.tv_topicSubject_name),
                text(groups.getChildAt(1), R.id.tv_topicSubjectChild_name)));
        drill = startedBy(topic, () -> groups.getChildAt(1).performClick());
        assertEquals("000101", drill.getStringExtra("sectionCode"));
    }

    /** The section "00" quick test: s001 and s002 single choice (A right), s003 multi (A,B right). */
    private ActivityController<QuickTestActivity> quickController;

    /**
     * The controller is stored in quickController so that
     * answerCardShowsDoneAndKeepsTimePerQuestion can re-create this exact screen. The wait ends
     * only when the pager has an adapter, meaning the questions have loaded. The extra 10 ms lets
     * the pager create its first pages, so page() finds them.
     */
    private QuickTestActivity quickTest() throws Exception {
        Intent intent = new Intent(ExamSetup.context(), QuickTestActivity.class);
        intent.putExtra("paperTypeId", ExamSetup.XINGCE);
        intent.putExtra("sectionCode", "00");
        quickController = Robolectric.buildActivity(QuickTestActivity.class, intent).setup();
        QuickTestActivity quick = quickController.get();
        StubServerRule.await(() -> quick.vp_quickTest != null && quick.vp_quickTest.getAdapter() != null);
        pass(10);
        return quick;
    }

    /**
     * Opens the answer card from the bottom bar, presses its commit button, then confirms in the
     * plain dialog that follows. The result intent is read only after the quick test is finishing,
     * so it has been queued by then. If no AnswerCardDialog is among the fragments, card stays
     * null and the method throws.
     */
    private Intent submit(QuickTestActivity quick) throws Exception {
        quick.findViewById(R.id.rl_quickTest_bottom).performClick();
        pass(10);
        AnswerCardDialog card = null;
        for (Fragment f : quick.getSupportFragmentManager().getFragments()) {
            // Keeps the last AnswerCardDialog found, so any other fragments in the list are
            // skipped.
            card = f instanceof AnswerCardDialog ? (AnswerCardDialog) f : card;
        }
        card.getView().findViewById(R.id.btn_answerCardDialog_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogCommit_commit).performClick();
        StubServerRule.await(quick::isFinishing);
        return shadowOf(quick).getNextStartedActivity();
    }

    @Test
    public void quickTestShowsTheQuestionAndTheCardBarInTheWindow() throws Exception {
        QuickTestActivity quick = quickTest();
        // A view passes only if it is fully inside the window: its top must be at least 0 and its
        // top plus its height at most the decor height. For example, with a decor 800 high, a card
        // bar at 760 with height 60 ends at 820 and fails.
        int height = quick.getWindow().getDecorView().getHeight();
        View card = Screen.find(quick.getWindow().getDecorView(), "答题卡");
        for (View view : new View[]{page(quick, 0).findViewById(R.id.tv_subject_title), card}) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(view.isShown() && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= height);
        }
    }

    @Test
    public void quickTestAnswersCollectsAndSubmits() throws Exception {
        QuickTestActivity quick = quickTest();
        assertEquals("1/3", text(quick.getWindow().getDecorView(), R.id.iv_quickTest_number));
        // Scratch pad: one stroke, undo, redo; the strokes come back when the pad reopens.
        quick.findViewById(R.id.rl_quickTest_write).performClick();
        DrawPopwindow pad = (DrawPopwindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A down, a move and an up make exactly one stroke, so undo empties savePath and redo
        // restores it.
        pad.paintView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.paintView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 60, 0));
        pad.paintView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 60, 0));
        pad.getContentView().findViewById(R.id.img_cancel_left).performClick();
        assertEquals(0, pad.paintView.savePath.size());
        pad.getContentView().findViewById(R.id.img_recover_right).performClick();
        pad.getContentView().findViewById(R.id.img_x_close).performClick();
        assertFalse(pad.isShowing());
        // The pad is fetched again after reopening, and the single restored stroke shows the
        // drawing is kept after the pad is closed.
        quick.findViewById(R.id.rl_quickTest_write).performClick();
        pad = (DrawPopwindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(1, pad.paintView.savePath.size());
        pad.getContentView().findViewById(R.id.img_x_close).performClick();

        // Single choice: a pick moves on after 300 ms.
        page(quick, 0).findViewById(R.id.rl_radioSubject_answer1).performClick();
        // A single-choice pick moves to the next page only after 300 ms, so the looper must run
        // that long before the page index changes.
        pass(300);
        assertEquals(1, quick.vp_quickTest.getCurrentItem());
        // Strike out B, tap it once to clear the strike, a second time to choose it.
        View b = page(quick, 1).findViewById(R.id.rl_radioSubject_answer2);
        TextView bText = page(quick, 1).findViewById(R.id.tv_radioSubject_answer2);
        // A long press strikes option B through. The first click only clears the strike, and the
        // page stays at 1; only the second click chooses B and moves on.
        b.performLongClick();
        assertTrue((bText.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        b.performClick();
        assertFalse((bText.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(1, quick.vp_quickTest.getCurrentItem());
        b.performClick();
        pass(300);
        assertEquals(2, quick.vp_quickTest.getCurrentItem());
        // Multi: toggles, stays on the page, shows the next button.
        View multi = page(quick, 2);
        assertTrue(multi.findViewById(R.id.tv_radioSubject_next).isShown());
        // Clicks B, C, C, A: C is toggled on and off again, leaving B then A. The answer list
        // keeps pick order, not letter order.
        multi.findViewById(R.id.rl_radioSubject_answer2).performClick();
        multi.findViewById(R.id.rl_radioSubject_answer3).performClick();
        multi.findViewById(R.id.rl_radioSubject_answer3).performClick();
        multi.findViewById(R.id.rl_radioSubject_answer1).performClick();
        assertEquals(Arrays.asList("B", "A"), quick.answerInfo.get(2).choseAnswers);
        // On the last question, a lift after a single move is no swipe: no submit dialog.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        // There is a move and an up with no down, at the same x, so no swipe has happened. The
        // same dialog reference afterwards shows that no submit dialog opened.
        quick.vp_quickTest.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 600, 10, 0));
        quick.vp_quickTest.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 600, 10, 0));
        assertTrue(shown == ShadowDialog.getLatestDialog());

        // Collect the question, then take it back.
        StubServerRule.await(() -> "0".equals(quick.findViewById(R.id.iv_analysis_collect).getTag()));
        quick.findViewById(R.id.rl_analysis_collect).performClick();
        StubServerRule.await(() -> "1".equals(quick.findViewById(R.id.iv_analysis_collect).getTag()));
        assertEquals("s003", stub.server.data.getAsJsonArray("subjectCollects").get(0).getAsJsonObject().get("objectId").getAsString());
        quick.findViewById(R.id.rl_analysis_collect).performClick();
        StubServerRule.await(() -> "0".equals(quick.findViewById(R.id.iv_analysis_collect).getTag()));
        assertEquals(0, stub.server.data.getAsJsonArray("subjectCollects").size());
        // With the network down, the collect button can be tapped again.
        System.setProperty("api.base", "http://127.0.0.1:1");
        quick.findViewById(R.id.rl_analysis_collect).performClick();
        StubServerRule.await(() -> quick.findViewById(R.id.rl_analysis_collect).isEnabled());
        System.setProperty("api.base", stub.server.base());
        assertTrue(quick.findViewById(R.id.rl_analysis_collect).isEnabled());

        Intent result = submit(quick);
        assertEquals(TestCompleteActivity.class.getName(), result.getComponent().getClassName());
        // Graded on the phone: B for s002 is wrong, [B, A] for "A,B" right.
        assertEquals(Arrays.asList("0", "1", "0"), result.getStringArrayListExtra("states"));
        assertEquals("00", result.getStringExtra("sectionCode"));
        // ... and on the server, against the stored answers.
        Map<String, Boolean> graded = new HashMap<>();
        for (JsonElement e : stub.server.data.getAsJsonArray("subjectAnswers")) {
            graded.put(e.getAsJsonObject().get("subjectId").getAsString() + e.getAsJsonObject().get("choseItem").getAsString(),
                    e.getAsJsonObject().get("right").getAsBoolean());
        }
        assertEquals("{s001A=true, s002B=false, s003A,B=true}", new java.util.TreeMap<>(graded).toString());
    }

    @Test
    public void answerCardShowsDoneAndKeepsTimePerQuestion() throws Exception {
        QuickTestActivity quick = quickTest();
        // After 3.5 s the label shows "3秒", so the timer shows whole seconds, rounded down.
        pass(3500);
        assertEquals("3秒", text(quick.getWindow().getDecorView(), R.id.tv_quickTest_costTime));
        // There is no wait after this pick, so the card opens while the first answered question is
        // still counted.
        page(quick, 0).findViewById(R.id.rl_radioSubject_answer1).performClick();
        quick.findViewById(R.id.rl_quickTest_bottom).performClick();
        pass(10);
        AnswerCardDialog card = null;
        for (Fragment f : quick.getSupportFragmentManager().getFragments()) {
            card = f instanceof AnswerCardDialog ? (AnswerCardDialog) f : card;
        }
        RecyclerView cells = card.getView().findViewById(R.id.gv_answerCardDialog_list);
        // Only the first, answered cell uses circle_yewllow; the two unanswered cells use
        // circle_answer.
        assertEquals(Arrays.asList(R.drawable.circle_yewllow, R.drawable.circle_answer, R.drawable.circle_answer), Arrays.asList(
                shadowOf(cells.getChildAt(0).findViewById(R.id.tv_answerCardItem).getBackground()).getCreatedFromResId(),
                shadowOf(cells.getChildAt(1).findViewById(R.id.tv_answerCardItem).getBackground()).getCreatedFromResId(),
                shadowOf(cells.getChildAt(2).findViewById(R.id.tv_answerCardItem).getBackground()).getCreatedFromResId()));
        // A jump from the card (not animated) still keeps the 3 s of the page left.
        cells.getChildAt(2).performClick();
        assertEquals(2, quick.vp_quickTest.getCurrentItem());
        assertEquals("3", quick.answerInfo.get(0).costTime);
        // The timers stand still while the pause dialog shows.
        quick.findViewById(R.id.ll_test_pause).performClick();
        // The label reads "0秒" because the jump started a new page timer, and the pause dialog
        // kept it from counting.
        pass(2500);
        assertEquals("0秒", text(quick.getWindow().getDecorView(), R.id.tv_quickTest_costTime));
        quick.subjectPauseDialog.getView().findViewById(R.id.btn_subjectPause_continue).performClick();
        // After continuing, another 2.5 s gives "2秒", so only the time after the pause is counted.
        pass(2500);
        assertEquals("2秒", text(quick.getWindow().getDecorView(), R.id.tv_quickTest_costTime));
        // A card open when the screen is re-created closes.
        quick.findViewById(R.id.rl_quickTest_bottom).performClick();
        pass(10);
        // A card is opened and the screen re-created with the controller from quickTest; no
        // AnswerCardDialog may be among the new screen's fragments.
        QuickTestActivity again = quickController.recreate().get();
        pass(10);
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof AnswerCardDialog);
        }
    }

    @Test
    public void resultShowsGridAnalysisContinueAndCourses() throws Exception {
        QuickTestActivity quick = quickTest();
        // The answers are s001 A (right), s002 B (wrong), and A plus B for s003 (right), so the
        // result should list one error, at position 1.
        page(quick, 0).findViewById(R.id.rl_radioSubject_answer1).performClick();
        pass(300);
        page(quick, 1).findViewById(R.id.rl_radioSubject_answer2).performClick();
        pass(300);
        page(quick, 2).findViewById(R.id.rl_radioSubject_answer1).performClick();
        page(quick, 2).findViewById(R.id.rl_radioSubject_answer2).performClick();
        // The result screen is built from the intent that submit returned, so it gets exactly the
        // states and section the quick test sent.
        TestCompleteActivity done = Robolectric.buildActivity(TestCompleteActivity.class, submit(quick)).setup().get();
        // The recommended course list is filled from the server, so the test waits for its adapter
        // before reading texts.
        StubServerRule.await(() -> ((android.widget.ListView) done.findViewById(R.id.lv_tureReport_recommend)).getAdapter() != null);
        pass(100);
        System.out.println("Result: " + Screen.texts(done));
        View root = done.getWindow().getDecorView();
        assertEquals(Arrays.asList("02", "3"), Arrays.asList(text(root, R.id.tv_exam_predictScore), text(root, R.id.tv_testComplete_subNumber)));
        GridView grid = done.findViewById(R.id.gv_testComplete_list);
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(Screen.texts(done).containsAll(Arrays.asList("行测系统精讲班", "限免", "¥100", "开始听课")));

        Intent analysis = startedBy(done, () -> done.findViewById(R.id.btn_testComplete_errorAnalysis).performClick());
        assertEquals(AnalysisActivity.class.getName(), analysis.getComponent().getClassName());
        assertEquals(Arrays.asList("s002"), analysis.getStringArrayListExtra("subjectIds"));
        // errorPos holds the error's index among all three questions; s002 is at index 1.
        assertEquals(Arrays.asList(1), analysis.getIntegerArrayListExtra("errorPos"));
        analysis = startedBy(done, () -> done.findViewById(R.id.btn_testComplete_analysis).performClick());
        assertEquals(Arrays.asList("s001", "s002", "s003"), analysis.getStringArrayListExtra("subjectIds"));
        // A grid cell click opens the analysis for that question only, here s003 at position 2.
        analysis = startedBy(done, () -> grid.performItemClick(grid.getChildAt(2), 2, 2));
        assertEquals(Arrays.asList("s003"), analysis.getStringArrayListExtra("subjectIds"));

        done.findViewById(R.id.rl_testComplete_share).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        android.widget.ListView courses = done.findViewById(R.id.lv_tureReport_recommend);
        // The price in the second course row starts PayActivity with that course's id, "c2".
        Intent pay = startedBy(done, () -> courses.getChildAt(1).findViewById(R.id.tv_lessonListItem_price).performClick());
        assertEquals(Arrays.asList(PayActivity.class.getName(), "c2"), Arrays.asList(pay.getComponent().getClassName(), pay.getStringExtra("id")));

        // Continue starts the same paper type and section again, "00".
        Intent again = startedBy(done, () -> done.findViewById(R.id.btn_testComplete_continue).performClick());
        assertEquals(Arrays.asList(QuickTestActivity.class.getName(), ExamSetup.XINGCE, "00"), Arrays.asList(
                again.getComponent().getClassName(), again.getStringExtra("paperTypeId"), again.getStringExtra("sectionCode")));
    }

    @Test
    public void analysisColoursChosenAndCorrectOptions() throws Exception {
        // Wrong answers are seeded for both questions: B for s002 (right answer A) and A,C for
        // s003.
        ExamSetup.answered(stub.server, "s002", "B", false);
        ExamSetup.answered(stub.server, "s003", "A,C", false);
        Intent intent = new Intent(ExamSetup.context(), AnalysisActivity.class);
        intent.putStringArrayListExtra("subjectIds", new ArrayList<>(Arrays.asList("s002", "s003")));
        // errorPos holds the questions' positions in the original test, here 1 and 2.
        intent.putIntegerArrayListExtra("errorPos", new ArrayList<>(Arrays.asList(1, 2)));
        ActivityController<AnalysisActivity> controller = Robolectric.buildActivity(AnalysisActivity.class, intent).setup();
        AnalysisActivity analysis = controller.get();
        // The analysis loads from the server, so the test waits until the right answer for the
        // first question, s002, shows "[A]".
        StubServerRule.await(() -> analysis.findViewById(R.id.tv_analysis_tureItem) != null
                && text(analysis.getWindow().getDecorView(), R.id.tv_analysis_tureItem).equals("[A]"));
        View root = analysis.getWindow().getDecorView();
        System.out.println("Analysis: " + Screen.texts(analysis));
        // Option A, the right one, must be green, and B, the chosen wrong one, red.
        int red = analysis.getResources().getColor(R.color.red_FF501B);
        int green = analysis.getResources().getColor(R.color.green_86C166);
        assertEquals("[B]", text(root, R.id.tv_analysis_errorItem));
        assertEquals(Arrays.asList(green, red), Arrays.asList(
                ((TextView) root.findViewById(R.id.tv_analysis_answer1)).getCurrentTextColor(),
                ((TextView) root.findViewById(R.id.tv_analysis_answer2)).getCurrentTextColor()));
        // The label's question number, 2, matches errorPos 1, while "1/2" is the place among the
        // two questions shown.
        assertEquals("第2题  1/2", text(root, R.id.tv_analysis_number));

        // Asking about the question starts ReleaseActivity with type "2" and the current
        // question's id.
        Intent ask = startedBy(analysis, () -> root.findViewById(R.id.btn_analysis_commit).performClick());
        assertEquals(Arrays.asList(ReleaseActivity.class.getName(), "2", "s002"), Arrays.asList(
                ask.getComponent().getClassName(), ask.getStringExtra("type"), ask.getStringExtra("subjectId")));

        // Re-created by the system, the page loads the same question again.
        AnalysisActivity again = controller.recreate().get();
        // The re-created screen loads again from the server, so the test waits for "[A]" before
        // checking the chosen item.
        StubServerRule.await(() -> "[A]".equals(text(again.getWindow().getDecorView(), R.id.tv_analysis_tureItem)));
        assertEquals("[B]", text(again.getWindow().getDecorView(), R.id.tv_analysis_errorItem));
    }
}
