/*
 * Shows one avatar-and-name cell per TeacherInfo. The two-argument constructor passes no listener
 * and lessonPosition 0, so its cells ignore taps. With a listener, every cell reports the same
 * lessonPosition.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratix.app.R;
import com.lorratix.app.bean.TeacherInfo;
import com.lorratix.app.utils.CircleTransform;

import java.util.ArrayList;

/**
 * The teachers of one course (avatar and name), shown in a row of a course list. A tap hands the
 * course row's position to the row's item listener, when one is given.
 */
public class RecentWatchListAdapter extends RecyclerView.Adapter<RecentWatchListAdapter.ViewHolder> {
    private Activity context;
    private ArrayList<TeacherInfo> teacherInfos;
    /**
     * Uses LessonListAdapter's listener type, so the outer list's handler can be passed in as it
     * is.
     */
    private LessonListAdapter.OnItemClickLitener mOnItemClickLitener;
    private int lessonPosition;

    public RecentWatchListAdapter(Activity context, ArrayList<TeacherInfo> teacherInfos) {
        this(context, teacherInfos, null, 0);
    }

    public RecentWatchListAdapter(Activity context, ArrayList<TeacherInfo> teacherInfos, LessonListAdapter.OnItemClickLitener listener, int lessonPosition) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and binding never see null.
        this.teacherInfos = teacherInfos != null ? teacherInfos : new ArrayList<TeacherInfo>();
        this.mOnItemClickLitener = listener;
        this.lessonPosition = lessonPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_recent_watch_teacher, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TeacherInfo teacherInfo = teacherInfos.get(position);
        // Glide loads teacherPic into the avatar through CircleTransform, with the request tied to
        // the activity's lifecycle.
        Glide.with(context).load(teacherInfo.teacherPic).transform(new CircleTransform(context)).into(holder.img);
        holder.name.setText(teacherInfo.teacherName);
        // The listener is fixed for the whole adapter, so either every cell gets a click handler
        // or none does, and a recycled holder never keeps a stale one.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends lessonPosition, not this cell's position, so a tap on any teacher in
                    // the row opens the same course.
                    mOnItemClickLitener.onItemClick(holder.itemView, lessonPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return teacherInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name;

        public ViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.iv_recentWatchItem_teacherHead);
            name = (TextView) view.findViewById(R.id.tv_recentWatchItem_teacherName);
        }
    }
}
