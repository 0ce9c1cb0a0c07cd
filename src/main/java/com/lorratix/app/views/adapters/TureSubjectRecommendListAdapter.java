/*
 * Fills a ListView with course rows showing a title, listener count, lesson count, star rating,
 * nested teacher list, a price or start label and an optional handout line. getView reuses
 * recycled rows through a tagged holder. On each bind it rewrites the row's widgets and registers
 * both click handlers again for the current position. A tap on the price opens PayActivity for an
 * unsubscribed paid course, and otherwise passes the lesson to CheckUtils.checkLessonState with 2;
 * a tap on the row passes it with 1.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.PayActivity;
import com.lorratix.app.bean.LessonInfo;
import com.lorratix.app.utils.CheckUtils;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.StartView;

import java.util.ArrayList;

public class TureSubjectRecommendListAdapter extends BaseAdapter{

    private Activity context;
    private ArrayList<LessonInfo> lessonInfos;

    /**
     * Stores the given list without copying it, and every method reads it by position.
     */
    public TureSubjectRecommendListAdapter(Activity context, ArrayList<LessonInfo> courseList){
        this.context = context;
        lessonInfos = courseList;
    }
    @Override
    public int getCount() {
        return lessonInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // Widgets are looked up only when a new row is inflated; later binds reuse the holder
        // stored as the view's tag.
        if (convertView == null){
            view = View.inflate(context, R.layout.list_item_lesson,null);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) view.findViewById(R.id.rl_lessonListItem_root);
            holder.title = (TextView) view.findViewById(R.id.tv_lessonListItem_title);
            holder.teachers = (RecyclerView) view.findViewById(R.id.rv_lessonListItem_teachers);
            holder.classNumber = (TextView) view.findViewById(R.id.tv_videoIntroduction_classNumberContent);
            holder.listener = (TextView) view.findViewById(R.id.tv_lessonListItem_listener);
            holder.price  = (TextView) view.findViewById(R.id.tv_lessonListItem_price);
            holder.number = (TextView) view.findViewById(R.id.tv_videoIntroduction_classNumberContent);
            holder.data = (TextView) view.findViewById(R.id.tv_videoIntroduction_data);
            holder.dataContent = (TextView) view.findViewById(R.id.tv_videoIntroduction_dataContent);
            holder.bar = (StartView) view.findViewById(R.id.sv_lessonListItem_star);
            holder.iv_buy = (ImageView) view.findViewById(R.id.iv_lessonList_state);
            view.setTag(holder);
        }else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.title.setText(lessonInfos.get(position).courseName);
        StringBuffer teacherNames = new StringBuffer();
        for (int i = 0;i < lessonInfos.get(position).teacherInfo.size();i++){
            teacherNames.append(lessonInfos.get(position).teacherInfo.get(i).teacherName).append(' ');
        }

        holder.title.setText(lessonInfos.get(position).courseName);
        holder.listener.setText(String.valueOf(lessonInfos.get(position).subscribeNum)+"人听课");
        holder.number.setText("共" + String.valueOf(lessonInfos.get(position).videoNum) + "课时");
        // The star view gets half of averageScore, converted to an int by CommonUtil.floatToInt.
        holder.bar.setStartCount(CommonUtil.floatToInt(lessonInfos.get(position).averageScore / 2));

        // The teacher list is set up and given a new RecentWatchListAdapter on every bind, because
        // a recycled row's nested list would otherwise still show the previous course's teachers.
        ViewUtils.recyclerViewInit(context,holder.teachers,2);
        holder.teachers.setAdapter(new RecentWatchListAdapter(context,lessonInfos.get(position).teacherInfo));

        // Each branch sets the price text, size and background and the iv_buy visibility, because
        // a recycled row keeps whatever the last lesson bound to it left there.
        if (lessonInfos.get(position).isSubscribed == 0) {
            holder.iv_buy.setVisibility(View.GONE);
            // An unsubscribed course with a price of 0 shows the 限免 label in the yellow_F8B62D
            // color.
            if (lessonInfos.get(position).coursePrice == 0) {
                holder.price.setTextSize(14);
                holder.price.setText("限免");
                holder.price.setTextColor(context.getResources().getColor(R.color.yellow_F8B62D));
                holder.price.setBackgroundResource(R.drawable.circle_text_price);
            } else {
                holder.price.setTextSize(14);
                // The price is rounded to a whole number and split into two color spans, one for
                // the currency sign at index 0 and one for the digits from index 1 to the end; for
                // example, 99.6 gives "¥100" with spans 0-1 and 1-4.
                String price = "¥" + String.valueOf(Math.round(lessonInfos.get(position).coursePrice));
                SpannableStringBuilder style = new SpannableStringBuilder(price);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF501B")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 1, price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                holder.price.setText(style);
                holder.price.setBackgroundResource(R.drawable.circle_text_price);
            }
        }else {
            // Subscribed courses show the iv_buy image and a smaller 开始听课 label on the
            // text_frame_open background instead of a price.
            holder.iv_buy.setVisibility(View.VISIBLE);
            holder.price.setTextSize(12);
            holder.price.setText("开始听课");
            holder.price.setTextColor(context.getResources().getColor(R.color.white_ffffff));
            holder.price.setBackgroundResource(R.drawable.text_frame_open);
        }

        // The handout line appears only when handoutsUrl has at least five characters and is
        // labelled with the course name plus ".pdf"; handoutsUrl must not be null.
        if (lessonInfos.get(position).handoutsUrl.length() >= 5){
            holder.data.setVisibility(View.VISIBLE);
            holder.dataContent.setVisibility(View.VISIBLE);
            holder.dataContent.setText(lessonInfos.get(position).courseName + ".pdf");
        }else {
            holder.data.setVisibility(View.GONE);
            holder.dataContent.setVisibility(View.GONE);
        }

        // The handler is replaced on each bind and captures this call's position, so a recycled
        // row acts on the lesson it now shows.
        holder.price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Uses the same test as the priced branch above: only an unsubscribed course with
                // a non-zero price goes to PayActivity, with needAddress and price passed as
                // strings, and every other lesson goes to CheckUtils.checkLessonState with 2.
                if (lessonInfos.get(position).isSubscribed == 0 && lessonInfos.get(position).coursePrice != 0){
                    Intent intent = new Intent(context, PayActivity.class);
                    intent.putExtra("needAddress",String.valueOf(lessonInfos.get(position).needAddress));
                    intent.putExtra("id", lessonInfos.get(position).courseId);
                    intent.putExtra("name", lessonInfos.get(position).courseName);
                    intent.putExtra("price", String.valueOf(lessonInfos.get(position).coursePrice));
                    intent.putExtra("isSubscribed", lessonInfos.get(position).isSubscribed);
                    context.startActivity(intent);
                }else {
                    CheckUtils.checkLessonState(context,lessonInfos.get(position), 2);
                }
            }
        });
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the row goes to CheckUtils.checkLessonState with 1, whatever
                // the price or subscription state.
                CheckUtils.checkLessonState(context,lessonInfos.get(position), 1);

            }
        });
        return view;
    }



    private class ViewHolder{

        RelativeLayout layout;
        TextView title;
        RecyclerView teachers;
        TextView listener;
        TextView price;
        StartView bar;
        TextView classNumber;
        TextView number;

        TextView data;
        TextView dataContent;
        ImageView iv_buy;
    }
}
