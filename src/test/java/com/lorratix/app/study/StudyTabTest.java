/*
 * Starts MainActivity, which opens on the study tab, under Robolectric against the stub server. It
 * checks the course lists, row and price taps, the reload after a PayBus post, and the banner.
 * Before each test, start clears the PayBus singleton and signs user 1001 in. open builds the main
 * screen and waits for a known course title, which marks the first list as loaded. lists counts
 * how many pager pages have built their lesson list.
 */
package com.lorratix.app.study;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.lorratix.app.R;
import com.lorratix.app.Screen;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.LessonVideoActivity;
import com.lorratix.app.activity.MainActivity;
import com.lorratix.app.activity.MyCourseActivity;
import com.lorratix.app.activity.PayActivity;
import com.lorratix.app.activity.WebActivity;
import com.lorratix.app.bus.PayBus;
import com.lorratix.app.views.ImageCycleView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Study tab as the program starts it: banner, the live/system/special lists and the interview
 * list from the stub server; a row opens the lesson player, an unpaid price the pay screen, a
 * PayBus post reloads the list, the banner cycles and opens what its type names.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyTabTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private Activity main;

    @Before
    public void start() throws Exception {
        Screen.clear(PayBus.getInstance());
        Screen.signIn(stub.server, "1001");
    }

    private View root() {
        return main.getWindow().getDecorView();
    }

    private void open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServerRule.await(() -> Screen.find(root(), "行测系统班") != null);
    }

    /**
     * A page counts once its view holds the lesson list. Pages not yet built are absent from the
     * pager's children, so the count reaches 3 only when all three lists exist.
     */
    private static int lists(ViewGroup pager) {
        int loaded = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            loaded += pager.getChildAt(i).findViewById(R.id.rv_commonLessonList_list) == null ? 0 : 1;
        }
        return loaded;
    }

    @Test
    public void recreatedMainKeepsOneStudyTab() throws Exception {
        // recreate destroys and rebuilds the activity; afterwards the content frame must hold
        // exactly one child.
        main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        StubServerRule.await(() -> Screen.find(root(), "行测系统班") != null);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fl_main_content)).getChildCount());
    }

    @Test
    public void listsShowAndRowOpensLesson() throws Exception {
        open();
        assertTrue(Screen.texts(root()).containsAll(java.util.Arrays.asList("直播课", "系统课", "专项课", "共3课时")));

        // A tab tap refreshes its list; a refresh that answers before the list's first load finds
        // no list (left as written), so all three lists load first.
        ViewGroup pager = (ViewGroup) Screen.up(Screen.find(root(), "行测系统班"), R.id.vp_studyTab1_pager);
        StubServerRule.await(() -> lists(pager) == 3);
        // The live tab's row for c101 starts the player with fragType 2.
        Screen.find(root(), "直播课").performClick();
        StubServerRule.await(() -> Screen.find(root(), "公基常识直播精讲") != null);
        Screen.up(Screen.find(root(), "公基常识直播精讲"), R.id.rl_lessonListItem_root).performClick();
        Intent lesson = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonVideoActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("c101", lesson.getStringExtra("lessonId"));
        assertEquals(2, lesson.getIntExtra("fragType", -1));

        // The second tab shows the interview list.
        main.findViewById(R.id.view_tab2).performClick();
        StubServerRule.await(() -> Screen.find(root(), "结构化面试") != null);
        assertNotNull(Screen.find(root(), "结构化面试"));

        main.findViewById(R.id.rl_home_myLesson).performClick();
        assertEquals(MyCourseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidPriceOpensPayAndPayBusReloads() throws Exception {
        open();
        View row = Screen.up(Screen.find(root(), "行测系统班"), R.id.rl_lessonListItem_root);
        // An unpaid row's price is its own tap target: it opens PayActivity with the course id and
        // the price as 99.0, while the row shows ¥99.
        row.findViewById(R.id.tv_lessonListItem_price).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("c102", pay.getStringExtra("id"));
        assertEquals("99.0", pay.getStringExtra("price"));
        assertEquals("¥99", ((android.widget.TextView) row.findViewById(R.id.tv_lessonListItem_price)).getText().toString());

        // A paid order for the user and course is stored before the post, so the reload finds the
        // course paid.
        JsonObject order = new JsonObject();
        order.addProperty("userId", "1001");
        order.addProperty("courseId", "c102");
        order.addProperty("paid", 1);
        stub.server.data.getAsJsonArray("orders").add(order);
        PayBus.getInstance().post("成功");
        // The reload is done when no price text is left. The row then shows its paid mark, and the
        // price view opens the player with fragType 0.
        StubServerRule.await(() -> Screen.find(root(), "¥99") == null);
        View paid = Screen.up(Screen.find(root(), "行测系统班"), R.id.rl_lessonListItem_root);
        assertTrue(paid.findViewById(R.id.iv_lessonList_state).isShown());

        paid.findViewById(R.id.tv_lessonListItem_price).performClick();
        Intent lesson = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonVideoActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(0, lesson.getIntExtra("fragType", -1));
    }

    @Test
    public void bannerCyclesAndOpensItsTarget() throws Exception {
        open();
        ImageCycleView banner = (ImageCycleView) main.findViewById(R.id.icv_banner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(0, pager.getCurrentItem());
        // Three seconds of looper time advance the banner by one page.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());

        Set<String> opened = new HashSet<>();
        // Each banner page is tapped, and its intent is keyed by class plus either the url or the
        // lesson id and banner type. The set must hold exactly one lesson target and one web
        // target.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            opened.add(intent.getComponent().getShortClassName() + " " + (intent.hasExtra("url")
                    ? intent.getStringExtra("url") : intent.getStringExtra("lessonId") + " " + intent.getStringExtra("bannerType")));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(".activity.LessonVideoActivity c102 1",
                ".activity.WebActivity http://127.0.0.1/notice.html")), opened);
    }
}
