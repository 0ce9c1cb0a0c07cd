/*
 * Renders video comments as RecyclerView rows: each top-level comment shows its author's avatar,
 * nickname, time and text. Its replies are folded into one block of nicknames and contents joined
 * by newlines. An optional OnItemClickLitener, set before binding, is attached to the reply button
 * and both name views. It reports the row's current layout position together with the displayed
 * name text.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratix.app.R;
import com.lorratix.app.bean.Comment;
import com.lorratix.app.utils.CircleTransform;

import java.util.ArrayList;

public class LessonVideoCommentAdapter extends RecyclerView.Adapter<LessonVideoCommentAdapter.ViewHolder> {

    private Activity mContext;
    private ArrayList<Comment.CommentData.CommentInfo> commentInfoList;

    /**
     * Receives the clicked view, the holder's layout position at click time and the text of the
     * name view the click relates to.
     */
    public interface OnItemClickLitener {//设置一个点击的接口
        void onItemClick(View view, int position, String user);
    }

    private OnItemClickLitener mOnItemClickLitener;//设置接口变量

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {//为接口变量赋值
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public LessonVideoCommentAdapter(Activity context, ArrayList<Comment.CommentData.CommentInfo> commentInfoList) {
        mContext = context;
        this.commentInfoList = commentInfoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, because the adapter has a single view type.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_lesson_video_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (commentInfoList.get(position).userInfo != null) {
            Comment.CommentData.CommentInfo.UserInfo userInfo = commentInfoList.get(position).userInfo;
            // Listeners are attached only if a click listener was set before this row was bound,
            // so setting one later reaches only rows bound afterwards; each bind replaces the
            // listeners on the recycled views.
            if (mOnItemClickLitener != null) {
                holder.commitUser1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the click happens rather than captured at bind
                        // time, so it stays correct if rows shift without a rebind.
                        int pos = holder.getLayoutPosition();
                        // The reply button reports the top-level author's nickname, read from the
                        // view rather than from the data.
                        mOnItemClickLitener.onItemClick(holder.commitUser1, pos, holder.userName.getText().toString());
                    }
                });
                holder.userName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.userName, pos, holder.userName.getText().toString());
                    }
                });
                holder.userName2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = holder.getLayoutPosition();
                        // userName2 may hold several reply nicknames joined by newlines, and the
                        // listener receives that whole string.
                        mOnItemClickLitener.onItemClick(holder.userName2, pos, holder.userName2.getText().toString());
                    }
                });
            }
            holder.userName.setText(userInfo.nickname);
            // Every 'T' in the stored time is replaced by a space, which turns a date-time
            // separator into a gap; any other T in the string is replaced too.
            holder.time.setText(commentInfoList.get(position).commentTime.replace("T", " "));
            holder.question.setText(commentInfoList.get(position).reviewContent);
            // A URL of five characters or fewer is treated as no avatar.
            if (commentInfoList.get(position).userInfo.imageUrl != null && commentInfoList.get(position).userInfo.imageUrl.length() > 5) {
                Glide.with(mContext).load(commentInfoList.get(position).userInfo.imageUrl).transform(new CircleTransform(mContext)).into(holder.headImg);
            } else {
                // Clearing the pending Glide request and the drawable stops a recycled view from
                // showing the previous row's avatar or receiving its late load.
                Glide.clear(holder.headImg);
                holder.headImg.setImageDrawable(null);
            }
            if (commentInfoList.get(position).children.size() > 0) {
                holder.children.setVisibility(View.VISIBLE);
                String nickname = "";
                String content = "";
                // The colour is set once per reply, so the last reply's user type decides the
                // colour of the whole nickname block; a type other than 0 or 1 keeps the view's
                // existing colour.
                for (int i = 0; i < commentInfoList.get(position).children.size(); i++) {
                    if (commentInfoList.get(position).children.get(i).userInfo.type == 0) {
                        holder.userName2.setTextColor(mContext.getResources().getColor(R.color.gray_333333));
                    } else if (commentInfoList.get(position).children.get(i).userInfo.type == 1) {
                        holder.userName2.setTextColor(mContext.getResources().getColor(R.color.yellow_F8B62D));
                    }
                    // A single reply is shown without a newline, while several replies each get a
                    // trailing newline: replies from A saying "x" and B saying "y" give nicknames
                    // "A\nB\n" and contents "x\ny\n".
                    if (commentInfoList.get(position).children.size() == 1) {
                        nickname = commentInfoList.get(position).children.get(i).userInfo.nickname;
                        content = commentInfoList.get(position).children.get(i).reviewContent;
                    } else {
                        nickname = nickname + commentInfoList.get(position).children.get(i).userInfo.nickname + "\n";
                        content = content + commentInfoList.get(position).children.get(i).reviewContent + "\n";
                    }
                }
                holder.userName2.setText(nickname);
                holder.question2.setText(content);
            } else {
                // The reply block is hidden rather than cleared, so its text views keep old text
                // until a row with replies rebinds them.
                holder.children.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return commentInfoList.size();
    }

    /**
     * Holds one comment row: the top-level author views, the reply block container with its two
     * text views, and the reply button.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout children;
        ImageView headImg;
        TextView userName;
        TextView time;
        TextView question;
        TextView userName2;
        TextView question2;
        TextView teacher;
        Button commitUser1;

        public ViewHolder(View view) {
            super(view);
            children = (RelativeLayout) view.findViewById(R.id.rl_videoCommentList_children);
            headImg = (ImageView) view.findViewById(R.id.iv_videoCommentList_headImg);
            userName = (TextView) view.findViewById(R.id.tv_videoCommentList_userName);
            time = (TextView) view.findViewById(R.id.tv_videoCommentList_time);
            question = (TextView) view.findViewById(R.id.tv_videoCommentList_question);
            userName2 = (TextView) view.findViewById(R.id.tv_videoCommentList_userName2);
            question2 = (TextView) view.findViewById(R.id.tv_videoCommentList_question2);
            teacher = (TextView) view.findViewById(R.id.tv_videoCommentList_teacher);
            commitUser1 = (Button) view.findViewById(R.id.btn_videoCommentList_commit);
        }
    }
}
