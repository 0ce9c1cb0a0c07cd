/*
 * Renders discovery items as rows of title, publish time, type name and keywords on top of
 * BaseRecyclerAdapter, which receives the mode and load-more callback. getItemHolder builds the
 * same holder for every type. The holder's initView caches its views, and refreshView fills them
 * from tData, attaching the row click handler when a listener is set.
 */
package com.lorratix.app.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.Discovery;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.baselib.ui.BaseRecyclerAdapter;
import com.lorratix.baselib.ui.BaseViewHolder;

public class DiscoveryListAdapter extends BaseRecyclerAdapter<Discovery.DiscoveryData.DiscoveryInfo> {

    private OnItemClickLitener mOnItemClickLitener;

    public DiscoveryListAdapter(Context context, MODE mode, OnLoadMoreCallBack loadMoreCallback) {
        super(context, mode, loadMoreCallback);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public BaseViewHolder getItemHolder(int type, ViewGroup parent) {
        // The type argument is ignored, so every row uses list_item_discovery.
        return new ViewHolder(CommonUtil.inflateView(R.layout.list_item_discovery));
    }

    class ViewHolder extends BaseViewHolder<Discovery.DiscoveryData.DiscoveryInfo> {

        RelativeLayout layout;
        TextView title;
        TextView time;
        TextView tips;
        TextView type;

        /**
         * Views are not looked up here; refreshView depends on initView having filled the fields
         * first.
         */
        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void refreshView() {
            // The handler is attached only if a listener exists at bind time, and it reports
            // getLayoutPosition read when the click happens.
            if (mOnItemClickLitener != null) {
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getLayoutPosition();
                        mOnItemClickLitener.onItemClick(layout, pos);
                    }
                });
            }
            title.setText(tData.title);
            // The T separator inside pubTime is shown as a space.
            time.setText(tData.pubTime.replace("T", " "));
            type.setText(tData.infoTypeName);
            tips.setText(tData.keywords);
        }

        @Override
        public void initView(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.rl_discovery_layout);
            title = (TextView) view.findViewById(R.id.tv_discoveryListItem_title);
            time = (TextView) view.findViewById(R.id.tv_discoveryListItem_time);
            tips = (TextView) view.findViewById(R.id.tv_discoveryListItem_tips);
            type = (TextView) view.findViewById(R.id.tv_discoveryListItem_type);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

}
