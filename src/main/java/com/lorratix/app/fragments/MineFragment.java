/*
 * Builds the user's profile screen: a header with avatar and nickname, plus rows that each open
 * another activity. Every row registers this fragment as its click listener, and onClick
 * dispatches on the view id, attaching extras only for the user-info and subject-list screens. The
 * header's avatar and nickname are read from CacheUtils in onResume rather than once at creation,
 * so cached values that change while another screen is on top show when the user returns.
 */
package com.lorratix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratix.app.R;
import com.lorratix.app.activity.CommitActivity;
import com.lorratix.app.activity.MyCourseActivity;
import com.lorratix.app.activity.MyHandoutsActivity;
import com.lorratix.app.activity.MyLessonActivity;
import com.lorratix.app.activity.MyOrderActivity;
import com.lorratix.app.activity.NotifyActivity;
import com.lorratix.app.activity.RecentWatchActivity;
import com.lorratix.app.activity.SettingActivity;
import com.lorratix.app.activity.SubjectListActivity;
import com.lorratix.app.activity.UserInfoActivity;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CircleTransform;

public class MineFragment extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * Kept as fields because onResume fills them each time the fragment resumes.
     */
    private ImageView iv_mine_headImg;
    private TextView tv_mine_userName;
    private RelativeLayout rl_mine_userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView();
        return view;
    }

    private void initView() {
        // Row references are needed only to attach the listener; every click is dispatched by view
        // id in onClick.
        RelativeLayout rl_mine_notify = (RelativeLayout) view.findViewById(R.id.rl_mine_notify);
        rl_mine_notify.setOnClickListener(this);
        RelativeLayout rl_mine_service = (RelativeLayout) view.findViewById(R.id.rl_mine_service);
        rl_mine_service.setOnClickListener(this);
        RelativeLayout rl_mine_setting = (RelativeLayout) view.findViewById(R.id.rl_mine_setting);
        rl_mine_setting.setOnClickListener(this);

        // The header row below is clickable as a whole, while these two views are only filled in
        // onResume.
        iv_mine_headImg = (ImageView) view.findViewById(R.id.iv_mine_headImg);
        tv_mine_userName = (TextView) view.findViewById(R.id.tv_mine_userName);
        rl_mine_userInfo = (RelativeLayout) view.findViewById(R.id.rl_mine_userInfo);
        rl_mine_userInfo.setOnClickListener(this);

        LinearLayout ll_mine_myLesson = (LinearLayout) view.findViewById(R.id.ll_mine_myLesson);
        ll_mine_myLesson.setOnClickListener(this);
        LinearLayout ll_mine_myDownload = (LinearLayout) view.findViewById(R.id.ll_mine_myDownload);
        ll_mine_myDownload.setOnClickListener(this);
        LinearLayout ll_mine_recentWatch = (LinearLayout) view.findViewById(R.id.ll_mine_recentWatch);
        ll_mine_recentWatch.setOnClickListener(this);
        LinearLayout ll_mine_myNote = (LinearLayout) view.findViewById(R.id.ll_mine_myNote);
        ll_mine_myNote.setOnClickListener(this);
        LinearLayout ll_mine_myCollection = (LinearLayout) view.findViewById(R.id.ll_mine_myCollection);
        ll_mine_myCollection.setOnClickListener(this);
        LinearLayout ll_mine_errorNote = (LinearLayout) view.findViewById(R.id.ll_mine_errorNote);
        ll_mine_errorNote.setOnClickListener(this);
        LinearLayout ll_mine_myOrder = (LinearLayout) view.findViewById(R.id.ll_mine_myOrder);
        ll_mine_myOrder.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_mine_notify:
                startActivity(new Intent(getContext(), NotifyActivity.class));
                break;
            case R.id.rl_mine_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            // The user-info screen gets the cached avatar and nickname as extras instead of
            // reading them again.
            case R.id.rl_mine_userInfo:
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                // The empty-string default makes the length check work when no avatar is cached,
                // so headImgUrl is only attached for a non-empty value.
                if (CacheUtils.getString(getContext(), "Head_Img", "").length() >= 1) {
                    intent.putExtra("headImgUrl", CacheUtils.getString(getContext(), "Head_Img", null));
                }
                // Nickname is always attached; with the null default it is null when none is
                // cached.
                intent.putExtra("nickName", CacheUtils.getString(getContext(), "Nick_Name", null));
                startActivity(intent);
                break;
            // The lesson row opens MyCourseActivity and the download row below opens
            // MyLessonActivity.
            case R.id.ll_mine_myLesson:
                startActivity(new Intent(getContext(), MyCourseActivity.class));
                break;
            case R.id.ll_mine_recentWatch:
                startActivity(new Intent(getContext(), RecentWatchActivity.class));
                break;
            case R.id.ll_mine_myDownload:
                startActivity(new Intent(getContext(), MyLessonActivity.class));
                break;
            case R.id.ll_mine_myNote:
                startActivity(new Intent(getContext(), MyHandoutsActivity.class));
                break;
            // Error notes and collections share SubjectListActivity; only the title extra, read
            // from string resources, tells the two lists apart.
            case R.id.ll_mine_errorNote:
                Intent errorNoteIntent = new Intent(getContext(), SubjectListActivity.class);
                errorNoteIntent.putExtra("title", getResources().getString(R.string.error_note));
                startActivity(errorNoteIntent);
                break;
            case R.id.ll_mine_myCollection:
                Intent myCollectionIntent = new Intent(getContext(), SubjectListActivity.class);
                myCollectionIntent.putExtra("title", getResources().getString(R.string.subject_collection));
                startActivity(myCollectionIntent);
                break;
            case R.id.ll_mine_myOrder:
                startActivity(new Intent(getContext(), MyOrderActivity.class));
                break;
            case R.id.rl_mine_service:
                startActivity(new Intent(getContext(), CommitActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This threshold is 5 while onClick checks 1, so a cached value of 3 characters is passed
        // to the user-info screen but the default icon is shown here.
        if (CacheUtils.getString(getContext(), "Head_Img", "").length() >= 5) {
            // CircleTransform is applied to both the loaded URL and the fallback icon so the
            // header always shows a round avatar.
            Glide.with(getContext())
                    .load(CacheUtils.getString(getContext(), "Head_Img", ""))
                    .transform(new CircleTransform(getContext()))
                    .into(iv_mine_headImg);
        } else {
            Glide.with(getContext())
                    .load(R.mipmap.icon_head)
                    .transform(new CircleTransform(getContext()))
                    .into(iv_mine_headImg);
        }
        // The empty-string default leaves the name blank when no nickname is cached.
        tv_mine_userName.setText(CacheUtils.getString(getContext(), "Nick_Name", ""));
    }
}
