package com.lorratix.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorratix.app.R;
import com.lorratix.app.activity.LessonLiveActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.adapter.LessonVideoListAdapter;
import com.lorratix.app.bean.CommonNew;
import com.lorratix.app.bean.LessonVideo;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.util.InitUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.Utils;
import com.lorratix.baselib.http.ApiBase;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IndexFragment extends Fragment {

	public static LessonVideo mLessonVideo;
	private RecyclerView rv_indexVideo_lessonList;
	private LessonVideoListAdapter mLessonListAdapter; // 课程列表适配器
	private CommonNew mCommon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_index_video, container,
				false);

		initView(view);
		getLessonList();

		return view;
	}

	private void initView(View view) {
		rv_indexVideo_lessonList = (RecyclerView) view
				.findViewById(R.id.rv_indexVideo_lessonList);
		// 初始化recyclerView
		InitUtils.recyclerViewInit(rv_indexVideo_lessonList, getActivity(), 40);
	}

	// 获取课程列表
	private void getLessonList() {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				getLessonListData();
			}
		});
	}

	private void getLessonListData() {
		RequestParams params = new RequestParams(ApiBase.rewrite("http://api.courseware.example/api/bsklessonchapter/chapters"));
		params.addQueryStringParameter("lessonid", LessonLiveActivity.lessonId);
		String timestamp = String.valueOf(System.currentTimeMillis());
		params.addQueryStringParameter("timestamp", timestamp);
		params.addQueryStringParameter("sign", Utils.getSign(timestamp));
		params.addQueryStringParameter("pagesize", "300");
		params.addQueryStringParameter("username", CacheUtils.getString(getContext(), "User_Name", null));
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onSuccess(String result) {

				mCommon = MyApplication.gson.fromJson(result, CommonNew.class);
				if (mCommon.code.equals("200")) {
					mLessonVideo = MyApplication.gson.fromJson(result, LessonVideo.class);

					mLessonListAdapter = new LessonVideoListAdapter(getContext(), mLessonVideo);
					ScaleInAnimationAdapter scaleInRecyclerViewAnimationAdapter = new ScaleInAnimationAdapter(
							mLessonListAdapter, 0.6f);
					rv_indexVideo_lessonList.setAdapter(scaleInRecyclerViewAnimationAdapter);
					mLessonListAdapter
							.setOnItemClickLitener(new LessonVideoListAdapter.OnItemClickLitener() {
								@Override
								public void onItemClick(View view, int position) {
									mLessonListAdapter.changeSelected(position);
									//切换章节
									playState(position);
								}
							});
				}else if(mCommon.code.equals("0")){
					NetUtils.loginError(getActivity());
				}
			}
		});

	}

	private void playState(int position) {
		if (mLessonVideo.result.get(position).stateid != 6) {
			LessonLiveActivity.iv_lessonVideo_play.setVisibility(View.VISIBLE);
			if (!LessonLiveActivity.mVideoPlay) { //视频没在播放
				LessonLiveActivity.url = mLessonVideo.result.get(position).lesson_vod.url;
				LessonLiveActivity.chapterId = String.valueOf(mLessonVideo.result.get(position).id);
				LessonLiveActivity.startPlayRtmp(1);
			}else{  //视频正在播放
				LessonLiveActivity.stopPlayRtmp();
				LessonLiveActivity.chapterId = String.valueOf(mLessonVideo.result.get(position).id);
				LessonLiveActivity.url = mLessonVideo.result.get(position).lesson_vod.url;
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
