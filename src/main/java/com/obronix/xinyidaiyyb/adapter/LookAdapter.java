/*
 * Shows browse history as one row per day: the date, then a nested ListView of that day's
 * products. Each getView gives the nested list a fresh LookListAdapter over bean.dataList, then
 * sizes it with ListViewUtils.
 */
package com.obronix.xinyidaiyyb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.utils.ListViewUtils;

import java.util.List;

/**
 * 浏览记录: 每天一行, 列出当天浏览的产品(LookListAdapter)
 */
public class LookAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<LookBean> list;

    public LookAdapter(Context context, List<LookBean> list) {
        this.context = context;
        // Keeps the caller's list itself and has no setter, so the rows follow whatever that list
        // holds when they are redrawn.
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * A row is a date, not a product, so there is no item to open: null. The products' own rows
     * open WebViewActivity (LookListAdapter's click listener).
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_look, parent, false);
            holder = new ViewHolder();
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.lv_data = (ListView) convertView.findViewById(R.id.lv_data);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LookBean bean = list.get(position);
        holder.tv_time.setText(bean.time);
        // A new LookListAdapter is made on every call, recycled rows included, so the nested list
        // always matches the day at this position.
        holder.lv_data.setAdapter(new LookListAdapter(context, bean.dataList));
        //显示全部的产品
        ListViewUtils.setListViewHeightBasedOnChildren(holder.lv_data);
        return convertView;
    }

    public class ViewHolder {
        TextView tv_time;
        ListView lv_data;
    }
}
