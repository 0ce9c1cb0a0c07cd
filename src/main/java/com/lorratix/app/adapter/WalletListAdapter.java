/*
 * Lists purchase records in a RecyclerView, one row per entry of the WalletList result, showing
 * lesson name, purchase channel, purchase time, order number and amount. onCreateViewHolder
 * inflates a wallet row, and the holder looks up its five text views once. onBindViewHolder then
 * fills them from the record at that position.
 */
package com.lorratix.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.WalletList;
import com.lorratix.app.utils.Utils;

import java.util.List;

public class WalletListAdapter extends RecyclerView.Adapter<WalletListAdapter.LessonViewHolder> {
	private Context mContext;
	private List<WalletList.WalletListInfo> mWalletInfos;

	public WalletListAdapter(Context context, WalletList walletList) {
		this.mContext = context;
		// getItemCount reads this list's size, so walletList.result must not be null.
		this.mWalletInfos = walletList.result;
	}

	@Override
	public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new LessonViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_wallet, parent, false));
	}

	@Override
	public void onBindViewHolder(final LessonViewHolder holder, int position) {
		holder.title.setText(mWalletInfos.get(position).lessonname);
		holder.type.setText("购买类型：" + mWalletInfos.get(position).costchannel);
		// Utils.longToString turns costtime into display text, while the other fields are shown as
		// stored after their fixed labels.
		holder.time.setText("购买时间：" + Utils.longToString(mWalletInfos.get(position).costtime));
		holder.order.setText("订单编号：" + mWalletInfos.get(position).listnumber);
		// The amount is followed by a fixed currency unit label.
		holder.price.setText(String.valueOf(mWalletInfos.get(position).rmb) + "元");
	}

	@Override
	public int getItemCount() {
		return mWalletInfos.size();
	}

	class LessonViewHolder extends RecyclerView.ViewHolder {
		TextView title;
		TextView type;
		TextView time;
		TextView order;
		TextView price;

		public LessonViewHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.tv_walletList_title);
			type = (TextView) view.findViewById(R.id.tv_walletList_type);
			time = (TextView) view.findViewById(R.id.tv_walletList_time);
			order = (TextView) view.findViewById(R.id.tv_walletList_order);
			price = (TextView) view.findViewById(R.id.tv_walletList_price);
		}
	}

}
