// Small working replacement for the lidong PDFView's DownloadFailedListener: the PDF could not be
// downloaded or opened.
package com.lidong.pdf.listener;

public interface DownloadFailedListener {
    void onDownloadFailed();
}
