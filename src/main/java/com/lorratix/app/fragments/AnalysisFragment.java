/*
 * Shows the analysis of one question, looked up by subjectId. onCreateView reads the id from the
 * arguments, binds every widget in initView, then getSubjectInfo posts the id to the analysis
 * endpoint. Its success callback stores the first returned entry in analysisInfo and calls
 * loadSubjectData, which fills in the material, question type, stem and option texts, and then
 * loadAnalysisData, which shows the chosen and correct answers, colours options red or green, and
 * fills in the statistics. Options A to D share one index, 0 to 3, across abcd, the image arrays,
 * views and textViews. The post button stays disabled until loadAnalysisData ends, since its click
 * reads analysisInfo.
 */
package com.lorratix.app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.ReleaseActivity;
import com.lorratix.app.bean.SubjectInfo2;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.HtmlTextView;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lint's ValidFragment check is turned off because the class adds a constructor with an argument;
 * the public no-argument constructor is still there.
 */
@SuppressLint("ValidFragment")
public class AnalysisFragment extends Fragment {

    private View view;
    private String subjectId;
    private HtmlTextView tv_analysis_data;
    private TextView tv_analysis_type;
    private HtmlTextView tv_analysis_title;
    private Button btn_analysis_commit;

    private RelativeLayout rl_analysis_data;

    /**
     * Option icons in order A to D, at index 0 to 3, filled by initView and recoloured by
     * choiseRight and choiseError.
     */
    private ArrayList<ImageView> views = new ArrayList<>();
    /**
     * Option texts, indexed the same way as views.
     */
    private ArrayList<HtmlTextView> textViews = new ArrayList<>();

    private TextView tv_analysis_answerNumber;
    private TextView tv_analysis_answerPercent;
    private TextView tv_analysis_answerError;
    private HtmlTextView tv_analysis_answerContent;
    private TextView tv_analysis_class;
    private TextView tv_analysis_source;

    /**
     * First entry of the analysis response; null until the request succeeds, and read by both load
     * methods and by the post button's click.
     */
    private SubjectInfo2.SubjectInfo2Data.AnalysisInfo analysisInfo;

    private TextView tv_analysis_tureItem;
    private TextView tv_analysis_errorItem;
    private TextView tv_analysis_errorItemTips;

    private int[] blackItems = {R.mipmap.item_a_black, R.mipmap.item_b_black, R.mipmap.item_c_black, R.mipmap.item_d_black};
    /**
     * Entry i of greenItems and redItems is the icon for letter abcd[i], used for a correct and a
     * wrong option respectively.
     */
    private int[] greenItems = {R.mipmap.item_a_green, R.mipmap.item_b_green, R.mipmap.item_c_green, R.mipmap.item_d_green};
    private int[] redItems = {R.mipmap.item_a_red, R.mipmap.item_b_red, R.mipmap.item_c_red, R.mipmap.item_d_red};
    /**
     * Answer letters are matched against this array, and the matching position picks the view,
     * text and icon, e.g. "C" gives index 2.
     */
    private String[] abcd = {"A","B","C","D"};
    /**
     * Copies of the response's chosen and correct letter lists; correctIndexeList is only set when
     * the correct list is not empty.
     */
    private ArrayList<String> choseIndexList;
    private ArrayList<String> correctIndexeList;

    /**
     * Public no-argument constructor, which Android uses when it re-creates the fragment;
     * subjectId then comes only from the saved arguments.
     */
    public AnalysisFragment(){
    }

    public AnalysisFragment(String subjectId){
        this.subjectId = subjectId;
        // Also kept in the arguments, which a fragment that the system re-creates gets back.
        Bundle arguments = new Bundle();
        arguments.putString("subjectId", subjectId);
        setArguments(arguments);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_analysis,container,false);
        // Read back from the arguments rather than the field, so a re-created fragment still has
        // its id; this needs the arguments to have been set, as the one-argument constructor does.
        subjectId = getArguments().getString("subjectId");

