/*
 * Feeds a RecyclerView with message rows, each showing a title and an image, and can add one
 * footer row after them that reports paging state. The int mCurrentItemType holds that state: 5
 * loading, 3 failed, 4 all loaded, 6 no footer. The four show and disable methods set it and
 * refresh the list. The scroll listener added in onAttachedToRecyclerView reads the state and,
 * only in states 3 or 6, switches to loading and asks the registered OnRecyclerViewListener for
 * more data. Row clicks report the position stored in the row view's tag.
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
import com.cynolia.flowerlease.entity.MsgListEty;
import com.cynolia.flowerlease.listener.LoadMoreScrollListener;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 消息列表 适配器
 */
public class MessageAdp extends RecyclerView.Adapter implements View.OnClickListener {
    private final Context context;
    private final List<MsgListEty.ElementsBean> data;
    private OnRecyclerViewListener mOnrecylerviewListener = null;
    /**
     * When true, getItemCount adds one footer row after the data, and getItemViewType maps the
     * last position to it.
     */
    private boolean isHaveStatesView;//是否有状态试图
    private boolean isLoadError;//是否加载失败
    private static final int DETAIL = 0;
    private static final int LOADMORE = 1;
    /**
     * Paging state shown by the footer: 5 loading, 3 failed, 4 all loaded, 6 none. The scroll
     * listener and onBindViewHolder read it.
     */
    private int mCurrentItemType;
    private final LoadMoreScrollListener mLoadMoreScrollListener;

    public MessageAdp(Context context, MsgListEty data) {
        this.context = context;
        this.data = data.getElements();
        mCurrentItemType = 6;//初始为空布局状态
        isHaveStatesView = false;
        isLoadError = false;
        mLoadMoreScrollListener = new LoadMoreScrollListener() {
            @Override
            public void loadMore() {
                if (mCurrentItemType == 4) {//数据全部加载,直接返回
                    return;
                }
                // Without a listener nothing happens and the state stays as it is. Only states 3
                // and 6 start a load. In state 5 a request is already under way, so repeated
                // scroll callbacks fall through the switch and send no duplicate request.
                if (mOnrecylerviewListener != null) {
                    switch (mCurrentItemType) {
                        case 3://如果加载失败,重新开始加载
                            // The footer switches to loading before the request, so a callback
                            // arriving meanwhile finds state 5 and is ignored.
                            showLoadMore();
                            mOnrecylerviewListener.startloadmore();
                            break;
                        case 6://无数据
                            showLoadMore();
                            mOnrecylerviewListener.startloadmore();
                            break;
                    }
                }
            }
        };
    }


    public void setOnRecyclerViewListener(OnRecyclerViewListener mOnRecylerviewListener) {
        this.mOnrecylerviewListener = mOnRecylerviewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case DETAIL:
                View deatiltView = LayoutInflater.from(context).inflate(R.layout.adp_message_item, parent, false);
                holder = new DetailsHolder(deatiltView);
                // The listener is attached once per created view. Because onBindViewHolder retags
                // the view with its current position, a recycled view still reports the right row.
                deatiltView.setOnClickListener(this);
                break;
            case LOADMORE:
                View loadmoreview = LayoutInflater.from(context).inflate(R.layout.item_loadmore_foot, parent, false);
                holder = new FootViewHolder(loadmoreview);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        int dataItemViewType = getItemViewType(position);
        switch (dataItemViewType) {
            case DETAIL:
                MsgListEty.ElementsBean elementsBean = data.get(position);
                DetailsHolder detailsHolder = (DetailsHolder) holder;

                detailsHolder.tv_title.setText(elementsBean.getTitle());
                // Skips the image reload when this view already shows the same image address, for
                // example after notifyDataSetChanged. The title is set first, so it still updates.
                // TextUtils.equals treats two nulls as equal, so a null address on a fresh,
                // untagged view also returns here.
                if (TextUtils.equals(elementsBean.getImg(), (String) detailsHolder.img_logo.getTag())) {
                    return;
                }
                detailsHolder.img_logo.setTag(elementsBean.getImg());
                x.image().bind(detailsHolder.img_logo, elementsBean.getImg(), imageOptions);
                break;
            case LOADMORE:
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                // State 6 has no case, but the footer only exists while isHaveStatesView is true,
                // and disableLoadMore clears that flag when it sets 6.
                switch (mCurrentItemType) {
                    case 5://正在加载中
                        footViewHolder.tv_hint.setText("正在加载中");
                        break;
                    case 3://加载失败
                        footViewHolder.tv_hint.setText("加载失败!");
                        break;
                    case 4://数据已全部加载
                        footViewHolder.tv_hint.setText("数据已全部加载!");
                        break;
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return isHaveStatesView ? data.size() + 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 messages and the footer on, the count is 11 and position 10 is the
        // footer, while positions 0 to 9 map to data.
        if (isHaveStatesView && position == getItemCount() - 1) {
            return LOADMORE;
        } else {
            return DETAIL;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(mLoadMoreScrollListener);
    }

    @Override
    public void onClick(View v) {
        if (mOnrecylerviewListener != null) {
            // The tag is the position stored in onBindViewHolder, unboxed from Integer.
            mOnrecylerviewListener.onItemClick(v, (int) v.getTag());
        }

    }

    /***
     * 正在加载中
     */
    public void showLoadMore() {
        mCurrentItemType = 5;
        isLoadError = false;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /***
     * 加载失败
     */
    public void showLoadError() {
        mCurrentItemType = 3;
        isLoadError = true;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /***
     * 数据全部加载完毕
     */
    public void showLoadComplete() {
        mCurrentItemType = 4;
        isLoadError = false;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /***
     * 清除所有状态
     */
    public void disableLoadMore() {
        mCurrentItemType = 6;
        isHaveStatesView = false;
        isLoadError = false;
        notifyDataSetChanged();
    }

    class DetailsHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final ImageView img_logo;

        public DetailsHolder(View itemView) {
            super(itemView);
            img_logo = (ImageView) itemView.findViewById(R.id.img_logo);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_hint;

        public FootViewHolder(View itemView) {
            super(itemView);
            tv_hint = (TextView) itemView.findViewById(R.id.tv_hint);
        }
    }


    /**
     * FIT_XY stretches each logo to fill the ImageView bounds without keeping its aspect ratio.
     */
    private final ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();


    /**
     * startloadmore is called once the footer shows loading. The receiver must then call
     * showLoadError, showLoadComplete or disableLoadMore, because while the state stays 5 no
     * further load starts.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(View view, int position);

        void startloadmore();
    }
}
