/*
 * Pause overlay for a test screen that freezes the host's timer while shown. The host comes from
 * one of the constructors; onCreateView calls its pauseHandler, and a tap on continue or a cancel
 * calls its startHandler, so each pause is paired with one restart. With the no-argument
 * constructor neither host is set and the dialog only shows.
 */
package com.lorratix.app.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lorratix.app.R;
import com.lorratix.app.activity.QuickTestActivity;
import com.lorratix.app.activity.TureTestActivity;

/**
 * Pause screen of a test. The host's timers stop while it shows and start again when the user
 * continues or cancels it.
 */
@SuppressLint("ValidFragment")
public class SubjectPauseDialog extends DialogFragment implements View.OnClickListener {

    private QuickTestActivity quickTestActivity;
    private TureTestActivity tureTestActivity;

    public SubjectPauseDialog() {
    }

    public SubjectPauseDialog(QuickTestActivity quickTestActivity) {
        this.quickTestActivity = quickTestActivity;
    }

    public SubjectPauseDialog(TureTestActivity tureTestActivity) {
        this.tureTestActivity = tureTestActivity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_subject_pause, null);
        view.findViewById(R.id.btn_subjectPause_continue).setOnClickListener(this);
        // A transparent window background lets the layout draw its own shape; the title feature is
        // requested here because it must be set before the dialog's content, which DialogFragment
        // adds after onCreateView returns.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (tureTestActivity != null) {
            tureTestActivity.pauseHandler();
        } else if (quickTestActivity != null) {
            quickTestActivity.pauseHandler();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_subjectPause_continue) {
            // dismiss does not fire onCancel, so this path restarts the timer once; back presses
            // and outside taps go through onCancel instead.
            dismiss();
            startHandler();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        startHandler();
    }

    private void startHandler() {
        if (tureTestActivity != null) {
            tureTestActivity.startHandler();
        } else if (quickTestActivity != null) {
            quickTestActivity.startHandler();
        }
    }
}
