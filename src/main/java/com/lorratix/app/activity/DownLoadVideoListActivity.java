/*
 * Lists the cached videos of one downloaded lesson. onCreate reads the DownloadLessonInfo from the
 * lessonInfo intent extra before calling init. init sets the title, back button and lesson header,
 * then passes the course id to DownLoadListCacheAdapter to fill the list.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.download.utils.dbcontrol.bean.DownloadLessonInfo;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.adapters.DownLoadListCacheAdapter;

/**
 * <P>Describe：课程视频列表</P>
 */
public class DownLoadVideoListActivity extends FragmentActivity {


    private Intent intent;
    private ListView lv_downLoadVideoListNow_list;
    private DownloadLessonInfo lessonInfo;
    private DownLoadListCacheAdapter adapter;
    private TextView tv_download_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load_video);


        intent = getIntent();
        // The extra is required: if it is absent, lessonInfo stays null and init dereferences it
        // at once.
        if (intent.getSerializableExtra("lessonInfo") != null) {
            lessonInfo = (DownloadLessonInfo) intent.getSerializableExtra("lessonInfo");

        }
        init();

    }


    private void init() {
        tv_download_title= (TextView) findViewById(R.id.tv_download_title);
        tv_download_title.setText(lessonInfo.getLessonName());
        RelativeLayout rl_download_back = (RelativeLayout) findViewById(R.id.rl_download_back);
        rl_download_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewUtils.initLessonTitle(this, lessonInfo);
        lv_downLoadVideoListNow_list = (ListView) findViewById(R.id.lv_downLoadVideoListNow_list);

        // The adapter receives only the course id, not the whole lessonInfo.
        adapter = new DownLoadListCacheAdapter(this, lessonInfo.getCourseId());
        lv_downLoadVideoListNow_list.setAdapter(adapter);
    }

}
