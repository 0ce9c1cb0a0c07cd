/*
 * Shows handouts as a list of course names with a footer row at the end. getItemViewType treats
 * position handoutsList.size() as the footer, and getItemCount always adds one for it.
 * onBindViewHolder fills only content rows, with the course name and an optional click listener
 * that reports the row's layout position at click time.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.Handouts;

import java.util.ArrayList;

public class MyHandoutsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    private ArrayList<Handouts.HandoutsData.HandoutsInfo> handoutsList;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    public MyHandoutsListAdapter(Activity context, ArrayList<Handouts.HandoutsData.HandoutsInfo> handoutsList) {
        mContext = context;
        this.handoutsList = handoutsList;
    }

    public interface OnItemClickLitener {//设置一个点击的接口
        void onItemClick(View view, int postion);
    }

    private OnItemClickLitener mOnItemClickLitener;//设置接口变量

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {//为接口变量赋值
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits one index past the last handout; with two handouts it is at position 2.
        if (position == handoutsList.size()) {
            return ITEM_TYPE_BOTTOM;
        }
        return ITEM_TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holderFooter;
        View view;
        if (viewType == ITEM_TYPE_BOTTOM) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_notify_footer, parent, false);
            holderFooter = new MyHandoutsListAdapter.ViewHolderFoot(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_handouts, parent, false);
            holderFooter = new MyHandoutsListAdapter.ViewHolderContent(view);
        }
        return holderFooter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == ITEM_TYPE_CONTENT) {
            final MyHandoutsListAdapter.ViewHolderContent holderContent = (MyHandoutsListAdapter.ViewHolderContent) holder;
            // A listener set after rows are bound reaches only rows bound later, and the reported
            // position is read when the click happens.
            if (mOnItemClickLitener != null) {
                holderContent.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holderContent.layout, pos);
                    }
                });
            }
            holderContent.title.setText(handoutsList.get(position).courseName);
        }
    }

    @Override
    public int getItemCount() {
        // The footer is counted even for an empty list, so an empty list shows only the footer, at
        // position 0.
        return handoutsList.size() + 1;
    }

    class ViewHolderFoot extends RecyclerView.ViewHolder {

        public ViewHolderFoot(View view) {
            super(view);
        }
    }

    /**
     * Content row: the clickable container and the course title.
     */
    class ViewHolderContent extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView title;

        public ViewHolderContent(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ll_handoutsListItem_layout);
            title = (TextView) view.findViewById(R.id.tv_handoutsListItem_title);
        }
    }
}
