/*
 * ListView adapter for grouped loan recommendations. Each LoanList row shows a coloured title
 * above a two-column RecyclerView grid of its dataList, drawn by a fresh LoanListAdapter. Rows
 * alternate between two line images and two title colours by position parity. setList replaces the
 * groups and redraws.
 */
package com.obronix.xinyidaiyyb.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.LoanList;

import java.util.ArrayList;
import java.util.List;

/**
 * '热门推荐'
 */
public class LoanList2Adapter extends BaseAdapter {

    /**
     * Empty until setList is called; getList hands back this same list object.
     */
    private List<LoanList> list = new ArrayList<>();
    public Context context;
    public LayoutInflater inflater;

    // 构造方法
    public LoanList2Adapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public List<LoanList> getList() {
        return list;
    }

    public void setList(List<LoanList> list) {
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

        ViewHolder viewHolder = null;
        if (convertView == null) {
            // With a null root the layout's root layout params are ignored and ListView applies
            // its defaults.
            convertView = inflater.inflate(R.layout.item_loan_tuijian, null);
            viewHolder = new ViewHolder();
            viewHolder.lv_data = (RecyclerView) convertView.findViewById(R.id.lv_data);
            viewHolder.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        final LoanList loanList = list.get(position);

        // A new GridLayoutManager with span count 2 and a new LoanListAdapter are made on every
        // getView, including for recycled rows, so the nested grid always shows this row's
        // dataList.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        viewHolder.lv_data.setLayoutManager(gridLayoutManager);
        LoanListAdapter mAdapter = new LoanListAdapter(context, loanList.dataList);
        viewHolder.lv_data.setAdapter(mAdapter);

        // Even positions (0, 2, ...) get tz_line and select_color; odd positions get red_line and
        // red_line_color. For example, position 3 is red. Both branches set both values so a
        // recycled row drops its old colours.
        if (position % 2 == 0) {
            viewHolder.iv_line.setImageResource(R.drawable.tz_line);
            viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.select_color));
        } else {
            viewHolder.iv_line.setImageResource(R.drawable.red_line);
            viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.red_line_color));
        }
        viewHolder.tv_name.setText(loanList.name);

        return convertView;
    }

    public class ViewHolder {
        RecyclerView lv_data;
        ImageView iv_line;
        TextView tv_name;

    }


}
