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
import com.lorratix.app.bean.Message;
import com.lorratix.app.utils.CircleTransform;

import java.util.ArrayList;

/**
 * 消息列表，最后一条之后是列表底部
 */
public class NotifyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    private ArrayList<Message.MessageData.MessageInfo> messageInfos;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    public NotifyListAdapter(Activity context, ArrayList<Message.MessageData.MessageInfo> messageInfos) {
        mContext = context;
        this.messageInfos = messageInfos;
    }

    public interface OnItemClickLitener {//设置一个点击的接口
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;//设置接口变量

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {//为接口变量赋值
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * 刷新数据
     */
    public void refresh(ArrayList<Message.MessageData.MessageInfo> messageInfos) {
        this.messageInfos = messageInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == messageInfos.size()) {
            return ITEM_TYPE_BOTTOM;
        }
        return ITEM_TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_BOTTOM) {
            return new ViewHolderFoot(LayoutInflater.from(mContext).inflate(R.layout.list_item_notify_footer, parent, false));
        }
        return new ViewHolderContent(LayoutInflater.from(mContext).inflate(R.layout.list_item_notify, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != ITEM_TYPE_CONTENT) {
            return;
        }
        final ViewHolderContent holderContent = (ViewHolderContent) holder;
        Message.MessageData.MessageInfo info = messageInfos.get(position);
        if (mOnItemClickLitener != null) {
            holderContent.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickLitener.onItemClick(holderContent.layout, holder.getLayoutPosition());
                }
            });
        }
        if (info.userInfo != null) {
            holderContent.name.setText(info.userInfo.nickname);
            Glide.with(mContext).load(info.userInfo.imageUrl).transform(new CircleTransform(mContext)).into(holderContent.headImg);
        } else {
            holderContent.name.setText("系统消息");
        }
        holderContent.content.setText(info.msgContent);
        // 0：未读
        holderContent.unread.setVisibility(info.status == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return messageInfos.size() + 1;
    }

    class ViewHolderFoot extends RecyclerView.ViewHolder {

        public ViewHolderFoot(View view) {
            super(view);
        }
    }

    class ViewHolderContent extends RecyclerView.ViewHolder {

        LinearLayout layout;
        ImageView headImg;
        TextView name;
        TextView content;
        View unread;

        public ViewHolderContent(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ll_notifyList_layout);
            headImg = (ImageView) view.findViewById(R.id.iv_notifyList_headImg);
            name = (TextView) view.findViewById(R.id.tv_notifyList_name);
            content = (TextView) view.findViewById(R.id.tv_notifyList_content);
            unread = view.findViewById(R.id.v_notifyList_unread);
        }
    }
}
