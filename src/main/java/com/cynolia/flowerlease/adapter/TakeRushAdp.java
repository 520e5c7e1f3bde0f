/*
 * Lists flower entries from a FlowerListEty in a RecyclerView, each showing a name, a description
 * and an image loaded through xUtils, followed by an optional footer row with the paging state.
 * The code in mCurrentItemType matches the footer text: 6 hidden, 5 loading, 4 all loaded, 3 load
 * failed. The scroll listener added on attach calls loadMore at the end of the list. In state 6 or
 * 3 it shows the loading footer and asks OnRecyclerViewListener.startloadmore for the next page,
 * and the outcome is then shown by showLoadComplete, showLoadError or disableLoadMore. Taps on an
 * entry report the position stored in its tag.
 */
package com.cynolia.flowerlease.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.entity.FlowerListEty;
import com.cynolia.flowerlease.listener.LoadMoreScrollListener;

import java.util.List;

import org.xutils.x;

public class TakeRushAdp extends RecyclerView.Adapter implements View.OnClickListener {
    private static final int DETAIL = 0;
    private static final int LOADMORE = 1;
    /**
     * True adds one footer slot after the last entry; every state method sets it together with
     * mCurrentItemType.
     */
    private boolean isHaveStatesView;
    private OnRecyclerViewListener mOnrecylerviewListener = null;
    private final LoadMoreScrollListener mLoadMoreScrollListener;
    private final List<FlowerListEty.ElementsBean> data;
    //当前数据的状态
    private int mCurrentItemType;
    //数据加载失败
    private boolean isLoadError;
    private final Context context;//上下文

    public TakeRushAdp(Context context, FlowerListEty flowerListEty) {
        this.context = context;
        this.data = flowerListEty.getElements();
        // Initial state 6 means no footer, and it lets the first scroll to the end fetch a page.
        mCurrentItemType = 6;
        isHaveStatesView = false;
        isLoadError = false;
        mLoadMoreScrollListener = new LoadMoreScrollListener() {
            @Override
            public void loadMore() {
                // In states 5 and 4 nothing happens, so scrolling while a page is loading or after
                // the last page starts no request.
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
                View itemView = LayoutInflater.from(context).inflate(R.layout.adp_takerush_item, parent, false);
                holder = new DetailsHolder(itemView);
                // Only entry rows react to taps; the footer does not.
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
        // The tag is refreshed on each bind so that a recycled view reports its current position
        // in onClick.
        holder.itemView.setTag(position);
        // The type is recomputed here from position and isHaveStatesView rather than read from the
        // holder.
        int type = getItemViewType(position);
        switch (type) {
            case DETAIL:
                // position is below data.size() here, because only the last slot, and only with
                // the footer on, is LOADMORE.
                FlowerListEty.ElementsBean elementsBean = data.get(position);
                DetailsHolder sharing_holder = (DetailsHolder) holder;
                sharing_holder.tv_content.setText(elementsBean.getDescribe());
                sharing_holder.tv_name.setText(elementsBean.getFlowername());
                x.image().bind(sharing_holder.img_logo, elementsBean.getImg());
                break;
            case LOADMORE:
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                // No case for 6: the footer is not in the list in that state.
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
        // Example: 5 entries in state 3 gives 6 items, with the failed-load footer at position 5.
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
        // Paging depends on this registration; loadMore is only called through it.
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
        // loadMore handles state 3, so scrolling to the end again retries the request.
        mCurrentItemType = 3;
        isLoadError = true;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 显示加载完成 状态
     */
    public void showLoadComplete() {
        // loadMore ignores state 4, so no further page is requested.
        mCurrentItemType = 4;
        isLoadError = false;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 关闭显示加载状态
     */
    public void disableLoadMore() {
        // The footer is removed and getItemCount drops back to data.size().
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
        /**
         * Called once for each scroll to the end from state 6 or 3, after the footer has switched
         * to loading.
         */
        void startloadmore();
    }

    class DetailsHolder extends RecyclerView.ViewHolder {
        private final ImageView img_logo;
        private final TextView tv_name;
        private final TextView tv_content;
        public DetailsHolder(View itemView) {
            super(itemView);
            img_logo =(ImageView) itemView.findViewById(R.id.img_logo);
            tv_name=(TextView)itemView.findViewById(R.id.tv_name);
            tv_content=(TextView)itemView.findViewById(R.id.tv_content);
        }
    }
}
