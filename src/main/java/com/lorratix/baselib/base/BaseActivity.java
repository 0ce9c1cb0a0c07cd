package com.lorratix.baselib.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the library's screens.
 */
public class BaseActivity extends AppCompatActivity {
}
