/*
 * Hosts the signed-in home screen: five tab buttons choose which of five fragments fills
 * fl_main_content. showTab builds one transaction that hides the current fragment, then either
 * adds the chosen one on first use (made by createTab and tagged "tab" plus its index) or shows it
 * again, and moves the selected state between the buttons. current and fragments together record
 * what is on screen, and current is -1 until the first tab is shown. The static mainActivity is
 * set in onCreate only when signed in, and it is cleared in onDestroy.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lorratix.app.R;
import com.lorratix.app.fragments.AnswerTabFragment;
import com.lorratix.app.fragments.CommonTabFragment;
import com.lorratix.app.fragments.DiscoveryFragment;
import com.lorratix.app.fragments.MineFragment;
import com.lorratix.app.utils.CacheUtils;

/**
 * The launcher: five bottom tabs, Study, Exam, Q&A, Discover and Me. Each tab's fragment is
 * created the first time it is chosen and then only shown or hidden. With nobody signed in
 * (Login_State) it opens LoginActivity and closes, as logout does. SettingActivity and
 * NetUtils.loginError finish this screen through mainActivity on logout.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static MainActivity mainActivity;

    private static final int[] TAB_IDS = {R.id.tv_main_study, R.id.tv_main_exam, R.id.tv_main_answer,
            R.id.tv_main_discovery, R.id.tv_main_mine};
    private Fragment[] fragments = new Fragment[TAB_IDS.length];
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the Login_State flag, the login screen opens instead and this one finishes
        // before any layout or field is set.
        if (!CacheUtils.getBoolean(this, "Login_State", false)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        mainActivity = this;
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // Fragments restored from a saved state under the tab tags are removed in one transaction.
        // fragments[] starts empty, so without this showTab would add a second copy on top of the
        // old one.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment old = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (old != null) {
                restored.remove(old);
            }
        }
        // commitNow runs the removals before showTab(0) queues its own add.
        restored.commitNow();
        showTab(0);
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == view.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Tapping the tab already shown does nothing, so no empty transaction is committed.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            findViewById(TAB_IDS[current]).setSelected(false);
        }
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            transaction.add(R.id.fl_main_content, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        findViewById(TAB_IDS[index]).setSelected(true);
        current = index;
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new CommonTabFragment(1);
            case 1:
                return new CommonTabFragment(2);
            case 2:
                return new AnswerTabFragment();
            case 3:
                return new DiscoveryFragment();
            default:
                return new MineFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static is cleared only if it still points at this instance, so a newer MainActivity
        // that was created first keeps its reference.
        if (mainActivity == this) {
            mainActivity = null;
        }
    }
}
