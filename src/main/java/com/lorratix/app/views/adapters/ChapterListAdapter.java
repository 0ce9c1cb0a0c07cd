/*
 * Feeds an expandable list where each group is a video category and each child is one of that
 * category's videos. Group rows carry a button that opens QuickTestActivity with a paper type id,
 * plus a section code for ordinary categories. Child rows show the video's number, or a play icon
 * when it is the selected one, together with watch state and played/total time. setProgressMap
 * copies saved play progress into the videos' beyondTime, and changeSelected moves the highlight;
 * both then call notifyDataSetChanged.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.QuickTestActivity;
import com.lorratix.app.bean.LessonChapter;
import com.lorratix.app.cache.playercache.PlayProgressInfo;

import java.util.ArrayList;
import java.util.Map;

public class ChapterListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    /**
     * Held by reference, and setProgressMap writes progress into these same video objects, so the
     * caller's list sees the change too.
     */
    private ArrayList<LessonChapter.ChapterData.VideoInfo> videoList;
    /**
     * Reassigned in each getChildView call to the current group's videos.
     */
    private ArrayList<LessonChapter.ChapterData.VideoInfo.Video> videoInfos;
    /**
     * Group and child index of the highlighted video. -1 in both means no row matches, since
     * positions start at 0.
     */
    private int selectPosition = -1;
    private int parentPosition = -1;

    private boolean isMapInited = false;

    public ChapterListAdapter(Activity context, ArrayList<LessonChapter.ChapterData.VideoInfo> videoList) {
        this.context = context;
        this.videoList = videoList;
    }


    /**
     * A null or empty map skips the merge, but the list is still redrawn.
     */
    public void setProgressMap(Map<String,PlayProgressInfo> map){
        if(map != null && map.size()>0){
            resetfreshProgress(map);
        }
        notifyDataSetChanged();
    }

    /**
     * For each group with videos, looks up every video's videoId in the map. On a hit it
     * overwrites beyondTime with the stored progress, and videos without an entry keep their
     * current value.
     */
    private void resetfreshProgress(Map<String,PlayProgressInfo> map){
        int len = getGroupCount();
        if(len > 0){
            for(LessonChapter.ChapterData.VideoInfo type : this.videoList){
                int childCounts = getChildrenCount(this.videoList.indexOf(type));
                if(childCounts > 0){
                    ArrayList<LessonChapter.ChapterData.VideoInfo.Video> videoList = type.videos;
                    for(LessonChapter.ChapterData.VideoInfo.Video video : videoList){
                        PlayProgressInfo info =  map.get(video.videoId);
                        if(info != null){
                            video.beyondTime = info.getProgress();
                        }
                    }
                }
            }
        }
    }

    /**
     * Both indexes are needed because child positions restart at 0 in each group; for example, (1,
     * 0) highlights only the first video of the second group.
     */
    public void changeSelected(int parentPosition, int postion) {
        this.parentPosition = parentPosition;
        this.selectPosition = postion;
        notifyDataSetChanged();
    }

    public void reFresh(ArrayList<LessonChapter.ChapterData.VideoInfo> videoList) {
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return this.videoList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a missing group, a null group, or a null or empty video list, instead of
        // throwing.
        return (videoList != null && videoList.size() > groupPosition
                && videoList.get(groupPosition) != null
                && videoList.get(groupPosition).videos != null
                && videoList.get(groupPosition).videos.size() > 0) ?
                videoList.get(groupPosition).videos.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.videoList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // When out of range this returns the boxed Integer 0 rather than a video, so a caller
        // casting to Video must stay in range.
        return (videoList != null && videoList.size() > groupPosition
                && videoList.get(groupPosition) != null
                && videoList.get(groupPosition).videos != null
                && videoList.get(groupPosition).videos.size() > childPosition) ?
                videoList.get(groupPosition).videos.get(childPosition) : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart in each group, so they are unique only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup viewHolderGroup;
        View view;
        // A recycled row keeps its ViewHolderGroup in the tag, so the findViewById lookups run
        // only on first inflation.
        if (convertView == null) {
            viewHolderGroup = new ViewHolderGroup();
            view = View.inflate(context, R.layout.list_item_video_type, null);
            viewHolderGroup.title = (TextView) view.findViewById(R.id.tv_video_type);
            viewHolderGroup.test = (LinearLayout) view.findViewById(R.id.btn_video_test);
            viewHolderGroup.testContent = (TextView) view.findViewById(R.id.tv_videoType_test);
            view.setTag(viewHolderGroup);
        } else {
            view = convertView;
            viewHolderGroup = (ViewHolderGroup) view.getTag();
        }
        viewHolderGroup.title.setText(videoList.get(groupPosition).typeName);
        // The uncategorized group labels its button as random questions, and every other group
        // labels it as targeted questions.
        if(videoList.get(groupPosition).typeName.equals("无分类")){
            viewHolderGroup.testContent.setText("随机出题");
        } else {
            viewHolderGroup.testContent.setText("专项出题");
        }
        // The listener is replaced on every bind so that the captured groupPosition matches the
        // group the row now shows.
        viewHolderGroup.test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(context, QuickTestActivity.class));
                // The essay category gets its own paper type id, and the uncategorized group gets
                // the general id. Any other category gets the general id plus its typeCode as
                // sectionCode.
                if (videoList.get(groupPosition).typeName.equals("申论")) {
                    intent.putExtra("paperTypeId", "201609271721417481770429");
                } else if (videoList.get(groupPosition).typeName.equals("无分类")) {
                    intent.putExtra("paperTypeId", "201607301639232601224301");
                } else {
                    intent.putExtra("paperTypeId", "201607301639232601224301");
                    intent.putExtra("sectionCode", videoList.get(groupPosition).typeCode);
                }
                context.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild viewHolderChild;
        View view;

        if (convertView == null) {
            viewHolderChild = new ViewHolderChild();
            view = View.inflate(context, R.layout.list_item_lesson_chapter, null);
            viewHolderChild.layout = (RelativeLayout) view.findViewById(R.id.rl_chapterListItem_layout1);
            viewHolderChild.button = (TextView) view.findViewById(R.id.btn_chapterListItem_button);
            viewHolderChild.title = (TextView) view.findViewById(R.id.tv_chapterListItem_title);
            viewHolderChild.state = (TextView) view.findViewById(R.id.tv_chapterListItem_state);
            viewHolderChild.time = (TextView) view.findViewById(R.id.tv_chapterListItem_time);
            view.setTag(viewHolderChild);
        } else {
            view = convertView;
            viewHolderChild = (ViewHolderChild) view.getTag();
        }
        // Reads the group's video list directly, so this needs a non-null list with childPosition
        // inside it.
        this.videoInfos = videoList.get(groupPosition).videos;
        viewHolderChild.title.setText(videoInfos.get(childPosition).videoName);
        viewHolderChild.time.setVisibility(View.VISIBLE);
        // Only the video matching both selected indexes gets the highlight color and play icon.
        // The others show their 1-based number on a transparent background; for example,
        // childPosition 2 shows 3.
        if (selectPosition == childPosition && groupPosition == parentPosition) {
            viewHolderChild.title.setTextColor(context.getResources().getColor(R.color.yellow_F8B62D));
            viewHolderChild.button.setBackgroundResource(R.mipmap.icon_play_now);
            viewHolderChild.button.setText("");
        } else {
            viewHolderChild.title.setTextColor(context.getResources().getColor(R.color.gray_333333));
            viewHolderChild.button.setBackgroundColor(Color.parseColor("#00000000"));
          	viewHolderChild.button.setText(String.valueOf(childPosition + 1));
        }
        // Times are treated as seconds and split into mm:ss with /60 and %60; for example,
        // duration 125 prints 02:05. Zero progress marks the video unwatched and shows
        // 00:00/02:05. Progress below duration hides the state and shows, for example, 01:10/02:05
        // for 70. Progress at or past duration marks it finished and shows only 02:05.
        if (videoInfos.get(childPosition).beyondTime == 0) {
            viewHolderChild.state.setVisibility(View.VISIBLE);
            viewHolderChild.state.setText("未观看  ");
            viewHolderChild.state.setTextColor(context.getResources().getColor(R.color.yellow_F8B62D));
            viewHolderChild.time.setText("00:00/" +
                    String.format("%02d:%02d", videoInfos.get(childPosition).duration / 60, videoInfos.get(childPosition).duration % 60));
        } else if (videoInfos.get(childPosition).beyondTime < videoInfos.get(childPosition).duration) {
          	viewHolderChild.state.setVisibility(View.GONE);
            viewHolderChild.time.setText(
                    String.format("%02d:%02d", videoInfos.get(childPosition).beyondTime / 60, videoInfos.get(childPosition).beyondTime % 60)
                            + "/" + String.format("%02d:%02d", videoInfos.get(childPosition).duration / 60, videoInfos.get(childPosition).duration % 60));
        } else if (videoInfos.get(childPosition).beyondTime>= videoInfos.get(childPosition).duration) {
            viewHolderChild.state.setVisibility(View.VISIBLE);
            viewHolderChild.state.setText("已看完  ");
            viewHolderChild.state.setTextColor(context.getResources().getColor(R.color.gray_CCCCCC));
            viewHolderChild.time.setText(String.format("%02d:%02d", videoInfos.get(childPosition).duration / 60, videoInfos.get(childPosition).duration % 60));
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the child row's views, stored in the row's tag by getChildView.
     */
    class ViewHolderChild {
        RelativeLayout layout;
        TextView button;
        TextView title;
        TextView state;
        TextView time;
    }

    class ViewHolderGroup {
        TextView title;
        LinearLayout test;
        TextView testContent;
    }

}
