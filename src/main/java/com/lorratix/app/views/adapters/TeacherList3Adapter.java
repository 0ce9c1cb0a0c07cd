/*
 * Binds TeacherInfo records to rows inflated from list_item_teacher2, showing a round head photo,
 * the name, the ranks text and the score passed to a StartView. The photo is loaded through Glide
 * with a CircleTransform only when teacherPic is longer than five characters; otherwise the image
 * is emptied.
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
import com.lorratix.app.views.StartView;

import java.util.ArrayList;

public class TeacherList3Adapter extends RecyclerView.Adapter<TeacherList3Adapter.ViewHolder> {
    private Activity context;
    /**
     * The caller's list used directly; its size is the row count.
     */
    private ArrayList<TeacherInfo> teacherInfos;

    public TeacherList3Adapter(Activity context, ArrayList<TeacherInfo> teacherInfos) {
        this.context = context;
        this.teacherInfos = teacherInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_teacher2, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A null teacherPic throws NullPointerException here. The else branch cancels any Glide
        // request still pending for this reused ImageView and clears its drawable, so a short or
        // empty picture value never shows the previous row's photo.
        if (teacherInfos.get(position).teacherPic.length() > 5) {
            Glide.with(context).load(teacherInfos.get(position).teacherPic).transform(new CircleTransform(context)).into(holder.img);
        } else {
            Glide.clear(holder.img);
            holder.img.setImageDrawable(null);
        }
        holder.name.setText(teacherInfos.get(position).teacherName);
        holder.content.setText(teacherInfos.get(position).ranks);
        holder.star.setStartCount(teacherInfos.get(position).score);
    }

    @Override
    public int getItemCount() {
        return teacherInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name;
        TextView content;
        StartView star;

        public ViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.iv_teacherListItem2_teacherHead);
            name = (TextView) view.findViewById(R.id.tv_teacherListItem2_teacherName);
            content = (TextView) view.findViewById(R.id.tv_teacherListItem2_teacher);
            star = (StartView) view.findViewById(R.id.sv_teacherListItem2_rating);
        }
    }
}
