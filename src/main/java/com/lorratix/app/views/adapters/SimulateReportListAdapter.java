/*
 * Backs an ExpandableListView with the report's subTypeResultList, where group n is section n and
 * its children come from that section's subjectList. Group and child rows are built in
 * getGroupView and getChildView and reuse views through tagged holders. Ids are plain positions,
 * so hasStableIds is false. Texts are composed here in Chinese: counts, a rounded percentage,
 * seconds, and each question's chosen and correct answers, coloured green or red.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.SimulateReport;

import java.util.ArrayList;

/**
 * Per-section results of an exam report. Groups are the sections (right count, accuracy, time);
 * their children are the section's questions with the chosen and the correct answer.
 */
public class SimulateReportListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private ArrayList<SimulateReport.SimulateReportData.SimulateReportInfo> subTypeResultList;

    public SimulateReportListAdapter(Activity context, SimulateReport.SimulateReportData reportData) {
        this.context = context;
        // A null section list becomes an empty one, so getGroupCount is 0 and the list shows
        // nothing.
        this.subTypeResultList = reportData.subTypeResultList != null ? reportData.subTypeResultList
                : new ArrayList<SimulateReport.SimulateReportData.SimulateReportInfo>();
    }

    @Override
    public int getGroupCount() {
        return subTypeResultList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<?> subjectList = subTypeResultList.get(groupPosition).subjectList;
        // A section with a null subjectList shows no children.
        return subjectList == null ? 0 : subjectList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return subTypeResultList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return subTypeResultList.get(groupPosition).subjectList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so they repeat across groups, which matches
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_simulate_report_group, null);
            holder = new ViewHolderGroup();
            holder.name = (TextView) convertView.findViewById(R.id.tv_reportGroup_name);
            holder.right = (TextView) convertView.findViewById(R.id.tv_reportGroup_right);
            holder.accuracy = (TextView) convertView.findViewById(R.id.tv_reportGroup_accuracy);
            holder.time = (TextView) convertView.findViewById(R.id.tv_reportGroup_time);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_reportGroup_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        SimulateReport.SimulateReportData.SimulateReportInfo info = subTypeResultList.get(groupPosition);
        holder.name.setText(info.subTypeName);
        // Reads as "right X/Y questions".
        holder.right.setText("答对" + info.rightNum + "/" + info.totalNum + "题");
        // Float division, then rounding: 7 right out of 9 gives 77.78 and shows 78; a section with
        // a totalNum of 0 shows 0 and skips the division.
        int accuracy = info.totalNum == 0 ? 0 : Math.round((float) info.rightNum / info.totalNum * 100);
        holder.accuracy.setText("正确率" + accuracy + "%");
        holder.time.setText("用时" + info.totalTime + "秒");
        // The gray arrow marks an expanded group and the plain arrow a collapsed one.
        holder.arrow.setImageResource(isExpanded ? R.mipmap.arrow_right_gray : R.mipmap.arrow_right);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_simulate_report_child, null);
            holder = new ViewHolderChild();
            holder.number = (TextView) convertView.findViewById(R.id.tv_reportChild_number);
            holder.answer = (TextView) convertView.findViewById(R.id.tv_reportChild_answer);
            holder.time = (TextView) convertView.findViewById(R.id.tv_reportChild_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }
        SimulateReport.SimulateReportData.SimulateReportInfo.SubjectInfo subject =
                subTypeResultList.get(groupPosition).subjectList.get(childPosition);
        // Questions are numbered from 1 within each section.
        holder.number.setText("第" + (childPosition + 1) + "题");
        // A null or empty choseItem is shown as "未作答" (not answered).
        String chose = TextUtils.isEmpty(subject.choseItem) ? "未作答" : subject.choseItem;
        holder.answer.setText("你的答案：" + chose + "  正确答案：" + subject.correctItem);
        // Green only when an answer exists and equals correctItem exactly; any difference in case
        // or spacing counts as wrong.
        boolean right = subject.choseItem != null && subject.choseItem.equals(subject.correctItem);
        holder.answer.setTextColor(context.getResources().getColor(right ? R.color.green_86C166 : R.color.red_FF501B));
        holder.time.setText(subject.costTime + "秒");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, so the list passes on child clicks.
        return true;
    }

    class ViewHolderGroup {
        TextView name;
        TextView right;
        TextView accuracy;
        TextView time;
        ImageView arrow;
    }

    class ViewHolderChild {
        TextView number;
        TextView answer;
        TextView time;
    }
}
