/*
 * Keeps pending requests in a static in-memory list and sends them in batches through HttpRequest
 * on a shared background HandlerThread. MyHandler calls handleData every PERIOD_TIME while
 * mSwitchQueue is set. handleData copies up to LIMIT_CONCURRENT entries from the head of the list
 * into the cache and loads each one, counting them in mQueueLength. Entries stay listed until one
 * of the listeners registered in the constructor removes them by uuid, lowers the count and
 * broadcasts the outcome; only then can the next batch start.
 */
package org.brisarex.android.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.http.HttpRequest;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.UUIDUtils;

/**
 * 数据请求队列
 *
 */
@SuppressLint("HandlerLeak")
public class MessageQueue {

    private static final String TAG = LogUtil.makeLogTag(MessageQueue.class);

    /**
     * Static, so all instances share a single batch cursor.
     */
    private static final MessageCache mMessageCaches = new MessageCache();

    /**
     * Counts requests loaded but not yet answered, shared by all instances. It is changed under
     * the MessageQueue.class lock, and handleData also reads it without the lock as a quick check.
     */
    static int mQueueLength = 0;
    // 用于保存数据
    static List queueList = new ArrayList();

    // 是否开始消费队列
    public static boolean mSwitchQueue = false;

    // 多个线程并发请求的数量
    private static int LIMIT_CONCURRENT = 3;

    private Context mContext;
    private HttpRequest dataHandler;

    /**
     * A single looper thread for all instances, on which each instance adds its own handler and
     * polling loop.
     */
    private static HandlerThread messageQueueThread = null;

    private static Long PERIOD_TIME = 1000l;

    private final int MSG_HANDLE_DATA = 0;

    private Object runLock = new Object();
    private boolean runToken = false;

    private MyHandler myHandler = null;
    /**
     * Holds the entry currently being loaded and is overwritten for each entry.
     */
    private Map objMap = null;

    LocalBroadcastManager mLocalBroadcastManager;

    public MessageQueue(Context context, HttpRequest handler) {
        this.mContext = context;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        this.dataHandler = handler;
        // Each registered listener removes the answered entry and lowers mQueueLength, and that is
        // what lets the next batch start.
        this.dataHandler.setOnOtherMessageListener(new MessageOtherMessageListener(this));
        this.dataHandler.setOnGetStringListener(new MessageGetStringListener(this));
        this.dataHandler.setOnWsConnectTimeoutListener(new MessageWsConnectTimeoutListener(this));
        this.dataHandler.setOnWsErrorListener(new MessageWsErrorListener(this));
        // Starts a thread only if none exists or the previous one has ended, since getLooper below
        // returns null for a thread that is not alive.
        if (messageQueueThread == null || !messageQueueThread.isAlive()) {
            messageQueueThread = new HandlerThread("messageQueue_thread");
            messageQueueThread.start();
        }
        // 开始读取队列数据
        myHandler = new MyHandler(messageQueueThread.getLooper());
        // Sent now, and by MyHandler again every PERIOD_TIME; a batch is read only while
        // mSwitchQueue is on.
        myHandler.sendEmptyMessage(MSG_HANDLE_DATA);
    }

    /**
     * 初始化添加到队列
     *
     * @param context     Context
     * @param action      广播action
     * @param requestType 请求类型
     * @param method      请求方法
     * @param wsid        服务id
     * @param encryptMode 加密模式
     * @param mapOrList   请求参数json
     */
    public static void addToQueue(Context context, String action,
                                  String requestType, String method, String wsid, String encryptMode,
                                  String mapOrList) {
        // Each entry gets a fresh uuid, which is the key the listeners use to find and remove it
        // once it is answered.
        Map map = new HashMap();
        // 生成唯一uuid
        String uuid = UUIDUtils.createUUId();
        map.put("uuid", uuid);
        map.put("action", action);
        map.put("request_type", requestType);
        map.put("method", method);
        map.put("wsid", wsid);
        map.put("encrypt_mode", encryptMode);
        map.put("maporlist", mapOrList);

        queueList.add(map);
    }

