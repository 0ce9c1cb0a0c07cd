/*
 * Adds the fragment over the container's current content with the given four animations, and puts
 * it on the back stack so that Back removes it.
 */
package com.lorratix.app.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment 叠加显示（带动画，加入返回栈，返回键弹出）
 */
public class MyFragmentManager {

    public static void showAddFragmentByAnim(FragmentTransaction transaction, int enter, int exit, int popEnter, int popExit,
                                             Fragment fragment, int containerId) {
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        transaction.add(containerId, fragment);
        transaction.addToBackStack(null);
        // This commit still goes through after the host's state has been saved, but the
        // transaction can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
