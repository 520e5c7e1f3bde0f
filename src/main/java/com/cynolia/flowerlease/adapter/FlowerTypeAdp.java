/*
 * Fills the home-page grid of flower types from the types list of a HomeEty, one cell for each
 * type and at most six cells. Each cell shows the type name and loads its image from a URL. The
 * image view's height comes from a third of the screen width computed once in the constructor.
 * Views are reused through a holder stored in the view tag.
 */
package com.cynolia.flowerlease.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.entity.HomeEty;
import com.cynolia.flowerlease.utils.ScreenSize;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 首页花草种类展示
 */

public class FlowerTypeAdp extends BaseAdapter {
    private final Context context;
    private final HomeEty data;
    private final int wsize;

    public FlowerTypeAdp(Context context, HomeEty data) {
        this.context = context;
        this.data = data;
        // Screen width divided by three, so 1080 px gives 360. getView halves this for the image
        // height.
        wsize = ScreenSize.getwidthsize(context)/3;
    }

    @Override
    public int getCount() {
        // The grid shows at most 6 cells, one a type.
        return Math.min(data.getTypes().size(), 6);
    }

    @Override
    public HomeEty.TypesBean getItem(int position) {
        // Only positions below getCount are requested, so positions 0 to 5 at most.
        return  data.getTypes().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.adp_flowertype_item, null);
            holder.Hname = (TextView) convertView.findViewById(R.id.tv_name);
            holder.Hlogo = (ImageView) convertView.findViewById(R.id.img_logo);
            // Layout parameters are set only when a cell is first inflated. A reused view keeps
            // the size it already has.
            ViewGroup.LayoutParams params = holder.Hlogo.getLayoutParams();
            // The height is half of a third of the screen width.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // With wsize 360 the image is 180 px tall.
            params.height = wsize/2;
            holder.Hlogo.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeEty.TypesBean item = getItem(position);
        holder.Hname.setText(item.getTypesname());
        // A new options object is built on every bind. Images are scaled to fit inside the view
        // without cropping.
        ImageOptions build = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_INSIDE).build();
        x.image().bind(holder.Hlogo, item.getImg(), build);
        return convertView;
    }

    class ViewHolder {
        TextView Hname;
        ImageView Hlogo;
    }
}
