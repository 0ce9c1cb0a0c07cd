/*
 * Lists the lessons that have download tasks and, above them, a banner for the first task that is
 * downloading. onResume does all the work on each return: it gets the shared DownLoadManager from
 * DownLoadService, starts all tasks, fills the banner and registers a single-task listener that
 * updates it. It then builds parallel lesson arrays for LuckyListAdapter, and onPause removes that
 * listener again. Tapping a lesson opens DownLoadVideoListActivity and tapping the banner opens
 * DownLoadVideoListNowActivity. A long press deletes the lesson's finished tasks and recreates the
 * activity, so onResume rebuilds the screen.
 */
package com.lorratix.app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorratix.app.R;
import com.lorratix.app.download.utils.DownLoadListener;
import com.lorratix.app.download.utils.DownLoadManager;
import com.lorratix.app.download.utils.DownLoadService;
import com.lorratix.app.download.utils.TaskInfo;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DownLoadVideoActivity extends Activity implements View.OnClickListener {
    private TextView tv_nodata;
    private ImageView iv_nodata;
    private RelativeLayout rl_nodata;
    private Button btn_back;

    /**
     * Set in onResume, which runs before any click or dialog handler here can use it.
     */
    private DownLoadManager manager;

    //课程Id,图片地址,课程名,老师名
    private Set<String> mLessonId = new HashSet<String>();

    private Set<String> mLessonImgUrl = new HashSet<String>();

    private Set<String> mLessonName = new HashSet<String>();

    private Set<String> mLessonTeacher = new HashSet<String>();

    //课程名称
    private String[] mlessonNames;

    //老师名称
    private String[] mLessonTeachers;

    //课程 Id
    private String[] mLessonIds;

    //图片地址
    private String[] mLessonImgUrls;

    //listview列表
    private ListView aelv_downLoadVideo_list;

    private RelativeLayout rl_downLoadVideo_down;
    /**
     * Built anew on every onResume from the arrays filled just before it.
     */
    private LuckyListAdapter adapter;

    private ProgressBar pb_downLoadVideo_bar;

    private TextView tv_downLoadVideo_title;

    private TextView tv_downLoadVideo_number;

    private TextView tv_downLoadVideo_speed;

    private View view_line4;

    private ImageView iv_downLoadVideo_img;

    protected ImageLoader imageLoader = null;

    /**
     * Banner task, the first task found downloading in onResume; when null, the banner is hidden
     * and the progress callback does nothing.
     */
    private TaskInfo info;

    /**
     * Lesson of the banner task, sent with a banner tap.
     */
    private String lessonId;

    /**
     * Device-wide received-byte count read at creation; getNetSpeed measures against it and moves
     * it forward.
     */
    private long total_data = TrafficStats.getTotalRxBytes();

    private final int count = 1;

    /**
     * Last measured speed text; it stays "0KB/s" until the first progress callback.
     */
    private String speed = "0KB/s";

    private LinearLayout btn_share;
    /**
     * Finished tasks of one lesson, gathered for a long-press delete.
     */
    private ArrayList<TaskInfo> TaskIds = new ArrayList<TaskInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load_video);
        //初始化控件
        init();
    }

    private void init() {
        //获得分享按钮
        btn_share = (LinearLayout) findViewById(R.id.btn_share);
        imageLoader = ImageLoader.getInstance();
        view_line4 = findViewById(R.id.view_line4);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        //在下载中
        rl_downLoadVideo_down = (RelativeLayout) findViewById(R.id.rl_downLoadVideo_down);
        pb_downLoadVideo_bar = (ProgressBar) findViewById(R.id.pb_downLoadVideo_bar);
        tv_downLoadVideo_title = (TextView) findViewById(R.id.tv_downLoadVideo_title);
        tv_downLoadVideo_number = (TextView) findViewById(R.id.tv_downLoadVideo_number);
        tv_downLoadVideo_speed = (TextView) findViewById(R.id.tv_downLoadVideo_speed);
        //下载的列表
        aelv_downLoadVideo_list = (ListView) findViewById(R.id.aelv_downLoadVideo_list);
        iv_downLoadVideo_img = (ImageView) findViewById(R.id.iv_downLoadVideo_img);
        //返回按钮
        btn_back = (Button) findViewById(R.id.btn_back);
        //设置监听
        rl_downLoadVideo_down.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        //设置监听
        btn_share.setOnClickListener(this);
        //设置列表单击监听
        aelv_downLoadVideo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), DownLoadVideoListActivity.class);
                // The row position indexes mLessonIds in the order lessons first appear among the tasks.
                intent.putExtra("lessonId", mLessonIds[position]);
                startActivity(intent);
            }
        });
        //设置列表长按监听
        aelv_downLoadVideo_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog alertDialogs = new AlertDialog.Builder(DownLoadVideoActivity.this).setTitle("提示").setMessage("确定要删除吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Emptied first so tasks gathered by an earlier delete are not passed
                        // again.
                        TaskIds.clear();
                        // Picks the pressed lesson's tasks whose downloaded size equals the file
                        // size; e.g. a lesson with two finished tasks and one at 40% loses only
                        // the two, and its row stays.
                        for (int i = 0; i < manager.getAllTask().size(); i++) {

                            if (manager.getAllTask().get(i).getLessonId().equals(mLessonIds[position]) && manager.getAllTask().get(i).getDownFileSize() == manager.getAllTask().get(i).getFileSize()) {

                                TaskIds.add(manager.getAllTask().get(i));
                            }
                        }

                        //批量删除该课程已下载完成的任务
                        manager.deleteTaskList(TaskIds, null);
                        // recreate runs onResume again, which rebuilds the arrays and the list
                        // from the tasks the manager still holds.
                        recreate();
                    }
                }).setNegativeButton("取消", null).create();

                alertDialogs.show();
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_downLoadVideo_down:
                Intent intent = new Intent(getApplicationContext(), DownLoadVideoListNowActivity.class);
                // lessonId is taken from the banner's task in onResume and refreshed in onProgress.
                intent.putExtra("lessonId", lessonId);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取网速
     **/
    private int getNetSpeed() {
        long traffic_data = TrafficStats.getTotalRxBytes() - total_data;
        total_data = TrafficStats.getTotalRxBytes();
        // Bytes received by the whole device since the previous call, divided by count, which is
        // 1.
        return (int) traffic_data / count;
    }

    //刷新下载任务的数据
    @Override
    protected void onResume() {
        super.onResume();
        // The manager is fetched on each resume, and the user, breakpoint support and start-all
        // are applied before any task is read.
        manager = DownLoadService.getDownLoadManager();
        manager.changeUser("user");
        manager.setSupportBreakpoint(true);
        manager.startAllTask(getApplicationContext());

        // Counts unfinished tasks, waiting ones included; e.g. three tasks with one complete shows
        // 2 in the banner.
        int number = 0;
        for (int i = 0; i < manager.getAllTask().size(); i++) {
            if (manager.getAllTask().get(i).getDownFileSize() != manager.getAllTask().get(i).getFileSize()) {
                number++;
            }
        }

        // Reset so a task from an earlier resume does not linger when nothing is downloading now.
        info = null;

        // The first downloading task in manager order wins; until one is found, info stays null.
        for (int i = 0; i < manager.getAllTask().size(); i++) {
            if (manager.getAllTask().get(i).isOnDownloading()) {
                info = manager.getAllTask().get(i);
                break;
            } else info = null;
        }


        // A task still flagged as downloading but already at full size gets no banner.
        if (info != null && info.getDownFileSize() < info.getFileSize()) {
            rl_downLoadVideo_down.setVisibility(View.VISIBLE);
            tv_downLoadVideo_title.setText(info.getFileName().toString());
            tv_downLoadVideo_speed.setText(speed);
            tv_downLoadVideo_number.setText(String.valueOf(number));
            //显示课程图片
            imageLoader.displayImage(info.getImgUrl(), iv_downLoadVideo_img);
            lessonId = info.getLessonId();
            //得到ID，下载更新的内容
            manager.setSingleTaskListener(info.getTaskID(), new DownLoadListener() {
                @Override
                public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {

                }

                @Override
                public void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
                    if (info != null) {

                        //设置UI
                        info.setImgUrl(sqlDownLoadInfo.getImgUrl());
                        info.setFileName(sqlDownLoadInfo.getFileName());
                        info.setDownFileSize(sqlDownLoadInfo.getDownloadSize());
                        info.setFileSize(sqlDownLoadInfo.getFileSize());

                        // Drops the last four characters of the name, e.g. "intro.mp4" shows as
                        // "intro".
                        tv_downLoadVideo_title.setText(sqlDownLoadInfo.getFileName().substring(0, sqlDownLoadInfo.getFileName().length() - 4));
                        // The lesson follows the reporting task, so a banner tap opens that task's
                        // lesson.
                        lessonId = sqlDownLoadInfo.getLessonID();
                        //设置网速
                        speed = Utils.bytes2kb(getNetSpeed());
                        tv_downLoadVideo_speed.setText(speed + "/s");
                        //设置进度条
                        pb_downLoadVideo_bar.setProgress(info.getProgress());
                        // At 100 percent recreate rebuilds the screen, so the banner moves to the
                        // next downloading task or hides.
                        if (info.getProgress() == 100) {
                            recreate();
                        }
                    }
                }

                @Override
                public void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
                }

                @Override
                public void onError(SQLDownLoadInfo sqlDownLoadInfo) {
                }

                @Override
                public void onSuccess(SQLDownLoadInfo sqlDownLoadInfo) {
                    // Completion also rebuilds the screen, to the same effect as reaching 100
                    // percent.
                    recreate();
                }
            });
        } else {
            // With no banner task, the divider and the banner are both hidden.
            view_line4.setVisibility(View.GONE);
            rl_downLoadVideo_down.setVisibility(View.GONE);
        }
        //得到数据
        mLessonId.clear();
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> imgUrls = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> teachers = new ArrayList<String>();
        // mLessonId was emptied above, so every lesson counts as new again on this pass.
        for (int i = 0; i < manager.getAllTask().size(); i++) {
            TaskInfo task = manager.getAllTask().get(i);
            // add returns true only for a lesson's first task, so the four lists get one entry per
            // lesson in first-seen order and stay aligned; e.g. tasks for lessons A, B, A give ids
            // A, B, with A's image, name and teacher taken from its first task.
            if (mLessonId.add(task.getLessonId())) {
                ids.add(task.getLessonId());
                imgUrls.add(task.getImgUrl());
                names.add(task.getLessonName());
                teachers.add(task.getLessonTeacher());
            }
            mLessonImgUrl.add(manager.getAllTask().get(i).getImgUrl());
            mLessonName.add(manager.getAllTask().get(i).getLessonName());
            mLessonTeacher.add(manager.getAllTask().get(i).getLessonTeacher());
        }
        //得到名称的内容
        mlessonNames = names.toArray(new String[names.size()]);
        //得到老师的内容
        mLessonTeachers = teachers.toArray(new String[teachers.size()]);
        //得到图片的内容
        mLessonImgUrls = imgUrls.toArray(new String[imgUrls.size()]);
        //得到课程的ID
        mLessonIds = ids.toArray(new String[ids.size()]);

        //得到适配器
        adapter = new LuckyListAdapter();

        //设置显示的列表
        aelv_downLoadVideo_list.setAdapter(adapter);

        // With no tasks at all, the list and share button give way to the no-data views.
        if (manager.getAllTask().size() == 0) {
            //清除ID数据
            mLessonId.clear();
            aelv_downLoadVideo_list.setVisibility(View.GONE);
            btn_share.setVisibility(View.INVISIBLE);
            iv_nodata.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.VISIBLE);
            rl_nodata.setVisibility(View.VISIBLE);
            view_line4.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (info != null) {
            // Removing the listener keeps progress callbacks from touching this screen while it is
            // paused; onResume registers a new one.
            manager.setSingleTaskListener(info.getTaskID(), null);
        }
    }

    /**
     * Draws rows from the arrays built in onResume; the row count is mLessonId.size(), which
     * equals their length.
     */
    class LuckyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            //返回的是长度
            return mLessonId.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; rows are drawn from the arrays directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder holder;
            // A recycled view brings its ViewHolder as its tag; a new view is inflated and tagged
            // once.
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                //加载view事件
                view = View.inflate(getApplicationContext(), R.layout.courselist_item_download, null);
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.tv_title23456);
                holder.teacher = (TextView) view.findViewById(R.id.tv_teacher2);
                holder.img = (ImageView) view.findViewById(R.id.iv_image2);
                view.setTag(holder);
            }
            // Keeps the array reads within the lesson count.
            if (position < mLessonId.size()) {
                //设置标题，老师，图片
                holder.title.setText(mlessonNames[position]);
                holder.teacher.setText("授课老师 " + mLessonTeachers[position]);
                imageLoader.displayImage(mLessonImgUrls[position], holder.img);
            }

            return view;
        }

        /**
         * Cached views of one lesson row.
         */
        class ViewHolder {
            TextView title;
            TextView teacher;
            ImageView img;
        }
    }
}
