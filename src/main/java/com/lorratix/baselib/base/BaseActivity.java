package com.lorratix.baselib.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the library's screens.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
