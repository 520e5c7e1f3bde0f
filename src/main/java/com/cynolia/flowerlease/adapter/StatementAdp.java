/*
 * Lists statement entries from a StatementEty in a RecyclerView, each showing amount, status name,
 * type name and a reformatted pay date, with an optional footer row that shows the paging state.
 * mCurrentItemType holds that state as a code: 6 footer hidden, 5 loading, 4 everything loaded, 3
 * load failed. After the constructor, only the four show and disable methods write it. A scroll
 * listener added on attach calls loadMore at the end of the list; from state 6 or 3 it shows the
 * loading footer and calls startloadmore, and the outcome is then shown through showLoadComplete,
 * showLoadError or disableLoadMore. Row taps report the position kept in each row's tag.
 */
package com.cynolia.flowerlease.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.entity.StatementEty;
import com.cynolia.flowerlease.listener.LoadMoreScrollListener;
import com.cynolia.flowerlease.utils.DateUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class StatementAdp extends RecyclerView.Adapter implements View.OnClickListener {
    private static final int DETAIL = 0;
    private static final int LOADMORE = 1;
    /**
     * Set together with mCurrentItemType by each show and disable method; true adds the footer
     * slot after the last entry.
     */
    private boolean isHaveStatesView;
    private OnRecyclerViewListener mOnrecylerviewListener = null;
    private final LoadMoreScrollListener mLoadMoreScrollListener;
    private final List<StatementEty.ElementsBean> data;
    //当前数据的状态
    private int mCurrentItemType;
    //数据加载失败
    private boolean isLoadError;
    private final Context context;//上下文

    public StatementAdp(Context context, StatementEty data) {
        this.context = context;
        // Every detail bind reads this list by position, and getItemCount counts it plus the
        // footer.
        this.data = data.getElements();
        // Starting in state 6 keeps the footer hidden and lets the first scroll to the end request
        // a page.
        mCurrentItemType = 6;
        isHaveStatesView = false;
        isLoadError = false;
        //加载更多
        mLoadMoreScrollListener = new LoadMoreScrollListener() {
            @Override
            public void loadMore() {
                // States 5 and 4 reach no case, so no second request starts while the footer shows
                // loading, and none starts after everything is loaded.
                if (mCurrentItemType != 4 && mOnrecylerviewListener != null) {
                    switch (mCurrentItemType) {
                        case 3: //加载失败
                            showLoadMore();
                            mOnrecylerviewListener.startloadmore();
                            break;
                        case 6: //隐藏
                            showLoadMore();
                            mOnrecylerviewListener.startloadmore();
                            break;
                    }
                }
            }
        };
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener listener) {
        mOnrecylerviewListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case DETAIL:
                View itemView = LayoutInflater.from(context).inflate(R.layout.adp_statement_item, parent, false);
                holder = new DetailsHolder(itemView);
                // Only detail rows are clickable; the footer has no click listener.
                itemView.setOnClickListener(this);
                break;
            case LOADMORE:
                View loadView = LayoutInflater.from(context).inflate(R.layout.item_loadmore_foot, parent, false);
                holder = new FootViewHolder(loadView);
                break;
        }
        return holder;
    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Written on every bind because recycled views change position; onClick reads it back.
        holder.itemView.setTag(position);
        switch (holder.getItemViewType()) {
            case DETAIL:
                StatementEty.ElementsBean elementsBean = data.get(position);
                DetailsHolder detailsHolder = (DetailsHolder) holder;
                detailsHolder.tv_money.setText(elementsBean.getMoneyes());
                detailsHolder.tv_statusname.setText(elementsBean.getStatusname());
                detailsHolder.tv_typename.setText(elementsBean.getTypename());
                try {
                    // paydate must be in a form DateUtil.parseStringToDate accepts; on
                    // ParseException the stack trace is printed and tv_date keeps whatever text it
                    // already had.
                    Date date = DateUtil.parseStringToDate(elementsBean.getPaydate());
                    // The output pattern separates the date parts and the hour and minute with
                    // dots.
                    detailsHolder.tv_date.setText(DateUtil.dateToString(date, "yyyy.MM.dd HH.mm"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            case LOADMORE:
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                // State 6 has no case because the footer is not in the list then and is never
                // bound.
                switch (mCurrentItemType) {
                    case 5:
                        footViewHolder.tv_hint.setText("正在加载中");
                        break;
                    case 4:
                        footViewHolder.tv_hint.setText("数据已全部加载!");
                        break;
                    case 3:
                        footViewHolder.tv_hint.setText("加载失败!");
                        break;
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 20 entries with the footer shown gives 21 items, with the footer at position
        // 20.
        return isHaveStatesView ? data.size() + 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHaveStatesView && position == getItemCount() - 1 ? LOADMORE : DETAIL;
    }
    /**
     * 具有  加载更多View 状态的View
     *
     * @param recyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Without this listener loadMore never runs and no further pages are requested.
        recyclerView.addOnScrollListener(mLoadMoreScrollListener);
    }

    @Override
    public void onClick(View v) {
        if (mOnrecylerviewListener != null) {
            //注意这里使用getTag方法获取position
            mOnrecylerviewListener.onItemClick(v, (int) v.getTag());
        }
    }
    /**
     * 显示加载状态
     */
    public void showLoadMore() {
        mCurrentItemType = 5;
        isLoadError = false;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 显示加载失败状态
     */
    public void showLoadError() {
        // Because loadMore handles state 3, the next scroll to the end retries and switches back
        // to loading.
        mCurrentItemType = 3;
        isLoadError = true;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 显示加载完成 状态
     */
    public void showLoadComplete() {
        // loadMore ignores state 4, so paging stops while the footer reports that all data is
        // loaded.
        mCurrentItemType = 4; // 加载完成
        isLoadError = false;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 关闭显示加载状态
     */
    public void disableLoadMore() {
        // Hides the footer and returns to state 6, from which the next scroll to the end starts a
        // new request.
        mCurrentItemType = 6;
        isHaveStatesView = false;
        isLoadError = false;
        notifyDataSetChanged();
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_hint;
        public FootViewHolder(View itemView) {
            super(itemView);
            tv_hint = (TextView)itemView.findViewById(R.id.tv_hint);
        }
    }
    //对外声明接口
    public interface OnRecyclerViewListener {
        void onItemClick(View view, int postion);
        void startloadmore();
    }

    class DetailsHolder extends RecyclerView.ViewHolder {
        private final TextView tv_typename;
        private final TextView tv_date;
        private final TextView tv_statusname;
        private final TextView tv_money;

        public DetailsHolder(View itemView) {
            super(itemView);
            tv_typename = (TextView)itemView.findViewById(R.id.tv_typename);
            tv_date=(TextView)itemView.findViewById(R.id.tv_date);
            tv_statusname = (TextView)itemView.findViewById(R.id.tv_statusname);
            tv_money =(TextView)itemView.findViewById(R.id.tv_money);
        }
    }
}
