/*
 * Lets the user pick one of six lesson entries and returns to MainActivity with the chosen one.
 * onCreate inflates the layout and calls initView, which installs the toolbar as the action bar
 * and registers the activity itself as the click listener of all six TextViews. A click in onClick
 * stores the "Add_State" flag through CacheUtils and puts a fixed typeId string for the clicked
 * view into an Intent for MainActivity. It then starts MainActivity and finishes this screen, so
 * this screen does not stay on the back stack. The toolbar's home item simply finishes the
 * activity.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.utils.CacheUtils;

/**
 * 新增课程界面
 */

public class AddLessonActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_addLesson_lesson1;
    private TextView tv_addLesson_lesson2;
    private TextView tv_addLesson_lesson3;
    private TextView tv_addLesson_lesson4;
    private TextView tv_addLesson_lesson5;
    private TextView tv_addLesson_lesson6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addlesson);

        // Makes the status bar translucent, so the window content, toolbar included, is drawn
        // underneath it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        initView();
    }

    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tl_addLesson);
        assert mToolbar != null;
        // The toolbar becomes the action bar here, so its item selections, home included, arrive
        // in onOptionsItemSelected.
        setSupportActionBar(mToolbar);

        tv_addLesson_lesson1 = (TextView) findViewById(R.id.tv_addLesson_lesson1);
        tv_addLesson_lesson2 = (TextView) findViewById(R.id.tv_addLesson_lesson2);
        tv_addLesson_lesson3 = (TextView) findViewById(R.id.tv_addLesson_lesson3);
        tv_addLesson_lesson4 = (TextView) findViewById(R.id.tv_addLesson_lesson4);
        tv_addLesson_lesson5 = (TextView) findViewById(R.id.tv_addLesson_lesson5);
        tv_addLesson_lesson6 = (TextView) findViewById(R.id.tv_addLesson_lesson6);

        // One shared listener for all six views; onClick tells them apart only by view id.
        tv_addLesson_lesson1.setOnClickListener(this);
        tv_addLesson_lesson2.setOnClickListener(this);
        tv_addLesson_lesson3.setOnClickListener(this);
        tv_addLesson_lesson4.setOnClickListener(this);
        tv_addLesson_lesson5.setOnClickListener(this);
        tv_addLesson_lesson6.setOnClickListener(this);
    }


    /**
     * The home item finishes the screen and reports the event as handled; every other item falls
     * through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Set before the switch, so the stored flag is true on every click handled here, whichever
        // view was tapped.
        CacheUtils.putBoolean(getApplicationContext(), "Add_State", true);

        // Each case differs only in the typeId string sent as an extra; for example, lesson1 sends
        // "2" and lesson5 sends "1", so view order and typeId values do not follow each other.
        switch (v.getId()) {
            case R.id.tv_addLesson_lesson1:
                intent.putExtra("typeId", "2");
                startActivity(intent);
                finish();
                break;
            case R.id.tv_addLesson_lesson2:
                intent.putExtra("typeId", "8");
                startActivity(intent);
                finish();
                break;
            case R.id.tv_addLesson_lesson3:
                intent.putExtra("typeId", "5");
                startActivity(intent);
                finish();
                break;
            case R.id.tv_addLesson_lesson4:
                intent.putExtra("typeId", "7");
                startActivity(intent);
                finish();
                break;
            case R.id.tv_addLesson_lesson5:
                intent.putExtra("typeId", "1");
                startActivity(intent);
                finish();
                break;
            case R.id.tv_addLesson_lesson6:
                intent.putExtra("typeId", "6");
                startActivity(intent);
                finish();
                break;
        }
    }
}
