/*
 * Runs a request queue backed by the tf_data_cache table. addToQueue stores a row, and a Handler
 * loop started by the constructor polls every PERIOD_TIME ms. While mSwitchQueue is true, the loop
 * calls handleData, which reads up to LIMIT_CONCURRENT rows into the shared MessageCache and
 * starts one dataHandler.load per row, counting each in mQueueLength. Each of the five completion
 * callbacks deletes its row by uuid, decrements the counter and sends a local broadcast to the
 * row's action with a status and payload. A new batch is read only after the counter returns to
 * zero, so batches never overlap. The limit, period, counter, switch and cache are static and
 * shared by every instance.
 */
package org.brisarex.android.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.http.HttpRequest;
import org.brisarex.android.util.DBUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

/**
 * 消息队列实现，支持并发(默认3条并发)，每次读取最旧的若干条数据消费处理，然后删除数据库记录
 * 标识任务的关键参数为uuid
 *
 */
@SuppressLint("HandlerLeak")
public class MessageQueueByPersistence {

    private static final String TAG = LogUtil
            .makeLogTag(MessageQueueByPersistence.class);

    /**
     * 每次抓取并发任务数，默认为3，最大为6
     */
    private static int LIMIT_CONCURRENT = 3;

    /**
     * LocalBroadcastManager
     */
    LocalBroadcastManager mLocalBroadcastManager;

    /**
     * 执行周期，最小为500
     */
    private static Long PERIOD_TIME = 1000L;

    /**
     * 数据请求实例
     */
    private HttpRequest dataHandler;

    /**
     * 存放待处理数据列表，以便执行模块取任务执行
     */
    private final static MessageCache mMessageCaches = new MessageCache();

    /**
     * 消息队列数目
     */
    static int mQueueLength = 0;

    /**
     * 全局开关
     */
    public static boolean mSwitchQueue = false;

    /**
     * Used for every DBUtil call and for obtaining the LocalBroadcastManager, so it must outlive
     * the queue's polling loop.
     */
    Context mContext;

    /**
     * 是否正在执行token
     */
    private boolean runToken = false;

    /**
     * 执行锁变量
     */
    private Object runLock = new Object();

    /**
     * 当前读取的消息
     */
    private Map objMap = null;

