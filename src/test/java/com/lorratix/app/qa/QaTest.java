/*
 * Drives the Q&A and Discover tabs of MainActivity under Robolectric against the stub server, and
 * checks what their lists show, which screens their taps start and how they page. Each test signs
 * a user in first and may add rows to the server's JSON data before openTab opens the tab.
 * StubServerRule.await then waits until the lists have adapters. The helpers answers and row find
 * a list by pager page and lay it out so that a position is bound before anything reads it.
 * Started screens are read back in order from the activity shadow's queue of started intents.
 */
package com.lorratix.app.qa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorratix.app.R;
import com.lorratix.app.Screen;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.AnalysisActivity;
import com.lorratix.app.activity.AnswerInfoActivity;
import com.lorratix.app.activity.LessonVideoActivity;
import com.lorratix.app.activity.MainActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.ReleaseActivity;
import com.lorratix.app.activity.WebActivity;
import com.lorratix.app.bus.CommentBus;
import com.lorratix.app.utils.CacheUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorratix.app.Screen.texts;

/**
 * The Q&A tab and the Discover tab, opened from the main screen as a user does, with the stub
 * server behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class QaTest {

    /**
     * JUnit builds a new test instance, and so a new rule, for each test, so the data and routes a
     * test changes belong to its own rule's server.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The row at position, laid out on a tall screen so that every row and the footer are bound. */
    static View row(RecyclerView list, int position) {
        // Measuring 1080 by 40000 pixels exactly makes the list tall enough to lay out every
        // position the tests read, up to 23. A shorter list would leave later positions unbound,
        // and findViewHolderForAdapterPosition would return null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        // Measure and layout run on every call, so a list whose adapter changed is bound again
        // with the new data. Binding the footer this way is also what asks for the next page.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns null until the pager, the page's child and that child's list with its adapter all
     * exist, so it can serve directly as an await condition. Page 0 is the latest list and page 1
     * the user's own, as the counts below show.
     */
    static RecyclerView answers(Activity main, int page) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_answer_pager);
        // The pager creates a page's view only when it builds that page, so either lookup can give
        // null while the tab is still loading.
        View child = pager == null ? null : pager.getChildAt(page);
        RecyclerView list = child == null ? null : (RecyclerView) child.findViewById(R.id.rv_answer_list);
        return list == null || list.getAdapter() == null ? null : list;
    }

    static MainActivity openTab(int tab) throws Exception {
        // setup runs the activity through create, start, resume and visible, so the tab bar exists
        // and can take the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        // Idling the main looper runs the tab switch and any work the click posted, before the
        // caller starts waiting on the server.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void answerTabListsOpensAndRefreshes() throws Exception {
        Screen.signIn(stub.server, "1001");
        MainActivity main = openTab(R.id.tv_main_answer);
        // Both pages load from the server on their own, so both need adapters before any count is
        // read.
        StubServerRule.await(() -> answers(main, 0) != null && answers(main, 1) != null);
        RecyclerView latest = answers(main, 0);
        assertEquals(4, latest.getAdapter().getItemCount()); // c3, c2, c1 and the footer
        assertTrue(texts(row(latest, 0)).containsAll(java.util.Arrays.asList("第三节的讲义在哪里下载？", "申论写作入门", "进行中")));
        // The latest list puts the newest question first, so position 2 is c1, the oldest of the
        // three.
        assertTrue(texts(row(latest, 2)).containsAll(java.util.Arrays.asList("小林", "2024-03-01 09:30:00", "已完成")));
        assertEquals(2, answers(main, 1).getAdapter().getItemCount()); // mine: c1 and the footer

        // getNextStartedActivity pops one intent from the queue, so each assertion reads the
        // intent of the tap just before it.
        row(latest, 2).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(AnswerInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("c1", info.getStringExtra("commentId"));
        // Taps on inner areas start their own screens rather than the row's: the subject area
        // opens analysis with a one-item id list, and the lesson area opens the player.
        row(latest, 1).findViewById(R.id.ll_answerListItem_subLayout).performClick();
        Intent analysis = shadowOf(main).getNextStartedActivity();
        assertEquals(AnalysisActivity.class.getName(), analysis.getComponent().getClassName());
        assertEquals("[s001]", analysis.getStringArrayListExtra("subjectIds").toString());
        row(latest, 0).findViewById(R.id.rl_answerListItem_lessonInfo).performClick();
        Intent lesson = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonVideoActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("k1", lesson.getStringExtra("lessonId"));
        main.findViewById(R.id.btn_answer_commit).performClick();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(ReleaseActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("1", ask.getStringExtra("type"));

        // The new question copies the first stored one and changes its id and text. It therefore
        // belongs to the same user and shows in both lists, so mine grows from 2 to 3 items below.
        JsonObject posted = stub.server.data.getAsJsonArray("questions").get(0).getAsJsonObject().deepCopy();
        posted.addProperty("commentId", "c9");
        posted.addProperty("reviewContent", "刚提的问题");
        stub.server.data.getAsJsonArray("questions").add(posted);
        // The bus post makes the tab reload both lists from the server. The latest list goes from
        // 4 items to 5, with the new question first.
        CommentBus.getInstance().post("成功");
        StubServerRule.await(() -> answers(main, 0).getAdapter().getItemCount() == 5);
        assertTrue(texts(row(answers(main, 0), 0)).contains("刚提的问题"));
        assertEquals(3, answers(main, 1).getAdapter().getItemCount());
    }

    @Test
    public void answerListPagesByTwenty() throws Exception {
        Screen.signIn(stub.server, "1001");
        // Twenty copies plus the three stored questions make 23, so page 1 of 20 fills completely
        // and a page 2 of 3 remains.
        for (int i = 0; i < 20; i++) {
            JsonObject question = stub.server.data.getAsJsonArray("questions").get(0).getAsJsonObject().deepCopy();
            question.addProperty("commentId", "p" + i);
            stub.server.data.getAsJsonArray("questions").add(question);
        }
        MainActivity main = openTab(R.id.tv_main_answer);
        StubServerRule.await(() -> answers(main, 0) != null);
        assertEquals(21, answers(main, 0).getAdapter().getItemCount()); // page 1 and the footer
        // The working route is kept so that it can be put back after the failure.
        server.StubServer.Route questions = stub.server.routeAt("/api/bskgk/v2/question");
        int[] asked = {0};
        // Swaps in a route that counts its calls and answers with a non-success code, so the
        // page-2 request fails.
        stub.server.route("/api/bskgk/v2/question", call -> {
            asked[0]++;
            return server.StubServer.reply("300", "服务器繁忙", null);
        });
        TextView failed = (TextView) row(answers(main, 0), 20).findViewById(R.id.tv_load_more_text); // page 2 is asked for
        StubServerRule.await(() -> "加载失败，请您点击此处重新加载～".equals(failed.getText().toString()));
        // Binding the failed footer again must not ask the server again; asked stays at 1 only if
        // the footer waits for a tap.
        answers(main, 0).getAdapter().notifyDataSetChanged();
        row(answers(main, 0), 20); // the failed footer is bound again: it waits for a tap
        // Gives any second request time to reach the route before the count is checked.
        StubServerRule.settle();
        assertEquals(1, asked[0]);
        stub.server.route("/api/bskgk/v2/question", questions);
        // With the real route back, the tap asks for page 2 again: 20 rows, plus 3, plus the
        // footer make 24 items. The footer at position 23 then shows its end text.
        failed.performClick();
        StubServerRule.await(() -> answers(main, 0).getAdapter().getItemCount() == 24);
        TextView footer = (TextView) row(answers(main, 0), 23).findViewById(R.id.tv_load_more_text);
        assertEquals("没有更多了！", footer.getText().toString());
    }

    @Test
    public void teachersReplyAndDoNotAsk() throws Exception {
        Screen.signIn(stub.server, "1002");
        // The teacher flag is read from the cache, so it must be set before the tab opens.
        CacheUtils.putBoolean(MyApplication.getContext(), "Teacher_State", true);
        MainActivity main = openTab(R.id.tv_main_answer);
        // The ask button is hidden, and a click on it starts nothing, as the empty intent queue
        // confirms.
        assertEquals(View.GONE, main.findViewById(R.id.btn_answer_commit).getVisibility());
        main.findViewById(R.id.btn_answer_commit).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Opens the answer screen directly, with the comment id and source extras that a list tap
        // would give it.
        Intent open = new Intent(main, AnswerInfoActivity.class).putExtra("commentId", "c2").putExtra("commentSource", "2");
        AnswerInfoActivity info = Robolectric.buildActivity(AnswerInfoActivity.class, open).setup().get();
        // The no-data layout becomes visible once the question has loaded without replies, and
        // only then are the commit buttons in their final state.
        StubServerRule.await(() -> info.findViewById(R.id.rl_answerInfo_noData).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_answerInfo_commit).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tv_answerInfo_addCommit).getVisibility());
        info.findViewById(R.id.tv_answerInfo_commit).performClick();
        Intent reply = shadowOf(info).getNextStartedActivity();
        assertEquals(ReleaseActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("c2", reply.getStringExtra("commentId"));
        assertEquals(null, reply.getStringExtra("parentCommentId")); // no reply yet: the question itself is the parent
    }

    @Test
    public void discoverTabShowsBannerAndNewsPagedByTwenty() throws Exception {
        Screen.signIn(stub.server, "1001");
        // Ids 3 to 22 add twenty items to the two stored ones, 22 in all. Page 1 shows 20, newest
        // id first, plus the footer, which makes 21 items. Binding the footer at position 20 loads
        // the last 2, which makes 23.
        for (int i = 3; i <= 22; i++) {
            JsonObject news = stub.server.data.getAsJsonArray("information").get(0).getAsJsonObject().deepCopy();
            news.addProperty("infoId", i);
            news.addProperty("title", "资讯" + i);
            news.addProperty("info_url", "/news/" + i + ".html");
            stub.server.data.getAsJsonArray("information").add(news);
        }
        MainActivity main = openTab(R.id.tv_main_discovery);
        StubServerRule.await(() -> main.findViewById(R.id.rv_discovery_list) != null
                && ((RecyclerView) main.findViewById(R.id.rv_discovery_list)).getAdapter() != null);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_discovery_list);
        // The banner bar above the list is shown on this tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.apl_discovery_top).getVisibility());
        assertEquals(21, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).contains("资讯22"));
        row(list, 20);
        StubServerRule.await(() -> list.getAdapter().getItemCount() == 23);
        assertTrue(texts(row(list, 21)).contains("2024年公务员考试报名时间公布"));

        row(list, 0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The url extra is the server base joined with the item's relative info_url.
        assertEquals(stub.server.base() + "/news/22.html", web.getStringExtra("url"));
        // Opening the web page leaves the main screen running.
        assertFalse(main.isFinishing());
    }
}
