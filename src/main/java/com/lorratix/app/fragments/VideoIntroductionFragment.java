/*
 * Fills a lesson's introduction screen from the LessonInfo given at construction. onCreateView
 * inflates the layout and initView binds the title, score, stars, counts, handout link, teacher
 * list and intro picture. The handout row shows grey "no handout" text, shows a toast for
 * unsubscribed users, or opens PDFActivity with the handout URL. Glide fetches the picture as a
 * bitmap, which is then sized to the screen width. The host LessonVideoActivity is stored in
 * onActivityCreated, after the view is built, and both the image callback and the scroll listener
 * read it.
 */
package com.lorratix.app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorratix.app.R;
import com.lorratix.app.activity.LessonVideoActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.PDFActivity;
import com.lorratix.app.bean.Lesson2;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.PicUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.CompatibleScrollView;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.StartView;
import com.lorratix.app.views.adapters.TeacherList3Adapter;

/**
 * 课程简介
 */
@SuppressLint("ValidFragment")
public class VideoIntroductionFragment extends Fragment
{
	/**
	 * Supplied only through the constructor; initView dereferences it without a null check, so it
	 * must be non-null before onCreateView runs.
	 */
	private Lesson2.LessonData2.LessonInfo lessonInfo;
	/**
	 * Assigned in onActivityCreated, which the fragment lifecycle calls after onCreateView, so it
	 * is still null while initView runs; the callbacks that use it check for null.
	 */
	LessonVideoActivity activity;
	private View view;
	private TextView tv_videoIntroduction_dataContent;
	private ImageView iv_videoIntroduction_img;
	private CompatibleScrollView introduce_scroll;

