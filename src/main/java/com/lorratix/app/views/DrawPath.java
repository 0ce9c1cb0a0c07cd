package com.lorratix.app.views;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke of the scratch pad (DrawPopwindow): the path and the paint it was drawn with.
 */
public class DrawPath {
    public Path path;
    public Paint paint;

    public DrawPath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }
}
