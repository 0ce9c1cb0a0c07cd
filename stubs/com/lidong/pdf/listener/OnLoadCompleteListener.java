// Small working replacement for the lidong PDFView's OnLoadCompleteListener: the document opened.
package com.lidong.pdf.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
