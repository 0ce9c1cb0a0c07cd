/*
 * Settings screen for the personal center: each row is wired to its action when the activity is
 * created. Account switching and password reset both open ResetDialog, with mode 1 or mode 2.
 * Clearing the cache and logging out each ask for confirmation first, and act only in the dialog's
 * positive-button callback. The non-Wi-Fi play switch reads and writes the boolean under
 * "4G_State", which is stored as the inverse of the switch position. After clearing, the cache
 * size label is refreshed; after logout, the stored user data is wiped and the login screen is
 * started.
 */
package com.lorratix.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.lorratix.app.R;
import com.lorratix.app.dialog.ResetDialog;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.FileCacheUtils;
import com.lorratix.app.utils.HomeLoadUtils;
import com.lorratix.app.utils.Utils;

/**
 * 个人中心----设置
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as a field, unlike the other views, because the cache confirmation callback in onClick
     * rewrites it after clearing.
     */
    private TextView tv_setting_cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Any exception thrown while wiring the views is printed and swallowed, so the screen
        // still shows. Views that come after the failing step are left without listeners or text.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    private void initView() throws Exception {
        // 返回
        RelativeLayout rl_setting_back = (RelativeLayout) this.findViewById(R.id.rl_setting_back);
        rl_setting_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        // 关于官网
        RelativeLayout rl_setting_about = (RelativeLayout) this.findViewById(R.id.rl_setting_about);
        rl_setting_about.setOnClickListener(this);
        // 账户切换
        RelativeLayout rl_setting_changeAccount = (RelativeLayout) this.findViewById(R.id.rl_setting_changeAccount);
        rl_setting_changeAccount.setOnClickListener(this);
        //  重置密码
        RelativeLayout rl_setting_changePwd = (RelativeLayout) this.findViewById(R.id.rl_setting_changePwd);
        rl_setting_changePwd.setOnClickListener(this);
        // 退出登录
        TextView tv_setting_loginOut = (TextView) this.findViewById(R.id.tv_setting_loginOut);
        tv_setting_loginOut.setOnClickListener(this);
        // 非Wi-Fi网络播放
        final SwitchView sv_setting_playState = (SwitchView) this.findViewById(R.id.sv_setting_playState);
        //从缓存中获取当前状态，设置到View中。
        if(CacheUtils.getBoolean(getApplicationContext(), "4G_State", false)){
            // The stored flag is the inverse of the switch. A stored true shows the switch closed;
            // false, or no stored value (read as the default false), shows it open.
            sv_setting_playState.setOpened(false);
        }else{
            sv_setting_playState.setOpened(true);
        }
        sv_setting_playState.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView v) {
                // Turning the switch on stores false and turning it off stores true, keeping the
                // inverse mapping that is read above. setOpened then makes the view match the new
                // state.
                CacheUtils.putBoolean(getApplicationContext(), "4G_State", false);
                sv_setting_playState.setOpened(true);
            }

            @Override
            public void toggleToOff(SwitchView v) {
                CacheUtils.putBoolean(getApplicationContext(), "4G_State", true);
                sv_setting_playState.setOpened(false);
            }
        });
        // 清除缓存
        RelativeLayout rl_setting_cache = (RelativeLayout) this.findViewById(R.id.rl_setting_cache);
        rl_setting_cache.setOnClickListener(this);
        tv_setting_cache = (TextView) this.findViewById(R.id.tv_setting_cache);
        // getTotalCacheSize may throw, which is why initView declares throws Exception. The label
        // shows whatever string it returns.
        tv_setting_cache.setText(FileCacheUtils.getTotalCacheSize(getApplicationContext()));

        // 当前版本名称
        TextView tv_settint_version = (TextView) this.findViewById(R.id.tv_settint_version);
        tv_settint_version.setText(Utils.getVersion(getApplicationContext()));
    }


    @Override
    public void onClick(View v) {
        // Each case is a view that initView registered with this listener. The back row has its
        // own anonymous listener and never reaches this switch.
        switch (v.getId()) {
            case R.id.rl_setting_about: {
                Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rl_setting_changeAccount: {
                // The same dialog class serves both rows: mode 1 is passed for account switching
                // and mode 2 for password reset, and both are shown with a null tag.
                ResetDialog changeAccountDialog = new ResetDialog(1);
                changeAccountDialog.show(getSupportFragmentManager(), null);
            }
            break;
            case R.id.rl_setting_changePwd: {
                ResetDialog changePwdDialog = new ResetDialog(2);
                changePwdDialog.show(getSupportFragmentManager(), null);
            }
            break;
            case R.id.rl_setting_cache:
                // Nothing is deleted until the user taps the positive button. The negative button
                // has a null listener, so it only dismisses the dialog.
                AlertDialog cacheDialog = new AlertDialog.Builder(SettingActivity.this).setTitle("提示").setMessage("确认清除缓存吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //清除缓存
                                FileCacheUtils.clearAllCache(getApplicationContext());
                                try {
                                    // Re-reading the size after clearing makes the label show what
                                    // remains. If this read fails, the error is printed and the
                                    // old text stays.
                                    tv_setting_cache.setText(FileCacheUtils.getTotalCacheSize(getApplicationContext()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton("取消", null).create();
                cacheDialog.show();
                break;
            case R.id.tv_setting_loginOut:{
                //清空用户信息以及首页缓存。
                AlertDialog loginOutDialog = new AlertDialog.Builder(SettingActivity.this).setTitle("提示").setMessage("确认退出登录吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // 清空用户信息
                                CacheUtils.putString(getApplicationContext(), "User_Name", null);
                                CacheUtils.putString(getApplicationContext(), "C", null);
                                CacheUtils.putString(getApplicationContext(), "User_Id", null);
                                CacheUtils.putString(getApplicationContext(), "Token", null);
                                CacheUtils.putString(getApplicationContext(), "Nick_Name", null);
                                CacheUtils.putString(getApplicationContext(), "Head_Img", null);
                                CacheUtils.putBoolean(getApplicationContext(), "Login_State", false);
                                CacheUtils.putBoolean(getApplicationContext(), "Teacher_State", false);
                                // Also nulls the string cached under MY_LESSON_CACHE, together
                                // with the user fields.
                                CacheUtils.putString(getApplicationContext(), "MY_LESSON_CACHE", null);
                                // 清空首页缓存
                                HomeLoadUtils.clean();
                                // 跳转到登录页面
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                // 销毁MainActivity
                                MainActivity.mainActivity.finish();
                                // The login screen is started before MainActivity (through its
                                // static reference) and this activity are finished, which leaves
                                // LoginActivity as the visible screen.
                                SettingActivity.this.finish();
                            }
                        }).setNegativeButton("取消", null).create();
                loginOutDialog.show();
            }
            break;
            default:
                break;
        }
    }

}
