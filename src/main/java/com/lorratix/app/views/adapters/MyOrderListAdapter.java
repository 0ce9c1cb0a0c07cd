/*
 * Shows the user's orders as rows followed by one footer row. Each content row binds an order's
 * course name, id, creation time, paid amount and course cover image. Position orderInfos.size()
 * is the footer, and getItemCount always counts it. An optional click listener, set before
 * binding, reports the tapped row's layout position.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratix.app.R;
import com.lorratix.app.bean.Order;

import java.util.ArrayList;

public class MyOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    private ArrayList<Order.OrderInfo> orderInfos;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    public MyOrderListAdapter(Activity context, ArrayList<Order.OrderInfo> orderInfos) {
        mContext = context;
        this.orderInfos = orderInfos;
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
        // With four orders, positions 0 to 3 are orders and position 4 is the footer.
        if (position == orderInfos.size()) {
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
            holderFooter = new MyOrderListAdapter.ViewHolderFoot(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_my_order, parent, false);
            holderFooter = new MyOrderListAdapter.ViewHolderContent(view);
        }
        return holderFooter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == ITEM_TYPE_CONTENT) {
            final MyOrderListAdapter.ViewHolderContent holderContent = (MyOrderListAdapter.ViewHolderContent) holder;
            // The callback reads getLayoutPosition when tapped, so a shifted row still reports
            // where it currently sits.
            if (mOnItemClickLitener != null) {
                holderContent.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holderContent.layout, pos);
                    }
                });
            }
            holderContent.title.setText(orderInfos.get(position).courseName);
            holderContent.id.setText(orderInfos.get(position).orderId);
            // Each 'T' in createTime becomes a space, so a date and time joined by T are displayed
            // with a space between them after the 下单时间： label.
            holderContent.time.setText("下单时间：" + orderInfos.get(position).createTime.replace("T", " "));
            // payJe is turned into text with String.valueOf and shown after the 实付款：¥ label, with
            // no further formatting of decimals.
            holderContent.price.setText("实付款：¥" + String.valueOf(orderInfos.get(position).payJe));
            // The cover loads through Glide bound to the activity, so the request follows that
            // activity's lifecycle.
            Glide.with(mContext).load(orderInfos.get(position).courseCover).into(holderContent.imageView);
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the number of orders, so an empty list still shows the footer
        // alone.
        return orderInfos.size() + 1;
    }

    class ViewHolderFoot extends RecyclerView.ViewHolder {

        public ViewHolderFoot(View view) {
            super(view);
        }
    }

    /**
     * Content row views: the clickable container, the cover image and four text fields.
     */
    class ViewHolderContent extends RecyclerView.ViewHolder {

        LinearLayout layout;
        ImageView imageView;
        TextView time;
        TextView title;
        TextView id;
        TextView price;

        public ViewHolderContent(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ll_myOrderList_layout);
            imageView = (ImageView) view.findViewById(R.id.iv_myOrder_img);
            time = (TextView) view.findViewById(R.id.tv_orderListItem_time);
            title = (TextView) view.findViewById(R.id.tv_orderListItem_title);
            id = (TextView) view.findViewById(R.id.tv_orderListItem_id);
            price = (TextView) view.findViewById(R.id.tv_orderListItem_price);
        }
    }
}
