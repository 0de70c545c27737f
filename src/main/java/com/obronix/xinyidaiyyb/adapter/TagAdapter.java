/*
 * Shows feedback tags as text chips, red when selected and grey otherwise. getList hands out the
 * adapter's own list so a caller can flip a Tag's select flag. The colours change after
 * notifyDataSetChanged, because getView reads isSelect each time it draws a row.
 */
package com.obronix.xinyidaiyyb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈标签; 选中的标签红色
 */
public class TagAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Tag> list = new ArrayList<>();

    public TagAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * adapter.
     */
    public List<Tag> getList() {
        return list;
    }

    /**
     * Replaces the list by reference and redraws; it must not be null, as getCount calls size.
     */
    public void setList(List<Tag> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tag, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Tag tag = list.get(position);
        holder.tv_name.setText(tag.getName());
        // Both branches set the colour and the background, since a recycled row may still show the
        // other state.
        if (tag.isSelect()) {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.screens_red));
            holder.tv_name.setBackgroundResource(R.drawable.screens_tag_select);
        } else {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.screens_grey));
            holder.tv_name.setBackgroundResource(R.drawable.screens_tag_normal);
        }
        return convertView;
    }

    public class ViewHolder {
        TextView tv_name;
    }
}