        // Views must be bound first, because the request callback writes into them.
        initView();
        getSubjectInfo();
        return view;
    }

    private void initView() {
        tv_analysis_data = (HtmlTextView) view.findViewById(R.id.tv_analysis_data);
        tv_analysis_type =(TextView) view.findViewById(R.id.tv_analysis_type);
        tv_analysis_title= (HtmlTextView) view.findViewById(R.id.tv_analysis_title);
        rl_analysis_data =(RelativeLayout) view.findViewById(R.id.rl_analysis_data);
        //初始化图片Id
        views.clear();
        // Both lists are emptied first because onCreateView can run again for a new view; without
        // this the old views would keep indices 0 to 3 and the new ones would land at 4 to 7.
        textViews.clear();
        // Looks up ids by name with ViewUtils.getResource, e.g. i = 1 gives
        // "view_analysis_answer1" and "tv_analysis_answer1", stored at index 0 for option A.
        for (int i = 1; i <= 4; i++) {
            views.add((ImageView)view.findViewById(ViewUtils.getResource(getContext(),"view_analysis_answer"+String.valueOf(i))));

            textViews.add((HtmlTextView)view.findViewById(ViewUtils.getResource(getContext(),"tv_analysis_answer"+String.valueOf(i))));
        }
        tv_analysis_answerNumber =(TextView) view.findViewById(R.id.tv_analysis_answerNumber);
        tv_analysis_answerPercent =(TextView) view.findViewById(R.id.tv_analysis_answerPercent);
        tv_analysis_answerError =(TextView) view.findViewById(R.id.tv_analysis_answerError);
        tv_analysis_answerContent =(HtmlTextView) view.findViewById(R.id.tv_analysis_answerContent);
        tv_analysis_class =(TextView) view.findViewById(R.id.tv_analysis_class);
        tv_analysis_source =(TextView) view.findViewById(R.id.tv_analysis_source);
        btn_analysis_commit =(Button) view.findViewById(R.id.btn_analysis_commit);
        // Drawn above its siblings, and disabled until loadAnalysisData enables it, which happens
        // only once analysisInfo is set, so a click cannot reach a null analysisInfo.
        btn_analysis_commit.bringToFront();
        btn_analysis_commit.setEnabled(false);

        //!可以输入问题
        if(CacheUtils.getBoolean(getContext(),"Teacher_State",false)){
            // When the cached Teacher_State flag is true the button is hidden and gets no click
            // listener; the flag defaults to false.
            btn_analysis_commit.setVisibility(View.GONE);
        }else {
            btn_analysis_commit.setVisibility(View.VISIBLE);
            btn_analysis_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ReleaseActivity.class);
                    intent.putExtra("type","2");
                    intent.putExtra("subject",analysisInfo.subjectDes);  //POST的题目
                    intent.putExtra("subjectId", analysisInfo.subjectId);
                    startActivity(intent);
                }
            });
        }

        tv_analysis_tureItem =(TextView) view.findViewById(R.id.tv_analysis_tureItem);
        tv_analysis_errorItemTips =(TextView) view.findViewById(R.id.tv_analysis_errorItemTips);
        tv_analysis_errorItem =(TextView) view.findViewById(R.id.tv_analysis_errorItem);
    }

    /**
     * Sends the common parameters plus subjectId by POST, always fresh from the network, with the
     * callback run on the main thread.
     */
    private void getSubjectInfo() {
        Map<String, String> params = NetUtils.getCommonParamsMap();
        params.put("subjectId", subjectId);

        HttpHelper.newTaskBuilder(getContext())
                .url("http://api.example/api/bskgk/subject/analysis")
                .params(params)
                .clazz(SubjectInfo2.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<SubjectInfo2>() {
                    @Override
                    public void onSuccess(SubjectInfo2 subjectInfo2) {

                        // A null response, null result or empty list is ignored without a message,
                        // leaving the screen unfilled and the button disabled.
                        if (subjectInfo2!=null&&subjectInfo2.result!=null&&
                                subjectInfo2.result.subjectAnalysisInfo != null&&
                                subjectInfo2.result.subjectAnalysisInfo.size()>0) {
                            //题目信息
                            analysisInfo = subjectInfo2.result.subjectAnalysisInfo.get(0);
                            // The stem and options are filled before the answers, and both steps
                            // read the analysisInfo set just above.
                            loadSubjectData();
                            loadAnalysisData();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Error 100 triggers NetUtils.loginError; the server's message is shown as
                        // a toast for every failure, 100 included.
                        if (errorCode == 100) {   //!token失效
                            NetUtils.loginError(getActivity());
                        }
                        CustomToast.showToast(getContext(), msg);
                    }

                    // Network errors are dropped: no message is shown, and the button stays
                    // disabled.
                    @Override
                    public void onNetError() {

                    }

                }).build().execute();
    }


    /**
     * Fills the material, type label, stem and option texts from analysisInfo.
     */
    private void loadSubjectData() {
        if(!TextUtils.isEmpty(analysisInfo.materialDecript)){  //!材料题
            // Material of 10 characters or fewer counts as none and hides its block, e.g.
            // "<p></p>" has 7 characters and is hidden.
            if(analysisInfo.materialDecript.length()<=10){        //!判断是不是没有材料
                rl_analysis_data.setVisibility(View.GONE);
            }else if(analysisInfo.materialDecript!=null){
                tv_analysis_data.setHtml(analysisInfo.materialDecript);
            }
        }else {
            rl_analysis_data.setVisibility(View.GONE);
        }

        // Type "1" is labelled single choice, "2" multiple choice with any number of answers, and
        // any other value true or false; an empty type leaves the label as it is.
        if(!TextUtils.isEmpty(analysisInfo.subjectType)) {  //!区分是什么题目
            if(analysisInfo.subjectType.equals("1")){
                tv_analysis_type.setText("单选题");
            }else if(analysisInfo.subjectType.equals("2")){
                tv_analysis_type.setText("不定项选择");
            }else {
                tv_analysis_type.setText("判断题");
            }
        }

        if(!TextUtils.isEmpty(analysisInfo.subjectDes)) {  //!题目
            tv_analysis_title.setHtml(analysisInfo.subjectDes);
        }

        //!AB选项内容
        if(analysisInfo!=null&&analysisInfo.selections!=null&&analysisInfo.selections.size()>0){
            // Option i takes selections.get(i), so selection 0 shows as option A; the loop reads
            // one selection for each of the four text views.
            for (int i = 0; i <textViews.size(); i++) {
                textViews.get(i).setHtml(analysisInfo.selections.get(i).itemDecript);
            }
        }
    }

    /**
     * 答案
     */
    private void loadAnalysisData() {
        //!选择的答案不为空
        if(analysisInfo!=null&&analysisInfo.choseIndexList.size()>0){
            // A non-empty chosen list is shown through its toString, e.g. "[A, C]"; otherwise the
            // hint says no answer was chosen and the field is hidden. choseIndexList must not be
            // null here, and the correct list is shown the same way below.
            choseIndexList = analysisInfo.choseIndexList;
            tv_analysis_errorItemTips.setText("您的选择是：");
            tv_analysis_errorItem.setVisibility(View.VISIBLE);
            tv_analysis_errorItem.setText(analysisInfo.choseIndexList.toString());   //!选择的答案
        }else {
            tv_analysis_errorItemTips.setText("您并未选择答案");
            tv_analysis_errorItem.setVisibility(View.GONE);
        }
        if(analysisInfo.correctIndexeList.size()>0){     //!正确答案
            correctIndexeList = analysisInfo.correctIndexeList;
            tv_analysis_tureItem.setText(analysisInfo.correctIndexeList.toString());
        }

        //!题目类型
        if(analysisInfo!=null&&!TextUtils.isEmpty(analysisInfo.subjectType)&&analysisInfo.subjectType.equals("1")){

                // For single choice, type "1", only the first chosen letter and the first correct
                // letter are compared with each of A to D. Within one pass choiseError runs before
                // choiseRight, so if both letters are "B", index 1 turns red and then green.
                for (int i = 0; i <4 ; i++) {  //！判断题目的答案ABCD
                    //!选中的答案 错误：正确
                    if(analysisInfo.choseIndexList.size()>0){
                       if (choseIndexList.get(0).equals(abcd[i]))
                        choiseError(i);
                    }

                    if (correctIndexeList.get(0).equals(abcd[i]))
                        choiseRight(i);
                }
        }else {
                //！选的错误的答案
                if(analysisInfo!=null&&analysisInfo.choseIndexList!=null&&analysisInfo.choseIndexList.size()>0) {
                    // Every chosen letter is marked red first.
                    for (int i = 0; i < analysisInfo.choseIndexList.size(); i++) {    //!选择的答案
                        for (int j = 0; j < abcd.length; j++) {                       //！判断ABCD
                            //！答案
                            if(choseIndexList.get(i).equals(abcd[j])){
                                choiseError(j);
                            }
                        }
                    }
                }

                //！选的正的答案
                if(analysisInfo!=null&&analysisInfo.choseIndexList!=null&&analysisInfo.correctIndexeList.size()>0) {
                       // Every correct letter is then marked green, overwriting red where a chosen
                       // option was right, e.g. chosen [A, C] and correct [C, D] leaves A red and
                       // C and D green.
                       for (int i = 0; i < analysisInfo.correctIndexeList.size(); i++) {    //!正确的答案
                        for (int j = 0; j < abcd.length; j++) {                             //！判断ABCD
                            //！答案
                            if(correctIndexeList.get(i).equals(abcd[j])){
                                choiseRight(j);
                            }

                        }
                    }
                }
        }

        if(analysisInfo!=null){
            // The statistics are copied as sent: the number who answered, the percentage right,
            // the most confused option, the method, the exam point and the source. The button is
            // enabled last.
            tv_analysis_answerNumber.setText(String.valueOf(analysisInfo.totalNum));     //!学生做过此题的人数
            tv_analysis_answerPercent.setText(analysisInfo.rightAcc);                    //!做对的人所占的百分比
            tv_analysis_answerError.setText(analysisInfo.confoundIndex);                 //!最容易做错的答案

            tv_analysis_answerContent.setHtml(analysisInfo.analysis);                   //!解题方法

            tv_analysis_class.setText(analysisInfo.exaPoint);                            //!考点
            tv_analysis_source.setText(analysisInfo.source);                             //!题目来源
            btn_analysis_commit.setEnabled(true);
        }
    }

    //!正确答案的分析
    private void choiseRight(int position ) {
        // position 0 to 3 indexes both views and greenItems; the colour is read through the
        // application context.
        views.get(position).setImageResource(greenItems[position]);
        textViews.get(position).setTextColor(MyApplication.getContext().getResources().getColor(R.color.green_86C166));
    }

    //!错误答案的分析
    private void choiseError(int position ){
        // Same indexing as choiseRight, with the red icon and colour; when both run for one
        // option, the later call wins.
        views.get(position).setImageResource(redItems[position]);
        textViews.get(position).setTextColor(MyApplication.getContext().getResources().getColor(R.color.red_FF501B));
    }
}
