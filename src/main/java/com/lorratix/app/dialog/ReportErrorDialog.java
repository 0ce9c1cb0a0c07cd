/*
 * Shows an error-report form inside a transparent, untitled dialog and handles its input locally.
 * The radio group stores the chosen category as a string code in errorType. The commit button
 * checks that the trimmed text has at least five characters: shorter text gets a toast, and longer
 * text posts a confirmation alert. The close area dismisses the dialog. initView must run after
 * the layout is inflated, because it looks up every widget from view.
 */
package com.lorratix.app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.views.CustomToast;

/**
 * Suppressed because the class has a constructor with arguments besides the no-argument one the
 * framework uses to recreate fragments.
 */
@SuppressLint("ValidFragment")
@SuppressWarnings("FieldCanBeLocal")
public class ReportErrorDialog extends DialogFragment {

    private View view;
    private EditText et_reportError_content;
    /**
     * Starts at "0" to match the first option, so a report where the user never touches the group
     * still carries a code.
     */
    private String errorType = "0";
    private String subjectId;

    /**
     * subjectId is only set through this constructor, so a fragment the framework recreates
     * through the no-argument constructor has it null.
     */
    public ReportErrorDialog(String subjectId) {
        this.subjectId = subjectId;
    }

    public ReportErrorDialog() {
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout parameters are not applied
        // against a container.
        view = inflater.inflate(R.layout.dialog_report_error, null);
        initView();
        //消除背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature only works before the window content is set, which DialogFragment does
        // after onCreateView returns, so this must stay here.
        getDialog().getWindow().requestFeature(DialogFragment.STYLE_NO_TITLE);
        return view;
    }

    private void initView() {
        RelativeLayout rl_reportError_close = (RelativeLayout) view.findViewById(R.id.rl_reportError_close);
        rl_reportError_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        RadioGroup rg_reportError_type = (RadioGroup) view.findViewById(R.id.rg_reportError_type);
        rg_reportError_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // There is no default branch, so an id other than the four listed leaves errorType
                // at its previous value.
                switch (i) {
                    case R.id.rg_reportError_type1:
                        errorType = "0";
                        break;
                    case R.id.rg_reportError_type2:
                        errorType = "1";
                        break;
                    case R.id.rg_reportError_type3:
                        errorType = "2";
                        break;
                    case R.id.rg_reportError_type4:
                        errorType = "3";
                        break;
                }
            }
        });
        et_reportError_content = (EditText) view.findViewById(R.id.et_reportError_content);
        TextView tv_reportError_commit = (TextView) view.findViewById(R.id.tv_reportError_commit);
        tv_reportError_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming keeps padding from counting toward the minimum, so "  abc  " trims to 3
                // characters and gets the toast.
                if (et_reportError_content.getText().toString().trim().length() < 5) {
                    CustomToast.showToast(getContext(), "请输入不少于5个字的内容！");
                } else {
                    // The Handler is created on the UI thread during the click, so the alert is
                    // shown after the current click handling finishes.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("纠错已反馈！")
                                    .setMessage("亲爱的小蜜蜂，您反馈的问题已收到！\n感谢您的支持～")
                                    .setPositiveButton("不客气", null)
                                    .create().show();
                        }
                    });
                }
            }
        });
    }
}
