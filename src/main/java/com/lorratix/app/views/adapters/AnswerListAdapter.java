/*
 * Binds a list of answer records into RecyclerView rows that show the asker's avatar, name,
 * status, view count, time and review text. Each row can also show a subject block or a course
 * card, chosen by the record's commentSource. onCreateViewHolder inflates a row and caches its
 * views in ViewHolderContent, and onBindViewHolder reads the record at the position and fills or
 * hides those views. Three listener fields, set through their setters, receive clicks on the whole
 * row, the subject block and the course card, each given the row's layout position at click time.
 * reFresh swaps the backing list and redraws every row.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratix.app.R;
import com.lorratix.app.bean.Answer;
import com.lorratix.app.utils.CircleTransform;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.views.HtmlTextView;
import com.lorratix.app.views.StartView;

import java.util.ArrayList;

public class AnswerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. getItemViewType returns ITEM_TYPE_CONTENT for every position, so
     * onCreateViewHolder and onBindViewHolder both take their content branch.
     */
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    /**
     * Used to inflate rows and as the Glide context, which ties image requests to this activity's
     * lifecycle.
     */
    private Activity context;
    /**
     * Held by reference, not copied: getItemCount and every bind read it directly, and reFresh
     * replaces it.
     */
    private ArrayList<Answer.AnswerData.AnswerInfo> questionInfoList;

    private OnItemClickLitener mOnItemClickLitener;
    private OnSubjectClickLitener onSubjectClickLitener;
    private OnLessonClickLitener onLessonClickLitener;

    /**
     * When false, records with commentSource 4 get no course card filled in or shown by this
     * adapter.
     */
    private boolean state;

    public AnswerListAdapter(Activity context, ArrayList<Answer.AnswerData.AnswerInfo> questionInfoList, boolean state) {
        this.context = context;
        this.questionInfoList = questionInfoList;
        this.state = state;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_CONTENT;
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, so every visible row is rebound from the
     * new data.
     */
    public void reFresh(ArrayList<Answer.AnswerData.AnswerInfo> questionInfoList) {
        this.questionInfoList = questionInfoList;
        notifyDataSetChanged();
    }

    /**
     * Takes effect only for rows bound after it is set, because onBindViewHolder attaches the row
     * click handler only when this field is non-null at bind time.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * The subject click handler reads this field when the click happens, so whichever listener is
     * set at that moment receives it.
     */
    public void setOnSubjectClickLitener(OnSubjectClickLitener onSubjectClickLitener) {
        this.onSubjectClickLitener = onSubjectClickLitener;
    }

    /**
     * Like the subject listener, this field is read at click time by the course card's handler.
     */
    public void setLessonClickLitener(OnLessonClickLitener onLessonClickLitener) {
        this.onLessonClickLitener = onLessonClickLitener;
    }

    /**
     * Inflating with parent but attachToRoot false takes layout params from the RecyclerView while
     * leaving it to attach the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_TYPE_BOTTOM) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_notify_footer, parent, false);
            holder = new ViewHolderFoot(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_answer_one, parent, false);
            holder = new ViewHolderContent(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == ITEM_TYPE_CONTENT) {
            // The cast holds because content rows always get a ViewHolderContent from
            // onCreateViewHolder.
            final ViewHolderContent holderContent = (ViewHolderContent) holder;
            // A value of 1 hides both blocks, and 2 shows the subject block with its HTML
            // description. A value of 4 shows the course card only when state is true. Any other
            // value, or 4 with state false, changes neither block's visibility, so a recycled
            // holder keeps what its previous row set.
            switch (questionInfoList.get(position).commentSource) {
                case 1:
                    holderContent.subLayout.setVisibility(View.GONE);
                    holderContent.lessonInfo.setVisibility(View.GONE);
                    break;
                case 2:
                    holderContent.subLayout.setVisibility(View.VISIBLE);
                    holderContent.content.setHtml(questionInfoList.get(position).subjectInfo.subjectDes);
                    holderContent.lessonInfo.setVisibility(View.GONE);
                    holderContent.subLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read from the holder when clicked rather than
                            // captured at bind time, so it follows the row if items have moved
                            // since binding.
                            int pos = holder.getLayoutPosition();
                            onSubjectClickLitener.onItemClick(holderContent.subLayout, pos);
                        }
                    });
                    break;
                case 4:
                    holderContent.subLayout.setVisibility(View.GONE);
                    if (state) {
                        holderContent.lessonInfo.setVisibility(View.VISIBLE);
                        Glide.with(context).load(questionInfoList.get(position).courseInfo.courseCover).into(holderContent.lessonImg);
                        holderContent.lessonName.setText(questionInfoList.get(position).courseInfo.courseName);
                        // evaluateNum goes through String.valueOf because setText with a bare int
                        // would be taken as a string resource id.
                        holderContent.lessonNumber.setText(String.valueOf(questionInfoList.get(position).courseInfo.evaluateNum));
                        // With a null or empty teacher list the teacher text is cleared.
                        if (questionInfoList.get(position).courseInfo.teacherInfo != null
                                && questionInfoList.get(position).courseInfo.teacherInfo.size() > 0) {
                            holderContent.lessonTeacher.setText(questionInfoList.get(position).courseInfo.teacherInfo.get(0).teacherName);
                        } else {
                            holderContent.lessonTeacher.setText("");
                        }
                        // averageScore is halved before CommonUtil.floatToInt turns it into the
                        // star count; for example, 7.0 becomes 3.5 before conversion.
                        holderContent.startView.setStartCount(CommonUtil.floatToInt(questionInfoList.get(position).courseInfo.averageScore / 2.0F));
                        holderContent.lessonInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int pos = holder.getLayoutPosition();
                                onLessonClickLitener.onItemClick(holderContent.lessonInfo, pos);
                            }
                        });
                    }
                    break;
            }
            // A holder bound while no row listener is set gets no new click handler here.
            if (mOnItemClickLitener != null) {
                holderContent.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holderContent.layout, pos);
                    }
                });

            }
            // The review text is set for every row, whether or not userInfo is present.
            holderContent.title.setText(questionInfoList.get(position).reviewContent);
            // Without userInfo, the status, name, view count and time are cleared. The head icon
            // is left as the holder's previous row set it.
            if (questionInfoList.get(position).userInfo != null) {
                // A null URL or one of length 0 or 1 falls back to the bundled default head icon.
                // Both paths crop the image to a circle through CircleTransform.
                if (questionInfoList.get(position).userInfo.imageUrl != null
                        && questionInfoList.get(position).userInfo.imageUrl.length() > 1) {
                    Glide.with(context).load(questionInfoList.get(position).userInfo.imageUrl)
                            .transform(new CircleTransform(context)).into(holderContent.head);
                } else {
                    Glide.with(context).load(R.mipmap.icon_head)
                            .transform(new CircleTransform(context)).into(holderContent.head);
                }
                // A hasAnswered of 1 shows the completed label in darker gray with the on icon.
                // Any other value shows the in-progress label in lighter gray with the off icon.
                if (questionInfoList.get(position).hasAnswered == 1) {
                    holderContent.state.setText("已完成");
                    holderContent.state.setTextColor(Color.parseColor("#666666"));
                    holderContent.stateImg.setImageResource(R.mipmap.answer_state_on);
                } else {
                    holderContent.state.setText("进行中");
                    holderContent.state.setTextColor(Color.parseColor("#999999"));
                    holderContent.stateImg.setImageResource(R.mipmap.answer_state_off);
                }
                holderContent.user.setText(questionInfoList.get(position).userInfo.nickname);
                // The eye icon is picked by bucket: 0, 1 to 9, 10 to 49, 50 to 149, and everything
                // else. For example, 37 gets eye_10 and 200 gets eye_150. A negative count fails
                // every range test and also lands on eye_150.
                if (questionInfoList.get(position).viewNum == 0) {
                    holderContent.eye.setImageResource(R.mipmap.eye_0);
                } else if (questionInfoList.get(position).viewNum >= 0 &&
                        questionInfoList.get(position).viewNum < 10) {
                    holderContent.eye.setImageResource(R.mipmap.eye_1);
                } else if (questionInfoList.get(position).viewNum >= 10 &&
                        questionInfoList.get(position).viewNum < 50) {
                    holderContent.eye.setImageResource(R.mipmap.eye_10);
                } else if (questionInfoList.get(position).viewNum >= 50 &&
                        questionInfoList.get(position).viewNum < 150) {
                    holderContent.eye.setImageResource(R.mipmap.eye_50);
                } else {
                    holderContent.eye.setImageResource(R.mipmap.eye_150);
                }
                holderContent.eyeNumer.setText(String.valueOf(questionInfoList.get(position).viewNum));
                // The T separator inside commentTime is shown as a space.
                holderContent.time.setText(questionInfoList.get(position).commentTime.replace("T", " "));
            } else {
                holderContent.state.setText("");
                holderContent.stateImg.setImageDrawable(null);
                holderContent.user.setText("");
                holderContent.eye.setImageDrawable(null);
                holderContent.eyeNumer.setText("");
                holderContent.time.setText("");
            }

        }
    }

    @Override
    public int getItemCount() {
        // Every record counts as one content row.
        return questionInfoList.size();
    }

    /**
     * All three listener interfaces share this shape; position is the holder's layout position
     * read when the click happens.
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

    /**
     * Looks up every child view of list_item_answer_one once per inflated row, so binding only
     * does field access.
     */
    class ViewHolderContent extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView head;
        TextView title;
        ImageView eye;
        TextView eyeNumer;
        TextView user;
        TextView time;
        HtmlTextView content;
        TextView state;
        ImageView stateImg;
        LinearLayout subLayout;
        RelativeLayout lessonInfo;
        ImageView lessonImg;
        TextView lessonName;
        TextView lessonNumber;
        TextView lessonTeacher;
        StartView startView;


        public ViewHolderContent(View view) {
            super(view);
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

    }

    /**
     * Holder for the footer layout; it has no fields and onBindViewHolder sets nothing on it.
     */
    class ViewHolderFoot extends RecyclerView.ViewHolder {
        public ViewHolderFoot(View view) {
            super(view);
        }
    }

}
