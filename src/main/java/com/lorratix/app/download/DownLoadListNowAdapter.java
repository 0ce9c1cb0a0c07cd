/*
 * Shows one lesson's download tasks as list rows and lets each row's checkbox start or pause its
 * task. The constructor loads the lesson's tasks from DownLoadManager and registers
 * DownloadManagerListener. That listener's progress, success and error callbacks update the
 * matching TaskInfo and call notifyDataSetChanged, so getView redraws. getView picks each row's
 * look from the task's sizes and its onDownloading flag. It also wires a delete checkbox that adds
 * or removes the task in DownLoadVideoListNowActivity.TaskIds. The other update methods swap or
 * reload listdata and then redraw.
 */
package com.lorratix.app.download;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.download.utils.DownLoadListener;
import com.lorratix.app.download.utils.DownLoadManager;
import com.lorratix.app.download.utils.TaskInfo;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.utils.Utils;

import java.util.ArrayList;

public class DownLoadListNowAdapter extends BaseAdapter {

    /**
     * Tasks behind the rows, in the order getCount and getView index them; the reload methods
     * replace the whole list, while addItem appends to it.
     */
    private ArrayList<TaskInfo> listdata = new ArrayList<TaskInfo>();

    private Context mcontext;

    private DownLoadManager downLoadManager;

    /**
     * Device-wide count of received bytes, read when the adapter is built; getNetSpeed measures
     * against it and then moves it forward.
     */
    private long total_data = TrafficStats.getTotalRxBytes();

    /**
     * Divisor in getNetSpeed; at 1 the result is simply the bytes received since the previous
     * call.
     */
    private final int count = 1;

    /**
     * Speed text for the row whose task last reported progress; onProgress rewrites it.
     */
    private String speed = "0KB/s";

    /**
     * Chooses which manager lookup setListdata makes; nothing in this class assigns it, so it
     * stays 0.
     */
    private int type = 0;

    private String lessonId;

    static class Holder {

        /**
         * 文件名称
         **/
        TextView fileName = null;
        /**
         * 进度文字
         **/
        TextView textProgress = null;
        /**
         * 进度条
         **/
        ProgressBar fileProgress = null;
        /**
         * 文件下载
         **/
        CheckBox downloadIcon = null;
        /**
         * 网速
         **/
        TextView speed = null;
        /**
         * 删除
         **/
        CheckBox delete = null;
    }

    /**
     * Holder of the row being bound; each getView call reassigns it and then uses it only within
     * that call.
     */
    private Holder holder = null;

    public DownLoadListNowAdapter(Context mcontext, DownLoadManager downLoadManager, String lessonId) {
        this.mcontext = mcontext;
        this.downLoadManager = downLoadManager;
        this.lessonId = lessonId;
        //获取该课程的任务
        listdata = downLoadManager.getLessonTask1(lessonId);
        // From here on the manager's progress, success and error callbacks reach this adapter.
        downLoadManager.setAllTaskListener(new DownloadManagerListener());
    }

