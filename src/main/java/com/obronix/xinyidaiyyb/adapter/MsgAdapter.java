/*
 * Shows Action rows in one of two looks chosen by type: activity cards with an image and a title
 * (type 1), or messages with a title, text and time (any other value). The caller's list is kept
 * by reference, so the screen can add pages to it and call notifyDataSetChanged. setType should
 * come before rows are drawn, or be followed by a notify.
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
import com.obronix.xinyidaiyyb.bean.Action;

import java.util.List;

/**
 * 消息列表; type 1 为活动列表(图片 + 标题)
 */
public class MsgAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list itself: the screen adds pages to it and notifies.
     */
    private List<Action> list;
    /**
     * 0 by default, which draws the message look; only exactly 1 switches to the activity look.
     */
    int type = 0;

    public MsgAdapter(Context context, List<Action> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Changing the type does not redraw by itself; rows already shown keep their old look until
     * the next notifyDataSetChanged.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // the callers skip null (e.g. the list's footer)
        if (position < 0 || position >= list.size()) {
            return null;
        }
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
            convertView = inflater.inflate(R.layout.item_msg, parent, false);
            holder = new ViewHolder();
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Action action = list.get(position);
        holder.tv_title.setText(action.title);
        // Both branches set the visibility of all three views, since a recycled row may come from
        // the other look.
        if (type == 1) {
            //活动: 图片 + 标题
            holder.iv_img.setVisibility(View.VISIBLE);
            holder.tv_content.setVisibility(View.GONE);
            holder.tv_time.setVisibility(View.GONE);
            MyApplication.imageLoader.displayImage(action.img, holder.iv_img);
        } else {
            //消息: 标题, 内容, 时间
            holder.iv_img.setVisibility(View.GONE);
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.tv_time.setVisibility(View.VISIBLE);
            // The message text comes from statusText, and createTime is shown as given, with no
            // formatting.
            holder.tv_content.setText(action.statusText);
            holder.tv_time.setText(action.createTime);
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView iv_img;
        TextView tv_title;
        TextView tv_content;
        TextView tv_time;
    }
}
