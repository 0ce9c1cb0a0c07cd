/*
 * Binds question-and-answer entries into a RecyclerView through BaseRecyclerAdapter, which is
 * built with a mode and a load-more callback. getItemHolder creates a single holder type; its
 * initView looks up child views once, and its refreshView fills them from tData on each bind.
 * commentSource decides whether a row also shows a subject excerpt, a course card or neither.
 * Three listeners, set through the setters, receive taps on the whole row, the subject area and
 * the course card, each with the holder's current layout position.
 */
package com.lorratix.app.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorratix.app.R;
import com.lorratix.app.bean.Answer;
import com.lorratix.app.utils.CircleTransform;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.views.HtmlTextView;
import com.lorratix.app.views.StartView;
import com.lorratix.baselib.ui.BaseRecyclerAdapter;
import com.lorratix.baselib.ui.BaseViewHolder;

public class AnswerList2Adapter extends BaseRecyclerAdapter<Answer.AnswerData.AnswerInfo> {


    //这一段是实现监听的（传入参数）
    private OnItemClickLitener mOnItemClickLitener;
    private OnSubjectClickLitener onSubjectClickLitener;
    private OnLessonClickLitener onLessonClickLitener;


    /**
     * The three callback interfaces share one signature but stay separate, so row, subject and
     * course taps can go to different handlers.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public interface OnSubjectClickLitener {
        void onItemClick(View view, int position);
    }

    public interface OnLessonClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnSubjectClickLitener(OnSubjectClickLitener onSubjectClickLitener) {
        this.onSubjectClickLitener = onSubjectClickLitener;
    }

    public void setLessonClickLitener(OnLessonClickLitener onLessonClickLitener) {
        this.onLessonClickLitener = onLessonClickLitener;
    }


    public AnswerList2Adapter(Context context, MODE mode, BaseRecyclerAdapter.OnLoadMoreCallBack loadMoreCallback) {
        super(context, mode, loadMoreCallback);
    }

    @Override
    public BaseViewHolder<Answer.AnswerData.AnswerInfo> getItemHolder(int viewType, ViewGroup parent) {

        // viewType is ignored, so every row uses the same layout.
        return new ViewHolderContent(CommonUtil.inflateView(parent, R.layout.list_item_answer_one));

    }

    /**
     * Holder for list_item_answer_one; initView fills its fields, which cover the avatar, status,
     * view count, subject area and course card.
     */
    private class ViewHolderContent extends BaseViewHolder<Answer.AnswerData.AnswerInfo> {
        LinearLayout layout;
        ImageView head;
        TextView title;
        ImageView eye;//眼睛
        TextView eyeNumer;//（眼睛里的）浏览人数
        TextView user;//作者昵称
        TextView time;//发表时间
        HtmlTextView content;//内容
        TextView state;//状态
        ImageView stateImg;
        LinearLayout subLayout;//题目所在的布局
        RelativeLayout lessonInfo;//课程信息
        ImageView lessonImg;
        TextView lessonName;
        TextView lessonNumber;
        TextView lessonTeacher;
        StartView startView;


        public ViewHolderContent(View view) {
            super(view);
        }

        /**
         * Runs once per holder; refreshView then reuses these references on every bind.
         */
        @Override
        public void initView(View view) {
            layout = (LinearLayout) view.findViewById(R.id.rl_answerListItem_rootLayout);
            head = (ImageView) view.findViewById(R.id.iv_answerListItem_head);
            title = (TextView) view.findViewById(R.id.tv_answerListItem_title);
            eye = (ImageView) view.findViewById(R.id.iv_answerListItem_eye);
            eyeNumer = (TextView) view.findViewById(R.id.tv_answerListItem_eyeNumber);
            user = (TextView) view.findViewById(R.id.answerListItem_userName);
            time = (TextView) view.findViewById(R.id.answerListItem_time);
            content = (HtmlTextView) view.findViewById(R.id.tv_answerListItem_content);
            state = (TextView) view.findViewById(R.id.tv_answerListItem_status);
            stateImg = (ImageView) view.findViewById(R.id.iv_answerListItem_status);
            subLayout = (LinearLayout) view.findViewById(R.id.ll_answerListItem_subLayout);
            lessonInfo = (RelativeLayout) view.findViewById(R.id.rl_answerListItem_lessonInfo);
            lessonImg = (ImageView) view.findViewById(R.id.iv_answerListItem_lessonImg);
            lessonName = (TextView) view.findViewById(R.id.tv_answerListItem_lessonName);
            lessonNumber = (TextView) view.findViewById(R.id.tv_answerListItem_number);
            lessonTeacher = (TextView) view.findViewById(R.id.tv_answerListItem_teacher);
            startView = (StartView) view.findViewById(R.id.sv_answerListItem_stars);


        }

