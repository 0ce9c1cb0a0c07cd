/*
 * Drives a two-level ExpandableListView of question categories: each group is an element of
 * childrenInfos and its rows are that element's children list. Group and child rows both show a
 * name, a done/total count, a one-decimal percentage and a progress bar. A tap on the group's
 * start area or the child's root row opens QuickTestActivity with a fixed paperTypeId and that
 * entry's section_code. setData swaps the list, tip icons and type together and redraws. tipColors
 * holds two image resource ids picked by expansion state.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.QuickTestActivity;
import com.lorratix.app.bean.Exam;

import java.text.NumberFormat;
import java.util.ArrayList;

public class TopicSubjectListAdapter extends BaseExpandableListAdapter {
    private Activity context;
    private ArrayList<Exam.ExamData.SubjectInfo.ChildrenInfo> childrenInfos;
    private int[] tipColors;
    private int type;
    /**
     * Formats with the default locale and at most one fraction digit, so 66.666… becomes "66.7"
     * and 50.0 becomes "50".
     */
    private NumberFormat numberFormat;

    public TopicSubjectListAdapter(Activity context, ArrayList<Exam.ExamData.SubjectInfo.ChildrenInfo> childrenInfos,
                                   int[] tipColors, int type) {
        this.context = context;
        this.childrenInfos = childrenInfos;
        this.tipColors = tipColors;
        this.type = type;
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
    }

    public void setData(ArrayList<Exam.ExamData.SubjectInfo.ChildrenInfo> childrenInfos, int[] tipColors, int type) {
        this.childrenInfos = childrenInfos;
        this.tipColors = tipColors;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return childrenInfos.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return childrenInfos.get(i).children.size();
    }

    @Override
    public Object getGroup(int i) {
        return childrenInfos.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return childrenInfos.get(i).children.get(i1);
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false: the same id can name a
     * different item after setData.
     */
    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int i, boolean b, View view, ViewGroup viewGroup) {
        final ViewHolderGroup viewHolder;
        // Rows are recycled: a new view is inflated and its child views cached in the tag only
        // when none is passed in; otherwise the cached holder is reused and every bound field
        // below is overwritten.
        if (view == null) {
            viewHolder = new ViewHolderGroup();
            view = View.inflate(context, R.layout.list_item_topic_subject_category, null);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.pb_topicSubject);
            viewHolder.start = (RelativeLayout) view.findViewById(R.id.btn_topicSubject_start);
            viewHolder.tip = (ImageView) view.findViewById(R.id.tv_topicSubject_tip);
            viewHolder.name = (TextView) view.findViewById(R.id.tv_topicSubject_name);
            viewHolder.number = (TextView) view.findViewById(R.id.tv_topicSubject_number);
            viewHolder.progress = (TextView) view.findViewById(R.id.tv_topicSubject_progress);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderGroup) view.getTag();
        }

        viewHolder.name.setText(childrenInfos.get(i).subTypeName);
        viewHolder.number.setText(String.valueOf(childrenInfos.get(i).doNums) + "/" + String.valueOf(childrenInfos.get(i).subjectNums));
        // The text keeps one decimal while the bar truncates: 2 of 3 shows "66.7%" but progress
        // 66. A subjectNums of 0 shows 0%.
        viewHolder.progress.setText(numberFormat.format(childrenInfos.get(i).subjectNums == 0 ? 0 : (float) childrenInfos.get(i).doNums / (float) childrenInfos.get(i).subjectNums * 100) + "%");
        // With subjectNums 0 the double division gives NaN for 0/0 or Infinity otherwise, which
        // the int cast turns into 0 or Integer.MAX_VALUE; ProgressBar clamps the latter to its
        // maximum.
        viewHolder.progressBar.setProgress((int) ((double) childrenInfos.get(i).doNums / (double) childrenInfos.get(i).subjectNums * 100));

        // A group with no children always gets tipColors[1], whatever b says; otherwise b, the
        // expanded flag, picks index 1 when open and index 0 when closed, so tipColors needs at
        // least two entries.
        if (childrenInfos.get(i).children.size() == 0) {
            viewHolder.tip.setImageResource(tipColors[1]);
        } else {
            viewHolder.tip.setVisibility(View.VISIBLE);
            if (b) {
                viewHolder.tip.setImageResource(tipColors[1]);
            } else {
                viewHolder.tip.setImageResource(tipColors[0]);
            }
        }
        // A new listener is set on every call so a recycled group view launches with the
        // section_code of the group it now shows, not the one it was built for.
        viewHolder.start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(new Intent(context, QuickTestActivity.class));
                // Group and child rows send the same fixed paperTypeId; only sectionCode differs
                // between them.
                intent.putExtra("paperTypeId", "201607301639232601224301");
                intent.putExtra("sectionCode", childrenInfos.get(i).section_code);
                context.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public View getChildView(final int i, final int i1, boolean b, View view, ViewGroup viewGroup) {
        final ViewHolderChild viewHolderChild;
        if (view == null) {
            viewHolderChild = new ViewHolderChild();
            view = View.inflate(context, R.layout.list_item_topic_subject_subcategory, null);
            viewHolderChild.progressBar = (ProgressBar) view.findViewById(R.id.pb_topicSubjectChild);
            viewHolderChild.start = (RelativeLayout) view.findViewById(R.id.btn_topicSubjectChild_start);
            viewHolderChild.name = (TextView) view.findViewById(R.id.tv_topicSubjectChild_name);
            viewHolderChild.number = (TextView) view.findViewById(R.id.tv_topicSubjectChild_number);
            viewHolderChild.progress = (TextView) view.findViewById(R.id.tv_topicSubjectChild_progress);
            viewHolderChild.rl_subjectChild_root = (RelativeLayout) view.findViewById(R.id.rl_subjectChild_root);
            view.setTag(viewHolderChild);
        } else {
            viewHolderChild = (ViewHolderChild) view.getTag();
        }

        // The list asks for a child only when getChildrenCount is above zero, so this check holds
        // on every normal call and i1 is a valid index into children.
        if (childrenInfos.get(i).children.size() > 0) {
            viewHolderChild.name.setText(childrenInfos.get(i).children.get(i1).subTypeName);
            viewHolderChild.number.setText(String.valueOf(childrenInfos.get(i).children.get(i1).doNums) + "/" + String.valueOf(childrenInfos.get(i).children.get(i1).subjectNums));
            viewHolderChild.progress.setText(numberFormat.format(childrenInfos.get(i).children.get(i1).subjectNums == 0 ? 0 : (float) childrenInfos.get(i).children.get(i1).doNums / (float) childrenInfos.get(i).children.get(i1).subjectNums * 100) + "%");
            viewHolderChild.progressBar.setProgress((int) ((double) childrenInfos.get(i).children.get(i1).doNums / (double) childrenInfos.get(i).children.get(i1).subjectNums * 100));

            // The whole child row is the tap target, unlike groups where only the start area is.
            // The listener is reset on each bind for the same recycling reason as in getGroupView.
            viewHolderChild.rl_subjectChild_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, QuickTestActivity.class);
                    intent.putExtra("paperTypeId", "201607301639232601224301");
                    intent.putExtra("sectionCode", childrenInfos.get(i).children.get(i1).section_code);
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Returning true lets ExpandableListView deliver clicks and selection to child rows.
        return true;
    }

    /**
     * Holders cache child-view lookups per inflated row; each is stored as the row view's tag and
     * read back when that view is recycled.
     */
    class ViewHolderChild {
        ProgressBar progressBar;
        TextView name;
        TextView number;
        TextView progress;
        RelativeLayout start;
        RelativeLayout rl_subjectChild_root;

    }

    class ViewHolderGroup {
        ProgressBar progressBar;
        TextView name;
        TextView number;
        TextView progress;
        RelativeLayout start;
        ImageView tip;
    }
}
