/*
 * Same request and display flow as IntroduceFragment, reusing its layout fragment_introduce. It
 * loads the introduction for LessonLiveActivity.lessonId and fills the lesson text and the first
 * teacher's text and circular avatar. It also copies that teacher's name into the static
 * LessonLiveActivity.teachername for the hosting activity to read. It creates a spinner progress
 * dialog in onCreateView and dismisses it when the request fails.
 */
package com.lorratix.app.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorratix.app.R;
import com.lorratix.app.activity.LessonLiveActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.bean.Common;
import com.lorratix.app.bean.Introduce;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.baselib.http.ApiBase;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IntroduceLiveFragment extends Fragment {
	
	// 课程讲师
		private TextView tv_introduce_teacher;
		private ImageView iv_introduce_head;
		private TextView tv_introduce;
		private Introduce mIntroduce;
		protected ImageLoader imageLoader = null;
		private Common mCommon;
		private ProgressDialog mDialog;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.fragment_introduce, container,
					false);
			imageLoader = ImageLoader.getInstance();
			// getActivity() is non-null here because onCreateView runs only while the fragment is
			// attached.
			mDialog=new ProgressDialog(getActivity());
			mDialog.setMessage("加载中");
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			initView(view);
			getIntroduceInfo();
			return view;
		}

		private void initView(View view) {
			tv_introduce_teacher = (TextView) view
					.findViewById(R.id.tv_introduce_teacher);
			iv_introduce_head = (ImageView) view
					.findViewById(R.id.iv_introduce_head);
			tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
			iv_introduce_head.bringToFront(); // 将头像调到最上层
		}

		// 获取课程介绍信息
		private void getIntroduceInfo() {
			// The Handler binds to the main thread, so the request starts after onCreateView has
			// returned and the views are ready.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					getIntroduceInfoData();
				}
			});
		}

		private void getIntroduceInfoData() {
			RequestParams params = new RequestParams(
					ApiBase.rewrite("http://203.0.113.10:8080/api/bsklesson/introduction"));
			params.addQueryStringParameter("lessonid",
					LessonLiveActivity.lessonId);
			params.addQueryStringParameter("key",
					CacheUtils.getString(getContext(), "Key_Token", null));
			params.addQueryStringParameter("mac",
					CacheUtils.getString(getContext(), "IMEI", null));
			params.addQueryStringParameter("version", "200");
			params.addQueryStringParameter("flag", "1");
			// onFinished and onCancelled are empty; only a failure dismisses the dialog, and
			// success leaves it as it is.
			x.http().get(params, new Callback.CommonCallback<String>() {

				@Override
				public void onFinished() {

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

					// Code 1000 parses the full Introduce, code -1 goes to NetUtils.loginError,
					// and any other code leaves the views and teachername unchanged.
					mCommon = MyApplication.gson.fromJson(result, Common.class);
					if (mCommon.code == 1000) {
						mIntroduce = MyApplication.gson.fromJson(result,
								Introduce.class);
						tv_introduce.setText(mIntroduce.lessonmsg);
						if (!mIntroduce.teachermsg.isEmpty()) {
						tv_introduce_teacher
								.setText(mIntroduce.teachermsg.get(0).industrypower);
						// Set only when the teacher list is non-empty, so with no teachers the
						// static field keeps whatever value it held before.
						LessonLiveActivity.teachername = mIntroduce.teachermsg.get(0).teachername;
						imageLoader.displayImage(
								mIntroduce.teachermsg.get(0).imageurl,
								iv_introduce_head,
								ImageLoaderUtils_circle.MyDisplayImageOptions());
						}
					}else if(mCommon.code == -1){
						NetUtils.loginError(getActivity());
					}
				}
			});

		}

		// 专门为ImageLoader做的工具类
		public static class ImageLoaderUtils_circle {
			/**
			 * Builds new options on each call: memory caching plus a corner radius of 360, so a
			 * square avatar up to 720 pixels across is drawn as a circle.
			 */
			public static DisplayImageOptions MyDisplayImageOptions() {

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.displayer(new RoundedBitmapDisplayer(360)).build();

				return options;
			}

		}

}
