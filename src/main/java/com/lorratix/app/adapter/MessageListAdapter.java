/*
 * Renders live chat messages in a ListView, placing each message on one of two view pairs
 * depending on whether its username equals the User_Name value read through CacheUtils. Each row
 * holds both pairs of name and message views. getView shows one pair, hides the other, and fills
 * the shown pair with a name label and the message content. In that content, handler replaces
 * emoticon tokens with images loaded from assets.
 */
package com.lorratix.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.LiveMessage;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CheckUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageListAdapter extends BaseAdapter {
	private Context mContext;
	private List<LiveMessage.LiveMessageInfo> mInfos;

	public MessageListAdapter(Context mContext, List<LiveMessage.LiveMessageInfo> infos) {
		super();
		this.mContext = mContext;
		mInfos = infos;
	}

	@Override
	public int getCount() {
		return mInfos.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.list_item_chat, null);
			holder = new ViewHolder();
			holder.userName = (TextView) view.findViewById(R.id.tv_chat_userName);
			holder.message = (TextView) view.findViewById(R.id.tv_chat_message);
			holder.userName2 = (TextView) view.findViewById(R.id.tv_chat_userName2);
			holder.message2 = (TextView) view.findViewById(R.id.tv_chat_message2);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// The null check sends messages without a username to the first pair instead of calling
		// equals on null.
		if(mInfos.get(position).username != null && mInfos.get(position).username.equals(CacheUtils.getString(mContext, "User_Name", null))) {
			holder.userName.setVisibility(View.GONE);
			holder.message.setVisibility(View.GONE);
			holder.userName2.setVisibility(View.VISIBLE);
			holder.message2.setVisibility(View.VISIBLE);
			
			SpannableStringBuilder sb = handler(holder.userName, mInfos.get(position).content);
			// When CheckUtils.checkIP accepts the username, a fixed guest label takes the place of
			// the nickname.
			if(CheckUtils.checkIP(mInfos.get(position).username)) {
				// substring(11) drops the first 11 characters of creattime, so a 19-character
				// value keeps its last 8, and a value shorter than 11 characters throws.
				holder.userName2.setText("游客 (" + mInfos.get(position).creattime.substring(11) + "）");
			} else {
				holder.userName2.setText(mInfos.get(position).nickname + "(" + mInfos.get(position).creattime.substring(11) + "）");
			}
			holder.message2.setText(sb);
		} else {
			// All four visibilities are set in both branches because a recycled row may have shown
			// the other pair.
			holder.userName.setVisibility(View.VISIBLE);
			holder.message.setVisibility(View.VISIBLE);
			holder.userName2.setVisibility(View.GONE);
			holder.message2.setVisibility(View.GONE);
			
			SpannableStringBuilder sb = handler(holder.userName, mInfos.get(position).content);
			if(CheckUtils.checkIP(mInfos.get(position).username)) {
				holder.userName.setText("游客 (" + mInfos.get(position).creattime.substring(11) + "）");
			} else {
				holder.userName.setText(mInfos.get(position).nickname + "(" + mInfos.get(position).creattime.substring(11) + "）");
			}
			holder.message.setText(sb);
		}
		return view;
	}

	/**
	 * Returns the content as a spannable in which each emoticon token is covered by an ImageSpan,
	 * and tokens whose asset cannot be opened stay as plain text.
	 */
	private SpannableStringBuilder handler(TextView gifTextView, String content) {

		SpannableStringBuilder sb = new SpannableStringBuilder(content);

		// Matches [em_N] only for N from 1 to 75: one digit 1-9, two digits starting 1-6, or
		// 70-75, so [em_0], [em_07] and [em_76] are left alone.
		String regex = "\\[em_[1-9]\\]|\\[em_[1-6][0-9]\\]|\\[em_7[0-5]\\]";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			// The asset name keeps the brackets, so the token [em_12] loads face/png/[em_12].png.
			String png = "face/png/" + tempText + ".png";
			try {
				InputStream is = mContext.getAssets().open(png);
				try {
					// The span covers exactly the matched token, so in hi[em_12] it runs from
					// index 2 to 9 and draws the image in place of that text.
					sb.setSpan(new ImageSpan(mContext, BitmapFactory.decodeStream(is)), m.start(),
							m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} finally {
					// Closes the stream even when decoding or creating the span throws.
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb;
	}

	private class ViewHolder {
		TextView userName;
		TextView message;
		TextView userName2;
		TextView message2;
	}

}
