/*
 * Exercises the question-and-answer screens against the stub server. Each activity is built with
 * the string extras its caller would put. The tests then read the newest entries of the server's
 * questions and questionReviews arrays to see what was posted, and fetch uploaded files back over
 * HTTP to compare their bytes. Media is handled through Robolectric: replies play through
 * ShadowMediaPlayer, which is given media info, a picture comes back from a faked album result,
 * and a voice reply gets bytes written to the recorder's path by hand. The last test checks the
 * length rules of feedback and of the error-report dialog.
 */
package com.lorratix.app.qa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorratix.app.R;
import com.lorratix.app.Screen;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.AnswerInfoActivity;
import com.lorratix.app.activity.CommitActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.ReleaseActivity;
import com.lorratix.app.dialog.ReportErrorDialog;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.FileConfig;
import com.lorratix.audiolib.WLSAudioManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static com.lorratix.app.Screen.texts;
import static com.lorratix.app.Screen.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A question's detail, asking, replying by text and by voice, feedback and the error report, each
 * started with the extras its caller puts, with the stub server behind.
 */
@RunWith(RobolectricTestRunner.class)
public class QaPostTest {

    /**
     * Holds the stub server, including the upload endpoint and the audio bucket settings the voice
     * test changes.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Extras come as key and value pairs, all strings; for example "type", "2" puts type=2.
     */
    private static Intent intent(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(MyApplication.getContext(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * The newest element of one of the server's data arrays, which is what the last post appended.
     */
    private JsonObject last(String key) {
        com.google.gson.JsonArray array = stub.server.data.getAsJsonArray(key);
        return array.get(array.size() - 1).getAsJsonObject();
    }

    /**
     * Returns null until some popup has been shown in this test.
     */
    private static PopupWindow popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void questionDetailShowsRepliesAndPlaysVoice() throws Exception {
        Screen.signIn(stub.server, "1001");
        AnswerInfoActivity info = Robolectric.buildActivity(AnswerInfoActivity.class,
                intent(AnswerInfoActivity.class, "commentId", "c1", "commentSource", "1")).setup().get();
        ListView replies = (ListView) info.findViewById(R.id.rv_answerInfo_commentList);
        // Three replies load from the server.
        StubServerRule.await(() -> replies.getChildCount() == 3);
        assertTrue(texts(info.getWindow().getDecorView()).containsAll(Arrays.asList(
                "行测数量关系有什么快速解题的方法？", "小林", "2024-03-01 09:30:00", "已完成")));
        // For user 1001 on c1, the follow-up button is shown and the plain reply button is hidden.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_answerInfo_addCommit).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tv_answerInfo_commit).getVisibility());
        assertTrue(texts(replies.getChildAt(0)).containsAll(Arrays.asList("王老师", "老师", "先看选项，能代入排除的题目直接代入。")));

        String voice = stub.server.base() + "/audio/r2.m4a";
        // ShadowMediaPlayer fails to prepare a source it has no info for; this registers the
        // second reply's voice URL with a duration of 3000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        TextView play = (TextView) replies.getChildAt(1).findViewById(R.id.btn_play_audio);
        assertEquals("点击播放", play.getText().toString());
        play.performClick();
        // Preparing completes asynchronously, so the label turns to playing only after the await.
        StubServerRule.await(() -> "播放中".equals(play.getText().toString()));
        assertTrue(WLSAudioManager.getManager(MyApplication.getContext()).isAudioPlaying(voice));
        // A second click stops playback and restores the label.
        play.performClick();
        assertEquals("点击播放", play.getText().toString());

        info.findViewById(R.id.tv_answerInfo_addCommit).performClick();
        Intent follow = shadowOf(info).getNextStartedActivity();
        assertEquals(ReleaseActivity.class.getName(), follow.getComponent().getClassName());
        // The follow-up is a type 2 reply on c1 under r2, the second reply, which is also the last
        // reply that has a voice attached.
        assertEquals(Arrays.asList("2", "c1", "r2"), Arrays.asList(follow.getStringExtra("type"),
                follow.getStringExtra("commentId"), follow.getStringExtra("parentCommentId")));
        info.findViewById(R.id.rl_answerInfo_share).performClick();
        // Sharing opens a popup, not an activity.
        assertTrue(popup().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void askWithTextThenWithPicture() throws Exception {
        Screen.signIn(stub.server, "1001");
        int before = stub.server.data.getAsJsonArray("questions").size();
        ReleaseActivity ask = Robolectric.buildActivity(ReleaseActivity.class, intent(ReleaseActivity.class, "type", "1")).setup().get();
        ask.findViewById(R.id.rl_release_commit).performClick();
        // An empty text is refused with a toast before anything is posted.
        assertEquals("连一个字都懒得打吗？", toast());
        type(ask, R.id.et_release_content, "  资料分析怎么提速？ ");
        ask.findViewById(R.id.rl_release_commit).performClick();
        StubServerRule.await(ask::isFinishing);
        // Exactly one question is added, and its text is stored without the surrounding spaces.
        assertEquals(before + 1, stub.server.data.getAsJsonArray("questions").size());
        assertEquals(Arrays.asList("资料分析怎么提速？", "1001", "1"), Arrays.asList(last("questions").get("reviewContent").getAsString(),
                last("questions").get("userId").getAsString(), last("questions").get("commentSource").getAsString()));

        // A 40×30 PNG in the cache dir acts as the picture the album returns.
        File picture = new File(MyApplication.getContext().getCacheDir(), "album.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ReleaseActivity withPicture = Robolectric.buildActivity(ReleaseActivity.class, intent(ReleaseActivity.class, "type", "1")).setup().get();
        withPicture.findViewById(R.id.rl_release_choiseImg).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the choice dialog is the album, which starts an ACTION_PICK for a result.
        shadowOf(choose).clickOnItem(1);
        Intent album = shadowOf(withPicture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Sends the picture's file Uri back as the album's result.
        shadowOf(withPicture).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        File[] written = new File[1];
        // Waits until an upload_temp_ file in the image cache folder fully decodes, not merely
        // exists. The one-element array lets the lambda hand the file out for deletion at the end.
        StubServerRule.await(() -> {
            File[] files = FileConfig.getImageCacheFolderPath().listFiles((dir, name) -> name.startsWith("upload_temp_"));
            written[0] = files == null || files.length == 0 ? null : files[0];
            byte[] bytes = written[0] == null ? new byte[0] : java.nio.file.Files.readAllBytes(written[0].toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length) != null;
        });
        type(withPicture, R.id.et_release_content, "这张图里的题怎么做？");
        withPicture.findViewById(R.id.rl_release_commit).performClick();
        StubServerRule.await(withPicture::isFinishing);
        String address = last("questions").get("reviewPic").getAsString();
        // The stored picture address is on the server's upload path.
        assertTrue(address, address.startsWith(stub.server.base() + "/upload/"));
        byte[] stored = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(address).build()).execute().body().bytes();
        // Fetching it back and decoding gives width 40, so the uploaded image kept its size.
        assertEquals(40, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        // Removed so later listings of upload_temp_ files do not find this one.
        written[0].delete();
    }

    @Test
    public void replyFollowsTheLatestComment() throws Exception {
        Screen.signIn(stub.server, "1001");
        ReleaseActivity reply = Robolectric.buildActivity(ReleaseActivity.class,
                intent(ReleaseActivity.class, "type", "2", "commentId", "c1", "parentCommentId", "r2")).setup().get();
        // A type 2 reply from a user who is not a teacher offers neither picture nor voice.
        assertEquals(View.GONE, reply.findViewById(R.id.rl_release_choiseImg).getVisibility());
        assertEquals(View.GONE, reply.findViewById(R.id.rl_release_audio).getVisibility());
        type(reply, R.id.et_release_content, "还是不太明白代入法");
        reply.findViewById(R.id.rl_release_commit).performClick();
        StubServerRule.await(reply::isFinishing);
        // Replies go to questionReviews, not questions.
        JsonObject review = last("questionReviews");
        assertEquals(Arrays.asList("c1", "r2", "1001", "还是不太明白代入法"), Arrays.asList(review.get("questionId").getAsString(),
                review.get("parentCommentId").getAsString(), review.get("userId").getAsString(), review.get("reviewContent").getAsString()));
    }

    @Test
    public void teacherVoiceReplyIsUploadedStoredAndShownBack() throws Exception {
        Screen.signIn(stub.server, "1002");
        // Stored as a teacher, which makes the voice button appear on the reply screen.
        CacheUtils.putBoolean(MyApplication.getContext(), "Teacher_State", true);
        int before = stub.server.data.getAsJsonArray("questionReviews").size();
        ReleaseActivity reply = Robolectric.buildActivity(ReleaseActivity.class,
                intent(ReleaseActivity.class, "type", "2", "commentId", "c2")).setup().get();
        assertEquals(View.VISIBLE, reply.findViewById(R.id.rl_release_audio).getVisibility());
        // Granted beforehand, so the click opens the recording popup instead of asking for the
        // permission.
        shadowOf(reply.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        reply.findViewById(R.id.rl_release_audio).performClick();
        StubServerRule.await(() -> popup() != null
                && popup().isShowing());
        PopupWindow pop = popup();
        View view = pop.getContentView();
        view.findViewById(R.id.tv_audioPop_send).performClick();
        // Sending before recording is refused with a toast.
        assertEquals("请先录音！", toast());
        // The record view toggles: the first click starts recording and the second stops it.
        view.findViewById(R.id.tv_audioPop_record).performClick();
        assertEquals("正在录音...", ((TextView) view.findViewById(R.id.tv_audioPop_state)).getText().toString());
        view.findViewById(R.id.tv_audioPop_record).performClick();
        assertTrue(((TextView) view.findViewById(R.id.tv_audioPop_state)).getText().toString().startsWith("录音完成"));
        // Robolectric's recorder writes nothing: put the "recorded" sound where it records to.
        byte[] sound = {1, 2, 3, 4, 5};
        // audioPath is a private field of the popup, read by reflection; five known bytes go there
        // so the upload can be compared later.
        java.nio.file.Files.write(new File((String) ReflectionHelpers.getField(pop, "audioPath")).toPath(), sound);

        // The bucket refuses a sign given for another bucket: the pop stays and nothing is stored.
        stub.server.data.getAsJsonObject("audioBucket").addProperty("appId", "10010002");
        view.findViewById(R.id.tv_audioPop_send).performClick();
        StubServerRule.await(() -> "语音发送失败，请重试！".equals(toast()));
        assertTrue(pop.isShowing());
        // After the refused upload, send is enabled again, so the retry below can use the same
        // popup.
        assertTrue(view.findViewById(R.id.tv_audioPop_send).isEnabled());
        assertFalse(reply.isFinishing());
        assertEquals(before, stub.server.data.getAsJsonArray("questionReviews").size());

        // With the bucket's appId restored the sign matches, and the upload and post go through.
        stub.server.data.getAsJsonObject("audioBucket").addProperty("appId", "10010001");
        view.findViewById(R.id.tv_audioPop_send).performClick();
        StubServerRule.await(reply::isFinishing);
        JsonObject review = last("questionReviews");
        // Without a parentCommentId extra, the reply's parent is the question c2 itself, and
        // contentType 2 marks a voice reply.
        assertEquals(Arrays.asList("c2", "c2", "1002", "2"), Arrays.asList(review.get("questionId").getAsString(),
                review.get("parentCommentId").getAsString(), review.get("userId").getAsString(), review.get("contentType").getAsString()));
        String address = review.get("reviewContent").getAsString();
        assertTrue(address, address.startsWith(stub.server.base() + "/upload/") && address.endsWith(".m4a"));
        byte[] stored = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(address).build()).execute().body().bytes();
        // The server returns exactly the five bytes written, so the recording was uploaded
        // unchanged.
        assertTrue(Arrays.equals(sound, stored));

        AnswerInfoActivity info = Robolectric.buildActivity(AnswerInfoActivity.class,
                intent(AnswerInfoActivity.class, "commentId", "c2", "commentSource", "2")).setup().get();
        ListView replies = (ListView) info.findViewById(R.id.rv_answerInfo_commentList);
        StubServerRule.await(() -> replies.getChildCount() == 1);
        TextView play = (TextView) replies.getChildAt(0).findViewById(R.id.btn_play_audio);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals("点击播放", play.getText().toString());
    }

    @Test
    public void feedbackAndErrorReportCheckTheLength() throws Exception {
        Screen.signIn(stub.server, "1001");
        CommitActivity feedback = Robolectric.buildActivity(CommitActivity.class).setup().get();
        type(feedback, R.id.et_about_commit, " 1234 ");
        feedback.findViewById(R.id.rl_commit_commit).performClick();
        // " 1234 " counts as four characters, so spaces are not counted and the text is refused.
        assertEquals("请输入不小于5个字的内容！", toast());

        // A bare FragmentActivity is enough to host the dialog fragment.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReportErrorDialog report = new ReportErrorDialog("s001");
        report.show(host.getSupportFragmentManager(), "report");
        // Idling runs the show transaction, so the dialog's view exists before getView is called.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText content = (EditText) report.getView().findViewById(R.id.et_reportError_content);
        content.setText("1234");
        report.getView().findViewById(R.id.tv_reportError_commit).performClick();
        assertEquals("请输入不少于5个字的内容！", toast());
        content.setText("12345");
        // Five characters pass, and the dialog confirms with an alert.
        report.getView().findViewById(R.id.tv_reportError_commit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("纠错已反馈！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
