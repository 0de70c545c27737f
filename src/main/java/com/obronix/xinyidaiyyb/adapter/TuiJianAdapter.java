/*
 * Feeds a list widget with TuiJian rows. setList swaps the backing list and asks for a redraw, and
 * getView fills each row from it. getView inflates item_tuijian only when no recycled view is
 * passed in, and keeps the row's child views in a ViewHolder stored as the view's tag. The type
 * field only decides whether the divider view shows on the first row. Images are loaded through
 * the shared loader on MyApplication.
 */
package com.obronix.xinyidaiyyb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.MyApplication;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.TuiJian;

import java.util.ArrayList;
import java.util.List;

public class TuiJianAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 before setList is called.
     */
    private List<TuiJian> list = new ArrayList<TuiJian>();
    int type = 0;

    public TuiJianAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public List<TuiJian> getList() {
        return list;
    }

    /**
     * Keeps the caller's list object itself; it must not be null, since getCount calls size() on
     * it.
     */
    public void setList(List<TuiJian> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getType() {
        return type;
    }

    /**
     * Does not notify the list, so a new type only shows once rows are bound again.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so ids change when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are built and looked up once per new row; a recycled row reuses the holder from
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tuijian, null);
            holder = new ViewHolder();
            holder.line = convertView.findViewById(R.id.line);
            holder.rl_all = (RelativeLayout) convertView.findViewById(R.id.rl_all);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_tab = (TextView) convertView.findViewById(R.id.tv_tab);
            holder.tv_yue = (TextView) convertView.findViewById(R.id.tv_yue);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Type 0 shows the divider on every row; any other type hides it on row 0 only, e.g. type
        // 1 gives GONE at position 0 and VISIBLE at position 3. Both branches set visibility
        // because a recycled row keeps its old state.
        if (type == 0) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            if (position == 0)
                holder.line.setVisibility(View.GONE);
            else
                holder.line.setVisibility(View.VISIBLE);
        }
        TuiJian bean = list.get(position);

        MyApplication.imageLoader.displayImage(bean.img, holder.iv_img);
        holder.tv_name.setText(bean.name);
        holder.tv_tab.setText(bean.tag);
        // applyCount and monthRate are Strings, so setText shows them as text rather than reading
        // them as resource ids.
        holder.tv_count.setText(bean.applyCount);
        holder.tv_yue.setText(bean.monthRate);
        return convertView;
    }

    /**
     * Cache of one row's child views, created with the row and kept in its tag.
     */
    public class ViewHolder {
        RelativeLayout rl_all;
        ImageView iv_img;
        TextView tv_name;
        TextView tv_count;
        TextView tv_tab;
        TextView tv_yue;
        ImageView go;
        View line;
    }
}
