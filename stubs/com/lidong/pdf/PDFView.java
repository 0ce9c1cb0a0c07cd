// Small working replacement for the lidong PDFView: downloads the PDF once into
// <first SDCardUtils path>download/pdf/<fileName>, opens it with android.graphics.pdf.PdfRenderer,
// reports the page count and shows the pages one under another, each fitted to the width (where no
// platform renderer is at hand, the pages are counted from the file and shown blank). Like the
// app's own requests, the download goes to the server that the api.base setting names (ApiBase).
package com.lidong.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidong.pdf.listener.DownloadFailedListener;
import com.lidong.pdf.listener.OnDrawListener;
import com.lidong.pdf.listener.OnLoadCompleteListener;
import com.lidong.pdf.listener.OnPageChangeListener;
import com.lidong.pdf.util.SDCardUtils;
import com.lorratix.baselib.http.ApiBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends FrameLayout {

    private final ListView list;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPageChangeListener pageChangeListener;
    private OnDrawListener drawListener;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int pageCount;
    private int currentPage = -1;
    private volatile boolean recycled;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        list.setBackgroundColor(Color.LTGRAY);
        list.setDividerHeight((int) (4 * context.getResources().getDisplayMetrics().density));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                if (pageCount > 0 && totalCount > 0 && first != currentPage) {
                    currentPage = first;
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageChanged(first + 1, totalCount);
                    }
                }
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void fileFromLocalStorage(OnPageChangeListener onPageChangeListener,
                                     final OnLoadCompleteListener onLoadCompleteListener,
                                     OnDrawListener onDrawListener,
                                     final DownloadFailedListener downloadFailedListener,
                                     Context context, final String fileUrl, String fileName) {
        this.pageChangeListener = onPageChangeListener;
        this.drawListener = onDrawListener;
        final File file = new File(SDCardUtils.getPaths(context).get(0) + "download/pdf", fileName);
        new Thread() {
            @Override
            public void run() {
                boolean ok;
                try {
                    if (!file.exists()) {
                        download(fileUrl, file);
                    }
                    ok = true;
                } catch (IOException e) {
                    ok = false;
                }
                final boolean downloaded = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recycled) {
                            return;
                        }
                        if (downloaded && open(file)) {
                            if (onLoadCompleteListener != null) {
                                onLoadCompleteListener.loadComplete(pageCount);
                            }
                        } else if (downloadFailedListener != null) {
                            downloadFailedListener.onDownloadFailed();
                        }
                    }
                });
            }
        }.start();
    }

    private static void download(String fileUrl, File file) throws IOException {
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File part = new File(dir, file.getName() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(ApiBase.rewrite(fileUrl)).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (!part.renameTo(file)) {
            throw new IOException("Cannot rename " + part);
        }
    }

    /**
     * Pages come from the platform PdfRenderer, and each is drawn as a fixed bitmap in a ListView,
     * so there is no zoom as there is in the library's view, which draws pages with its own
     * engine.
     */
    private boolean open(File file) {
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (IOException | RuntimeException | LinkageError e) {
            // No platform renderer here (or it refused the file): the pages are counted from the
            // file's page objects and shown blank.
            close();
            pageCount = countPages(file);
        }
        if (pageCount <= 0) {
            // A broken file would fail again next time, so it is removed.
            file.delete();
            return false;
        }
        list.setAdapter(new PageAdapter());
        return true;
    }

    private static int countPages(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF")) {
                return 0;
            }
            int pages = 0;
            // Unlike the library, which parses the document, this fallback only scans the raw
            // bytes. The lookahead skips "/Type /Pages" tree nodes, so three page objects plus one
            // pages node count as 3. Page objects kept in compressed object streams are not
            // visible to this scan, so such a file counts 0 and is deleted by open.
            for (Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text); m.find(); ) {
                pages++;
            }
            return pages;
        } catch (IOException e) {
            return 0;
        }
    }

    public void recycle() {
        recycled = true;
        close();
    }

    private void close() {
        list.setAdapter(null);
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException | RuntimeException ignored) {
            }
            descriptor = null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawListener != null && pageCount > 0) {
            drawListener.onLayerDrawn(canvas, getWidth(), getHeight(), currentPage + 1);
        }
    }

    private class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = convertView instanceof ImageView
                    ? (ImageView) convertView : new ImageView(parent.getContext());
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            PdfRenderer.Page page = renderer == null ? null : renderer.openPage(position);
            // Without a renderer, each page is a blank white bitmap whose height is 4/3 of its
            // width, for example 600 x 800 when the list has no width yet, where the library would
            // show the page's content.
            int width = parent.getWidth() > 0 ? parent.getWidth() : page != null ? page.getWidth() : 600;
            int height = Math.max(1, page != null ? width * page.getHeight() / page.getWidth() : width * 4 / 3);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            if (page != null) {
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
            }
            image.setImageBitmap(bitmap);
            return image;
        }
    }
}
