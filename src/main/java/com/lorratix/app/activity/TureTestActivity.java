/*
 * Runs a timed exam over a ViewPager of questions, loading the paper one section at a time, then
 * submitting the collected answers. loadData fetches section 00. initWidget then builds one blank
 * answer-card entry per question and starts both timers; while fewer questions than subjectNum are
 * held, it chains loadMorData requests for the following sections, and each one appends to tData
 * and the answer list. When section 04 returns, initAllLoadViews fills the card entries, computes
 * each section's start offset and builds the answer card dialog. Page changes save and restore
 * each question's elapsed seconds and refresh its favourite state. Submission starts from commit
 * or next, and papers not titled "真题" go through joinTest before commitAnswer posts the card.
 */
package com.lorratix.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.AnswerCard;
import com.lorratix.app.bean.Collecet2;
import com.lorratix.app.bean.SimulateReport;
import com.lorratix.app.bean.SubjectInfo;
import com.lorratix.app.bean.TureTest;
import com.lorratix.app.dialog.AnswerCardDialog;
import com.lorratix.app.dialog.SubjectPauseDialog;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.OkHttpUtils;
import com.lorratix.app.utils.TestUtils;
import com.lorratix.app.utils.Utils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.DrawPath;
import com.lorratix.app.views.TestToast;
import com.lorratix.app.views.adapters.TestFragmentAdapter;
import com.lorratix.app.window.DrawPopwindow;
import com.lorratix.app.window.SharePopwindow;
import com.lorratix.baselib.base.BaseThreadActivity;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

/**
 * 练习界面
 *
 */
public class TureTestActivity extends BaseThreadActivity<TureTest> implements View.OnClickListener ,BaseTestActivity {

    //当前题目是否已收藏
    private boolean collectState;
    //总倒计时的消息
    private final int totalTime = 1000;
    //单题计时的消息
    private final int singleTime = 2000;

    /**
     * Draw-board paths keyed by ViewPager page index. They are saved when the draw popup closes
     * and handed back when it is reopened on the same page, so each question keeps its own sketch.
     */
    private HashMap<Integer,ArrayList<DrawPath> > drwaPaths = new HashMap<>();
    private DrawPopwindow drawPopwindow;
    //存放答题卡答案的数据
    public AnswerCard answerCard ;
    //未做的题目数
    private int num = 0;

