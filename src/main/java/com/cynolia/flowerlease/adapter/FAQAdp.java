/*
 * Lists frequently asked questions as a title and an image per row, followed by an optional
 * load-more footer that shows the current load state as text. The constructor starts in state 6,
 * with no footer. A scroll listener added on attach calls startloadmore on the
 * OnRecyclerViewListener only from states 3 or 6, and first switches to state 5. The caller
 * reports the outcome through showLoadError, showLoadComplete or disableLoadMore, each of which
 * changes the footer and rebinds all rows. Taps on question rows are passed to the same listener
 * with the row position.
 */
package com.cynolia.flowerlease.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.entity.FAQEty;
import com.cynolia.flowerlease.listener.LoadMoreScrollListener;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 常见问题列表Adp
 */

public class FAQAdp extends RecyclerView.Adapter implements View.OnClickListener {
    private static final int DETAIL = 0;
    private static final int LOADMORE = 1;
    private final LoadMoreScrollListener mLoadMoreScrollListener;
    private final List<FAQEty.ElementsBean> data;
    private final Context context;

    //图片加载参数配置
    private final ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();

    private boolean isHaveStatesView;
    private boolean isLoadError;
    // 加载状态: 3 加载失败, 4 已全部加载, 5 加载中, 6 未启用加载更多
    private int mCurrentItemType;
    /******************加载更多**************/
    private OnRecyclerViewListener mOnrecylerviewListener = null;

    public FAQAdp(Context context, FAQEty data) {
        this.context = context;
        this.data = data.getElements();
        // Explicit start state 6: no footer, and loading is allowed on the first scroll to the
        // end.
        mCurrentItemType = 6;
        isHaveStatesView = false;
        isLoadError = false;
        mLoadMoreScrollListener = new LoadMoreScrollListener() {
            @Override
            public void loadMore() {
                // State 5 (already loading) falls into a case that does nothing, and 4 is excluded
                // here. So only 3 (after a failure) and 6 (idle) start a new request.
                if (mCurrentItemType != 4&&mOnrecylerviewListener!=null) {
                    switch (mCurrentItemType) {
                        case 5:
                            break;
                        case 3:
                            showLoadMore();
                            mOnrecylerviewListener.startloadmore();
                            break;
                        case 6:
                            showLoadMore();
                            mOnrecylerviewListener.startloadmore();
                            break;
                    }
                }
            }
        };
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecylerviewListener) {
        this.mOnrecylerviewListener = onRecylerviewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case LOADMORE:
                View foot = LayoutInflater.from(context).inflate(R.layout.item_loadmore_foot, parent, false);
                holder = new FootViewHolder(foot);
                break;
            case DETAIL:
                View itemview0 = LayoutInflater.from(context).inflate(R.layout.adp_message_item, parent, false);
                holder = new DetailsHolder(itemview0);
                // Only question rows are clickable. The footer has no click listener.
                itemview0.setOnClickListener(this);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The position tag is read back by onClick. It is reset on each bind because views are
        // recycled.
        viewHolder.itemView.setTag(position);
        int itemViewType = getItemViewType(position);
        FAQEty.ElementsBean elementsBean;
        switch (itemViewType) {
            case DETAIL:
                elementsBean = data.get(position);
                DetailsHolder detailsHolder = (DetailsHolder) viewHolder;
                detailsHolder.tv_title.setText(elementsBean.getIssue());
                // The image view's tag remembers the URL last bound to it, so a recycled view
                // showing the same image is not loaded again.
                if (!TextUtils.equals(elementsBean.getImg(), (String) detailsHolder.img_logo.getTag())) {
                    detailsHolder.img_logo.setTag(elementsBean.getImg());
                    x.image().bind(detailsHolder.img_logo, elementsBean.getImg(), imageOptions);
                }
                break;
            case LOADMORE:
                FootViewHolder footViewHolder = (FootViewHolder) viewHolder;
                // The footer is only present in states 3, 4 and 5. State 6 removes it through
                // getItemCount, so it has no text case.
                switch (mCurrentItemType) {
                    case 5:
                        footViewHolder.tv_hint.setText("正在加载中");
                        break;
                    case 3:
                        footViewHolder.tv_hint.setText("加载失败!");
                        break;
                    case 4:
                        footViewHolder.tv_hint.setText("数据已全部加载!");
                        break;
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Adds one footer row while isHaveStatesView is true, for example 20 questions plus the
        // footer gives 21 rows.
        return isHaveStatesView ? data.size() + 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = DETAIL;
        // Every row except the final footer position is a question row.
        if (isHaveStatesView && position == getItemCount() - 1) {
            type = LOADMORE;
        }
        return type;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Each RecyclerView this adapter attaches to gets the same listener instance.
        recyclerView.addOnScrollListener(mLoadMoreScrollListener);
    }

    @Override
    public void onClick(View v) {
        if (mOnrecylerviewListener != null) {
            mOnrecylerviewListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    //常见问题
    class DetailsHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final ImageView img_logo;

        public DetailsHolder(View itemView) {
            super(itemView);
            img_logo = (ImageView) itemView.findViewById(R.id.img_logo);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    //加载更多
    class FootViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_hint;

        public FootViewHolder(View itemView) {
            super(itemView);
            tv_hint = (TextView) itemView.findViewById(R.id.tv_hint);
        }
    }


    /**
     * 展示加载更多
     */
    public void showLoadMore() {
        // Sets state 5 and shows the footer with the "loading" text. This also blocks loadMore
        // until the caller reports a result.
        mCurrentItemType = 5;
        isLoadError = false;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 展示加载失败
     */
    public void showLoadError() {
        // State 3 shows the failure text and allows the next scroll to retry.
        mCurrentItemType = 3;
        isLoadError = true;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 展示加载完成
     */
    public void showLoadComplete() {
        // State 4 shows the "all loaded" text and stops further requests.
        mCurrentItemType = 4;
        isLoadError = false;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 停止加载更多
     */
    public void disableLoadMore() {
        // Hides the footer. State 6 still permits a load on the next scroll to the end.
        mCurrentItemType = 6;
        isHaveStatesView = false;
        isLoadError = false;
        notifyDataSetChanged();
    }

    public interface OnRecyclerViewListener {
        /**
         * 数据Item点击事件
         *
         * @param view 点击的View
         * @param pos  点击的Item
         */
        void onItemClick(View view, int pos);

        /**
         * 加载更多数据
         */
        void startloadmore();
    }
}
