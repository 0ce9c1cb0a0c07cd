/*
 * Feeds an ExpandableListView with one group per exam category and, under each group, one child
 * per exam paper. Groups and children are read straight from the list passed in, and children are
 * found by indexing the category's exams list by child position, so both counts follow that list's
 * current sizes. Each view method reuses a recycled row when given one, keeps its looked-up
 * widgets in a holder stored as the row's tag, and refills every widget on each call.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.TureSubject;

import java.util.ArrayList;

public class TureSubjectListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private ArrayList<TureSubject.SubjectData.SubjectInfo> examListInfo;

    public TureSubjectListAdapter(Activity context, ArrayList<TureSubject.SubjectData.SubjectInfo> arrayList){
        this.context = context;
        this.examListInfo = arrayList;
    }


    @Override
    public int getGroupCount() {
        return examListInfo.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return examListInfo.get(groupPosition).exams.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return examListInfo.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return examListInfo.get(groupPosition).exams.get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds returns false, so the list cannot use them to track
     * items across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        ViewHolderGroup holderGroup;
        // A new row is inflated and its widgets are looked up once; a recycled row gives back the
        // holder saved in its tag, so that tag must always hold a ViewHolderGroup.
        if (convertView == null){
            holderGroup = new ViewHolderGroup();
            view = View.inflate(context, R.layout.list_item_ture_subject_category, null);
            holderGroup.name = (TextView) view.findViewById(R.id.tv_tureSubject_name);
            holderGroup.number = (TextView) view.findViewById(R.id.tv_tureSubject_number);
            holderGroup.arrow = (ImageView) view.findViewById(R.id.iv_tureSubject_arrow);
            view.setTag(holderGroup);
        }else {
            view = convertView;
            holderGroup = (ViewHolderGroup) view.getTag();
        }

        holderGroup.name.setText(examListInfo.get(groupPosition).examTypeName);
        // The text is the number of exams in the category followed by a fixed suffix; for example,
        // 5 exams gives "5套真题".
        holderGroup.number.setText(String.valueOf(examListInfo.get(groupPosition).exams.size()) + "套真题");
        // Expanded groups show the arrow_right_gray image and collapsed groups show arrow_right;
        // both cases are set because a recycled row may carry either image.
        if (isExpanded){
            holderGroup.arrow.setImageResource(R.mipmap.arrow_right_gray);
        }else {
            holderGroup.arrow.setImageResource(R.mipmap.arrow_right);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        ViewHolderChild holderChild;
        if (convertView == null){
            holderChild = new ViewHolderChild();
            view = View.inflate(context, R.layout.list_item_ture_subject_subcategory, null);
            holderChild.time = (TextView) view.findViewById(R.id.tv_tureSubjectChild_time);
            holderChild.name = (TextView) view.findViewById(R.id.tv_tureSubjectChild_name);
            holderChild.level = (TextView) view.findViewById(R.id.tv_tureSubjectChild_level);
            view.setTag(holderChild);
        }else {
            view = convertView;
            holderChild = (ViewHolderChild) view.getTag();
        }

        // Shows only the first ten characters of examTime, which must be at least that long or
        // substring throws.
        holderChild.time.setText(examListInfo.get(groupPosition).exams.get(childPosition).examTime.substring(0,10));
        holderChild.name.setText(examListInfo.get(groupPosition).exams.get(childPosition).paperName);
        holderChild.level.setText("难度" + String.valueOf(examListInfo.get(groupPosition).exams.get(childPosition).difficulty));
        return view;
    }
    class ViewHolderGroup{

        TextView name;
        TextView number;
        ImageView arrow;
    }
    class ViewHolderChild{
        TextView time;
        TextView name;
        TextView level;
    }

    /**
     * Returning true lets the list report taps on child rows.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
