/*
 * Binds live-lesson chat messages from a list owned by the caller into RecyclerView rows. Each
 * chat row inflates a layout with two mirrored sets of avatar, name, text and time views, and
 * onBindViewHolder shows one set per message and hides the other. It chooses by whether the
 * sender's userId matches the cached "User_Id" and, failing that, by chatType. Own messages and
 * messages whose chatType is not 1 use the teacher-side set, with gray or yellow styling
 * respectively, while chatType 1 uses the user-side set. reFresh swaps in a new list and redraws
 * every row.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.bean.Chat;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CircleTransform;
import com.lorratix.app.utils.Utils;

import java.util.ArrayList;

public class LessonLiveChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Activity used for the finishing check, the cached user id lookup and colour resources;
     * layout inflation and Glide loads use the application context instead.
     */
    private Activity mContext;
    /**
     * Held by reference, not copied, and each adapter position indexes straight into it.
     */
    private ArrayList<Chat.ChatData.ChatInfo> chatList;

    public LessonLiveChatListAdapter(Activity context, ArrayList<Chat.ChatData.ChatInfo> chatList) {
        mContext = context;
        this.chatList = chatList;
    }

    /**
     * Replaces the list reference and redraws every row with notifyDataSetChanged, so no per-item
     * animations run; passing the same list again after changing it also works, because only the
     * reference is stored.
     */
    public void reFresh(ArrayList<Chat.ChatData.ChatInfo> chatList) {
        this.chatList = chatList;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.list_item_lesson_live_chat, parent, false);
                holder = new ViewHolderOne(view);
                break;
            case 1:
                view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.list_item_lesson_live_notify, parent, false);
                holder = new ViewHolderTwo(view);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only view type 0 is bound; other holders receive no data here.
        switch (getItemViewType(position)) {
            case 0:
                final ViewHolderOne holderOne = (ViewHolderOne) holder;
                // A row with no context, a finishing activity, a missing entry, missing userInfo
                // or an empty userId has all its views hidden.
                if (mContext != null && !mContext.isFinishing() && chatList != null && chatList.size() > 0 && chatList.get(position) != null && chatList.get(position).userInfo != null && !TextUtils.isEmpty(chatList.get(position).userInfo.userId)) {
                    // equals is called on the message's userId, which the check above guarantees
                    // is non-empty, so a null result from the cache lookup fails the match instead
                    // of throwing.
                    if (chatList.get(position).userInfo.userId.equals(CacheUtils.getString(mContext, "User_Id", null))) {//当前登录用户自己发的消息
                        // Each branch sets the visibility of all eight views because holders are
                        // recycled, and a row that last showed the other side would otherwise keep
                        // those views visible.
                        holderOne.userHead.setVisibility(View.GONE);
                        holderOne.user.setVisibility(View.GONE);
                        holderOne.userContent.setVisibility(View.GONE);

                        holderOne.TeacherHead.setVisibility(View.VISIBLE);
                        // The avatar is cropped to a circle by CircleTransform and loaded through
                        // the application context, so the request is not tied to the activity's
                        // lifecycle.
                        Glide.with(MyApplication.getContext()).load(chatList.get(position).userInfo.imageUrl).transform(new CircleTransform(MyApplication.getContext())).into(holderOne.TeacherHead);
                        holderOne.teacher.setVisibility(View.VISIBLE);
                        holderOne.teacher.setText(chatList.get(position).userInfo.nickname);
                        holderOne.teacherContent.setVisibility(View.VISIBLE);
                        holderOne.teacherContent.setText(chatList.get(position).content);
                        holderOne.time.setVisibility(View.GONE);
                        holderOne.timeOfTeacher.setVisibility(View.VISIBLE);
                        holderOne.timeOfTeacher.setText(Utils.longToString(chatList.get(position).createTime));

                        // Colours and the bubble background are set here because the teacher
                        // branch below styles the same views differently; without this, an own
                        // message could inherit yellow text from a recycled teacher row.
                        holderOne.teacher.setTextColor(mContext.getResources().getColor(R.color.gray_999999));
                        holderOne.teacherContent.setTextColor(mContext.getResources().getColor(R.color.gray_666666));
                        holderOne.teacherContent.setBackgroundResource(R.drawable.circle_chat_bak_user);
                    } else {
                        // Any chatType other than 1, including 0 or an unknown value, falls
                        // through to the teacher styling.
                        if (chatList.get(position).chatType == 1) {//用户
                            holderOne.userHead.setVisibility(View.VISIBLE);
                            Glide.with(MyApplication.getContext()).load(chatList.get(position).userInfo.imageUrl).transform(new CircleTransform(MyApplication.getContext())).into(holderOne.userHead);
                            holderOne.user.setVisibility(View.VISIBLE);
                            holderOne.user.setText(chatList.get(position).userInfo.nickname);
                            holderOne.userContent.setVisibility(View.VISIBLE);
                            holderOne.userContent.setText(chatList.get(position).content);

                            holderOne.TeacherHead.setVisibility(View.GONE);
                            holderOne.teacher.setVisibility(View.GONE);
                            holderOne.teacherContent.setVisibility(View.GONE);
                            // Other users' messages show their time in the user-side time view,
                            // while own and teacher messages use timeOfTeacher.
                            holderOne.time.setVisibility(View.VISIBLE);
                            holderOne.time.setText(Utils.longToString(chatList.get(position).createTime));
                            holderOne.timeOfTeacher.setVisibility(View.GONE);
                        } else {//老师
                            holderOne.userHead.setVisibility(View.GONE);
                            holderOne.user.setVisibility(View.GONE);
                            holderOne.userContent.setVisibility(View.GONE);

                            holderOne.TeacherHead.setVisibility(View.VISIBLE);
                            Glide.with(MyApplication.getContext()).load(chatList.get(position).userInfo.imageUrl).transform(new CircleTransform(MyApplication.getContext())).into(holderOne.TeacherHead);
                            holderOne.teacher.setVisibility(View.VISIBLE);
                            holderOne.teacher.setText(chatList.get(position).userInfo.nickname);
                            holderOne.teacherContent.setVisibility(View.VISIBLE);
                            holderOne.teacherContent.setText(chatList.get(position).content);
                            holderOne.time.setVisibility(View.GONE);
                            holderOne.timeOfTeacher.setVisibility(View.VISIBLE);
                            holderOne.timeOfTeacher.setText(Utils.longToString(chatList.get(position).createTime));
                            // These three calls mirror the gray styling of own messages; dropping
                            // either set would let a recycled row keep the other branch's look.
                            holderOne.teacher.setTextColor(mContext.getResources().getColor(R.color.yellow_F8B62D));
                            holderOne.teacherContent.setTextColor(mContext.getResources().getColor(R.color.white_ffffff));
                            holderOne.teacherContent.setBackgroundResource(R.drawable.circle_chat_bak_teacher);
                        }
                    }
                } else {
                    // An entry that fails the checks still takes a position, since the count comes
                    // from chatList.size(), but it renders as an empty row.
                    holderOne.userHead.setVisibility(View.GONE);
                    holderOne.user.setVisibility(View.GONE);
                    holderOne.userContent.setVisibility(View.GONE);
                    holderOne.TeacherHead.setVisibility(View.GONE);
                    holderOne.teacher.setVisibility(View.GONE);
                    holderOne.teacherContent.setVisibility(View.GONE);
                    holderOne.time.setVisibility(View.GONE);
                    holderOne.timeOfTeacher.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including the ones that binding hides for missing data.
        return chatList.size();
    }

    /**
     * Holds both the user-side and teacher-side views of one chat row; binding shows one set and
     * hides the other.
     */
    class ViewHolderOne extends RecyclerView.ViewHolder {
        ImageView userHead;
        ImageView TeacherHead;
        TextView user;
        TextView teacher;
        TextView userContent;
        TextView teacherContent;
        TextView time;
        TextView timeOfTeacher;

        public ViewHolderOne(View view) {
            super(view);
            userHead = (ImageView) view.findViewById(R.id.iv_chatListItem_headImg);
            TeacherHead = (ImageView) view.findViewById(R.id.iv_chatListItem_teacherImg);
            user = (TextView) view.findViewById(R.id.tv_chatListItem_user);
            teacher = (TextView) view.findViewById(R.id.tv_chatListItem_teacher);
            userContent = (TextView) view.findViewById(R.id.tv_chatListItem_userContent);
            teacherContent = (TextView) view.findViewById(R.id.tv_chatListItem_teacherContent);
            time = (TextView) view.findViewById(R.id.tv_chatListItem_time);
            timeOfTeacher = (TextView) view.findViewById(R.id.tv_chatListItem_timeOfTeacher);
        }
    }

    /*通知类的item*/
    class ViewHolderTwo extends RecyclerView.ViewHolder {
        TextView notify;

        public ViewHolderTwo(View view) {
            super(view);
            notify = (TextView) view.findViewById(R.id.tv_chatListItem_notify);
        }
    }
}