    /**
     * 获取数据
     */

    final void handleData() {
        // Quick checks without the lock; a new batch is read only when no earlier request is still
        // waiting for an answer.
        if (runToken)
            return;
        if (mQueueLength != 0)
            return;
        synchronized (runLock) {
            // The checks are repeated under the lock for callers that passed the first ones at the
            // same time. The finally block clears runToken on every exit, including the early
            // returns.
            try {
                // 如果正在读取数据，则返回
                if (runToken)
                    return;
                // 分析读取队列和写入队列，如果正在读取数据，则返回
                if (mQueueLength != 0)
                    return;
                runToken = true;
                // 缓存为空的时候从队列中读取
                if (!mMessageCaches.hasCache()) {
                    List list = new ArrayList();
                    //如果队列数据量不少于并发数
                    if (queueList.size() >= LIMIT_CONCURRENT) {
                        for (int i = 0; i < LIMIT_CONCURRENT; i++) {
                            list.add((Map) queueList.get(i));
                        }
                    }else{
                        list.addAll(queueList);
                    }
                    if (list == null || list.size() == 0) {
                        return;
                    } else {
                        Log.i(TAG, "缓存为空，写入缓存中");
                        mMessageCaches.putMessages(list);
                        // Each entry is counted before load is called, so an answer that arrives
                        // during or right after the call finds the count already raised.
                        for (int i = 0; i < list.size(); i++) {
                            objMap = (Map) mMessageCaches.getMessages();
                            if (objMap != null) {
                                Log.i(TAG, "缓存非空，读取中");
                                // 请求数量统计
                                synchronized (MessageQueue.class) {
                                    mQueueLength++;
                                }
                                dataHandler.load(mContext,
                                        (String) objMap.get("uuid"),
                                        (String) objMap.get("action"),
                                        (String) objMap.get("request_type"),
                                        (String) objMap.get("method"),
                                        (String) objMap.get("wsid"),
                                        (String) objMap.get("encrypt_mode"),
                                        JSONUtil.toSimpleMap((String) objMap
                                                .get("maporlist")));
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                runToken = false;
            }
        }
    }

    /**
     * 判断队列是否为空
     *
     * @return true为空 反之为false
     */
    public static boolean isQueueEmpty(Context context) {
        // Entries still in flight count as queued, since they leave the list only when answered.
        if (queueList.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 清空队列
     */
    public static void removeAllQueue(Context context) {
        // Replaces the list instead of clearing it. Answers for requests already sent then find no
        // matching uuid, but they still lower mQueueLength.
        queueList = new ArrayList();
    }


    /**
     * Capped at 6, so 10 becomes 6. A value of 0 or less gives empty batches, and nothing is sent.
     */
    public static void setLimit(int limit) {
        // 设置并发请求数
        LIMIT_CONCURRENT = limit;
        // 设置并发请求数的最大允许值
        if (LIMIT_CONCURRENT > 6) {
            LIMIT_CONCURRENT = 6;
        }
    }

    /**
     * A value of 200 becomes 500, and MyHandler reads the value again on each reschedule.
     */
    public static void setPeriodTime(int periodTime) {
        // 设置周期
        PERIOD_TIME = (long) periodTime;
        // 设置周期的最小值
        if (PERIOD_TIME < 500) {
            PERIOD_TIME = (long) 500;
        }
    }

    /**
     * 内部handler
     */
    public class MyHandler extends Handler {
        /**
         * Without a Looper argument this binds to the creating thread's Looper; the MessageQueue
         * constructor uses the other overload.
         */
        public MyHandler() {
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLE_DATA:
                    // handleData and every load call it makes run on messageQueueThread.
                    if (mSwitchQueue) {
                        handleData();
                    }
                    sendEmptyMessageDelayed(MSG_HANDLE_DATA, PERIOD_TIME);
                    break;
            }
        }
    }
}
