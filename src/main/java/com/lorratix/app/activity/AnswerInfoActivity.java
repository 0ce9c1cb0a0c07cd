/*
 * Shows one question thread: its asker, text, optional picture, status, linked subject or course,
 * and the list of replies. It also lets the user reply, add to the question, share it or open the
 * linked item. onCreate prepares the shared audio manager and binds views. Every onResume calls
 * getCommentInfo, whose success handler stores the parsed response in comment3, fills the header
 * from it and then chains getCommentList for the replies. The commentId intent extra keys both
 * requests, the share popup and the reply screen, and the click handlers read comment3, so they
 * depend on the detail request having succeeded first.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorratix.app.R;
import com.lorratix.app.bean.Answer;
import com.lorratix.app.bean.Comment3;
import com.lorratix.app.bean.CommentList;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CheckUtils;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.OkHttpUtils;
import com.lorratix.app.utils.PicUtils;
import com.lorratix.app.views.BlurTransformation;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.HtmlTextView;
import com.lorratix.app.views.MyListView;
import com.lorratix.app.views.StartView;
import com.lorratix.app.views.adapters.AnserInfoListListAdapter;
import com.lorratix.app.window.SharePopwindow;
import com.lorratix.audiolib.WLSAudioManager;
import com.lorratix.audiolib.bean.TXCloudParamsBean;
import com.lorratix.audiolib.callback.TXUploadParamsCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnswerInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView iv_answerInfo_title;
    private ImageView iv_answerInfo_img;
    private HtmlTextView tv_answerInfo_subjectTitle;
    private MyListView rv_answerInfo_commentList;
    private TextView tv_answerInfo_userName;
    private TextView tv_answerInfo_time;
    private ImageView iv_answerInfo_userHead;
    private TextView tv_answerInfo_state;
    private ImageView iv_answerInfo_state;
    /**
     * Parsed detail response; null until the first getCommentInfo success, replaced on each
     * resume, and read by onClick and setSubjectData.
     */
    private Comment3 comment3;
    private RelativeLayout rl_answerInfo_noData;
    private RelativeLayout rl_answerListItem_lessonInfo;
    /**
     * Header image that, for course-linked questions, receives the blurred course cover under a
     * translucent color filter.
     */
    private ImageView iv_answerInfo_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_info1);


        // Asks the audio library for its parameters using the app's common request params;
        // playback is enabled only in onSuc, and onDestroy turns it off again.
        WLSAudioManager.getManager(MyApplication.getContext()).init(NetUtils.getCommonParamsMap(), new TXUploadParamsCallback() {
            @Override
            public void onRequestFailed(String code, String message) {
                // Code "100" is routed to NetUtils.loginError; every other failure code gets the
                // same unstable-network toast as onNetError.
                if ("100".equals(code)) {
                    NetUtils.loginError(AnswerInfoActivity.this);
                }else {
                    CustomToast.showToast("您的网络状态不稳定,无法播放录音！");
                }
            }

            @Override
            public void onNetError() {
                CustomToast.showToast("您的网络状态不稳定,无法播放录音！");
            }

            @Override
            public void onSuc(TXCloudParamsBean paramsBean) {
                WLSAudioManager.getManager(MyApplication.getContext()).setCanPlay(true);
            }

        });

        // Both init methods only look up views and attach listeners, so neither needs data yet;
        // content arrives later from getCommentInfo in onResume.
        initView();
        initTitle();

    }


    private void initTitle() {
        iv_answerInfo_userHead = (ImageView) findViewById(R.id.iv_answerInfo_userHead);
        tv_answerInfo_userName = (TextView) findViewById(R.id.tv_answerInfo_userName);
        tv_answerInfo_time = (TextView) findViewById(R.id.tv_answerInfo_time);
        tv_answerInfo_state = (TextView) findViewById(R.id.tv_answerInfo_state);
        iv_answerInfo_state = (ImageView) findViewById(R.id.iv_answerInfo_state);
        iv_answerInfo_title = (TextView) findViewById(R.id.iv_answerInfo_title);
        iv_answerInfo_img = (ImageView) findViewById(R.id.iv_answerInfo_img);
        tv_answerInfo_subjectTitle = (HtmlTextView) findViewById(R.id.tv_answerInfo_subjectTitle);
        iv_answerInfo_back = (ImageView) findViewById(R.id.iv_answerInfo_back);

        rl_answerListItem_lessonInfo = (RelativeLayout) findViewById(R.id.rl_answerListItem_lessonInfo);
        // The reply button's listener is attached here, while its visibility is decided later from
        // the cached Teacher_State flag.
        findViewById(R.id.tv_answerInfo_commit).setOnClickListener(this);

    }

    private void initView() {
        rv_answerInfo_commentList = (MyListView) findViewById(R.id.rv_answerInfo_commentList);
        rl_answerInfo_noData = (RelativeLayout) findViewById(R.id.rl_answerInfo_noData);
        // Stays hidden until getCommentList receives an empty reply list.
        rl_answerInfo_noData.setVisibility(View.GONE);
        findViewById(R.id.rl_answerInfo_back).setOnClickListener(this);

        findViewById(R.id.rl_answerInfo_share).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_answerInfo_back:
                finish();
                break;

            case R.id.rl_answerListItem_lessonInfo:
                // Reachable only for commentSource 4, the one branch that registers this listener;
                // hands the course info to CheckUtils.checkLessonState.
                CheckUtils.checkLessonState(this, comment3.result.questionInfo.courseInfo, 2);

                break;

            case R.id.tv_answerInfo_subjectTitle:
                // AnalysisActivity takes a list of subject ids; here the list holds just the
                // single subject linked to this question.
                ArrayList<String> subjectIds = new ArrayList<>();

                subjectIds.add(comment3.result.questionInfo.subjectInfo.subjectId);
                Intent intent = new Intent(getApplicationContext(), AnalysisActivity.class);
                intent.putStringArrayListExtra("subjectIds", subjectIds);
                startActivity(intent);
                break;
            case R.id.rl_answerInfo_share:

                // The popup is keyed by the same commentId extra used for the requests.
                SharePopwindow popwindow = new SharePopwindow(this, getIntent().getStringExtra("commentId"),false);
                popwindow.showAtLocation(v, Gravity.TOP, 0, 0);
                break;

            case R.id.tv_answerInfo_commit:
                Intent intent1 = new Intent(getApplicationContext(), ReleaseActivity.class);
                intent1.putExtra("type", "2");
                intent1.putExtra("commentId", getIntent().getStringExtra("commentId"));

                // parentCommentId is added only when latestCommentId is non-null and non-empty, so
                // a thread without one launches ReleaseActivity with just type and commentId.
                if (comment3.result.questionInfo.latestCommentId != null && comment3.result.questionInfo.latestCommentId.length() > 0) {
                    intent1.putExtra("parentCommentId", comment3.result.questionInfo.latestCommentId);

                }
                startActivity(intent1);

                break;

            // Same launch as the reply button, type "2" included; this button only becomes visible
            // and clickable for the question's own author.
            case R.id.tv_answerInfo_addCommit:
                // 补充问题
                Intent intent2 = new Intent(getApplicationContext(), ReleaseActivity.class);
                intent2.putExtra("type", "2");
                intent2.putExtra("commentId", getIntent().getStringExtra("commentId"));
                if (comment3.result.questionInfo.latestCommentId != null && comment3.result.questionInfo.latestCommentId.length() > 0) {
                    intent2.putExtra("parentCommentId", comment3.result.questionInfo.latestCommentId);

                }

                startActivity(intent2);
                break;
        }
    }


    /**
     * Fetches the question detail; on success every header view is refreshed from the new
     * comment3, and the reply list request starts only after that.
     */
    private void getCommentInfo() {
        Map<String, Object> map2 = new HashMap<>();
        map2.put("commentId", getIntent().getStringExtra("commentId"));
        new OkHttpUtils(AnswerInfoActivity.this).post("getCommentInfo", "http://api.example/api/bskgk/v2/question/detail",map2, true, null, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {


                comment3 = MyApplication.gson.fromJson(
                        json, Comment3.class);

                // Short alias for questionInfo; later lines reach the same object through
                // comment3.
                Answer.AnswerData.AnswerInfo answerInfo = comment3.result.questionInfo;
                // The author block, including the add-to-question check, runs only when both
                // userInfo and its imageUrl are non-null; otherwise that button keeps whatever
                // visibility it already had.
                if (answerInfo.userInfo != null && answerInfo.userInfo.imageUrl != null) {
                    CheckUtils.checkImgUrl(answerInfo.userInfo.imageUrl, answerInfo.userInfo.imageUrl, true, iv_answerInfo_userHead);

                    tv_answerInfo_userName.setText(answerInfo.userInfo.nickname);
                    String cachedUserId = CacheUtils.getString(getApplicationContext(), "User_Id", null);
                    // Compares the cached User_Id with the question author's userId; a missing
                    // cached id counts as no match and hides the button.
                    if (cachedUserId != null && cachedUserId.equals(AnswerInfoActivity.this.comment3.result.questionInfo.userInfo.userId)) {    //补充提问
                        findViewById(R.id.tv_answerInfo_addCommit).setVisibility(View.VISIBLE);

                        findViewById(R.id.tv_answerInfo_addCommit).setOnClickListener(AnswerInfoActivity.this);
                    } else {

                        findViewById(R.id.tv_answerInfo_addCommit).setVisibility(View.GONE);
                    }
                }
                if (comment3.result.questionInfo.commentTime != null) {
                    // A timestamp with a T between date and time is shown with a space there
                    // instead; a null time leaves the previous text in place.
                    tv_answerInfo_time.setText(comment3.result.questionInfo.commentTime.replace("T", " "));

                }
                iv_answerInfo_title.setText(comment3.result.questionInfo.reviewContent);
                // The picture is loaded only when reviewPic is longer than five characters; the
                // view becomes visible before Glide delivers the bitmap, and its real size is set
                // in resizeImageView.
                if (answerInfo.reviewPic != null && answerInfo.reviewPic.length() > 5) {
                    iv_answerInfo_img.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(answerInfo.reviewPic).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            resizeImageView(bitmap, iv_answerInfo_img);
                        }
                    });
                }
                // Only hasAnswered == 1 shows the finished label and icon; any other value shows
                // the in-progress pair.
                if (comment3.result.questionInfo.hasAnswered == 1) {
                    tv_answerInfo_state.setText("已完成");
                    iv_answerInfo_state.setImageResource(R.mipmap.answer_state_on);
                } else {
                    tv_answerInfo_state.setText("进行中");
                    iv_answerInfo_state.setImageResource(R.mipmap.answer_state_off);
                }
                // Started here so replies are fetched after, and on every refresh of, the detail.
                getCommentList();

                // The reply button shows only when the cached Teacher_State flag is true, which
                // defaults to false.
                if (CacheUtils.getBoolean(getApplication(), "Teacher_State", false)) {
                    findViewById(R.id.tv_answerInfo_commit).setVisibility(View.VISIBLE);


                } else {
                    findViewById(R.id.tv_answerInfo_commit).setVisibility(View.GONE);
                }

                // Source 2 shows the linked subject and source 4 fills the course card; any other
                // source leaves both hidden.
                switch (comment3.result.questionInfo.commentSource) {
                    case 2:
                        setSubjectData();
                        break;
                    case 4:
                        rl_answerListItem_lessonInfo.setVisibility(View.VISIBLE);
                        rl_answerListItem_lessonInfo.setOnClickListener(AnswerInfoActivity.this);
                        ImageView iv_answerListItem_lessonImg = (ImageView) findViewById(R.id.iv_answerListItem_lessonImg);
                        TextView tv_answerListItem_lessonName = (TextView) findViewById(R.id.tv_answerListItem_lessonName);
                        StartView sv_answerListItem_stars = (StartView) findViewById(R.id.sv_answerListItem_stars);
                        TextView tv_answerListItem_number = (TextView) findViewById(R.id.tv_answerListItem_number);
                        TextView tv_answerListItem_teacher = (TextView) findViewById(R.id.tv_answerListItem_teacher);

                        Glide.with(getApplicationContext()).load(comment3.result.questionInfo.courseInfo.courseCover).into(iv_answerListItem_lessonImg);
                        tv_answerListItem_lessonName.setText(comment3.result.questionInfo.courseInfo.courseName);
                        tv_answerListItem_number.setText(String.valueOf(comment3.result.questionInfo.courseInfo.evaluateNum));
                        tv_answerListItem_teacher.setText(comment3.result.questionInfo.courseInfo.teacherInfo.get(0).teacherName);
                        // averageScore is halved before CommonUtil.floatToInt, e.g. 8.0 becomes
                        // 4.0 before conversion to the star count.
                        sv_answerListItem_stars.setStartCount(CommonUtil.floatToInt(comment3.result.questionInfo.courseInfo.averageScore / 2));
                        // The same cover is loaded again through BlurTransformation into the
                        // header background, which is then tinted with the transparent_70 color
                        // filter.
                        Glide.with(getApplicationContext()).load(comment3.result.questionInfo.courseInfo.courseCover).transform(new BlurTransformation(getApplication())).into(iv_answerInfo_back);
                        ColorMatrix cm = new ColorMatrix();
                        cm.setSaturation(0);
                        iv_answerInfo_back.setColorFilter(getResources().getColor(R.color.transparent_70));
                        break;
                }
            }
        });

    }

    /**
     * Requests replies for the same commentId with supportAudio set to "1". A non-empty list gets
     * a fresh AnserInfoListListAdapter each time, and an empty one shows the no-data layout.
     */
    private void getCommentList() {

        Map<String, Object> map2 = new HashMap<>();
        map2.put("commentId", getIntent().getStringExtra("commentId"));
        map2.put("supportAudio", "1");

        new OkHttpUtils(AnswerInfoActivity.this).post("getCommentList", "http://api.example/api/bskgk/v2/question/review",map2, true, null, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {



                CommentList commentList = MyApplication.gson.fromJson(
                        json, CommentList.class);
                if (commentList.result.questionReviewList.size() > 0) {
                    rl_answerInfo_noData.setVisibility(View.GONE);
                    rv_answerInfo_commentList.setVisibility(View.VISIBLE);

                    rv_answerInfo_commentList.setAdapter(new AnserInfoListListAdapter(AnswerInfoActivity.this, commentList.result.questionReviewList));
                } else {
                    rl_answerInfo_noData.setVisibility(View.VISIBLE);
                }

            }
        });

    }



    /**
     * Called only for commentSource 2; renders the subject description as HTML and makes it open
     * AnalysisActivity on click.
     */
    private void setSubjectData() {

        tv_answerInfo_subjectTitle.setVisibility(View.VISIBLE);

        tv_answerInfo_subjectTitle.setHtml(comment3.result.questionInfo.subjectInfo.subjectDes);

        tv_answerInfo_subjectTitle.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume also refreshes the thread after returning from
        // ReleaseActivity.
        getCommentInfo();
    }

    /**
     * Stretches the view to the full screen width and sets its height to aspectRatio times that
     * width, e.g. a ratio of 0.75 on a 1080 px screen gives 810 px. A non-positive height leaves
     * the view unchanged and the bitmap unset.
     */
    private void resizeImageView(Bitmap bitmap, ImageView imageView) {
        // Skips the work once the activity is finishing, since the Glide callback can arrive after
        // the user has left.
        if (this == null || isFinishing()) {
            return;
        }
        float aspectRatio = PicUtils.getAspectRatio(bitmap);
        int screenWidth = CommonUtil.getScreenWidth(MyApplication.getContext());
        float height = aspectRatio * screenWidth;
        if (height > 0) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = screenWidth;
            lp.height = (int) height;
            imageView.setLayoutParams(lp);
            imageView.requestLayout();
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Withdraws the playback permission granted in onSuc and stops all players through the
        // audio manager.
        WLSAudioManager.getManager(MyApplication.getContext()).setCanPlay(false);
        WLSAudioManager.getManager(MyApplication.getContext()).stopAllPlayer();
    }
}