    /**
     * 消息队列构造器
     *
     * @param context     当前控件的context
     * @param dataHandler 数据请求实例
     */
    public MessageQueueByPersistence(final Context context,
                                     HttpRequest dataHandler) {
        super();
        // mContext has to be assigned before getInstance below, because that call reads it.
        mContext = context;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        this.dataHandler = dataHandler;
        // The listeners registered here are the only places a message is finished. Each one
        // deletes the row, releases one slot of mQueueLength and broadcasts the outcome.
        this.dataHandler
                .setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
                    @Override
                    public void onOtherMessage(String url, String status,
                                               HttpParams params) {
                        // 删除数据
                        String orderSql = "delete from tf_data_cache where uuid ='"
                                + params.uuid + "'";
                        // The row is deleted only once a response arrives, so a message whose
                        // request never calls back stays in the table.
                        DBUtil.execSQL(mContext, orderSql);
                        // 减少服务计数1
                        synchronized (MessageQueueByPersistence.class) {
                            // The lock is the class object because mQueueLength is static and
                            // shared across instances. handleData increments it under the same
                            // monitor.
                            mQueueLength--;
                        }
                        // 发送广播，返回数据
                        Intent intent = new Intent(params.action);
                        // These extras echo the original request fields, so a receiver registered
                        // for params.action can tell which call this reply belongs to. Structured
                        // fields are sent as JSON strings.
                        intent.putExtra("method", params.method);
                        intent.putExtra("wsid", params.wsid);
                        intent.putExtra("encrypt_mode", params.encrypt_mode);
                        intent.putExtra("param", JSONUtil.toJson(params.param));
                        intent.putExtra("paramEx",
                                JSONUtil.toJson(params.paramEx));
                        intent.putExtra("data", JSONUtil.toJson(params.data));
                        intent.putExtra("images", JSONUtil.toJson(params.images));
                        intent.putExtra("status", status);
                        // On this path "datas" carries the same status string as "status", not a
                        // response body.
                        intent.putExtra("datas", status);
                        mLocalBroadcastManager.sendBroadcast(intent);

                    }
                });

        this.dataHandler
                .setOnGetStringListener(new HttpHandler.OnGetStringListener() {
                    @Override
                    public void onGetString(String url, String data,
                                               HttpParams params) {
                        // 删除数据
                        String orderSql = "delete from tf_data_cache where uuid ='"
                                + params.uuid + "'";
                        DBUtil.execSQL(mContext, orderSql);
                        // 减少服务计数1
                        synchronized (MessageQueueByPersistence.class) {
                            mQueueLength--;
                        }
                        // 发送广播，返回数据
                        Intent intent = new Intent(params.action);
                        intent.putExtra("method", params.method);
                        intent.putExtra("wsid", params.wsid);
                        intent.putExtra("encrypt_mode", params.encrypt_mode);
                        intent.putExtra("param", JSONUtil.toJson(params.param));
                        intent.putExtra("paramEx",
                                JSONUtil.toJson(params.paramEx));
                        intent.putExtra("data", JSONUtil.toJson(params.data));
                        intent.putExtra("images", JSONUtil.toJson(params.images));
                        // Success always reports the literal "200", and the response body goes in
                        // "datas".
                        intent.putExtra("status", "200");
                        intent.putExtra("datas", data);
                        mLocalBroadcastManager.sendBroadcast(intent);

                    }
                });

        this.dataHandler
                .setOnWsConnectTimeoutListener(new HttpHandler.OnWsConnectTimeoutListener() {
                    @Override
                    public void onWsConnectTimeout(String url, String errorMsg,
                                                   HttpParams params) {
                        // 删除数据
                        String orderSql = "delete from tf_data_cache where uuid ='"
                                + params.uuid + "'";
                        DBUtil.execSQL(mContext, orderSql);

                        // 减少服务计数1
                        synchronized (MessageQueueByPersistence.class) {
                            mQueueLength--;
                        }
                        // 发送广播，返回数据
                        Intent intent = new Intent(params.action);
                        intent.putExtra("method", params.method);
                        intent.putExtra("wsid", params.wsid);
                        intent.putExtra("encrypt_mode", params.encrypt_mode);
                        intent.putExtra("param", JSONUtil.toJson(params.param));
                        intent.putExtra("paramEx",
                                JSONUtil.toJson(params.paramEx));
                        intent.putExtra("data", JSONUtil.toJson(params.data));
                        intent.putExtra("images", JSONUtil.toJson(params.images));
                        // The timeout callback reports status 11 with fixed text. The error and
                        // failure callbacks below use 13 and 14, so receivers can tell the three
                        // outcomes apart by status alone.
                        intent.putExtra("status", String.valueOf(11));
                        intent.putExtra("datas", "连接超时");
                        mLocalBroadcastManager.sendBroadcast(intent);
                    }
                });

        this.dataHandler
                .setOnWsErrorListener(new HttpHandler.OnWsErrorListener() {
                    @Override
                    public void onWsError(String url, String errorMsg,
                                             HttpParams params) {
                        // 删除数据
                        String orderSql = "delete from tf_data_cache where uuid ='"
                                + params.uuid + "'";
                        DBUtil.execSQL(mContext, orderSql);

                        // 减少服务计数1
                        synchronized (MessageQueueByPersistence.class) {
                            mQueueLength--;
                        }
                        // 发送广播，返回数据
                        Intent intent = new Intent(params.action);
                        intent.putExtra("method", params.method);
                        intent.putExtra("wsid", params.wsid);
                        intent.putExtra("encrypt_mode", params.encrypt_mode);
                        intent.putExtra("param", JSONUtil.toJson(params.param));
                        intent.putExtra("paramEx",
                                JSONUtil.toJson(params.paramEx));
                        intent.putExtra("data", JSONUtil.toJson(params.data));
                        intent.putExtra("images", JSONUtil.toJson(params.images));
                        intent.putExtra("status", String.valueOf(13));
                        intent.putExtra("datas", "服务异常");
                        mLocalBroadcastManager.sendBroadcast(intent);
                    }

                    // This second method of the same error listener follows the identical delete,
                    // decrement and broadcast pattern, differing only in status and text.
                    @Override
                    public void onWsFailure(String url, String errorMsg,
                                            HttpParams params) {
                        // 删除数据
                        String orderSql = "delete from tf_data_cache where uuid ='"
                                + params.uuid + "'";
                        DBUtil.execSQL(mContext, orderSql);

                        // 减少服务计数1
                        synchronized (MessageQueueByPersistence.class) {
                            mQueueLength--;
                        }
                        // 发送广播，返回数据
                        Intent intent = new Intent(params.action);
                        intent.putExtra("method", params.method);
                        intent.putExtra("wsid", params.wsid);
                        intent.putExtra("encrypt_mode", params.encrypt_mode);
                        intent.putExtra("param", JSONUtil.toJson(params.param));
                        intent.putExtra("paramEx",
                                JSONUtil.toJson(params.paramEx));
                        intent.putExtra("data", JSONUtil.toJson(params.data));
                        intent.putExtra("images", JSONUtil.toJson(params.images));
                        intent.putExtra("status", String.valueOf(14));
                        intent.putExtra("datas", "请求失败");
                        mLocalBroadcastManager.sendBroadcast(intent);
                    }
                });

        // 开启循环读取数据：每个执行周期一次，全局开关打开时才消费
        final Handler handler = new Handler();
        // The Handler binds to the Looper of the thread running the constructor, so the queue must
        // be built on a thread that has one. The first run happens immediately.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The switch only gates consumption. The loop keeps running while it is false.
                if (mSwitchQueue) {
                    handleData();
                }
                // The runnable re-posts itself on every tick regardless of the switch, and it
                // reads PERIOD_TIME fresh each time. A setPeriodTime call therefore takes effect
                // from the next tick.
                handler.postDelayed(this, PERIOD_TIME);
            }
        });
    }


    /**
     * 推入到消息队列
     *
     * @param context     上下文
     * @param action      广播请求标识
     * @param requestType 请求类型
     * @param method      请求方法
     * @param wsid        服务id
     * @param encryptMode 加密模式
     * @param maporlist   Map或List
     */
    public static void addToQueue(Context context, String action, String requestType,
                                  String method,
                                  String wsid, String encryptMode, String maporlist) {
        // This only persists the message. The polling loop picks it up on a later tick once the
        // switch is on and the previous batch has finished.
        DBUtil.pushQueue(context, action, requestType, method, wsid, encryptMode,
                maporlist);
    }


    /**
     * 从数据库读取最旧的若干条消息放入缓存，并逐条发起请求
     */
    private void handleData() {
        // 正在执行或仍有未完成的请求时，不再读取
        if (runToken || mQueueLength != 0) {
            // This is a cheap unlocked pre-check. Both conditions are checked again under runLock
            // before any work starts.
            return;
        }

        // 执行锁，防止并发操作
        synchronized (runLock) {
            try {
                if (runToken) {
                    return;
                }

                if (mQueueLength != 0) {
                    return;
                }

                // runToken marks a read in progress. The finally block clears it on every exit,
                // including the early returns below.
                runToken = true;
                // 如果缓存中没有消息则去数据取消息
                if (!mMessageCaches.hasCache()) {
                    // The table is queried only when the cache is empty. The column list fixes the
                    // keys read from objMap later. createtime and LIMIT_CONCURRENT are passed as
                    // the final arguments, matching the class doc's oldest-first batch of limited
                    // size.
                    List forMapList = DBUtil
                            .getForMapList(
                                    mContext,
                                    "tf_data_cache",
                                    new String[]{"uuid", "action", "request_type", "method", "wsid",
                                            "encrypt_mode", "maporlist"},
                                    null, null, "createtime",
                                    String.valueOf(LIMIT_CONCURRENT));
                    // A null or empty result means nothing is pending, so the round ends with no
                    // requests started.
                    if (forMapList == null || forMapList.size() == 0) {
                        runToken = false;
                        return;
                    }

                    // 把消息加入缓存
                    Log.i(TAG, "缓存为空，写入缓存中");
                    // The whole batch goes into the cache first, and the loop below then takes out
                    // as many messages as were read.
                    mMessageCaches.putMessages(forMapList);

                    // Example: with 3 rows, mQueueLength rises to 3. The next batch is read only
                    // after all three callbacks have decremented it back to 0.
                    for (int i = 0; i < forMapList.size(); i++) {

                        // A null entry is skipped without counting, so the counter only reflects
                        // requests actually started.
                        objMap = (Map) mMessageCaches.getMessages();
                        if (objMap != null) {
                            Log.i(TAG, "缓存非空，读取中");
                            synchronized (MessageQueueByPersistence.class) {
                                // The increment happens before load is called. This way, even a
                                // callback that fires during load decrements an already-raised
                                // count.
                                mQueueLength++;
                            }
                            // 执行请求
                            dataHandler
                                    .load(mContext,
                                            (String) objMap.get("uuid"),
                                            (String) objMap.get("action"),
                                            (String) objMap.get("request_type"),
                                            (String) objMap.get("method"),
                                            (String) objMap.get("wsid"),
                                            (String) objMap.get("encrypt_mode"),
                                            JSONUtil.toMap((String) objMap
                                                    .get("maporlist")));
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception from the query, the JSON conversion or load ends this round
                // without logging. Requests already started keep their counted slots.
                ;
            } finally {
                // This runs after every early return as well, so the next tick can attempt a read
                // again.
                runToken = false;
            }
        }
    }

    /**
     * 消息队列是否空
     *
     * @param context 上下文
     * @return 返回消息队列是否为空，true为空，否则为false
     */
    public static boolean isQueueEmpty(Context context) {
        // 统计数据库中的记录数目，若记录数目为空，则消息队列也空了
        int count = DBUtil.getForCount(context, "tf_data_cache", null, null);
        // The queue counts as empty whenever the table row count is not positive, whether or not
        // requests are still in flight.
        return (count > 0) ? false : true;
    }


    /**
     * 设置每次抓取并发任务数，最大为6
     *
     * @param limitNum 每次抓取任务数
     */
    public static void setLimit(int limitNum) {
        // Only an upper cap is applied. Example: setLimit(10) stores 6, while 0 or a negative
        // value is kept as given.
        LIMIT_CONCURRENT = limitNum;
        // 抓取线程
        if (LIMIT_CONCURRENT > 6) {
            LIMIT_CONCURRENT = 6;
        }
    }


    /**
     * 设置执行周期，最小为500
     *
     * @param periodTime 执行周期
     */
    public static void setPeriodTime(int periodTime) {
        PERIOD_TIME = (long) periodTime;
        // Example: setPeriodTime(200) stores 500L, while 1500 is kept as 1500L.
        if (PERIOD_TIME < 500) {
            PERIOD_TIME = 500L;
        }
    }


}
