/*
 * Builds the live chat view: a message list and a face panel toggled by its button, with the panel
 * kept in a public static field.
 */
package com.lorratix.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorratix.app.R;
import com.lorratix.app.adapter.MessageListAdapter;
import com.lorratix.app.bean.LiveMessage;

import java.util.ArrayList;

/**
 * 直播互动界面：消息列表和表情面板
 */
public class InstractFragment extends Fragment {

	//表情面板，显示时返回键先将其收起
	public static View chat_face_container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_instract, container, false);
		ListView lv_instract_message = (ListView) view.findViewById(R.id.lv_instract_message);
		// The adapter starts on a new empty list.
		lv_instract_message.setAdapter(new MessageListAdapter(getContext(), new ArrayList<LiveMessage.LiveMessageInfo>()));
		// Each new view overwrites the field, so it points at the most recently created panel.
		chat_face_container = view.findViewById(R.id.chat_face_container);
		view.findViewById(R.id.iv_instract_face).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between VISIBLE and GONE; GONE also frees the panel's layout space.
				chat_face_container.setVisibility(chat_face_container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		View view = getView();
		// Clears the field only when it still holds this view's panel, so destroying an older view
		// doesn't null the panel of a newer one.
		if (view != null && chat_face_container == view.findViewById(R.id.chat_face_container)) {
			chat_face_container = null;
		}
		super.onDestroyView();
	}
}
