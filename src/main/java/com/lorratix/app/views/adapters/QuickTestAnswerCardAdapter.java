/*
 * Renders one cell per entry of answerCard.answerInfo, numbered from 1, and colours each cell by
 * whether that question's choseAnswers list is empty. It reads the AnswerCard it was given on
 * every bind, so after the host changes answers, a notify call repaints the cells.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.AnswerCard;

/**
 * Answer card of a quick test: one numbered cell per question, yellow once any option is chosen.
 */
public class QuickTestAnswerCardAdapter extends RecyclerView.Adapter<QuickTestAnswerCardAdapter.ViewHolder> {

    private Activity mContext;
    private AnswerCard answerCard;
    private OnItemClickLitener mOnItemClickLitener;

    public QuickTestAnswerCardAdapter(Activity context, AnswerCard answerCard) {
        this.mContext = context;
        this.answerCard = answerCard;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Cell text is 1-based: position 0 shows "1".
        holder.answer.setText(String.valueOf(position + 1));
        // A size of 0 means no option is chosen and gives the plain circle; one or more chosen
        // options give the yellow one.
        if (answerCard.answerInfo.get(position).choseAnswers.size() <= 0) {
            holder.answer.setBackgroundResource(R.drawable.circle_answer);
        } else {
            holder.answer.setBackgroundResource(R.drawable.circle_yewllow);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    // Passes the live layout position, which is the question's index in
                    // answerInfo.
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null answerInfo gives an empty card.
        return answerCard.answerInfo == null ? 0 : answerCard.answerInfo.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView answer;

        public ViewHolder(View view) {
            super(view);
            answer = (TextView) view.findViewById(R.id.tv_answerCardItem);
        }
    }
}
