/*
 * Declares one no-argument callback that implementers receive once adding tasks finishes.
 */
package com.lorratix.app.download.utils.downloadnew.downloadInterface;

public interface AddTaskListCallBack {
    void onAddFinish();
}
