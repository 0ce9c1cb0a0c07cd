// Small working replacement for the lidong PDFView's OnDrawListener: lets the caller draw over
// the view after the pages.
package com.lidong.pdf.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
