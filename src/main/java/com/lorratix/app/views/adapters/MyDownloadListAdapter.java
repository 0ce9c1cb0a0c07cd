/*
 * Lists downloaded lessons, one row per lesson, followed by a single footer row. taskInfos and
 * myCourseList are parallel lists read at the same index. The cover and name come from
 * myCourseList, and the downloaded-video count is the size of the matching inner task list.
 * getItemViewType marks the position just past the last lesson as the footer, and getItemCount
 * adds that footer only when at least one lesson exists.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratix.app.R;
import com.lorratix.app.download.utils.dbcontrol.bean.DownloadLessonInfo;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;

import java.util.List;

public class MyDownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    /**
     * Each inner list holds one lesson's download records, and its size is the number shown in
     * that lesson's row.
     */
    private List<List<SQLDownLoadInfo>> taskInfos;
    /**
     * Must be at least as long as taskInfos, because each content position indexes both lists.
     */
    private List<DownloadLessonInfo> myCourseList;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    public MyDownloadListAdapter(Activity context, List<List<SQLDownLoadInfo>> taskInfos, List<DownloadLessonInfo> myCourseList) {
        mContext = context;
        this.taskInfos = taskInfos;
        this.myCourseList = myCourseList;
    }

    public interface OnItemClickLitener {//设置一个点击的接口
        void onItemClick(View view, int postion);
    }

    private OnItemClickLitener mOnItemClickLitener;//设置接口变量

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {//为接口变量赋值
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemViewType(int position) {
        // With three lessons, positions 0 to 2 are content and position 3 is the footer.
        if (position == taskInfos.size()) {
            return ITEM_TYPE_BOTTOM;
        }
        return ITEM_TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holderFooter;
        View view;
        if (viewType == ITEM_TYPE_BOTTOM) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_notify_footer, parent, false);
            holderFooter = new MyDownloadListAdapter.ViewHolderFoot(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_download_item, parent, false);
            holderFooter = new MyDownloadListAdapter.ViewHolderContent(view);
        }
        return holderFooter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer has nothing to bind.
        if (getItemViewType(position) == ITEM_TYPE_CONTENT) {
            final MyDownloadListAdapter.ViewHolderContent holderContent = (MyDownloadListAdapter.ViewHolderContent) holder;
            // The listener is attached only if set before binding, and a click reports
            // getLayoutPosition at click time rather than the bound position.
            if (mOnItemClickLitener != null) {
                holderContent.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holderContent.layout, pos);
                    }
                });
            }
            Glide.with(mContext).load(myCourseList.get(position).getCourseCover()).into(holderContent.img);
            holderContent.title.setText(myCourseList.get(position).getLessonName());
            // For a lesson with two task records this reads 已下载2个视频.
            holderContent.number.setText("已下载" + String.valueOf(taskInfos.get(position).size()) + "个视频");
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list gives zero items, so the footer appears only beneath at least one
        // lesson.
        if (taskInfos != null && taskInfos.size() > 0) {
            return taskInfos.size() + 1;
        }
        return 0;
    }

    class ViewHolderFoot extends RecyclerView.ViewHolder {

        public ViewHolderFoot(View view) {
            super(view);
        }
    }

    class ViewHolderContent extends RecyclerView.ViewHolder {

        LinearLayout layout;
        ImageView img;
        TextView title;
        TextView number;

        public ViewHolderContent(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ll_downloadListItem_layout);
            img = (ImageView) view.findViewById(R.id.iv_downloadListItem_img);
            title = (TextView) view.findViewById(R.id.tv_downloadListItem_title);
            number = (TextView) view.findViewById(R.id.tv_downloadListItem_number);
        }
    }
}
