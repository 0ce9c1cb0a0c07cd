/*
 * Drives the course screens under Robolectric against the stub server and checks both what they
 * show and what they send or store. Each test either gives the session the guest key ("0_" plus
 * the session's user id) or hands the activity hand-built extras. It then waits with
 * StubServerRule.await for the asynchronous replies and reads the next started activity and its
 * extras. The private tap helper turns a grid slot index into a lift event at that cell's centre,
 * so the filter must already be laid out before it is touched.
 */
package com.lorratix.app.v1;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorratix.app.R;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.CourseListActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.course.AddCourseActivity;
import com.lorratix.app.activity.course.ChooseTestActivity;
import com.lorratix.app.activity.course.VideoViewActivity;
import com.lorratix.app.view.FilterView;
import com.qcloud.player.VideoInfo;

import org.brisarex.android.util.JSONUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorratix.app.Screen.texts;

/**
 * The V1 course jobs: choosing exam types (with a region for the civil-service slot), adding
 * the lessons of a type, and the video view.
 */
@RunWith(RobolectricTestRunner.class)
public class V1CourseTest extends V1Base {

    @Test
    public void chooseTypesAndRegionThenAddCourses() throws Exception {
        // The guest key has the same form the home screen's guest button leaves. It is set before
        // the screen is built, so the screen's first request already carries it.
        session().setKeyToken("0_" + session().getUserId());
        ChooseTestActivity choose = Robolectric.buildActivity(ChooseTestActivity.class).setup().get();
        ViewGroup container = choose.findViewById(R.id.choose_filter_container);
        // Waits until the first filter child has a real width. tap derives its coordinates from
        // width and height, so tapping earlier would send every slot to (0,0).
        StubServerRule.await(() -> container.getChildCount() > 0 && container.getChildAt(0).getWidth() > 0);
        FilterView filter = (FilterView) container.getChildAt(0);
        tap(filter, 0);                       // slot 0: 教师资格 (id 8)
        // A slot that can't be chosen must add nothing. The later assertion that exactly two types
        // are sent depends on this tap being ignored.
        tap(filter, 5);                       // slot 5: 司法考试 is not opened: no pick
        tap(filter, 3);                       // slot 3: 公务员考试 asks for its region
        // The region list is the content of the latest popup window. Picking row 0 is what fills
        // the area label checked next.
        ListView regions = (ListView) popup().getContentView();
        regions.performItemClick(regions.getAdapter().getView(0, null, regions), 0, 0);
        assertEquals("北京", ((android.widget.TextView) choose.findViewById(R.id.choose_area_text)).getText().toString());

        click(choose, R.id.choose_confirm_btn);
        // getNextStartedActivity removes the intent it returns, unlike the base next(), which only
        // peeks.
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(AddCourseActivity.class, classOf(next));
        // The chosen types travel as one JSON array string, in tap order: slot 0's type first,
        // then the civil-service type carrying the region id of the picked row.
        List types = JSONUtil.toList(next.getStringExtra("coursetype"));
        assertEquals(2, types.size());
        assertEquals("8", ((Map) types.get(0)).get("id"));
        assertEquals("公务员考试", ((Map) types.get(1)).get("typename"));
        assertEquals("11", ((Map) types.get(1)).get("georegionid"));
    }

    @Test
    public void addLessonsOfTheTypeToTheChosenList() throws Exception {
        String guest = "0_" + session().getUserId();
        session().setKeyToken(guest);
        Intent intent = new Intent(MyApplication.getContext(), AddCourseActivity.class)
                .putExtra("coursetype", "[{\"id\":\"2\",\"typename\":\"公务员考试\",\"georegionid\":\"31\"}]");
        AddCourseActivity add = Robolectric.buildActivity(AddCourseActivity.class, intent).setup().get();
        ListView list = add.findViewById(R.id.course_list);
        StubServerRule.await(() -> texts(list).contains("上海公务员申论"));
        assertFalse(texts(list).contains("北京公务员行测"));

        // Picks the last visible row. The guest's stored choices then hold exactly one lesson id,
        // "104".
        View row = list.getChildAt(list.getChildCount() - 1);
        row.performClick();
        click(add, R.id.course_submit_layout);
        // Submitting waits on a server round trip, so the next activity is awaited rather than
        // read at once.
        StubServerRule.await(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(CourseListActivity.class, classOf(next));
        assertEquals("公务员考试", JSONUtil.toMap(next.getStringExtra("courseType")).get("typename"));
        // The choice is saved on the server under the guest key itself, because no account is
        // logged in.
        assertEquals("[\"104\"]", stub.server.data.getAsJsonObject("v1GuestChoices").get(guest).toString());
        // A fresh UserSession sees the flag, so the screen must have written it to shared storage
        // rather than to one object.
        assertTrue(session().isNeedRefresh());
    }

    @Test
    public void videoViewPlaysFullScreen() {
        // An empty VideoInfo is enough to start the screen. Only layout and window flags are
        // checked, not playback.
        Intent intent = new Intent(MyApplication.getContext(), VideoViewActivity.class)
                .putExtra("key_video_info", new VideoInfo());
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        View player = video.findViewById(R.id.qcloud_video_view);
        assertTrue(player.isShown());
        assertTrue(player.getKeepScreenOn());
        // Full screen is judged as the player's layout width equalling the display width in
        // pixels.
        assertEquals(video.getResources().getDisplayMetrics().widthPixels, player.getLayoutParams().width);
        assertFalse(video.isFinishing());
    }

    /** A tap (the filter acts on the finger's lift) on the middle of a slot of the 2-column grid. */
    private static void tap(FilterView filter, int slot) {
        // Two columns: slot % 2 picks the column, and x lands at 1/4 or 3/4 of the width. Example:
        // slot 3 is column 1, so x = width * 3 / 4.
        float x = filter.getWidth() * (slot % 2 * 2 + 1) / 4f;
        // Three rows at 1/6, 3/6 and 5/6 of the height. Example: slot 3 is row 1, so y = height *
        // 3 / 6; slot 5 is row 2, so y = height * 5 / 6.
        float y = filter.getHeight() * (slot / 2 * 2 + 1) / 6f;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_UP is sent, with the down time equal to the event time. No ACTION_DOWN
        // precedes it because the lift alone triggers the pick.
        filter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
