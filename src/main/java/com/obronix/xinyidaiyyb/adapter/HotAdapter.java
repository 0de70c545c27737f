/*
 * Shows recommended cards, each with an image, a name, a tag and an apply count. Rows are recycled
 * through a ViewHolder kept in the view's tag, and setList swaps the whole list and redraws.
 */
package com.obronix.xinyidaiyyb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.MyApplication;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.TuiJian;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐信用卡; 点击由列表的 OnItemClickListener 处理
 */
public class HotAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<TuiJian> list = new ArrayList<TuiJian>();

    public HotAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the given list itself rather than a copy; a null list would fail at the next
     * getCount.
     */
    public void setList(List<TuiJian> list) {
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
        // Row ids are positions, not ids of the cards, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only
        // once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hot, parent, false);
            holder = new ViewHolder();
            holder.rl_all = (LinearLayout) convertView.findViewById(R.id.rl_all);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_tab = (TextView) convertView.findViewById(R.id.tv_tab);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            // view_bottom is a plain View, held so getView can hide it on every row.
            holder.view_bottom = convertView.findViewById(R.id.view_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // the section gap shows only before a following title (see HeadAdapter); this list has none
        holder.view_bottom.setVisibility(View.GONE);

        // Every field is set on each call, since a recycled row still shows the last card it held.
        TuiJian bean = list.get(position);
        MyApplication.imageLoader.displayImage(bean.img, holder.iv_img);
        holder.tv_name.setText(bean.name);
        holder.tv_tab.setText(bean.tag);
        holder.tv_count.setText(bean.applyCount);
        return convertView;
    }

    public class ViewHolder {
        LinearLayout rl_all;
        ImageView iv_img;
        TextView tv_name;
        TextView tv_tab;
        TextView tv_count;
        View view_bottom;
    }
}
