/*
 * Shows the list of videos that are currently downloading. onCreate sets the layout, keeps the
 * launching intent and gets the download manager from the application context, then init wires the
 * back bar to finish and attaches the list adapter.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorratix.app.R;
import com.lorratix.app.download.utils.downloadnew.DownloadManagerNew;
import com.lorratix.app.views.adapters.DownLoadListNowAdapter;

/**
 * 展示正在下载的视频列表
 */
public class DownLoadVideoListNowActivity extends FragmentActivity{

    private ListView lv_downLoadVideoListNow_list; //显示正在下载的视频列表
    private DownLoadListNowAdapter adapter;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load_video_now);
        intent = getIntent();
        manager = DownloadManagerNew.getDownloadMananger(MyApplication.getContext());
        init();
    }

    private void init() {
        RelativeLayout rl_download_back = (RelativeLayout)findViewById(R.id.rl_download_back);
        rl_download_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The manager is fetched here as well as in onCreate, so init leaves it set even when
        // called on its own.
        manager = DownloadManagerNew.getDownloadMananger(MyApplication.getContext());
        lv_downLoadVideoListNow_list = (ListView) findViewById(R.id.lv_downLoadVideoListNow_list);
        // The adapter receives this activity, a null and a single-space string, and supplies the
        // list rows from those.
        adapter = new DownLoadListNowAdapter(this,null," ");
        lv_downLoadVideoListNow_list.setAdapter(adapter);
    }

    /**
     * Assigned from the application context, not from this activity.
     */
    private DownloadManagerNew manager;


}
