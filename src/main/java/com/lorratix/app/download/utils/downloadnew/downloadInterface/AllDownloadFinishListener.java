/*
 * Declares one callback that reports, as a boolean, whether all downloads have finished.
 */
package com.lorratix.app.download.utils.downloadnew.downloadInterface;

public interface AllDownloadFinishListener {
    void isAllDownloadFinish(boolean isFinish);
}