    /**
     * The same list object is assigned to answerCard.answerInfo in onCreate, so entries appended
     * here by addCards are the ones serialized on submit. Index i matches question i in
     * tData.result.examDetailInfo.
     */
    private ArrayList<AnswerCard.AnswerCardData> answerInfo = new ArrayList<>();
    //当前界面做的是第几道题
    private int subPosition = 0;
    private Intent intent;
    //查看答题卡的界面
    private AnswerCardDialog answerCardDialog;
    //第几章节
    private int sectionCode = 0;
    /**
     * Expected question total as a decimal string. It is parsed with Integer.valueOf or parseInt
     * in several places and is overwritten with the real loaded count once loading ends.
     */
    private String subjectNumber;
    //记录已经请求到的结果
    private ArrayList<TureTest> tureTests = new ArrayList<>();
    private RelativeLayout rl_tureTest_bottom;
    private TextView iv_tureTest_number;
    private TextView tv_tureTest_time;
    // 暂停按钮
    public LinearLayout ll_test_pause;
    // 暂停界面的dialog
    public SubjectPauseDialog subjectPauseDialog;
    //加载更多的回调接口
    private RequestCallBack<TureTest> loadMorCallBack;
    //是否有加载更多的请求未返回
    private boolean loadingMore;
    /**
     * Cumulative start index of each section, filled by initAllLoadViews. It is empty until then,
     * so next() shows no section toast before loading completes.
     */
    private ArrayList<Integer> postions = new ArrayList<>();
    /**
     * onPageSelected sets both currentPosition and subPosition to the selected page.
     * currentPosition is also the page whose time is written back when the page changes.
     */
    private   int currentPosition = 0;
    /**
     * Remaining exam time in seconds, counted down once per second by the totalTime message; 7200
     * gives two hours.
     */
    private int downNum = 7200;
    private TextView tv_tureTest_costTime;
    /**
     * Seconds spent on the current question. It is reloaded from the stored costTime on each page
     * change and written back when leaving the page or submitting.
     */
    private int subjectCost = 0;
    private RelativeLayout rl_tureTest_back;
    private RelativeLayout rl_tureTest_write;
    private RelativeLayout rl_tureTest_collection;
    private ImageView iv_tureTest_collect;
    private Timer mTimer;
    /**
     * One list of four zeros per question, created in step with the answer-card entries and passed
     * to the fragment adapter.
     */
    private ArrayList<ArrayList<Integer>> longStates = new ArrayList<>();
    /**
     * Raw X of the first move event and of the latest one while dragging on the last loaded page.
     * Both are reset to 0 on release, and 0 means not yet recorded.
     */
    private int startX;
    private int currentX;
    /**
     * Set once initWidget has started the timers, so onResume does not start them before any
     * questions exist.
     */
    private boolean handlerState;
    private  AlertDialog commitDialog;
    private TestFragmentAdapter commonFragmentPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState){

        intent = getIntent();
        // All setup depends on the subjectNum extra; without it the screen closes. subjectNumber is
        // parsed as an integer later.
        if ( intent.getStringExtra("subjectNum")!= null){
            //选择科目编号
            this.subjectNumber = intent.getStringExtra("subjectNum");
            //得到搜索类型的试卷Id,获得课程的id
            answerCard = new AnswerCard();
            if ( intent.getStringExtra("paperId")!= null){
                answerCard.paperId = intent.getStringExtra("paperId");
            }
            // The fixed paperTypeId set here is the same value sent with every section request in
            // loadData and loadMorData.
            answerCard.paperTypeId = "201607301639232601224301";
            if ( intent.getStringExtra("paperName")!= null){
                answerCard.paperName =  intent.getStringExtra("paperName");
            }
            answerCard.answerInfo =  answerInfo;
            // mTimer is only cancelled, when the countdown reaches zero.
            mTimer = new Timer();
            subjectPauseDialog = new SubjectPauseDialog(this);
            super.onCreate(savedInstanceState);
        } else {
            // super.onCreate still runs before finish, because Android requires it even for an
            // activity that closes at once.
            super.onCreate(savedInstanceState);
            finish();
        }
    }

    @Override
    protected void onLoginStatusFailed() {
        // The load-more failure path with code 100 also ends here.
        NetUtils.loginError(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_test_pause:

                // The show call sits in the else branch, so tapping again while the pause dialog
                // is visible does nothing.
                if(subjectPauseDialog != null && subjectPauseDialog.getDialog() != null && subjectPauseDialog.getDialog().isShowing()){

                }else {
                    subjectPauseDialog.show(getSupportFragmentManager(),null);
                }

                break;
            // The answer card opens only after initAllLoadViews has built its dialog and the
            // loaded count equals subjectNumber. Until then a toast asks the user to try again.
            case R.id.rl_tureTest_bottom:
                //查看答题卡 还没加载全体提醒
                if (answerCardDialog == null || tData.result.examDetailInfo.size() !=Integer.valueOf(subjectNumber)){
                    CustomToast.showToast(getApplicationContext(), "答题卡加载中，请稍后尝试点击！");
                } else {
                    answerCardDialog.show(getSupportFragmentManager(), null);
                }

                break;
            //画板弹窗关闭按钮
            case   R.id.img_x_close:
                // Paths are stored under the current page index before dismissing, so the next
                // open of the draw popup on this page restores them.
                drwaPaths.put(vp_tureTest.getCurrentItem(),drawPopwindow.paintView.savePath);
                drawPopwindow.dismiss();
                break;
            //画板弹窗清空按钮
            case  R.id.img_trash_can:
                drawPopwindow.paintView.removeAllPaint();
                drawPopwindow.updataTop();
                break;
            //画板弹窗撤销按钮
            case R.id.img_cancel_left:
                drawPopwindow.paintView.undo();
                drawPopwindow.updataTop();
                break;
            //画板弹窗恢复按钮
            case R.id.img_recover_right:
                drawPopwindow.paintView.redo();
                drawPopwindow.updataTop();
                break;
            case R.id.rl_tureTest_back:
                finish();
                break;
            case R.id.rl_tureTest_write:
                //画板弹窗
                ArrayList<DrawPath> mSavePath = drwaPaths.get(vp_tureTest.getCurrentItem());
                // mSavePath is null for a page that has no saved sketch yet.
                drawPopwindow = new DrawPopwindow(this , mSavePath);
                drawPopwindow.setOnClickListener(this);
                drawPopwindow.showAsDropDown(v);
                break;
            case R.id.rl_tureTest_collection:
                //收藏改变
                collect(subPosition);
                break;
            case R.id.rl_tureTest_share:
                //分享这道题
                if (tData.result.examDetailInfo.get(subPosition).subjectId != null &&
                        tData.result.examDetailInfo.get(subPosition).subjectId.length() > 0){
                    new SharePopwindow(this , tData.result.examDetailInfo.get(subPosition).subjectId , 2)
                            .showAtLocation(v ,Gravity.TOP, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the position label, such as "5/100", or "5/正在加载中..." while sections are still
     * loading.
     */
    public String getPagerNumber(){
        return iv_tureTest_number.getText().toString();
    }
    /**
     * Jumping through the ViewPager triggers onPageSelected, so timing and favourite state are
     * handled as for a swipe.
     */
    public void setCurrentPosition(int position){
        vp_tureTest.setCurrentItem(position);
    }

    /**
     *  提交答卷
     */
    public void commit(){
        // Counts entries with no chosen answer. With 50 questions, 3 empty ones give num 3 and the
        // confirmation dialog, 50 empty ones give the toast, and none empty submits at once.
        num = 0;
        for (AnswerCard.AnswerCardData datum : answerCard.answerInfo) {
            if (datum.choseAnswers.size() == 0) {
                num++;
            }
        }
        if (num == tData.result.examDetailInfo.size()){
            CustomToast.showToast(getApplicationContext(), "一道也不做就提交真的好吗？");
        } else if ( num == 0){
            // The title extra decides the route. "真题" submits directly, and anything else joins
            // first.
            if (intent.getStringExtra("title") != null){
                if (intent.getStringExtra("title").equals("真题")){
                    commitAnswer();
                }else {
                    joinTest();
                }
            }
        }else if (commitDialog ==null || !commitDialog.isShowing()) {
            // The null and isShowing check keeps repeated taps from stacking dialogs. The dialog
            // shows the unanswered count.
            commitDialog =new AlertDialog.Builder(this).setTitle("提示").setMessage("你还有"+String.valueOf(num)+"道题没有做，确认要交卷吗？")
                    .setPositiveButton("朕就要交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The submit is posted so that it runs after the dialog's click
                            // handling completes rather than inside it.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (intent.getStringExtra("title").equals("真题")){
                                        commitAnswer();
                                    }else {
                                        joinTest();
                                    }
                                }
                            });

                        }
                    }).setNegativeButton("朕知道了", null).create();
            commitDialog.show();
        }
    }

    //获取收藏的状态
    private void getCollect(final int position){
        // Asks the server whether the question at position is a favourite, and sets both the icon
        // and collectState, which collect reads to choose its action. objectId is left out when no
        // questions are held or the question has no subjectId.
        Map<String,String> params = NetUtils.getCommonParamsMap();
        if (tData.result.examDetailInfo.size() > 0){
            if (tData.result.examDetailInfo.get(position).subjectId != null){
                params.put("objectId",tData.result.examDetailInfo.get(position).subjectId);
            }
        }
        HttpHelper
                .newTaskBuilder(getApplicationContext())
                .url("https://api.quiz-portal.example/api/bskgk/collect/status")
                .params(params)
                .clazz(Collecet2.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<Collecet2>() {
                    @Override
                    public void onSuccess(Collecet2 collecet) {
                        if (collecet.result.isCollected == 0){
                            iv_tureTest_collect.setBackgroundResource(R.mipmap.icon_collection_black);
                            collectState =false;
                        } else {
                            iv_tureTest_collect.setBackgroundResource(R.mipmap.icon_collection_black_on);
                            collectState =true;
                        }

                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Error code 100 is routed to NetUtils.loginError as a login failure. The
                        // server message is shown in every case.
                        if (errorCode == 100){
                            NetUtils.loginError(TureTestActivity.this);
                        }
                        CustomToast.showToast(getApplicationContext(),msg);
                    }
                    @Override
                    public void onNetError() {
                        CustomToast.showToast(getApplicationContext(), "链接失败！");
                    }
                }).build().execute();

    }
    /**
     * Toggles the favourite for the question at position. It sends collectAction 0 when
     * collectState says the question is collected and 1 otherwise, then on success calls
     * getCollect to read back the server's state instead of flipping collectState locally.
     */
    private void collect(final int position){
        Map<String,String> params = NetUtils.getCommonParamsMap();
        //0为取消
        if (collectState){
            params.put("collectAction","0");
        } else {
            //1为收藏
            params.put("collectAction","1");
        }
        params.put("collectType","1");
        if (tData.result.examDetailInfo.get(position).subjectId != null){
            params.put("objectId",tData.result.examDetailInfo.get(position).subjectId);
        }
        HttpHelper
                .newTaskBuilder(getApplicationContext())
                .url("https://api.quiz-portal.example/api/bskgk/collect")
                .params(params)
                .clazz(BaseResponseData.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<BaseResponseData>() {
                    @Override
                    public void onSuccess(BaseResponseData baseResponseData) {
                        getCollect(position);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        if (errorCode == 100){
                            NetUtils.loginError(TureTestActivity.this);
                        }
                        CustomToast.showToast(getApplicationContext(),msg);
                    }
                    @Override
                    public void onNetError() {
                        CustomToast.showToast(getApplicationContext(), "收藏失败！");
                    }
                }).build().execute();

    }

    //判断答案是否正确
    private boolean isCorrect(SubjectInfo subjectInfo, AnswerCard.AnswerCardData answerCardData, int i) {
        String subjectType = subjectInfo.subjectType;   //试题类型
        String correctItem = subjectInfo.correctItem;//正确答案
        List<String> choseAnswers = answerCardData.choseAnswers; //用户选择的答案
        boolean result = false;
        // An empty choice list or an empty standard answer leaves result false.
        if (choseAnswers.size() != 0) {
            if (!TextUtils.isEmpty(correctItem)) { // 标准答案是否为空
                // 单选题判断
                if ("1".equals(subjectType)) {
                    // Type "1" is correct only when exactly one option is chosen and it equals
                    // correctItem. Any other type goes to the multi-choice branch.
                    if (choseAnswers.size() == 1) {
                        if (choseAnswers.get(0).equals(correctItem)) {
                            result = true;
                        }
                    }
                    // 多选题
                } else {
                    List<String> strings = spliteCorrectItem(correctItem);
                    // The counts must match before any comparison. The chosen list is first put
                    // into option order, so a choice of C,A matches a correctItem of "A,C" when
                    // the options are listed A, B, C.
                    if (choseAnswers.size() == strings.size()) {
                        result = true;
                        sortChoseAnswers(choseAnswers,i);
                        for (int k = 0; k < choseAnswers.size(); k++) {
                            if (!choseAnswers.get(k).equals(strings.get(k))) {
                                result = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * @param  correctItem 标准答案
     * @return 集合 用来储存正确答案
     */
    private List<String> spliteCorrectItem(String correctItem) {
        // Arrays.asList returns a fixed-size list backed by the split array; it is only read here.
        String[] split = correctItem.split(",");
        List<String> strings = Arrays.asList(split);
        return strings;
    }

    /**
     * 按选项顺序重新排列用户选择的答案，用TreeMap 自动排序
     * @param choseAnswers 用户选择的答案
     */
    private void sortChoseAnswers(List<String> choseAnswers , int i) {
        // Keys are option indexes, so TreeMap iteration yields the chosen item ids in the order
        // the options appear; with options A,B,C,D, a choice of [D,B] becomes [B,D]. Ids that are
        // not among the selections are dropped when at least one id matches. When none match, or
        // the question has no selections, the list is left as it is.
        Map<Integer, String > treeMap = new TreeMap<>();
        //获得此题的选项数个数
        ArrayList<SubjectInfo.AnswerInfo> selections = tData.result.examDetailInfo.get(i).selections;
        if (selections != null && selections.size() > 0){
            for (int j = 0; j < selections.size(); j++) {
                //用户选择了该选项
                if ( choseAnswers.contains(selections.get(j).itemId)){
                    treeMap.put(j , selections.get(j).itemId);
                }
            }
            if (treeMap.size()>0){
                choseAnswers.clear();
                for (  Map.Entry<Integer,String> hm  : treeMap.entrySet()) {
                    choseAnswers.add( hm.getValue());
                }
            }

        }
    }
    /**
     * Shows a non-cancelable wait dialog, puts answers in order, stores the current time, posts
     * the whole answer card as JSON and closes the screen on success. On failure the dialog is
     * dismissed and the screen stays open, so the user can submit again.
     */
    public void commitAnswer(){
        //创建等待框
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // 交卷前按选项顺序整理用户选择的答案
        for (int i = 0; i < tData.result.examDetailInfo.size(); i++) {
            SubjectInfo subjectInfo = tData.result.examDetailInfo.get(i);
            AnswerCard.AnswerCardData answerCardData = answerCard.answerInfo.get(i);
            // isCorrect is called here for its reordering of multi-choice answers. The loop needs
            // answerInfo to have one entry per loaded question, which addCards keeps in step.
            isCorrect(subjectInfo, answerCardData,i);
        }

        // onPageSelected writes a question's seconds back only when leaving its page, so the
        // current question's seconds are stored here before serializing.
        answerCard.answerInfo.get(currentPosition).costTime = String.valueOf(subjectCost);
        TestUtils.fixChoseItem(answerCard);
        Map<String,String> map = NetUtils.getCommonParamsMap();

            // paperType is 1 for "真题" and 2 otherwise, following the same title test that chose
            // between a direct submit and joinTest.
            if (getIntent().getStringExtra("title").equals("真题")) {
                map.put("paperType", "1");
            } else {
                map.put("paperType", "2");
            }
        map.put("submit_type", "1");
        map.put("paperResult",MyApplication.gson.toJson( answerCard));
        HttpHelper.newTaskBuilder(getApplicationContext())
                .url("https://api.quiz-portal.example/api/bskgk/subject/exam/result")
                .params(map)
                .clazz(SimulateReport.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<SimulateReport>() {
                    @Override
                    public void onSuccess(SimulateReport simulateReport) {
                        //判断是真题报告或是模拟考试报告
                        if (getIntent().getStringExtra("title").equals("真题")) {
                            Intent intent2 = new Intent(getApplicationContext(), SimulateReportActivity.class);
                            // Only the "真题" route opens the report screen, passing paperId, title
                            // and the parsed report. Both routes dismiss the wait dialog and
                            // finish.
                            if (getIntent().getStringExtra("paperId") != null){
                                intent2.putExtra("paperId",getIntent().getStringExtra("paperId"));
                            }
                            if (getIntent().getStringExtra("title") != null){
                                intent2.putExtra("title",  getIntent().getStringExtra("title"));
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("result",simulateReport);
                                intent2.putExtras(bundle);
                                startActivity(intent2);
                            }

                        }
                        progressDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        progressDialog.dismiss();
                        CustomToast.showToast("网络异常，提交失败");
                    }

                    @Override
                    public void onNetError() {
                        progressDialog.dismiss();
                        CustomToast.showToast("网络异常，提交失败");
                    }
                }).build().execute();
    }
    /**
     * Sends paperId to the join request and submits from its success callback, so commitAnswer
     * runs only after the join succeeds. No other outcome of the join is handled here.
     */
    private void joinTest(){
        Map<String,Object> map = new HashMap<>();
        map.put("paperId",intent.getStringExtra("paperId"));
        OkHttpUtils okHttpUtils = new OkHttpUtils(this);
        okHttpUtils.post("joinTest", "https://api.quiz-portal.example/api/bskgk/v2/exam/practice/join", map, true, null, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {

                commitAnswer();
            }
        });
    }
    @Override
    protected void loadData() {
        //加载第一部分试题
        Map<String,String> params = NetUtils.getCommonParamsMap();
        // Without paperId no request is made.
        if (intent.getStringExtra("paperId") != null) {
            params.put("paperId",intent.getStringExtra("paperId"));
        }else {
            return;
        }
        // sectionCode is still 0 here, so the first request asks for section "00". loadMorData
        // increments it for each later section.
        params.put("sectionCode",getSectionCode());
        params.put("paperTypeId", "201607301639232601224301");
        getHttpBuilder().clazz(TureTest.class)
                .callback(callBack)
                .url("https://api.quiz-portal.example/api/bskgk/subject/exam/detail")
                .params(params).build().execute();
    }



    @Override
    public View getTitleView() {
        //自定义标题
        View titleView = CommonUtil.inflateView(R.layout.title_true_test);
        // Back and share get their click listener here. rl_tureTest_write and
        // rl_tureTest_collection are only found here and are wired later in initListener.
        tv_tureTest_time = (TextView) titleView.findViewById(R.id.tv_tureTest_time);
        rl_tureTest_back = (RelativeLayout) titleView.findViewById(R.id.rl_tureTest_back);
        rl_tureTest_back.setOnClickListener(this);
        rl_tureTest_write = (RelativeLayout) titleView.findViewById(R.id.rl_tureTest_write);
        rl_tureTest_collection = (RelativeLayout) titleView.findViewById(R.id.rl_tureTest_collection);
        iv_tureTest_collect = (ImageView) titleView.findViewById(R.id.iv_tureTest_collect);
        titleView.findViewById(R.id.rl_tureTest_share).setOnClickListener(this);
        return titleView;
    }

    /**
     * 初始化自定义布局
     *
     * @return 加载成功的View
     */
    public ViewPager vp_tureTest;
    @Override
    public View initSucView() {
        // vp_tureTest, the number label and the cost-time label found here are used by
        // initListener, initWidget and the timer handler.
        View view = CommonUtil.inflateView(R.layout.activity_ture_test);
        vp_tureTest = (ViewPager)view.findViewById(R.id.vp_tureTest);
        rl_tureTest_bottom = (RelativeLayout)view.findViewById(R.id.rl_tureTest_bottom);
        iv_tureTest_number = (TextView) view.findViewById(R.id.iv_tureTest_number);
        tv_tureTest_costTime = (TextView)view.findViewById(R.id.tv_tureTest_costTime);
        // 暂停按钮
        ll_test_pause = (LinearLayout) view.findViewById(R.id.ll_test_pause);
        ll_test_pause.setOnClickListener(this);

        return view;
    }

    @Override
    public void initListener() {
        //画板弹窗点击事件
        rl_tureTest_write.setOnClickListener(this);
        //收藏点击事件
        rl_tureTest_collection.setOnClickListener(this);
        //答题卡点击事件
        rl_tureTest_bottom.setOnClickListener(this);


        vp_tureTest.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // subjectCost is reloaded from the stored costTime, so a question's timer resumes
                // from its earlier total. costTime must stay a numeric string for Integer.valueOf.
                // The time of the page being left is saved first, since a jump that is not
                // animated (next, answer card) never reports SETTLING.
                answerCard.answerInfo.get(currentPosition).costTime = String.valueOf(subjectCost);
                currentPosition = position;
                subPosition = position;
                // The total appears only once section 4 has been requested; page index 4 of 100
                // then reads "5/100".
                if (sectionCode == 4){
                    iv_tureTest_number.setText(String.valueOf(currentPosition + 1) + "/" + String.valueOf(Integer.parseInt(subjectNumber)));
                } else {
                    iv_tureTest_number.setText(String.valueOf(currentPosition + 1) + "/" + "正在加载中...");
                }
                //根据当前位置,重新获取收藏
                getCollect(currentPosition);
                //当前做题时间
                subjectCost =Integer.valueOf(answerCard.answerInfo.get(position).costTime);
                // 60 seconds or more turns the label red, the same threshold the per-question
                // timer uses.
                if (subjectCost >=60){
                    tv_tureTest_costTime.setTextColor(getResources().getColor(R.color.red_FF501B));
                } else {
                    tv_tureTest_costTime.setTextColor(getResources().getColor(R.color.gray_999999));
                }
                tv_tureTest_costTime.setText(answerCard.answerInfo.get(position).costTime + "秒");
                // Removing any pending singleTime message first keeps a single per-question tick
                // chain, restarted one second from now.
                timeHandler.removeMessages(singleTime);
                timeHandler.sendEmptyMessageDelayed(singleTime, 1000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The ViewPager cannot page past its last loaded item, so a left drag there is turned into
        // next(), which either asks for more questions or offers submission.
        vp_tureTest.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (vp_tureTest.getCurrentItem() == tData.result.examDetailInfo.size() - 1){
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // ACTION_DOWN records nothing, so the first move event supplies the
                            // start position.
                            if (startX == 0){
                                startX = (int) event.getRawX();
                            } else {
                                currentX = (int) event.getRawX();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // A start at 600 and a last move at 520 give -80, which is below -50
                            // and calls next; a drag of 30 pixels does nothing. Returning false
                            // lets the ViewPager still handle the event.
                            if (currentX != 0 && currentX - startX<-50){
                                next();
                            }
                            startX = 0;
                            currentX = 0;
                            break;
                    }
                }
                return false;
            }
        });
    }
    @Override
    public void initWidget() {
        // Runs once the first section has been loaded into tData.
        super.initWidget();
        //深拷贝成员变量记录状态
        TureTest tureTest = CommonUtil.copyBean(tData, TureTest.class);
        // Answer-card entries and longStates are created before the adapter receives them, one per
        // question.
        addCards(tureTest.result.examDetailInfo.size());
        tureTests.add(tureTest);

            //加载完题目，显示正在加载后面的题目
            iv_tureTest_number.setText("1" + "/" + "正在加载中...");


        // The adapter gets tData's question list and answerCard.answerInfo themselves. Later
        // sections are appended to these lists, and notifyDataSetChanged refreshes the pages.
        commonFragmentPagerAdapter = new TestFragmentAdapter(getSupportFragmentManager(), tData.result.examDetailInfo, answerCard.answerInfo , longStates);
        vp_tureTest.setAdapter(commonFragmentPagerAdapter);

        //当前页与第一个位置进行绑定
        vp_tureTest.setCurrentItem(0);

        getCollect(0);
        TestToast.showToast(getApplicationContext(), 0);

        // handlerState lets onResume restart the timers from now on.
        handlerState = true;
        startHandler();


        //小于所有题目的话，应该去加载更多
        if (tData.result.examDetailInfo.size()<Integer.parseInt(subjectNumber)){
            // The callback must exist before loadMorData passes it to the request.
            initLoadmoreCallback();
            loadMorData();
        }else {
            // When the first section already holds at least the expected count, subjectNumber
            // takes the loaded count, so later comparisons match exactly. answerCardDialog is not
            // built on this path.
            subjectNumber = String.valueOf(tData.result.examDetailInfo.size());
            iv_tureTest_number.setText("1" + "/" + subjectNumber);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Timers restart only after initWidget has run, and not while the pause dialog is showing.
        if (handlerState){
            if(subjectPauseDialog == null || subjectPauseDialog.getDialog() == null || !subjectPauseDialog.getDialog().isShowing()){
                startHandler();
            }
        }
    }

    private void addCards(int size){
        for (int i = 0; i < size; i++){
            // costTime starts at "0", so a page never visited resumes its timer from zero.
            AnswerCard.AnswerCardData data = answerCard.new AnswerCardData();
            data.subjectId ="";
            data.choseItem = "0";
            data.correctItem = "";
            data.costTime = "0";
            data.section_code = "";
            data.subjectIndex = "";
            answerInfo.add(data);
            ArrayList<Integer> longStarts = new ArrayList<>();
            for(int j = 0; j < 4; j++){
                longStarts.add(0);
            }
            longStates.add(longStarts);
        }
    }

    /**
     * 初始化加载更多的回调接口
     */
    private void initLoadmoreCallback(){
        // Handles each section request made after the first one.
        loadMorCallBack = new RequestCallBack<TureTest>() {
            @Override
            public void onSuccess(TureTest tureTest) {
                // Results that arrive after the activity is destroyed are ignored.
                if (!isDestroy.get()){
                    loadingMore = false;
                    ArrayList<SubjectInfo> examDetailInfo = tureTest.result.examDetailInfo;
                    addCards(examDetailInfo.size());
                    tureTests.add(tureTest);
                    // Appending to tData's list grows the adapter's data, while the response
                    // itself goes into tureTests, so each section stays separate for the answer
                    // card.
                    tData.result.examDetailInfo.addAll(examDetailInfo);
                    if (commonFragmentPagerAdapter!=null){
                        commonFragmentPagerAdapter.notifyDataSetChanged();
                    }
                    // sectionCode 4 means section "04" was the last one requested. Only then is
                    // the loaded count adopted as subjectNumber and the answer card built;
                    // otherwise the next section is requested.
                    if (sectionCode == 4){
                        subjectNumber = String.valueOf(tData.result.examDetailInfo.size());
                        initAllLoadViews();
                    } else {
                        loadMorData();
                    }
                }
            }
            @Override
            public void onFail(int errorCode, String msg) {
                if (!isDestroy.get()){
                    // Undoes the increment made in loadMorData, so the next call retries the same
                    // section.
                    sectionCode = sectionCode-1;
                    loadingMore = false;
                    if (errorCode == 100) {
                        onLoginStatusFailed();
                    } else {
                        CustomToast.showToast(errorCode + ":" + msg);
                    }
                }
            }

            @Override
            public void onNetError() {
                if (!isDestroy.get()){
                    sectionCode = sectionCode -1;
                    loadingMore = false;
                    CustomToast.showToast( "网络状态异常，没有加载完所有题目！");
                }
            }
        };
    }

    /**
     * 初始化加载完毕的Views
     */
        private void initAllLoadViews() {
        // Copies subjectId, correctItem, section_code and subjectIndex from each loaded question
        // into the card entry at the same index.
        for (int i = 0; i < answerInfo.size() ; i++) {
            answerInfo.get(i).subjectId = tData.result.examDetailInfo.get(i).subjectId;
            answerInfo.get(i).correctItem = tData.result.examDetailInfo.get(i).correctItem;
            answerInfo.get(i).section_code = tData.result.examDetailInfo.get(i).section_code;
            answerInfo.get(i).subjectIndex = tData.result.examDetailInfo.get(i).subjectIndex;
        }
        // Section sizes 10, 20, 15 and 5 give offsets [0, 10, 30, 45, 50]. This step reads the
        // first four entries of tureTests.
        postions.add(0);

        postions.add(tureTests.get(0).result.examDetailInfo.size());
        postions.add(tureTests.get(1).result.examDetailInfo.size()+postions.get(1));
        postions.add(tureTests.get(2).result.examDetailInfo.size()+postions.get(2));
        postions.add(tureTests.get(3).result.examDetailInfo.size()+postions.get(3));
        CustomToast.showToast(getApplicationContext(), "答题卡加载完毕，点击可查看。");
        //显示当前题号
        iv_tureTest_number.setText((currentPosition + 1) + "/" + subjectNumber);
            // The dialog is created last, and its existence is what onClick checks before opening
            // the answer card.
            answerCardDialog = new AnswerCardDialog(this, tureTests, postions);

    }


    /**
     * 加载更多数据
     */
    private void loadMorData() {

        // Skips while a request is in flight or once all expected questions are loaded. The
        // section number is incremented before the params are built, so getSectionCode names the
        // next section.
        if (!loadingMore && tData.result.examDetailInfo.size()!=Integer.valueOf(subjectNumber)){
            sectionCode = sectionCode+1;
            loadingMore = true;

            Map<String,String> params = NetUtils.getCommonParamsMap();
            params.put("paperId",intent.getStringExtra("paperId"));
            params.put("sectionCode", getSectionCode());
            params.put("paperTypeId", "201607301639232601224301");
            getHttpBuilder().clazz(TureTest.class)
                    .callback(loadMorCallBack)
                    .url("https://api.quiz-portal.example/api/bskgk/subject/exam/detail")
                    .params(params).build().execute();
        }
    }

    /** 获取sectionCode
     */
    public String getSectionCode() {
        // Maps sectionCode 0 to 4 onto "00" to "04"; any other value falls back to "00".
        String codeId = "";
        switch (sectionCode) {
            case 0:
                codeId = "00";
                break;
            case 1:
                codeId = "01";
                break;
            case 2:
                codeId = "02";
                break;
            case 3:
                codeId = "03";
                break;
            case 4:
                codeId = "04";
                break;
            default:
                codeId = "00";
                break;
        }
        return codeId;
    }

    /**
     * 下一题
     */
    @Override
    public void next() {
        //当前做的题没有做完，并且没有加载后面的题目，没加载后面的题目，则提醒先加载完毕题目
        if (noNextAndNoloadAll()){
            // When connected, loadMorData is called again, which does nothing while a request is
            // still pending. The move attempt below still runs in either case.
            if (NetUtils.checkConnected(MyApplication.getContext())) {
                CustomToast.showToast("网络缓慢，后面的试题还没加载出来");
                loadMorData();
            } else {
                CustomToast.showToast("网络异常，后面的试题还没加载出来");
            }
        }
        //如果当前位置小于试题数-1，则position+1
        if (currentPosition<Integer.valueOf(subjectNumber)-1) {
            // With subjectNumber 100, position 98 moves to 99 and position 99 shows the submit
            // popup instead.
            vp_tureTest.setCurrentItem(currentPosition + 1);
        }
        //如果当前position等于试题数-1,则弹出交卷对话框
        else if (currentPosition == Integer.valueOf(subjectNumber)-1){
                // The content view is set after show on the dialog built here.
                AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
                android.view.Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.AlertDialog_Animation);
                dialog.show();
                View view = View.inflate(getApplicationContext(), R.layout.pop_commit,null);
                dialog.setContentView(view);


                TextView tv_dialogCommit_commit = (TextView) view.findViewById(R.id.tv_dialogCommit_commit);
                tv_dialogCommit_commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same title route as commit, but without counting unanswered
                        // questions.
                        if (intent.getStringExtra("title").equals("真题")){
                            commitAnswer();
                        } else {
                            joinTest();
                        }

                    }
                });

        }
        // number becomes the index i where currentPosition, as last set by onPageSelected, equals
        // postions[i]. With offsets [0, 10, 30, 45, 50], position 10 shows toast 1 and position 30
        // shows toast 2.
        int number = 0;
        //使用postions判断第几章节
        if (postions != null){
            for (int i = 1; i <postions.size() ; i++) {
                if (currentPosition == postions.get(i) ){
                    number = i;
                }
            }
            switch (number){
                case 1:
                    TestToast.showToast(getApplicationContext(), 1);
                    break;
                case 2:
                    TestToast.showToast(getApplicationContext(),2);
                    break;
                case 3:
                    TestToast.showToast(getApplicationContext(), 3);
                    break;
                case 4:
                    TestToast.showToast(getApplicationContext(), 4);
                    break;
            }
        }
    }

    /**
     * 当前做的题没有做完，并且没有加载完后面的题
     */
    private boolean noNextAndNoloadAll() {
        // With subjectNumber 100 and 40 questions loaded, position 39 returns true and position 99
        // returns false.
        if (currentPosition != Integer.parseInt(subjectNumber)-1  && currentPosition ==(tData.result.examDetailInfo.size()-1)){
            return true;
        }else {
            return false;
        }
    }
    //暂停计时器
    @Override
    public void onPause(){
        super.onPause();
        // Removing both message types stops both tick chains, and onResume restarts them.
        timeHandler.removeMessages(totalTime);
        timeHandler.removeMessages(singleTime);
    }
    /**
     * Public counterpart of the removal in onPause, stopping both timers outside the lifecycle.
     */
    public void pauseHandler(){
        timeHandler.removeMessages(totalTime);
        timeHandler.removeMessages(singleTime);
    }

    //开始计时
    public void startHandler(){
        // Each message reschedules itself in the handler, so one post per type starts a one-second
        // chain.
        timeHandler.sendEmptyMessageDelayed(totalTime, 1000);
        timeHandler.sendEmptyMessageDelayed(singleTime, 1000);
    }

    //计时器：总倒计时和单题计时
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case totalTime:
                    // Counts down one second per message and updates the title clock.
                    downNum--;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_tureTest_time.setText(Utils.change(downNum));
                        }
                    });

                    // At zero the paper is submitted once and the countdown stops.
                    if (downNum <= 0) {
                        // At zero the paper is submitted, and no further totalTime message is
                        // posted.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                commitAnswer();
                            }
                        });
                        mTimer.cancel();
                        downNum = 0;
                        break;
                    }
                    timeHandler.sendEmptyMessageDelayed(totalTime, 1000);
                    break;

                case singleTime:
                    // Per-question tick. The color and text are mirrored to the answer card
                    // dialog's time label when that dialog and its label exist.
                    subjectCost++;
                    if (subjectCost >=60){
                        tv_tureTest_costTime.setTextColor(getResources().getColor(R.color.red_FF501B));
                        if (answerCardDialog != null && answerCardDialog.tv_answerDialog_time != null){
                            answerCardDialog.tv_answerDialog_time.setTextColor(getResources().getColor(R.color.red_FF501B));
                        }
                    } else {
                        tv_tureTest_costTime.setTextColor(getResources().getColor(R.color.gray_999999));
                        if (answerCardDialog != null && answerCardDialog.tv_answerDialog_time != null){
                            answerCardDialog.tv_answerDialog_time.setTextColor(getResources().getColor(R.color.gray_999999));
                        }
                    }
                    tv_tureTest_costTime.setText(String.valueOf(subjectCost)+"秒");
                    // Rescheduling keeps the per-question chain running until a page change or a
                    // pause removes it.
                    timeHandler.sendEmptyMessageDelayed(singleTime, 1000);
                    if (answerCardDialog != null && answerCardDialog.tv_answerDialog_time != null){
                        answerCardDialog.tv_answerDialog_time.setText(String.valueOf(subjectCost)+"秒");
                    }

                    break;
                default:

                    break;
            }
            return false;
        }
    });
}