    //返回的是数据的长度
    @Override
    public int getCount() {
        return listdata.size();
    }
    @Override
    public Object getItem(int position) {
        return listdata.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and caches its views in a Holder tag, while a recycled row
        // reuses that tag, so the findViewById lookups happen once per row view.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.list_item_layout, null);
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.textProgress = (TextView) convertView.findViewById(R.id.file_size);
            holder.fileProgress = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.downloadIcon = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.speed = (TextView) convertView.findViewById(R.id.file_speed);
            holder.delete = (CheckBox) convertView.findViewById(R.id.cb_delete);
            // Store the holder with the view
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        //文件名
        holder.fileName.setText(listdata.get(position).getFileName().substring(0,listdata.get(position).getFileName().length() - 4));
        //文件下载按钮
        holder.downloadIcon.setOnCheckedChangeListener(null);
        //如果文件下载完成，设置进度text为下载完成，选择框、网速和进度条不可见
        if (listdata.get(position).getDownFileSize() != listdata.get(position).getFileSize()) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.speed.setVisibility(View.VISIBLE);
            holder.fileProgress.setVisibility(View.VISIBLE);
            //判断是否正在下载
            if (listdata.get(position).isOnDownloading()) {
                // Every downloading row gets its text, box and bar set. Only the task that last
                // reported progress, whose id is held in id, shows the measured speed.
                //进度
                holder.textProgress.setText("下载中 " + Utils.byteToMb(listdata.get(position).getDownFileSize()) + "M/" + Utils.byteToMb(listdata.get(position).getFileSize()) + "M");
                //选择框勾选
                holder.downloadIcon.setChecked(true);
                //进度条
                holder.fileProgress.setProgress(listdata.get(position).getProgress());
                // TextUtils.equals accepts the null id that holds until the first progress
                // callback, so before then every downloading row shows 0KB/s.
                if(TextUtils.equals(listdata.get(position).getTaskID(), id)){
                    //网速
                    holder.speed.setText(speed);
                } else {
                    holder.speed.setText("0KB/s");
                }
            }
            //如果等待下载
            else {
                //进度
                holder.textProgress.setText("等待中 " + Utils.byteToMb(listdata.get(position).getDownFileSize()) + "M/" + Utils.byteToMb(listdata.get(position).getFileSize()) + "M");
                // A waiting task keeps its partial progress on the bar, so a paused download shows
                // how far it got.
                holder.fileProgress.setProgress(listdata.get(position).getProgress());
                //选择框不勾选
                holder.downloadIcon.setChecked(false);
                //网速
                holder.speed.setText("0KB/s");
            }
        } else {
            //进度
            holder.textProgress.setText("下载完成 " + Utils.byteToMb(listdata.get(position).getDownFileSize()) + "M/" + Utils.byteToMb(listdata.get(position).getFileSize()) + "M");
            holder.downloadIcon.setVisibility(View.INVISIBLE);
            holder.speed.setVisibility(View.INVISIBLE);
            holder.fileProgress.setVisibility(View.INVISIBLE);
        }
        // Attached only after the box state is set, and it keeps this position, so a tap acts on
        // the task bound to the row now.
        holder.downloadIcon.setOnCheckedChangeListener(new CheckedChangeListener(position));
        //判断是否显示可管理按钮
        if (DownLoadVideoListNowActivity.isShow){

            holder.delete.setVisibility(View.VISIBLE);

        }else {

            holder.delete.setVisibility(View.GONE);

        }

        // Detached before setChecked for the same reason as above, so rebinding a row does not add
        // or remove tasks in TaskIds.
        holder.delete.setOnCheckedChangeListener(null);
        //判断管理按钮是否勾选
        if (DownLoadVideoListNowActivity.isCheck){

            holder.delete.setChecked(true);

        }else {

            holder.delete.setChecked(false);

        }


