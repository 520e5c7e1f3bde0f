/*
 * Supplies the fixed six-entry menu grid on the user info screen, with a label and an icon per
 * cell. The labels and icons come from two parallel arrays that share the same position index.
 * Views are reused through a holder kept in the view tag.
 */
package com.cynolia.flowerlease.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolia.flowerlease.R;

public class InfoGridAdp extends BaseAdapter {
    private final Context context;
    /**
     * The menu labels. Their count sets getCount, and the label at each position is the text of
     * that cell.
     */
    private String[] itemname = {"我的共享", "我的消息", "我的优惠券", "我的钱包", "常见问题", "设置"};
    /**
     * The icons, in the same order as itemname. The two arrays must stay the same length, or
     * getView will index past the end of this one.
     */
    private int[] itemicon = {R.mipmap.ic_info_order, R.mipmap.ic_info_msg, R.mipmap.ic_info_coupons, R.mipmap.ic_info_wallet, R.mipmap.ic_info_faq, R.mipmap.ic_info_setting};

    public InfoGridAdp(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemname.length;
    }

    @Override
    public String getItem(int position) {
        // Returns the label text, and getItemId returns the position, so callers can tell cells
        // apart by index.
        return itemname[position];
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
            // Inflated without a parent, so the grid lays out the cell using its own defaults.
            convertView = View.inflate(context, R.layout.adp_infogrid_item, null);
            holder.Hname = (TextView) convertView.findViewById(R.id.tv_name);
            holder.Hlogo = (ImageView) convertView.findViewById(R.id.img_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.Hname.setText(itemname[position]);
        // The icon at the same index as the label, so reordering one array requires reordering the
        // other.
        holder.Hlogo.setImageResource(itemicon[position]);
        return convertView;
    }

    class ViewHolder {
        TextView Hname;
        ImageView Hlogo;
    }
}
