/*
 * Shows the about screen: the layout, the title set through ViewUtils, and a version label built
 * from the "版本 " prefix plus what Utils.getVersion returns for the application context.
 */
package com.lorratix.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.utils.Utils;
import com.lorratix.app.utils.ViewUtils;

/**
 * 个人中心----设置----关于我们
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ViewUtils.titleInit(this, "关于我们");// 设置标题
        TextView tv_about_version = (TextView) findViewById(R.id.tv_about_version);
        tv_about_version.setText("版本 " + Utils.getVersion(getApplicationContext()));
    }
}
