/*
 * Feeds a list of FastBean rows, each an image and a name, to a list view. setList replaces the
 * data and redraws, and getView reuses rows through a ViewHolder kept in the row's tag.
 */
package com.obronix.xinyidaiyyb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.MyApplication;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.FastBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速贷款分类列表
 */
public class FastListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<FastBean> list = new ArrayList<>();

    public FastListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, not a copy, so it must not be null: getCount calls size on
     * it.
     */
    public void setList(List<FastBean> list) {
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
        // The position doubles as the id, so ids change when setList swaps the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when there is none to recycle; a recycled row was inflated here
        // too, so its tag holds a ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_fast_list, parent, false);
            holder = new ViewHolder();
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FastBean bean = list.get(position);
        MyApplication.imageLoader.displayImage(bean.img, holder.iv_img);
        holder.tv_name.setText(bean.name);
        return convertView;
    }

    public class ViewHolder {
        ImageView iv_img;
        TextView tv_name;
    }
}