        // It ticks the task that this binding shows.
        final TaskInfo task = listdata.get(position);
        holder.delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    DownLoadVideoListNowActivity.TaskIds.add(task);
                }else {
                    // The removal runs only while the bound position still falls inside listdata,
                    // e.g. not after a reload has shrunk the list below it.
                    if (position < listdata.size())
                        DownLoadVideoListNowActivity.TaskIds.remove(task);
                }
            }
        });


        return convertView;
    }

    //添加任务的回调
    public void addItem(TaskInfo taskinfo) {
        listdata.add(taskinfo);
        // Every list change calls notifyDataSetChanged, so the ListView redraws from the current
        // data.
        notifyDataSetChanged();
    }

    //删除任务的回调
    public void removeItem(String lessonId) {
        // Reloads the whole list from the manager for the given lesson id, which may differ from
        // the constructor's, rather than removing a single entry.
        listdata = downLoadManager.getLessonTask1(lessonId);
        notifyDataSetChanged();
    }

    //更新列表数据
    public void updateList(ArrayList<TaskInfo> list) {
        // Keeps the caller's list object itself, so changes the caller later makes to it show up
        // on the next redraw.
        listdata = list;
        notifyDataSetChanged();
    }

    //重新获取该课程的任务
    public void updateList1() {
        // Reloads with the lesson id given to the constructor.
        listdata = downLoadManager.getLessonTask1(lessonId);
        notifyDataSetChanged();
    }

    public void setListdata(ArrayList<TaskInfo> listdata, String lessonId) {
        // The caller's list becomes listdata; the lookup below leaves it unchanged, and since type
        // stays 0 the getLessonTask2 branch is the one taken.
        this.listdata = listdata;
        if (type == 1) {
            downLoadManager.getLessonTask1(lessonId);
        } else {
            downLoadManager.getLessonTask2(lessonId);
        }
        notifyDataSetChanged();
    }

    /**
     * check listener
     **/
    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        //选择的文件的位置
        int position = 0;

        //构造函数
        public CheckedChangeListener(int position) {
            // The position is fixed when the row is bound; onCheckedChanged reads listdata at that
            // index only when tapped.
            this.position = position;
        }

        //点击事件
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A tick marks the task downloading and starts it with mcontext; an untick clears the
            // flag and stops it; the redraw then moves the row between the downloading and waiting
            // texts.
            if (isChecked) {
                //设置该位置的文件状态为正在下载
                listdata.get(position).setOnDownloading(true);
                //开始下载
                downLoadManager.startTask(listdata.get(position).getTaskID(), mcontext);
            } else {
                //设置该文件状态为非下载状态
                listdata.get(position).setOnDownloading(false);
                //暂停该任务
                downLoadManager.stopTask(listdata.get(position).getTaskID());
            }
            //提示列表数据随改变
            notifyDataSetChanged();
        }

    }

    /**
     * download listener
     **/
    private class DownloadManagerListener implements DownLoadListener {

        @Override
        public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {
        }

        @Override
        public void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
            // Only tasks in listdata can match, so progress from other lessons' tasks passes
            // without a redraw.
            for(TaskInfo TaskInfo: listdata){
                if(TaskInfo.getTaskID().equals(sqlDownLoadInfo.getTaskID())){
                    //设置初始已下载大小
                    TaskInfo.setDownFileSize(sqlDownLoadInfo.getDownloadSize());
                    //设置文件大小
                    TaskInfo.setFileSize(sqlDownLoadInfo.getFileSize());
                    //获取网速，流量
                    speed = Utils.bytes2kb(getNetSpeed());
                    //获取ID
                    id = sqlDownLoadInfo.getTaskID();
                    //提示更新
                    notifyDataSetChanged();
                    // The loop stops at the first task with a matching id.
                    break;
                }
            }
        }

        @Override
        public void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
        }

        @Override
        public void onSuccess(SQLDownLoadInfo sqlDownLoadInfo) {
            //提示列表数据改变
            for(TaskInfo TaskInfo: listdata){
                if(TaskInfo.getTaskID().equals(sqlDownLoadInfo.getTaskID())){
                    // Only redraws; getView draws the row as finished once the task's downloaded
                    // size equals its file size.
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onError(SQLDownLoadInfo sqlDownLoadInfo) {
            for(TaskInfo TaskInfo: listdata){
                if(TaskInfo.getTaskID().equals(sqlDownLoadInfo.getTaskID())){
                    // Clearing the flag makes the row show as waiting with an unticked box, so a
                    // tick can start it again.
                    TaskInfo.setOnDownloading(false);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    /**
     * Task id from the latest onProgress call; null until the first one arrives.
     */
    private String id;

    /**
     * 获取网速
     **/
    private int getNetSpeed() {
        // E.g. a baseline of 5,000,000 and a current total of 5,200,000 gives 200,000, and the
        // baseline then moves to the new total.
        long traffic_data = TrafficStats.getTotalRxBytes() - total_data;
        total_data = TrafficStats.getTotalRxBytes();
        return (int) traffic_data / count;
    }
}
