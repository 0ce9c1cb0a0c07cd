// Small working replacement for the lidong PDFView's OnPageChangeListener: the page shown changed
// (page counts from 1).
package com.lidong.pdf.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
