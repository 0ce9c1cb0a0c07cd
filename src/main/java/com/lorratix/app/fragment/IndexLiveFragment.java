/*
 * Loads the chapter list of the lesson whose id is in LessonLiveActivity.lessonId, splits the
 * chapters into two lists by the length of their video url, and shows each list in its own list
 * view. onCreateView sets up the progress dialog and views, then posts the request so that it runs
 * after the view is returned. A tap in the second list drives playback through
 * LessonLiveActivity's static fields and methods. mInfos2 and the second list share positions, so
 * a tap position picks the chapter to play.
 */
package com.lorratix.app.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorratix.app.R;
import com.lorratix.app.activity.LessonLiveActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.adapter.LessonLiveVideoListAdapter;
import com.lorratix.app.bean.CommonNew;
import com.lorratix.app.bean.LessonVideo;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.Utils;
import com.lorratix.app.views.MyListView;
import com.lorratix.baselib.http.ApiBase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IndexLiveFragment extends Fragment {

	/**
	 * Public and static, so the last parsed response outlives this instance; it is only replaced
	 * on a response with code "200".
	 */
	public static LessonVideo mLessonVideo;

	private MyListView lv_live_lessonList; // 课程列表1
	private MyListView lv_live_lessonList1; // 课程列表2
	private List<LessonVideo.LessonVideoInfo> mInfos1 = new ArrayList<LessonVideo.LessonVideoInfo>();
	private List<LessonVideo.LessonVideoInfo> mInfos2 = new ArrayList<LessonVideo.LessonVideoInfo>();
	/**
	 * Ends up holding the second list's adapter, which the click listener marks as selected.
	 */
	private LessonLiveVideoListAdapter mAdapter2;
	private CommonNew mCommon;
	private ProgressDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_index_live, container,
				false);
		mDialog = new ProgressDialog(getActivity());
		mDialog.setMessage("加载中");
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		initView(view);
		getLessonList();

		return view;
	}

	private void initView(View view) {
		lv_live_lessonList = (MyListView) view
				.findViewById(R.id.lv_live_lessonList);
		lv_live_lessonList1 = (MyListView) view
				.findViewById(R.id.lv_live_lessonList1);
		lv_live_lessonList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				mAdapter2.changeSelected(position);
				//切换章节
				playState(position);
			}
		});
	}

	// 获取课程列表
	private void getLessonList() {
		// A Handler created here binds to the calling main thread, so the dialog and request start
		// only after onCreateView has returned.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				mDialog.show();
				getLessonListData();
			}
		});
	}

	private void getLessonListData() {
		RequestParams params = new RequestParams(
				ApiBase.rewrite("http://api.courseware.example/api/bsklessonchapter/chapters"));
		params.addQueryStringParameter("lessonid",
				LessonLiveActivity.lessonId);
		// One timestamp feeds both the timestamp and sign parameters, so the signature is computed
		// from the value actually sent.
		String timestamp = String.valueOf(System.currentTimeMillis());
		params.addQueryStringParameter("timestamp",
				timestamp);
		params.addQueryStringParameter("sign",
				Utils.getSign(timestamp));
		params.addQueryStringParameter("pagesize", "300");
		params.addQueryStringParameter("username",
				CacheUtils.getString(getContext(), "User_Name", null));
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onFinished() {
				// onError and onSuccess also dismiss the dialog; dismissing one that is not
				// showing does nothing.
				mDialog.dismiss();

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialog.dismiss();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onSuccess(String result) {

				// The envelope is parsed only for code. Code "200" parses the full LessonVideo,
				// code "0" goes to NetUtils.loginError, and any other code leaves both lists
				// unchanged.
				mCommon = MyApplication.gson.fromJson(result, CommonNew.class);
				if (mCommon.code.equals("200")) {
					// Clearing first keeps a repeated response from duplicating chapters.
					mInfos1.clear();
					mInfos2.clear();
					mLessonVideo = MyApplication.gson.fromJson(result,
							LessonVideo.class);
					List<LessonVideo.LessonVideoInfo> mInfos = mLessonVideo.result;
					// 没有视频地址的章节放入列表1，其余放入列表2
					for (int i = 0; i < mInfos.size(); i++) {
						// An empty or one-character url goes to mInfos1, and any longer url goes
						// to mInfos2.
						if (mInfos.get(i).lesson_vod.url.length() <= 1) {
							mInfos1.add(mInfos.get(i));
						} else {
							mInfos2.add(mInfos.get(i));
						}
					}
					
					// Order matters: the second assignment leaves mAdapter2 on the second list's
					// adapter, the one the click handler updates.
					mAdapter2 = new LessonLiveVideoListAdapter(getContext(), mInfos1);
					lv_live_lessonList.setAdapter(mAdapter2);
					mAdapter2 = new LessonLiveVideoListAdapter(getContext(), mInfos2);
					lv_live_lessonList1.setAdapter(mAdapter2);
					mDialog.dismiss();
				}else if(mCommon.code.equals("0")){
					NetUtils.loginError(getActivity());
				}
			}
		});

	}

	/**
	 * For a stateid other than 6, shows the play button, stops any running stream, stores the
	 * chapter's url and id and calls startPlayRtmp(1). For stateid 6, shows a purchase prompt,
	 * hides the button and stops a running stream.
	 */
	private void playState(int position) {
		if (mInfos2.get(position).stateid != 6) {
			LessonLiveActivity.iv_lessonVideo_play.setVisibility(View.VISIBLE);
			if (!LessonLiveActivity.mVideoPlay) { //视频没在播放
				LessonLiveActivity.url = mInfos2.get(position).lesson_vod.url;
				LessonLiveActivity.chapterId = String.valueOf(mInfos2.get(position).id);
				LessonLiveActivity.startPlayRtmp(1);
			}else{  //视频正在播放
				LessonLiveActivity.stopPlayRtmp();
				LessonLiveActivity.url = mInfos2.get(position).lesson_vod.url;
				LessonLiveActivity.chapterId = String.valueOf(mInfos2.get(position).id);
				LessonLiveActivity.startPlayRtmp(1);
			}
		} else {
			Toast.makeText(getContext(), "如果您喜欢该课程，请先购买", Toast.LENGTH_SHORT).show();
			LessonLiveActivity.iv_lessonVideo_play.setVisibility(View.GONE);
			if (LessonLiveActivity.mVideoPlay) {
				LessonLiveActivity.stopPlayRtmp();
			}
		}
	}

}
