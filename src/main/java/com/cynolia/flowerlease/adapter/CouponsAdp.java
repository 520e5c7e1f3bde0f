/*
 * Shows a user's coupons in a RecyclerView, with an optional load-more footer row after the data
 * rows. Rows whose isuse is "1" use the valid-coupon layout and are clickable, while every other
 * row uses the invalid layout. A scroll listener registered when the adapter is attached calls
 * loadMore, which switches the footer to the loading state and asks the OnRecyclerViewListener for
 * more data. The caller must then call showLoadError, showLoadComplete or disableLoadMore to
 * change the footer state that gates the next load.
 */
package com.cynolia.flowerlease.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.entity.CouponsEty;
import com.cynolia.flowerlease.listener.LoadMoreScrollListener;
import com.cynolia.flowerlease.utils.DateUtil;

import java.text.ParseException;
import java.util.List;

/**
 * 优惠券Adp
 */

public class CouponsAdp extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Created once in the constructor and added to each RecyclerView this adapter is attached to.
     */
    private final LoadMoreScrollListener mLoadMoreScrollListener;
    /**
     * Taken directly from the entity passed to the constructor. Row positions index into this
     * list, so changes the caller makes to it show up at the next notify.
     */
    private final List<CouponsEty.ElementsBean> data;
    private final Context context;

    /**
     * When true, getItemCount adds one extra row at the end for the footer.
     */
    private boolean isHaveStatesView;
    private boolean isLoadError;
    // 加载状态: 3 加载失败, 4 已全部加载, 5 加载中, 6 未启用加载更多
    private int mCurrentItemType;
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VALID = 1;
    private static final int INVALID = 0;
    private static final int LOADMORE = 2;
    /******************加载更多**************/
    private OnRecyclerViewListener mOnrecylerviewListener = null;

    public CouponsAdp(Context context, CouponsEty data) {
        this.context = context;
        this.data = data.getElements();
        mLoadMoreScrollListener = new LoadMoreScrollListener() {
            @Override
            public void loadMore() {
                // Skips the request when everything is loaded (4) or a load is already running
                // (5). showLoadMore sets 5 before startloadmore, so repeated scroll callbacks do
                // nothing until the caller reports the result.
                if (mCurrentItemType != 4 && mCurrentItemType != 5 && mOnrecylerviewListener != null) {
                    showLoadMore();
                    mOnrecylerviewListener.startloadmore();
                }
            }
        };
    }

    /**
     * Receives both item clicks and load-more requests. While it is null, neither is delivered.
     */
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecylerviewListener) {
        this.mOnrecylerviewListener = onRecylerviewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case LOADMORE:
                // The footer layout is inflated, but binding leaves its text unchanged for every
                // load state.
                View foot = LayoutInflater.from(context).inflate(R.layout.item_loadmore_foot, parent, false);
                holder = new FootViewHolder(foot);
                break;
            case VALID:
                View itemview1 = LayoutInflater.from(context).inflate(R.layout.adp_valid_coupons_item, parent, false);
                holder = new ValidCouponsHolder(itemview1);
                // Only valid coupons get a click listener. Invalid rows and the footer ignore
                // taps.
                itemview1.setOnClickListener(this);
                break;
            case INVALID:
                View itemview0 = LayoutInflater.from(context).inflate(R.layout.adp_invalid_coupons_item, parent, false);
                holder = new InvalidCouponsHolder(itemview0);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Stores the adapter position so onClick can report which row was tapped. It is refreshed
        // on every bind because holders are recycled.
        viewHolder.itemView.setTag(position);
        int itemViewType = getItemViewType(position);
        CouponsEty.ElementsBean elementsBean;
        switch (itemViewType) {
            case VALID:
                elementsBean = data.get(position);
                ValidCouponsHolder validCouponsHolder = (ValidCouponsHolder) viewHolder;
                try {
                    // Start and end dates are reformatted to dot-separated year.month.day. If
                    // either date fails to parse, none of the three texts is set for this row.
                    String s = DateUtil.dateToString(DateUtil.parseStringToDate(elementsBean.getStartdate()), "yyyy.MM.dd");
                    String e = DateUtil.dateToString(DateUtil.parseStringToDate(elementsBean.getEndingdate()), "yyyy.MM.dd");
                    validCouponsHolder.tv_validity_period.setText(String.format("有效期%s至%s", s, e));
                    validCouponsHolder.tv_user.setText(String.format("仅限%s用户使用!", GethidesPhone(elementsBean.getPhone())));
                    validCouponsHolder.tv_price.setText(String.format("¥%s", elementsBean.getPrice()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case INVALID:
                elementsBean = data.get(position);
                InvalidCouponsHolder invalidCouponsHolder = (InvalidCouponsHolder) viewHolder;
                try {
                    // Same formatting as valid rows, with the end date parsed first. A parse
                    // failure on either date again skips all three texts.
                    String ed = DateUtil.dateToString(DateUtil.parseStringToDate(elementsBean.getEndingdate()), "yyyy.MM.dd");
                    String st = DateUtil.dateToString(DateUtil.parseStringToDate(elementsBean.getStartdate()), "yyyy.MM.dd");
                    invalidCouponsHolder.tv_validity_period.setText(String.format("有效期%s至%s", st, ed));
                    invalidCouponsHolder.tv_user.setText(String.format("仅限%s用户使用!", GethidesPhone(elementsBean.getPhone())));
                    invalidCouponsHolder.tv_price.setText(String.format("¥%s", elementsBean.getPrice()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case LOADMORE:
                break;

        }
    }

    /**
     * Returns the phone string exactly as received, so the "only for user" line shows it
     * unchanged.
     */
    private String GethidesPhone(String phone) {
        return phone;
    }

    @Override
    public int getItemCount() {
        // For example, 10 coupons with the footer shown gives 11 rows, and the footer sits at
        // position 10.
        return isHaveStatesView ? data.size() + 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // The footer check must come first, because the footer position has no entry in data.
        if (isHaveStatesView && position == getItemCount() - 1) {
            type = LOADMORE;
        } else {
            String isuse = data.get(position).getIsuse();
            // TextUtils.equals also accepts a null isuse, and a null isuse falls through to
            // INVALID.
            if (TextUtils.equals("1", isuse)) {
                //正常数据
                type = VALID;
            } else {
                //失效数据
                type = INVALID;
            }
        }
        return type;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A second attach adds the same listener to the new RecyclerView.
        recyclerView.addOnScrollListener(mLoadMoreScrollListener);
    }

    @Override
    public void onClick(View v) {
        if (mOnrecylerviewListener != null) {
            // Reads back the position stored in onBindViewHolder.
            mOnrecylerviewListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    //优惠卷详情
    class ValidCouponsHolder extends RecyclerView.ViewHolder {
        private final TextView tv_validity_period;
        private final TextView tv_user;
        private final TextView tv_price;

        public ValidCouponsHolder(View itemView) {
            super(itemView);
            tv_validity_period = (TextView) itemView.findViewById(R.id.tv_validity_period);
            tv_user = (TextView) itemView.findViewById(R.id.tv_user);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }

    //优惠卷详情（失效）
    class InvalidCouponsHolder extends RecyclerView.ViewHolder {
        private final TextView tv_validity_period;
        private final TextView tv_user;
        private final TextView tv_price;

        public InvalidCouponsHolder(View itemView) {
            super(itemView);
            tv_validity_period = (TextView) itemView.findViewById(R.id.tv_validity_period);
            tv_user = (TextView) itemView.findViewById(R.id.tv_user);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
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
     * 展示加载更多
     */
    public void showLoadMore() {
        // Sets state 5 and shows the footer. notifyDataSetChanged rebinds every row, including the
        // footer that getItemCount now adds.
        mCurrentItemType = 5;
        isLoadError = false;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 展示加载失败
     */
    public void showLoadError() {
        // State 3 lets the next scroll to the end start another load.
        mCurrentItemType = 3;
        isLoadError = true;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 展示加载完成
     */
    public void showLoadComplete() {
        // State 4 keeps the footer visible and blocks any further loadMore requests.
        mCurrentItemType = 4;
        isLoadError = false;
        isHaveStatesView = true;
        notifyDataSetChanged();
    }

    /**
     * 停止加载更多
     */
    public void disableLoadMore() {
        // Removes the footer row. State 6 still lets a later scroll to the end start a load.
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
