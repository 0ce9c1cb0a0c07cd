/*
 * Builds list rows for choosing course videos to download. Each row holder is inflated from one
 * layout and gets the adapter's free flag and course info when it is created.
 */
package com.lorratix.app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.lorratix.app.R;
import com.lorratix.app.bean.Lesson2;
import com.lorratix.app.bean.LessonChapter;
import com.lorratix.app.holder.SelectDownloadHolder;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.baselib.ui.BaseRecyclerAdapter;
import com.lorratix.baselib.ui.BaseViewHolder;

/**
 * 选择下载的adapter
 */
public class SelectDownloadAdapter extends BaseRecyclerAdapter<LessonChapter.ChapterData.VideoInfo.Video> {
    /**
     * Read only in getItemHolder. setIsFree and setLessonInfo must therefore run before rows are
     * created, because holders built earlier keep the values they were given.
     */
    private boolean isFree = false;
    private Lesson2.LessonData2.LessonInfo lessonInfo;

    public SelectDownloadAdapter(Context context) {
        super(context);
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setLessonInfo(Lesson2.LessonData2.LessonInfo lessonInfo) {
        this.lessonInfo = lessonInfo;
    }

    @Override
    public BaseViewHolder<LessonChapter.ChapterData.VideoInfo.Video> getItemHolder(int type, ViewGroup parent) {
        SelectDownloadHolder selectDownloadHolder = new SelectDownloadHolder(ViewUtils.inflate(R.layout.item_select_download, parent));
        selectDownloadHolder.setIsFress(isFree);
        selectDownloadHolder.setLessonInfo(lessonInfo);
        return selectDownloadHolder;
    }
}
