/*
 * Lists address search tips from the map services library, one row with two text fields for each
 * tip, and reuses rows through a ViewHolder kept in the view's tag.
 */
package com.cynolia.flowerlease.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.cynolia.flowerlease.R;

import java.util.List;

/**
 * 搜索地址提示: a place's name and its district and address.
 */
public class SearchFlowerTipAdp extends BaseAdapter {
    private final Context context;
    private final List<Tip> data;

    public SearchFlowerTipAdp(Context context, List<Tip> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows and getItem is not called on
        // it.
        return data == null ? 0 : data.size();
    }

    @Override
    public Tip getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and their two TextViews looked up once; recycled rows get the
        // holder back from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.adp_searchtip_item, null);
            holder.Hname = (TextView) convertView.findViewById(R.id.tv_name);
            holder.Haddress = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Tip tip = getItem(position);
        holder.Hname.setText(tip.getName());
        // District and address are joined with no separator, so a district A and an address B show
        // as AB.
        holder.Haddress.setText(tip.getDistrict() + tip.getAddress());
        return convertView;
    }

    class ViewHolder {
        TextView Hname;
        TextView Haddress;
    }
}
