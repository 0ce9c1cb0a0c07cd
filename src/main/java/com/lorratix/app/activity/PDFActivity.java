/*
 * Shows the PDF named by the fileUrl intent extra and lets the user share it once loading has
 * ended. onCreate opens a progress dialog, then initView hands the URL and a derived local name to
 * PDFView, with this activity as context and as every listener. Either loadComplete or
 * onDownloadFailed sets isLoadFinish and closes the dialog. After that, a tap on the share area
 * runs sharePdf, which offers the local file or the URL in a PDFSharePopwindow.
 */
package com.lorratix.app.activity;

import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.lidong.pdf.PDFView;
import com.lidong.pdf.listener.DownloadFailedListener;
import com.lidong.pdf.listener.OnDrawListener;
import com.lidong.pdf.listener.OnLoadCompleteListener;
import com.lidong.pdf.listener.OnPageChangeListener;
import com.lidong.pdf.util.SDCardUtils;
import com.lorratix.app.R;
import com.lorratix.app.utils.Utils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.window.PDFSharePopwindow;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class PDFActivity extends AppCompatActivity implements OnPageChangeListener,
        OnLoadCompleteListener, OnDrawListener, DownloadFailedListener, View.OnClickListener {

    private PDFView pdfView;

    private ProgressDialog progressDialog;

    private String fileUrl;

    private String fileName;

    private String pdfName;

    private RelativeLayout rl_pdf_share;

    /**
     * Set by either the load callback or the failure callback. Until then sharePdf returns without
     * doing anything, so a tap while loading is ignored.
     */
    private AtomicBoolean isLoadFinish = new AtomicBoolean(false);

    /**
     * Folder in which sharePdf looks for fileName; built from the first path SDCardUtils returns
     * for the application context.
     */
    private String SDPath = SDCardUtils.getPaths(MyApplication.getContext()).get(0) + "download/pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载请稍候");
        progressDialog.show();
        initView();
    }

    private void initView(){
        if(getIntent().getStringExtra("title")!=null){
            ViewUtils.titleInit(this,getIntent().getStringExtra("title"));
        }
        pdfView =(PDFView) findViewById(R.id.pdfView);
        // Without a fileUrl extra nothing is loaded and the share area gets no click listener.
        if(getIntent().getStringExtra("fileUrl")!=null){
            pdfName=getIntent().getStringExtra("pdfName");
            fileUrl=getIntent().getStringExtra("fileUrl");
            // The local copy is named after the MD5 text of the URL, so sharePdf can rebuild its
            // path from SDPath and fileName alone.
            fileName= Utils.getMD5(fileUrl)+".pdf";
            // The outcome arrives later, through loadComplete on success or onDownloadFailed on
            // failure.
            pdfView.fileFromLocalStorage(this,this,this,this, PDFActivity.this,fileUrl,fileName);

            rl_pdf_share = (RelativeLayout) findViewById(R.id.rl_pdf_share);
            rl_pdf_share.setOnClickListener(this);

        }
    }


    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    @Override
    public void loadComplete(int nbPages) {
        isLoadFinish.set(true);
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }

    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    protected void onDestroy() {
        // Closing a dialog that is still showing keeps it from outliving the activity's window.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onDestroy();
        pdfView.recycle();
    }

    @Override
    public void onDownloadFailed() {
        // A failure also counts as finished, so sharing is still allowed. sharePdf then chooses
        // the file or the URL by what exists under SDPath.
        isLoadFinish.set(true);
        CustomToast.showToast("下载讲义失败了！");
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_pdf_share:
                sharePdf(v);
                break;
        }
    }

    private void sharePdf(View v) {
        if(!TextUtils.isEmpty(fileName)){
            if(isLoadFinish.get()){
                File file = new File(SDPath,fileName);
                if(file.exists()){
                    // Files up to 10 * 1024 * 1024 = 10,485,760 bytes are shared as the local
                    // file. A 12 MB copy, or no copy at all, shares fileUrl instead.
                    if(file.length()<=10*1024*1024){//10M
                        showShareView(file, v);
                    }else{
                        showShareView(fileUrl, v);
                    }
                }else{
                    showShareView(fileUrl, v);
                }
            }
        }
    }

    private void showShareView(String fileUrl,View v){
        // Falls back to the hashed file name when no pdfName extra was given.
        String name = TextUtils.isEmpty(pdfName)?fileName:pdfName;
        PDFSharePopwindow pdfSharePopwindow = new PDFSharePopwindow(this);
        // The path slot is left empty and the URL is filled; the File overload below does the
        // reverse.
        pdfSharePopwindow.setShareContent(name,"",fileUrl);
        pdfSharePopwindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
    }

    private void showShareView(File file,View v){
        String name = TextUtils.isEmpty(pdfName)?fileName:pdfName;
        PDFSharePopwindow pdfSharePopwindow = new PDFSharePopwindow(this);
        pdfSharePopwindow.setShareContent(name,file.getAbsolutePath(),"");
        pdfSharePopwindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
    }
}
