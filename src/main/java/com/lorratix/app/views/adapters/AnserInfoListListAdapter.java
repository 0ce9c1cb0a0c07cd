/*
 * Binds a list of comment entries, plus one closing row, into a ListView. getView fills a recycled
 * ViewHolder for each comment row with author, label and time, and with either text or an audio
 * play button, while the extra last row shows a fixed end layout. The play button and
 * handleAudioClick both ask the shared WLSAudioManager about the entry's reviewContent. That way
 * the button text on rebind matches what is currently playing, and playback callbacks rewrite the
 * same button as loading, playing or idle.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.bean.CommentList;
import com.lorratix.app.utils.CheckUtils;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.audiolib.WLSAudioManager;
import com.lorratix.audiolib.bean.CloudAudioBean;
import com.lorratix.audiolib.callback.ManagerPlayListener;

import java.util.ArrayList;
import java.util.Map;

public class AnserInfoListListAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<CommentList.CommentListData.CommentListInfo> questionReviewList = new ArrayList
			<CommentList.CommentListData.CommentListInfo>();

	/**
	 * View types returned by getItemViewType: comment rows versus the single end row appended
	 * after them.
	 */
	private static final int type_nor = 0;// 独立布局
	private static final int type_end  = 1;// 结束 

	public AnserInfoListListAdapter(Activity context, ArrayList<CommentList.CommentListData.CommentListInfo>
			questionReviewList) {
		this.context = context;
		this.questionReviewList = questionReviewList;
	}


	@Override
	public int getViewTypeCount() {
		// Two matches type_nor and type_end, so ListView keeps separate recycle pools and hands
		// each row a convertView of its own kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0 to size-1 are comments and position size is the end row; with 3 comments,
		// position 3 returns type_end.
		if (position < questionReviewList.size()) {
			return type_nor;// item界面非最后一行
		} else {
			return type_end;// item界面最后一行
		}
	}
    
	@Override
	public int getCount() {
		// One more than the number of comments for the end row, so an empty list still shows just
		// the end layout.
		return questionReviewList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			if (getItemViewType(position) == type_nor) {
				convertView = View.inflate(context, R.layout.list_item_comment3, null);
				holder = new ViewHolder();
				holder.line = (LinearLayout) convertView.findViewById(R.id.ll_commentListItem_questionType);
				holder.teacherHead = (ImageView) convertView.findViewById(R.id.iv_commentListItem_teacherHead);
				holder.questionType = (TextView) convertView.findViewById(R.id.tv_commentListItem_questionType);
				holder.teacherName = (TextView) convertView.findViewById(R.id.tv_commentListItem_teacherName);
				holder.teacherRank = (TextView) convertView.findViewById(R.id.tv_commentListItem_teacherRank);
				holder.content = (TextView) convertView.findViewById(R.id.tv_commentListItem_content);
				holder.time = (TextView) convertView.findViewById(R.id.tv_commentListItem_time);

				holder.clickPlay = (TextView) convertView.findViewById(R.id.btn_play_audio);

				convertView.setTag(holder);
			} else {
				// End rows get no holder; holder stays null and the binding block below is skipped
				// for them.
				convertView = CommonUtil.inflateView(R.layout.view_answer_end);
			}
		} else {
			if (getItemViewType(position) == type_nor) {
				holder = (ViewHolder) convertView.getTag();
			}
		}

		if (getItemViewType(position) == type_nor) {
			// The first entry shows no follow-up label; later entries are labelled as a follow-up
			// answer when the author's type is 1, otherwise as a follow-up question.
			if (position == 0) {
				holder.line.setVisibility(View.GONE);
			} else {
				// 复用的视图可能已被隐藏
				holder.line.setVisibility(View.VISIBLE);
				if (questionReviewList.get(position).userInfo!=null&&questionReviewList.get(position).userInfo
						.type ==
						1) {
					holder.questionType.setText("追加回答");
				} else {
					holder.questionType.setText("追加问题");
				}
			}

			final CommentList.CommentListData.CommentListInfo commentListInfo = questionReviewList.get(position);
			if (commentListInfo != null) {
				String contentType = commentListInfo.contentType;
				if("2".equals(contentType)){//语音问答
					final ViewHolder viewHolder = holder;
					holder.clickPlay.setVisibility(View.VISIBLE);
					holder.content.setVisibility(View.GONE);
					
					// reviewContent serves as the audio key; checking whether it is playing now
					// keeps a recycled row's button in step with playback.
					WLSAudioManager manager = WLSAudioManager.getManager(MyApplication.getContext());
					if(manager.isAudioPlaying(commentListInfo.reviewContent)){
						holder.clickPlay.setText("播放中");
						holder.clickPlay.setBackgroundResource(R.mipmap.ic_audio_downoading);
					}else{
						holder.clickPlay.setText("点击播放");
						holder.clickPlay.setBackgroundResource(R.mipmap.ic_audio_click_play);
					}
					
					// The listener is rebound on every getView, so a recycled button acts on the
					// entry it now shows.
					holder.clickPlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleAudioClick(viewHolder.clickPlay,commentListInfo);
						}
					});
				} else{
					holder.clickPlay.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					holder.content.setText(questionReviewList.get(position).reviewContent);
				}
			}

			//用户信息不为空时显示头像、昵称和头衔
			if (questionReviewList.get(position).userInfo != null) {
				CheckUtils.checkImgUrl(questionReviewList.get(position).userInfo.imageUrl, questionReviewList.get
						(position).userInfo.imageUrl, true, holder.teacherHead);
				holder.teacherName.setText(questionReviewList.get(position).userInfo.nickname);
				holder.teacherRank.setText(questionReviewList.get(position).userInfo.ranks);
			} else {
				holder.teacherHead.setImageDrawable(null);
				holder.teacherName.setText("");
				holder.teacherRank.setText("");
			}

			// A T between date and time in commentTime is shown as a space.
			holder.time.setText(questionReviewList.get(position).commentTime.replace("T", " "));
			
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views so that findViewById runs only once per inflated comment row.
	 */
	private class ViewHolder {
		LinearLayout line;
		ImageView teacherHead;
		TextView questionType;
		TextView teacherName;
		TextView teacherRank;
		TextView content;
		TextView time;
		
		TextView clickPlay;
	}
	
	/**
	 * Stops all playback if this entry is already playing, otherwise starts it; without a
	 * connection it only shows a toast. The callbacks drive the button's text, background and
	 * clickability.
	 */
	private void handleAudioClick(final TextView clickPlay, final CommentList.CommentListData.CommentListInfo commentListInfo){
		if (!NetUtils.checkConnected(MyApplication.getContext())) {
			CustomToast.showToast("网络异常，无法播放语音！");
			return;
		}
		
		WLSAudioManager manager = WLSAudioManager.getManager(MyApplication.getContext());
		if(manager.isAudioPlaying(commentListInfo.reviewContent)){
			manager.stopAllPlayer();
			clickPlay.setText("点击播放");
		}else{
			// The common request parameters, plus an empty parentCommentId, are passed along with
			// the play request.
			Map<String,String> map = NetUtils.getCommonParamsMap();
			map.put("parentCommentId", "");
			manager.playAnswerAudio(commentListInfo.reviewContent, new ManagerPlayListener() {
				@Override
				public void onStartload() {
					// Clicks are blocked while loading and are turned back on by a load failure,
					// download completion, playback start or playback end.
					clickPlay.setText("加载中...");
					clickPlay.setBackgroundResource(R.mipmap.ic_audio_downoading);
					clickPlay.setClickable(false);
				}

				@Override
				public void onLoadFailed(int errorCode, String msg) {
					clickPlay.setText("点击播放");
					clickPlay.setClickable(true);
					clickPlay.setBackgroundResource(R.mipmap.ic_audio_click_play);
					CustomToast.showToast("网络异常加载失败");
				}

				@Override
				public void onDownloadCompelet(CloudAudioBean bean) {
					clickPlay.setClickable(true);
					clickPlay.setBackgroundResource(R.mipmap.ic_audio_downoading);
				}

				@Override
				public void onPlayStart() {
					clickPlay.setText("播放中");
					clickPlay.setClickable(true);
					clickPlay.setBackgroundResource(R.mipmap.ic_audio_downoading);
				}

				@Override
				public void onPlaying(int current, int duration) {
					clickPlay.setBackgroundResource(R.mipmap.ic_audio_downoading);
				}

				@Override
				public void onPlayEnd() {
					clickPlay.setText("点击播放");
					clickPlay.setClickable(true);
					clickPlay.setBackgroundResource(R.mipmap.ic_audio_click_play);
				}
			},map);
		}
	};
}
