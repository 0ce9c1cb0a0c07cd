/*
 * Lists the current user's downloaded courses that have finished videos, and opens a course's
 * video list when a row is tapped. onCreate registers a download listener with the shared manager
 * under this class name; its onCancel and onSuccess callbacks call refreshData, as do onResume and
 * swipe-to-refresh. refreshData clears both lists and calls getMyLessonList, which queries the
 * manager on a pool thread and prunes courses with no videos. It then posts back to the main
 * looper, where setAdapter builds the rows. goBack and onDestroy remove the listener under the
 * same key.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.download.utils.dbcontrol.bean.DownloadLessonInfo;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.download.utils.downloadnew.DownloadManagerNew;
import com.lorratix.app.download.utils.downloadnew.downloadInterface.DownloadTaskListenerAdapter;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.adapters.MyDownloadListAdapter;
import com.lorratix.baselib.utils.ThreadMananger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的缓存界面
 *
 */
public class MyLessonActivity extends AppCompatActivity {

    private RecyclerView rv_myLesson_list;
    /**
     * One inner list per course, holding that course's finished downloads; index i here matches
     * index i of myCourseList, and setAdapter always removes from both at the same index to keep
     * them aligned.
     */
    private List<List<SQLDownLoadInfo>> taskInfos = new ArrayList<>();
    private SwipeRefreshLayout srl_myLesson_refresh;
    private MyDownloadListAdapter downloadListAdatper;
    private TextView tv_myLesson_downloadNow;
    /**
     * Replaced on every load by the list built on the pool thread, so the adapter and the click
     * listener see whichever list was assigned last.
     */
    private List<DownloadLessonInfo> myCourseList = new ArrayList<>();
    private DownloadManagerNew manager;
    private DownloadManagerNew mDownloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylesson);
        // The manager is obtained with the application context and is used both on the main thread
        // and on the pool thread in getMyLessonList.
        manager = DownloadManagerNew.getDownloadMananger(MyApplication.getContext());

        // The class name is the registration key; goBack and onDestroy pass the same key to remove
        // it, so it must stay identical in all three places.
        manager.addDownloadListener4All(MyLessonActivity.this.getClass().getName(),new DownloadTaskListenerAdapter(){
            @Override
            public void onCancel() {
                refreshData();
            }

            @Override
            public void onSuccess() {
                refreshData();
            }

        });
        
        // initView has to finish here because onResume, which Android calls after onCreate,
        // immediately runs refreshData and touches srl_myLesson_refresh.
        initView();
    }

    

    /**
     * 初始化视图
     */
    private void initView() {
        ViewUtils.titleInit(this, "我的缓存");// 设置标题
        // The back control is looked up inside the included title view rather than in the whole
        // layout.
        RelativeLayout back = (RelativeLayout) findViewById(R.id.title).findViewById(R.id.rl_title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        tv_myLesson_downloadNow = (TextView) findViewById(R.id.tv_myLesson_downloadNow);
        tv_myLesson_downloadNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyLessonActivity.this, DownLoadVideoListNowActivity.class);
                startActivity(intent);
            }
        });
        srl_myLesson_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_myLesson_refresh);
        srl_myLesson_refresh.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));
        srl_myLesson_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Both lists are cleared and the current adapter is notified before reloading, so
                // the adapter never shows rows whose data is gone; these are the same steps as
                // refreshData, without the visibility reset.
                taskInfos.clear();
                myCourseList.clear();
                if (downloadListAdatper!=null){
                    downloadListAdatper.notifyDataSetChanged();
                }
                getMyLessonList();
            }
        });
        rv_myLesson_list = (RecyclerView) findViewById(R.id.rv_myLesson_list);
        ViewUtils.recyclerViewInit(getApplicationContext(),rv_myLesson_list,5);
    }

    /**
     * 点击返回按钮触发，清除监听器
     */
    private void goBack() {
        // When the launching intent carries a "type" extra, MainActivity is started before this
        // activity finishes; without it the activity only finishes.
        if(getIntent().getStringExtra("type")!=null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }else{
            finish();
        }
        // finish does not end this method, so the listener is removed after either branch.
        if (manager != null){
            manager.removeDownloadsListener4All(MyLessonActivity.this.getClass().getName());
        }
    }

    /**
     * 获得该用户的课程
     */
    private void getMyLessonList() {
        // The spinner is turned on here on the main thread; the runnable posted back below turns
        // it off.
        srl_myLesson_refresh.setRefreshing(true);// 设置刷新状态
        ThreadMananger.getThreadProxyPool().execute(new Runnable() {
            @Override
            public void run() {
                // The user id falls back to an empty string when none is cached, and it is passed
                // to the manager as is.
                String userId = CacheUtils.getString(MyApplication.getContext(), "User_Id", "");
                final List<DownloadLessonInfo> courseList = manager.getDownloadsLessonByUserId(userId);
               
                // A course is pruned when the manager counts zero videos for it under this user;
                // for example, with courses counting 2, 0 and 4, two stay in courseList and
                // deleteDownloadLesson is called for the middle one.
                if (courseList.size()>0){
                    // Pruned entries are collected first and removed afterwards, because removing
                    // from courseList inside the for-each over it would throw
                    // ConcurrentModificationException.
                    List<DownloadLessonInfo> deleteList = new ArrayList<>();
                    for (DownloadLessonInfo lessonInfo : courseList){//如果当前课程内没有下载的视频，则认为该课程被删除了
                        if (manager.getVideoCountByLessonId(userId,lessonInfo.getCourseId())==0){
                            deleteList.add(lessonInfo);
                        }
                    }
                    if (deleteList.size()>0){
                        for (DownloadLessonInfo deleteLesson : deleteList){
                            courseList.remove(deleteLesson);
                            manager.deleteDownloadLesson(deleteLesson.getUserId(),deleteLesson.getCourseId());
                        }
                        deleteList.clear();
                    }
                   
                }
                
                // Results return through a Handler on the main looper because the refresh layout
                // and the adapter may only be touched on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        srl_myLesson_refresh.setRefreshing(false);
                        myCourseList = courseList;
                        loadSuccess();
                    }
                });
            }
        });
        
        
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity; goBack then adds the "type" redirect
        // and the listener removal.
        goBack();
    }

    /**
     * 加载数据可以使用
     */
    private void loadSuccess() {
        setAdapter();

    }

    /**
     * 设置课程列表
     */
    private void setAdapter() {
        taskInfos.clear();
        if (myCourseList!=null&&myCourseList.size()>0){
            for (DownloadLessonInfo lessonInfo : myCourseList){
                // getDownloadFinishList is queried once per course on the main thread, adding one
                // inner list per course in the same order as myCourseList.
                taskInfos.add(manager.getDownloadFinishList(lessonInfo.getCourseId()));
            }
            // After a removal, i is decremented so the element that shifted into slot i is checked
            // as well; for example, sizes [0, 0, 3] remove index 0 twice and keep only the course
            // with 3.
            for (int i = 0 ; i < taskInfos.size(); i++){//如果当前课程内没有下载完成的视频，则不显示该课程
                if (taskInfos.get(i).size()<1){
                    taskInfos.remove(i);
                    myCourseList.remove(i);
                    i--;
                }
               
            }
            // This is checked again because the loop above can empty the list even when it started
            // out non-empty.
            if (myCourseList!=null&&myCourseList.size()>0){
                // A new adapter is built on every load over the shared lists, which is why
                // refreshData can notify the old one after clearing them.
                downloadListAdatper = new MyDownloadListAdapter(this,taskInfos,myCourseList);
                rv_myLesson_list.setAdapter(downloadListAdatper);
                downloadListAdatper.setOnItemClickLitener(new MyDownloadListAdapter.OnItemClickLitener() {  //点击进入课程的视频列表
                    @Override
                    public void onItemClick(View view, int position) {
                        // The size check covers a click that arrives after a refresh has cleared
                        // myCourseList while the old rows are still on screen.
                        if (myCourseList.size()>0) {
                            Intent intent = new Intent(getApplicationContext(), DownLoadVideoListActivity.class);
                            Bundle bundle = new Bundle();
                            // The course is handed on under the key lessonInfo, and
                            // DownLoadVideoListActivity has to read it back under that key.
                            bundle.putSerializable("lessonInfo", (Serializable) myCourseList.get(position));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
                
            }else{
                // Both empty outcomes, no courses at all and no course with finished videos, show
                // the same placeholder through ViewUtils.nodataInit on the refresh layout.
                ViewUtils.nodataInit(MyLessonActivity.this, "快去下载几门课程吧！", srl_myLesson_refresh);
            }
        }else{
            ViewUtils.nodataInit(MyLessonActivity.this, "快去下载几门课程吧！", srl_myLesson_refresh);
        }
    }
    @Override
    protected void onDestroy() {
        // The listener is also removed here, which covers exits that never go through goBack.
        if (manager != null){
            manager.removeDownloadsListener4All(MyLessonActivity.this.getClass().getName());
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads every time the screen becomes visible, so changes made in the download
        // screens opened from here appear on return.
        refreshData();
    }
    
    /**
     * Shared entry point for onResume and the listener's onCancel and onSuccess: it resets both
     * lists and the refresh layout's visibility, refreshes any existing adapter, then starts a
     * load.
     */
    private void refreshData(){
        taskInfos.clear();
        myCourseList.clear();
        srl_myLesson_refresh.setVisibility(View.VISIBLE);
        if (downloadListAdatper!=null){
            downloadListAdatper.notifyDataSetChanged();
        }
        getMyLessonList();
    }
}