	public VideoIntroductionFragment(Lesson2.LessonData2.LessonInfo lessonInfo)
	{
		this.lessonInfo = lessonInfo;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_video_introduction, container, false);
		// initView reads the view field, so it must come after the inflate.
		initView();
		return view;
	}

	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		activity = (LessonVideoActivity) getActivity();
	}

	private void initView()
	{
		introduce_scroll = (CompatibleScrollView) view.findViewById(R.id.introduce_scroll);
		initScrollView();

		TextView tv_videoIntroduction_title = (TextView) view.findViewById(R.id.tv_videoIntroduction_title);
		tv_videoIntroduction_title.setText(lessonInfo.courseName);
		tv_videoIntroduction_title.setFocusable(true);
		tv_videoIntroduction_title.setFocusableInTouchMode(true);
		tv_videoIntroduction_title.requestFocus();

		TextView tv_videoIntroduction_score = (TextView) view.findViewById(R.id.tv_videoIntroduction_score);
		tv_videoIntroduction_score.setText(String.valueOf(lessonInfo.averageScore));

		StartView sv_videoIntroduction_rating = (StartView) view.findViewById(R.id.sv_videoIntroduction_rating);
		// The star count is half the average score, converted by CommonUtil.floatToInt; for
		// example, a score of 8 passes 4.0.
		sv_videoIntroduction_rating.setStartCount(CommonUtil.floatToInt(lessonInfo.averageScore / 2));

		TextView tv_videoIntroduction_subscribeNum = (TextView) view.findViewById(R.id.tv_videoIntroduction_subscribeNum);
		tv_videoIntroduction_subscribeNum.setText(String.valueOf(lessonInfo.subscribeNum) + "人听课");

		TextView tv_videoIntroduction_scoreNumber = (TextView) view.findViewById(R.id.tv_videoIntroduction_scoreNumber);
		tv_videoIntroduction_scoreNumber.setText(lessonInfo.evaluateNum + "人已评");

		TextView tv_videoIntroduction_classNumberContent = (TextView) view.findViewById(R.id.tv_videoIntroduction_classNumberContent);
		tv_videoIntroduction_classNumberContent.setText("共" + String.valueOf(lessonInfo.videoNum) + "课时");

		tv_videoIntroduction_dataContent = (TextView) view.findViewById(R.id.tv_videoIntroduction_dataContent);
		// A null, empty or shorter-than-5-character handout URL counts as no handout: grey text is
		// shown and no click listener is set.
		if (TextUtils.isEmpty(lessonInfo.handoutsUrl) || lessonInfo.handoutsUrl.length() < 5)
		{
			tv_videoIntroduction_dataContent.setText("本课程无讲义");
			tv_videoIntroduction_dataContent.setTextColor(getResources().getColor(R.color.gray_CCCCCC));
		}
		else
		{
			tv_videoIntroduction_dataContent.setTextColor(getResources().getColor(R.color.yellow_F8B62D));
			tv_videoIntroduction_dataContent.setText(lessonInfo.courseName + ".pdf");
			// isSubscribed of 0 only shows a purchase toast on tap; any other value opens
			// PDFActivity with the course name as title and PDF name and the handout URL as
			// fileUrl.
			if (lessonInfo.isSubscribed == 0)
			{
				tv_videoIntroduction_dataContent.setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						CustomToast.showToast(getContext(), "购买课程以后就能看讲义了哦！");
					}
				});
			}
			else
			{
				tv_videoIntroduction_dataContent.setTextColor(getResources().getColor(R.color.yellow_F8B62D));
				tv_videoIntroduction_dataContent.setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						Intent intent = new Intent(getContext(), PDFActivity.class);
						intent.putExtra("title", lessonInfo.courseName);
						intent.putExtra("fileUrl", lessonInfo.handoutsUrl);
						intent.putExtra("pdfName", lessonInfo.courseName);
						startActivity(intent);
					}
				});
			}
		}

		RecyclerView rv_videoIntroduction_teacherList = (RecyclerView) view.findViewById(R.id.rv_videoIntroduction_teacherList);
		// The list is configured through ViewUtils before its adapter receives the lesson's
		// teacherInfo.
		ViewUtils.recyclerViewInit(getContext(), rv_videoIntroduction_teacherList, 4);
		rv_videoIntroduction_teacherList.setAdapter(new TeacherList3Adapter(getActivity(), lessonInfo.teacherInfo));

		iv_videoIntroduction_img = (ImageView) view.findViewById(R.id.iv_videoIntroduction_img);
		// A missing introPic, or a value of 5 characters or fewer, hides the image instead of
		// loading it.
		if (!TextUtils.isEmpty(lessonInfo.introPic) && lessonInfo.introPic.length() > 5)
		{
			// Loading into a SimpleTarget instead of straight into the ImageView lets
			// resizeImageView size the view from the bitmap before showing it.
			Glide.with(this).load(lessonInfo.introPic).asBitmap().into(new SimpleTarget<Bitmap>()
			{
				@Override public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
				{
					resizeImageView(resource);
				}
			});
		}
		else
		{
			iv_videoIntroduction_img.setVisibility(View.GONE);
		}
	}

	/**
	 * 按照图片的宽高比例设置相应的宽高
	 */
	private void resizeImageView(Bitmap resource)
	{
		// The load finishes asynchronously, so nothing is touched if the host activity is not yet
		// stored or is finishing.
		if (activity != null && !activity.isFinishing())
		{
			float ratio = PicUtils.getAspectRatio(resource);
			int width = CommonUtil.getScreenWidth(MyApplication.getContext());
			// Height follows the screen width times the ratio; for example, width 1080 and ratio
			// 0.5 give 540. A non-positive result leaves the image view unset.
			float height = width * ratio;
			if (height > 0)
			{
				ViewGroup.LayoutParams lp = iv_videoIntroduction_img.getLayoutParams();
				lp.width = width;
				lp.height = (int) height;
				iv_videoIntroduction_img.setLayoutParams(lp);
				iv_videoIntroduction_img.requestLayout();
				iv_videoIntroduction_img.setImageBitmap(resource);
			}
		}
	}

	private void initScrollView()
	{
		// Scrolling up inside the introduction while the activity reports isBottom makes the
		// activity scroll to its top. Reaching this view's bottom while the activity reports isTop
		// makes it scroll to its bottom. Reaching the top does nothing.
		introduce_scroll.setScanScrollChangedListener(new CompatibleScrollView.ISmartScrollChangedListener()
		{
			@Override public void onUpscroll()
			{
				if (activity != null && !activity.isFinishing() && activity.isBottom())
				{
					activity.scrollToTop();
				}
			}

			@Override public void onScrolledToTop()
			{

			}

			@Override public void onScrolledToBottom()
			{
				if (activity != null && !activity.isFinishing() && activity.isTop())
				{
					activity.scrollToBottom();
				}
			}
		});
	}
}
