/*
 * Shows picked image paths as rounded thumbnails, followed by one trailing button cell, so the
 * item count is always the number of paths plus one. AddPicpath appends the paths of LocalMedia
 * results and DelectPicpath removes one path by index; both redraw every cell. Taps on a
 * thumbnail's delete icon and on the button reach the same onItemClick with their position, so the
 * listener tells them apart by the view or by whether the position is the last index.
 */
package com.cynolia.flowerlease.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.utils.ScreenSize;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SelectPicAdp extends RecyclerView.Adapter implements View.OnClickListener{

    private static final int PIC=0;
    private static final int BTN=1;

    /**
     * Paths in display order; thumbnail i shows picpath.get(i).
     */
    private List<String> picpath=new ArrayList<>();

    private OnRecyclerViewListener mOnrecylerviewListener = null;
    private final Context context;

    public SelectPicAdp(Context context) {
        this.context = context;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener listener) {
        mOnrecylerviewListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnrecylerviewListener != null) {
            //注意这里使用getTag方法获取position
            mOnrecylerviewListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case PIC:
                View pic_item = LayoutInflater.from(context).inflate(R.layout.adp_select_pic, parent, false);
                holder = new ViewHolder(pic_item);
                ((ViewHolder) holder).img_delect.setOnClickListener(this);
                break;
            case BTN:
                View btn_item = LayoutInflater.from(context).inflate(R.layout.adp_selectpic_btn, parent, false);
                holder = new SelectHolder(btn_item);
                btn_item.setOnClickListener(this);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type){
            case PIC:
                ViewHolder pic_holder=(ViewHolder)holder;
                // This tag is the index to pass to DelectPicpath when the delete icon is tapped.
                pic_holder.img_delect.setTag(position);

                // Options are built anew on each bind: centre-cropped, with an 8 dp corner radius
                // converted to pixels for this screen.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setRadius(ScreenSize.dip2px(context,8.0F))
                        .build();
                x.image().bind(pic_holder.img_pic, picpath.get(position),imageOptions);
                break;
            case BTN:
                // The button's position equals picpath.size(), for example 3 when three pictures
                // are shown.
                holder.itemView.setTag(position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // With no pictures this is 1, so only the button is shown, at position 0.
        return picpath.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == getItemCount() - 1 ? BTN : PIC);
    }

    public List<String> getPicpath() {
        // Returns the adapter's own list; changes made through it are not followed by
        // notifyDataSetChanged.
        return picpath;
    }

    /**
     * Appends in the given order without checking for duplicates; an empty list only triggers a
     * redraw.
     */
    public void AddPicpath(List<LocalMedia> paths){
        for (int i = 0; i < paths.size(); i++) {
            picpath.add(paths.get(i).getPath());
        }
        notifyDataSetChanged();
    }

    public void DelectPicpath(int position){
        // position must be below picpath.size(); the button's index is out of range, and
        // List.remove throws IndexOutOfBoundsException for it.
        picpath.remove(position);
        notifyDataSetChanged();
    }
    class SelectHolder extends RecyclerView.ViewHolder {
        public SelectHolder(View itemView) {
            super(itemView);
        }
    }

    class  ViewHolder extends RecyclerView.ViewHolder{
        private final ImageView img_pic;
        private final ImageView img_delect;

        public ViewHolder(View itemView) {
            super(itemView);
            img_pic=(ImageView)itemView.findViewById(R.id.img_pic);
            img_delect=(ImageView)itemView.findViewById(R.id.img_delect);
        }
    }

    //对外声明接口
    public interface OnRecyclerViewListener {
        void onItemClick(View view, int postion);
    }
}