        /**
         * Called on each bind with tData holding the entry. Because holders are recycled, cases 1,
         * 2 and 4 each set both the subject and course visibility, while any other source leaves
         * them as the previous entry set them.
         */
        @Override
        public void refreshView() {
            //commentSource：问答来源，决定显示题目信息还是课程信息
            switch (tData.commentSource) {

                case 1://不显示题目和课程
                    subLayout.setVisibility(View.GONE);
                    lessonInfo.setVisibility(View.GONE);
                    break;
                case 2://显示题目
                    subLayout.setVisibility(View.VISIBLE);
                    // The subject description is HTML and is rendered by the HtmlTextView.
                    content.setHtml(tData.subjectInfo.subjectDes);
                    lessonInfo.setVisibility(View.GONE);
                    subLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time, so it reflects where the row is
                            // when tapped rather than when it was bound. onSubjectClickLitener is
                            // called directly, so it has to be set before rows with source 2 can
                            // be tapped.
                            int pos = getLayoutPosition();
                            onSubjectClickLitener.onItemClick(subLayout, pos);
                        }
                    });

                    break;
                case 4://显示课程信息
                    subLayout.setVisibility(View.GONE);
                    lessonInfo.setVisibility(View.VISIBLE);
                    Glide.with(context).load(tData.courseInfo.courseCover).into(lessonImg);
                    lessonName.setText(tData.courseInfo.courseName);
                    lessonNumber.setText(String.valueOf(tData.courseInfo.evaluateNum));
                    // Only the first teacher is shown; an empty list clears any text left by a
                    // recycled row.
                    if (tData.courseInfo.teacherInfo.size() > 0) {
                        lessonTeacher.setText(tData.courseInfo.teacherInfo.get(0).teacherName);
                    } else {
                        lessonTeacher.setText("");
                    }
                    // averageScore is halved to the star scale, so 8 becomes 4.0 before
                    // CommonUtil.floatToInt converts it.
                    startView.setStartCount(CommonUtil.floatToInt(tData.courseInfo.averageScore / (float)2));
                    lessonInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = getLayoutPosition();
                            // As with subjects, the lesson listener is called without a null check
                            // and must be set first.
                            onLessonClickLitener.onItemClick(lessonInfo, pos);
                        }
                    });
                    break;
                default:
                    break;
            }

            // This is checked at bind time, so a listener set later only reaches rows bound after
            // that.
            if (mOnItemClickLitener != null) {
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getLayoutPosition();
                        mOnItemClickLitener.onItemClick(layout, pos);
                    }
                });
            }

            title.setText(tData.reviewContent);

            //加载头像
            if (tData.userInfo.imageUrl != null && tData.userInfo.imageUrl.length() > 1) {
                // A URL longer than one character is loaded; otherwise the bundled default head
                // icon is used, and both are cropped to a circle by CircleTransform.
                Glide.with(context).load(tData.userInfo.imageUrl).transform(new BitmapTransformation[]{new CircleTransform(context)}).into(head);
            } else {
                Glide.with(context).load(R.mipmap.icon_head).transform(new BitmapTransformation[]{new CircleTransform(context)}).into(head);
            }

            //0(未回答) ，1（已回答）
            if (tData.hasAnswered == 1) {
                // A value of 1 shows the done text in darker grey with the on icon; any other
                // value shows in-progress in lighter grey with the off icon.
                state.setText("已完成");
                state.setTextColor(Color.parseColor("#666666"));
                stateImg.setImageResource(R.mipmap.answer_state_on);
            } else {
                state.setText("进行中");
                state.setTextColor(Color.parseColor("#999999"));
                stateImg.setImageResource(R.mipmap.answer_state_off);
            }


            user.setText(tData.userInfo.nickname);
            //加载那只眼睛
            if (tData.viewNum == 0) {
                // The view count picks the eye icon by range: 0, 1 to 9, 10 to 49, 50 to 149, and
                // every other value including 150 and above. A count of 37, for example, selects
                // eye_10.
                eye.setImageResource(R.mipmap.eye_0);
            } else if (tData.viewNum >= 0 && tData.viewNum < 10) {
                eye.setImageResource(R.mipmap.eye_1);
            } else if (tData.viewNum >= 10 && tData.viewNum < 50) {
                eye.setImageResource(R.mipmap.eye_10);
            } else if (tData.viewNum >= 50 && tData.viewNum < 150) {
                eye.setImageResource(R.mipmap.eye_50);
            } else {
                eye.setImageResource(R.mipmap.eye_150);
            }
            eyeNumer.setText(String.valueOf(tData.viewNum));
            // The T separator in commentTime is replaced by a space for display.
            time.setText(tData.commentTime.replace("T", " "));


        }
    }
}
