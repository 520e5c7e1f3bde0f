/*
 * Lists a user's orders in a RecyclerView and picks a layout per row. An order with status "2"
 * gets the active layout with return, renew and appeal buttons; any other order gets a finished
 * layout with only an appeal button. An optional footer row reports paging state through
 * mCurrentItemType (5 loading, 3 failed, 4 all loaded, 6 no footer). The show and disable methods
 * set that state, and the scroll listener reads it, asking the OnRecyclerViewListener for more
 * only in states 3 or 6. Each row and each button is tagged with its position at bind time, and
 * the button handlers use that tag to find the order and open the matching screen.
 */
package com.cynolia.flowerlease.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.activitys.OrderAppealAty;
import com.cynolia.flowerlease.activitys.ReturnorReletPayAty;
import com.cynolia.flowerlease.activitys.ScanCodeAty;
import com.cynolia.flowerlease.entity.OrderListEty;
import com.cynolia.flowerlease.listener.LoadMoreScrollListener;
import com.cynolia.flowerlease.utils.DateUtil;
import com.cynolia.flowerlease.utils.ScreenSize;

import java.util.List;

import org.xutils.x;

/**
 * 我的订单列表
 */
public class MyOrderAdp extends RecyclerView.Adapter implements View.OnClickListener {
    private final Context context;
    private final List<OrderListEty.ElementsBean> data;
    private OnRecyclerViewListener mOnrecylerviewListener = null;
    private boolean isHaveStatesView;//是否有状态试图
    private boolean isLoadError;//是否加载失败
    /**
     * View types from getItemViewType. LOADMORE is used only for the footer row; the other two
     * depend on the order's status.
     */
    private static final int SHARING = 0;
    private static final int COMPLETE = 1;
    private static final int LOADMORE = 2;
    /**
     * Paging state shown by the footer: 5 loading, 3 failed, 4 all loaded, 6 none.
     */
    private int mCurrentItemType;
    private final LoadMoreScrollListener mLoadMoreScrollListener;


