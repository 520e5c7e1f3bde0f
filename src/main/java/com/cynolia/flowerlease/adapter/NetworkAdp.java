/*
 * Feeds a RecyclerView with branch entries from a BranchesListEty. Each row shows a coloured
 * status line, a name, a distance in km and a logo loaded through xUtils. An optional footer row
 * is added after the entries while isHaveStatesView is true; the show and disable methods turn it
 * on or off, store a state code in mCurrentItemType and redraw the whole list. A scroll listener
 * registered on attach calls loadMore at the end of the list, which switches the adapter to state
 * 5 and asks the OnRecyclerViewListener for the next page. Row taps report the position kept in
 * each row's tag.
 */
package com.cynolia.flowerlease.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.entity.BranchesListEty;
import com.cynolia.flowerlease.listener.LoadMoreScrollListener;

import java.util.List;

import org.xutils.x;

public class NetworkAdp extends RecyclerView.Adapter implements View.OnClickListener {
    private static final int DETAIL = 0;
    private static final int LOADMORE = 1;
    /**
     * When true, getItemCount adds one slot after the last entry and getItemViewType maps that
     * last slot to LOADMORE.
     */
    private boolean isHaveStatesView = false;
    private OnRecyclerViewListener mOnrecylerviewListener = null;
    private final LoadMoreScrollListener mLoadMoreScrollListener;
    private final List<BranchesListEty.ElementsBean> data;
    //当前数据的状态
    private int mCurrentItemType;
    //数据加载失败
    private boolean isLoadError;
    private final Context context;//上下文

    /**
     * The list from data.getElements() is read by position on every bind and counted by
     * getItemCount, so it must not be null.
     */
    public NetworkAdp(Context context, BranchesListEty data) {
        this.context = context;
        this.data = data.getElements();
        // Scrolling to the end asks for the next page unless everything is loaded (4) or a page
        // is on its way (5).
        mLoadMoreScrollListener = new LoadMoreScrollListener() {
            @Override
            public void loadMore() {
                // mCurrentItemType starts at the int default 0, which is neither 4 nor 5, so the
                // first scroll to the end already requests a page.
                if (mCurrentItemType != 4 && mCurrentItemType != 5 && mOnrecylerviewListener != null) {
                    showLoadMore();
                    mOnrecylerviewListener.startloadmore();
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
                View itemView = LayoutInflater.from(context).inflate(R.layout.adp_network_item, parent, false);
                holder = new DetailsHolder(itemView);
                // Only detail rows get the click listener; the footer row does not react to taps.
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
        // The tag is rewritten on every bind because recycled views move between positions;
        // onClick reads it back as the row index.
        holder.itemView.setTag(position);
        switch (holder.getItemViewType()) {
            case DETAIL:
            BranchesListEty.ElementsBean elementsBean = data.get(position);
            DetailsHolder detailsHolder=(DetailsHolder)holder;
            String status = String.format("当前状态:%s",elementsBean.getStatusesname());
            detailsHolder.tv_status.setText(GetStatusSpannable(status));
            detailsHolder.tv_name.setText(elementsBean.getNames());
            detailsHolder.tv_distance.setText(String.format("相距:%skm",elementsBean.getJl()));
            x.image().bind(detailsHolder.img_logo,elementsBean.getImg());
                break;

            // The footer layout is shown as inflated for every state; no text is bound here.
            case LOADMORE:
                break;
        }

    }
    //SpannableString 设置字符串
    private SpannableString GetStatusSpannable(String status){
        SpannableString status_spanna = new SpannableString(status);
        status_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0,5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        status_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 5,status.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return status_spanna;
    }
    @Override
    public int getItemCount() {
        // Example: 10 entries with the footer on gives 11 items, and the footer sits at position
        // 10.
        return isHaveStatesView ? data.size() + 1 : data.size();
    }
    @Override
    public int getItemViewType(int position) {
        return isHaveStatesView && position == getItemCount() - 1 ? LOADMORE : DETAIL;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Paging depends on this registration; loadMore is only reached through this scroll
        // listener.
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
        // State 5 makes loadMore do nothing until another show or disable method changes the
        // state.
        mCurrentItemType = 5;
        isLoadError = false;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 显示加载失败状态
     */
    public void showLoadError() {
        // loadMore does not exclude state 3, so the next scroll to the end retries the request.
        mCurrentItemType = 3;
        isLoadError = true;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 显示加载完成 状态
     */
    public void showLoadComplete() {
        // State 4 stops loadMore from firing again, while the footer stays in the list.
        mCurrentItemType = 4; // 加载完成
        isLoadError = false;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 关闭显示加载状态
     */
    public void disableLoadMore() {
        // With the footer off, getItemCount equals data.size() again; state 6 lets the next scroll
        // to the end start a request.
        mCurrentItemType = 6;
        isHaveStatesView = false;
        isLoadError = false;
        notifyDataSetChanged();
    }
    class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }
    //对外声明接口
    public interface OnRecyclerViewListener {
        /**
         * postion is the value stored in the tapped row's tag, which is the index into the entry
         * list.
         */
        void onItemClick(View view, int postion);
        void startloadmore();
    }

    class DetailsHolder extends RecyclerView.ViewHolder {
       private final TextView tv_status;
       private final TextView tv_name;
       private final TextView tv_distance;
       private final ImageView img_logo;
        public DetailsHolder(View itemView) {
            super(itemView);
            tv_status =(TextView) itemView.findViewById(R.id.tv_status);
            tv_name =(TextView) itemView.findViewById(R.id.tv_name);
            tv_distance =(TextView) itemView.findViewById(R.id.tv_distance);
            img_logo =(ImageView)itemView.findViewById(R.id.img_logo);
        }
    }
}
