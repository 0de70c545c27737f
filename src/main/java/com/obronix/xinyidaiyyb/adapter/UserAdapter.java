/*
 * Draws each UserData choice as a single text row, recycling rows through a ViewHolder in the tag;
 * setList swaps the data by reference and redraws.
 */
package com.obronix.xinyidaiyyb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料选项列表(职业, 收入, 信用卡)
 */
public class UserAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<UserData> list = new ArrayList<>();

    public UserAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept, not copied; a null list would fail in getCount.
     */
    public void setList(List<UserData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the UserData itself, so the caller gets both its text and its position value.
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
            convertView = inflater.inflate(R.layout.item_user, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the text is shown; the position value stays in the bean.
        holder.tv_name.setText(list.get(position).getText());
        return convertView;
    }

    public class ViewHolder {
        TextView tv_name;
    }
}