    public MyOrderAdp(Context context, OrderListEty data) {
        this.context = context;
        this.data = data.getElements();
        // Starts with no footer, so the first loadMore callback in state 6 triggers a load.
        mCurrentItemType = 6;//初始为空布局状态
        isHaveStatesView = false;
        isLoadError = false;
        mLoadMoreScrollListener = new LoadMoreScrollListener() {
            @Override
            public void loadMore() {
                if (mCurrentItemType == 4) {//数据全部加载,直接返回
                    return;
                }
                // Without a listener nothing happens and the state is unchanged. State 5 matches
                // no case, so callbacks during a running load send no second request.
                if (mOnrecylerviewListener != null) {
                    switch (mCurrentItemType) {
                        case 3://如果加载失败,重新开始加载
                            // The footer switches to loading before the request, so a callback
                            // arriving meanwhile finds state 5 and does nothing.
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
            case SHARING://共享时长订单
                View sharingView = LayoutInflater.from(context).inflate(R.layout.adp_order_sharing_item, parent, false);
                holder = new SharingHolder(sharingView);
                // Listeners are attached once per created view. Their position comes from tags
                // that every bind refreshes, so recycled views act on the current order.
                sharingView.setOnClickListener(this);
                SharingHolder sharingHolder = (SharingHolder) holder;
                // The return handler needs no order data and ignores the tag. The renew and appeal
                // handlers read the position from the button tag set in onBindViewHolder.
                sharingHolder.btn_returnflower.setOnClickListener(new ReturnFlower());
                sharingHolder.btn_relet.setOnClickListener(new ReletFlower());
                sharingHolder.btn_appeal .setOnClickListener(new AppealClass());
                break;
            case COMPLETE://当前订单已完成
                View completeView = LayoutInflater.from(context).inflate(R.layout.adp_order_complete_item,parent,false);
                holder = new CompleteHolder(completeView);
                completeView.setOnClickListener(this);
                CompleteHolder complete_holder = (CompleteHolder) holder;
                complete_holder.btn_appeal.setOnClickListener(new AppealClass());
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
        // Uses the type the holder was created with instead of reading the order status again.
        int dataItemViewType = holder.getItemViewType();
        switch (dataItemViewType) {
            case SHARING://Hold0
                // Any exception thrown in this block is printed and the rest of this row's binding
                // is skipped. Fields set before the throw keep their new values; later fields keep
                // whatever the recycled view last showed.
                try {


                    OrderListEty.ElementsBean elementsBean = data.get(position);
                    // Both dates are parsed and reformatted as yyyy.MM.dd. The period ends at
                    // getEchopudate here, and at getTwopudate for finished rows.
                    String sdate = DateUtil.dateToString(DateUtil.parseStringToDate(elementsBean.getOutpudate()), "yyyy.MM.dd");
                    String edate = DateUtil.dateToString(DateUtil.parseStringToDate(elementsBean.getEchopudate()), "yyyy.MM.dd");
                    String duration = String.format("共享时长:\t%s-%s", sdate, edate);
                    String money = String.format("订单金额:\t¥%s", elementsBean.getPrice());
                    // Both span helpers style the first 5 characters as the label, which matches
                    // the 5-character prefixes in these format strings.
                    SpannableString spannableString = GetDurationSpannable(duration);
                    SpannableString moneyString = GetMoneySpannable(money);
                    SharingHolder sharingHolder = (SharingHolder) holder;
                    sharingHolder.tv_duration.setText(spannableString);
                    sharingHolder.tv_price.setText(moneyString);
                    sharingHolder.tv_serialnumber.setText(String.format("订单号:\t%s", elementsBean.getSerialnumber()));
                    sharingHolder.tv_name.setText(elementsBean.getFlowersname());
                    x.image().bind(sharingHolder.img_pic, elementsBean.getImg());
                    // The buttons carry the position so the shared click handlers can look up this
                    // order in data.
                    sharingHolder.btn_relet.setTag(position);
                    sharingHolder.btn_returnflower.setTag(position);
                    sharingHolder.btn_appeal.setTag(position);
                } catch (Exception e) {

                    e.printStackTrace();
                }


                break;
            case COMPLETE://Hold1
                try {
                    OrderListEty.ElementsBean elementsBean = data.get(position);
                    String sdate = DateUtil.dateToString(DateUtil.parseStringToDate(elementsBean.getOutpudate()), "yyyy.MM.dd");

                    String edate = DateUtil.dateToString(DateUtil.parseStringToDate(elementsBean.getTwopudate()), "yyyy.MM.dd");

                    String duration = String.format("共享时长:\t%s-%s", sdate, edate);

                    String money = String.format("订单金额:\t¥%s", elementsBean.getPrice());
                    SpannableString spannableString = GetDurationSpannable(duration);
                    SpannableString moneyString = GetMoneySpannable(money);
                    CompleteHolder completeHolder = (CompleteHolder) holder;
                    completeHolder.tv_duration.setText(spannableString);
                    completeHolder.tv_price.setText(moneyString);
                    completeHolder.tv_serialnumber.setText(String.format("订单号:\t%s", elementsBean.getSerialnumber()));
                    completeHolder.tv_name.setText(elementsBean.getFlowersname());
                    x.image().bind(completeHolder.img_pic, elementsBean.getImg());
                    // Finished rows have only the appeal button to tag.
                    completeHolder.btn_appeal.setTag(position);
                } catch (Exception e) {

                    e.printStackTrace();
                }

                break;
            case LOADMORE:
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                // State 6 has no case because disableLoadMore removes the footer row when it sets
                // 6.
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

    /**
     * Styles the 5-character label 订单金额: at 13dp and the value after it at 12dp in a second
     * colour. dip2px converts the sizes because AbsoluteSizeSpan(int) takes pixels. Example: price
     * 12 gives 订单金额:\t¥12, which is 9 characters, so the value span covers indices 5 to 9: tab, ¥
     * and 12.
     */
    private SpannableString GetMoneySpannable(String money) {
        SpannableString money_spanna = new SpannableString(money);
        money_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(context, 13)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 5, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(context, 12)), 5, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return money_spanna;
    }

    /**
     * Same split as GetMoneySpannable, with its own value colour. The label 共享时长: is also 5
     * characters, so index 5 starts at the tab before the dates.
     */
    private SpannableString GetDurationSpannable(String duration) {
        SpannableString duration_spanna = new SpannableString(duration);
        duration_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(context, 13)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#9A9A9A")), 5, duration.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(context, 12)), 5, duration.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return duration_spanna;
    }

    @Override
    public int getItemCount() {
        return isHaveStatesView ? data.size() + 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 4 orders and the footer shown, the count is 5, position 4 is the footer,
        // and only positions 0 to 3 reach data.get.
        if (isHaveStatesView && position == getItemCount() - 1) {
            return LOADMORE;
        } else {
            // Status "2" selects the sharing layout. Any other value, including null, selects the
            // finished layout.
            return TextUtils.equals("2", data.get(position).getStatuses()) ? SHARING : COMPLETE;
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
            // The tag is the row position from onBindViewHolder, unboxed from Integer.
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

    /**
     * 进入扫码页面
     */
    private void JumpScanCode() {
        // Opens the scan screen with no extras. Only the return button's handler calls it.
        Intent intent = new Intent();
        intent.setClass(context, ScanCodeAty.class);
        context.startActivity(intent);

    }

    class SharingHolder extends RecyclerView.ViewHolder {
        private final TextView tv_duration;
        private final TextView tv_price;
        private final TextView tv_serialnumber;
        private final TextView tv_name;
        private final ImageView img_pic;
        private final Button btn_returnflower;
        private final Button btn_relet;
        private final Button btn_appeal;

        public SharingHolder(View itemView) {
            super(itemView);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_serialnumber = (TextView) itemView.findViewById(R.id.tv_serialnumber);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            img_pic = (ImageView) itemView.findViewById(R.id.img_pic);
            btn_returnflower = (Button) itemView.findViewById(R.id.btn_returnflower);
            btn_relet = (Button) itemView.findViewById(R.id.btn_relet);
            btn_appeal = (Button) itemView.findViewById(R.id.btn_appeal);
        }
    }

    class CompleteHolder extends RecyclerView.ViewHolder {
        private final TextView tv_duration;
        private final TextView tv_price;
        private final TextView tv_serialnumber;
        private final TextView tv_name;
        private final ImageView img_pic;
        private final Button btn_appeal;

        public CompleteHolder(View itemView) {
            super(itemView);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_serialnumber = (TextView) itemView.findViewById(R.id.tv_serialnumber);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            img_pic = (ImageView) itemView.findViewById(R.id.img_pic);
            btn_appeal = (Button) itemView.findViewById(R.id.btn_appeal);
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
     * 归还
     */
    class ReturnFlower implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            JumpScanCode();
        }
    }

    /**
     * 续租操作
     */
    class ReletFlower implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The position comes from the last bind. The order's serial number goes to the payment
            // screen together with typeId 4.
            int position = (int) v.getTag();
            String serialnumber = data.get(position).getSerialnumber();
            Intent intent = new Intent();
            intent.setClass(context, ReturnorReletPayAty.class);
            intent.putExtra("typeId", 4);
            intent.putExtra("serialnumber", serialnumber);
            context.startActivity(intent);
        }

    }

    /**
     * 申述
     */
    class AppealClass implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shared by both row layouts. It passes the order's id, not its serial number, to the
            // appeal screen.
            int position = (int) v.getTag();
            String id = data.get(position).getId();
            Intent intent = new Intent();
            intent.putExtra("id", id);
            intent.setClass(context, OrderAppealAty.class);
            context.startActivity(intent);
        }
    }

    /**
     * After startloadmore the receiver must end the loading state with showLoadError,
     * showLoadComplete or disableLoadMore. Otherwise state 5 persists and no further load is
     * requested.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(View view, int position);

        void startloadmore();
    }
}
